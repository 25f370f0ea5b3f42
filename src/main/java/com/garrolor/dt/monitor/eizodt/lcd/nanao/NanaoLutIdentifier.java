/*
 * Describes one LUT slot of a Nanao monitor by its fixed storage position. Activation,
 * active-state checks, locking and sub-screen copying are forwarded to a NanaoLutIdentifierAdapter
 * keyed by that position. Backlight value and luminance correction state are fixed at
 * construction, and gamma model data is buffered then. NanaoLutAccess reads the storage position,
 * backlight value and gamma model tag when programming. Unsupported operations either do nothing
 * or only log a warning.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.AbstractLutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

public class NanaoLutIdentifier extends AbstractLutIdentifier {

	private static final long serialVersionUID = 1L;

	private final NanaoLutIdentifierAdapter adapter;

	// Implementation details of Nanao
	private final Long backlightRegisterValue;

	private final LuminanceCorrectionState luminanceCorrectionState;

	private final NanaoLutAccess lutAccess;

	private final long lutStoragePosition;

	
	/**
	 * Requires a non-null adapter and lutAccess, checked with Verify. backlightRegisterValue may
	 * be null, in which case NanaoLutAccess.progLut leaves the backlight register alone. The gamma
	 * model data goes into the superclass buffer that doGetGammaModelData returns.
	 */
	public NanaoLutIdentifier(final LutNumber lutNumber, final String monitorDeviceId, final long lutStoragePosition,
			final NanaoLutAccess lutAccess, final Long backlightRegisterValue, final GammaModelData gammaModelData,
			final boolean calibratable, final LuminanceCorrectionState luminanceCorrectionState,
			final NanaoLutIdentifierAdapter nanaoLutIdentifierAdapter) {
		super(lutNumber, monitorDeviceId, calibratable);

		Verify.notNull("nanaoLutIdentifierAdapter", nanaoLutIdentifierAdapter);
		Verify.notNull("lutAccess", lutAccess);

		this.lutAccess = lutAccess;
		this.backlightRegisterValue = backlightRegisterValue;
		this.lutStoragePosition = lutStoragePosition;
		super.setBufferedGammaModelData(gammaModelData);
		this.luminanceCorrectionState = luminanceCorrectionState;

		this.adapter = nanaoLutIdentifierAdapter;
	}

	@Override
	public final Long getBacklightRegisterValue() {
		return this.backlightRegisterValue;
	}

	@Override
	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return this.luminanceCorrectionState;
	}

	public final NanaoLutAccess getLutAccess() {
		return this.lutAccess;
	}

	@Override
	public final byte[] getRawData() {
		// Keeps no raw data here: the method logs a warning and returns an empty array, while
		// NanaoLutAccess.readLutsFromStorage reads tables from the device instead.
		LogHelper.warn(this, "NanaoLutIdentifier#getRawData is not supported!");
		return new byte[0];
	}

	/**
	 * Returns the storage position of this LUT.
	 * 
	 * @return the storage position of this LUT.
	 * @throws ResourceException
	 */
	@Override
	public final Long getStoragePosition() throws ResourceException {
		// Boxes the primitive long on return, so the result is never null.
		return this.lutStoragePosition;
	}

	@Override
	public final boolean isActive() throws ResourceException {
		// Lets the adapter decide the active state for this storage position; nothing is stored
		// locally.
		return this.getAdapter().isLutActive(this.getStoragePosition());
	}

	@Override
	public final boolean isLockable() throws ResourceException {
		if (this.getAdapter() != null) {
			return this.getAdapter().isLockable();
		}

		return false;
	}

	@Override
	public final boolean isLocked() throws ResourceException {
		if (this.getAdapter() != null) {
			return this.getAdapter().isLocked(this.getLutNumber(), this.getStoragePosition());
		}

		return false;
	}

	@Override
	public final boolean isLuminanceCorrectionEnabled() {
		// Counts only ENABLED; any other state, including null, gives false.
		if (this.getLuminanceCorrectionState() == LuminanceCorrectionState.ENABLED) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean isLutDeletionSupported() {
		return false;
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	public void makeSubScreenSameAsMainScreen() throws ResourceException {
		this.getAdapter().doMakeSubScreenSameAsMainScreen(this.getStoragePosition());
	}

	/**
	 * Does nothing here; table contents are written through NanaoLutAccess.progLut.
	 */
	@Override
	public final void prog() {
	}

	@Override
	public final void progActivation() {
	}

	@Override
	public final void setGammaModelData(final GammaModelData newGammaModelData) {
		// Only logs; the gamma model data buffered by the constructor stays in place.
		LogHelper.warn(this, "NanaoLutIdentifier#setGammaModelData is not supportedt!");
	}

	@Override
	public final void setRawData(final byte[] rawData) {
		LogHelper.warn(this, "NanaoLutIdentifier#setRawData is not supported!");
	}

	/**
	 * Ignores the argument, because the storage position is final and set only by the constructor.
	 */
	@Override
	public final void setStoragePosition(final Long newStoragePosition) {
	}

	@Override
	protected final void doActivate() throws ResourceException {
		this.getAdapter().activateLut(this.getStoragePosition());
	}

	@Override
	protected final void doDelete() {
	}

	@Override
	protected final GammaModelData doGetGammaModelData() {
		return super.getBufferedGammaModelData();
	}

	@Override
	protected final boolean doIsMatching(final GammaModelData givenGammaModelData) {
		// Treats any gamma model data, including null, as matching.
		return true;
	}

	@Override
	protected final void doSetLocked(final boolean locked) throws ResourceException {
		// Passes both the LUT number and the storage position to the adapter for locking and
		// unlocking; without an adapter the call does nothing.
		if (this.getAdapter() != null) {
			if (locked) {
				this.getAdapter().lock(this.getLutNumber(), this.getStoragePosition());
			} else {
				this.getAdapter().unlock(this.getLutNumber(), this.getStoragePosition());
			}
		}
	}

	private NanaoLutIdentifierAdapter getAdapter() {
		return this.adapter;
	}
}
