package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.SmfitConfigurator;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.feature.LUTBlock;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLog;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.ColorGamutHandler;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.ErrorRegisterProvider;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.MonitorErrorNumbers;
import com.garrolor.dt.monitor.api.NoSuchRegisterException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.RegisterValueChangedListener;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.api.CodeBank;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcdSerialNumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractEizoDtSingleModeLcd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EgdFirmWareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FlashedLutsHandler;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FlashedLutsMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensorWindowPatternGeneratorProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.RearLutHandler;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresDualInputPatternGenerator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresPatternGenerator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresSingleInputPatternGenerator;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract monitor for all hires families.
 */
public abstract class AbstractHiresLCD extends AbstractEizoDtSingleModeLcd<HiResLutIdentifier> implements HiresLCD {

	/**
	 * Single-bit mask for bit 8, decimal 256.
	 */
	public static final int COMPATIBILITY_MODE_BITMASK = 0x0100;

	/**
	 * Holds one storage-position identifier per LUT number, so the array index equals the LUT
	 * number; its five entries match the slots 0 to MAX_LUT_NUMBER.
	 */
	public static final RegisterIdent[] LUT_POSITION_IDENTS = new RegisterIdent[] {
		RegisterIdent.LUT_POSITION0,
		RegisterIdent.LUT_POSITION1,
		RegisterIdent.LUT_POSITION2,
		RegisterIdent.LUT_POSITION3,
		RegisterIdent.LUT_POSITION4
	};

	/**
	 * Inclusive upper bound: every loop over LUTs uses "<=", so five slots, 0 to 4, are handled.
	 */
	public static final int MAX_LUT_NUMBER = 4;
	/**
	 * Boot-up deadline in milliseconds; waitForBootUp adds it to the current time and divides it
	 * by 1000 for its message, giving 30.0 seconds.
	 */
	public static final int MAX_TIME_BOOTUP = 30000;

	/**
	 * Created on the first call to getAssetNumberAccess; stays null when the ASSET_NUMBER register
	 * is missing, and creation is attempted again on later calls.
	 */
	private AssetNumberAccess assetNumberAccess;

	/**
	 * Backlight.
	 */
	private final Backlight backlight = new HiresLCDBacklight();

	/**
	 * Filled once by the subclass factory createCommAdapter and then reused.
	 */
	private HiResCommAdapter commAdapter;

	/**
	 * Flashed LUTs handler.
	 */
	private final FlashedLutsHandler flashedLutsHandler = new HiresLCDFlashedLutsHandler();

	/**
	 * Base command byte for a config block; its two low bits are zero, so OR-ing a block number 0
	 * to 3 gives 0x14 to 0x17, for example block 2 gives 0x16.
	 */
	public static final byte COMMAND_FIRST_FPGA_BLOCK               = 0x14;

	/**
	 * Cache for getBacklightTechnology; the inner backlight class keeps its own separate cache.
	 */
	private BacklightTechnology backlightTechnology;

	/**
	 * Built on first use over the default protocol class.
	 */
	private EEPROMAccess eepromAccess;

	/**
	 * Filled once by the subclass factory createFlashAccess.
	 */
	private FlashAccess flashAccess;

	/**
	 * Cached contents of the GENERAL_PURPOSE flash sector; either reader fills it,
	 * setGeneralPurposeDataContainer replaces it, and doResetCachedGeneralPurposeData clears it so
	 * the next access reads flash again.
	 */
	private GeneralPurposeDataContainer generalPurposeDataContainer;

	/**
	 * Filled once by the subclass factory createHardwareSpecification.
	 */
	private HardwareSpecification hardwareSpecification;

	/**
	 * Stays null while isInternalTestPatternSupported is false, and is cleared by
	 * resetInternalPatternGenerator.
	 */
	private HiresPatternGenerator internalPatternGenerator;

	/**
	 * LUminance correction handler.
	 */
	private final LuminanceCorrectionHandler luminanceCorrectionHandler = new HiresLCDLuminanceCorrectionHandler();

	/**
	 * Built on first use by getLutAccess and shared by every LUT read, write, erase and load in
	 * this class.
	 */
	private HiresLutAccess lutAccess;

	/**
	 * HiRes LUT handler.
	 */
	private final HiresLCDLutHandler lutHandler = new HiresLCDLutHandler();

	/**
	 * Built on first use from the version provider.
	 */
	private FirmwareVersionAccess firmwareVersionAccess;

	/*
	 * Hires LUT identifier adapter.
	 */
	private final HiresLutIdentifierAdapter lutIdentifierAdapter = new HiresLutIdentifierAdapter() {

		// Stages a LUT without programming it: the LUT is loaded and selected, and the backlight
		// brightness and luminance correction values are only set; doProgActivation must be called
		// afterwards to program them.
		@Override
		public void activateLut(final Long storagePosition, final Long backlightRegisterValue,
				final LuminanceCorrectionState luminanceCorrectionState, final LutNumber lutNumber) throws ResourceException {

			// Goes through the outer activateLut, which may return early when this LUT is already
			// active and reloading is disabled; the backlight and correction values below are
			// still set in that case.
			AbstractHiresLCD.this.activateLut(storagePosition, lutNumber);

			// activate the backlight value for this lut (program will be done later)
			if (!isBacklightControlEnabled()) {
				// Enabling backlight control programs its register at once, before the brightness
				// value is set.
				setBacklightControlEnabled(true);
			}
			getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).setValue(backlightRegisterValue);

			// activate the luminance correction value for this lut (program will be done later)
			if (getCurrentPossibleLuminanceCorrectionStates().contains(luminanceCorrectionState)) {
				// Passing false sets the register value without programming it, leaving that to
				// doProgActivation.
				setLuminanceCorrectionState(luminanceCorrectionState, false);
			} else {
				// With no luminance correction data only DISABLED is offered, so an ENABLED state
				// from the LUT is logged and ignored.
				LogHelper.warn(this, "LUT calibrated with luminance correction, but correction is not available.");
			}
		}

		// Programs the three values staged by activateLut, in this order; a failure on the
		// luminance correction register is only logged, so brightness and LUT selector stay
		// programmed.
		@Override
		public void doProgActivation() throws ResourceException {
			// program the lut activation values
			getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).prog();
			getNumberRegister(RegisterIdent.LUT_SELECTOR).prog();
			try {
				getNumberRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL).prog();
			}
			catch (final ResourceException e) {
				LogHelper.error(this, e, "Register LUMINANCE_CORRECTION_CONTROL cannot be read");
			}
		}

		// Reads one identifier record whose 4-byte header starts at flashStorageAddress; the first
		// 2-byte word is the identifier length and the body follows at address + 4. For example, a
		// header length of 300 reads 300 bytes starting at address + 4.
		@Override
		public CArchiveReader readRawData(final int flashStorageAddress) throws ResourceException {

			// The size of a LUT Identifier has to be read from the monitor
			byte[] lengthInfoBytes;
			try {
				lengthInfoBytes = getFlashAccess().readFlashData(FlashSector.LUT_IDENTIFIER, flashStorageAddress, 4);
			} catch (final IOException e) {
				throw new ResourceException(e);
			}

			// Splits the 4 header bytes into two words with the same flag that writeRawData uses
			// with toByteArray, so both directions agree on byte order; only the first word is
			// used.
			final Word[] lengthData = Converter.toNumberDataTypeArray(lengthInfoBytes, Word.class, 2,	true);

			final int lutIdentLength = lengthData[0].getValue();

			// Lengths above 4096 are not read; an empty reader is returned instead.
			if (lutIdentLength > 4096) {
				LogHelper.warn(this, "Trying to read invalid LutIdentifier - returning empty data!");
				return new CArchiveReader(new byte[0]);
			}

			try {
				return new CArchiveReader(getFlashAccess().readFlashData(FlashSector.LUT_IDENTIFIER, flashStorageAddress + 4, // length info = 4Byte
						lutIdentLength));
			} catch (final IOException e) {
				throw new ResourceException(e);
			}
		}

		@Override
		public void writeRawData(final byte[] rawData, final int flashStorageAddress) throws ResourceException {

			// Add two Bytes for length info
			final byte[] lutIdentifierDataLength = new Word(Integer.valueOf(rawData.length)).toByteArray(true);
			// Add two Bytes for advanced data length
			final byte[] advancedDataLength = new Word(Integer.valueOf(0)).toByteArray(true);

			// Write data length
			final byte[] lengthData = new byte[lutIdentifierDataLength.length + advancedDataLength.length];
			// Header layout written here is [identifier length word][advanced data length word,
			// always 0]; for a 120-byte identifier the payload is 124 bytes, matching what
			// readRawData expects.
			System.arraycopy(lutIdentifierDataLength, 0, lengthData, 0, lutIdentifierDataLength.length);
			System.arraycopy(advancedDataLength, 0, lengthData, lutIdentifierDataLength.length, advancedDataLength.length);

			// write data protocol
			final byte[] payload = new byte[lengthData.length + rawData.length];
			System.arraycopy(lengthData, 0, payload, 0, lengthData.length);
			System.arraycopy(rawData, 0, payload, lengthData.length, rawData.length);

			try {
				// Writes the header and body in one call starting at flashStorageAddress.
				getFlashAccess().writeFlashData(FlashSector.LUT_IDENTIFIER, flashStorageAddress, payload);
			} catch (final IOException e) {
				throw new ResourceException(e);
			}
		}
	};

	/**
	 * Built on first use by getMeasurementMappingAccess; invalidate and reset calls do nothing
	 * while it is null.
	 */
	private MeasurementMappingAccess measurementMappingAccess;

	/**
	 * Filled once from the subclass's doGetNativePanelResolution.
	 */
	private Rectangle nativePanelResolution;

	/**
	 * Built on first use by getPixelValueRegisterListener.
	 */
	private RegisterValueChangedListener pixelValueRegisterListener;

	/**
	 * Built on first use by getPsdAccess, including from createHardCodedRegisters.
	 */
	private PSDAccess psdAccess;

	/**
	 * Filled once from createPsdCodebankConfiguration, which subclasses may override.
	 */
	private Map<PSDProgram, CodeBank[]> psdCodebankConfiguration;

	/**
	 * Set only after a successful read, so a failed read is retried on the next call.
	 */
	private String serialNumberString;

	/**
	 * Creates a new AbstractHiresLCD instance.
	 * 
	 * @param commDeviceSetting
	 *            communication device setting
	 */
	public AbstractHiresLCD(final AbstractHiresSetting commDeviceSetting) {
		// Java runs field initialisers such as backlight, lutHandler and lutIdentifierAdapter only
		// after this super call returns.
		super(commDeviceSetting);
	}

	/**
	 * Boot-up is complete when bit 4 of HARDWARE_STATUS is set; a failed read returns false, so
	 * waitForBootUp keeps polling instead of failing.
	 */
	@Override
	public final boolean checkBootUpComplete() {
		try {
			final BitRegister bitRegister = (BitRegister) getRegister(RegisterIdent.HARDWARE_STATUS);
			LogHelper.debug(this, bitRegister.getBitValues().toString());
			return bitRegister.getValue(4);
		}
		catch (final ResourceException e) {
			LogHelper.info(this, e, "Register HARDWARE_STATUS cannot be read");
		}
		return false;
	}

	/**
	 * Erases the error entries held by the PSD channel; getErrorLog builds its log from the
	 * subclass's getErrorItems.
	 */
	@Override
	public void clearErrorLog() throws ResourceException {
		getPsdAccess().erasePSDErrors();
	}

	/**
	 * Uses the configured screen bounds, else the rectangle of the configured display number; if
	 * that display is not found, null bounds are passed to the provider.
	 */
	@Override
	public final FrontSensorWindowPatternGeneratorProvider createFrontSensorWindowPatternGeneratorProvider()
			throws ResourceException {
		Rectangle screenBounds = getDeviceSetting().getScreenBounds();
		if (screenBounds == null) {
			try {
				final DisplayNumber displayNumber = getDeviceSetting().getScreenIndex().getDisplayNumber();
				screenBounds = PlatformFunctions.getRectangleForDisplayNumber(displayNumber);
			}
			catch (final NoMatchingDisplayFoundException e) {
				LogHelper.info(this, "The display number does not exist.");
			}
		}
		return new FrontSensorWindowPatternGeneratorProvider(getFrontSensor(), screenBounds);
	}

	/**
	 * Create the hardware spec.
	 * 
	 * @return the hardware specfication
	 * @throws ResourceException
	 *             error reading hardware spec.
	 */
	public abstract HardwareSpecification createHardwareSpecification() throws ResourceException;

	/**
	 * Builds five identifiers, LUT numbers 0 to 4, which share the MAX_NUM_LUTS and LUT_SELECTOR
	 * registers and the adapter; the backlight register is null for a slot whose
	 * LUT_BACKLIGHT_BRIGHTNESS register is missing, and each identifier is initialised before it
	 * is added.
	 */
	@Override
	public final List<HiResLutIdentifier> createLutIdentifiers() throws ResourceException {

		final List<HiResLutIdentifier> lutIdentifiers = new ArrayList<>();

		final NumberRegister maxNumLutsRegister = getNumberRegister(RegisterIdent.MAX_NUM_LUTS);

		for (int lutNumber = 0; lutNumber <= MAX_LUT_NUMBER; lutNumber++) {
			final HiResLutIdentifier lutIdentifier = new HiResLutIdentifier(new LutNumber(Integer.valueOf(lutNumber)),
					getLutPositionRegister(lutNumber), maxNumLutsRegister, getNumberRegister(RegisterIdent.LUT_SELECTOR),
					getLutBacklightRegister(lutNumber), lutIdentifierAdapter, getDeviceId());

			lutIdentifier.init();

			lutIdentifiers.add(lutIdentifier);
		}

		return lutIdentifiers;
	}

	/**
	 * Order matters: the GCT is disabled and the selection programmed first, then every position
	 * register is set to 0xFF and programmed, and only then is the LUT flash erased. 0xFF is the
	 * position value that isBacklightSensorCalibrationRequired treats as an empty slot.
	 */
	@Override
	public final void eraseAllLuts() throws ResourceException {
		disableGct();

		programCurrentLutSelection();

		for (int lutNumber = 0; lutNumber <= MAX_LUT_NUMBER; lutNumber++) {
			final NumberRegister storagePosition = getLutPositionRegister(lutNumber);
			storagePosition.write(0xFFL);
			storagePosition.prog();
		}

		getLutAccess().eraseLuts();
	}

	@Override
	public final void eraseLutsForCleanUp() throws ResourceException {
		eraseAllLuts();
	}

	@Override
	public HiresProgramSwitchProvider.HiresProgram getActiveProgram() throws ResourceException {
		Verify.notNull("PSDAccess", getPsdAccess());
		return getPsdAccess().getActiveProgram();
	}

	/**
	 * Returns null when the monitor has no ASSET_NUMBER register; otherwise wraps the register in
	 * a HiresAssetNumberAccess once and reuses it.
	 */
	@Override
	public final AssetNumberAccess getAssetNumberAccess() throws ResourceException {
		if (!hasRegister(RegisterIdent.ASSET_NUMBER)) {
			// there is no asset number on this monitor
			return null;
		}

		if (assetNumberAccess == null) {
			try {
				final CombinedStringRegister register = (CombinedStringRegister) getRegister(RegisterIdent.ASSET_NUMBER);
				assetNumberAccess = new HiresAssetNumberAccess(register);
			}
			catch (final NoSuchRegisterException e) {
				LogHelper.warn(this, "register ASSET_NUMBER not available");
			}
		}
		return assetNumberAccess;
	}

	@Override
	public Backlight getBacklight() {
		return backlight;
	}

	/**
	 * Bit 2 of the high byte (bit 10 overall) of HARDWARE_SPECIFICATION selects the type: 0x0403
	 * shifts to 0x04, bit set, CCFL; 0x0003 shifts to 0x00, PLANON. The result is cached after the
	 * first read.
	 */
	@Override
	public final BacklightTechnology getBacklightTechnology() throws ResourceException {
		if (backlightTechnology == null) {
			final long registerValue = getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION).getValue().longValue();
			final boolean isCCFL = ((registerValue >> Byte.SIZE) & 0x04) != 0;
			backlightTechnology = isCCFL
					? BacklightTechnology.CCFL
							: BacklightTechnology.PLANON;
		}
		return backlightTechnology;
	}

	/**
	 * Board type is the low byte of HARDWARE_SPECIFICATION, so 0x0403 gives 3.
	 */
	@Override
	public int getBoardType() throws ResourceException {
		final NumberRegister hardwareSpecificationRegister = getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION);
		final int boardType = hardwareSpecificationRegister.getValue().intValue() & 0xFF;
		return boardType;
	}

	@Override
	public final HiResCommAdapter getCommAdapter() throws ResourceException {
		if (commAdapter == null) {
			commAdapter = createCommAdapter();
		}
		return commAdapter;
	}

	/**
	 * DISABLED is always offered first; ENABLED is added only when the general purpose data holds
	 * luminance correction data.
	 */
	@Override
	public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException {
		final List<LuminanceCorrectionState> states = new ArrayList<>();

		states.add(LuminanceCorrectionState.DISABLED);
		if (isLuminanceCorrectionPossible()) {
			states.add(LuminanceCorrectionState.ENABLED);
		}

		return states;
	}

	@Override
	public final EEPROMAccess getEepromAccess() {
		if (eepromAccess == null) {
			eepromAccess = new EEPROMAccess(getCommProtocol(getDefaultCommProtocolClass()));
		}
		return eepromAccess;
	}

	/**
	 * Copies the subclass's PSD error items into a new log in their order.
	 */
	@Override
	public final ErrorLog getErrorLog() throws ResourceException {
		final ErrorLog errorLog = new ErrorLog();
		for (final PsdErrorLogItem error : getErrorItems()) {
			errorLog.add(error);
		}
		return errorLog;
	}

	@Override
	public final FlashAccess getFlashAccess() throws ResourceException {
		if (flashAccess == null) {
			flashAccess = createFlashAccess();
		}
		return flashAccess;
	}

	@Override
	public final HardwareSpecification getHardwareSpecification() throws ResourceException {
		if (hardwareSpecification == null) {
			hardwareSpecification = createHardwareSpecification();
		}
		return hardwareSpecification;
	}

	/**
	 * While testing is unsupported this returns null, and the support check is repeated on every
	 * call.
	 */
	@Override
	public final HiresPatternGenerator getInternalPatternGenerator() throws ResourceException {
		if (internalPatternGenerator == null && isInternalTestPatternSupported()) {
			internalPatternGenerator = createInternalPatternGenerator();
		}
		return internalPatternGenerator;
	}

	/**
	 * May trigger a full read of the general purpose sector when nothing is cached.
	 */
	@Override
	public final LuminanceCorrectionData getLuminanceCorrectionData() throws ResourceException {
		return getGeneralPurposeDataContainer().getLuminanceCorrectionData();
	}

	/**
	 * Returns an empty string when no luminance correction data exists; otherwise the model name
	 * from the stored setting.
	 */
	@Override
	public final String getLuminanceCorrectionModelString() throws ResourceException {
		String modelString = "";
		if (isLuminanceCorrectionPossible()) {
			final LuminanceCorrectionData correctionData = getLuminanceCorrectionData();
			modelString = correctionData.getSetting().getLuminanceCorrectionModel().getName();
		}

		return modelString;
	}

	/**
	 * ENABLED needs bit 2 (0x04) set and a value other than 0xFF: 0x04 and 0x06 give ENABLED, 0x10
	 * and 0xFF give DISABLED.
	 */
	@Override
	public final LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
		final NumberRegister luminanceCorrectionRegister = getNumberRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL);

		final long registerValue = luminanceCorrectionRegister.getValue().longValue();

		if (registerValue != 0xFF && (registerValue & 0x04) == 0x04) {
			return LuminanceCorrectionState.ENABLED;
		}

		return LuminanceCorrectionState.DISABLED;
	}

	protected abstract HiResCommAdapter createCommAdapter() throws ResourceException;

	protected abstract FlashAccess createFlashAccess() throws ResourceException;

	/**
	 * Built once from the default protocol, a storage manager over this monitor, the GCT size, a
	 * colour flag and the flash access (created here if needed), plus the subclass-overridable
	 * callback.
	 */
	@Override
	public final HiresLutAccess getLutAccess() throws ResourceException {
		if (lutAccess == null) {
			lutAccess = new HiresLutAccess(getCommProtocol(getDefaultCommProtocolClass()), new HiresLutStorageManager(this),
					getGctFormat().getSize(), getMonitorColorType().equals(ColorType.COLOR), getFlashAccess(),
					createLutAccessCallback());
		}
		return lutAccess;
	}

	@Override
	public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
		return luminanceCorrectionHandler;
	}

	@Override
	public final HiresLCDLutHandler getLutHandler() {
		return lutHandler;
	}

	/**
	 * Returns the identifier list of the base class for either value of includingDataLut.
	 */
	@Override
	public final List<? extends LutIdentifier> getLutIdentifiers(final boolean includingDataLut) throws ResourceException {
		return getLutIdentifiers();
	}

	/**
	 * Each logical LUT takes 2 positions when the hardware stores two LUTs, times 3 when a colour
	 * gamut matrix handler exists. With MAX_NUM_LUTS 12, two LUTs and a matrix handler, 12 / 6 - 1
	 * = 1; long division truncates, so 13 also gives 1.
	 */
	@Override
	public final Long getMaximumLutStorageIndex() throws ResourceException {
		final int lutsPerLut = (getHardwareSpecification().isStore2Luts() ? 2 : 1) * (getColorGamutMatrixHandler() == null ? 1 : 3);
		final Long numberOfPositions = getNumberRegister(RegisterIdent.MAX_NUM_LUTS).getValue();

		return numberOfPositions / lutsPerLut - 1;
	}

	@Override
	public final MeasurementMappingAccess getMeasurementMappingAccess() throws ResourceException {
		if (measurementMappingAccess == null) {
			measurementMappingAccess = new MeasurementMappingAccess(getFlashAccess());
		}
		return measurementMappingAccess;
	}

	@Override
	public final String getMlfb() throws ResourceException {
		return getGeneralPurposeDataContainer().getMlfb();
	}

	/**
	 * Computed once by the subclass and reused, so a changed panel needs a new instance.
	 */
	@Override
	public Rectangle getNativePanelResolution() {
		if (nativePanelResolution == null) {
			nativePanelResolution = doGetNativePanelResolution();
		}
		return nativePanelResolution;
	}

	/**
	 * The PSD error size comes from getPsdErrorSize, 3 unless a subclass overrides it.
	 */
	@Override
	public PSDAccess getPsdAccess() {
		if (psdAccess == null) {
			psdAccess = new PSDAccess(getCommProtocol(getDefaultCommProtocolClass()), getPsdErrorSize());
		}
		return psdAccess;
	}

	@Override
	public final Map<PSDProgram, CodeBank[]> getPsdCodebankConfiguration() {
		if (psdCodebankConfiguration == null) {
			psdCodebankConfiguration = createPsdCodebankConfiguration();
		}
		return psdCodebankConfiguration;
	}

	/**
	 * Reads the LUT words at the identifier's storage position, passing true as the first readLUT
	 * argument.
	 */
	@Override
	public final FlashedLutsMonitor.RawLutData getRawLutData(final LutIdentifier lutIdentifier) throws ResourceException {
		final Word[] lutRawData = getLutAccess().readLUT(true, lutIdentifier.getStoragePosition());
		return new FlashedLutsMonitor.RawLutData(lutIdentifier, lutRawData);
	}

	/**
	 * Prefers the serial number stored in the general purpose sector, read page-wise with no
	 * monitor info; falls back to the SERIAL_NUMBER register when that is null or empty. An
	 * IOException becomes a ResourceException carrying only its message.
	 */
	@Override
	public final String getSerialNumberString() throws ResourceException {
		if (serialNumberString == null) {
			try {
				final String serialNumber = getGeneralPurposeDataContainer(null).getSerialNumber();
				if (serialNumber != null && !serialNumber.isEmpty()) {
					serialNumberString = serialNumber;
				} else {
					// Reached for both a null and an empty stored serial number.
					serialNumberString = getRegister(SerialNumberHxRegister.class, RegisterIdent.SERIAL_NUMBER).getValue().getValue();
				}

				// try to set monitor info for luminance correction data (if present)
				final LuminanceCorrectionData luminanceCorrectionData = generalPurposeDataContainer.getLuminanceCorrectionData();
				// The container read just above shares the cached field, so this attaches monitor
				// info to the cached luminance correction data if it has none yet.
				if (luminanceCorrectionData != null) {
					if (luminanceCorrectionData.getMonitorInfo() == null) {
						luminanceCorrectionData.setMonitorInfo(getMonitorInfo());
					}
				}
			} catch (final IOException e) {
				throw new ResourceException(e.getMessage());
			}
		}
		return serialNumberString;
	}

	@Override
	public final String getServiceInfoString() throws ResourceException {
		return getGeneralPurposeDataContainer().getServiceInfoString();
	}

	/**
	 * REACHED as soon as the current backlight-on hours exceed 0, or else when
	 * CUR_BACKLIGHT_ON_MINUTES exists and exceeds 20: 0 hours and 25 minutes gives REACHED, 0
	 * hours and 15 minutes, or no minutes register, gives NOT_REACHED.
	 */
	@Override
	public final ThermalStabilityState getThermalStabilityState() throws ResourceException {

		if (getNumberRegister(RegisterIdent.BACKLIGHT_ON_HOURS_CURRENT).getValue().longValue() > 0) {
			return ThermalStabilityState.REACHED;
		}
		else if (hasRegister(RegisterIdent.CUR_BACKLIGHT_ON_MINUTES)
				&& getNumberRegister(RegisterIdent.CUR_BACKLIGHT_ON_MINUTES).getValue().longValue() > 20) {
			return ThermalStabilityState.REACHED;
		}

		return ThermalStabilityState.NOT_REACHED;
	}

	@Override
	public final boolean hasBacklightSensor4() {
		return true;
	}

	/**
	 * Does not create the mapping access; when it was never used there is nothing to invalidate.
	 */
	@Override
	public final void invalidateFrontSensorMeasurementMapping() throws ResourceException {
		if (measurementMappingAccess != null) {
			measurementMappingAccess.invalidateFrontSensorMeasurementMapping();
		}
	}

	@Override
	public final boolean isBacklightControlEnabled() throws ResourceException {
		return backlight.isBacklightControlEnabled();
	}

	/**
	 * Calibration is required only when sensitivity is exactly 0x80 and all five position
	 * registers read 0xFF. The Long value is compared with an int literal, so Java unboxes it and
	 * compares numbers.
	 */
	@Override
	public final boolean isBacklightSensorCalibrationRequired() throws ResourceException {
		// calibration is only required with sensor sensitivity 0x80
		if (getNumberRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY).getValue().longValue() != 0x80) {
			return false;
		}

		// any stored LUT -> no calibration required
		for (int lutNumber = 0; lutNumber <= MAX_LUT_NUMBER; lutNumber++) {
			final Long registerValue = getLutPositionRegister(lutNumber).getValue();
			if (registerValue != 0xFF) {
				return false;
			}
		}

		// sensitivity 0x80 and no LUT stored -> sensor calibration required
		return true;
	}

	/**
	 * Dim-out state is bit 2 of MONITOR_CONTROL_BITS; setDimmedOut writes the same bit.
	 */
	@Override
	public final boolean isDimmedOut() throws ResourceException {
		return getBitRegister(RegisterIdent.MONITOR_CONTROL_BITS).getValue(2);
	}

	@Override
	public final boolean isDimOutSupported() {
		return true;
	}

	/**
	 * DPMS is reported active when bit 7 of HARDWARE_STATUS is clear.
	 */
	@Override
	public final boolean isDpmsModeActive() throws ResourceException {
		return !getRegister(BitRegister.class, RegisterIdent.HARDWARE_STATUS).getValue(7);
	}

	/**
	 * Protection counts as enabled when bit 1 (0x02) of MONITOR_CONTROL_BITS is clear: 0x00 gives
	 * true, 0x02 gives false.
	 */
	@Override
	public final boolean isEdidWriteProtectionEnabled() throws ResourceException {
		if ((getNumberRegister(RegisterIdent.MONITOR_CONTROL_BITS).getValue().longValue() & 0x02) != 0x02) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInternalTestPatternSupported() throws ResourceException {
		return true;
	}

	/**
	 * Loads the general purpose container if needed and asks it for luminance correction data.
	 */
	@Override
	public final boolean isLuminanceCorrectionPossible() throws ResourceException {
		return getGeneralPurposeDataContainer().hasLuminanceCorrectionData();
	}

	/**
	 * Unsupported when the PIXEL_ANALYSER_CTRL register is missing or reads 0xFFFF.
	 */
	@Override
	public final boolean isPixelAnalyzerSupported() throws ResourceException {
		if (!hasRegister(RegisterIdent.PIXEL_ANALYSER_CTRL)) {
			return false;
		}
		return getNumberRegister(RegisterIdent.PIXEL_ANALYSER_CTRL).getValue().longValue() != 0xFFFF;
	}

	@Override
	public final void programAllRegisterValuesToEeprom() throws ResourceException {
		getEepromAccess().progAllRegisters();
	}

	/**
	 * Writes a complete calibration: validation, GCT off, general purpose sector, rear LUT, colour
	 * matrix, then front LUTs grouped by gamut, then the subclass's post-LUT data. Any IOException
	 * from the rear LUT or matrix becomes a ResourceException with its message and stops the
	 * remaining steps.
	 */
	@Override
	public final void programCalibrationData(final CalibrationData calibrationData)
			throws ResourceException, FunctionException, IllegalArgumentException {

		// Validation comes first so invalid data throws before anything is written to the monitor.
		validateGeneralPurposeData(calibrationData);

		final HiresLCDLutHandler lutHandler = getLutHandler();
		// The GCT is disabled before any LUT or flash data changes.
		lutHandler.setGctDisabled();

		// program general purpose data
		final GeneralPurposeDataContainer container = getGeneralPurposeDataContainer();
		// Replaces the container's entries with the values from getGeneralPurposeDataMap, then
		// rewrites the whole sector.
		container.setGeneralPurposeData(getGeneralPurposeDataMap().values());
		writeGeneralPurposeDataContainer(container);

		// separate LUT data
		final List<ProgrammableLookUpTable<HiResLutIdentifier>> nativeLuts = new ArrayList<>();
		// Front LUTs are sorted into these three lists by gamut type and handed to progLut
		// together.
		final List<ProgrammableLookUpTable<HiResLutIdentifier>> sRGBLuts = new ArrayList<>();
		final List<ProgrammableLookUpTable<HiResLutIdentifier>> bt2020Luts = new ArrayList<>();

		// rear LUT
		final RearLutHandler rearLUTHandler = getRearLutHandler();
		if (rearLUTHandler != null) {
			// program the rear LUT if available and set
			final LUTBlock rearLUT = calibrationData.getRearLUTBlock();
			// The rear LUT is programmed only when the monitor has a rear LUT handler and the
			// calibration data carries a block.
			if (rearLUT != null) {
				try {
					rearLUTHandler.program(rearLUT);
				} catch (final IOException e) {
					throw new ResourceException(e.getMessage());
				}
			}
		}

		// color matrix
		final ColorGamutHandler colorGamutMatrixHandler = getColorGamutMatrixHandler();
		if (colorGamutMatrixHandler != null) {
			// color matrix is set for programming, hence program the specified matrix to the monitor
			try {
				// The matrix map from the calibration data is programmed whenever a handler
				// exists.
				colorGamutMatrixHandler.program(calibrationData.getColorMatrixMap());
			} catch (final IOException e) {
				throw new ResourceException(e.getMessage());
			}
		}

		// front LUT
		for (final LutQualityData lutCalibrationData : calibrationData.getUnmodifiableLutQualityDataList()) {
			final LutNumber lutNumber = lutCalibrationData.getLutNumber();
			final HiResLutIdentifier original = lutHandler.getLutIdentifier(lutNumber);
			// Works on a new identifier built from the handler's one, and the calibration archive
			// for this LUT number is set on the new identifier.
			final HiResLutIdentifier lutIdentifier = new HiResLutIdentifier(original);

			final CalibrationDataArchive dataArchive = CalibrationDataArchive.fromCalibrationData(calibrationData, lutNumber);
			lutIdentifier.setCalibrationDataArchive(dataArchive);

			// Read once per loop pass and captured by the table, so getGctFormat and
			// calculateGct() use this value.
			final GctFormat gctFormat = getGctFormat();
			// Adapter from one LUT's calibration data to a programmable table: calculateGct
			// converts the front LUT for the given format into word rows, calculateMonochromeGct
			// returns null and isColor returns false.
			final ProgrammableLookUpTable<HiResLutIdentifier> lookUpTable = new ProgrammableLookUpTable<HiResLutIdentifier>() {

				@Override
				public Word[][] calculateGct(final GctFormat gctFormat) {
					final LUTSpec lutspec = LUTSpec.fromGctFormat(gctFormat);
					final LUTBlock lutBlock = lutCalibrationData.getFrontLUT(lutspec);
					final int[][] lut = lutBlock.getLUT();

					return Word.convertWordDataFromIntData(lut);
				}

				@Override
				public HiResLutIdentifier getLutIdentifier() {
					return lutIdentifier;
				}

				@Override
				public Word[][] calculateGct() throws FunctionException {
					return calculateGct(getGctFormat());
				}

				@Override
				public Word[] calculateMonochromeGct() throws FunctionException {
					LogHelper.info(this, "calculateMonochromeGct return null");
					return null;
				}

				@Override
				public boolean isColor() throws FunctionException {
					LogHelper.info(this, "isColor return false");
					return false;
				}

				@Override
				public GctFormat getGctFormat() {
					return gctFormat;
				}

			};

			final ColorGamut colorGamut = lutCalibrationData.getColorGamut();
			// LUT data without a gamut is treated as Native.
			final ColorGamut.Type colorGamutType = colorGamut != null ? colorGamut.getType() : ColorGamut.Type.Native;

			switch (colorGamutType) {
			
				case Native:
					nativeLuts.add(lookUpTable);
					break;
				case sRGB:
					sRGBLuts.add(lookUpTable);
					break;
				case BT2020emulation:
					bt2020Luts.add(lookUpTable);
					break;
				default:
					// A LUT with any other gamut type is logged and goes into none of the lists,
					// so it is not programmed.
					LogHelper.assertFalse(this, "Unsupported color gamut type: %s", colorGamutType);
					break;
			}

		}

		// overwrite LUTs if necessary
		if (!sRGBLuts.isEmpty() || !bt2020Luts.isEmpty()) {
			// When any sRGB or BT2020 emulation LUT is present, all stored LUTs are erased and the
			// cached identifiers reset before the new ones are programmed.
			lutHandler.eraseAllLuts();
			lutHandler.resetCachedLutIdentifiers();
		}

		// program new LUTs
		getLutAccess().progLut(nativeLuts, sRGBLuts, bt2020Luts);

		// program post LUT information
		programLutCalculationData(calibrationData);

		// Runs last, after the LUTs and the subclass's post-LUT data have both been written.
		lutHandler.resetCachedLutIdentifiers();

	}

	protected abstract void programLutCalculationData(CalibrationData calibrationData) throws ResourceException;

	/**
	 * Reads the GENERAL_PURPOSE sector as records of a 2-byte length followed by that many bytes,
	 * stopping at length 65535. For example, lengths 5, 0 and then 65535 read data bytes 2 to 6,
	 * add an empty entry for the 0, and end with two entries. Each record costs two flash reads.
	 */
	public final GeneralPurposeDataContainer readGeneralPurposeDataContainer() throws ResourceException {

		final FlashSector sector = FlashSector.GENERAL_PURPOSE;
		int index = 0;

		final List<byte[]> dataList = new ArrayList<>();

		boolean eof = false;

		while (!eof) {
			byte[] lengthBytes;

			try {
				lengthBytes = getFlashAccess().readFlashData(sector, index, 2);
			}
			catch (final IOException e) {
				throw new ResourceException(e);
			}

			// The length is built from the two header bytes with the second byte passed first, the
			// same order the page-wise reader uses.
			final int length = ByteUtils.unsigned(lengthBytes[1], lengthBytes[0]);
			if (length == 65535) {
				// end of data, exit
				eof = true;
				break;
			}

			index += 2;

			// A zero-length record still adds an entry, keeping the entry count equal to the
			// record count.
			if (length > 0) {
				try {
					dataList.add(getFlashAccess().readFlashData(sector, index, length));
				}
				catch (final IOException e) {
					throw new ResourceException(e);
				}
				index += length;
			} else {
				// handles the '0' length data
				dataList.add(new byte[0]);
			}
		}

		// The container is decoded with the first test-pattern transfer timing and the monitor
		// info.
		return GeneralPurposeDataContainer.fromByteArray(dataList, getTimingsForTestPatternDataTransfer().get(0), getMonitorInfo());
	}

	// Reads the general purpose flash sector page by page into a buffer
	private GeneralPurposeDataContainer readGeneralPurposeDataContainer(final MonitorInfo monitorInfo) throws IOException {

		// Reads the same record format as the other reader but fetches whole flash pages into a
		// buffer the size of the sector, so data is read page by page rather than record by
		// record.
		final FlashSector sector = FlashSector.GENERAL_PURPOSE;
		final FlashAccess access = getFlashAccess();
		// A model without flash access keeps no general purpose data in flash.
		if (access == null) {
			return new GeneralPurposeDataContainer();
		}

		// Page and sector sizes come from the flash access; the first page is loaded before the
		// loop so the first length header is available.
		final int pageSize = access.getFlashPageSize();
		final int sectorSize = access.getArea(sector).getSize();

		final List<byte[]> dataList = new ArrayList<>();
		final byte[] buffer = new byte[sectorSize];

		System.arraycopy(access.readFlashData(sector, 0, pageSize), 0, buffer, 0, pageSize);
		int flashIndex = pageSize;
		int bufferIndex = 0;

		// The timing is built from the native panel resolution, height then width, with the other
		// two values null.
		final Timing timing = new Timing(Integer.valueOf(getNativePanelResolution().height),
				Integer.valueOf(getNativePanelResolution().width),
				null, null);

		int length;

		// The loop ends at the 0xffff end marker or when the buffer index reaches the sector size.
		while (bufferIndex < sectorSize) {
			length = ByteUtils.unsigned(buffer[bufferIndex + 1], buffer[bufferIndex]);

			// end condition
			if (length == 0xffff) {
				break;
			}

			// The loop that follows loads pages until the record body and the next 2-byte length
			// header are both in the buffer. For example, with 256-byte pages and a first length
			// of 300, 302 > 254 loads the second page (flashIndex 512), and 302 <= 510 ends the
			// loop.
			bufferIndex += 2;

			// ensure bits are available in buffer to read data
			while (length + 2 > flashIndex - bufferIndex) {
				// When the sector end is reached before enough bytes are loaded, a container built
				// from an empty list is returned and the records already read are dropped.
				if (flashIndex >= sectorSize) {
					return GeneralPurposeDataContainer.fromByteArray(Collections.emptyList(), timing, monitorInfo);
				}
				System.arraycopy(access.readFlashData(sector, flashIndex, pageSize), 0, buffer, flashIndex, pageSize);
				flashIndex += pageSize;
			}

			final byte[] data = new byte[length];
			if (length > 0) {
				System.arraycopy(buffer, bufferIndex, data, 0, length);
				bufferIndex += length;
			}
			// A zero-length record adds an empty array without advancing the buffer index.
			dataList.add(data);
		}

		return GeneralPurposeDataContainer.fromByteArray(dataList, timing,	monitorInfo);
	}

	/**
	 * Resets the monitor, waits for boot-up and only then clears cached registers, LUT identifiers
	 * and general purpose data; if boot-up times out, the exception leaves the caches untouched.
	 */
	@Override
	public final void resetMonitor() throws ResourceException {
		doResetMonitor();
		waitForBootUp();

		resetCachedRegisterValues(false);
		resetCachedLutIdentifiers();
		resetCachedGeneralPurposeData();
	}

	@Override
	public final boolean setBacklightControlEnabled(final boolean state) throws ResourceException {
		return backlight.setBacklightControlEnabled(state);
	}

	/**
	 * Sets bit 2 of MONITOR_CONTROL_BITS through the bit register.
	 */
	@Override
	public final void setDimmedOut(final boolean dimmedOut) throws ResourceException {
		getBitRegister(RegisterIdent.MONITOR_CONTROL_BITS).setValue(2, Boolean.valueOf(dimmedOut));
	}

	/**
	 * Only changes the register when the requested state differs from the current one; XOR with 2
	 * flips bit 1, so a value of 0x00 (protection on) with enabled false becomes 0x02. The value
	 * is written with write, not programmed.
	 */
	@Override
	public final void setEdidWriteProtectionEnabled(final boolean enabled) throws ResourceException {
		final NumberRegister reg = getNumberRegister(RegisterIdent.MONITOR_CONTROL_BITS);

		// Write setting only if it changes
		if ((isEdidWriteProtectionEnabled() && !enabled) || (!isEdidWriteProtectionEnabled() && enabled)) {
			reg.write(reg.getValue() ^ 2); // flip bit 1 in MONITOR_BITS;
		}

	}

	/**
	 * Replaces the cached container only; nothing is written to flash here.
	 */
	public final void setGeneralPurposeDataContainer(final GeneralPurposeDataContainer generalPurposeDataContainer) {
		this.generalPurposeDataContainer = generalPurposeDataContainer;
	}

	/**
	 * Changes LUMINANCE_CORRECTION_CONTROL only when its current value lies within the register's
	 * min and max; otherwise an error is logged and nothing changes. Enabling without correction
	 * data throws IllegalStateException. The register is programmed only when program is true.
	 */
	public final void setLuminanceCorrectionEnabled(final boolean enabled, final boolean program) throws ResourceException {
		final NumberRegister correctionRegister = getNumberRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL);
		final long registerValue = correctionRegister.getValue().longValue();
		if (correctionRegister.getMinValue() <= registerValue && correctionRegister.getMaxValue() >= registerValue) {
			// value to register is in valid range
			if (enabled) {
				if (!isLuminanceCorrectionPossible()) {
					throw new IllegalStateException(
							"It is not possible to enable the luminance correction, because there is no luminance correction data available!");
				}
				// enable luminance correction: set bit 2 and clear bit 4
				final long newValue = (registerValue | 0x04) & 0xEF;
				// Sets bit 2 and masks with 0xEF, which clears bit 4 and every bit above bit 7:
				// 0x12 becomes 0x16, then 0x06.
				correctionRegister.setValue(newValue);
			}
			else {
				// disable luminance correction
				final long newValue = registerValue & 0xFB;
				// Masking with 0xFB clears bit 2 and every bit above bit 7: 0x16 becomes 0x12.
				correctionRegister.setValue(newValue);
			}
			if (program) {
				correctionRegister.prog();
			}
		} else {
			// register has invalid value
			LogHelper.error("Register %s contains invalid value %s, can't change luminance correction!",
					RegisterIdent.LUMINANCE_CORRECTION_CONTROL.name(), Long.toHexString(registerValue));
		}
	}

	/**
	 * Maps the two supported states onto setLuminanceCorrectionEnabled; any other enum value
	 * throws IllegalArgumentException.
	 */
	@Override
	public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState, final boolean program)
			throws ResourceException, IllegalArgumentException {
		switch (luminanceCorrectionState) {
		case DISABLED:
			setLuminanceCorrectionEnabled(false, program);
			break;
		case ENABLED:
			setLuminanceCorrectionEnabled(true, program);
			break;
		default:
			throw new IllegalArgumentException("Unsupported luminanceCorrectionState: " + luminanceCorrectionState);
		}
	}

	/**
	 * Updates the cached container and then rewrites the whole general purpose sector with it.
	 */
	@Override
	public final void setMlfb(final String mlfb) throws ResourceException {
		getGeneralPurposeDataContainer().setMlfb(mlfb);
		writeGeneralPurposeDataContainer(getGeneralPurposeDataContainer());
	}

	@Override
	public final void setServiceInfoString(final String serviceInfoString) throws ResourceException {
		getGeneralPurposeDataContainer().setServiceInfoString(serviceInfoString);
		writeGeneralPurposeDataContainer(getGeneralPurposeDataContainer());
	}

	/**
	 * Subclasses may override; the base thermal state comes only from the backlight-on counters.
	 */
	@Override
	public void setThermalStabilityStateReached() {
		// do nothing by default
	}

	@Override
	public void switchProgram(final HiresProgramSwitchProvider.HiresProgram program) throws ResourceException {
		Verify.notNull("PSDAccess", getPsdAccess());
		getPsdAccess().switchProgram(program);
	}

	/**
	 * Waits 200 ms scaled by the graphic performance factor before the transfer, for example 300
	 * ms at a factor of 1.5; the sleep cannot be interrupted.
	 */
	@Override
	public final void transferConfigData(final int blockNumber, final ConfigTarget targetRegion, final int dataCount, final int width)
			throws ResourceException {

		// wait before the transfer, scaled by the graphic performance factor
		ThreadHelper.uninterruptableSleep((long) (200.0 * SmfitConfigurator.getInstance().getGraphicPerformanceFactor()));

		doTransferConfigData(blockNumber, targetRegion, dataCount, width);
	}

	@Override
	public final void waitForBootUp() throws ResourceException {

		// Polls every 500 ms until boot-up is reported or the 30 000 ms deadline passes.
		final long timeout = System.currentTimeMillis() + MAX_TIME_BOOTUP;

		while (!checkBootUpComplete() && System.currentTimeMillis() < timeout) {
			ThreadHelper.interruptableSleep(500);
		}

		// A last check after the loop means completion exactly at the deadline still counts;
		// otherwise the ResourceException reports 30.0 seconds.
		if (!checkBootUpComplete()) {
			throw new ResourceException(String.format("Monitor didn't restart withing %s seconds!", ((double) MAX_TIME_BOOTUP / 1000)));
		}
	}

	/**
	 * When requested, the general purpose entry keyed ENABLED is removed before the whole sector is rewritten.
	 */
	@Override
	public final void writeLuminanceCorrectionData(final LuminanceCorrectionData luminanceCorrectionData,
			final boolean removeGeneralPurposeData) throws ResourceException {
		// Loads the container from flash if it is not cached, so unrelated entries are kept in the
		// rewrite.
		final GeneralPurposeDataContainer container = getGeneralPurposeDataContainer();
		container.setLuminanceCorrectionData(luminanceCorrectionData);

		// removing the general purpose data
		if (removeGeneralPurposeData) {
			container.getGeneralPurposeDataMap().remove(LuminanceCorrectionState.ENABLED);
		}

		// The whole sector is erased and rewritten with the container, including every entry not
		// touched here.
		writeGeneralPurposeDataContainer(container);

	}

	/**
	 * Loads the LUT at storagePosition from flash and then writes the LUT number to LUT_SELECTOR,
	 * in that order. The reload is skipped only when the LUT is already active, reloading is
	 * disabled and the number is not DISABLED_LUTNUMBER.
	 */
	protected final void activateLut(final Long storagePosition, final LutNumber lutNumber) throws ResourceException {
		if (!lutNumber.equals(LutNumber.DISABLED_LUTNUMBER)) {
			// skip reloading the already active lut if reloading is disabled
			if (getActiveLutNumber().equals(lutNumber) && isActiveLutReloadingDisabled()) {
				LogHelper.info(this, "Reloading of active lut is disabled for %s", getDeviceName());
				return;
			}
		}

		getLutAccess().loadLutFromFlash(storagePosition);

		getNumberRegister(RegisterIdent.LUT_SELECTOR).write(lutNumber.longValue());
	}

	protected abstract AssetNumberAccess createAssetNumberAccess(CombinedStringRegister register);

	/**
	 * Maps five HARDWARE_STATUS bits to monitor error numbers and returns a single provider over
	 * that register, passing true and an empty list of error-free bits.
	 */
	@Override
	protected Collection<ErrorRegisterProvider> createErrorRegisterProvider() throws ResourceException {
		final Map<HardwareStatus, Integer> hardwareStatusMapping = new EnumMap<>(HardwareStatus.class);
		hardwareStatusMapping.put(HardwareStatus.SELFTEST_OK, MonitorErrorNumbers.MONITOR_SELFTEST_NOT_COMPLETED.getErrorNumber());
		hardwareStatusMapping.put(HardwareStatus.WORKSPACE_INIT_OK, MonitorErrorNumbers.FIRMWARE_WORSPACE_INIT_NOT_COMPLETED.getErrorNumber());
		hardwareStatusMapping.put(HardwareStatus.FPGA_CONGIG_OK, MonitorErrorNumbers.BACKUP_FPGA_CONFIG_USED.getErrorNumber());
		hardwareStatusMapping.put(HardwareStatus.FPGAS_OK, MonitorErrorNumbers.FPGA_TEST_NOT_COMPLETED.getErrorNumber());
		hardwareStatusMapping.put(HardwareStatus.HW_INIT_COMPLETED, MonitorErrorNumbers.HW_INIT_NOT_COMPLETED.getErrorNumber());

		final BitRegister register = (BitRegister) getRegister(RegisterIdent.HARDWARE_STATUS);

		final List<Integer> errorFreeBits = Collections.<Integer> emptyList();

		return Collections.<ErrorRegisterProvider> singletonList(
				new RegisterErrorProvider<>(hardwareStatusMapping, register, true, errorFreeBits));
	}

	@Override
	protected final Collection<Register<?>> createHardCodedRegisters() {
		// Starts from the base class registers and adds the HARDWARE_SPECIFICATION, SERIAL_NUMBER
		// and FIRMWARE_CONSTANTS registers with first property arguments 0x02, 0x03 and 0x17.
		final Collection<Register<?>> list = super.createHardCodedRegisters();

		list.add(new DefaultNumberRegister<HiresRegisterProperties>(new HiresRegisterProperties(0x02, this, true),
				RegisterIdent.HARDWARE_SPECIFICATION));

		list.add(new EizoDtLcdSerialNumberRegister(new HiresRegisterProperties(0x03, this, true, 0, -1, 4, true),
				RegisterIdent.SERIAL_NUMBER));

		final DefaultNumberRegister<?> firmwareConstantsRegister = new DefaultNumberRegister<HiresRegisterProperties>(
				new HiresRegisterProperties(0x17, this, true, 0, -1, 4, false),
				RegisterIdent.FIRMWARE_CONSTANTS);
		list.add(firmwareConstantsRegister);

		// Calling getPsdAccess here creates the PSD access while registers are set up; the boot
		// program register reads through the firmware constants register created above.
		final PSDAccess access = getPsdAccess();
		if (access != null) {
			list.add(new HiresBootProgramRegister(RegisterIdent.FIRMWARE_CONSTANTS_BOOT_PROGRAM, firmwareConstantsRegister, access));
		}

		return list;
	}

	/**
	 * Chooses the generator by input channel count; only 1 and 2 channels are supported, anything
	 * else throws IllegalStateException.
	 */
	protected HiresPatternGenerator createInternalPatternGenerator() throws ResourceException {
		final int numberOfInputChannels = getNumberOfInputChannels();
		switch (numberOfInputChannels) {
			case 1:
				return new HiresSingleInputPatternGenerator(this);
			case 2:
				return new HiresDualInputPatternGenerator(this);
			default:
				throw new IllegalStateException(
						String.format("Can't create internal pattern generator for %s input channels",
								Integer.valueOf(numberOfInputChannels)));
		}
	}

	/**
	 * Subclasses may override; the default callback gets the GCT format and whether the monitor is
	 * colour.
	 */
	protected HiresLutAccess.HiresLutAccessCallback createLutAccessCallback() throws ResourceException {
		return new DefaultHiresLutAccessCallback(getGctFormat(), getMonitorColorType() == ColorType.COLOR);
	}

	/**
	 * Builds a new map on each call; getPsdCodebankConfiguration caches the first result. BOOT
	 * uses bank 0 with entries 0 to 3; MONITOR uses bank 0 with 0 to 3 and banks 1 and 2 with
	 * entry 3 each.
	 */
	protected Map<PSDProgram, CodeBank[]> createPsdCodebankConfiguration() {
		final Map<PSDProgram, CodeBank[]> psdConfigurations = new EnumMap<PSDProgram, CodeBank[]>(PSDProgram.class);
		// @formatter:off
		psdConfigurations.put(PSDProgram.BOOT,
				new CodeBank[] { 
						new CodeBank(Byte.valueOf("0"), new byte[] {0, 1, 2, 3})
		});
		psdConfigurations.put(PSDProgram.MONITOR,
				new CodeBank[] { 
						new CodeBank(Byte.valueOf("0"), new byte[] {0, 1, 2, 3}),
						new CodeBank(Byte.valueOf("1"), new byte[] {3}),
						new CodeBank(Byte.valueOf("2"), new byte[] {3})
		});
		// @formatter:on
		return psdConfigurations;
	}

	@Override
	protected VersionProvider createVersionProvider() {
		return new HiresVersionProvider(this);
	}

	/**
	 * The connection counts only when the base check passes and the PSD reports the monitor
	 * program; the boot program or a read error gives false.
	 */
	@Override
	protected final boolean doCheckConnection() {
		if (super.doCheckConnection()) {
			try {
				if (getActiveProgram() == HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM) {
					return true;
				}
			} catch (final ResourceException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Disables the GCT by selecting storage position 0xFF and LUT number 0xFF through activateLut.
	 */
	@Override
	protected final void doDisableGct() throws ResourceException {
		activateLut(0xFFL, new LutNumber(Integer.valueOf(0xFF)));
	}

	/**
	 * Returns the values of the cached container's map, reading flash first if nothing is cached.
	 */
	@Override
	protected final Collection<GeneralPurposeData> doGetGeneralPurposeData() throws ResourceException {
		return getGeneralPurposeDataContainer().getGeneralPurposeDataMap().values();
	}

	protected abstract Rectangle doGetNativePanelResolution();

	protected abstract List<RegisterItemGroup> doGetRegisterItemGroups();

	@Override
	protected final Timing doGetTiming() throws ResourceException {
		// Frequency is 1 / (period / 100000) rounded half up: a period of 1667 gives 59.99 + 0.5,
		// truncated to 60. A period of 0 yields infinity, which the int cast turns into
		// Integer.MAX_VALUE.
		final Long vertRes = getNumberRegister(RegisterIdent.VERTICAL_RESOLUTION).getValue();
		final Long vertPeriod = getNumberRegister(RegisterIdent.VERTICAL_PERIOD).getValue();
		final int vertFrequency = (int) (1 / (vertPeriod.longValue() / 100000.0) + 0.5);
		// Horizontal resolution comes from readHorizontalResolution so subclasses can override it;
		// the source is always DVI_DIGITAL.
		return new Timing(VideoSource.DVI_DIGITAL,
				Integer.valueOf(readHorizontalResolution()), Integer.valueOf(vertRes.intValue()),
				Integer.valueOf(vertFrequency), null);
	}

	/**
	 * Drops the cached container and tells an existing measurement mapping to reset its cached
	 * values.
	 */
	@Override
	protected final void doResetCachedGeneralPurposeData() {
		generalPurposeDataContainer = null;
		resetMeasurementMapping();
	}

	protected abstract void doResetMonitor() throws ResourceException;

	/**
	 * Accepts block numbers 0 to 3, otherwise throws OutOfRangeException, and sends 0x14 OR the
	 * block number, for example 3 gives 0x17.
	 */
	protected final void doTransferConfigData(final int blockNumber) throws ResourceException, IllegalArgumentException {
		// verify input
		Verify.range("blockNumber", 0, 3, blockNumber, OutOfRangeException.class);

		final byte command = (byte) (COMMAND_FIRST_FPGA_BLOCK | blockNumber);

		transferDataFromTestPatternToHardware(command);
	}

	protected abstract void doTransferConfigData(int blockNumber, ConfigTarget targetRegion, int dataCount, int width)
			throws ResourceException;

	/**
	 * EEPROM, PSD and LUT access are all built over this protocol class.
	 */
	@Override
	protected final Class<? extends EizoDtHiResProtocol> getDefaultCommProtocolClass() {
		return EizoDtHiResProtocol.class;
	}

	protected abstract List<PsdErrorLogItem> getErrorItems() throws ResourceException;

	protected abstract int getGctSizeForProgramming();

	protected abstract GeneralPurposeData.DataVersion getGeneralPurposeDataVersion();

	/**
	 * Built once; only preReadValue does work, the other callbacks are empty.
	 */
	protected final RegisterValueChangedListener getPixelValueRegisterListener() {
		if (pixelValueRegisterListener == null) {
			pixelValueRegisterListener = new RegisterValueChangedListener() {

				@Override
				public void postProgValue(final Register<?> reg) {
					// nothing to do
				}

				@Override
				public void postWriteValue(final Register<?> reg) {
					// nothing to do
				}

				@Override
				public void preProgValue(final Register<?> reg) {
					// nothing to do
				}

				// Before each read it sends a general command with code 53 and the
				// PIXEL_VALUE_SELECT value, with 2500 as the second argument, so the register read
				// that follows returns data for that selection.
				@Override
				public void preReadValue(final Register<?> reg) {
					try {
						// select the pixel value before it is read
						final byte[] cmd = {
								53,
								getNumberRegister(RegisterIdent.PIXEL_VALUE_SELECT).getValue().byteValue() };
						// byteValue keeps only the low 8 bits of the selection value; a failure is
						// logged and the read still proceeds.
						getCommProtocol(EizoDtHiResProtocol.class).generalCommand(cmd, Integer.valueOf(2500));
					} catch (final ResourceException e) {
						LogHelper.error(this, e, "Trying to continue...");
					}
				}

				@Override
				public void preWriteValue(final Register<?> reg) {
					// nothing to do
				}
			};
		}

		return pixelValueRegisterListener;
	}

	/**
	 * Subclasses override this to change the PSD error size passed to PSDAccess.
	 */
	protected int getPsdErrorSize() {
		return 3;
	}

	/**
	 * Returns no groups while the boot program runs or when the active program cannot be read.
	 * Otherwise the base group is followed by firmware-dependent groups and then the subclass's
	 * groups; for example version 5 gives base, fw3, pixel analyzer, fw4 and fw5, version 2.0
	 * gives only base.
	 */
	@SuppressWarnings("boxing")
	@Override
	protected final List<RegisterItemGroup> getRegisterItemGroups() {
		final List<RegisterItemGroup> groupList = new LinkedList<>();

		/* no register groups while the monitor runs the boot program */
		try {
			if (getActiveProgram() == HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM) {
				return groupList;
			}
		} catch (final ResourceException ex) {
			LogHelper.error(this, ex, "Cannot read active PSD Programm for " + getMonitorName());
			return groupList;
		}

		/* hires register items */
		groupList.add(new HiresRegisterItemGroup());

		/* extend to fw3 specification if necessary */
		try {
			final Version firmwareVersion = getVersionProvider().getVersion(MonitorComponent.FIRMWARE);
			final int version = firmwareVersion.getVersion();
			// Versions above 2, or 2 with revision above 0, add the fw3 group plus the pixel
			// analyzer group for one or two input channels.
			if ((version > 2) || (version == 2 && firmwareVersion.getRevision() > 0)) {
				groupList.add(new HiresFw3RegisterItemGroup());
				if (getNumberOfInputChannels() == 1) {
					groupList.add(new SingleInputPixelAnalyzerRegisterGroup());
				}
				else {
					// Java checks this assert only when assertions are enabled; otherwise any
					// count other than 1 selects the dual-input group.
					assert getNumberOfInputChannels() == 2;
					groupList.add(new DualInputPixelAnalyzerRegisterGroup());
				}
			}

			// The version checks are cumulative, so version 6 adds fw4, fw5 and fw6.
			if (version >= 4) {
				groupList.add(new HiresFw4RegisterItemGroup());
			}

			if (version > 4) {
				groupList.add(new HiresFw5RegisterItemGroup());
			}

			if (version >= 6) {
				groupList.add(new HiresFw6RegisterItemGroup());
			}

		} catch (final ResourceException e) {
			// A failed version read skips every version-dependent group but still appends the
			// subclass's groups.
			LogHelper.warn(this, e, "Error reading registers for " + getMonitorName());
		}

		groupList.addAll(doGetRegisterItemGroups());

		return groupList;
	}

	protected abstract boolean isActiveLutReloadingDisabled() throws ResourceException;

	@Override
	protected final boolean isLutIdentifierCompletionRequired() {
		return false;
	}

	@Override
	protected final void onLeaseComm() {
		// nothing to do here for now
	}

	/**
	 * Subclasses may override how the horizontal resolution used by doGetTiming is read.
	 */
	protected int readHorizontalResolution() throws ResourceException {
		return getNumberRegister(RegisterIdent.HORIZONTAL_RESOLUTION).getValue().intValue();
	}

	/**
	 * The next getInternalPatternGenerator call builds a new generator.
	 */
	@Override
	public final void resetInternalPatternGenerator() {
		internalPatternGenerator = null;
	}

	/**
	 * Writes given General Purpose data to flash. If any general purpose data already exist in flash they will be completely replaced.
	 * 
	 * @param generalPurposeData which should be written to flash
	 * @throws ResourceException if flash data could not be erased.
	 */
	@Deprecated
	protected final void writeGeneralPurposeData(GeneralPurposeData... generalPurposeData) throws ResourceException {
		// The container is built only from the given entries and the cached container field is not
		// updated.
		Verify.notNull("generalPurposeData", generalPurposeData);
		final GeneralPurposeDataContainer container = new GeneralPurposeDataContainer(generalPurposeData);
		writeGeneralPurposeDataContainer(container);
	}

	/**
	 * Lazily reads via the record-by-record reader; this and the page-wise variant fill the same
	 * field, so whichever runs first decides the cached content.
	 */
	private GeneralPurposeDataContainer getGeneralPurposeDataContainer() throws ResourceException {
		if (generalPurposeDataContainer == null) {
			generalPurposeDataContainer = readGeneralPurposeDataContainer();
		}
		return generalPurposeDataContainer;
	}

	/**
	 * Lazily reads via the page-buffered reader; an already cached container is returned unchanged
	 * and monitorInfo is then not used.
	 */
	private GeneralPurposeDataContainer getGeneralPurposeDataContainer(MonitorInfo monitorInfo) throws IOException {
		if (generalPurposeDataContainer == null) {
			generalPurposeDataContainer = readGeneralPurposeDataContainer(monitorInfo);
		}
		return generalPurposeDataContainer;
	}

	/**
	 * Returns null when the numbered LUT_BACKLIGHT_BRIGHTNESS register does not exist for this LUT
	 * number.
	 */
	private NumberRegister getLutBacklightRegister(final int lutNumber) throws ResourceException {
		// check if register exists
		final RegisterIdent ident = RegisterIdent.getNumberedIdent(RegisterIdent.LUT_BACKLIGHT_BRIGHTNESS, lutNumber);
		if (hasRegister(ident)) {
			return getNumberRegister(ident);
		}

		return null;

	}

	private NumberRegister getLutPositionRegister(final int lutNumber) throws ResourceException {
		return getNumberRegister(RegisterIdent.getNumberedIdent(RegisterIdent.LUT_POSITION, lutNumber));
	}

	/**
	 * Built once from the version provider.
	 */
	@Override
	public FirmwareVersionAccess getFirmwareVersionAccess() {
		if (firmwareVersionAccess == null) {
			firmwareVersionAccess = new EgdFirmWareVersionAccess(getVersionProvider());
		}
		return firmwareVersionAccess;
	}

	private void resetMeasurementMapping() {
		if (measurementMappingAccess != null) {
			measurementMappingAccess.resetCachedValues();
		}
	}

	/**
	 * Writes the command into LUMINANCE_CORRECTION_CONTROL, then polls bit 0 of
	 * DVI_DATA_TRANSFER_OK every 200 ms, up to 30 times (about 6 s), and throws if it never sets.
	 * The finally block writes 0 back in both outcomes.
	 */
	private void transferDataFromTestPatternToHardware(final byte command) throws ResourceException {
		final int maxRetry = 30;
		final NumberRegister control = getNumberRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL);

		try {
			final NumberRegister statusRegister = getNumberRegister(RegisterIdent.DVI_DATA_TRANSFER_OK);
			// The status register is read here only when assertions are enabled.
			assert (statusRegister.read() & 0x01) == 0;

			control.setValue((long) command);

			int retries = 0;
			boolean ok = false;
			do {
				ThreadHelper.uninterruptableSleep(200);

				if ((statusRegister.read() & 0x01) == 1) {
					ok = true;
					break;
				}
				// The retry counter is increased inside this log argument, and the loop condition
				// depends on that increase, so it must stay even if the log line changes.
				LogHelper.debug(this, "DVI_DATA_TRANSFER not ok ... retrying! " + ++retries);
			} while (retries < maxRetry);

			if (!ok) {
				throw new ResourceException("Error when transfering data!");
			}
		} finally {
			control.setValue(0L);
		}
	}

	/**
	 * Replaces current General Purpose data present in flash with new one.
	 * 
	 * @param container new General Purpose data that should be written to flash. 
	 * Replaces previous data present in flash.
	 * @throws ResourceException if flash data could not be erased.
	 */
	private void writeGeneralPurposeDataContainer(final GeneralPurposeDataContainer container) throws ResourceException {
		// Serialises the container in the subclass's data version, erases the whole sector and
		// writes the bytes from offset 0; IOException from either step becomes a
		// ResourceException.
		final byte[] data = container.toByteArray(getGeneralPurposeDataVersion());

		final FlashSector sector = FlashSector.GENERAL_PURPOSE;
		try {
			getFlashAccess().eraseFlashSector(sector);
			getFlashAccess().writeFlashData(sector, 0x00, data);
		}
		catch (final IOException e) {
			throw new ResourceException(e);
		}
	}

	public enum FPGA {
		EVEN,
		ODD;
	}

	/**
	 * Holds the hires backlight rules: technology from bit 10 of HARDWARE_SPECIFICATION, cached in
	 * its own field, the fourth backlight sensor, and sensor calibration required only for
	 * sensitivity 0x80 with all five LUT positions at 0xFF.
	 */
	public abstract class AbstractHiresLCDBacklight
			extends AbstractEizoDtSingleModeLcd<HiResLutIdentifier>.AbstractEizoDtSingleModeLcdBacklight {

		private BacklightTechnology backlightTechnology;

		/**
		 * Creates a new AbstractHiresLCDBacklight instance.
		 */
		public AbstractHiresLCDBacklight() {
			super();
		}

		@Override
		public final BacklightTechnology getBacklightTechnology() throws ResourceException {
			if (backlightTechnology == null) {
				final long registerValue = AbstractHiresLCD.this.getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION).getValue().longValue();
				final boolean isCCFL = ((registerValue >> Byte.SIZE) & 0x04) != 0;
				backlightTechnology = isCCFL
						? BacklightTechnology.CCFL
								: BacklightTechnology.PLANON;
			}
			return backlightTechnology;
		}

		@Override
		public final boolean hasBacklightSensor4() {
			return true;
		}

		@Override
		public final boolean isBacklightSensorCalibrationRequired() throws ResourceException {
			// calibration is only required with sensor sensitivity 0x80
			if (AbstractHiresLCD.this.getNumberRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY).getValue().longValue() != 0x80) {
				return false;
			}

			// any stored LUT -> no calibration required
			for (int lutNumber = 0; lutNumber <= MAX_LUT_NUMBER; lutNumber++) {
				final Long registerValue = AbstractHiresLCD.this.getLutPositionRegister(lutNumber).getValue();
				if (registerValue != 0xFF) {
					return false;
				}
			}

			// sensitivity 0x80 and no LUT stored -> sensor calibration required
			return true;
		}

	}

	/**
	 * Backlight control counts as enabled when BACKLIGHT_CONTROL_ENABLED is not zero.
	 */
	private final class HiresLCDBacklight extends AbstractHiresLCDBacklight {

		/**
		 * Creates a new HiresLCDBacklight instance.
		 */
		public HiresLCDBacklight() {
			super();
		}

		@Override
		public final boolean isBacklightControlEnabled() throws ResourceException {
			if (AbstractHiresLCD.this.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).getValue().longValue() != 0) {
				return true;
			}
			return false;
		}

		/**
		 * Programs the register only when the state changes, and returns the state before the
		 * call. Enabling uses 2 when the register allows values above 1, else 1: a max of 3 gives
		 * 2, a max of 1 gives 1.
		 */
		@Override
		public final boolean setBacklightControlEnabled(final boolean state) throws ResourceException {
			final Monitor monitor = AbstractHiresLCD.this;
			final NumberRegister regulationRegister = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);

			final boolean set = isBacklightControlEnabled();

			if (set != state) {
				if (!state) {
					regulationRegister.setValue(0L);
				} else {
					// choose 2 if the register allows it, otherwise 1
					final long maxValue = regulationRegister.getMaxValue();
					regulationRegister.setValue(maxValue > 1 ? 2L : 1L);
				}
				regulationRegister.prog();
			}
			return set;
		}

		@Override
		public Backlight.BacklightSensorType getBacklightSensorType() throws ResourceException {
			return Backlight.BacklightSensorType.BACKLIGHT_SENSOR_4;
		}
	}

	/**
	 * Routes flashed-LUT operations to the LUT handler and the shared LUT access.
	 */
	private final class HiresLCDFlashedLutsHandler implements FlashedLutsHandler {

		@Override
		public final void eraseLutsForCleanUp() throws ResourceException {
			getLutHandler().eraseAllLuts();
		}

		@Override
		public final List<? extends LutIdentifier> getLutIdentifiers(final boolean includingDataLut) throws ResourceException {
			return getLutHandler().getLutIdentifiers();
		}

		/**
		 * Reports MAX_NUM_LUTS - 1 without grouping positions per LUT, so 12 positions give 11.
		 */
		@Override
		public final Integer getMaximumLutStorageIndex() throws ResourceException {
			return Integer.valueOf(getNumberRegister(RegisterIdent.MAX_NUM_LUTS).getValue().intValue() - 1);
		}

		@Override
		public final FlashedLutsHandler.RawLutData getRawLutData(final LutIdentifier lutIdentifier) throws ResourceException {
			final Word[] lutRawData = getLutAccess().readLUT(true, lutIdentifier.getStoragePosition());
			return new FlashedLutsHandler.RawLutData(lutIdentifier, lutRawData);
		}

		@Override
		public void progLut(final Word[] lutRawData, final LutIdentifier lutIdentifier) throws ResourceException {
			getLutAccess().progLut(lutRawData, lutIdentifier);
		}
	}

	/**
	 * Offers the same luminance correction rules as the outer methods and sets state through the
	 * outer setLuminanceCorrectionEnabled.
	 */
	private final class HiresLCDLuminanceCorrectionHandler implements LuminanceCorrectionHandler {

		@Override
		public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException {
			final List<LuminanceCorrectionState> states = new ArrayList<>();

			states.add(LuminanceCorrectionState.DISABLED);
			if (isLuminanceCorrectionPossible()) {
				states.add(LuminanceCorrectionState.ENABLED);
			}

			return states;
		}

		@Override
		public final String getLuminanceCorrectionModelString() throws ResourceException {
			String modelString = "";
			if (isLuminanceCorrectionPossible()) {
				final LuminanceCorrectionData correctionData = getLuminanceCorrectionData();
				modelString = correctionData.getSetting().getLuminanceCorrectionModel().getName();
			}

			return modelString;
		}

		@Override
		public final LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
			final NumberRegister luminanceCorrectionRegister = getNumberRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL);

			final long registerValue = luminanceCorrectionRegister.getValue().longValue();

			if (registerValue != 0xFF && (registerValue & 0x04) == 0x04) {
				return LuminanceCorrectionState.ENABLED;
			}

			return LuminanceCorrectionState.DISABLED;
		}

		@Override
		public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState, final boolean program)
				throws ResourceException, IllegalArgumentException {
			switch (luminanceCorrectionState) {
			case DISABLED:
				setLuminanceCorrectionEnabled(false, program);
				break;
			case ENABLED:
				setLuminanceCorrectionEnabled(true, program);
				break;
			default:
				throw new IllegalArgumentException("Unsupported luminanceCorrectionState: " + luminanceCorrectionState);
			}
		}
	}

	/**
	 * LUT handler used by programCalibrationData and the flashed-LUT handler; it activates LUTs
	 * using the handler's own active identifier.
	 */
	private final class HiresLCDLutHandler
			extends AbstractEizoDtSingleModeLcd<HiResLutIdentifier>.AbstractEizoDtSingleModeLcdLutHandler<HiResLutIdentifier> {

		/**
		 * Creates a new HiresLCDLutHandler instance.
		 */
		private HiresLCDLutHandler() {
			super();
		}

		@Override
		public final List<HiResLutIdentifier> createLutIdentifiers() throws ResourceException {
			final List<HiResLutIdentifier> lutIdentifiers = new ArrayList<>();
			// While the monitor runs the boot program no identifiers are created and the list
			// stays empty.
			if (AbstractHiresLCD.this.getActiveProgram() == HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM) {
				return lutIdentifiers;
			}

			final NumberRegister maxNumLutsRegister = AbstractHiresLCD.this.getNumberRegister(RegisterIdent.MAX_NUM_LUTS);

			for (int lutNumber = 0; lutNumber <= MAX_LUT_NUMBER; lutNumber++) {
				final HiResLutIdentifier lutIdentifier = new HiResLutIdentifier(new LutNumber(Integer.valueOf(lutNumber)),
						AbstractHiresLCD.this.getLutPositionRegister(lutNumber), maxNumLutsRegister,
						AbstractHiresLCD.this.getNumberRegister(RegisterIdent.LUT_SELECTOR),
						getLutBacklightRegister(lutNumber), lutIdentifierAdapter, AbstractHiresLCD.this.getDeviceId());

				lutIdentifier.init();

				lutIdentifiers.add(lutIdentifier);
			}

			return lutIdentifiers;
		}

		/**
		 * Same order as the outer eraseAllLuts: GCT off, selection programmed, positions set to
		 * 0xFF and programmed, then the flash erased.
		 */
		@Override
		public final void eraseAllLuts() throws ResourceException {
			disableGct();

			programCurrentLutSelection();

			for (int lutNumber = 0; lutNumber <= MAX_LUT_NUMBER; lutNumber++) {
				final NumberRegister storagePosition = AbstractHiresLCD.this.getLutPositionRegister(lutNumber);
				storagePosition.write(0xFFL);
				storagePosition.prog();
			}

			AbstractHiresLCD.this.getLutAccess().eraseLuts();
		}

		protected final void activateLut(final Integer storagePosition, final LutNumber lutNumber) throws ResourceException {
			final LutIdentifier activeLutIdentifier = getActiveLutIdentifier();
			// With no active identifier the active number is null, so the equality test fails and
			// the LUT is always reloaded.
			final LutNumber activeLutNumber = activeLutIdentifier != null ? activeLutIdentifier.getLutNumber() : null;
			if (!lutNumber.equals(LutNumber.DISABLED_LUTNUMBER)) {

				// skip reloading the already active lut if reloading is disabled
				if (lutNumber.equals(activeLutNumber) && AbstractHiresLCD.this.isActiveLutReloadingDisabled()) {
					LogHelper.info(this, "Reloading of active lut is disabled for %s", AbstractHiresLCD.this.getDeviceName());
					return;
				}
			}

			AbstractHiresLCD.this.getLutAccess().loadLutFromFlash(storagePosition.longValue());

			// Unlike the outer activateLut, the selector is updated with setValue rather than
			// write.
			AbstractHiresLCD.this.getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(lutNumber.getValue().longValue());
		}

		@Override
		protected final void doDisableGct() throws ResourceException {
			activateLut(0xFF, new LutNumber(Integer.valueOf(0xFF)));
		}

		@Override
		protected final boolean isLutIdentifierCompletionRequired() {
			return false;
		}

		private NumberRegister getLutBacklightRegister(final int lutNumber) throws ResourceException {
			// check if register exists
			final RegisterIdent ident = RegisterIdent.getNumberedIdent(RegisterIdent.LUT_BACKLIGHT_BRIGHTNESS, lutNumber);
			if (AbstractHiresLCD.this.hasRegister(ident)) {
				return AbstractHiresLCD.this.getNumberRegister(ident);
			}

			return null;

		}

		@Override
		public GctFormat getGctFormat() throws ResourceException {
			return AbstractHiresLCD.this.getGctFormat();
		}

		/**
		 * Brightness and luminance correction are programmed only when an active identifier
		 * exists; the LUT selector is programmed in every case, and an IOException on the
		 * luminance register is only logged.
		 */
		@Override
		public void programCurrentLutSelection() throws ResourceException {
			final LutIdentifier selectedLutIdentifier = getActiveLutIdentifier();
			if (selectedLutIdentifier != null) {
				// program the registers that hold lut information
				AbstractHiresLCD.this.getRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).prog();
				try {
					AbstractHiresLCD.this.getRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL).prog();
				}
				catch (final IOException e) {
					LogHelper.error(this, e, "Register LUMINANCE_CORRECTION_CONTROL cannot be read");
				}
			}

			// program active lut number
			AbstractHiresLCD.this.getRegister(RegisterIdent.LUT_SELECTOR).prog();
		}
	}
}
