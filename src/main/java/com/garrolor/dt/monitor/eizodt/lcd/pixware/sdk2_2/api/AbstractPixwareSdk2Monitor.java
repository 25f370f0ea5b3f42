/*
 * Controls a display over the SDK2 operation protocol. It reads capability bits, selects, probes
 * and disables video inputs, and shows internal test patterns. It also builds lookup tables, folds
 * calibration data and earlier config data into config hex images, and hands firmware package
 * files to the flash upgrader. Capabilities, available sources, the normal color temperature
 * value, turbo support and file positions are read once and kept in fields; only a failed turbo
 * check or an empty source list leads to a new read. Video source handling picks between an
 * extended register path and an older numbered-register path, depending on which registers the
 * device reports.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.exceptions.ExceptionHelper;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IntelHexLines;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.VideoSourceEvent;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LinearLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.ByteRegister;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.ConfigHexFilePositions;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.InternalTestpattern;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareScreenMapper;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSourceRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.SingleLutFlashDataWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Subclasses supply the connection probe, the expected display types, register offsets, extra
 * hard-coded registers, the test pattern and video source maps, and the fallback normal color
 * temperature; this class combines them with the SDK2 registers.
 */
public abstract class AbstractPixwareSdk2Monitor //
	extends AbstractPixwareMonitor<PixwareSdk2LutIdentifier, ConfigHexSdk2> //
	implements PixwareSdk2Monitor //
{
	/**
	 * Lookup table handler bound to the enclosing monitor: every register read and every GCT write
	 * goes through that monitor.
	 */
	private final class PixwareSdk2LutHandler //
		extends AbstractPixwareLutHandler<PixwareSdk2LutIdentifier> //
	{

		@Override
		public final List<PixwareSdk2LutIdentifier> createLutIdentifiers() throws ResourceException
		{
			final Monitor monitor = AbstractPixwareSdk2Monitor.this;
			final List<PixwareSdk2LutIdentifier> lutIdentifiers = new ArrayList<>();

			// All identifiers share one selector and one backlight register; on devices without
			// BACKLIGHT_CONTROL_ENABLED, null is passed in its place.
			final NumberRegister lutSelector = monitor.getNumberRegister(RegisterIdent.LUT_SELECTOR);
			final NumberRegister backlightRegister = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
			NumberRegister backlightControlEnabledRegister = null;
			if (monitor.hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED))
			{
				backlightControlEnabledRegister = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
			}
			// Creates NUM_LUTS identifiers numbered 0 to 4, each tied to its numbered LUT_IDENT
			// data register; for example, number 2 uses the ident from getNumberedIdent(LUT_IDENT,
			// 2).
			for (int lutNumber = 0; lutNumber < AbstractPixwareSdk2Monitor.NUM_LUTS; lutNumber++)
			{
				@SuppressWarnings("unchecked")
				final Register<byte[]> dataRegister = monitor.getRegister(RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, lutNumber));

				lutIdentifiers.add(new PixwareSdk2LutIdentifier(new LutNumber(lutNumber), lutSelector, dataRegister, backlightRegister, backlightControlEnabledRegister,
					monitor.getDeviceId()));
			}
			return lutIdentifiers;
		}

		@Override
		protected final void doDisableGct() //
			throws ResourceException
		{
			// A linear table for the monitor's GCT format is written first and only then is the
			// GCT marked disabled, so a failed write leaves the flag unchanged.
			AbstractPixwareSdk2Monitor.this.getLutAccess().writeLUT(new LinearLookUpTable(AbstractPixwareSdk2Monitor.this.getGctFormat()).calculateGct());
			setGctDisabled();
		}

		@Override
		protected final boolean isLutIdentifierCompletionRequired() //
		{
			return true;
		}

		@Override
		public GctFormat getGctFormat() //
			throws ResourceException
		{
			LogHelper.warn(this, "getGctFormat non support");
			return null;
		}

	}

	/**
	 * Source search modes as written to the SOURCE_SCAN register.
	 */
	private enum SearchMode
	{
		/**
		 * Only these two codes are used: verifyUnforcedSource compares the register with
		 * SEARCH_SINGLE and writes DEFAULT_SEARCH in its place.
		 */
		DEFAULT_SEARCH(0), SEARCH_SINGLE(2);

		private final long value;

		SearchMode(final long value)
		{
			this.value = value;
		}

		public long getValue()
		{
			return value;
		}
	}

	/**
	 * Value holder for what addDataToConfigHex writes; any member may be null, and a null member
	 * leaves the matching part of the config hex as it was.
	 */
	private static class FlashData
	{
		private final BacklightMarginParameters backlightMarginParameters;
		private final BacklightMinMaxLuminances backlightMinMaxLuminances;
		private final GeneralPurposeData generalPurposeData;
		private final String lcdType;
		private final List<SingleLutFlashDataWrapper> lutFlashDataList;
		private final String serialNumber;

		public FlashData( //
			final String serialNumber, //
			final GeneralPurposeData generalPurposeData, //
			final List<SingleLutFlashDataWrapper> lutFlashDataList, //
			final String lcdType, //
			final BacklightMarginParameters backlightMarginParameters, //
			final BacklightMinMaxLuminances backlightMinMaxLuminances //
		)
		{
			this.serialNumber = serialNumber;
			this.generalPurposeData = generalPurposeData;
			this.lutFlashDataList = lutFlashDataList;
			this.lcdType = lcdType;
			this.backlightMarginParameters = backlightMarginParameters;
			this.backlightMinMaxLuminances = backlightMinMaxLuminances;
		}

		public final BacklightMarginParameters getBacklightMarginParameters() //
		{
			return backlightMarginParameters;
		}

		public final BacklightMinMaxLuminances getBacklightMinMaxLuminances() //
		{
			return backlightMinMaxLuminances;
		}

		public final GeneralPurposeData getGeneralPurposeData() //
		{
			return generalPurposeData;
		}

		public final String getLcdType() //
		{
			return lcdType;
		}

		public final List<SingleLutFlashDataWrapper> getLutFlashDataList() //
		{
			return lutFlashDataList;
		}

		public final String getSerialNumber() //
		{
			return serialNumber;
		}

	}

	/**
	 * Number of read attempts for the current video source on both selection paths in
	 * doGetPixwareVideoSource.
	 */
	private static final int NO_OF_SOURCE_READ_RETRIES = 5;
	/**
	 * LUTs are numbered 0 to NUM_LUTS - 1 when identifiers are created.
	 */
	private static final int NUM_LUTS = 5;
	/**
	 * Passed to setRushMode as is at the start of doCheckConnection and negated in its finally
	 * block.
	 */
	private static final boolean TURBO_ENABLED = true;

	/**
	 * Filled lazily by getAvailablePrimaryVideoSources; an empty list is treated like null and
	 * read again.
	 */
	private List<PixwareVideoSource> availableVideoSources;
	private Long colorTemperatureNormalValue;
	private ConfigHexFilePositions configHexFilePositions;
	private List<DisplayCapability> displayCapabilities;
	private final PixwareSdk2LutHandler lutHandler = new PixwareSdk2LutHandler();
	/**
	 * Non-null only while a test pattern is shown; it holds the DPMS value from before the first
	 * pattern and is restored and cleared when the pattern is removed.
	 */
	private RegisterSaveSupport testpatternDpmsSaveSupport;
	/**
	 * Three states: null means not yet known or the last check failed, so the next call reads the
	 * capabilities again.
	 */
	private Boolean turboProtocolSupported;

	/**
	 * Instantiates a new Pixware monitor
	 *
	 * @param commDeviceSetting
	 *            The settings of the comm device used
	 */
	public AbstractPixwareSdk2Monitor(final AbstractPixwareSdk2MonitorSetting commDeviceSetting)
	{
		super(commDeviceSetting);
	}

	@Override
	public final void activateInternalTestpattern(final InternalTestpattern testpattern) //
		throws ResourceException
	{
		// DPMS is saved only when no value is held, so switching from one pattern to another keeps
		// the value from before the first pattern.
		final boolean remove = testpattern.equals(InternalTestpattern.REMOVE_TESTPATTERN);
		if (!remove && testpatternDpmsSaveSupport == null)
		{
			testpatternDpmsSaveSupport = new RegisterSaveSupport(this);
			testpatternDpmsSaveSupport.save(new RegisterIdent[]
			{
				RegisterIdent.DPMS
			});
		}
		if (!remove)
		{
			getNumberRegister(RegisterIdent.DPMS).write(1L);
		}
		// REMOVE_TESTPATTERN also goes through the subclass map, so the value that clears the
		// pattern comes from there as well.
		getNumberRegister(RegisterIdent.BITMAP_DRAW_SELECT).setValue(getInternalTestpatternMap().get(testpattern));
		if (remove && testpatternDpmsSaveSupport != null)
		{
			// After removal it waits 100 ms, then polls every 100 ms for up to 10 s for a picture.
			// The labelled break leaves the try block and skips the timeout warning. DPMS is
			// restored only after this wait.
			waitForPicture: try
			{
				Thread.sleep(100);
				long timeout = System.currentTimeMillis() + 10000;
				do
				{
					if (isDisplayingPicture())
					{
						break waitForPicture;
					}
					Thread.sleep(100);
				}
				while (System.currentTimeMillis() <= timeout);
				LogHelper.warn(this, "Display doesn't show a picture after 10s! Continueing...");
			}
			catch (final InterruptedException e)
			{
				ExceptionHelper.handleCancellation(e, true);
			}

			// Clearing the save support lets the next activated pattern save DPMS afresh.
			testpatternDpmsSaveSupport.restoreAll();
			testpatternDpmsSaveSupport = null;
		}
	}

	@Override
	public final ConfigHexSdk2 applyCalibrationDataToConfigHex(final ConfigHexSdk2 newConfigHex, final CalibrationData calibrationData) //
		throws ResourceException, FunctionException, InvalidDataFormatException
	{
		// General purpose data is read with luminance correction disabled, and its display
		// response function feeds every LUT computed below.
		final GeneralPurposeData generalPurposeData = getGeneralPurposeData(LuminanceCorrectionState.DISABLED);

		GammaModelBasedLookUpTable lookUpTable;
		final List<SingleLutFlashDataWrapper> lutFlashDataList = new ArrayList<>();
		// A null LUT quality list yields no LUT entries; the serial number, LCD type and backlight
		// data are still written.
		if (calibrationData.getUnmodifiableLutQualityDataList() != null)
		{
			for (final LutQualityData lutCalibrationData : calibrationData.getUnmodifiableLutQualityDataList())
			{
				// Each entry first updates the matching identifier with its gamma model and
				// backlight value; only after that is getRawData taken for the flash entry.
				final PixwareSdk2LutIdentifier lutIdentifier = getLutIdentifier(lutCalibrationData.getLutNumber());

				Verify.notNull("lutCalibrationData.getGammaModelData()", lutCalibrationData.getGammaModelData());
				lutIdentifier.setGammaModelData(lutCalibrationData.getGammaModelData());
				Verify.notNull("lutCalibrationData.getBacklightRegisterValue()", lutCalibrationData.getBacklightRegisterValue());
				lutIdentifier.setBacklightRegisterValue(lutCalibrationData.getBacklightRegisterValue());

				lookUpTable = new GammaModelBasedLookUpTable(getGctFormat(), generalPurposeData.getDisplayResponseFunction(), lutCalibrationData.getGammaModelData()
					.createGammaModel());
				lutFlashDataList.add(new SingleLutFlashDataWrapper(lookUpTable.calculateGct(), lutIdentifier.getRawData(), lutIdentifier.getLutNumber()));
			}
		}

		// The config hex passed in is modified by addDataToConfigHex and returned as the same
		// object.
		final FlashData flashData = new FlashData( //
			calibrationData.getMonitorInfo().getSerialNumber(), //
			generalPurposeData, //
			lutFlashDataList, //
			calibrationData.getLcdType(), //
			calibrationData.getBacklightMarginParameters(), //
			calibrationData.getBacklightMinMaxLuminances());

		addDataToConfigHex(newConfigHex, flashData);

		return newConfigHex;
	}

	@Override
	public final void closeOsd() //
		throws ResourceException
	{
		final Register<?> register = getRegister(RegisterIdent.KEYPAD3_EVENT);
		register.write(null);
		register.write(null);
		register.write(null);
	}

	@Override
	public final ConfigHexSdk2 createConfigHexFile(final ProgressListener... listeners) //
		throws ResourceException
	{
		// The progress support here only logs the message; the listeners themselves go on to the
		// register read.
		final ProgressSupport support = new ProgressSupport(listeners);
		support.logMessage("Reading config data...");
		return createConfigHexFile(readConfigHexData(listeners));
	}

	@Override
	public final List<PixwareSdk2LutIdentifier> createLutIdentifiers() //
		throws ResourceException
	{
		// Same construction as the LUT handler's, except that the data register is requested with
		// the ByteRegister type.
		final List<PixwareSdk2LutIdentifier> lutIdentifiers = new ArrayList<>();

		final NumberRegister lutSelector = getNumberRegister(RegisterIdent.LUT_SELECTOR);
		final NumberRegister backlightRegister = getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		NumberRegister backlightControlEnabledRegister = null;
		if (hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED))
		{
			backlightControlEnabledRegister = getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
		}
		for (int i = 0; i < AbstractPixwareSdk2Monitor.NUM_LUTS; i++)
		{
			@SuppressWarnings("unchecked")
			final Register<byte[]> dataRegister = getRegister(ByteRegister.class, RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, i));

			lutIdentifiers.add(new PixwareSdk2LutIdentifier(new LutNumber(i), lutSelector, dataRegister, backlightRegister, backlightControlEnabledRegister, getDeviceId()));
		}
		return lutIdentifiers;
	}

	@Override
	public final InternalTestpattern getActivatedInternalTestpattern() //
		throws NoSuchElementException, ResourceException
	{
		// Returns the first test pattern whose mapped value equals the register value. With no
		// match it logs and reports REMOVE_TESTPATTERN, so an unknown value reads as no pattern.
		final Long value = getNumberRegister(RegisterIdent.BITMAP_DRAW_SELECT).getValue();
		for (final InternalTestpattern testPattern : getInternalTestpatternMap().keySet())
		{
			if (getInternalTestpatternMap().get(testPattern).equals(value))
			{
				return testPattern;
			}
		}
		LogHelper.warn(this, "Can't map value %s to test pattern!", value);
		return InternalTestpattern.REMOVE_TESTPATTERN;
	}

	@Override
	public final Set<InternalTestpattern> getAvailableInternalTestpatterns() //
		throws NoSuchElementException, ResourceException
	{
		return getInternalTestpatternMap().keySet();
	}

	@Override
	public final List<PixwareVideoSource> getAvailablePrimaryVideoSources() //
		throws ResourceException
	{
		// With the extended registers, a source is kept when all of its bits are set in
		// GET_AVAILABLE_SOURCES. For example, sources 0b0110 keep a source of value 0b0010 but
		// drop one of 0b1000. Otherwise every source in the subclass map counts.
		if (availableVideoSources == null || availableVideoSources.isEmpty())
		{
			availableVideoSources = new ArrayList<>();
			if (isNewSourceSelectionAvailable())
			{
				final long sources = getNumberRegister(RegisterIdent.GET_AVAILABLE_SOURCES).getValue();
				for (final PixwareVideoSource source : PixwareVideoSource.values())
				{
					if ((source.getValue() & sources) == source.getValue())
					{
						availableVideoSources.add(source);
					}
				}
			}
			else
			{
				// source selection uses old NumberRegisters based solution.
				availableVideoSources.addAll(getVideoSourceMap().values());
			}
		}
		return availableVideoSources;
	}

	@Override
	public final ColorDepth getColorDepth()
	{
		return ColorDepth._8BIT;
	}

	public final Long getColorTemperatureNormalValue() //
		throws ResourceException
	{
		// Computed once and cached; the subclass value is used only when the device has no
		// COLOR_TEMPERATURE_NORMAL register.
		if (colorTemperatureNormalValue == null)
		{
			if (!hasRegister(RegisterIdent.COLOR_TEMPERATURE_NORMAL))
			{
				colorTemperatureNormalValue = doGetColorTemperatureNormalValue();
			}
			else
			{
				final int fwType = getNumberRegister(RegisterIdent.FIRMWARE_TYP).getValue().intValue();
				final int fwVersion = getNumberRegister(RegisterIdent.FIRMWARE_VERSION).getValue().intValue();
				// For the listed firmware type and version ranges, the fixed value 2 replaces the
				// register value. For example, type 504 version 101 gives 2, while version 102
				// reads the register. All bounds are inclusive.
				if (fwType == 503 && fwVersion >= 100 && fwVersion <= 102)
				{
					// Firmware type 503, versions 100 to 102: fixed normal value instead of the register value
					colorTemperatureNormalValue = 2L;
				}
				else
				{
					if (fwType == 504 && fwVersion >= 100 && fwVersion <= 101)
					{
						// Firmware type 504, versions 100 to 101: fixed normal value instead of the register value
						colorTemperatureNormalValue = 2L;
					}
					else
					{
						if (fwType == 108 && fwVersion == 100)
						{
							// Firmware type 108, version 100: fixed normal value instead of the register value
							colorTemperatureNormalValue = 2L;
						}
						else
						{
							colorTemperatureNormalValue = getNumberRegister(RegisterIdent.COLOR_TEMPERATURE_NORMAL).getValue();
						}
					}
				}
			}
		}
		return colorTemperatureNormalValue;
	}

	@Override
	public final ConfigHexFilePositions getConfigHexFilePositions()
	{
		// Created once; each start address is the number of the named register, so the positions
		// follow the device's register table.
		if (configHexFilePositions == null)
		{
			configHexFilePositions = new ConfigHexFilePositions()
			{
				@Override
				public Long getBacklightMarginParametersStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.BACKLIGHT_MARGIN_PARAMS).getNumber();
				}

				@Override
				public Long getBacklightMinMaxLuminancesStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.BACKLIGHT_MIN_MAX_LUMINANCES).getNumber();
				}

				@Override
				public int getCalibrationDataOffset() //
					throws ResourceException
				{
					// Fixed offset of 10240 bytes, the same for every device.
					return 10 * 1024;
				}

				@Override
				public Long getDataStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.EEPROM_CONFIG_DATA).getNumber();
				}

				@Override
				public Long getLcdTypeStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.LCD_TYPE).getNumber();
				}

				@Override
				public Long getLutParametersStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.LUT_IDENT0).getNumber();
				}

				@Override
				public Long getLutStartAddress(final IntelHexLines lines) //
					throws ResourceException
				{
					// Reads four bytes from data start + 78 and adds them with shifts of 0, 8, 4
					// and 12 in that order. For example, bytes 0x10, 0x02, 0x03, 0x04 give 0x10 +
					// 0x200 + 0x30 + 0x4000 = 0x4240. The 0xFF masks stop negative bytes from
					// sign-extending. The lines cursor is left on the fourth byte.
					lines.setToAddress(getDataStartAddress() + 78);
					long address = lines.getCurrentDataByte() & (long) 0xFF;
					lines.increaseDataPosition();
					address += (long) (lines.getCurrentDataByte() & 0xFF) << 8;
					lines.increaseDataPosition();
					address += (long) (lines.getCurrentDataByte() & 0xFF) << 4;
					lines.increaseDataPosition();
					address += (long) (lines.getCurrentDataByte() & 0xFF) << 12;
					return address;
				}

				@Override
				public Long getNaturalResponseStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.EEPROM_NATURAL_RESPONSE).getNumber();
				}

				@Override
				public Long getSerialNumberStartAddress() //
					throws ResourceException
				{
					return getRegister(RegisterIdent.EEPROM_SERIAL_NUMBER).getNumber();
				}
			};
		}
		return configHexFilePositions;
	}

	@Override
	public final List<DisplayCapability> getDisplayCapabilities() //
		throws ResourceException
	{
		// Read once from the DISPLAY_CAPABILITIES bit register and cached; the color, turbo and
		// backlight sensor checks all go through this list.
		if (displayCapabilities == null)
		{
			displayCapabilities = ((BitRegister) getRegister(RegisterIdent.DISPLAY_CAPABILITIES)).getActiveValues(DisplayCapability.values());
		}
		return displayCapabilities;
	}

	@Override
	public final PixwareSdk2LutHandler getLutHandler()
	{
		return lutHandler;
	}

	@Override
	public final ColorType getMonitorColorType()
	{
		// A read error is logged and reported as GRAYSCALE, so callers never see the exception.
		try
		{
			if (isColor())
			{
				return ColorType.COLOR;
			}
		}
		catch (final ResourceException e)
		{
			LogHelper.warn(this, e, "Error getting color type!");
		}
		return ColorType.GRAYSCALE;
	}

	@Override
	public final Integer getMonitorWarmUpTime()
	{
		LogHelper.warn(this, "SE215#getMonitorWarmUpTime is not implemented yet!");
		return null;
	}

	@Override
	public final PixwareVideoSource getPixwareVideoSource() //
		throws ResourceException
	{
		// Polls every 250 ms for up to 5 s until a picture is shown, then checks once more; the
		// source register is read only when a picture is shown.
		final long timeOut = System.currentTimeMillis() + 5000;
		while (!isDisplayingPicture() && System.currentTimeMillis() < timeOut)
		{
			ThreadHelper.interruptableSleep(250);
		}
		if (isDisplayingPicture())
		{
			return doGetPixwareVideoSource();
		}
		else
		{
			// No picture shown: report AUTOSELECT instead of reading the source
			return PixwareVideoSource.AUTOSELECT;
		}
	}

	@Override
	public final ScreenMapper getScreenMapper()
	{
		return new PixwareScreenMapper(this);
	}

	@Override
	public final String getTypeIdentifier() //
		throws ResourceException
	{
		String type;
		try
		{
			// If the firmware type cannot be read, the label falls back to 0.00; for example, a
			// device type T gives T[0.00].
			type = getVersionProvider().getVersion(MonitorComponent.FIRMWARE_TYPE).getLabel();
		}
		catch (final ResourceException e)
		{
			type = "0.00";
		}
		return String.format("%s[%s]", getDeviceType(), type);
	}

	@Override
	public boolean hasBacklightSensor4() //
		throws ResourceException
	{
		return getDisplayCapabilities().contains(DisplayCapability.HAS_BACKLIGHT_SENSOR_4);
	}

	@Override
	public final boolean isADCCalibrationPossible() //
		throws ResourceException
	{
		// Goes through getPixwareVideoSource, so this check may wait up to 5 s for a picture.
		return getPixwareVideoSource().isAnalogRgb();
	}

	public final boolean isColor() //
		throws ResourceException
	{
		return getDisplayCapabilities().contains(DisplayCapability.IS_COLOR);
	}

	@Override
	public final boolean isDimmedOut() //
		throws ResourceException
	{
		// A backlight enable value of 0 is reported as dimmed out; any other value as not dimmed.
		return getNumberRegister(RegisterIdent.ENABLE_BACKLIGHT).getValue() == 0;
	}

	@Override
	public final boolean isDimOutSupported()
	{
		return true;
	}

	@Override
	public final boolean isDpmsModeActive() //
		throws ResourceException
	{
		// Any nonzero FORCE_DPMS_STATE counts as DPMS active. Without the register the method logs
		// an error, trips the assertion when assertions are enabled, and answers false.
		if (hasRegister(RegisterIdent.FORCE_DPMS_STATE))
		{
			final long dpmsState = getNumberRegister(RegisterIdent.FORCE_DPMS_STATE).getValue();
			if (dpmsState != 0L)
			{
				return true;
			}
		}
		else
		{
			assert (false) : "Register FORCE_DPMS_STATE is not available. This should not happen.";
			LogHelper.error(this, "Register FORCE_DPMS_STATE is not available. This should not happen.");
		}
		return false;
	}

	@Override
	public final boolean isTurboProtocolSupported()
	{
		// On the first call the field is set to false before reading, so any call made while the
		// capabilities are read sees false. On a read error it goes back to null, so a later call
		// retries.
		if (turboProtocolSupported == null)
		{
			turboProtocolSupported = false;
			try
			{
				turboProtocolSupported = getDisplayCapabilities().contains(DisplayCapability.SERIAL_TURBO_PROTOCOL);
			}
			catch (final ResourceException e)
			{
				LogHelper.warn(this, "Error getting turbo protocol support, assuming no support! Error: %s", ExceptionHelper.getRootCauseMessage(e));
				turboProtocolSupported = null;
				return false;
			}
		}
		return turboProtocolSupported;
	}

	@Override
	public final byte[] readConfigHexData(final ProgressListener... listeners) //
		throws ResourceException
	{
		// The whole EEPROM_CONFIG_DATA register is read as raw bytes, with the listeners passed to
		// the read for progress.
		return this.<Register<byte[]>>getRegister(RegisterIdent.EEPROM_CONFIG_DATA).read(listeners);
	}

	@Override
	public final void resetUserSettings() //
		throws ResourceException
	{
		getRegister(RegisterIdent.USERSETTINGS_RESET).write(null);
	}

	@Override
	public final void restoreVideoInput(final PixwareVideoSource pixwareVideoSource) //
		throws ResourceException, VideoInputException
	{
		// With the enable, disable and status registers all present, it enables every source,
		// waits until ALL_SOURCES_DISABLED reads 0, waits 750 ms more and then selects the source.
		// Otherwise it releases the forced source first.
		if (isNewDisableSourceAvailable())
		{
			getRegister(RegisterIdent.ENABLE_ALL_SOURCES).write(null);
			verifySourceDisabled(false);
			ThreadHelper.uninterruptableSleep(750);
			setVideoSource(pixwareVideoSource);
		}
		else
		{
			unForceSource();
			setVideoSource(pixwareVideoSource);
		}
	}

	@Override
	public final void setColorTemperatureToNormal() //
		throws ResourceException
	{
		// Writes the cached normal value, so the firmware rules in getColorTemperatureNormalValue
		// decide what is written.
		getNumberRegister(RegisterIdent.BLUE_SCREEN).setValue(getColorTemperatureNormalValue());
	}

	@Override
	public final void setDimmedOut(final boolean dimmedOut) //
		throws ResourceException
	{
		// true writes 0 and false writes 1, matching isDimmedOut, which treats 0 as dimmed out.
		final long value = dimmedOut ? 0 : 1;
		getNumberRegister(RegisterIdent.ENABLE_BACKLIGHT).setValue(value);
	}

	@Override
	public final void setVideoSource(final PixwareVideoSource videoSource) //
		throws ResourceException
	{
		// The extended register takes the source object directly; the older path writes the map
		// key whose value is the same source instance.
		if (isNewSourceSelectionAvailable())
		{
			final PixwareVideoSourceRegister inputSourceRegister = (PixwareVideoSourceRegister) getRegister(RegisterIdent.EXTENDED_SOURCE);
			inputSourceRegister.setValue(videoSource);
		}
		else
		{
			for (final Map.Entry<Long, PixwareVideoSource> sourceMapEntry : getVideoSourceMap().entrySet())
			{
				if (sourceMapEntry.getValue() == videoSource)
				{
					final NumberRegister inputSourceRegister = getNumberRegister(RegisterIdent.INPUT_SOURCE);
					inputSourceRegister.setValue(sourceMapEntry.getKey());
					return;
				}
			}
			LogHelper.error(this, "Unknown source for %s: %s", getDeviceType(), videoSource);
		}
		// The event is raised after the extended write and after the unknown-source log; a match
		// on the older path returns above without raising it.
		EventManagerBean.instance().raiseEvent(new VideoSourceEvent());
	}

	@Override
	public final void switchToUnusedVideoInput() //
		throws ResourceException, VideoInputException
	{
		// Prefers the DISABLE_ALL_SOURCES command and waits up to 10 s for ALL_SOURCES_DISABLED to
		// read 1; devices without those registers try forced sources one by one.
		if (isNewDisableSourceAvailable())
		{
			getRegister(RegisterIdent.DISABLE_ALL_SOURCES).write(null);
			verifySourceDisabled(true);
		}
		else
		{
			switchToUnusedVideoInputOldWay();
		}
	}

	@Override
	public final boolean waitForDisplayingPicture(final ProgressListener... listeners) //
	{
		// The worst case is about 2 s of settling plus 10 s of polling every 250 ms, with 1 s more
		// on success; one progress step is reported before the first sleep and one on each poll.
		final ProgressSupport progressSupport = new ProgressSupport(listeners);
		progressSupport.increment();
		ThreadHelper.uninterruptableSleep(2000);
		final long timeout = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < timeout)
		{
			progressSupport.increment();
			ThreadHelper.uninterruptableSleep(250);
			try
			{
				if (isDisplayingPicture())
				{
					// Wait before continueing, for showing image on screen
					ThreadHelper.uninterruptableSleep(1000);
					return true;
				}
			}
			catch (final ResourceException e)
			{
				// Ignore read errors and keep polling until the timeout
			}
		}
		return false;
	}

	@Override
	protected Backlight createBacklight()
	{
		// The backlight learns through this reader whether sensor 4 exists, using the cached
		// capability list.
		return new PixwareBacklight(new Reader<Boolean, Void>()
		{
			@Override
			public Boolean read(final Void context) //
				throws IOException
			{
				return getDisplayCapabilities().contains(DisplayCapability.HAS_BACKLIGHT_SENSOR_4);
			}
		});
	}

	@Override
	protected final ConfigHexSdk2 createConfigHexFile(final byte[] configHexData) //
		throws ResourceException
	{
		// Positions and GCT format come from this monitor, so the parsed file follows this
		// device's register numbers.
		return new ConfigHexSdk2(configHexData, getConfigHexFilePositions(), getGctFormat());
	}

	@Override
	protected final Collection<Register<?>> createHardCodedRegisters() //
	{
		final List<Register<?>> registers = new ArrayList<>();
		// doCheckConnection reads this capability register, so it is hard coded. Its operation
		// number is the subclass offset + 47 + 1024; for example, an offset of 100 gives 1171.
		registers.add(new DefaultBitRegister(//
			new OperationBitRegisterProperties(getOperationNumberOffset() + 47 + 1024, getCommProtocol(getDefaultCommProtocolClass()), true, DisplayCapability
				.getBitInfoList()), //
			RegisterIdent.DISPLAY_CAPABILITIES));
		registers.addAll(extendSdk2HardCodedRegisters());
		return registers;
	}

	@Override
	protected final boolean doCheckConnection()
	{
		boolean connectionOK = false;
		// The previous turbo state is saved and restored in finally. A null state is set to false
		// for the check so registers are read without turbo, and restoring null makes the next
		// isTurboProtocolSupported call read the capabilities again.
		final Boolean turbo = turboProtocolSupported;
		if (turboProtocolSupported == null)
		{
			// Deactivate turbo for registers read until check was done
			turboProtocolSupported = false;
		}
		// Rush mode is on for the duration of the check and switched off in finally, whatever the
		// outcome.
		setRushMode(TURBO_ENABLED);
		try
		{
			doCheckConnectionPixware();
			final List<DisplayCapability> capabilities = getDisplayCapabilities();
			// The connection is accepted when any expected display type matches the capabilities;
			// a ResourceException from the probe or the read gives false.
			for (final PixwareSdk2_2DisplayType type : getExpectedTypes())
			{
				if (type.isValid(capabilities))
				{
					connectionOK = true;
				}
			}
		}
		catch (final ResourceException e)
		{
			connectionOK = false;
		}
		finally
		{
			turboProtocolSupported = turbo;
			setRushMode(!TURBO_ENABLED);
		}
		return connectionOK;
	}

	protected abstract void doCheckConnectionPixware() //
		throws ResourceException;

	@Override
	protected final void doDisableGct() //
		throws ResourceException
	{
		// Same steps as the LUT handler's doDisableGct: a linear table is written before the GCT
		// is marked disabled.
		getLutAccess().writeLUT(new LinearLookUpTable(getGctFormat()).calculateGct());
		setGctDisabled();
	}

	@Override
	protected final ConfigHexSdk2 doFlashFirmware(final PixwareFirmwarePackage firmwarePackage, final boolean preserveConfigData, final FlashUpgradeController controller, final ProgressListener... progressListeners) //
		throws InvalidDataFormatException, ResourceException
	{
		final ProgressSupport progress = new ProgressSupport(progressListeners);
		progress.setHasSubProgress(true);

		final List<DTHexFile> packageFiles = firmwarePackage.getHexFiles();
		final List<DTHexFile> flashFiles = new ArrayList<>(packageFiles.size());
		ConfigHexSdk2 newConfigHex = null;
		// With preserveConfigData, the current config is read first and copied into each package
		// file whose name contains configdata; the last such file becomes the returned config hex.
		// Without it, or without such a file, null is returned.
		if (preserveConfigData)
		{
			progress.progress(15);
			// Current config data of the monitor, carried over into the package's config hex file
			final ConfigHexSdk2 previousConfigHex = getConfigHex(progress.asProgressListener());
			for (final DTHexFile hexFile : packageFiles)
			{
				if (hexFile.getName().indexOf("configdata") >= 0)
				{
					newConfigHex = new ConfigHexSdk2(hexFile, getConfigHexFilePositions(), getGctFormat());
					newConfigHex.applyDataFromFile(previousConfigHex);
				}
				flashFiles.add(hexFile);
			}
		}
		else
		{
			flashFiles.addAll(packageFiles);
		}
		progress.progress(100);

		// Every package file is flashed in package order, whether or not config data is preserved.
		getFlashUpgrader().flash(flashFiles, controller, progress.asProgressListener());

		return newConfigHex;
	}

	protected abstract long doGetColorTemperatureNormalValue();

	@Override
	protected final Timing doGetTiming() //
		throws ResourceException
	{
		// Resolution and frequency are narrowed to int, and the last Timing argument is null.
		final Long horzRes = getNumberRegister(RegisterIdent.HORIZONTAL_RESOLUTION).getValue();
		final Long vertRest = getNumberRegister(RegisterIdent.VERTICAL_RESOLUTION).getValue();
		final Long vertFrequency = getNumberRegister(RegisterIdent.VERTICAL_FREQUENCY).getValue();

		final VideoSource videoSource;
		// A shown internal test pattern takes precedence and reports INTERNAL; otherwise the
		// source is read, which may wait up to 5 s for a picture.
		if (!getActivatedInternalTestpattern().equals(InternalTestpattern.REMOVE_TESTPATTERN))
		{
			videoSource = VideoSource.INTERNAL;
		}
		else
		{
			videoSource = getPixwareVideoSource().toVideoSource();
		}
		return new Timing(videoSource, horzRes.intValue(), vertRest.intValue(), vertFrequency.intValue(), null);
	}

	@Override
	protected final Class<SDK2OperationProtocol> getDefaultCommProtocolClass()
	{
		return SDK2OperationProtocol.class;

	}

	@Override
	protected List<RegisterItemGroup> getRegisterItemGroups() //
		throws ResourceException
	{
		// Appends the SDK2 and system variable groups after the superclass groups, so the list
		// returned by super must be modifiable.
		final List<RegisterItemGroup> idents = super.getRegisterItemGroups();
		idents.add(new DefaultSdk2RegisterItemGroup());
		idents.add(new SystemVariableRegisterItemGroup());
		return idents;
	}

	@Override
	protected final boolean isLutIdentifierCompletionRequired()
	{
		return true;
	}

	protected abstract List<Register<?>> extendSdk2HardCodedRegisters();

	protected abstract PixwareSdk2_2DisplayType[] getExpectedTypes();

	protected abstract Map<InternalTestpattern, Long> getInternalTestpatternMap() //
		throws NoSuchElementException, ResourceException;

	protected abstract int getOperationNumberOffset();

	protected abstract int getSystemVariableOffset();

	protected abstract Map<Long, PixwareVideoSource> getVideoSourceMap();

	private void addDataToConfigHex(final ConfigHexSdk2 configHex, final FlashData flashData) //
		throws InvalidDataFormatException, ResourceException
	{
		// Each part is written only when present; the backlight min/max luminances must also pass
		// isValid, otherwise the config hex keeps its old values.
		if (flashData == null)
		{
			return;
		}
		if (flashData.getSerialNumber() != null)
		{
			configHex.setSerialNumber(flashData.getSerialNumber());
		}
		if (flashData.getGeneralPurposeData() != null)
		{
			configHex.setGeneralPurposeData(flashData.getGeneralPurposeData());
		}
		if (flashData.getLutFlashDataList() != null)
		{
			for (final SingleLutFlashDataWrapper lutFlashDataWrapper : flashData.getLutFlashDataList())
			{
				configHex.setSingleLutData(lutFlashDataWrapper);
			}
		}
		if (flashData.getLcdType() != null)
		{
			configHex.setLcdType(flashData.getLcdType());
		}
		if (flashData.getBacklightMarginParameters() != null)
		{
			configHex.setBacklightMarginParameters(flashData.getBacklightMarginParameters());
		}
		if (flashData.getBacklightMinMaxLuminances() != null && flashData.getBacklightMinMaxLuminances().isValid())
		{
			configHex.setBacklightMinMaxLuminances(flashData.getBacklightMinMaxLuminances());
		}
	}

	private PixwareVideoSource doGetPixwareVideoSource() //
		throws ResourceException
	{
		PixwareVideoSource pixwareVideoSource = PixwareVideoSource.AUTOSELECT;
		// Extended path: up to five reads stop at the first value other than AUTOSELECT, then one
		// extra read is tried, and AUTOSELECT after all six reads throws.
		if (isNewSourceSelectionAvailable())
		{
			final Register<PixwareVideoSource> extendedSource = getRegister(RegisterIdent.EXTENDED_SOURCE);
			for (int i = 0; i < NO_OF_SOURCE_READ_RETRIES; i++)
			{
				pixwareVideoSource = extendedSource.read();
				if (PixwareVideoSource.AUTOSELECT != pixwareVideoSource)
				{
					break;
				}
			}
			if (PixwareVideoSource.AUTOSELECT == pixwareVideoSource)
			{
				pixwareVideoSource = extendedSource.read();
			}

			if (PixwareVideoSource.AUTOSELECT == pixwareVideoSource)
			{
				throw new ResourceException("Can't read current video source");
			}
		}
		else
		{
			// Older path: up to five reads of CURRENT_SOURCE, one second apart after each
			// PixwareResourceException; other exceptions are not caught here.
			long source = 0;
			boolean sourceReadSuccess = false;
			for (int i = 0; i < NO_OF_SOURCE_READ_RETRIES; i++)
			{
				try
				{
					source = getNumberRegister(RegisterIdent.CURRENT_SOURCE).getValue();
					sourceReadSuccess = true;
					break;
				}
				catch (final PixwareResourceException e)
				{
					LogHelper.error(this, "Could not obtain current source(%s), retrying.", e.getMessage());
					ThreadHelper.uninterruptableSleep(1000);
				}
			}
			// After five failures the source stays 0 and is looked up like a read value. A key
			// missing from the map leaves AUTOSELECT; for example, a read value of 7 that is not
			// in the map gives AUTOSELECT with a warning.
			if (!sourceReadSuccess)
			{
				LogHelper.error(this, "Could not obtain current source after %s retries - giving up.", NO_OF_SOURCE_READ_RETRIES);
			}
			if (!getVideoSourceMap().containsKey(source))
			{
				LogHelper.warn(this, "Unknown source ident: %s", source);
			}
			else
			{
				pixwareVideoSource = getVideoSourceMap().get(source);
			}
		}
		LogHelper.debug(this, "Current video source = %s", pixwareVideoSource);
		return pixwareVideoSource;
	}

	private boolean isNewDisableSourceAvailable() //
		throws ResourceException
	{
		// All three registers must exist for the command-based path, since restoreVideoInput and
		// switchToUnusedVideoInput use each of them.
		if (hasRegister(RegisterIdent.ENABLE_ALL_SOURCES) && hasRegister(RegisterIdent.DISABLE_ALL_SOURCES) && hasRegister(RegisterIdent.ALL_SOURCES_DISABLED))
		{
			return true;
		}
		return false;
	}

	private boolean isNewSourceSelectionAvailable() //
		throws ResourceException
	{
		// Both registers are needed: EXTENDED_SOURCE to read and set the source, and
		// GET_AVAILABLE_SOURCES to list candidates.
		if (hasRegister(RegisterIdent.EXTENDED_SOURCE) && hasRegister(RegisterIdent.GET_AVAILABLE_SOURCES))
		{
			return true;
		}
		return false;
	}

	private void switchToUnusedVideoInputOldWay() //
		throws ResourceException, VideoInputException
	{
		final NumberRegister forceSourceRegister = getNumberRegister(RegisterIdent.FORCE_SOURCE);
		final NumberRegister rgbFrequencyRegister = getNumberRegister(RegisterIdent.RGB_FREQUENCY);

		final long minValue = forceSourceRegister.getMinValue();
		final long maxValue = forceSourceRegister.getMaxValue();

		// Tries each force value from the register minimum up to, but not including, the maximum,
		// which is the value unForceSource writes; the current source is skipped.
		final long currentSource = getNumberRegister(RegisterIdent.CURRENT_SOURCE).getValue();

		for (long i = minValue; i < maxValue; i++)
		{
			if (i == currentSource)
			{
				continue;
			}
			// After forcing a value it waits 1 s, then polls RGB_FREQUENCY every 250 ms for up to
			// 10 s. A reading of 0 ends the search with that input left forced. When all values
			// are tried, VideoInputException is thrown.
			forceSourceRegister.setValue(i);
			ThreadHelper.uninterruptableSleep(1000);
			final long timeout = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < timeout)
			{
				if (rgbFrequencyRegister.read() == 0)
				{
					return;
				}
				ThreadHelper.uninterruptableSleep(250);
			}
		}
		throw new VideoInputException("Can't find unused video input");
	}

	private void unForceSource() //
		throws ResourceException
	{
		final NumberRegister forceSource = getNumberRegister(RegisterIdent.FORCE_SOURCE);
		// Writes the register maximum, then resets a single-source scan mode and waits 1 s before
		// a source is selected.
		forceSource.setValue(forceSource.getMaxValue());
		verifyUnforcedSource();
		ThreadHelper.uninterruptableSleep(1 * 1000);
	}

	private void verifySourceDisabled(final boolean status) //
		throws VideoInputException, ResourceException
	{
		final Register<?> verifyRegister = getRegister(RegisterIdent.ALL_SOURCES_DISABLED);
		final long timeout = System.currentTimeMillis() + 10000;
		final long value = status ? 1 : 0;
		// Polls without pausing until the status matches 1 for disabled or 0 for enabled, and
		// throws VideoInputException after 10 s.
		do
		{
			if (verifyRegister.getValue().equals(value))
			{
				return;
			}
		}
		while (System.currentTimeMillis() < timeout);
		throw new VideoInputException(String.format("Error verifying that video input is %s", status ? "disabled" : "enabled"));
	}

	private void verifyUnforcedSource() //
		throws ResourceException
	{
		final NumberRegister sourceScan = getNumberRegister(RegisterIdent.SOURCE_SCAN);
		long regVal = sourceScan.getValue();
		LogHelper.debug(this, "SourceScan = %s", regVal);
		// A SOURCE_SCAN of 2 (SEARCH_SINGLE) is switched to 0 (DEFAULT_SEARCH); other values are
		// left alone.
		if (regVal == SearchMode.SEARCH_SINGLE.getValue())
		{
			LogHelper.info(this, "Source not unforced, setting search mode to %s", SearchMode.DEFAULT_SEARCH);
			sourceScan.setValue(SearchMode.DEFAULT_SEARCH.getValue());
		}
	}

}
