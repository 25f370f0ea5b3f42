/*
 * Reads and writes one monitor LUT's metadata, which is packed into a single identifier register:
 * bits 0-2 hold the gamma model type number, bits 3-7 the storage position, bits 8-17 the maximum
 * luminance in whole cd/m², bits 18-21 the minimum luminance in tenths of cd/m², and bits 22
 * upward the backlight value. Each setter reads the register, clears its own field with the
 * inverted mask and ORs in the shifted, masked value, so the other fields are kept. Optional extra
 * registers hold a finer minimum luminance, an ambient light value and backlight settings. When
 * any of them is null, the LUT counts as a data LUT and all luminance, ambient and backlight
 * handling is skipped. Setters only change register values, and prog() programs them with the
 * identifier last. The storagePositionSet flag records whether the identifier was zero before it
 * was written.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractMonitorStoredLutIdentifier;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdGammaModelTypeConverter;

public class Gen1LutIdentifier extends AbstractMonitorStoredLutIdentifier {

	private static final long serialVersionUID = 1L;

	/**
	 * Backlight field covering every bit from 22 upward; getBacklightRegisterValue shifts it down
	 * so that bit 22 becomes bit 0.
	 */
	private static final long BACKLIGHT_MASK = 0xFFFFFFFFFFC00000L;
	private static final int BACKLIGHT_SHIFT = 22;

	/**
	 * Five bits, so storage positions run from 0 to 31; getStoragePosition treats position 0
	 * specially.
	 */
	private static final long LUT_POSITION_MASK = 0x000000F8L;
	private static final int LUT_POSITION_SHIFT = 3;
	/**
	 * Ten bits of whole cd/m², so 0 to 1023; setLumMax truncates fractions before storing.
	 */
	private static final long LMAX_MASK = 0x0003FF00L;
	private static final int LMAX_SHIFT = 8;
	/**
	 * Four bits counting tenths of cd/m², so this coarse minimum only covers 0.0 to 1.5; getLumMin
	 * prefers lutLumMinRegister above that.
	 */
	private static final long LMIN_MASK = 0x003C0000L;
	private static final int LMIN_SHIFT = 18;

	/**
	 * Three bits, type numbers 0 to 7, translated through gammaModelTypeConverter.
	 */
	private static final long TYPE_MASK = 0x00000007;
	private static final int TYPE_SHIFT = 0;

	/**
	 * Translates between the 3-bit type number and GammaModelType in both directions.
	 */
	private final GammaModelTypeConverter gammaModelTypeConverter;

	/**
	 * Holds the packed fields; required, like the selector and max-LUT registers checked in the
	 * constructor.
	 */
	private final NumberRegister lutIdentifierRegister;

	/**
	 * Shared selector holding lutNumber + 1 of the active LUT; written by doActivate and compared
	 * by isActive.
	 */
	private final NumberRegister lutSelectorRegister;

	/**
	 * Finer minimum luminance in 1/50 cd/m² steps; may be null.
	 */
	private final NumberRegister lutLumMinRegister;
	/**
	 * Ambient light in 1/50 cd/m² steps; may be null, in which case reads give 0.0.
	 */
	private final NumberRegister lutAmbientLightValueRegister;

	/**
	 * May be null; a null in any of the four optional registers makes isDataLut true.
	 */
	private final NumberRegister backlightBrightnessRegister;
	private final NumberRegister backlightRegulationEnabledRegister;

	/**
	 * Cleared when a setter finds the identifier at 0. While cleared, isValid fails and
	 * getStoragePosition returns -1 for position 0. prog() sets it again.
	 */
	private boolean storagePositionSet;

	/**
	 * Only the identifier, selector and max-LUT registers are checked for null; the four optional
	 * ones may be null and then mark a data LUT. The flag starts true, so a new instance counts as
	 * having a storage position.
	 */
	public Gen1LutIdentifier(LutNumber lutNumber, NumberRegister lutIdentifierRegister, NumberRegister lutLumMinRegister,
			NumberRegister lutAmbientLightValueRegister, NumberRegister lutSelectorRegister, NumberRegister maxNumLutsRegister,
			NumberRegister backlightBrightnessRegister, NumberRegister backlightRegulationEnabledRegister, String monitorDeviceId) {
		super(lutNumber, maxNumLutsRegister, monitorDeviceId);

		Verify.notNull("lutIdentifierRegister", lutIdentifierRegister);
		Verify.notNull("lutSelectorRegister", lutSelectorRegister);
		Verify.notNull("maxNumLutsRegister", maxNumLutsRegister);

		this.lutIdentifierRegister = lutIdentifierRegister;
		this.lutSelectorRegister = lutSelectorRegister;

		this.lutLumMinRegister = lutLumMinRegister;
		this.lutAmbientLightValueRegister = lutAmbientLightValueRegister;

		this.backlightBrightnessRegister = backlightBrightnessRegister;
		this.backlightRegulationEnabledRegister = backlightRegulationEnabledRegister;

		gammaModelTypeConverter = new EizoDtSingleModeLcdGammaModelTypeConverter();
		setStoragePositionSet( true );
	}

	/**
	 * Passes null for all four optional registers, so the result is always a data LUT.
	 */
	public Gen1LutIdentifier(LutNumber lutNumber, NumberRegister lutIdentifierRegister, NumberRegister lutSelectorRegister,
			NumberRegister maxNumLutsRegister, String monitorDeviceId) {
		this( lutNumber, lutIdentifierRegister, null, null, lutSelectorRegister, maxNumLutsRegister, null, null, monitorDeviceId );
	}

	@Override
	public final Long getBacklightRegisterValue() throws ResourceException {
		// Example: raw 0x4B000000 gives (0x4B000000 & mask) >> 22 = 300.
		return (getLutIdentifierRegister().getValue().longValue() & BACKLIGHT_MASK) >> BACKLIGHT_SHIFT;
	}

	@Override
	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return LuminanceCorrectionState.DISABLED;
	}

	public final NumberRegister getLutIdentifierRegister() {
		return lutIdentifierRegister;
	}

	@Override
	public final byte[] getRawData() throws ResourceException {
		// Uses the same false flag as setRawData, so the two round-trip the identifier value.
		return Converter.longToByteArray( getLutIdentifierRegister().getValue().longValue(), false );
	}

	@Override
	public final Long getStoragePosition() throws ResourceException {
		// Example: raw 0x28 gives (0x28 & 0xF8) >> 3 = 5.
		Long position = (getLutIdentifierRegister().getValue().longValue() & LUT_POSITION_MASK) >> LUT_POSITION_SHIFT;

		// Position 0 is returned only if the flag is set and, for a non-data LUT, the register is
		// neither 0 nor 0xFFFFFFFF (all 32 low bits set); otherwise the result is -1.
		if( position.longValue() == 0) {
			if( !isStoragePositionSet() ) {
				return -1L;
			}

			Long rawData = getLutIdentifierRegister().getValue();

			if( (rawData.longValue() == 0 || rawData.longValue() == 0xFFFFFFFFL) && !isDataLut() ) {
				return -1L;
			}
		}

		return position;
	}

	@Override
	public final boolean isActive() throws ResourceException {
		// The selector is one-based: LUT number 2 is active when the selector holds 3.
		if( getLutSelectorRegister().getValue().longValue() == getLutNumber().getValue().intValue() + 1 ) {
			return true;
		}

		return false;
	}

	@Override
	public final boolean isLockable() {
		return false;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	public final boolean isLuminanceCorrectionEnabled() {
		return false;
	}

	@Override
	public final boolean isLutDeletionSupported() {
		return true;
	}

	public final boolean isStoragePositionSet() {
		return storagePositionSet;
	}

	@Override
	public final boolean isValid() throws ResourceException {
		if( !isStoragePositionSet() ) {
			LogHelper.warn( this, String.format( "Storage position %s is detected to be invalid!", getStoragePosition() ) );
			return false;
		}

		// Data LUTs carry no luminance range, so they pass; otherwise a range with both ends at 0,
		// as doDelete leaves it, is invalid.
		if( isDataLut() ) {
			return true;
		}

		if( getLumMin().getCandelas() == 0.0 && getLumMax().getCandelas() == 0.0 ) {
			return false;
		}

		return true;
	}

	@Override
	public final void prog() throws ResourceException {
		// Data LUTs have none of these registers, so only the identifier is programmed.
		if( !isDataLut() ) {
			getBacklightBrightnessRegister().prog();
			backlightRegulationEnabledRegister.prog();
			lutAmbientLightValueRegister.prog();
			lutLumMinRegister.prog();
		}

		getLutIdentifierRegister().prog();
		setStoragePositionSet( true );
	}

	@Override
	public final void setBacklightRegisterValue(Long value) throws ResourceException {
		long lutIdentRawData = getLutIdentifierRegister().getValue().longValue();

		// A zero identifier before this write clears storagePositionSet, so isValid fails until
		// prog() runs.
		if( lutIdentRawData == 0 ) {
			setStoragePositionSet( false );
		}

		// Read-modify-write: clear bits 22 and up, then add the shifted value while the lower 22
		// bits stay. Example: value 300 sets the field to 0x4B000000.
		lutIdentRawData &= ~BACKLIGHT_MASK;
		lutIdentRawData |= (value << BACKLIGHT_SHIFT) & BACKLIGHT_MASK;
		getLutIdentifierRegister().setValue( lutIdentRawData );
	}

	@Override
	public final void setGammaModelData(GammaModelData gammaModelData) throws ResourceException {
		// Buffers first; writeGammaModelDataToMonitor then copies fields taken from
		// getGammaModelData() into the registers.
		setBufferedGammaModelData( gammaModelData );
		writeGammaModelDataToMonitor();
	}

	@Override
	public final void setRawData(byte[] rawData) throws Exception {
		getLutIdentifierRegister().setValue( Converter.longFromByteArray( rawData, false ) );
	}

	@Override
	public final void setStoragePosition(Long position) throws ResourceException {
		long lutIdentRawData = getLutIdentifierRegister().getValue().longValue();
		// Non-zero prior contents, or a data LUT, count as set; a zero identifier on a non-data
		// LUT clears the flag.
		setStoragePositionSet( (lutIdentRawData != 0) | isDataLut() );
		lutIdentRawData = lutIdentRawData & ~LUT_POSITION_MASK;
		// Positions above 31 lose their high bits to the mask; position 5 becomes 0x28.
		lutIdentRawData |= (position << LUT_POSITION_SHIFT) & LUT_POSITION_MASK;
		getLutIdentifierRegister().setValue( lutIdentRawData );
	}

	@Override
	public String toString() {
		return String.format( "EizoDtLCD_LutIdentifier(lutIdentifierRegister=%s, lutAmbientLightValueRegister=%s, lutLumMinRegister=%s)",
				lutIdentifierRegister, lutAmbientLightValueRegister, lutLumMinRegister );
	}

	public final String trace() throws ResourceException {
		// Unlike toString, this reads register values and can throw ResourceException.
		return String.format( "EizoDtLCD_LutIdentifier[lutIdentifierRegister=%s, rawData=%s, ambientLightValue=%s, backlightRegisterValue=%s, gammaModelType=%s, lumMin=%s, lumMax=%s, storagePosition=%s]",
				getLutIdentifierRegister(), getLutIdentifierRegister().getValue(), getGammaModelData().getAmbientLightValue(),
				getBacklightRegisterValue(), getGammaModelType(), getLumMin(), getLumMax(), getStoragePosition() );
	}

	/**
	 * Package-private full reset of a non-data LUT. It clears the fine minimum, runs delete(),
	 * zeroes and programs the ambient value, then writes and programs 0 into the identifier. Data
	 * LUTs are left untouched.
	 */
	final void erase() throws ResourceException {
		if( !isDataLut() ) {
			lutLumMinRegister.setValue( 0L );
			delete();

			lutAmbientLightValueRegister.setValue( 0L );
			lutAmbientLightValueRegister.prog();

			getLutIdentifierRegister().write( 0L );
			getLutIdentifierRegister().prog();
		}
	}

	@Override
	protected final void doActivate() throws ResourceException {
		// One-based selector: LUT 0 writes 1. Non-data LUTs also copy their backlight field into
		// the brightness register and set regulation to 1.
		getLutSelectorRegister().setValue( getLutNumber().longValue() + 1L );

		if( !isDataLut() ) {
			getBacklightBrightnessRegister().setValue( getBacklightRegisterValue() );
			backlightRegulationEnabledRegister.setValue( 1L );
		}
	}

	@Override
	protected final void doDelete() throws ResourceException {
		if( !isDataLut() ) {
			// Zeroes both luminance ends, which isValid then reports as invalid; only the fine
			// minimum register is programmed here.
			setLumMin( new LuminanceValue( 0.0 ) );
			lutLumMinRegister.prog();
			setLumMax( new LuminanceValue( 0.0 ) );
			setBufferedGammaModelData( null );

			if( isActive() ) {
				// 255 moves the selector off this LUT, so isActive returns false afterwards.
				getLutSelectorRegister().setValue( 255L );
			}
		}
	}

	@Override
	protected final GammaModelData doGetGammaModelData() throws ResourceException {
		// Only one min/max pair is stored, so target and current luminance get the same values.
		GammaModelData gammaModelData = new GammaModelData();
		gammaModelData.setGammaModelType( getGammaModelType() );
		gammaModelData.setTargetMinLuminance( new LuminanceValue( getLumMin() ) );
		gammaModelData.setTargetMaxLuminance( new LuminanceValue( getLumMax() ) );
		gammaModelData.setCurrentMinLuminance( new LuminanceValue( getLumMin() ) );
		gammaModelData.setCurrentMaxLuminance( new LuminanceValue( getLumMax() ) );
		gammaModelData.setAmbientLightValue( getAmbientLightValue() );

		return gammaModelData;
	}

	@Override
	protected final boolean doIsMatching(GammaModelData givenGammaModelData) {
		// Any given gamma model data matches.
		return true;
	}

	@Override
	protected final void doProgActivation() throws ResourceException {
		// Programs what doActivate set: the selector, plus both backlight registers for non-data
		// LUTs.
		getLutSelectorRegister().prog();

		if( !isDataLut() ) {
			getBacklightBrightnessRegister().prog();
			getBacklightRegulationEnabledRegister().prog();
		}
	}

	@Override
	protected final void doSetLocked(boolean locked) throws ResourceException {
		// LUTs are never locked on this monitor.
	}

	protected final int getGammaModelTypeNumber() throws ResourceException {
		// Low three bits: raw 0x2D gives 5.
		return (int) ((getLutIdentifierRegister().getValue().longValue() & TYPE_MASK) >> TYPE_SHIFT);
	}

	protected final NumberRegister getLutSelectorRegister() {
		return lutSelectorRegister;
	}

	private LuminanceValue getAmbientLightValue() throws ResourceException {
		if( lutAmbientLightValueRegister == null ) {
			return new LuminanceValue( 0.0 );
		}

		// The register counts 1/50 cd/m², so 40 gives 0.8.
		return new LuminanceValue( lutAmbientLightValueRegister.getValue().longValue() / 50.0 );
	}

	private NumberRegister getBacklightBrightnessRegister() {
		return backlightBrightnessRegister;
	}

	private NumberRegister getBacklightRegulationEnabledRegister() {
		return backlightRegulationEnabledRegister;
	}

	private GammaModelType getGammaModelType() throws ResourceException {
		return gammaModelTypeConverter.fromInt( getGammaModelTypeNumber() );
	}

	private LuminanceValue getLumMax() throws ResourceException {
		// Example: bits 8-17 holding 120 give 120.0 cd/m².
		double candelas = (getLutIdentifierRegister().getValue().longValue() & LMAX_MASK) >> LMAX_SHIFT;
		return new LuminanceValue( candelas );
	}

	private LuminanceValue getLumMin() throws ResourceException {
		// The coarse field holds at most 15, so at most 1.5 cd/m².
		double candelas = ((getLutIdentifierRegister().getValue().longValue() & LMIN_MASK) >> LMIN_SHIFT) / 10.0;

		// A fine register reading of 0 is ignored, leaving the coarse value.
		if( lutLumMinRegister != null && lutLumMinRegister.getValue().longValue() != 0L ) {
			double exacterCandelas = lutLumMinRegister.getValue().longValue() / 50.0;

			// Use the exacter register value if it is above 1.5 cd/m² or close to the rough value
			// from the LUT identifier; otherwise keep the rough value.
			if( exacterCandelas > 1.5 || Math.abs( exacterCandelas - candelas ) < 0.1 ) {
				// Example: coarse 13 (1.3) and register 63 (1.26) differ by 0.04, so 1.26 is used;
				// register 100 (2.0) is above 1.5 and used whatever the coarse value.
				candelas = exacterCandelas;
			}
		}

		return new LuminanceValue( candelas );
	}

	private boolean isDataLut() {
		// Any one missing optional register is enough to make this a data LUT.
		if( lutLumMinRegister == null ||
			lutAmbientLightValueRegister == null ||
			backlightBrightnessRegister == null ||
			backlightRegulationEnabledRegister == null ) {

			return true;
		}

		return false;
	}

	private void setAmbientLightValue(LuminanceValue value) throws ResourceException {
		if( lutAmbientLightValueRegister == null ) {
			LogHelper.warn( this, "lutAmbientLightValueRegister is null! This may be the case for the special lut number 0! You should not call setAmbientLightValue for this LUT" );
			return;
		}

		// Truncated: 0.83 cd/m² is stored as 41.
		long alv = (long) (value.getCandelas() * 50.0);
		lutAmbientLightValueRegister.setValue( alv );
	}

	private void setGammaModelType(GammaModelType type) throws ResourceException {
		// Type numbers above 7 keep only their low three bits.
		long typeNumber = gammaModelTypeConverter.toInt( type );

		long lutIdentRawData = getLutIdentifierRegister().getValue().longValue();
		lutIdentRawData = lutIdentRawData & ~TYPE_MASK;
		lutIdentRawData |= (typeNumber << TYPE_SHIFT) & TYPE_MASK;
		getLutIdentifierRegister().setValue( lutIdentRawData );
	}

	private void setLumMax(LuminanceValue value) throws ResourceException {
		long lutIdentRawData = getLutIdentifierRegister().getValue().longValue();
		// Truncates to whole cd/m², so 120.9 is stored as 120; values above 1023 lose their high
		// bits.
		long candelas = (long) value.getCandelas();

		lutIdentRawData = lutIdentRawData & ~LMAX_MASK;
		lutIdentRawData |= (candelas << LMAX_SHIFT) & LMAX_MASK;
		getLutIdentifierRegister().setValue( lutIdentRawData );
	}

	private void setLumMin(LuminanceValue value) throws ResourceException {
		if( lutLumMinRegister != null ) {
			// Fine value truncated to 1/50 steps, coarse value rounded to tenths: 1.26 gives
			// register 63 and field 13 (1.3).
			lutLumMinRegister.setValue( (long) (value.getCandelas() * 50.0) );
		}

		long lumMinValue = (long) (value.getCandelas() * 10.0 + 0.5);

		long lutIdentRawData = getLutIdentifierRegister().getValue().longValue();
		lutIdentRawData = lutIdentRawData & ~LMIN_MASK;
		// Above 1.5 cd/m² only the low four bits survive: 2.0 gives 20, stored as 4. When the fine
		// register exists, getLumMin then returns its 100 / 50 = 2.0.
		lutIdentRawData |= (lumMinValue << LMIN_SHIFT) & LMIN_MASK;
		getLutIdentifierRegister().setValue( lutIdentRawData );
	}

	private void setStoragePositionSet(boolean storagePositionSet) {
		this.storagePositionSet = storagePositionSet;
	}

	private void writeGammaModelDataToMonitor() throws ResourceException {
		// Same zero check as setBacklightRegisterValue, done before any field is written.
		if( getLutIdentifierRegister().getValue() == 0L ) {
			setStoragePositionSet( false );
		}

		// Only setValue calls here; nothing is programmed until prog(). When the ambient register
		// is null, that step only logs a warning.
		setGammaModelType( getGammaModelData().getGammaModelType() );
		setLumMin( getGammaModelData().getCurrentMinLuminance() );
		setLumMax( getGammaModelData().getCurrentMaxLuminance() );
		setAmbientLightValue( getGammaModelData().getAmbientLightValue() );
	}
}
