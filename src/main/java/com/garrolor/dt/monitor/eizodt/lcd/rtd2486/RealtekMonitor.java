/*
 * Drives a monitor over an EizoDtHiResProtocol link whose frames carry a CRC-8 checksum byte. The
 * constructor builds that protocol first and then hands it to every helper: LUT access, the LUT
 * handler, the calibration-data store, the error log and the register set. Two inner classes
 * handle LUTs and the backlight, and both work through registers looked up on the enclosing
 * monitor. Firmware comes from a zip stream or a directory of numbered hex parts. Those parts are
 * checked, parsed into flash images keyed by part number and written over I2C in ISP mode, with
 * one retry after a chip reset. Calibration programming stores the measured response functions and
 * then rewrites LUTs for each colour-temperature slot, restoring the previous slot at the end.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.I2cBusSupplier;
import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IOUtils;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.io.RegexFileFilter;
import com.garrolor.dt.commons.io.Writer;
import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LutMetaInformationData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLog;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLogProvider;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelFactory;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractMonitor;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.DefaultPatternGeneratorProvider;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.EnableGctException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.MonitorMapperBrightnessAccess;
import com.garrolor.dt.monitor.api.NoSuchRegisterException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.api.ThermalStabilityHelper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.api.DefaultLockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresRegisterProperties;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Represents monitors with Realtek hardware.
 */
public class RealtekMonitor extends AbstractEizoDtLcd<RealtekLutIdentifier> implements ErrorLogProvider {

	/**
	 * Wire IDs do not follow declaration order (VGA is 0, DVI 1, DP 2), so callers must use
	 * getById and getPortId rather than ordinal().
	 */
	public enum InputPort {
		DP, DVI, VGA;

		/**
		 * Any id other than 0, 1 or 2 yields null. The input-source reader turns that null into an
		 * IOException, while the DDC reader passes it on to its caller.
		 */
		public static InputPort getById(int id) {
			switch (id) {
			case 0:
				return VGA;
			case 1:
				return DVI;
			case 2:
				return DP;
			default:
				return null;
			}
		}

		/**
		 * Inverse of getById. A null port yields -1, and both port writers send that -1 to the
		 * register unchanged.
		 */
		public static byte getPortId(InputPort port) {
			if (port == null) {
				return -1;
			}
			switch (port) {
			case VGA:
				return 0;
			case DVI:
				return 1;
			case DP:
				return 2;
			default:
				return -1;
			}
		}
	}


	/**
	 * LUT handler whose operations all go through the enclosing monitor's registers, its LutAccess
	 * and the shared commProtocol.
	 */
	protected final class RealtekLutHandler
			extends AbstractMonitor<RealtekLutIdentifier>.AbstractLutHandler<RealtekLutIdentifier> {

		public RealtekLutHandler() {
			super();
		}

		@Override
		public final LutIdentifier disableGct() throws ResourceException {
			// The active identifier is captured before the selector changes, so the caller gets
			// back the LUT that was active. 255 is also the value the per-LUT enabled writer
			// stores for "off".
			RealtekLutIdentifier result = getActiveLutIdentifier();
			((NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.LUT_SELECTOR)).write(255L);
			return result;
		}

		@Override
		public final void enableGct(LookUpTable lookUpTable) throws ResourceException, FunctionException {
			// Writes the calculated table straight through LutAccess, so no numbered LUT slot or
			// selector register is touched.
			RealtekMonitor.this.getLutAccess().writeLUT(lookUpTable.calculateGct());
		}

		@Override
		public void eraseAllLuts() throws ResourceException {
			// Identifiers are erased in list order. The first IOException stops the loop, leaving
			// later LUTs untouched, and is rethrown wrapped in a ResourceException.
			for (RealtekLutIdentifier lutIdentifier : getLutIdentifiers()) {
				try {
					lutIdentifier.eraseLut();
				} catch (IOException e) {
					throw new ResourceException(e);
				}
			}
		}

		@Override
		public GctFormat getGctFormat() {
			return RealtekMonitor.this.getGctFormat();
		}

		@Override
		public final boolean isDisableGctSupported() {
			return true;
		}

		@Override
		public boolean isEraseAllLutsSupported() throws ResourceException {
			return true;
		}

		@Override
		public void programCurrentLutSelection() throws ResourceException {
			// Calls prog() on the selector rather than write(), committing whatever value the
			// register currently holds.
			RealtekMonitor.this.getRegister(RegisterIdent.LUT_SELECTOR).prog();
		}

		@Override
		public List<RealtekLutIdentifier> createLutIdentifiers() throws ResourceException {
			// Builds one identifier per index from 0 up to MAX_NUM_LUTS minus one. All of them
			// share the selector, enabled and colour-temperature registers, so they are views on
			// one hardware selection, not independent slots.
			List<RealtekLutIdentifier> lutIdentifiers = new ArrayList<>();
			EizoDtHiResProtocol protocol = commProtocol;
			String id = RealtekMonitor.this.getDeviceId();
			NumberRegister lutSelector = (NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.LUT_SELECTOR);
			NumberRegister lutEnabled = (NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.COLOR_LUT_ENABLED);
			final NumberRegister colorTemperature = (NumberRegister) RealtekMonitor.this
					.getRegister(RegisterIdent.COLOR_TEMPERATURE);
			// The bound is re-fetched through getValue() on each pass. With MAX_NUM_LUTS at 4, LUT
			// numbers 0 to 3 are created.
			for (int i = 0; i < ((NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.MAX_NUM_LUTS))
					.getValue().longValue(); i++) {
				LutNumber lutNumber = new LutNumber(i);
				// A LUT reads as enabled only when the selector holds its number and
				// COLOR_LUT_ENABLED reads exactly 1. For example, selector 2 with enabled 1 makes
				// LUT 2 true and every other LUT false.
				ReadWritable.ReadWrite<Boolean> enabled = new ReadWritable.ReadWrite<Boolean>() {
					@Override
					public Boolean read(Void context) throws IOException {
						if (lutSelector.read().intValue() == lutNumber.getValue().intValue()
								&& lutEnabled.read().longValue() == 1L) {
							return true;
						}

						return false;
					}

					@Override
					public void write(Void context, Boolean value) throws IOException {
						// Writing true selects this LUT. Writing false or null stores 255, which
						// clears the selection even if a different LUT was the one selected.
						lutSelector.write(Boolean.TRUE.equals(value) ? lutNumber.getValue().longValue() : 255L);
					}

				};
				// The colour temperature is read from the register each time the lambda runs, then
				// narrowed to a byte.
				lutIdentifiers.add(new RealtekLutIdentifier(protocol, enabled, lutNumber, id,
						c -> colorTemperature.read().byteValue()));
			}
			return lutIdentifiers;
		}

		@Override
		public void enableGct(GammaModel gammaModel)
				throws ResourceException, FunctionException, EnableGctException {
			// The LUT is computed from the monitor's display response function and the gamma
			// model. Without a DRF no table can be built, so the method throws instead of writing
			// anything.
			DisplayResponseFunction displayResponseFunction = RealtekMonitor.this.getDisplayResponseFunction();
			if (displayResponseFunction != null) {
				enableGct(new GammaModelBasedLookUpTable(getGctFormat(), displayResponseFunction, gammaModel));
			} else {
				throw new EnableGctException("No drf available");
			}
		}

		@Override
		protected boolean isLutIdentifierCompletionRequired() {
			return false;
		}

	}

	/**
	 * Backlight view whose values all come from monitor registers. Missing optional registers are
	 * treated as absent features rather than errors.
	 */
	public class RealtekBacklight extends AbstractEizoDtLcd<RealtekLutIdentifier>.AbstractEizoDtLcdBacklight {

		public RealtekBacklight() {
			super();
		}

		@Override
		public final Duration getBacklightOnTime() throws ResourceException {
			Duration backlightOnTime;

			// Without the total-hours register, an invalid Duration is returned instead of
			// throwing.
			if (RealtekMonitor.this.hasRegister(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL)) {
				backlightOnTime = new Duration(((NumberRegister) RealtekMonitor.this
						.getRegister(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL)).getValue());
			} else {
				backlightOnTime = Duration.createInvalidValue();
			}

			return backlightOnTime;
		}

		@Override
		public final boolean hasBacklightSensor4() throws ResourceException {
			return RealtekMonitor.this.hasRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE);
		}

		@Override
		public final boolean isBacklightControlEnabled() throws ResourceException {
			// Any nonzero value counts as enabled, so both 1 and 2 (the values
			// setBacklightControlEnabled writes) report true.
			return ((NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED))
					.getValue().longValue() != 0L;
		}

		@Override
		public final boolean isBacklightSensorCalibrationRequired() throws ResourceException {
			// Calibration is reported as required exactly when the sensitivity register holds 128.
			return ((NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY))
					.getValue().longValue() == 128L;
		}

		@Override
		public final boolean setBacklightControlEnabled(boolean state) throws ResourceException {
			NumberRegister regulationRegister = (NumberRegister) RealtekMonitor.this
					.getRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
			// The state before the call is what gets returned, not the new one. Nothing is written
			// or programmed when the requested state already holds.
			boolean set = isBacklightControlEnabled();

			if (set != state) {
				if (!state) {
					regulationRegister.setValue(0L);
				} else {
					// If the register allows more than 1, enabling writes 2; with a maximum of 1
					// it writes 1.
					long maxValue = regulationRegister.getMaxValue();
					// If possible set to 2, else to 1
					regulationRegister.setValue(maxValue > 1L ? 2L : 1L);
				}
				regulationRegister.prog();
			}

			return set;
		}

		@Override
		public final void setBacklightOnHours(int hours) throws ResourceException {
			// On monitors without this register the call does nothing and raises no error.
			if (RealtekMonitor.this.hasRegister(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL)) {
				Register<Integer> register = RealtekMonitor.this.getRegister(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL);
				register.setValue(hours);
				register.prog();
			}
		}

		@Override
		public BacklightTechnology getBacklightTechnology() throws ResourceException {
			// Reports CCFL without consulting any register.
			return BacklightTechnology.CCFL;
		}

		@Override
		public Backlight.BacklightSensorType getBacklightSensorType() throws ResourceException {
			// Both sensor registers present gives ECO_O1, only BACKLIGHT_SENSOR_VALUE gives
			// SENSOR_4, and neither gives NONE.
			if (RealtekMonitor.this.hasRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE)) {
				if (RealtekMonitor.this.hasRegister(RegisterIdent.BACKLIGHT_CALIBRATE_SENSOR_VALUE)) {
					return Backlight.BacklightSensorType.BACKLIGHT_SENSOR_ECO_O1;
				}

				return Backlight.BacklightSensorType.BACKLIGHT_SENSOR_4;
			}

			return Backlight.BacklightSensorType.NONE;
		}

	}

	/**
	 * Matches extensions H00 through H19. flashFirmwareHexFiles uses the same character pattern
	 * inline in its own regex.
	 */
	public static final String HEX_FIRMWARE_EXTENSION_REGEX = "[H][0-1]\\d";

	/**
	 * Byte order handed to the LCD_ID register properties built in createRegisters.
	 */
	static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;
	/**
	 * doCheckConnection treats the connection as live only when LCD_ID reads one of these two
	 * values.
	 */
	private static final int LCD_ID_DSHC1915 = 0x64;
	private static final int LCD_ID_TRIDENT = 0x65;
	/**
	 * Single-byte command codes sent through commProtocol.generalCommand or readCommand.
	 */
	private static final byte COMMAND_SAVE_AS_DEFAULTS = 0x22;
	private static final byte COMMAND_PERFORM_ADC_CALIBRATION = 0x0D;
	private static final byte COMMAND_SAVE_INPUT_PARAMS_TO_ALL_PORTS = 0x23;

	private final RealtekBacklight backlight;
	private final RealtekLutCalibrationDataHandler calibrationDataHandler;
	private final EizoDtHiResProtocol commProtocol;
	private final ErrorLogProvider errorLogProvider;
	private final RealtekLutAccess lutAccess;
	private final RealtekLutHandler lutHandler;
	/**
	 * Holds the thermal-stability state in memory, set by setThermalStabilityStateReached and read
	 * by getThermalStabilityState.
	 */
	private final ThermalStabilityHelper thermalStabilityHelper = new ThermalStabilityHelper();

	public RealtekMonitor(RealtekMonitorSetting setting) {
		super(setting);
		// The checksum function returns one CRC-8 byte computed over the whole frame. The protocol
		// must exist before the lines below, since each helper receives it and createRegisters
		// reads the commProtocol field.
		commProtocol = new EizoDtHiResProtocol(this, (d) -> new byte[] { CRC.calcCRC8(d, 0, d.length) }, 1);
		// Runs before the register map is filled at the end of the constructor, which is why the
		// LutAccess resolves its register lazily.
		lutAccess = createLutAccess(commProtocol);
		lutHandler = new RealtekLutHandler();
		calibrationDataHandler = new RealtekLutCalibrationDataHandler(commProtocol);
		backlight = new RealtekBacklight();
		// The error-log size is read from ERROR_LOG_SIZE each time the provider asks for it, not
		// captured once here.
		errorLogProvider = new RealtekErrorLogProvider(commProtocol,
				c -> ((NumberRegister) getRegister(RegisterIdent.ERROR_LOG_SIZE)).read().intValue());
		// Registers enter hardCodedRegisterMap from createRegisters. createHardCodedRegisters
		// returns an empty list and adds none.
		hardCodedRegisterMap.putAll(createRegisters());
	}

	@Override
	public final void clearErrorLog() throws ResourceException {
		errorLogProvider.clearErrorLog();
	}

	/**
	 * Entries are kept only if their name matches "*.H*". The TreeMap orders them by name, and the
	 * shared private flashFirmware checks them further.
	 */
	public final void flashFirmware(InputStream stream, boolean eraseCompleteFlash, DoubleConsumer progress,
			Consumer<String> progressText) throws IOException {
		Map<String, byte[]> map = new TreeMap<>();
		WildcardFileFilter filter = new WildcardFileFilter("*.H*");

		try (ZipInputStream archive = new ZipInputStream(stream)) {
			ZipEntry entry;

			while ((entry = archive.getNextEntry()) != null) {
				String name = entry.getName();
				// The filter is given only the entry name, so no File is needed; a loose match
				// such as "x.Hab" still fails the numeric check later.
				if (filter.accept((File) null, name)) {
					map.put(name, IOUtils.readBytes(archive, (int) entry.getSize()));
				}
			}
		}

		flashFirmware(eraseCompleteFlash, progress, progressText, map);
	}

	/**
	 * Reads every file in the directory whose name ends in .H00 to .H19, keyed by file name, and
	 * then follows the same path as the zip variant.
	 */
	public final void flashFirmwareHexFiles(String path, boolean eraseCompleteFlash, DoubleConsumer progress,
			Consumer<String> progressText) throws IOException {
		Map<String, byte[]> map = new TreeMap<>();
		File directory = new File(path);
		if (!directory.isDirectory()) {
			throw new IOException(directory.getName() + " is no valid directory");
		}
		File[] files = directory.listFiles(new RegexFileFilter(".*\\.[H][0-1]\\d"));
		// listFiles returns null when the directory cannot be read, so that case is reported
		// separately from a plain non-directory.
		if (files == null) {
			throw new IOException("Error reading contents of " + directory.getName());
		}
		File[] fileArray = files;
		int count = files.length;

		for (int index = 0; index < count; ++index) {
			File file = fileArray[index];
			map.put(file.getName(), Files.readAllBytes(file.toPath()));
		}

		flashFirmware(eraseCompleteFlash, progress, progressText, map);
	}

	@Override
	public final AssetNumberAccess getAssetNumberAccess() {
		return null;
	}

	@Override
	public final RealtekBacklight getBacklight() {
		return backlight;
	}

	/**
	 * Without a DDC_PORT_SELECTION register, the returned accessor always reads DVI and ignores
	 * writes.
	 */
	public final ReadWritable.ReadWrite<InputPort> getDdcPortSelectionReadWrite() throws IOException {
		Register<Integer> register;
		try {
			register = getRegister(RegisterIdent.DDC_PORT_SELECTION);
		} catch (NoSuchRegisterException e) {
			return ReadWritable.of((Reader.Read<InputPort>) c -> InputPort.DVI, (Writer.Write<InputPort>) (c, v) -> {
			});
		}

		return new ReadWritable.ReadWrite<InputPort>() {
			@Override
			public InputPort read(Void context) throws IOException {
				// An unmapped register value comes back as null here rather than as an exception.
				return InputPort.getById(register.read());
			}

			@Override
			public void write(Void context, InputPort value) throws IOException {
				register.write((int) InputPort.getPortId(value));
			}
		};
	}

	@Override
	public final String getDeviceType() {
		String name;
		try {
			// Name resolution tries the identification block first, then the device setting on an
			// IOException, and finally the constant when both yield null.
			name = getMonitorIdentification().getName();
		} catch (IOException e) {
			name = getDeviceSetting().getDeviceType();
		}

		return name != null ? name : "ECB151";
	}

	/**
	 * Each call builds a new equalizer bound to the current EQUALIZER_MODE and AVC_MODE registers.
	 */
	public RealtekAudioEqualizer getEqualizer() throws IOException {
		return new RealtekAudioEqualizer(commProtocol, getRegister(RegisterIdent.EQUALIZER_MODE),
				getRegister(RegisterIdent.AVC_MODE));
	}

	@Override
	public final ErrorLog getErrorLog() throws ResourceException {
		return errorLogProvider.getErrorLog();
	}

	public final ReadWritable.ReadWrite<InputPort> getInputPortReadWrite() {
		return new ReadWritable.ReadWrite<InputPort>() {
			@Override
			public InputPort read(Void context) throws IOException {
				InputPort port = InputPort.getById(
						((NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.INPUT_SOURCE)).read().intValue());
				// An unknown source id is turned into an error so that callers never receive a
				// null port.
				if (port == null) {
					throw new IOException("Error reading input port");
				}
				return port;
			}

			@Override
			public void write(Void context, InputPort value) throws IOException {
				((NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.INPUT_SOURCE))
						.write((long) InputPort.getPortId(value));
			}

		};
	}

	@Override
	public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
		return null;
	}

	@Override
	public final LutAccess getLutAccess() {
		return lutAccess;
	}

	@Override
	public final LutHandler getLutHandler() {
		return lutHandler;
	}

	/**
	 * A new RealtekLutMetaInformation over commProtocol is built on each call.
	 */
	public final ReadWritable.ReadWrite<List<LutMetaInformationData>> getLutMetaInformationReadWritable() {
		return new RealtekLutMetaInformation(commProtocol).getReadWrite();
	}

	@Override
	public final String getManufacturer() {
		return "Eizo GmbH";
	}

	@Override
	public final ColorType getMonitorColorType() {
		return ColorType.COLOR;
	}

	/**
	 * A new identification object is built per call. getDeviceType and getSerialNumberString each
	 * create their own.
	 */
	public final RealtekMonitorIdentification getMonitorIdentification() {
		return new RealtekMonitorIdentification(commProtocol);
	}

	@Override
	public final MonitorMapperBrightnessAccess getMonitorMapperBrightnessAccess() throws ResourceException {
		// Brightness is regulated through the backlight's brightness-regulation register.
		return new MonitorMapperBrightnessAccess(backlight.getRegisterForBrightnessRegulation());
	}

	@Override
	public final LockOsd getOsdLock() throws ResourceException {
		return DefaultLockOsd.create(this);
	}

	@Override
	public final ScreenMapper getScreenMapper() {
		return new DisabledScreenMapper(this);
	}

	public final LutMetaInformationData getSelectedLutMeta() throws IOException {
		// COLOR_TEMPERATURE serves as an index into the meta-information list in flash, the same
		// index programCalibrationData writes per meta entry.
		Integer colorTemperature = ((NumberRegister) getRegister(RegisterIdent.COLOR_TEMPERATURE)).read().intValue();
		return new RealtekLutMetaInformation(commProtocol).readFromFlash(colorTemperature);
	}

	@Override
	public final String getSerialNumberString() throws ResourceException {
		try {
			return getMonitorIdentification().getSerialNumber();
		} catch (IOException e) {
			throw new ResourceException(e);
		}
	}

	@Override
	public final ThermalStabilityState getThermalStabilityState() {
		return thermalStabilityHelper.getThermalStabilityState();
	}

	@Override
	public final String getTypeIdentifier() {
		return getDeviceType();
	}

	@Override
	public final Duration getWorkingHours() throws ResourceException {
		// Uses the register's getValue(), not read(), for the working-hour count.
		return new Duration(((NumberRegister) getRegister(RegisterIdent.WORKING_HOURS)).getValue());
	}

	@Override
	public boolean isDpmsModeActive() {
		LogHelper.warn(this, "RealtekMonitor#isDpmsModeActive is not implemented yet!");
		return false;
	}

	@Override
	public final boolean isEdidWriteProtectionEnabled() {
		return false;
	}

	@Override
	public boolean isPhysicalMonitorExchanged() {
		LogHelper.warn(this, "RealtekMonitor#isPhysicalMonitorExchanged is not implemented yet!");
		return false;
	}

	public final void performAdcCalibration() throws IOException {
		// Sends the calibration command, waits with a 5000 timeout for a single response byte and
		// maps that status. 0 means success, 1 to 4 are the listed failures and any other byte is
		// reported as unknown.
		byte retVal = commProtocol.readCommand(new byte[] { COMMAND_PERFORM_ADC_CALIBRATION }, (byte) 1, 5000)[0];
		switch (retVal) {
		case 0:
			break;
		case 1:
			throw new IOException("Analog input not active");
		case 2:
			throw new IOException("No valid input signal");
		case 3:
			throw new IOException("Error when performing ADC calibration");
		case 4:
			throw new IOException("Error saving calibration results to monitor");
		default:
			throw new IOException("Unknown Error");
		}
	}

	/**
	 * Works in two phases. The measured DRF and BRF are written to the calibration area first,
	 * then LUTs are rewritten per colour-temperature slot, and the original slot is written back
	 * at the end.
	 */
	public final void programCalibrationData(CalibrationData calibrationData,
			Map<LutMetaInformationData, Map<LutNumber, LutQualityData>> lutQualityData) throws IOException {
		DisplayResponseFunction measuredDrf = calibrationData
				.getNaturalResponseFunction(LuminanceCorrectionState.DISABLED);
		BacklightResponseFunction measuredBrf = calibrationData
				.getBacklightResponseFunction(LuminanceCorrectionState.DISABLED);
		GctFormat gctFormat = lutHandler.getGctFormat();
		// Both functions must be present, otherwise the stored calibration area is neither erased
		// nor rewritten.
		if (measuredDrf != null && measuredBrf != null) {
			calibrationDataHandler.eraseData();
			calibrationDataHandler.writeCalibrationData(measuredDrf, measuredBrf, gctFormat.getOutputDepth());
		}

		GammaModelFactory gammaModelFactory = new GammaModelFactory();
		DisplayResponseFunction displayResponseFunction = getDisplayResponseFunction();
		// The meta list read from the monitor gives each slot's position. That position is the
		// value written to COLOR_TEMPERATURE below.
		List<LutMetaInformationData> metaInformation = getLutMetaInformationReadWritable()
				.readValue(Collections.singletonList(new LutMetaInformationData("")));
		NumberRegister colorTemperature = (NumberRegister) getRegister(RegisterIdent.COLOR_TEMPERATURE);
		// The current slot is remembered here so it can be restored after the loop switches
		// between slots.
		Integer temp = colorTemperature.read().intValue();

		for (Map.Entry<LutMetaInformationData, Map<LutNumber, LutQualityData>> metaEntry : lutQualityData.entrySet()) {
			LutMetaInformationData info = metaEntry.getKey();
			assert metaInformation.contains(info);

			// Each LUT identifier reads the colour temperature when it writes, so the slot must be
			// selected before its LUTs are touched.
			colorTemperature.write((long) metaInformation.indexOf(info));

			for (Map.Entry<LutNumber, LutQualityData> dataEntry : metaEntry.getValue().entrySet()) {
				LutNumber lutNumber = dataEntry.getKey();
				LutQualityData data = dataEntry.getValue();

				RealtekLutIdentifier lutIdentifier = lutHandler.getLutIdentifier(lutNumber);
				// Every listed LUT is erased. A null quality entry leaves that LUT erased with
				// nothing written.
				lutIdentifier.eraseLut();
				if (data != null) {
					CalibrationDataArchive archive = CalibrationDataArchive.fromCalibrationData(calibrationData,
							data.getLutNumber());
					GammaModelBasedLookUpTable lut = new GammaModelBasedLookUpTable(getGctFormat(),
							displayResponseFunction, gammaModelFactory.createGammaModel(data.getGammaModelData()));

					try {
						// A calculation failure is logged and the loop moves on, leaving that LUT
						// erased.
						lutIdentifier.writeLut(lut.calculateGct(), archive);
					} catch (FunctionException e) {
						LogHelper.assertFalse(this, e, "Error calculating LUT.");
					}
				}
			}
		}

		colorTemperature.write(temp.longValue());
	}

	public final void restoreDefaults() throws IOException {
		// Restore and save-as-defaults both allow 7500 for completion. The input-parameter copy
		// below allows 2000.
		commProtocol.generalCommand(new byte[] { 33 }, 7500);
	}

	public final void saveAsDefaults() throws IOException {
		commProtocol.generalCommand(new byte[] { COMMAND_SAVE_AS_DEFAULTS }, 7500);
	}

	public final void saveInputPortParametersToAllPorts() throws IOException {
		commProtocol.generalCommand(new byte[] { COMMAND_SAVE_INPUT_PARAMS_TO_ALL_PORTS }, 2000);
	}

	@Override
	public final void setEdidWriteProtectionEnabled(boolean enabled) {
	}

	@Override
	public final void setThermalStabilityStateReached() {
		thermalStabilityHelper.setThermalStabilityStateReached();
	}

	/**
	 * write() is followed by prog() to commit the new value. resetWorkingHours reuses this with 0.
	 */
	public final void setWorkingHours(int hours) throws ResourceException {
		Register<Integer> register = getRegister(RegisterIdent.WORKING_HOURS);
		register.write(hours);
		register.prog();
	}

	@Override
	protected final PatternGeneratorProvider createPatternGeneratorProvider() throws ResourceException {
		return new DefaultPatternGeneratorProvider(getDeviceSetting(), getColorDepth());
	}

	@Override
	protected final VersionProvider createVersionProvider() {
		// Only the FIRMWARE component is answered, taken from the firmware version string
		// register; any other component gets null.
		return new AbstractVersionProvider(this, MonitorComponent.FIRMWARE) {
			@Override
			protected Version doGetVersion(MonitorComponent monitorComponent) throws ResourceException {
				switch (monitorComponent) {
				case FIRMWARE:
					return new Version(monitorComponent,
							RealtekMonitor.this.<Register<String>>getRegister(RegisterIdent.FIRMWARE_VERSION_STRING).getValue());
				default:
					return null;
				}
			}
		};
	}

	@Override
	protected final boolean doCheckConnection() {
		try {
			// A read failure counts as "not connected" instead of propagating. Any LCD_ID other
			// than the two known values also gives false.
			Integer id = ((NumberRegister) getRegister(RegisterIdent.LCD_ID)).read().intValue();
			switch (id) {
			case LCD_ID_DSHC1915:
			case LCD_ID_TRIDENT:
				return true;
			default:
				return false;
			}
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected final Collection<GeneralPurposeData> doGetGeneralPurposeData() throws ResourceException {
		try {
			// Returns exactly one entry, pairing the backlight and display response functions read
			// back from the calibration area.
			return Collections.singleton(new GeneralPurposeData(calibrationDataHandler.readBacklightResponseFunction(),
					calibrationDataHandler.readDisplayResponseFunction()));
		} catch (IOException e) {
			throw new ResourceException(e);
		}
	}

	@Override
	protected final Timing doGetTiming() throws ResourceException {
		int hRes = ((NumberRegister) getRegister(RegisterIdent.HORIZONTAL_RESOLUTION)).read().intValue();
		int vRes = ((NumberRegister) getRegister(RegisterIdent.VERTICAL_RESOLUTION)).read().intValue();
		// The register is divided by 10 with integer division, so 600 gives 60 and 599 gives 59.
		int vFreq = ((NumberRegister) getRegister(RegisterIdent.VERTICAL_FREQUENCY)).read().intValue() / 10;
		return new Timing(hRes, vRes, vFreq, 32);
	}

	@Override
	protected void doResetCachedGeneralPurposeData() {
	}

	@Override
	public final GctFormat getGctFormat() {
		// 256 entries at 9.5-bit output depth. The LUT handler and the calibration writer both
		// take their format from here.
		return new GctFormat(256, GctOutputDepth._9DOT5BIT);
	}

	@Override
	protected final Collection<RegisterIdent> getIdentsOfDeviceIdAffectingRegisters() {
		return Collections.emptyList();
	}

	final RealtekLutCalibrationDataHandler getCalibrationDataHandler() {
		return calibrationDataHandler;
	}

	/**
	 * A new flash accessor over commProtocol is returned per call.
	 */
	final RealtekMonitorFlash getFlash() {
		return new RealtekMonitorFlash(commProtocol);
	}

	private RealtekLutAccess createLutAccess(EizoDtHiResProtocol protocol) {
		// The COLOR_LUT_ENABLED register is looked up on first read or write and then cached. This
		// is needed because the accessor is built in the constructor before the register map is
		// filled.
		return new RealtekLutAccess(protocol, new ReadWritable.ReadWrite<Integer>() {
			private NumberRegister register;

			@Override
			public Integer read(Void context) throws IOException {
				return getRegister().read().intValue();
			}

			@Override
			public void write(Void context, Integer value) throws IOException {
				getRegister().write(value.longValue());
			}

			private NumberRegister getRegister() throws IOException {
				if (register == null) {
					register = (NumberRegister) RealtekMonitor.this.getRegister(RegisterIdent.COLOR_LUT_ENABLED);
				}
				return register;
			}
		});
	}

	private void flashFirmware(boolean eraseCompleteFlash, DoubleConsumer progress, Consumer<String> progressText,
			Map<String, byte[]> fileData) throws IOException {
		// Both public entry points can produce an empty map when no file matched, and that is
		// rejected here.
		if (fileData.isEmpty()) {
			throw new IOException("No firmware files found");
		}
		// Whichever name CollectionHelper.someone picks must carry extension H00, and its base
		// name becomes the one every other part must share.
		String firstFirmwareFileName = CollectionHelper.someone(fileData.keySet());
		String fwName = FilenameUtils.getBaseName(firstFirmwareFileName);
		String extension = FilenameUtils.getExtension(firstFirmwareFileName);
		if (!"H00".equals(extension)) {
			throw new IOException("Invalid file extension: " + extension);
		}
		Map<Integer, byte[]> data = new TreeMap<>();
		for (Map.Entry<String, byte[]> e : fileData.entrySet()) {
			String fileName = e.getKey();
			String ext = FilenameUtils.getExtension(fileName);
			int i;
			try {
				// The digits after "H" become the part number, so "fw.H03" maps to 3. A
				// non-numeric suffix is rejected as an invalid file name.
				i = Integer.parseInt(ext.substring(1));
			} catch (NumberFormatException ex) {
				throw new IOException("Invalid file name: " + fileName);
			}
			if (!fwName.equals(FilenameUtils.getBaseName(fileName))) {
				throw new IOException("Invalid file name: " + fileName);
			}
			progressText.accept(String.format("Found file %s", fileName));
			DTHexFile hexFile;
			try {
				hexFile = DTHexFile.fromFileData(fileName, e.getValue(), (byte) 0);
			} catch (InvalidDataFormatException e1) {
				throw new IOException(e1);
			}
			// The TreeMap keyed by part number hands the ISP the flash images in ascending part
			// order.
			data.put(i, hexFile.getFlashData());
		}

		RealtekMonitorSetting setting = (RealtekMonitorSetting) getDeviceSetting();
		// USB connection acknowledgement is switched off for the flashing session and switched
		// back on in finally, even when flashing fails.
		setting.setUsbConnectionAcknowledgeEnabled(false);
		try {
			withComm(comm -> {
				flashFirmware(comm, eraseCompleteFlash, progress, progressText, data);
				return null;
			});
		} finally {
			setting.setUsbConnectionAcknowledgeEnabled(true);
		}

		// After flashing, the method waits 10000 ms before returning. An interrupt only ends that
		// wait early.
		try {
			// Give the monitor some time after flashing
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			// Ignore
		}
	}

	/**
	 * Flashing requires a comm that exposes an I2C bus. On the first IOException the chip is
	 * reset, the method waits 500 ms and retries once, and a second failure propagates.
	 */
	private void flashFirmware(Comm comm, boolean eraseCompleteFlash, DoubleConsumer progress,
			Consumer<String> progressText, Map<Integer, byte[]> data) throws IOException {
		if (comm instanceof I2cBusSupplier) {
			I2cBus i2cBus = ((I2cBusSupplier) comm).getI2cBus();
			RealtekIsp isp = new RealtekIsp(i2cBus);
			try {
				flashFirmware(isp, eraseCompleteFlash, progress, progressText, data);
			} catch (IOException e) {
				LogHelper.info(this, e, "Trying to reset chip!", e.getMessage());
				progressText.accept("Resetting monitor...");
				isp.resetChip();
				try {
					// Give monitor some time
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					LogHelper.assertFalse(this, e1, "Got interrupted...");
				}
				flashFirmware(isp, eraseCompleteFlash, progress, progressText, data);
			}
		} else {
			throw new IOException("No I2C bus found!");
		}
	}

	/**
	 * ISP mode is enabled before writing and disabled in finally. A failure while disabling is
	 * only logged, so it cannot replace an exception from the flash itself.
	 */
	private void flashFirmware(RealtekIsp isp, boolean eraseCompleteFlash, DoubleConsumer progress,
			Consumer<String> progressText, Map<Integer, byte[]> data) throws IOException {
		isp.setIspModeEnabled(true);
		try {
			long startTime = Time.getStartTime();
			isp.flashFirmware(data, eraseCompleteFlash, progress, progressText);
			progressText.accept(String.format("%1$tF %1$tT: Flashing took %2$sms", new Date(),
					Time.getMillisSince(startTime)));
		} finally {
			try {
				isp.setIspModeEnabled(false);
			} catch (IOException e) {
				LogHelper.error(RealtekIsp.class, e, "Error disabling ISP mode.");
			}
		}
	}

	/**
	 * Combines the factory's registers with an LCD_ID register built here, which doCheckConnection
	 * reads.
	 */
	protected Collection<Register<?>> createRegisters() {
		Collection<Register<?>> registers = new ArrayList<>();
		registers.addAll(new RealtekRegisterFactory().createRegisters(commProtocol));
		HiresRegisterProperties lcdIdRegisterProperties = new HiresRegisterProperties(1, commProtocol, false,
				15, 15, BYTE_ORDER);
		registers.add(new RealtekNumberRegister<>(lcdIdRegisterProperties, RegisterIdent.LCD_ID));
		return registers;
	}

	@Override
	public FrontSensor getFrontSensor() throws ResourceException {
		return null;
	}

	@Override
	public void resetBacklightOnHours() throws ResourceException {
	}

	@Override
	public void resetWorkingHours() throws ResourceException {
		// Writes and programs a working-hour count of zero through setWorkingHours.
		setWorkingHours(0);
	}

	@Override
	public String getLuminanceCorrectionModelString() throws ResourceException {
		return "";
	}

	@Override
	public ColorDepth getColorDepth() throws ResourceException {
		return ColorDepth._8BIT;
	}

	@Override
	public List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException {
		return null;
	}

	@Override
	public LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
		// Reports DISABLED regardless of register state, matching the DISABLED functions
		// programCalibrationData uses.
		return LuminanceCorrectionState.DISABLED;
	}

	@Override
	public MonitorTechnology getMonitorTechnology() {
		return MonitorTechnology.LCD;
	}

	@Override
	public Integer getMonitorWarmUpTime() {
		return null;
	}

	@Override
	public Integer getRegisterReadWriteRetryCount() {
		return null;
	}

	@Override
	protected void setGctDisabled() throws ResourceException {
	}

	@Override
	public List<ColorDepth> getSupportedColorDepths() {
		// Only 8-bit is listed, matching getColorDepth and the pattern generator setup.
		return Arrays.asList(ColorDepth._8BIT);
	}

	@Override
	public boolean isDimmedOut() throws ResourceException {
		return false;
	}

	@Override
	public boolean isDimOutSupported() {
		return false;
	}

	@Override
	protected void doDisableGct() throws ResourceException {
	}

	/**
	 * This monitor-level override does nothing, while the handler's programCurrentLutSelection
	 * calls prog() on LUT_SELECTOR.
	 */
	@Override
	public void programCurrentLutSelection() throws ResourceException {
	}

	@Override
	public void setDimmedOut(boolean dimmedOut) throws ResourceException {
	}

	@Override
	protected Collection<Register<?>> createHardCodedRegisters() {
		return new ArrayList<>();
	}

	@Override
	public void setLuminanceCorrectionState(LuminanceCorrectionState luminanceCorrectionState, boolean program)
			throws ResourceException, IllegalArgumentException {
	}

	@Override
	public FirmwareVersionAccess getFirmwareVersionAccess() {
		return null;
	}

	/**
	 * The backlight overrides from here down forward to the RealtekBacklight instance, so its
	 * register checks apply unchanged.
	 */
	@Override
	public BacklightTechnology getBacklightTechnology() throws ResourceException {
		return backlight.getBacklightTechnology();
	}

	@Override
	public boolean hasBacklightSensor4() throws ResourceException {
		return backlight.hasBacklightSensor4();
	}

	@Override
	public boolean isBacklightControlEnabled() throws ResourceException {
		return backlight.isBacklightControlEnabled();
	}

	@Override
	public boolean setBacklightControlEnabled(boolean state) throws ResourceException {
		return backlight.setBacklightControlEnabled(state);
	}

	@Override
	public Duration getBacklightOnTime() throws ResourceException {
		return backlight.getBacklightOnTime();
	}

	/**
	 * Delegates to the handler, which builds one identifier per index below MAX_NUM_LUTS.
	 */
	@Override
	protected List createLutIdentifiers() throws ResourceException {
		return lutHandler.createLutIdentifiers();
	}

	@Override
	protected void doSetColorDepth(ColorDepth colorDepth) throws VerifierException, ResourceException {
	}

	@Override
	protected Class getDefaultCommProtocolClass() {
		return EizoDtHiResProtocol.class;
	}

	/**
	 * Returns an empty, mutable list, so this monitor exposes no register item groups.
	 */
	@Override
	protected List getRegisterItemGroups() throws ResourceException {
		List<RegisterItemGroup> registerItemGroups = new LinkedList<>();
		return registerItemGroups;
	}

	@Override
	protected boolean isLutIdentifierCompletionRequired() {
		return lutHandler.isLutIdentifierCompletionRequired();
	}

	@Override
	protected void onLeaseComm() throws ResourceException {
	}

	/**
	 * The LUT operations below forward to the handler, which erases identifiers one by one and
	 * reports both features as supported.
	 */
	@Override
	public void eraseAllLuts() throws ResourceException {
		getLutHandler().eraseAllLuts();
	}

	@Override
	public boolean isDisableGctSupported() {
		return getLutHandler().isDisableGctSupported();
	}

	@Override
	public boolean isEraseAllLutsSupported() throws ResourceException {
		return getLutHandler().isEraseAllLutsSupported();
	}

}
