package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractMonitorStoredLutIdentifier;

/**
 * LUT stored in a Pixware monitor and chosen through the lutSelector register. It cannot be
 * programmed, deleted or moved: those calls only log. Its storage position is always its LUT
 * number.
 */
public abstract class AbstractPixwareLutIdentifier extends
		AbstractMonitorStoredLutIdentifier {

	public static final GammaModelTypeConverter PIXWARE_GAMMAMODEL_TYPE_CONVERTER = new PixwareGammaModelTypeConverter();

	private static final long serialVersionUID = 1L;

	/**
	 * Is this LUT active ?
	 */
	private boolean active = true;

	/**
	 * The backlightControlEnabledRegister register on the monitor. {@code null} if
	 * the pixware monitor does not support the Pixware 3 type of backlight 
	 * switching on/off.
	 */
	private final NumberRegister backlightControlEnabledRegister;

	/**
	 * The backlightRegister register on the monitor.
	 */
	private final NumberRegister backlightRegister;

	/**
	 * The value of the backlight register of the monitor. It is read lazily
	 * from the raw data if not set.
	 */
	private Long backlightRegisterValue;
	
	/**
	 * The register to read the raw gamma data, gamma model (as raw string, coming from the binary), ....
	 * from the monitor, without first having to select them (= activate them).
	 */
	private final Register<byte[]> dataRegister;
	/**
	 * The lutSelector register on the monitor.
	 */
	private final NumberRegister lutSelector;

	/**
	 * @param lutNumber
	 *            The LUT number.
	 * @param lutSelector
	 *            The register to select the current LUT to activate on the monitor.
	 * @param dataRegister
	 *            The register to read the raw data of the LUT from.
	 * @param backlightRegister
	 *            The backlight register on the monitor.
	 * @param backlightControlEnabledRegister
	 *            The register to enable the backlight control, may be {@code null}.
	 * @param monitorDeviceId
	 *            the id of the monitor device this LutIdentifier belongs to.
	 */
	public AbstractPixwareLutIdentifier(final LutNumber lutNumber,
			final NumberRegister lutSelector, Register<byte[]> dataRegister,
			final NumberRegister backlightRegister, NumberRegister backlightControlEnabledRegister,
			final String monitorDeviceId) throws NullPointerException {
		// The superclass receives null as its second argument. lutNumber is only checked after the
		// super call.
		super(lutNumber, null, monitorDeviceId);
		Verify.notNull("lutNumber", lutNumber);
		Verify.notNull("lutSelector", lutSelector);
		Verify.notNull("dataRegister", dataRegister);
		Verify.notNull("backlightRegister", backlightRegister);

		this.lutSelector = lutSelector;
		this.dataRegister = dataRegister;
		this.backlightRegister = backlightRegister;
		this.backlightControlEnabledRegister = backlightControlEnabledRegister;
	}

	@Override
	public final void doProgActivation() {
		LogHelper.debug(this, "Programming of activation not needed...");
	}

	public final NumberRegister getBacklightRegister() {
		return backlightRegister;
	}

	@Override
	public final Long getBacklightRegisterValue() throws ResourceException {
		// The field is private, so a subclass's initFromRawData can fill it only through
		// setBacklightRegisterValue. If it does not, null is returned and every call reads the
		// data register again.
		if (backlightRegisterValue == null) {
			this.initFromRawData(this.readRawData());
		}
		return backlightRegisterValue;
	}

	public final GammaModelTypeConverter getGammaModelTypeConverter() {
		return PIXWARE_GAMMAMODEL_TYPE_CONVERTER;
	}

	@Override
	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return LuminanceCorrectionState.DISABLED;
	}

	public final NumberRegister getLutSelector() {
		return lutSelector;
	}

	@Override
	public final Long getStoragePosition() {
		return this.getLutNumber().longValue();
	}

	@Override
	public final boolean isActive() throws ResourceException {
		// Both the local flag and the monitor must agree. The selector register is read on every
		// call.
		if (active && this.getLutSelector().getValue() == this.getLutNumber().longValue()) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isLuminanceCorrectionEnabled() {
		return false;
	}

	@Override
	public final boolean isLutDeletionSupported() {
		return false;
	}

	@Override
	public final boolean isValid() throws ResourceException {
		GammaModelData gammaModelData = this.getGammaModelData();

		if (gammaModelData == null) {
			return false;
		}

		// A zero target luminance, minimum or maximum, counts as unset and makes the LUT invalid.
		if (gammaModelData.getTargetMaxLuminance().getCandelas() != 0 && gammaModelData.getTargetMinLuminance().getCandelas() != 0 && gammaModelData.getGammaModelType() != null) {
			return true;
		}
		return false;
	}

	@Override
	public final void prog() {
		LogHelper.warn(this, "Can't program this type of LutIdentifier");
	}

	public final void setActive(final boolean active) {
		this.active = active;
	}

	@Override
	public final void setBacklightRegisterValue(final Long value) {
		this.backlightRegisterValue = value;
	}

	@Override
	public final void setRawData(final byte[] rawData) throws Exception {
		initFromRawData(rawData);
	}

	@Override
	public final void setStoragePosition(final Long storagePosition) {
		LogHelper.debug(this,
				"Setting the storage position to this LutIdentifier is not valid ... ignoring!");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return String.format("AbstractPixwareLutIdentifier[super=%s, backlightValue=%s]", super.toString(), this.backlightRegisterValue);
	}

	@Override
	public boolean valueEquals(final Object obj) {
		if (!super.valueEquals(obj)) {
			return false;
		}

		// The cast below depends on super.valueEquals having already rejected objects of another
		// class.
		assert this.getClass().equals(obj.getClass()) : "superclass should have already checked this";

		final AbstractPixwareLutIdentifier other = (AbstractPixwareLutIdentifier) obj;

		// Two null backlight values compare equal.
		if (this.backlightRegisterValue == null) {
			if (other.backlightRegisterValue != null) {
				return false;
			}
		} else if (!this.backlightRegisterValue.equals(other.backlightRegisterValue)) {
			return false;
		}

		return true;
	}

	/**
	 * The backlight is written before the LUT is selected, and backlight control is enabled last.
	 * getBacklightRegisterValue may first read and parse the data register.
	 */
	@Override
	protected final void doActivate() throws ResourceException {
		// 1.) load and program the backlight
		this.getBacklightRegister().setValue(this.getBacklightRegisterValue());

		// 2.) Select (activate) the LUT
		this.getLutSelector().setValue(this.getLutNumber().longValue());
		
		//3.) Set the Backlight Control Enabled for Pixware 3 monitors.
		if (this.getBacklightControlEnabledRegister() != null) {
			// Only monitors that supplied this register get it set to 1.
			this.getBacklightControlEnabledRegister().setValue(1L);
		}

		// Inform internal stateful administration about change
		this.setActive(true);
	}

	@Override
	protected final void doDelete() {
		LogHelper.warn(this, "Can't delete this type of LutIdentifier");
	}

	@Override
	protected final GammaModelData doGetGammaModelData()
			throws ResourceException {
		// Reads the monitor on every call. It returns whatever initFromRawData left in the
		// buffered gamma model data.
		this.initFromRawData(this.readRawData());
		return this.getBufferedGammaModelData();
	}

	@Override
	protected final boolean doIsMatching(final GammaModelData gammaModelData)
			throws ResourceException {
		GammaModelData ownGammaModelData = this.getGammaModelData();
		// Only the ambient light value is compared, within 0.05. All other gamma model fields are
		// ignored.
		if (!gammaModelData.getAmbientLightValue().valueEquals(
				ownGammaModelData.getAmbientLightValue(), 0.05, true)) {
			return false;
		}

		return true;
	}

	protected final Register<byte[]> getDataRegister() {
		return dataRegister;
	}

	/**
	 * Called from setRawData and on every lazy read. It is the only path that sets the backlight
	 * value and the buffered gamma model data.
	 */
	protected abstract void initFromRawData(final byte[] rawData);
	
	private NumberRegister getBacklightControlEnabledRegister() {
		return backlightControlEnabledRegister;
	}
	
	private byte[] readRawData() throws ResourceException {
		return this.getDataRegister().getValue();
	}
}
