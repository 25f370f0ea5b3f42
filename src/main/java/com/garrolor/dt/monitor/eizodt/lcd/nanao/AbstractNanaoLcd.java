package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.MaxValueGctOutputDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.MonitorMapperBrightnessAccess;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterValueChangedListener;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base for Nanao LCD monitors. Colour depth is fixed at 8 bit, multi-byte register values are
 * big-endian, and most collaborators are created on first use and then cached for the life of the
 * instance.
 */
public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {

    private static final String DEFAULT_DEVICE_TYPE = "NanaoLCD";
    private static final String MANUFACTURER_NANAO = "EIZO Nanao";
    /**
     * The same byte order decodes register bytes here and is reported by isBigEndian.
     */
    private static final boolean BIG_ENDIAN = true;

    private AssetNumberAccess assetNumberAccess;
    private Integer calibrationDataType;
    private final Backlight backlight = new NanaoLcdBacklight();
    private RegisterValueChangedListener calibrationModeNumberChangedListener;
    private NanaoCommAdapter commAdapter;
    private List<LuminanceCorrectionState> currentPossibleLuminanceCorrectionStates;
    private String deviceType;
    private Map<Integer, Boolean> supportCalMode;
    private final LuminanceCorrectionHandler luminanceCorrectionHandler = new NanaoLcdLuminanceCorrectionHandler();
    private NanaoLutAccess lutAccess;
    private final LutHandler lutHandler = new NanaoLcdLutHandler();
    private NanaoLutIdentifierAdapter lutIdentifierAdapter;
    private NanaoLutIdentifierFactory lutIdentifiersFactory;
    private Integer lutMaxLevel;
    private Map<LutNumber, LutQualityData> lutQualityDataMap;
    private RegisterValueChangedListener lutSelectionChangedListener;
    private ColorType monitorColorType;
    private Integer panelCorrectRevision;
    private Integer leaRevision;
    private SelfQCAccess selfQCAccess;
    private NanaoPixelAnalyzerAccess nanaoPixelAnalyzerAccess;
    private RadiCSMonitorProfile radicsMonitorProfile;
    private RadiCSMonitorProfileHeader radicsMonitorProfileHeader;
    private FirmwareVersionAccess firmwareVersionAccess;
    private QuickImageCheckerAccess quickImageCheckerAccess;
    private NanaoLcd.PinPStatus displayPinPSubWindow = NanaoLcd.PinPStatus.UNKNOWN;
    private final int MAX_MONITOR_UDI_LENGTH = 34;

    public AbstractNanaoLcd(AbstractNanaoMonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final void addLutQualityDataList(List<LutQualityData> newData) throws ResourceException {
        for (LutQualityData data : newData) {
            // Key and value are cloned, so later changes to the caller's objects do not reach the
            // map. A repeated LutNumber overwrites the earlier entry.
            getLutQualityDataMap().put((LutNumber) data.getLutNumber().clone(), data.clone());
        }
        // Cached LUT identifiers are dropped after the map changes, so they are not served from
        // the state before this update.
        resetCachedLutIdentifiers();
    }

    @Override
    public final void checkActiveLutIdentifier() throws ResourceException {
        // Acts only when no LUT is active. The first non-null identifier in list order is
        // activated. An empty or all-null list leaves none active.
        if (getActiveLutIdentifier() == null) {
            for (LutIdentifier lutIdentifier : getLutIdentifiers()) {
                if (lutIdentifier != null) {
                    lutIdentifier.activate();
                    return;
                }
            }
        }
    }

    @Override
    public final void doSetColorDepth(ColorDepth colorDepth) {
        // Depth is fixed at 8 bit, so a request is only logged and then ignored.
        LogHelper.warn(this, "ColorDepth can not be set on %s", getClass().getName());
    }

    @Override
    public final Backlight getBacklight() {
        return backlight;
    }

    @Override
    public final void eraseAllLuts() throws ResourceException {}

    @Override
    public final Duration getBacklightOnTime() throws ResourceException {
        if (hasRegister(RegisterIdent.NANAO_REPLACE_BACKLIGHT)) {
            // Byte layout: bytes 0-1 are the hours, big-endian, and byte 2 is passed as the second
            // Duration field. For example, 0x01 0x2C 0xC8 gives 300 hours and 200, because the
            // 0xFF mask stops 0xC8 reading as -56. A reply shorter than 3 bytes throws
            // ArrayIndexOutOfBoundsException.
            final byte[] rawArray = getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_REPLACE_BACKLIGHT).read();
            final byte[] hourArray = new byte[2];
            System.arraycopy(rawArray, 0, hourArray, 0, hourArray.length);
            final long hours = Converter.longFromByteArray(hourArray, BIG_ENDIAN);
            return new Duration(hours, rawArray[2] & 0xFF);
        }
        return Duration.createInvalidValue();
    }

    @Override
    public final BacklightTechnology getBacklightTechnology() {
        return BacklightTechnology.UNKNOWN;
    }

    @Override
    public final RegisterValueChangedListener getCalibrationModeNumberChangedListener() {
        // Created once and reused, so every caller gets the same listener instance.
        if (null == calibrationModeNumberChangedListener) {
            calibrationModeNumberChangedListener =
                    new RegisterValueChangedListener() {

                        @Override
                        public void preWriteValue(
                                @SuppressWarnings("rawtypes") Register<?> register) {}

                        @Override
                        public void postWriteValue(
                                @SuppressWarnings("rawtypes") Register<?> register) {
                            try {
                                // After a new calibration mode number is written, the cached mode
                                // name is dropped so the next read fetches the name of the new
                                // mode.
                                getRegister(NanaoGammaModelTagRegister.class,
                                        RegisterIdent.NANAO_CALIBRATION_MODE_NAME)
                                        .resetCachedValue();
                            } catch (ResourceException e) {
                                LogHelper.error(RegisterValueChangedListener.class,
                                        "Reset cached value of BACKLIGHT_BRIGHTNESS failed");
                            }
                        }

                        @Override
                        public void preReadValue(
                                @SuppressWarnings("rawtypes") Register<?> register) {}

                        @Override
                        public void postProgValue(
                                @SuppressWarnings("rawtypes") Register<?> register) {}

                        @Override
                        public void preProgValue(
                                @SuppressWarnings("rawtypes") Register<?> register) {}

                    };
        }
        return calibrationModeNumberChangedListener;
    }

    @Override
    public final ColorDepth getColorDepth() {
        return ColorDepth._8BIT;
    }

    @Override
    public final NanaoCommAdapter getCommAdapter() throws ResourceException {
        // The adapter type is chosen once, from the class of the comm setting. An unsupported
        // setting throws and caches nothing, so the next call tries again.
        if (null == commAdapter) {
            CommSetting commSetting = getCommSetting();
            if (commSetting instanceof DDCSetting) {
                commAdapter = new NanaoDdcAdapter(((DDCSetting) commSetting).getBusAddress(),
                        ((DDCSetting) commSetting).getCommandBytes(),
                        ((DDCSetting) commSetting).getMaxReadWriteLength());
            } else if (commSetting instanceof NanaoUsbSetting) {
                commAdapter = new NanaoUsbAdapter();
            } else {
                throw new ResourceException("unexpected CommSetting: " + commSetting);
            }
        }
        return commAdapter;
    }

    @Override
    public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates()
            throws ResourceException {
        // Holds only the state read on the first call. Later register changes are not reflected.
        // The list is unmodifiable so callers cannot alter the cached copy.
        if (null == currentPossibleLuminanceCorrectionStates) {
            List<LuminanceCorrectionState> list = new ArrayList<LuminanceCorrectionState>();
            list.add(getLuminanceCorrectionState());
            currentPossibleLuminanceCorrectionStates = Collections.unmodifiableList(list);
        }
        return currentPossibleLuminanceCorrectionStates;
    }

    @Override
    public final String getDeviceType() throws ResourceException {
        // The type is read only once, then cached. Without the register, the default type is used.
        // With assertions enabled (-ea), the assert throws AssertionError first, so the default is
        // never assigned.
        if (null == deviceType) {
            if (hasRegister(RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE)) {
                NanaoSerialNumberAndTypeRegister s = getRegister(
                        NanaoSerialNumberAndTypeRegister.class, RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
                deviceType = s.read().getType();
            } else {
                LogHelper.warn(this, "Cannot determine exact deviceType -> return default value");
                assert false : "see logfile";
                deviceType = DEFAULT_DEVICE_TYPE;
            }
        }
        return deviceType;
    }

    @Override
    public final FrontSensor getFrontSensor() {
        return null;
    }

    @Override
    public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
        return luminanceCorrectionHandler;
    }

    @Override
    public final GctFormat getGctFormat() throws ClassCastException, ResourceException {
        // 256 input entries, with the output range capped at the monitor's LUT maximum level.
        return new GctFormat(256, new MaxValueGctOutputDepth(getLutMaxLevel()));
    }

    @Override
    public final String getLuminanceCorrectionModelString() {
        return "";
    }

    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
        if (!hasRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL)) {
            return LuminanceCorrectionState.DISABLED;
        } else {
            // Only the exact value 1 means enabled. Any other value, such as 2, reads as disabled,
            // the same as a missing register.
            boolean state =
                    (getNumberRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL).read().longValue() == 1L);
            return state ? LuminanceCorrectionState.ENABLED : LuminanceCorrectionState.DISABLED;
        }
    }

    @Override
    public final NanaoLutAccess getLutAccess() throws ResourceException {
        if (null == lutAccess) {
            lutAccess = new NanaoLutAccess(this);
        }
        return lutAccess;
    }

    @Override
    public final LutHandler getLutHandler() {
        return lutHandler;
    }

    @Override
    public final NanaoLutIdentifierAdapter getLutIdentifierAdapter() {
        if (null == lutIdentifierAdapter) {
            lutIdentifierAdapter = createNanaoLutIdentifierAdapter();
        }
        return lutIdentifierAdapter;
    }

    @Override
    public final LutQualityData getLutQualityData(LutNumber lutNumber) {
        return getLutQualityDataMap().get(lutNumber);
    }

    @Override
    public final RegisterValueChangedListener getLutSelectionChangedListener() {
        if (null == lutSelectionChangedListener) {
            lutSelectionChangedListener = new RegisterValueChangedListener() {

                @Override
                public void preWriteValue(@SuppressWarnings("rawtypes") Register<?> register) {}

                @Override
                public void postWriteValue(@SuppressWarnings("rawtypes") Register<?> register) {
                    try {
                        // After a LUT selection is written, the brightness and table-select caches
                        // are dropped so the next reads come from the monitor.
                        getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).resetCachedValue();
                        getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TABLESELECT)
                                .resetCachedValue();
                    } catch (ResourceException e) {
                        LogHelper.error(RegisterValueChangedListener.class,
                                "Reset cached value of BACKLIGHT_BRIGHTNESS failed");
                    }
                }

                @Override
                public void preReadValue(@SuppressWarnings("rawtypes") Register<?> register) {}

                @Override
                public void postProgValue(@SuppressWarnings("rawtypes") Register<?> register) {}

                @Override
                public void preProgValue(@SuppressWarnings("rawtypes") Register<?> register) {}

            };
        }
        return lutSelectionChangedListener;
    }

    @Override
    public final String getManufacturer() {
        return MANUFACTURER_NANAO;
    }

    @Override
    public final int getMaxGammaModelTagLength() throws ResourceException {
        if (hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NAME)) {
            NanaoGammaModelTagRegister reg = getRegister(NanaoGammaModelTagRegister.class,
                    RegisterIdent.NANAO_CALIBRATION_MODE_NAME);
            // The tag length is the size of the name register, or 0 when the monitor has no such
            // register.
            return reg.getSize();
        } else {
            return 0;
        }
    }

    @Override
    public final ColorType getMonitorColorType() {
        // The monitor profile is tried first, with its failures ignored, and EDID second. If
        // neither gives a type, nothing is cached and the next call tries again.
        if (monitorColorType == null) {
            try {
                readMonitorProfile();
            } catch (ResourceException e) {
            }
            if ((monitorColorType == null)) {
                EDIData edid = getDeviceSetting().getEdidData();
                if (edid == null) {
                    LogHelper.warn(this,
                            "Error getting color type! Will be set to GRAYSCALE.");
                    return ColorType.COLOR;
                } else {
                    monitorColorType =
                            edid.isColorMonitor() ? ColorType.COLOR : ColorType.GRAYSCALE;
                }
            }
        }
        return monitorColorType;
    }

    @Override
    public final MonitorMapperBrightnessAccess getMonitorMapperBrightnessAccess()
            throws ResourceException {
        // A new access object is built on every call, with a brightness range of 0 to 100.
        return new MonitorMapperBrightnessAccess(getRegisterForBrightnessRegulation(), 0, 100,
                1500);
    }

    @Override
    public final MonitorTechnology getMonitorTechnology() {
        return MonitorTechnology.LCD;
    }

    @Override
    public final Integer getMonitorWarmUpTime() {
        return 30;
    }

    @Override
    public void persistKeypadLock() throws ResourceException {
        // do nothing
    }

    @Override
    public final Integer getRegisterReadWriteRetryCount() {
        return null;
    }

    @Override
    public final ScreenMapper getScreenMapper() {
        // A new mapper is created on every call, not cached.
        return new NanaoLcdScreenMapper(this);
    }

    @Override
    public final String getSerialNumberString() throws ResourceException {
        String serial = null;
        if (hasRegister(RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE)) {
            NanaoSerialNumberAndTypeRegister s = getRegister(
                    NanaoSerialNumberAndTypeRegister.class, RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
            serial = s.read().getSerialNumber().toString();
        }
        // "Nothing" is returned instead of null when the register is absent.
        return serial != null ? serial : "Nothing";
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        return Arrays.asList(ColorDepth._8BIT);
    }

    @Override
    public final ThermalStabilityState getThermalStabilityState() throws ResourceException {
        // The self-diagnosis register is read each time, so the state reflects the monitor's
        // current report.
        NanaoSelfDiagnosisRegister register =
                getRegister(NanaoSelfDiagnosisRegister.class, RegisterIdent.NANAO_SELFDIAGNOSIS);
        if (register.read().isThermalStable()) {
            return ThermalStabilityState.REACHED;
        } else {
            return ThermalStabilityState.NOT_REACHED;
        }
    }

    @Override
    public final String getTypeIdentifier() throws ResourceException {
        return getDeviceType();
    }

    @Override
    public final Duration getWorkingHours() throws ResourceException {
        Duration readResult = getRegister(NanaoWorkingHoursRegister.class, RegisterIdent.WORKING_HOURS).read();
        return readResult;
    }

    @Override
    public final boolean hasBacklightSensor4() {
        return false;
    }

    @Override
    public final boolean isBacklightControlEnabled() {
        return true;
    }

    @Override
    public final boolean isBigEndian() {
        return BIG_ENDIAN;
    }

    @Override
    public final boolean isDeltaLutNeeded() throws ClassCastException, ResourceException {
        // Any calibration data type other than 0 needs a delta LUT.
        if (getCalibrationDataType() == 0) {
            return false;
        }

        return true;
    }

    @Override
    public final boolean isDimmedOut() throws ResourceException {
        // A backlight-off value of 0 means dimmed out. Any non-zero value reads as not dimmed.
        if (getNumberRegister(RegisterIdent.NANAO_BACKLIGHT_OFF).read().longValue() == 0L) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isDimOutSupported() {
        return true;
    }

    @Override
    public final boolean isDisableGctSupported() {
        return false;
    }

    @Override
    public final boolean isDpmsModeActive() {
        LogHelper.error(this,
                "Cannot determine DPMS mode for this monitor - returning not active.");
        return false;
    }

    @Override
    public final boolean isEdidWriteProtectionEnabled() {
        return true;
    }

    @Override
    public final boolean isEraseAllLutsSupported() throws ResourceException {
        return false;
    }

    public final boolean isKeypadLockable() throws ResourceException {
        // Either register is enough to support a keypad lock.
        if (hasRegister(RegisterIdent.OSD_LOCK) || hasRegister(RegisterIdent.NANAO_FLAGS)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean isKeypadLocked() throws ResourceException {
        // NANAO_FLAGS takes precedence when both registers exist. For OSD_LOCK, any non-zero value
        // counts as locked.
        if (hasRegister(RegisterIdent.NANAO_FLAGS)) {
            return getRegister(NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS).isKeypadLocked();
        } else if (hasRegister(RegisterIdent.OSD_LOCK)) {
            if (getNumberRegister(RegisterIdent.OSD_LOCK).read().longValue() != 0L) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean isPhysicalMonitorExchanged() throws ResourceException {
        // Any connection-check result other than TRUE, including null, counts as an exchanged
        // monitor without touching the serial register.
        if (!Boolean.TRUE.equals(isLastConnectionCheckSuccessful())) {
            return true;
        }
        NanaoSerialNumberAndTypeRegister register = getRegister(
                NanaoSerialNumberAndTypeRegister.class, RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
        if (register == null) {
            return false;
        } else if (!register.isCacheable()) {
            LogHelper
                    .error(this,
                            "The serial number register of a %s monitor should be cacheable.\nBecause it is not cacheable, we cannot decide if the physical monitor has been exchanged -> Will return false",
                            getDeviceType());
            return false;
        }
        // A failed read is taken as a sign that the monitor was swapped, and the method answers
        // true.
        try {
            String cachedSerialNumber = register.read().getSerialNumber();
            String actualSerialNumber = register.read().getSerialNumber();
            return !cachedSerialNumber.equals(actualSerialNumber);
        } catch (ResourceException e) {
            LogHelper
                    .error(this,
                            e,
                            "The ResourceException may be a result of an exchange of the monitor -> will return true");
            return true;
        }
    }

}
