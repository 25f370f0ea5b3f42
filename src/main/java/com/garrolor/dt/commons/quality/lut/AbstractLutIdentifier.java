/*
 * Base for LUT identifiers: fixes the LUT number, monitor device id and calibratable flag, and
 * wraps the subclass hooks doActivate, doDelete, doGetGammaModelData, doIsMatching and doSetLocked
 * with checks, event raising and caching. Gamma model data is loaded through doGetGammaModelData,
 * buffered, and handed out only as copies; isMatching compares gamma model type and current min
 * and max luminance itself before asking the subclass.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.resourceman.ResourceException;

public abstract class AbstractLutIdentifier implements LutIdentifier {

	private static final long serialVersionUID = 1L;

	/**
	 * Luminance tolerances. isMatching compares with DEVIATION_LUM_MAX and DEVIATION_LUM_MIN.
	 */
	protected static final double DEVIATION_AMBIENT_LIGHT = 0.05;

	/**
	 * Tolerances passed to valueEquals for current minimum and maximum luminance in isMatching.
	 */
	protected static final double DEVIATION_LUM_MIN = 0.05;
	protected static final double DEVIATION_LUM_MAX = 1.5;

	private final boolean calibratable;

	/** the LutNumber of the Lut this identifier is associated with */
	private final LutNumber lutNumber;

	/**
	 * the ResourceId of the associated MonitorDevice (with Lut)
	 */
	private final String monitorDeviceId;

	/**
	 * Buffer filled lazily by getGammaModelData or through setBufferedGammaModelData; null until
	 * then.
	 */
	private GammaModelData gammaModelData;

	protected AbstractLutIdentifier(LutNumber lutNumber, String monitorDeviceId) {
		// Identifiers built with this constructor are calibratable.
		this(lutNumber, monitorDeviceId, true);
	}

	protected AbstractLutIdentifier(LutNumber lutNumber, String monitorDeviceId,
			boolean calibratable) {
		this.lutNumber = lutNumber;
		this.monitorDeviceId = monitorDeviceId;
		this.calibratable = calibratable;
	}

	@Override
	public final void activate() throws ResourceException {
		// Invalid LUTs are skipped with a warning, and no activation event is raised.
		if (!isValid()) {
			LogHelper.warn(this, "Trying to activate a invalid LUT - will be ignored!");
			return;
		}
		doActivate();
		// Raised only after doActivate returns; if it throws, no event is sent.
		EventManagerBean.instance().raiseEvent(new LutActivationEvent(this, getMonitorDeviceId()));
	}

	protected abstract void doActivate() throws ResourceException;

	@Override
	public final void delete() throws ResourceException {
		this.doDelete();
		// The change event follows a completed doDelete; an exception there skips the event.
		EventManagerBean.instance().raiseEvent(new LutIdentifiersChangedEvent(this.getMonitorDeviceId()));
	}

	protected abstract void doDelete() throws ResourceException;

	/** {@inheritDoc} */
	@Override
	public final boolean equals(Object obj) {
		// Final identity-based equality; content comparison lives in valueEquals.
		return super.equals(obj);
	}

	/** {@inheritDoc} */
	@Override
	public GammaModelData getGammaModelData() throws ResourceException {
		if (null == gammaModelData) {
			// A null result is not buffered, so doGetGammaModelData is called again on the next
			// request.
			gammaModelData = this.doGetGammaModelData();
		}
		if (null == gammaModelData) {
			return null;
		}
		// Callers get a clone with its primary key reset, so changes to it do not reach the
		// buffer.
		GammaModelData result = gammaModelData.clone();
		result.resetPrimaryKey();
		return result;
	}

	protected abstract GammaModelData doGetGammaModelData() throws ResourceException;

	protected final GammaModelData getBufferedGammaModelData() {
		return gammaModelData;
	}

	/** {@inheritDoc} */
	@Override
	public final LutNumber getLutNumber() {
		return lutNumber;
	}

	/** {@inheritDoc} */
	@Override
	public final String getMonitorDeviceId() {
		return monitorDeviceId;
	}

	/** {@inheritDoc} */
	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isCalibratable() {
		return calibratable;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isMatching(GammaModelData givenGammaModelData)
			throws ResourceException {
		GammaModelData ownGammaModelData = getGammaModelData();
		// The same reference, including both being null, counts as a match.
		if (ownGammaModelData == givenGammaModelData) {
			return true;
		}
		if (ownGammaModelData == null || givenGammaModelData == null) {
			return false;
		}
		if (givenGammaModelData.getGammaModelType() != ownGammaModelData
				.getGammaModelType()) {
			return false;
		}
		// Maximum luminance may differ by up to 1.5 and minimum by up to 0.05 as judged by
		// valueEquals; the subclass check runs only after type and both luminances agree.
		if (!givenGammaModelData.getCurrentMaxLuminance().valueEquals(
				ownGammaModelData.getCurrentMaxLuminance(), DEVIATION_LUM_MAX, true)) {
			return false;
		}
		if (!givenGammaModelData.getCurrentMinLuminance().valueEquals(
				ownGammaModelData.getCurrentMinLuminance(), DEVIATION_LUM_MIN, true)) {
			return false;
		}
		return this.doIsMatching(givenGammaModelData);
	}

	protected abstract boolean doIsMatching(GammaModelData givenGammaModelData)
			throws ResourceException;

	/** {@inheritDoc} */
	@Override
	public final void setLocked(boolean locked) throws ResourceException {
		// Requesting the current state is a no-op even on a non-lockable LUT, so no exception is
		// thrown in that case.
		if (this.isLocked() == locked) {
			LogHelper.info(this,
					"LUT %s already has the requested locked-state -> nothing to do",
					this);
			return;
		}
		if (!this.isLockable()) {
			throw new UnsupportedOperationException(
					"setLocked is not supported by LutIdentifier " + this);
		}
		doSetLocked(locked);
	}

	protected abstract void doSetLocked(boolean value) throws ResourceException;

	@Override
	public String toString() {
		return String
				.format("AbstractLutIdentifier[monidorDeviceId=%s, lutNumber=%s, gammaModelData=%s]",
						monitorDeviceId, lutNumber, gammaModelData);
	}

	@Override
	public boolean valueEquals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires exactly the same runtime class, not merely a shared superclass.
		if (!this.getClass().equals(obj.getClass())) {
			return false;
		}
		AbstractLutIdentifier other = (AbstractLutIdentifier) obj;

		// lutNumber should never be null
		if (!lutNumber.isEqual(other.lutNumber)) {
			return false;
		}

		// check data, which is possibly null
		if (gammaModelData == null) {
			if (other.gammaModelData != null) {
				return false;
			}
		}
		else if (!gammaModelData.valueEquals(other.gammaModelData)) {
			return false;
		}

		return true;
	}

	protected final void setBufferedGammaModelData(GammaModelData gammaModelData) {
		// Stores a clone so later changes by the caller do not alter the buffer.
		this.gammaModelData = gammaModelData != null ? gammaModelData.clone()
				: null;
	}

}
