/*
 * Stands in for a HiRes LCD monitor: most hooks of AbstractHiresLCD return fixed values, empty
 * results or null, or only log. detect() reads the LCD_ID register and maps it to the setting of
 * the monitor model found. For an SCD56800 it can first clear the Compatible Mode control bit and
 * send an unlock command, then read the ID again, falling back to Compatible Mode if the new ID is
 * unknown. The constructor's default for the keepCompatibleMode system property controls whether
 * detect() does this. The comm adapter is chosen from the type of the inherited CommSetting.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.lang.NativeUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResDdcUsbCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResHardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresAssetNumberAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresProgramSwitchProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresVersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.PSDAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProSerialCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012.DSC3012Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc5515.DSC5515Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ll580w.LL580WSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.or2mp.Or2MpSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.scd21310.Scd21310Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21510.Smd21510Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21516.Smd21516Setting;

import java.awt.Rectangle;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

/**
 * HiResLCD. Generates no errors, if methods are called which are not used, but just log an error.
 */
public class DummyHiResLCD extends AbstractHiresLCD implements DummyCommDevice {

	/**
	 * @param commDeviceSettings DummyHiResSettings
	 */
	public DummyHiResLCD(AbstractHiresSetting commDeviceSettings) {
		super(commDeviceSettings);
		// Sets a JVM-wide default only when the property is unset, so a value given at startup is
		// kept and detect() takes an SCD56800 out of Compatible Mode unless it is true.
		if (System.getProperty("keepCompatibleMode") == null) {
			System.setProperty("keepCompatibleMode", "false");
		}
	}

	@Override
	public final void clearErrorLog() throws ResourceException {
		// getPsdAccess in this class returns null, so this method only logs the error and returns
		// without erasing anything.
		PSDAccess psdAccess = getPsdAccess();
		if (psdAccess == null) {
			LogHelper.error(this, "DummyHiResLCD#clearErrorLog has no PSD access!");
			return;
		}
		psdAccess.erasePSDErrors();
	}

	@Override
	public final HardwareSpecification createHardwareSpecification() throws ResourceException {
		// Combines the HARDWARE_SPECIFICATION register value, taken as an int, with the firmware
		// version from the version provider.
		return new HiResHardwareSpecification(getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION).getValue().intValue(),
				this.getVersionProvider().getVersion(MonitorComponent.FIRMWARE).getVersion());
	}

	@Override
	public final CommDeviceSetting detect() throws ResourceException {
		// If this ID maps to a type without a case in getSettingforLcdId, the ResourceException
		// from that first lookup is not caught and leaves detect().
		long currentId = getNumberRegister(RegisterIdent.LCD_ID).getValue().longValue();
		// The class test below is exact, so only a setting whose class is Scd56800Setting itself
		// starts the Compatible Mode switch, and a keepCompatibleMode property of true skips it.
		CommDeviceSetting setting = getSettingforLcdId(currentId);
		// Wenn eine SCD56800 in Compatible Mode ist muss dieser ausgeschaltet werden und erneut detektiert werden.
		// Mit der Property keepCompatibleMode=true bleibt der Compatible Mode unverändert.
		if (setting.getClass() == Scd56800Setting.class && !Boolean.getBoolean("keepCompatibleMode")) {
			// BitInfo für Compatible Mode
			BitInfo compatibleMode = new BitInfo(Integer.valueOf(256), "Compatible Mode");
			// Compatible Mode auf 0 setzen
			BitRegister monitorControlBits = getBitRegister(RegisterIdent.MONITOR_CONTROL_BITS);
			// Clears only the Compatible Mode mask, leaving the other control bits as they are;
			// when the unlock sends its command, it also resets the register cache before LCD_ID
			// is read again.
			monitorControlBits.setValue(compatibleMode.getBitMask(), false);
			// Monitor Unlock
			unlockMonitor();
			// Erneut detektieren
			long newCurrentId = getNumberRegister(RegisterIdent.LCD_ID).getValue().longValue();
			CommDeviceSetting newSetting;
			try {
				newSetting = getSettingforLcdId(newCurrentId);
			} catch (ResourceException e) {
				// An ID without a case in getSettingforLcdId ends up here as null, which is the
				// only way newSetting becomes null, since that lookup never returns null.
				newSetting = null;
			}
			// Wenn nicht, wieder zurück in Compatible Mode schalten
			if (newSetting == null) {
				// Example: the ID reads as SCD56800, the bit is cleared, and the new ID maps to no
				// known type; the bit is set again, the monitor is unlocked again, and the
				// original Scd56800Setting is returned.
				monitorControlBits.setValue(compatibleMode.getBitMask(), true);
				unlockMonitor();
			} else {
				setting = newSetting;
			}
		}
		// Both the original and the re-detected setting get this device's CommSetting, so the
		// caller keeps using the same connection.
		setting.setCommSetting(getCommSetting());
		return setting;
	}

	/**
	 * Sendet das Unlock Kommando an den Monitor.
	 * 
	 * @throws ResourceException
	 */
	private final void unlockMonitor() throws ResourceException {
		// Ohne Register FIRMWARE_CONSTANTS kann der Monitor Unlock nicht ausgeführt werden
		if (!hasRegister(RegisterIdent.FIRMWARE_CONSTANTS)) {
			// Returns without sending a command and without resetting the register cache.
			return;
		}

		// Int FW Constants auslesen
		int value = getNumberRegister(RegisterIdent.FIRMWARE_CONSTANTS).read().intValue();
		// Int in Byte Array Konvertieren
		byte[] firmwareConstants = ByteBuffer.allocate(4).putInt(value).array();

		// Nur wenn das oberste Bit des 1. Bytes nicht gesetzt ist kann der Monitor Unlocked werden
		if ((firmwareConstants[0] & (byte) (~0x7f)) == 0) {
			// CRC32 auf das Byte Array berechnen und um 5 nach rechts schieben
			long crc = CRC.calcCRC32(firmwareConstants) >> 5;
			// CRC auf 4 Byte in Big Endian wandeln
			byte[] result = NativeUtils.fromInt((int) crc, NativeUtils.INT_BIG_ENDIAN);
			// Vier Byte für das Kommando generieren
			byte[] unlockCommand = new byte[] { AbstractHiresProtocol.Command.UNLOCK.getByteCode(), result[1],
					result[2], result[3] };
			// Kommando senden und Register Cache zurücksetzen
			EizoDtHiResProtocol commProtocol = getCommProtocol(getDefaultCommProtocolClass());
			// The four-byte command is the UNLOCK byte code followed by the three low bytes of the
			// big-endian int built from the CRC.calcCRC32 value of the FIRMWARE_CONSTANTS bytes
			// shifted right by 5; it is sent only when the top bit of the first byte is clear, so
			// 0x12345678 (first byte 0x12) qualifies and 0x80000000 (first byte 0x80) does not.
			commProtocol.generalCommand(unlockCommand);
			// Resets the cached register values after the command, so values cached before the
			// unlock are not reused by later reads such as the second LCD_ID read in detect().
			resetCachedRegisterValues(false);
			LogHelper.info(this, "Unlocked monitor");
		}
	}

	/**
	 * Creates a new setting instance on each call; any type without a case below throws a
	 * ResourceException naming the type, so the method never returns null.
	 */
	private final CommDeviceSetting getSettingforLcdId(long lcdId) throws ResourceException {
		EizoDtSingleModeLcdType type = EizoDtSingleModeLcdType.fromId(lcdId);
		CommDeviceSetting setting;
		switch (type) {
		case GX1030:
			setting = new GX1030Setting();
			break;
		case DSC3012:
			setting = new DSC3012Setting();
			break;
		case DSC5515:
			setting = new DSC5515Setting();
			break;
		case LL580W:
			setting = new LL580WSetting();
			break;
		case OR_2MP:
			setting = new Or2MpSetting();
			break;
		case SCD21310:
			setting = new Scd21310Setting();
			break;
		case SCD56800:
			setting = new Scd56800Setting();
			break;
		case SMD21510:
			setting = new Smd21510Setting();
			break;
		case SMD21516:
			setting = new Smd21516Setting();
			break;
		default:
			throw new ResourceException(String.format("Unknown type for HiRes: %s", type));
		}
		return setting;
	}

	@Override
	public final void doSetColorDepth(ColorDepth colorDepth) {
		// Only warns; getColorDepth keeps returning 8-bit.
		LogHelper.warn(this, "ColorDepth can not be set on %s", getClass().getName());
	}

	@Override
	public final HiresProgramSwitchProvider.HiresProgram getActiveProgram() {
		return HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM;
	}

	@Override
	public final ColorDepth getColorDepth() {
		return ColorDepth._8BIT;
	}

	@Override
	public final String getDeviceType() {
		return "Dummy HiRes";
	}

	@Override
	public final FrontSensor getFrontSensor() {
		return null;
	}

	@Override
	public final GctFormat getGctFormat() throws ResourceException {
		return new GctFormat(256, GctOutputDepth._10BIT);
	}

	@Override
	public final ColorType getMonitorColorType() {
		return ColorType.GRAYSCALE;
	}

	@Override
	public final int getNumberFirmwareUpdateDataBlocks() {
		return 3;
	}

	@Override
	public final int getNumberOfInputChannels() {
		return 1;
	}

	@Override
	public final PSDAccess getPsdAccess() {
		// Returning null sends clearErrorLog and getErrorItems into their logging branches.
		return null;
	}

	@Override
	public final ScreenMapper getScreenMapper() {
		return new DisabledScreenMapper(this);
	}

	@Override
	public final List<ColorDepth> getSupportedColorDepths() {
		return Arrays.asList(ColorDepth._8BIT);
	}

	@Override
	public final List<Timing> getTimingsForTestPatternDataTransfer() {
		LogHelper.error(this, "DummyHiResLCD#getTimingsForTestPatternDataTransfer must not be called!");
		// Logs, then returns a new empty list so callers can iterate without a null check.
		return new ArrayList<>(0);
	}

	@Override
	public final boolean isFillDataPicturesNeededForFpgaUpgrader() {
		LogHelper.error(this, "DummyHiResLCD#isFillDataPicturesNeededForFpgaUpgrader must not be called!");
		return false;
	}

	@Override
	public final boolean isReplacementFor(Class<? extends CommDevice<?>> commDeviceClass) {
		// True for AbstractHiresLCD itself and any subclass, including this class; any other
		// CommDevice class gives false.
		return AbstractHiresLCD.class.isAssignableFrom(commDeviceClass);
	}

	/**
	 * Accepts and ignores the measurement data; nothing is checked or sent.
	 */
	@Override
	public final void setLuminanceCorrectionParameter(SortedSet<ColorValueMonochrome> luminanceMeasurementData,
			int mapBrightLuminance) throws VerifierException, ResourceException {
	}

	/**
	 * Ignores the request; getActiveProgram keeps returning MONITOR_PROGRAM.
	 */
	@Override
	public final void switchProgram(HiresProgramSwitchProvider.HiresProgram program) {
	}

	@Override
	protected final AssetNumberAccess createAssetNumberAccess(CombinedStringRegister assetNumberRegister) {
		return new HiresAssetNumberAccess(assetNumberRegister);
	}

	@Override
	protected final HiResCommAdapter createCommAdapter() throws ResourceException {
		CommSetting commSetting = getCommSetting();
		// DDC and HiRes USB share one adapter and a serial port uses the LaDisPro serial adapter;
		// any other type, and also a null setting because instanceof is false for null, ends in a
		// ResourceException.
		if (commSetting instanceof DDCSetting || commSetting instanceof HiResUsbSetting) {
			return new HiResDdcUsbCommAdapter();
		} else if (commSetting instanceof SerialPortSetting) {
			return new LaDisProSerialCommAdapter();
		} else {
			throw new ResourceException("unexpected CommSetting: " + commSetting);
		}
	}

	@Override
	protected final VersionProvider createVersionProvider() {
		return new HiresVersionProvider(this);
	}

	@Override
	protected final Rectangle doGetNativePanelResolution() {
		// An empty rectangle at the origin, with width and height 0.
		return new Rectangle(0, 0);
	}

	@Override
	protected final List<RegisterItemGroup> doGetRegisterItemGroups() {
		// Collections.emptyList is immutable, so callers cannot add groups to it.
		return Collections.emptyList();
	}

	@Override
	protected final void doResetMonitor() throws ResourceException {
		// monitor reset is not supported
	}

	@Override
	protected final void doTransferConfigData(int commBlocksToTransfer, HiresLCD.ConfigTarget configTarget, int gridHeight,
			int bitsOfDataToTransfer) throws ResourceException {
		// only the block count is used, the other parameters are ignored
		doTransferConfigData(commBlocksToTransfer);
	}

	@Override
	protected final List<PsdErrorLogItem> getErrorItems() throws ResourceException {
		PSDAccess psdAccess = getPsdAccess();
		if (psdAccess == null) {
			LogHelper.error(this, "DummyHiResLCD#getErrorItems has no PSD access!");
			// Reached on every call, since getPsdAccess returns null; the empty list is new and
			// can be changed by the caller.
			return new ArrayList<>(0);
		}
		return psdAccess.readPSDErrors();
	}

	@Override
	protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
		return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.SCD21310, EizoDtSingleModeLcdType.SMD21510,
				EizoDtSingleModeLcdType.SMD21516, EizoDtSingleModeLcdType.SCD56800, EizoDtSingleModeLcdType.GX1030,
				EizoDtSingleModeLcdType.DSC3012, EizoDtSingleModeLcdType.LL580W, EizoDtSingleModeLcdType.OR_2MP,
				EizoDtSingleModeLcdType.HIRES_COMPATIBLE_8MP, EizoDtSingleModeLcdType.LADISPRO_RAPTOR,
				EizoDtSingleModeLcdType.DSC5515, EizoDtSingleModeLcdType.LADISPRO_DSC6012 };
	}

	@Override
	protected final int getGctSizeForProgramming() {
		LogHelper.error(this, "DummyHiResLCD#getGctSizeForProgramming must not be called!");
		// Logs, then returns 256, the same entry count that getGctFormat uses.
		return 256;
	}

	@Override
	protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
		return GeneralPurposeData.DataVersion.VERSION_2;
	}

	@Override
	protected final boolean isActiveLutReloadingDisabled() {
		return false;
	}

	@Override
	protected FlashAccess createFlashAccess() throws ResourceException {
		LogHelper.warn(this, "createFlashAccess non support");
		// Returns null after the warning, so callers get no flash access object.
		return null;
	}

	@Override
	protected void programLutCalculationData(CalibrationData calibrationData) throws ResourceException {
		// Only warns; the calibration data is not programmed.
		LogHelper.warn(this, "programLutCalculationData non support");
	}

}
