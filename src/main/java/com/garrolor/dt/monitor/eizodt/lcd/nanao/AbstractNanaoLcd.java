/*
 * Drives a monitor through named device registers, looked up by RegisterIdent via hasRegister,
 * getRegister and getNumberRegister, covering identity, key locks, backlight, temperatures,
 * picture-in-picture, calibration patterns, file-system records and LUT programming. Most getters
 * first check hasRegister and fall back to a default, null or an exception when the register is
 * absent. Many setters write a value, sleep, then read it back to confirm. Color type, LUT max
 * level, revisions and calibration data type all come from one tag/length/data profile that
 * readMonitorProfile parses lazily into fields. File access first writes a select register naming
 * file, record and page, then reads or writes a data register in register-sized chunks.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import static com.garrolor.dt.commons.registerIdent.RegisterIdent.*;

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
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.DefaultLookUpTable;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.monitor.api.NoSuchRegisterException;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import java.io.UnsupportedEncodingException;

/**
 * Base class for concrete monitor types; subclasses supply the LUT identifier adapter through
 * createNanaoLutIdentifierAdapter. The helper objects and parsed profile values held in the fields
 * below are created on first use and cached per instance without any synchronization. Three inner
 * classes provide the backlight, luminance correction and LUT handler views returned by the
 * getters.
 */
public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {

    private static final String DEFAULT_DEVICE_TYPE = "NanaoLCD";
    private static final String MANUFACTURER_NANAO = "EIZO Nanao";
    /**
     * Byte order flag passed to Converter for multi-byte register values and reported by
     * isBigEndian; true means the most significant byte comes first.
     */
    private static final boolean BIG_ENDIAN = true;

    private AssetNumberAccess assetNumberAccess;
    /**
     * Null until readMonitorProfile succeeds, then 0 unless the profile carries tag 21;
     * isDeltaLutNeeded treats any non-zero value as needing a delta LUT.
     */
    private Integer calibrationDataType;
    private final Backlight backlight = new NanaoLcdBacklight();
    private RegisterValueChangedListener calibrationModeNumberChangedListener;
    private NanaoCommAdapter commAdapter;
    /**
     * Filled on the first call with the state read at that moment and never refreshed, so a later
     * change of the luminance correction register does not show up in it.
     */
    private List<LuminanceCorrectionState> currentPossibleLuminanceCorrectionStates;
    private String deviceType;
    private Map<Integer, Boolean> supportCalMode;
    private final LuminanceCorrectionHandler luminanceCorrectionHandler = new NanaoLcdLuminanceCorrectionHandler();
    private NanaoLutAccess lutAccess;
    private final LutHandler lutHandler = new NanaoLcdLutHandler();
    private NanaoLutIdentifierAdapter lutIdentifierAdapter;
    private NanaoLutIdentifierFactory lutIdentifiersFactory;
    /**
     * Set only from profile tag 2; stays null when the parsed profile has no such tag.
     */
    private Integer lutMaxLevel;
    /**
     * Created lazily as a Hashtable keyed by LUT number; it holds clones of the entries passed to
     * addLutQualityDataList, never the caller's objects.
     */
    private Map<LutNumber, LutQualityData> lutQualityDataMap;
    private RegisterValueChangedListener lutSelectionChangedListener;
    private ColorType monitorColorType;
    /**
     * Both revisions come from profile tag 3: the low four bits give panelCorrectRevision and the
     * bits above them give leaRevision.
     */
    private Integer panelCorrectRevision;
    private Integer leaRevision;
    private SelfQCAccess selfQCAccess;
    private NanaoPixelAnalyzerAccess nanaoPixelAnalyzerAccess;
    /**
     * The profile and its header are cached once read and never cleared in this class, so later
     * changes on the device are not picked up by the same instance.
     */
    private RadiCSMonitorProfile radicsMonitorProfile;
    private RadiCSMonitorProfileHeader radicsMonitorProfileHeader;
    private FirmwareVersionAccess firmwareVersionAccess;
    private QuickImageCheckerAccess quickImageCheckerAccess;
    /**
     * Remembers the sub-window state seen when calibration mode was switched on, so doPinPProcess
     * can restore it when calibration mode ends; UNKNOWN means nothing is remembered yet.
     */
    private NanaoLcd.PinPStatus displayPinPSubWindow = NanaoLcd.PinPStatus.UNKNOWN;
    private final int MAX_MONITOR_UDI_LENGTH = 34;

    public AbstractNanaoLcd(AbstractNanaoMonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * Stores a clone of each entry under a cloned LUT number, replacing any entry with an equal
     * number, then drops the cached LUT identifiers so they are rebuilt against the new data. An
     * empty list changes no entries but still clears the identifier cache.
     */
    @Override
    public final void addLutQualityDataList(List<LutQualityData> newData) throws ResourceException {
        for (LutQualityData data : newData) {
            getLutQualityDataMap().put((LutNumber) data.getLutNumber().clone(), data.clone());
        }
        resetCachedLutIdentifiers();
    }

    /**
     * Only acts when no LUT identifier is active: it activates the first non-null identifier from
     * getLutIdentifiers and stops. If all identifiers are null or the list is empty, nothing is
     * activated.
     */
    @Override
    public final void checkActiveLutIdentifier() throws ResourceException {
        if (getActiveLutIdentifier() == null) {
            for (LutIdentifier lutIdentifier : getLutIdentifiers()) {
                if (lutIdentifier != null) {
                    lutIdentifier.activate();
                    return;
                }
            }
        }
    }

    /**
     * Color depth is fixed at 8 bit for this class, so a request to change it is only logged as a
     * warning.
     */
    @Override
    public final void doSetColorDepth(ColorDepth colorDepth) {
        LogHelper.warn(this, "ColorDepth can not be set on %s", getClass().getName());
    }

    @Override
    public final Backlight getBacklight() {
        return backlight;
    }

    /**
     * Does nothing; isEraseAllLutsSupported returns false, and the LUT handler's eraseAllLuts is
     * empty as well.
     */
    @Override
    public final void eraseAllLuts() throws ResourceException {}

    /**
     * The register's first two bytes hold the hour count, big-endian, and the third byte, read
     * unsigned as 0 to 255, becomes Duration's second argument. Example: bytes 0x01 0x2C 0x1E give
     * 300 hours and 30 as the second field. Without the register an invalid Duration is returned.
     */
    @Override
    public final Duration getBacklightOnTime() throws ResourceException {
        if (hasRegister(RegisterIdent.NANAO_REPLACE_BACKLIGHT)) {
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

    /**
     * Built once and reused. After a write to the register it is attached to, it clears the cached
     * value of the calibration mode name register so the next read of that name goes to the
     * device; a failed reset is only logged. The other callbacks do nothing.
     */
    @Override
    public final RegisterValueChangedListener getCalibrationModeNumberChangedListener() {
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

    /**
     * Picks the adapter once from the comm setting type: a DDCSetting yields a DDC adapter built
     * from its bus address, command bytes and maximum read/write length, and a NanaoUsbSetting
     * yields a USB adapter. Any other type, null included since instanceof is false for null,
     * throws; nothing is cached then, so the next call tries again.
     */
    @Override
    public final NanaoCommAdapter getCommAdapter() throws ResourceException {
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

    /**
     * Holds exactly one element, the state read on the first call. The list is unmodifiable and is
     * not refreshed when the device state later changes.
     */
    @Override
    public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates()
            throws ResourceException {
        if (null == currentPossibleLuminanceCorrectionStates) {
            List<LuminanceCorrectionState> list = new ArrayList<LuminanceCorrectionState>();
            list.add(getLuminanceCorrectionState());
            currentPossibleLuminanceCorrectionStates = Collections.unmodifiableList(list);
        }
        return currentPossibleLuminanceCorrectionStates;
    }

    /**
     * Reads the type from the serial-number-and-type register once and caches it. If the register
     * is missing, a warning is logged, the assert fails when assertions are enabled, and otherwise
     * the default type string is cached and returned from then on.
     */
    @Override
    public final String getDeviceType() throws ResourceException {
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

    /**
     * No front sensor object is provided here; callers always get null.
     */
    @Override
    public final FrontSensor getFrontSensor() {
        return null;
    }

    @Override
    public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
        return luminanceCorrectionHandler;
    }

    /**
     * Describes 256 input entries whose output values are bounded by getLutMaxLevel, so the first
     * call may trigger a profile parse.
     */
    @Override
    public final GctFormat getGctFormat() throws ClassCastException, ResourceException {
        return new GctFormat(256, new MaxValueGctOutputDepth(getLutMaxLevel()));
    }

    @Override
    public final String getLuminanceCorrectionModelString() {
        return "";
    }

    /**
     * Reads the control register from the device; only the value 1 counts as enabled, and any
     * other value or a missing register gives DISABLED.
     */
    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
        if (!hasRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL)) {
            return LuminanceCorrectionState.DISABLED;
        } else {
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

    /**
     * Created once through the subclass hook; the same adapter is later handed to the LUT
     * identifier factory.
     */
    @Override
    public final NanaoLutIdentifierAdapter getLutIdentifierAdapter() {
        if (null == lutIdentifierAdapter) {
            lutIdentifierAdapter = createNanaoLutIdentifierAdapter();
        }
        return lutIdentifierAdapter;
    }

    /**
     * Matches by LutNumber equality and hash code; returns null when nothing was stored for that
     * number, and a null lutNumber makes the Hashtable throw NullPointerException.
     */
    @Override
    public final LutQualityData getLutQualityData(LutNumber lutNumber) {
        return getLutQualityDataMap().get(lutNumber);
    }

    /**
     * Built once and reused. After the watched register is written, it clears the cached backlight
     * brightness and then the table-select value, so the next reads of both go to the device. If
     * the first reset throws, the second is skipped and only an error is logged.
     */
    @Override
    public final RegisterValueChangedListener getLutSelectionChangedListener() {
        if (null == lutSelectionChangedListener) {
            lutSelectionChangedListener = new RegisterValueChangedListener() {

                @Override
                public void preWriteValue(@SuppressWarnings("rawtypes") Register<?> register) {}

                @Override
                public void postWriteValue(@SuppressWarnings("rawtypes") Register<?> register) {
                    try {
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

    /**
     * The maximum tag length is the byte size of the calibration mode name register; 0 when the
     * monitor lacks that register.
     */
    @Override
    public final int getMaxGammaModelTagLength() throws ResourceException {
        if (hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NAME)) {
            NanaoGammaModelTagRegister reg = getRegister(NanaoGammaModelTagRegister.class,
                    RegisterIdent.NANAO_CALIBRATION_MODE_NAME);
            return reg.getSize();
        } else {
            return 0;
        }
    }

    /**
     * Tries the profile first, where tag 1 sets the color type, and ignores a failed profile read.
     * If the profile gave no color type, the EDID color flag decides and that result is cached.
     * With neither source available it returns COLOR without caching, so the next call tries both
     * sources again.
     */
    @Override
    public final ColorType getMonitorColorType() {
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

    /**
     * A new access object is built on every call around the register used for brightness
     * regulation, so no state is kept between calls.
     */
    @Override
    public final MonitorMapperBrightnessAccess getMonitorMapperBrightnessAccess()
            throws ResourceException {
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
        return new NanaoLcdScreenMapper(this);
    }

    /**
     * Returns the literal text Nothing when the serial-number-and-type register is missing, never
     * null.
     */
    @Override
    public final String getSerialNumberString() throws ResourceException {
        String serial = null;
        if (hasRegister(RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE)) {
            NanaoSerialNumberAndTypeRegister s = getRegister(
                    NanaoSerialNumberAndTypeRegister.class, RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
            serial = s.read().getSerialNumber().toString();
        }
        return serial != null ? serial : "Nothing";
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        return Arrays.asList(ColorDepth._8BIT);
    }

    /**
     * Reads the self-diagnosis register from the device on each call and maps its thermal flag to
     * REACHED or NOT_REACHED.
     */
    @Override
    public final ThermalStabilityState getThermalStabilityState() throws ResourceException {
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
        return getRegister(NanaoWorkingHoursRegister.class, RegisterIdent.WORKING_HOURS).read();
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

    /**
     * True for any non-zero calibration data type; that type comes from profile tag 21 and
     * defaults to 0, and the first call may parse the profile.
     */
    @Override
    public final boolean isDeltaLutNeeded() throws ClassCastException, ResourceException {
        if (getCalibrationDataType() == 0) {
            return false;
        }

        return true;
    }

    /**
     * The backlight-off register uses an inverted sense: 0 means dimmed out, any other value means
     * the backlight is on. setDimmedOut writes the matching 0 or 1.
     */
    @Override
    public final boolean isDimmedOut() throws ResourceException {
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

    /**
     * Lockable when either lock mechanism exists, the OSD lock register or the flags register.
     */
    public final boolean isKeypadLockable() throws ResourceException {
        if (hasRegister(RegisterIdent.OSD_LOCK) || hasRegister(RegisterIdent.NANAO_FLAGS)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The flags register takes priority when both exist. For the OSD lock register any non-zero
     * value counts as locked, which covers both the menu value 1 and the child value 2 used by
     * getKeyLockState.
     */
    @Override
    public final boolean isKeypadLocked() throws ResourceException {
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

    /**
     * A failed or unknown last connection check counts as an exchange. Otherwise the serial number
     * cached in the register is compared with a fresh device read; a difference, or a read
     * failure, means exchanged. A missing or non-cacheable register gives false, since there is no
     * cached value to compare against.
     */
    @Override
    public final boolean isPhysicalMonitorExchanged() throws ResourceException {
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
        try {
            // The cached value is taken first, before read queries the device for the current
            // serial number.
            String cachedSerialNumber = register.getValue().getSerialNumber();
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

    /**
     * Validates the data, stores its LUT quality data (which also clears cached LUT identifiers),
     * then builds one lookup table for each entry whose gamma model data is absent or has a valid
     * type. Each table combines the entry's LUT identifier with the current display response
     * function and GCT format, and all tables are programmed in a single progLut call; with no
     * qualifying entries an empty array is passed.
     */
    @Override
    public final void programCalibrationData(
            final CalibrationData calibrationData)
        throws ResourceException,
               FunctionException {

        validateGeneralPurposeData( calibrationData );
        final List<LutQualityData> newLutQualityData = calibrationData.getUnmodifiableLutQualityDataList();
        addLutQualityDataList( newLutQualityData );

        final List<ProgrammableLookUpTable> tables = new ArrayList<ProgrammableLookUpTable>();
        for ( final LutQualityData lutCalibrationData : newLutQualityData ) {
            // skip calibration data if set with invalid gammaModelType
            if ( lutCalibrationData.getGammaModelData() != null && !lutCalibrationData.getGammaModelData().isGammaModelTypeValid() )
                continue;
            final LutNumber lutNumber = lutCalibrationData.getLutNumber();
            // The identifier cache was reset by addLutQualityDataList above, so this lookup works
            // on identifiers rebuilt with the new quality data.
            final NanaoLutIdentifier lutIdentifier = this.getLutIdentifier( lutNumber );
            tables.add( new DefaultLookUpTable( lutIdentifier, getDisplayResponseFunction(), getGctFormat() ) );
        }

        getLutAccess().progLut( tables.toArray( new ProgrammableLookUpTable[tables.size()] ) );
    }

    /**
     * Parses the profile register as a sequence of tag byte, length byte and data bytes, ending at
     * 0xFF or the end of the array. calibrationDataType and supportCalMode are reset only after
     * the register read succeeds. Parsing stops early on a non-positive tag, a zero length, or
     * data running past the array; fields set before that point keep their values. Entries longer
     * than 8 bytes, which cannot fit into a long, are logged and skipped.
     */
    private void readMonitorProfile() throws ClassCastException, ResourceException {

        final byte[] profile = getRegister( DefaultByteRegister.class, RegisterIdent.NANAO_MONITOR_PROFILE ).read();
        int pos = 0;
        this.calibrationDataType = 0;
        this.supportCalMode = new HashMap<Integer, Boolean>();

        // tag / length / data entries, terminated by 0xFF
        while ( pos < profile.length && profile[pos] != -1 ) {
            final byte tag = profile[pos++];
            // A tag as the very last byte leaves no length byte to read, so parsing ends there.
            if ( pos >= profile.length )
                break;
            // The length is read unsigned, giving 0 to 255.
            final int length = profile[pos++] & 0xff;
            // Java bytes are signed, so tags 0x80 to 0xFE are negative and stop the loop just like
            // tag 0. Example: bytes 01 01 01 FF give tag 1, length 1 and value 1, which sets
            // COLOR, and then 0xFF ends parsing.
            if ( tag <= 0 || length == 0 || pos + length > profile.length )
                break;
            final byte[] data = new byte[length];
            System.arraycopy( profile, pos, data, 0, length );
            pos += length;

            if ( length > 8 ) {
                final StringBuilder msg = new StringBuilder( "Unused tag: " );
                msg.append( tag );
                msg.append( " -" );
                for ( final byte b : data ) {
                    msg.append( " " );
                    msg.append( b );
                }
                LogHelper.debug( NanaoLcd.class, msg.toString() );
                continue;
            }

            // The 1 to 8 data bytes are combined big-endian into one value. Example: data 03 FF
            // gives 1023, which tag 2 would store as the LUT max level.
            final long value = Converter.longFromByteArray( data, true );
            switch ( tag ) {
                case 1:
                    // Value 0 means grayscale; any other value means color.
                    this.monitorColorType = value == 0L ? ColorType.GRAYSCALE : ColorType.COLOR;
                    continue;
                case 2:
                    this.lutMaxLevel = (int) value;
                    continue;
                case 3:
                    this.panelCorrectRevision = (int) (value & 0xfL);
                    // Example: value 0x35 gives panel correction revision 5 and lea revision 3.
                    this.leaRevision = (int) (value & ~0xfL) >> 4;
                    continue;
                case 5:
                    // result is not used
                    Long.toBinaryString( Converter.longFromByteArray( data, false ) );
                    continue;
                case 21:
                    this.calibrationDataType = (int) value;
                    continue;
                // Tags other than 1, 2, 3, 5 and 21 are only logged at debug level and parsing
                // moves on to the next entry.
                default:
                    if ( this.calibrationDataType == null )
                        this.calibrationDataType = 0;
                    LogHelper.debug( NanaoLcd.class, "Unknown tag: " + tag + " - " + value );
                    continue;
            }
        }
    }

    /**
     * Parses the profile only while the field is still null; after a successful parse it holds at
     * least 0, so the unboxing on return sees a value.
     */
    private final int getCalibrationDataType() throws ClassCastException, ResourceException {
        if ( calibrationDataType == null ) {
            readMonitorProfile();
        }
        return calibrationDataType;
    }

    /**
     * Creates NANAO's hard coded registers; there are none at present.
     * 
     * @return an empty collection
     */
    @Override
    protected final Collection<Register<?>> createHardCodedRegisters() {
            
        final Collection< Register< ? >> registers = new ArrayList<Register<?>>();

        return registers;
    }

    /**
     * Delegates to the lazily created factory, which is built from this monitor and its LUT
     * identifier adapter.
     */
    @Override
    protected final List<NanaoLutIdentifier> createLutIdentifiers() throws ResourceException {

        final NanaoLutIdentifierFactory lutIdentifierFactory = getLutIdentifiersFactory();

        if ( lutIdentifierFactory == null )
            return Collections.emptyList();

        return lutIdentifierFactory.createLutIdentifiers();
    }

    /**
     * Subclass hook called once by getLutIdentifierAdapter; its result is also passed to the LUT
     * identifier factory when that factory is created.
     */
    protected abstract NanaoLutIdentifierAdapter createNanaoLutIdentifierAdapter();

    /**
     * Logs a warning on each call, then returns a provider whose version lookup yields null for
     * every monitor component.
     */
    @Override
    protected final VersionProvider createVersionProvider() {
        LogHelper.warn( this, "NanaoLcd#createVersionProvider is not implemented yet!" );
        return new AbstractVersionProvider(this) {
            @Override
            protected Version doGetVersion( MonitorComponent monitorComponent ) throws ResourceException {
               return null;
            }
        };
    }

    /**
     * The connection counts as alive when the serial-number-and-type register can be read with no
     * progress listeners; any ResourceException means not connected.
     */
    @Override
    protected final boolean doCheckConnection() {
        try {
            getRegister( RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE).read( 0, new ProgressListener[0] );
            return true;
        } catch ( final ResourceException e ) {
            return false;
        }
    }

    @Override
    protected final void doDisableGct() throws UnsupportedOperationException {
        throw new UnsupportedOperationException( "doDisableGct isn't supported on NanaoLcd" );
    }

    /**
     * For grayscale monitors, builds one entry from the device: a display response function from
     * the QC table in S_ROM scaled to luminance, and a two-point backlight response function from
     * the brightness parameters. For other color types the returned list is empty.
     */
    @Override
    protected final Collection< GeneralPurposeData > doGetGeneralPurposeData() throws ResourceException {
        final List<GeneralPurposeData> generalPurposeDataList = new ArrayList<GeneralPurposeData>();

        final List<LuminanceCorrectionState> possibleLuminanceCorrectionStates = luminanceCorrectionHandler != null ? luminanceCorrectionHandler
                .getCurrentPossibleLuminanceCorrectionStates() : Collections.<LuminanceCorrectionState>emptyList();

        final CalibrationData readCalibrationData = null;

        // read data from calibration data
        if ( readCalibrationData != null ) {

            for ( final LuminanceCorrectionState lcs : getCurrentPossibleLuminanceCorrectionStates() ) {
                final DisplayResponseFunction drf = readCalibrationData.getNaturalResponseFunction( lcs );
                final BacklightResponseFunction brf = readCalibrationData.getBacklightResponseFunction( lcs );

                if ( drf == null && brf == null )
                    continue;

                final GeneralPurposeData generalPurposeData = new GeneralPurposeData( brf, drf );
                generalPurposeData.setLuminanceCorrectionState( lcs );
                generalPurposeDataList.add( generalPurposeData );
            }

            return generalPurposeDataList;

            // read data from device (monochrome devices)
        } else if ( getMonitorColorType() == ColorType.GRAYSCALE ) {

            LuminanceCorrectionState lcs;
            // ENABLED is used only if the possible states include it; with the single-element
            // cached list that is the state read on the first call to
            // getCurrentPossibleLuminanceCorrectionStates.
            if ( getCurrentPossibleLuminanceCorrectionStates().contains( LuminanceCorrectionState.ENABLED ) ) {
                lcs = LuminanceCorrectionState.ENABLED;
            } else {
                lcs = LuminanceCorrectionState.DISABLED;
            }

            final Word[][] naturalResponse = getLutAccess().readLUT( NanaoLutAccess.TableDestination.S_ROM, NanaoLutAccess.TableApplication.QC );
            // At least one table row is required; with none, a VerifierException is thrown before
            // anything is built.
            Verify.arrayLength( "NaturalResponse", naturalResponse, 1, VerifierException.class );

            final NanaoBrightnessParameters brightnessParameters = new NanaoBrightnessParameters( getRegister( DefaultByteRegister.class, (RegisterIdent.NANAO_BRIGHTNESS_PARAMETERS ) ).read() );

            final Word[] naturalResponse0 = naturalResponse[0];
            // The factor maps the last table entry onto the maximum luminance. Example: last entry
            // 1023 and maximum luminance 500 give a factor of 500/1023, so an entry of 512 becomes
            // about 250.2.
            final double lutToLuminanceFactor = brightnessParameters.getLuminanceMax().doubleValue() / naturalResponse0[naturalResponse0.length - 1].doubleValue();
            final DisplayResponseFunction drf = new DisplayResponseFunction();
            drf.setLuminanceCorrectionState( lcs );

            // Index i is used as the 8-bit gray level for table entry i.
            for ( int i = 0; i < naturalResponse0.length; i++ ) {
                drf.put( ColorValueMonochrome.createFrom8Bit( i ), new LuminanceValue( naturalResponse0[i].doubleValue() * lutToLuminanceFactor ) );
            }

            final BacklightResponseFunction brf = new BacklightResponseFunction();
            brf.setLuminanceCorrectionState( lcs );
            // Two points: photo sensor minimum maps to the minimum luminance and maximum to
            // maximum; longValue truncates both luminance values to whole numbers.
            brf.put( brightnessParameters.getPhotoSensorMin().longValue(), new LuminanceValue( brightnessParameters.getLuminanceMin().longValue() ) );
            brf.put( brightnessParameters.getPhotoSensorMax().longValue(), new LuminanceValue( brightnessParameters.getLuminanceMax().longValue() ) );

            final GeneralPurposeData generalPurposeData = new GeneralPurposeData( brf, drf );

            generalPurposeData.setLuminanceCorrectionState( lcs );

            generalPurposeDataList.add( generalPurposeData );

            return generalPurposeDataList;
        } else {
            return generalPurposeDataList;
        }
    }

    @Override
    protected final Timing doGetTiming() {
        return null;
    }

    @Override
    protected final void doResetCachedGeneralPurposeData() {
        // Nothing to do.
    }

    @Override
    protected final Class<? extends CommProtocol> getDefaultCommProtocolClass() {
        return NanaoProtocol.class;
    }

    /**
     * Only the serial-number-and-type register is reported as affecting the device id, matching
     * the register doCheckConnection and isPhysicalMonitorExchanged read.
     */
    @Override
    protected final Collection< RegisterIdent > getIdentsOfDeviceIdAffectingRegisters() {
        final Collection<RegisterIdent> registerIdents = new HashSet<RegisterIdent>();
        registerIdents.add(RegisterIdent.NANAO_SERIAL_NUMBER_AND_TYPE);
        return registerIdents;
    }

    /**
     * Parses the profile while the level is still null; a value to return exists only when the
     * profile carries tag 2, and each call without it parses again.
     */
    @Override
    public final int getLutMaxLevel() throws ClassCastException, ResourceException {
    	if ( lutMaxLevel == null ) {
    		readMonitorProfile();
    	}
    	return lutMaxLevel;
    }

    /**
     * Built once from this monitor and its LUT identifier adapter; both createLutIdentifiers here
     * and the inner LUT handler use this same factory.
     */
    protected final NanaoLutIdentifierFactory getLutIdentifiersFactory() {

        if ( lutIdentifiersFactory == null )
            lutIdentifiersFactory = new NanaoLutIdentifierFactory( this, getLutIdentifierAdapter() );

        return lutIdentifiersFactory;
    }

    /**
     * A Hashtable rejects null keys and null values, so every stored LUT number and quality data
     * clone must be non-null.
     */
    private Map<LutNumber, LutQualityData> getLutQualityDataMap() {
        if ( lutQualityDataMap == null )
            lutQualityDataMap = new Hashtable<LutNumber, LutQualityData>();

        return lutQualityDataMap;
    }

    /**
     * Lists the same four register pages, in the same order, as getNanaoRegisterItemGroups, but as
     * classes; that method returns fresh instances instead.
     */
    protected final List<Class<? extends RegisterItemGroup>> getNanaoRegisterItemGroupClassList() {

        final List< Class<? extends RegisterItemGroup>> registerItemGroupList = new ArrayList<Class<? extends RegisterItemGroup>>();

        registerItemGroupList.add( Page0x0082NanaoItemGroup.class );
        registerItemGroupList.add( Page0xFF00NanaoItemGroup.class );
        registerItemGroupList.add( Page0xFF01NanaoItemGroup.class );
        registerItemGroupList.add( Page0xFF02NanaoItemGroup.class );

        return registerItemGroupList;
    }

    @Override
    protected final boolean isLutIdentifierCompletionRequired() {
        return false;
    }

    @Override
    protected final void onLeaseComm() {
        // Nothing to do.
    }

    @Override
    protected final void setGctDisabled() {
        // Nothing to do.
    }

    @Override
    public void programCurrentLutSelection() {
        // Nothing to do
    }

    @Override
    public void resetBacklightOnHours() throws ResourceException {
        // Nothing to do
    }

    /**
     * Read-modify-write: reads the current duration, zeroes hours and minutes, and writes it back,
     * so any other fields of the Duration keep the values read from the device.
     */
    @Override
    public final void resetWorkingHours() throws ResourceException {
        // (hours == 0 , minutes == 0)
        final com.garrolor.dt.commons.environment.Duration time = getRegister(
                NanaoWorkingHoursRegister.class, RegisterIdent.WORKING_HOURS).read();
        time.setHours( 0L );
        time.setMinutes( 0 );
        getRegister(
                NanaoWorkingHoursRegister.class, RegisterIdent.WORKING_HOURS).write( time );
    }

    /**
     * Only logs a warning; the true result does not mean that anything on the device changed.
     */
    @Override
    public final boolean setBacklightControlEnabled(
            final boolean state) {
        LogHelper.warn( this, "NanaoLcd#setBacklightControlEnabled is not supported!" );
        return true;
    }

    /**
     * Handles the picture-in-picture sub-window before writing the start/stop flag: on enable a
     * shown sub-window is hidden first, on disable the remembered state is restored. The flag
     * written is 1 to start and 0 to stop.
     */
    @Override
    public final void setCalibrationMode(
            final boolean enable)
        throws ResourceException {

        doPinPProcess( enable );
        final long flag = enable ? 1 : 0;
        getNumberRegister( RegisterIdent.NANAO_CALIBRATION_START_STOP ).write( flag );
    }

    /**
     * On enable, reads the status only if nothing is remembered yet and hides the sub-window when
     * it was shown, so repeated enables keep the first remembered state. On disable, shows or
     * hides it to match the remembered state and then forgets it, except that
     * NOT_SUPPORT_OR_NOT_USE stays remembered so later enables skip the status read. Any exception
     * from setPinPWindow is swallowed.
     */
    private void doPinPProcess(final boolean enable) {
        Boolean enablePinP = null;
        if(enable) {
            if( PinPStatus.UNKNOWN.equals( this.displayPinPSubWindow ) ) {
                this.displayPinPSubWindow = getPinPStatus();
                if( PinPStatus.SHOW.equals( this.displayPinPSubWindow ) ) {
                    enablePinP = false;
                }
            }
        } else {
            // Example: with SHOW remembered, disabling calls setPinPWindow(true) and resets the
            // state to UNKNOWN; with UNKNOWN remembered, nothing is written.
            switch( this.displayPinPSubWindow ) {
                case SHOW:
                    enablePinP = true;
                    break;
                case HIDE:
                    enablePinP = false;
                    break;
                default:
                    break;
            }
            if( !PinPStatus.NOT_SUPPORT_OR_NOT_USE.equals( this.displayPinPSubWindow ) ) {
                this.displayPinPSubWindow = PinPStatus.UNKNOWN;
            }
        }
        if( enablePinP != null ) {
            try{
                setPinPWindow( enablePinP );
            } catch( final Exception ignore  ) {
                // ignored
            }
        }
    }

    /**
     * Writes 0 to switch the backlight off and 1 to switch it on, the same inverted sense
     * isDimmedOut reads.
     */
    @Override
    public final void setDimmedOut(
            final boolean dimmedOut)
        throws ResourceException {

        if ( dimmedOut ) {
            getNumberRegister( RegisterIdent.NANAO_BACKLIGHT_OFF ).write( 0L );
        } else {
            getNumberRegister( RegisterIdent.NANAO_BACKLIGHT_OFF ).write( 1L );
        }
    }

    /**
     * Write protection cannot be switched off here: enabling is accepted and does nothing,
     * disabling throws.
     */
    @Override
    public final void setEdidWriteProtectionEnabled(
            final boolean enabled)
        throws ResourceException {

        if ( !enabled )
            throw new ResourceException("Disable EDID write protection not possible for NANAO;");
    }

    /**
     * Uses the flags register first, like isKeypadLocked. With only the OSD lock register, locking
     * writes 2, which getKeyLockState reads back as KEYLOCK_CHILD, and unlocking writes 0. With
     * neither register, nothing happens.
     */
    @Override
    public final void setKeypadLocked(
            final boolean keypadLocked)
            throws VerifierException,
        ResourceException {

        if ( hasRegister( RegisterIdent.NANAO_FLAGS ) ) {
            getRegister( NanaoFlagsRegister.class, (RegisterIdent.NANAO_FLAGS )).setKeypadLock( keypadLocked );
        } else if (hasRegister( RegisterIdent.OSD_LOCK )) {
            if (keypadLocked)
                getNumberRegister( RegisterIdent.OSD_LOCK ).write( 2L );
            else
                getNumberRegister( RegisterIdent.OSD_LOCK ).write( 0L );
        }
    }

    /**
     * Two independent steps. First, if the state differs from the device and the control register
     * exists, it writes 0 for DISABLED or 1 for ENABLED. Then, if the due TC status register
     * exists and does not hold the initial/unknown value, it writes the matching DISABLE or ENABLE
     * status; this second step runs even when the first step changed nothing.
     */
    @Override
    public final void setLuminanceCorrectionState(
            final LuminanceCorrectionState luminanceCorrectionState,
            final boolean programCalibrationData )
        throws ResourceException {

        if ( !getLuminanceCorrectionState().equals( luminanceCorrectionState ) ) {
            final RegisterIdent registerIdent = RegisterIdent.LUMINANCE_CORRECTION_CONTROL;
            if ( hasRegister( registerIdent ) ) {
                switch ( luminanceCorrectionState ) {

                    case DISABLED:
                        getNumberRegister( registerIdent ).write( 0L );
                        break;
                    case ENABLED:
                        getNumberRegister( registerIdent ).write( 1L );
                        break;
                    default:
                        throw new IllegalArgumentException( "Unsupported luminanceCorrectionState: " + luminanceCorrectionState );
                }
            }
        }
        if ( hasRegister( RegisterIdent.NANAO_DUE_TC_STATUS ) ) {
            final NumberRegister dueTcRegister = getNumberRegister( RegisterIdent.NANAO_DUE_TC_STATUS );
            if(luminanceCorrectionState == null) {
                throw new IllegalArgumentException( "Unsupported luminanceCorrectionState: " + luminanceCorrectionState );
            }
            final TcStatus currentDueTcStatus = getDueTcStatus();
            // getDueTcStatus maps 255 to INITIAL_STATUS_OR_UNKNWON_ERROR; in that case the
            // register is left untouched.
            if(!currentDueTcStatus.equals( TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR ) ) {
                switch ( luminanceCorrectionState ) {
                    case DISABLED:
                        dueTcRegister.write( TcStatus.DISABLE.getValue() );
                        break;
                    case ENABLED:
                        dueTcRegister.write( TcStatus.ENABLE.getValue() );
                        break;
                    default:
                        throw new IllegalArgumentException( "Unsupported luminanceCorrectionState: " + luminanceCorrectionState );
                }
            }
        }
    }

    @Override
    public final void setThermalStabilityStateReached() {
        // Nothing to do.
    }

    protected final List<RegisterItemGroup> getNanaoRegisterItemGroups() {
        final List<RegisterItemGroup> itemGroups = new LinkedList<RegisterItemGroup>();
        itemGroups.add( new Page0x0082NanaoItemGroup() );
        itemGroups.add( new Page0xFF00NanaoItemGroup() );
        itemGroups.add( new Page0xFF01NanaoItemGroup() );
        itemGroups.add( new Page0xFF02NanaoItemGroup() );
        return itemGroups;
    }

    /**
     * Checks whether both G5 identify registers are present.
     * 
     * @return true if both registers exist, false otherwise or on access errors
     */
    protected final boolean isG5() {
        try {
            if (hasRegister(RegisterIdent.NANAO_IDENTIFY_G5_R1)
                    && hasRegister(RegisterIdent.NANAO_IDENTIFY_G5_R2)) {
                return true;
            }
        } catch (ResourceException e) {
        }
        return false;
    }

    ///////////////////////////////////
    /////*** Power Selection ***/////
    ///////////////////////////////////
    @Override
    public boolean getPowerSelection() throws ResourceException {
    	// Power selection reads as on only when the register holds 1; a missing register reads as
    	// off. The temperature getters below return null while this reads off.
    	if ( hasRegister(RegisterIdent.NANAO_POWER_SELECT) ) {
    		return getNumberRegister(RegisterIdent.NANAO_POWER_SELECT).read().longValue() == 1;
    	} else {
    		return false;
    	}
    }

	/**
	 * Writes 1 or 0, waits 100 ms and reads back, up to three times, returning true on the first
	 * matching read-back. When all three tries fail or the register is missing, it prints a
	 * message to standard error and returns false.
	 */
	@Override
	public boolean setPowerSelection(boolean powerSelect) throws ResourceException {

		final int RETRY_COUNT = 3;
		RegisterIdent registerIdent = RegisterIdent.NANAO_POWER_SELECT;
		if (hasRegister(registerIdent)) {
			NumberRegister numberRegister = getNumberRegister(registerIdent);
			Long setValue = powerSelect ? 1L : 0L;

			for (int i = 0; i < RETRY_COUNT; i++) { // retry
				numberRegister.write(setValue);
				sleep(100);
				if (numberRegister.read().equals(setValue)) {
					return true;
				}
			}
			System.err.println("Failed to set power selection.");
			return false;
		}
		System.err.println("This monitor doesn't support NANAO_POWER_SELECT command.");
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final AssetNumberAccess getAssetNumberAccess() throws ResourceException {
		// Null when the asset number register is absent. The access object is created once; if
		// getRegister throws NoSuchRegisterException it stays null with a warning logged, so the
		// next call tries again.
		if (!hasRegister(RegisterIdent.ASSET_NUMBER)) {
			return null;
		}
		if (assetNumberAccess == null) {
			try {
				// Use DefaultByteRegister Register to access a register made of bytes.
				DefaultByteRegister register = getRegister(DefaultByteRegister.class, RegisterIdent.ASSET_NUMBER);
				assetNumberAccess = new NanaoAssetNumberAccess(register);
			} catch (NoSuchRegisterException e) {
				LogHelper.warn(this, "register ASSET_NUMBER not available");
			}
		}
		return assetNumberAccess;
	}

	/**
	 * Delay used between writes and read-backs throughout this class, delegating to
	 * ThreadHelper.uninterruptableSleep with milliseconds.
	 */
	public void sleep(long time) {
		ThreadHelper.uninterruptableSleep(time);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setCalPG(CalPGSetting calPGSetting) throws ResourceException {
		// Writes the 16-byte pattern built from the setting, then reports whether the read-back
		// matches. A missing register, a null setting or a null state prints a message to standard
		// error and returns false without any write.
		RegisterIdent registerIdent = RegisterIdent.NANAO_CALPG;
		String err = "";
		if (hasRegister(registerIdent)) {
			if (calPGSetting != null) {
				if (calPGSetting.getCalPGState() != null) {
					byte[] setData = convertCalPGSettingToByteArray(calPGSetting);
					getRegister(DefaultByteRegister.class, registerIdent).write(setData);
					return isSuccessfullySetCalPG(setData);
				}
				err = "The specified CalPGSetting.CalPgState is null!";
			} else {
				err = "The specified CalPGSetting is null!";
			}
		} else {
			err = "This monitor doesn't support NANAO_CALPG command.";
		}
		System.err.println(err);
		return false;
	}

	/**
	 * Checks whether the CALPG command was successfully set.
	 *
	 * <p> Waits 200 ms, then reads the register back. When the pattern was switched off, only the
	 * first byte is compared; otherwise the state and color bytes are compared with "setData".
	 *
	 * @param setData  Data to set
	 * @return true  if the process was successful, false otherwise.
	 * @throws ResourceException When an exception occurs in accessing the register.
	 */
	private boolean isSuccessfullySetCalPG(byte[] setData) throws ResourceException {
		boolean result = false;

		ThreadHelper.uninterruptableSleep(200);

		byte[] getData = getRegister(DefaultByteRegister.class,
				RegisterIdent.NANAO_CALPG)
				.read();

		// State byte 0 is what convertCalPGSettingToByteArray produces for CALPG_OFF, where the
		// color bytes are zero and so are not compared.
		if (setData[0] == (byte) 0x00) {
			if (getData[0] == (byte) 0x00) {
				result = true;
			}
		} else {
			if (setData[0] == getData[0] &&
					setData[1] == getData[1] &&
					setData[2] == getData[2] &&
					setData[3] == getData[3]) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Performs a conversion to bytes to be handled in the register from the data of CALPGSetting.
	 *
	 * @param calPGSetting The data to convert.
	 * @return the converted bytes.
	 */
	private byte[] convertCalPGSettingToByteArray(CalPGSetting calPGSetting) {
		// Layout: byte 0 is the state code 1 to 4, bytes 1 to 3 red, green and blue, bytes 4, 6, 8
		// and 10 start the x, y, width and height as big-endian shorts, and bytes 12 to 15 stay
		// zero. CALPG_OFF returns all zeros before the color and rectangle are read, so they are
		// not needed for that state.
		byte[] data = new byte[16];

		switch (calPGSetting.getCalPGState()) {
			case CALPG_OFF:
				return data;
			case CALPG_RELATIVE:
				data[0] = 1;
				break;
			case CALPG_RELATIVE_BLANK:
				data[0] = 2;
				break;
			case CALPG_ABSOLUTE:
				data[0] = 3;
				break;
			case CALPG_ABSOLUTE_BLANK:
				data[0] = 4;
				break;
			default:
				break;
		}

		// Color components are cast to byte, so 128 to 255 are stored as their two's-complement
		// byte; isSuccessfullySetCalPG compares those same byte values.
		data[1] = (byte) calPGSetting.getColor().getRed();
		data[2] = (byte) calPGSetting.getColor().getGreen();
		data[3] = (byte) calPGSetting.getColor().getBlue();

		// It's just for readability.
		int indexOfPositionX = 4;
		int indexOfPositionY = 6;
		int indexOfLength = 8;
		int indexOfHeight = 10;

		// Example: x 1920 is 0x0780, stored as 0x07 0x80 at offsets 4 and 5.
		byte[] posX = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getLocation().x), true);
		System.arraycopy(posX, 0, data, indexOfPositionX, posX.length);
		byte[] posY = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getLocation().y), true);
		System.arraycopy(posY, 0, data, indexOfPositionY, posY.length);
		byte[] width = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getWidth()), true);
		System.arraycopy(width, 0, data, indexOfLength, width.length);
		byte[] height = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getHeight()), true);
		System.arraycopy(height, 0, data, indexOfHeight, height.length);

		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showOsd(long millis) throws ResourceException {
		// With a positive duration it writes 0x8000, waits 200 ms, writes 0x4000 and waits millis;
		// in every case it ends by writing 0x8000. Zero or negative millis performs only that
		// final write. Without the register a message goes to standard error.
		if (hasRegister(RegisterIdent.NANAO_VITUALKEY)) {
			NumberRegister numRegister = getNumberRegister(RegisterIdent.NANAO_VITUALKEY);
			long msecSleep = 200;

			if (millis > 0) {
				numRegister.write(0x8000L);
				sleep(msecSleep);
				numRegister.write(0x4000L);
				sleep(millis);
			}
			numRegister.write(0x8000L);
		} else {
			System.err.println("This montior doesn't support NANAO_VITUALKEY.");
		}
	}

	/**
	 * Confirms whether the product supports BioMetal.
	 *
	 * @return true when the product supports BioMetal, false otherwise
	 * @throws ResourceException Access error occurred
	 */
	@Override
	public final boolean isBioMeatalSensorSupported() throws ResourceException {
		// The sensor device value is spread into 16 entries where index i holds bit i. Supported
		// when bit 2 or bit 3 is set and bit 10 is set. Example: 0x0404 sets bits 2 and 10, so the
		// result is true.
		if (hasRegister(RegisterIdent.NANAO_SENSOR_DEVICE)) {
			Long value = getNumberRegister(RegisterIdent.NANAO_SENSOR_DEVICE).read();
			byte[] buf = convertToByteArrayFromLongValue(value, 16);

			// Confirm that the sensor unit has BioMetal and ready for use.
			if ((buf[2] == 0x01 || buf[3] == 0x01) && buf[10] == 0x01) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts from Long Value retrieved from the register to a byte array
	 * with according to the specified length from the end.
	 *
	 * <p> Note that the target byte array for reverse, in other words, the little endian is returned.
	 * e.g)<br>
	 * Start bit→"1011"<br>
	 * Reverse → "1101"
	 *
	 * @param value  Value to convert
	 * @param length Byte array length to return
	 * @return byte array
	 */
	private final byte[] convertToByteArrayFromLongValue(Long value, int length) {
		byte[] binary = new byte[length];
		// Filling with ASCII '0' (0x30) lets the unpadded binary string be right-aligned over it
		// as leading zeros.
		Arrays.fill(binary, (byte) 0x30);

		// Integer.toBinaryString gives ASCII '0' and '1' characters with no leading zeros; a value
		// needing more than length digits, such as any negative int with its 32 digits, makes the
		// copy offset negative and the arraycopy throws.
		byte[] binaryTemp = Integer.toBinaryString(value.intValue()).getBytes();
		System.arraycopy(binaryTemp, 0, binary, (binary.length - binaryTemp.length), binaryTemp.length);

		byte[] reverseArray = new byte[length];
		// Turns the characters into 0 and 1 and reverses them, so result index i is bit i of the
		// value. Example: value 5 with length 4 gives "0101", then {1, 0, 1, 0}.
		for (int i = 0; i < length; i++) {
			if (binary[i] == 0x30) {
				binary[i] = 0x00;
			} else if (binary[i] == 0x31) {
				binary[i] = 0x01;
			}
			reverseArray[length - i - 1] = binary[i];
		}

		return reverseArray;
	}

	/**
	 * Confirms whether the product supports BulitIn SwingSensor.
	 *
	 * @return true when the product supports BulitIn SwingSensor, false otherwise
	 * @throws ResourceException Access error occurred
	 */
	@Override
	public final boolean isBulitInSwingSensorSupported() throws ResourceException {
		boolean isSupported = false;
		// Supported when the sensor serial number register exists and its content differs from a
		// new zero-filled byte[8]; a read of any other length also differs and so counts as
		// supported.
		if (hasRegister(RegisterIdent.NANAO_SENSOR_SN)) {
			if (!Arrays.equals(getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_SENSOR_SN)
					.read(), new byte[8])) {
				isSupported = true;
			}
		}
		return isSupported;
	}

	/**
	 * Confirms whether the product supports external sensor on front panel.
	 *
	 * @return true when the product supports external sensor, false otherwise
	 * @throws ResourceException Access error occurred
	 */
	@Override
	public final boolean isIntegratedFrontSensorSupported() throws ResourceException {
		// Uses the same bit layout as isBioMeatalSensorSupported: requires bit 2 or 3, then either
		// bit 8 set or bits 8, 9 and 10 all clear. Example: 0x0004 passes through the all-clear
		// branch, while 0x0404 fails because bit 10 is set without bit 8.
		if (hasRegister(RegisterIdent.NANAO_SENSOR_DEVICE)) {
			Long value = getNumberRegister(RegisterIdent.NANAO_SENSOR_DEVICE).read();
			byte[] buf = convertToByteArrayFromLongValue(value, 16);

			// Confirm that the sensor unit has external sensor and ready for use.
			if ((buf[2] == 0x01 || buf[3] == 0x01)
					&& (buf[8] == 0x01 //has an external sensor
					|| (buf[8] == 0x00 && buf[9] == 0x00 && buf[10] == 0x00))) { //no external sensor
				return true;
			}
		}
		return false;
	}

	/**
	 * Created once when the calibration mutex register exists; otherwise null is returned and the
	 * check repeats on each call.
	 */
	@Override
	public SelfQCAccess getSelfQCAccess() throws ResourceException {
		if (selfQCAccess == null && hasRegister(RegisterIdent.NANAO_CALIBRATION_MUTEX)) {
			selfQCAccess = new NanaoSelfQCAccess(this);
		}
		return selfQCAccess;
	}

	/**
	 * On first use selects page 0 of the profile file, takes the first 25 bytes of the file data
	 * register as the header, and lets convertForTedori adjust it before caching. If page
	 * selection fails, null is returned and nothing is cached; an exception from convertForTedori
	 * also leaves the cache empty.
	 */
	@Override
	public RadiCSMonitorProfileHeader getRadiCSMonitorProfileHeader() throws ResourceException {
		if (radicsMonitorProfileHeader == null && setMonitorProfileGetCommand(0)) {
			byte[] headerRawData = new byte[25];
			System.arraycopy(getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_DATA)
					.read(), 0, headerRawData, 0, headerRawData.length);
			RadiCSMonitorProfileHeader header = new RadiCSMonitorProfileHeader(headerRawData);

			convertForTedori(header);
			radicsMonitorProfileHeader = header;
		}

		return radicsMonitorProfileHeader == null ? null : radicsMonitorProfileHeader;
	}

	/**
	 * Looks for a flag block right after the 25-byte header and the header's size bytes of front
	 * payload, reading the 128-byte page that holds the flag. When the block may reach into the
	 * following page, the register is read twice into a 256-byte buffer. If the flag is 1, size
	 * and checksum are replaced by the big-endian values after it and the payload starts at
	 * frontSizePos + 6; any other flag keeps the payload start at 25.
	 */
	private void convertForTedori(RadiCSMonitorProfileHeader header) throws ResourceException {
		int PAGESIZE = 128;
		// The flag byte sits at absolute file offset 25 + size, just after the header and the
		// front payload. Example: size 200 gives 225, so the flag page is 225 / 128 = 1 and the
		// checksum page is 231 / 128 = 1.
		int frontSizePos = 25 + header.getSize();
		int pageOfTedoriFlag = frontSizePos / PAGESIZE;
		int pageOfTedoriCheckSum = (frontSizePos + 6) / PAGESIZE;

		DefaultByteRegister register = getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_FILE_DATA);
		// frontEndPos is the flag's offset within the buffer minus one. Example: size 200 gives
		// frontSizePos 225 on page 1 and frontEndPos 96, so the flag is data[97], the format
		// version data[98], the new size data[99..100] and the checksum data[101..102].
		int frontEndPos = PAGESIZE - ((PAGESIZE * (pageOfTedoriFlag + 1) - frontSizePos)) - 1;
		byte[] data = null;
		if (pageOfTedoriFlag == pageOfTedoriCheckSum) {
			if (setMonitorProfileGetCommand(pageOfTedoriFlag) == false) {
				throw new ResourceException("Error occured during converting.");
			}
			data = register.read();
		} else {
			// The two reads fill the first and second halves of the buffer, with only the first
			// 128 bytes of each read copied, so indexes past 127 stay within the buffer.
			data = new byte[256];
			if (setMonitorProfileGetCommand(pageOfTedoriFlag) == false) {
				throw new ResourceException("Error occured during converting.");
			}
			System.arraycopy(register.read(), 0, data, 0, data.length / 2);
			System.arraycopy(register.read(), 0, data, data.length / 2, data.length / 2);
		}

		if (data != null) {
			header.setTedoriFlag(data[frontEndPos + 1]);
			header.setTedoriFormatVersion(data[frontEndPos + 2]);
			if (header.getTedoriFlag() == (byte) 0x01) {
				int newSize = Converter.intFromByteArray(RadiCSMonitorProfileHeader
						.getSpecifiedRawData(data, frontEndPos + 3, 2), true);
				header.setSize(newSize);
				int newChecksum = Converter.intFromByteArray(RadiCSMonitorProfileHeader
						.getSpecifiedRawData(data, frontEndPos + 5, 2), true);
				header.setCheckSum(newChecksum);

				header.setPayloadStartPosition(frontSizePos + 7 - 1);
			} else {
				header.setPayloadStartPosition(25);
			}
		}
	}

	/**
	 * Built once from the payload and the cached header; a null payload leaves the field null, so
	 * later calls try again.
	 */
	@Override
	public RadiCSMonitorProfile getRadiCSMonitorProfile() throws ResourceException {
		if (radicsMonitorProfile == null) {
			byte[] payload = getRadiCSMonitorProfilePayload();

			radicsMonitorProfile = payload != null ? new RadiCSMonitorProfile(getRadiCSMonitorProfileHeader(), payload)
					: null;
		}
		return radicsMonitorProfile;
	}

	/**
	 * Selects page 0, takes the record size from bytes 6 and 7 of the file property register, and
	 * reads the record in chunks of the NANAO_FILE_DATA512 register's size, trimming the last
	 * chunk to what remains. Example: a 1100-byte record with a 512-byte register takes 3 reads,
	 * copying 512, 512 and 76 bytes. The payload is then cut out at the header's start position
	 * and size; with no header the result is null.
	 */
	private byte[] getRadiCSMonitorProfilePayload() throws ResourceException {
		byte[] payload = null;
		if (setMonitorProfileGetCommand(0)) {
			byte[] recordSizeArray = new byte[2];
			System.arraycopy(getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_PROPERTY).read(),
					6, recordSizeArray, 0,
					recordSizeArray.length);
			int recordSize = Converter.intFromByteArray(recordSizeArray, true);
			byte[] rawData = new byte[recordSize];

			DefaultByteRegister fileDataRegister = getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_DATA512);
			int commandSize = fileDataRegister.getSize();
			int count = recordSize % commandSize == 0 ? recordSize / commandSize : (recordSize / commandSize) + 1;
			byte[] readData;
			int retryCount = 0;
			for (int i = 0; i < count; i++) {
				if (retryCount != 0) {
					if (!setMonitorProfileGetCommand(i)) {
						throw new ResourceException("Failed to set page number.");
					}
				}

				try {
					readData = fileDataRegister.read();
					retryCount = 0;

					if (i == count - 1) {
						System.arraycopy(readData,
								0,
								rawData,
								commandSize * i,
								recordSize - (i * commandSize));
					} else {
						System.arraycopy(readData,
								0,
								rawData,
								commandSize * i,
								readData.length);
					}
				} catch (ResourceException e) {
					if (++retryCount > 3) {
						throw e;
					}
					System.out.println(String.format("Retry! current index is %d", i));
					// A failed chunk is retried up to three times in a row, reselecting its page
					// first; the decrement cancels the loop increment so the same index is read
					// again, a success resets the count, and a fourth consecutive failure
					// rethrows.
					i--;
				}
			}

			RadiCSMonitorProfileHeader header = getRadiCSMonitorProfileHeader();
			if (header != null) {
				payload = RadiCSMonitorProfileHeader
						.getSpecifiedRawData(rawData,
								header.getPayloadStartPosition(),
								header.getSize());
			}

			return payload;
		}
		return payload;
	}

	/**
	 * Setup the file system to get specified record and page.
	 *
	 * @param fileName The target file name (6 bytes).
	 * @param recordNo The target record number.
	 * @param pageNo   The target page number.
	 * @return true if the setting was read back successfully, otherwise false.
	 * @throws ResourceException When a parameter is invalid or can't get file system information.
	 */
	private boolean setFileSystemGetCommand(String fileName, short recordNo, short pageNo) throws ResourceException {
		// getBytes uses the platform default charset, so the name must encode to exactly 6 bytes
		// in that charset.
		byte[] fileNameByteArray = fileName.getBytes();
		if (fileNameByteArray.length != 6) {
			throw new ResourceException("The specified file name is invalid size.");
		}

		// recordNo and pageNo are shorts, so values 0 to 32767 pass these checks and any negative
		// short is rejected.
		if (recordNo < 0x0000 || recordNo > 65535) {
			throw new ResourceException("The specified record number is invalid value!");
		}

		if (pageNo < 0x0000 || pageNo > 65535) {
			throw new ResourceException("The specified page number is invalid value!");
		}

		byte[] recordNoArray = Converter.shortToByteArray(recordNo, true);
		byte[] pageNoArray = Converter.shortToByteArray(pageNo, true);

		RegisterIdent fileSelectIdent = RegisterIdent.NANAO_FILE_SELECT;
		RegisterIdent fileProperty = RegisterIdent.NANAO_FILE_PROPERTY;
		RegisterIdent fileDataIdent = RegisterIdent.NANAO_FILE_DATA;

		if (hasRegister(fileSelectIdent) && hasRegister(fileProperty) && hasRegister(fileDataIdent)) {
			// Set NANAO_FILE_SELECT with correct parameter.
			byte[] setParam = new byte[10];
			// Select parameter layout: bytes 0 to 5 file name, bytes 6 and 7 record number, bytes
			// 8 and 9 page number, both numbers big-endian.
			System.arraycopy(fileNameByteArray, 0, setParam, 0, fileNameByteArray.length);
			System.arraycopy(recordNoArray, 0, setParam, 6, recordNoArray.length);
			System.arraycopy(pageNoArray, 0, setParam, 8, pageNoArray.length);
			getRegister(DefaultByteRegister.class, fileSelectIdent).write(setParam);
			sleep(100);

			// Selection succeeds only when the select register reads back exactly the ten written
			// bytes after the 100 ms wait.
			if (Arrays.equals(getRegister(DefaultByteRegister.class, fileSelectIdent).read(),
					setParam)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Selects file, record and page, reads the record size from property bytes 6 and 7, then reads
	 * chunks as getRadiCSMonitorProfilePayload does but with no retries. An empty array means the
	 * selection failed; a record size of 0 also gives an empty array because no chunk is read.
	 */
	@Override
	public byte[] getFileSystemRawData(String fileName, short recordNo, short pageNo) throws ResourceException {
		if (setFileSystemGetCommand(fileName, recordNo, pageNo)) {
			byte[] recordSizeArray = new byte[2];
			System.arraycopy(getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_PROPERTY)
					.read(), 6, recordSizeArray, 0, recordSizeArray.length);
			int recordSize = Converter.intFromByteArray(recordSizeArray, true);
			byte[] rawData = new byte[recordSize];

			DefaultByteRegister fileDataRegister = getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_DATA512);
			int commandSize = fileDataRegister.getSize();
			int count = recordSize % commandSize == 0 ? recordSize / commandSize : (recordSize / commandSize) + 1;
			byte[] readData;

			for (int i = 0; i < count; i++) {
				readData = fileDataRegister.read();
				if (i == count - 1) {
					System.arraycopy(readData,
							0,
							rawData,
							commandSize * i,
							recordSize - (i * commandSize));
				} else {
					System.arraycopy(readData,
							0,
							rawData,
							commandSize * i,
							readData.length);
				}
			}
			return rawData;
		}
		return new byte[0];
	}

	/**
	 * Set the page number of NANAO_FILE_DATA to get.
	 *
	 * @param pageNum The page number.
	 * @return true if the setting was finished successful, otherwise false.
	 * @throws ResourceException
	 */
	private boolean setMonitorProfileGetCommand(int pageNum) throws ResourceException {
		byte[] setParam = null;
		RegisterIdent fileSelectIdent = RegisterIdent.NANAO_FILE_SELECT;
		RegisterIdent fileProperty = RegisterIdent.NANAO_FILE_PROPERTY;
		RegisterIdent fileDataIdent = RegisterIdent.NANAO_FILE_DATA;

		// Only the upper bound is checked; the page is cast to short below, so values up to 65535
		// keep their low 16 bits when sent.
		if (pageNum > 65535) {
			throw new ResourceException("The specified page number is invalid value!");
		}

		if (hasRegister(fileSelectIdent) && hasRegister(fileProperty) && hasRegister(fileDataIdent)) {
			//prepare byte array for NANAO_FILE_SELECT setting
			/* value list
			 * 0x41 0x49 0x43 0x36 0x35 0x32		"AIC652"(File Name)
			 * 0x00 0x00							Record No
			 * 2 bytes								page
			 */
			byte[] MonitorProfileTable = new byte[10];
			MonitorProfileTable[0] = (byte) 0x41;
			MonitorProfileTable[1] = (byte) 0x49;
			MonitorProfileTable[2] = (byte) 0x43;
			MonitorProfileTable[3] = (byte) 0x36;
			MonitorProfileTable[4] = (byte) 0x35;
			MonitorProfileTable[5] = (byte) 0x32;
			setParam = MonitorProfileTable;

			// Bytes 6 and 7 stay zero, selecting record 0; the page goes big-endian into bytes 8
			// and 9.
			byte[] pageArray = Converter.shortToByteArray((short) pageNum, true);
			System.arraycopy(pageArray, 0, setParam, 8, pageArray.length);

			//set raw data to NANAO_FILE_SELECT
			getRegister(DefaultByteRegister.class, fileSelectIdent).write(setParam);
			sleep(100);

			if (Arrays.equals(getRegister(DefaultByteRegister.class, fileSelectIdent).read(),
					setParam)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the profile when the revision is unknown and returns 0 when the profile has no tag 3;
	 * while the tag is missing, every call parses again.
	 */
	@Override
	public int getPanelCorrectRevision() throws ClassCastException, ResourceException {
		if (panelCorrectRevision == null) {
			readMonitorProfile();
		}
		return panelCorrectRevision != null ? panelCorrectRevision : 0;
	}

	/**
	 * Same rule as getPanelCorrectRevision: tag 3 supplies the value, 0 is returned without it,
	 * and the profile is parsed again on each call until it appears.
	 */
	@Override
	public int getLeaRevision() throws ClassCastException, ResourceException {
		if (leaRevision == null) {
			readMonitorProfile();
		}
		return leaRevision != null ? leaRevision : 0;
	}

	/**
	 * Prefers the dimmer-out register. Otherwise it writes an address to the micon address
	 * register, waits 200 ms and reads two bytes, low byte first, from the data register. The
	 * address is dil unless the device name contains R22, where the firmware version found in the
	 * profile can replace it with a fixed address. Returns null when neither register path exists.
	 */
	@Override
	public Long getPwmValue(final long dil) throws ResourceException {
		Long pwm = null;

		if (hasRegister(RegisterIdent.NANAO_DIMMER_OUT)) {
			pwm = getNumberRegister(RegisterIdent.NANAO_DIMMER_OUT).read();
		} else if (hasRegister(RegisterIdent.NANAO_MICON_ADDR) && hasRegister(RegisterIdent.NANAO_MICON_DATA128)) {
			long dilAddress = dil;

			if (getDeviceName().contains("R22")) {
				byte[] array = getRegister(DefaultByteRegister.class,
						RegisterIdent.NANAO_MONITOR_PROFILE).read();

				// The scan starts at offset 0: an 0xF0 byte has the firmware version 12 bytes
				// further on; otherwise the offset advances by the following length byte plus two.
				// It stops at 0xFF, the end of the array, or offset 256.
				int i = 0;
				byte[] fwArray = new byte[2];
				//For getting the version number of firmware
				while (i < array.length && array[i] != (byte) 0xFF) {
					if (array[i] == (byte) 0xF0) {
						System.arraycopy(array, i + 12, fwArray, 0, 2);
						break;
					}
					if (i + 1 >= array.length) {
						break;
					}
					i += 1 + (array[i + 1] & 0xFF) + 1;
					if (i >= 256) {
						break;
					}
				}
				// If no 0xF0 entry was found, fwArray stays all zero, which matches no case and
				// keeps dil. Example: version bytes 0x27 0x13 give 10003 and the address 0x04B0.
				short fwVersion = Converter.shortFromByteArray(fwArray, true);

				switch(fwVersion) {
					case 10001:
					case 10002:
						dilAddress = 0x04AE;
						break;
					case 10003:
					case 10004:
						dilAddress = 0x04B0;
						break;
					case 20000:
						dilAddress = 0x04EE;
						break;
					default:
						break;
				}
			}

			// The address is sent as a big-endian int byte array.
			byte[] setArray = Converter.intToByteArray((int) dilAddress, true);
			getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_MICON_ADDR).write(setArray);
			sleep(200);
			// Example: bytes 0x34 0x12 combine to 0x1234, which is 4660.
			byte[] pwmArray = getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_MICON_DATA128).read();
			// L/H (LE)
			pwm = (long) ((pwmArray[0] & 0xFF) | ((pwmArray[1] & 0xFF) << 8));
		}

		return pwm;
	}

	private static final String TEMPERATURE_VALUE_DEVIATION_MSG = "Invalid temperature returned!";

	private static final String PIXELANALYSER_UNSUPPORTED_ERR_MSG = "This monitor doesn't support Pixel Analyzer.";

	private static final String BISCD_UNSUPPORTED_ERR_MSG = "This monitor doesn't have correlation data of built-in swing sensor.";

	/**
	 * File name used for the three LUT A records that getLutA reads, setLutA writes and
	 * isSupportLutA probes.
	 */
	private static final String FILENAME_LUTA_LILOLO = "AIC950";

	/**
	 * Returns null while power selection is off or when no register yields a value. The generic
	 * sensor register's reading is accepted within -511 to 511; outside that range it is
	 * reinterpreted and dropped if still out of range.
	 */
	@Override
	public Double getSensorTemperatureValue() throws ResourceException {

		if (!this.getPowerSelection()) {
			return null;
		}

		// Prefer the newer temperature register, then fall back to the older ones
		Double tempValue = this.getAvailableTemperatureValue(NANAO_NEW_TEMPERATUE_VALUE);

		if (tempValue == null) {

			tempValue = this.getAvailableTemperatureValue(NANAO_TEMPERATURE_SENSOR_VALUE);

			if (tempValue == null && hasRegister(TEMPERATURE_SENSOR_VALUE)) {
				tempValue = ((Number) getRegister(TEMPERATURE_SENSOR_VALUE).read()).doubleValue();

				if (tempValue < -511 || tempValue > 511) {
					// Out-of-range reading: clear the high byte of the doubled raw value and
					// rescale it
					String hexString = Integer.toHexString((int) (tempValue * 2));
					// Example: a reading of 600 doubles to 1200, hex 4b0, padded to 04b0, giving
					// bytes 0x04 0xB0; clearing the first byte leaves 0x00B0, which is 176, halved
					// to 88.0.
					if (hexString.length() % 2 != 0) {
						hexString = "0" + hexString;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					for (int i = 0; i < hexString.length(); i += 2) {
						int b = Integer.parseInt(hexString.substring(i, i + 2), 16);
						baos.write(b);
					}

					byte[] toByteArray = baos.toByteArray();
					toByteArray[0] = 0;

					tempValue = Converter.shortFromByteArray(toByteArray, true) * 0.5;

					// If our value is still faulty then set null value
					if (tempValue < -511 || tempValue > 511) {
						System.err.println(TEMPERATURE_VALUE_DEVIATION_MSG);

						tempValue = null;
					}
				}
			}
		}

		return tempValue;
	}

	/**
	 * Null while power selection is off. With the new register it requests sensor code 2 in byte
	 * 3, the code getTemperatureForIfsMonitor uses for TEMPERATURE_SENSOR_MAINBOARD, and accepts
	 * bytes 4 to 7 only if bytes 2 and 3 echo the request. With the older register it uses bytes 4
	 * and 5 in half units unless either is 0xFF.
	 */
	@Override
	public Double getFrontSensorTemperatureValue() throws ResourceException {

		if (!this.getPowerSelection()) {
			return null;
		}

		Double tempValue = null;
		RegisterIdent registerIdent = null;

		byte[] getValue = new byte[0];
		if (hasRegister(NANAO_NEW_TEMPERATUE_VALUE)) {
			registerIdent = NANAO_NEW_TEMPERATUE_VALUE;
			DefaultByteRegister register = getRegister(DefaultByteRegister.class, registerIdent);
			byte[] setValue = new byte[8];
			setValue[3] = 2;
			register.write(setValue);
			getValue = register.read();
			if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
				tempValue = this
						.convertByteArrayToFixedPointValue(new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
			}
		}
		else if (hasRegister(NANAO_TEMPERATURE_SENSOR_VALUE)) {
			registerIdent = NANAO_TEMPERATURE_SENSOR_VALUE;
			DefaultByteRegister register = getRegister(DefaultByteRegister.class, registerIdent);
			getValue = register.read();
			if (getValue[4] != (byte) 0xFF && getValue[5] != (byte) 0xFF) {
				tempValue = Converter.longFromByteArray(new byte[] { getValue[4], getValue[5] }, true) * 0.5;
			}
		}

		return tempValue;
	}

	/**
	 * Uses only the new temperature register; returns null when it is missing, when power
	 * selection is off, or when the read-back does not echo bytes 2 and 3. Byte 3 carries the
	 * sensor code chosen below, and bytes 4 to 7 go through convertByteArrayToFixedPointValue.
	 */
	@Override
	public Double getTemperatureForIfsMonitor(TemperatureSensor sensorType) throws ResourceException {
		RegisterIdent tempRegister = NANAO_NEW_TEMPERATUE_VALUE;
		if (!hasRegister(tempRegister)) {
			return null;
		}

		if (!this.getPowerSelection()) {
			return null;
		}

		DefaultByteRegister register = getRegister(DefaultByteRegister.class, tempRegister);
		byte[] setValue = new byte[8];

		// temperature sensor
		switch (sensorType) {
		case TEMPERATURE_SENSOR_LCD_PANEL:
			setValue[3] = 0;
			break;
		case TEMPERATURE_SENSOR_POWER:
			setValue[3] = 1;
			break;
		case TEMPERATURE_SENSOR_MAINBOARD:
			setValue[3] = 2;
			break;
		case TEMPERATURE_SENSOR_BACKLIGHT_INVERTER:
			setValue[3] = 3;
			break;
		case TEMPERATURE_SENSOR_BACKLIGHT:
			setValue[3] = (byte) 0xFE;
			break;
		default:
			throw new ResourceException("Invalid argument is specified.");
		}

		register.write(setValue);
		byte[] getValue = register.read();

		if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
			return this
					.convertByteArrayToFixedPointValue(new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
		} else {
			return null;
		}
	}

	/**
	 * Only the two registers in the switch are handled; any other ident yields null. The new
	 * register first requests sensor code 1 and, if the echo of bytes 2 and 3 does not match,
	 * retries once with code 0.
	 */
	private Double getAvailableTemperatureValue(RegisterIdent registerIdent) throws ResourceException {
		if (!hasRegister(registerIdent)) {
			return null;
		}

		final DefaultByteRegister register = getRegister(DefaultByteRegister.class, registerIdent);
		Double returnValue = null;

		byte[] getValue = new byte[0];
		switch (registerIdent) {
		case NANAO_TEMPERATURE_SENSOR_VALUE:

			getValue = register.read();

			// Bytes 2-3 first, then bytes 0-1; 0xFF marks an unavailable value
			if (getValue[2] != (byte) 0xFF && getValue[3] != (byte) 0xFF) {
				// Values are in half units. Example: bytes 0x00 0x3C give 60, halved to 30.0.
				returnValue = Converter.longFromByteArray(new byte[] { getValue[2], getValue[3] }, true) * 0.5;
			}
			else if (getValue[0] != (byte) 0xFF && getValue[1] != (byte) 0xFF) {
				returnValue = Converter.longFromByteArray(new byte[] { getValue[0], getValue[1] }, true) * 0.5;
			}

			break;
		case NANAO_NEW_TEMPERATUE_VALUE:
			byte[] setValue = new byte[8];
			setValue[3] = 1;
			register.write(setValue);
			getValue = register.read();
			if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
				returnValue = this
						.convertByteArrayToFixedPointValue(new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
			} else {
				Arrays.fill(setValue, (byte) 0);
				register.write(setValue);
				getValue = register.read();
				if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
					returnValue = this.convertByteArrayToFixedPointValue(
							new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
				}
			}
			break;
		default:
			break;
		}

		return returnValue;
	}

	/**
	 * Swaps each byte pair in place, so the passed array is changed (callers here pass fresh
	 * arrays), reads the result as a little-endian int and divides by 2^(8*(n/2)) - 1, which is
	 * 65535 for four bytes. In effect bytes 2-3 form the upper and bytes 0-1 the lower big-endian
	 * half. Example: bytes 00 00 00 19 become 0x190000 = 1638400, divided by 65535 gives about
	 * 25.0004.
	 */
	private Double convertByteArrayToFixedPointValue(byte[] rawData) {
		// Data length must be a multiple of two
		if (rawData.length % 2 != 0) {
			return null;
		}
		byte temp;
		for (int i = 0; i < rawData.length; i += 2) {
			temp = rawData[i];
			rawData[i] = rawData[i + 1];
			rawData[i + 1] = temp;
		}
		return new Double(Converter.intFromByteArray(rawData, false) / (Math.pow(2, (rawData.length / 2) * 8) - 1.0));
	}

	@Override
	public boolean isPixelAnalyzerSupported() throws ResourceException {
		return hasRegister(PIXEL_ANALYSER_CTRL);
	}

	/**
	 * Created once while supported; when unsupported, each call prints a message to standard error
	 * and returns null.
	 */
	@Override
	public NanaoPixelAnalyzerAccess getNanaoPixelAnalyzerAccess() throws ResourceException {

		if (isPixelAnalyzerSupported()) {
			if (nanaoPixelAnalyzerAccess == null) {
				nanaoPixelAnalyzerAccess = new NanaoPixelAnalyzerAccess(this);
			}
			return nanaoPixelAnalyzerAccess;
		} else {
			System.err.println(PIXELANALYSER_UNSUPPORTED_ERR_MSG);
			return null;
		}
	}

	/**
	 * A new object is built from the raw register bytes on each call; without the register a
	 * message is printed and null returned.
	 */
	@Override
	public CorrelationDataOfBuiltInMonitor getCorrelationDataFromBuiltInMonitor() throws ResourceException {
		final RegisterIdent registerIdent = NANAO_BUILT_IN_SWING_CORRELATION_DATA;
		if (hasRegister(registerIdent)) {
			return new CorrelationDataOfBuiltInMonitor(
					this.getRegister(DefaultByteRegister.class, registerIdent).read());
		} else {
			System.err.println(BISCD_UNSUPPORTED_ERR_MSG);
			return null;
		}
	}

	/**
	 * Maps the register's low byte through LeaPolicy.getLeaPolicy; null when the register is
	 * missing.
	 */
	@Override
	public LeaPolicy getLeaPolicy() throws ResourceException {
		LeaPolicy leaPolicy = null;

		if (hasRegister(NANAO_LEA_POLICY)) {
			NumberRegister register = getNumberRegister(NANAO_LEA_POLICY);
			leaPolicy = LeaPolicy.getLeaPolicy(register.read().byteValue());
		}

		return leaPolicy;
	}

	/**
	 * Writes the policy value, waits 100 ms and confirms by a single read-back. A null policy
	 * throws NullPointerException when the register exists.
	 */
	@Override
	public boolean setLeaPolicy(LeaPolicy leaPolicy) throws ResourceException {
		if (hasRegister(NANAO_LEA_POLICY)) {
			NumberRegister register = getNumberRegister(NANAO_LEA_POLICY);

			Long setValue = Long.valueOf(leaPolicy.getValue());
			register.write(setValue);
			ThreadHelper.uninterruptableSleep(100);
			return register.read().equals(setValue);
		}

		return false;
	}

	/**
	 * Each PbyP number owns an 8-byte block starting at 8 * (pbypNumber - 1); bit 7 of its first
	 * byte clear means single link. Example: pbypNumber 2 checks data[8], and 0x80 there gives
	 * false. The length check covers only the upper end, so pbypNumber 0 gives index -8 and an
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public boolean isSingleLink(int pbypNumber) throws ResourceException {
		final RegisterIdent signalInfoIdent = NANAO_SIGNAL_INFORMATION;

		if (hasRegister(signalInfoIdent)) {

			byte[] data = this.getRegister(DefaultByteRegister.class, NANAO_SIGNAL_INFORMATION).read();
			int signalInfoIndex = 8 * (pbypNumber - 1);

			if (data.length < signalInfoIndex + 1) {
				throw new ResourceException(
						String.format("This is not supported in the specified PbyP nnumber %s",
								Integer.toString(pbypNumber)));
			}
			// Bit 7 holds the link mode
			if ((data[signalInfoIndex] & 0x80) != 0x80) {
				return true;
			}

			return false;

		} else {
			throw new ResourceException("Doesn't supprt signal information command");
		}
	}

	/**
	 * With the all-key-lock register, any non-zero value means KEYLOCK_ALL; otherwise the OSD lock
	 * value 0, 1 or 2 maps to off, menu or child, and any other value throws. With only the flags
	 * register, locked maps to KEYLOCK_MENU. If all-key-lock reads 0 and OSD lock is missing,
	 * control reaches the final exception.
	 */
	@Override
	public KeyLockState getKeyLockState() throws ResourceException {
		/**
		 * Nanao Key Lock
		 **/
		if (hasRegister(NANAO_ALL_KEY_LOCK)) {
			if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
				return KeyLockState.KEYLOCK_ALL;
			} else if (hasRegister(OSD_LOCK)) {
				switch (getNumberRegister(OSD_LOCK).read().intValue()) {
					case 0x00:
						return KeyLockState.KEYLOCK_OFF;
					case 0x01:
						return KeyLockState.KEYLOCK_MENU;
					case 0x02:
						return KeyLockState.KEYLOCK_CHILD;
					default:
						throw new ResourceException("Unknown state was returned.");
				}
			}
		}
		else if (hasRegister(NANAO_FLAGS)) {
			return getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).isKeypadLocked() ? KeyLockState.KEYLOCK_MENU
					: KeyLockState.KEYLOCK_OFF;
		}

		throw new ResourceException("Key Lock command is not supported.");
	}

	/**
	 * Each case writes only registers whose current value differs from the target. On devices with
	 * only the flags register, KEYLOCK_ALL and KEYLOCK_CHILD return without any change, while
	 * KEYLOCK_MENU sets and KEYLOCK_OFF clears the keypad flag. Cases that find no fitting
	 * register break out to the final exception.
	 */
	@Override
	public void setKeyLockState(KeyLockState keyLockState) throws ResourceException {

		switch (keyLockState) {
			case KEYLOCK_ALL: {
				/**
				 * Nanao Key Lock
				 **/
				if (hasRegister(NANAO_ALL_KEY_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 1) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(1l);
					}
					return;
				}
				else if (hasRegister(NANAO_FLAGS)) {
					return;
				}
				break;
			}
			case KEYLOCK_MENU: {
				/**
				 * Nanao Key Lock
				 **/
				if (hasRegister(NANAO_ALL_KEY_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(0l);
					}
					if (hasRegister(OSD_LOCK)) {
						if (getNumberRegister(OSD_LOCK).read().longValue() != 1) {
							getNumberRegister(OSD_LOCK).write(1l);
						}
					}
					return;
				}
				else if (hasRegister(NANAO_FLAGS)) {
					if (!getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).isKeypadLocked()) {
						getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).setKeypadLock(true);
					}
					return;
				}
				break;
			}
			case KEYLOCK_CHILD: {
				if (hasRegister(OSD_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(0l);
					}
					if (getNumberRegister(OSD_LOCK).read().longValue() != 2) {
						getNumberRegister(OSD_LOCK).write(2l);
					}
					return;
				}
				else if (hasRegister(NANAO_FLAGS)) {
					return;
				}
				break;
			}
			case KEYLOCK_OFF:
				/**
				 * Nanao Key Lock
				 **/
				if (hasRegister(NANAO_ALL_KEY_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(0l);
					}
					if (hasRegister(OSD_LOCK)) {
						if (getNumberRegister(OSD_LOCK).read().longValue() != 0) {
							getNumberRegister(OSD_LOCK).write(0l);
						}
						return;
					}
					// With all-key-lock present but no OSD lock register, all-key-lock has already
					// been cleared when this break leads to the exception below.
					break;
				}
				// Without the all-key-lock register, KEYLOCK_OFF clears the keypad flag when
				// present and returns without an exception even when no lock register exists.
				if (hasRegister(NANAO_FLAGS)) {
					getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).setKeypadLock(false);
				}
				return;
			default:
				break;
		}

		throw new ResourceException("This monitor does not support Key lock function.");
	}

	/**
	 * Confirms through getKeyLockState; on flags-only devices KEYLOCK_ALL and KEYLOCK_CHILD change
	 * nothing, so the result then depends on the state already present.
	 */
	@Override
	public boolean setKeyLockStateWithConfirmation(KeyLockState keyLockState) throws ResourceException {
		setKeyLockState(keyLockState);
		if (getKeyLockState().equals(keyLockState)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads records 0 to 2 of the LUT A file, page 0, each as 256 big-endian 16-bit values taken
	 * from the first 512 bytes; a record that reads back empty leaves its row all zeros. Example:
	 * bytes 0x03 0xFF at offset 2i give 1023 at index i.
	 */
	@Override
	public int[][] getLutA() throws ResourceException {
		int[][] lutA = new int[3][256];
		byte[] rawData;
		byte[] tmpByte;
		for (short recordNo = 0; recordNo < lutA.length; recordNo++) {
			rawData = getFileSystemRawData(FILENAME_LUTA_LILOLO, recordNo, (short) 0);
			if (rawData.length > 0) {
				for (int i = 0; i < lutA[recordNo].length; i++) {
					tmpByte = new byte[2];
					System.arraycopy(rawData, i * 2, tmpByte, 0, tmpByte.length);
					lutA[recordNo][i] = Converter.intFromByteArray(tmpByte, true);
				}
			}
		}

		return lutA;
	}

	/**
	 * Each row becomes one record of the LUT A file, page 0, with each value stored as a 16-bit
	 * char in little-endian order, so only the low 16 bits are kept. Example: 1023 is stored as
	 * 0xFF 0x03.
	 */
	@Override
	public void setLutA(int[][] lutA) throws ResourceException {
		for (short recordNo = 0; recordNo < lutA.length; recordNo++) {
			int[] gamma = lutA[recordNo];
			byte[] tmpGamma = new byte[gamma.length * 2];
			ByteBuffer buffer = ByteBuffer.wrap(tmpGamma);
			buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
			for (int i = 0; i < gamma.length && 2 <= buffer.limit() - buffer.position(); i++) {
				buffer.putChar((char) gamma[i]);
			}
			setFileSystemRawData(FILENAME_LUTA_LILOLO, recordNo, (short) 0, tmpGamma);
		}
	}

	/**
	 * After selecting the file, writes the data in register-sized chunks, padding the last one
	 * with 0xFF. Example: 600 bytes with a 512-byte register make two writes, the second holding
	 * 88 data bytes followed by 424 bytes of 0xFF. Empty data selects the file but writes nothing;
	 * a failed selection throws.
	 */
	@Override
	public void setFileSystemRawData(String fileName, short recordNo, short pageNo, byte[] data)
			throws ResourceException {
		if (setFileSystemGetCommand(fileName, recordNo, pageNo)) {
			// Get a record size of records
			byte[] recordSizeArray = new byte[2];
			System.arraycopy(
					getRegister(DefaultByteRegister.class,
							NANAO_FILE_PROPERTY).read(),
					6,
					recordSizeArray,
					0,
					recordSizeArray.length);
			DefaultByteRegister fileDataRegister = getRegister(DefaultByteRegister.class,
					NANAO_FILE_DATA512);

			// Size of command
			int commandSize = fileDataRegister.getSize();

			// Times command is executed
			int count = (data.length % commandSize == 0 ? data.length / commandSize
					: data.length / commandSize + 1);
			for (int i = 0; i < count; i++) {
				byte[] setData = new byte[commandSize];
				Arrays.fill(setData, (byte) 0xFF);
				if (i == count - 1) {
					System.arraycopy(data, commandSize * i, setData, 0,
							data.length - commandSize * i);
				} else {
					System.arraycopy(data, commandSize * i, setData, 0, commandSize);
				}
				fileDataRegister.write(setData);
			}
		} else {
			throw new ResourceException("The specified file is not supported.");
		}
	}

	/**
	 * Probes by selecting record 0, page 0 of the LUT A file; a matching read-back of the
	 * selection counts as supported. The probe writes to the select register as a side effect.
	 */
	@Override
	public boolean isSupportLutA() throws ResourceException {
		return setFileSystemGetCommand(FILENAME_LUTA_LILOLO, (short) 0, (short) 0);
	}

	/**
	 * Prefers the newer firmware version register over the older one; a ResourceException from
	 * hasRegister is swallowed and leaves the field null, so the lookup repeats on each call until
	 * an access object is created.
	 */
	@Override
	public FirmwareVersionAccess getFirmwareVersionAccess() {
		if (firmwareVersionAccess == null) {
			try {
				if (hasRegister(NANAO_FIRMWARE_VERSION)) {
					// G5 new register
					firmwareVersionAccess = new NanaoG5FirmWareVersionAccess(this);
				} else if (hasRegister(FIRMWARE_VERSION)) {
					firmwareVersionAccess = new NanaoFirmWareVersionAccess(this);
				}
			} catch (ResourceException e) {
				// ignore
			}
		}
		return firmwareVersionAccess;
	}

	/**
	 * Created once when both capture and display registers exist; otherwise null, with the check
	 * repeated on later calls.
	 */
	@Override
	public QuickImageCheckerAccess getQuickImageCheckerAccess() throws ResourceException {
		if (quickImageCheckerAccess == null && hasRegister(NANAO_QUICK_IMAGE_CHECKER_CAPTURE)
				&& hasRegister(NANAO_QUICK_IMAGE_CHECKER_DISPLAY)) {
			quickImageCheckerAccess = new NanaoQuickImageCheckerAccess(this);
		}
		return quickImageCheckerAccess;
	}

	/**
	 * Maps register values 255, 0, 1, 2 and 3 to the TcStatus constants and throws on any other
	 * value; NOT_SUPPORT is returned when the register is absent.
	 */
	private TcStatus getDueTcStatus() throws ResourceException {
		TcStatus dueTcStatus = TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR;
		if (hasRegister(NANAO_DUE_TC_STATUS)) {
			Long getValue = getNumberRegister(NANAO_DUE_TC_STATUS).read();
			switch (getValue.intValue()) {
			case 255:
				dueTcStatus = TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR;
				break;
			case 0:
				dueTcStatus = TcStatus.DISABLE;
				break;
			case 1:
				dueTcStatus = TcStatus.ENABLE;
				break;
			case 2:
				dueTcStatus = TcStatus.STOP;
				break;
			case 3:
				dueTcStatus = TcStatus.START;
				break;
			default:
				throw new ResourceException("Invalid value is returned.");
			}
		} else {
			dueTcStatus = TcStatus.NOT_SUPPORT;
		}
		return dueTcStatus;
	}

	/**
	 * Two device styles. With the PinP setting and display mode registers, picture-in-picture
	 * applies only in display mode 2, where setting 1 means SHOW and anything else HIDE. With the
	 * picture layout register, each set bit of its low 16 bits names an output segment; the first
	 * qualifying segment with byte 8 equal to 0 or 1 decides HIDE or SHOW. Any exception gives
	 * UNKNOWN.
	 */
	@Override
	public PinPStatus getPinPStatus() {
		PinPStatus pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
		try {
			if (hasRegister(NANAO_PINP_SETTING) && hasRegister(NANAO_DISPLAY_MODE_SELECT)) {
				long displayMode = getNumberRegister(NANAO_DISPLAY_MODE_SELECT).read();

				if (displayMode == 2L) {
					long status = getNumberRegister(NANAO_PINP_SETTING).read();
					pinpStatus = (status == 1L) ? PinPStatus.SHOW : PinPStatus.HIDE;
				} else {
					pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
				}
			} else if (hasRegister(NANAO_PICTURE_LAYOUT_PROPERTY)) {

				pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
				Long picLayoutPropertyReg = getNumberRegister(RegisterIdent.NANAO_PICTURE_LAYOUT_PROPERTY).read();

				i: for (int outputSid = 0; outputSid < 16; outputSid++) {
					// Example: a layout value of 0x0005 visits segments 0 and 2.
					long picLayoutPropertyArrSid = (picLayoutPropertyReg >> outputSid) & 0x01;
					if (picLayoutPropertyArrSid == 1L) {

						getNumberRegister(RegisterIdent.NANAO_OUTPUT_SEGMENT_ID).write((long) outputSid);
						byte[] wndPropertyByte = getRegister(DefaultByteRegister.class,
								RegisterIdent.NANAO_OUTPUT_SEGMENT_CONSTANT_PROPERTY).read();
						int byteIndex = 2;

						// A segment qualifies when bits 0 and 2 of constant property byte 2 are
						// set. Example: 0x05 qualifies, 0x01 does not.
						int isValidSet = wndPropertyByte[byteIndex] & 0x01;
						int isPositionMovable = (wndPropertyByte[byteIndex] >> 2) & 0x01;

						if (isValidSet == 1 && isPositionMovable == 1) {
							boolean isConnection = true;
							if (hasRegister(NANAO_GUESSED_HORIZONTAL_RESOLUTION)) {

								byte[] wndRes = getRegister(DefaultByteRegister.class,
										NANAO_GUESSED_HORIZONTAL_RESOLUTION).read();
								byte[] part = new byte[2];

								// Each segment has two big-endian bytes at offset 2 * outputSid; a
								// zero guessed resolution marks the segment as unconnected and
								// skips it.
								System.arraycopy(wndRes, outputSid * 2, part, 0, 2);
								Long guessedHorizontalResolution = Converter.fromByteArray(part, true);

								isConnection = guessedHorizontalResolution != 0L;

							}
							if (isConnection) {
								wndPropertyByte = getRegister(DefaultByteRegister.class,
										RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY).read();
								// Byte 8 values other than 0 and 1 leave the status at
								// NOT_SUPPORT_OR_NOT_USE and the scan moves on to the next
								// segment.
								if (wndPropertyByte[8] == 1) {
									pinpStatus = PinPStatus.SHOW;
									break i;
								} else if (wndPropertyByte[8] == 0) {
									pinpStatus = PinPStatus.HIDE;
									break i;
								}
							}
						}
					}
				}
			} else {
				pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
			}
		} catch (Exception e) {
			pinpStatus = PinPStatus.UNKNOWN;
		}
		return pinpStatus;
	}

	/**
	 * The simple PinP register takes 1 or 0. Otherwise every qualifying output segment, using the
	 * same bit tests as getPinPStatus but without the resolution check, has byte 8 of its property
	 * rewritten, so other property bytes keep their read values. Devices with neither register
	 * throw.
	 */
	@Override
	public void setPinPWindow(boolean status) throws ResourceException {
		if (hasRegister(NANAO_PINP_SETTING)) {
			getNumberRegister(NANAO_PINP_SETTING).write(status ? 1L : 0L);
		} else if (hasRegister(NANAO_PICTURE_LAYOUT_PROPERTY)) {

			Long score = getNumberRegister(RegisterIdent.NANAO_PICTURE_LAYOUT_PROPERTY).read();

			for (int outputSid = 0; outputSid < 16; outputSid++) {
				long scoreArr_OSID = (score >> outputSid) & 0x01;
				if (scoreArr_OSID == 1L) {

					// Writing the segment id first makes the following property reads and the
					// write apply to that segment, so this order must be kept.
					getNumberRegister(RegisterIdent.NANAO_OUTPUT_SEGMENT_ID).write((long) outputSid);

					byte[] wndPropertyByte = getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_OUTPUT_SEGMENT_CONSTANT_PROPERTY).read();
					byte byteIndex = 2;

					int isValidSet = wndPropertyByte[byteIndex] & 0x01;
					int isPositionMovable = (wndPropertyByte[byteIndex] >> 2) & 0x01;

					if (isValidSet == 1 && isPositionMovable == 1) {

						wndPropertyByte = getRegister(DefaultByteRegister.class,
								RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY).read();
						wndPropertyByte[8] = (byte) (status ? 1 : 0);
						getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY)
								.write(wndPropertyByte);
					}
				}
			}
		} else {
			throw new ResourceException("Not Support PinP");
		}
	}

	/**
	 * With the wait flag and a lighting time register: a value above 5 returns without writing, 1
	 * or less waits 15 seconds first, and 2 to 5 proceed at once. Each non-null status other than
	 * the initial/unknown value is written to its register if present, followed by a 3-second
	 * wait.
	 */
	@Override
	public void setTcStatus(TcStatus gammaTcStatus, TcStatus dueTcStatus, boolean blWaitCond) throws ResourceException {
		if (hasRegister(NANAO_GAMMA_TC_STATUS) || hasRegister(NANAO_DUE_TC_STATUS)) {

			if (blWaitCond && hasRegister(NANAO_BL_LIGHTING_TIME)) {
				Long bllHours = getNumberRegister(NANAO_BL_LIGHTING_TIME).read();

				if (bllHours > 5)
					return;

				if (bllHours <= 1)
					ThreadHelper.uninterruptableSleep(15000);
			}

			// temperature comp status set 3sec wait
			if (hasRegister(NANAO_GAMMA_TC_STATUS) && gammaTcStatus != null && !TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR.equals(gammaTcStatus)) {
				getNumberRegister(NANAO_GAMMA_TC_STATUS).write(gammaTcStatus.getValue());
				ThreadHelper.uninterruptableSleep(3000);
			}

			if (hasRegister(NANAO_DUE_TC_STATUS) && dueTcStatus != null && !TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR.equals(dueTcStatus)) {
				getNumberRegister(NANAO_DUE_TC_STATUS).write(dueTcStatus.getValue());
				ThreadHelper.uninterruptableSleep(3000);
			}
		}
	}

	/**
	 * Uses the same lighting time gate as setTcStatus. A null trigger writes nothing; otherwise a
	 * 3-second wait follows the write.
	 */
	@Override
	public void setBrightUpdateStatus(Boolean isBrightUpdateTrigger, boolean blWaitCond) throws ResourceException {

		if (hasRegister(NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER)) {
			if (blWaitCond && hasRegister(NANAO_BL_LIGHTING_TIME)) {
				Long bllHours = getNumberRegister(NANAO_BL_LIGHTING_TIME).read();

				if (bllHours > 5)
					return;

				if (bllHours <= 1)
					ThreadHelper.uninterruptableSleep(15000);
			}

			if (hasRegister(NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER) && isBrightUpdateTrigger != null) {
				int offset = 2;
				// The trigger goes into bytes 2 and 3 of a 4-byte parameter as a big-endian short.
				// Example: true writes {0, 0, 0, 1} and false writes four zeros.
				short value = (short) ((isBrightUpdateTrigger) ? 1 : 0);
				byte[] setData = new byte[4];
				System.arraycopy(Converter.shortToByteArray(value, true), 0, setData, offset, 2);

				getRegister(DefaultByteRegister.class, NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER).write(setData);
				ThreadHelper.uninterruptableSleep(3000);
			}
		}
	}

	/**
	 * Prefers the integrated CALPG register; displayed when its first byte is non-zero, the state
	 * byte where convertCalPGSettingToByteArray uses 0 for CALPG_OFF. Access errors give false.
	 */
	@Override
	public boolean isCalPgDisplayed() {
		RegisterIdent ident = null;
		try {
			if (hasRegister(NANAO_CALPG_FOR_INTEGRATED)) {
				ident = NANAO_CALPG_FOR_INTEGRATED;
			} else if (hasRegister(NANAO_CALPG)) {
				ident = NANAO_CALPG;
			}
			if (ident == null) {
				return false;
			}
			byte[] readByte = getRegister(DefaultByteRegister.class, ident).read();
			if (readByte[0] != 0) {
				return true;
			}
			return false;
		} catch (ResourceException e) {
			return false;
		}
	}

	/**
	 * If the register lookup itself fails, the answer falls back to isG5, which checks for both G5
	 * identify registers.
	 */
	@Override
	public boolean isAllKeylockSupported() {
		boolean ret = false;
		try {
			ret = hasRegister(NANAO_ALL_KEY_LOCK);
		} catch (ResourceException e) {
			ret = isG5();
		}
		return ret;
	}

	/**
	 * Creates a number register at the given page and usage, bound to this monitor's NanaoProtocol
	 * instance, and installs it under registerIdent through rewriteNumberRegister.
	 */
	@Override
	public void addAnyRegister(int upage, int usage, RegisterIdent registerIdent) throws ResourceException {
		NumberRegister reg = new DefaultNumberRegister<>(
				new NanaoRegisterProperties(upage, usage, true, true, getCommProtocol(NanaoProtocol.class), false),
				registerIdent
		);
		rewriteNumberRegister(reg);
	}

	/**
	 * True means color; null when the register is missing.
	 */
	@Override
	public Boolean getMonochromeConversionStatus() throws ResourceException {
		if (hasRegister(NANAO_MONOCHROME_CONVERSION)) {
			return getNumberRegister(NANAO_MONOCHROME_CONVERSION).read().equals(0L);		// "0" means color and "1" means monochrome in this register.
		}
		return null;
	}

	/**
	 * Writes 0 for color and 1 for monochrome; without the register nothing is written and no
	 * error is raised.
	 */
	@Override
	public void setMonochromeConversion(boolean isColor) throws ResourceException {
		if (hasRegister(NANAO_MONOCHROME_CONVERSION)) {
			getNumberRegister(NANAO_MONOCHROME_CONVERSION).write((isColor) ? 0L : 1L);
		}
	}

	@Override
	public boolean isModeFlatMonitor() throws ResourceException {
		return hasRegister(NANAO_FLAT_MODE_PROFILE);
	}

	/**
	 * Throws when the register is missing instead of returning null.
	 */
	@Override
	public final Integer getColorSettingForPinP_PbyP() throws ResourceException {
		if (hasRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP)) {
			return getNumberRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP).read().intValue();
		}
		throw new ResourceException("Not Support Active Window");
	}

	/**
	 * After writing the setting number, writes 0x13 to the current-each-save register; if that
	 * register is null the method throws, although the setting itself was already written.
	 */
	@Override
	public final void setColorSettingForPinP_PbyP(Integer settingNumber) throws ResourceException {
		if (hasRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP)) {
			getNumberRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP).write(settingNumber.longValue());

			NumberRegister currentEachSaveRegister = getNumberRegister(NANAO_CURRENT_EACH_SAVE);
			if (currentEachSaveRegister == null) {
				throw new ResourceException("This monitor cannot be saved.");
			}
			currentEachSaveRegister.write(0x13L);
		} else {
			throw new ResourceException("Not Support Active Window");
		}
	}

	/**
	 * Decodes the first 34 bytes as UTF-8 and trims them, which also strips NUL padding since trim
	 * removes every character up to U+0020. A register shorter than 34 bytes makes the copy throw.
	 * Returns an empty string when the register is missing.
	 */
	@Override
	public String getMonitorUdi() throws ResourceException {
		final String DEFAULT_ENCODING_TYPE = "UTF-8";
		final int UDI_LENGTH = 34;

		String monitorUdi = "";

		RegisterIdent ident = NANAO_MONITOR_UDI;
		if (hasRegister(ident)) {
			byte[] udiBytes = getRegister(DefaultByteRegister.class, ident).read();

			byte[] targetUdiBytes = new byte[UDI_LENGTH];
			System.arraycopy(udiBytes, 0, targetUdiBytes, 0, targetUdiBytes.length);
			try {
				monitorUdi = new String(targetUdiBytes, DEFAULT_ENCODING_TYPE).trim();
			} catch (UnsupportedEncodingException uee) {
				System.err.println(uee.getMessage());
				return "";
			}
		}

		return monitorUdi;
	}

	/**
	 * False when the register is absent; a failing lookup is rethrown as a new ResourceException
	 * with a fixed message.
	 */
	@Override
	public boolean isHybridGammaPxlSupported() throws ResourceException {
		try {
			if (!hasRegister(NANAO_HYBRID_GAMMA_PXL)){
				return false;
			}
		} catch (ResourceException e) {
			throw new ResourceException ("Not Support Hybrid Gamma PXL");
		}
		return true;
	}

    /**
     * Luminance correction view returned by getLuminanceCorrectionHandler and used by
     * doGetGeneralPurposeData. It keeps its own single-element cache of possible states, separate
     * from the outer class's cache, and its state getter uses the register's cached value via
     * getValue instead of reading the device as the outer getLuminanceCorrectionState does.
     */
    private final class NanaoLcdLuminanceCorrectionHandler implements LuminanceCorrectionHandler {

        private List<LuminanceCorrectionState> currentPossibleLuminanceCorrectionStates;


        @Override
        public final String getLuminanceCorrectionModelString() {
            return "";
        }


        @Override
        public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException {
            if (this.currentPossibleLuminanceCorrectionStates == null) {
                final List<LuminanceCorrectionState> list = new ArrayList<LuminanceCorrectionState>();
                list.add(getLuminanceCorrectionState());
                this.currentPossibleLuminanceCorrectionStates = Collections.unmodifiableList(list);
            }
            return this.currentPossibleLuminanceCorrectionStates;
        }


        @Override
        public final LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
            if (!AbstractNanaoLcd.this.hasRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL)) {
                return LuminanceCorrectionState.DISABLED;
            }
            return AbstractNanaoLcd.this.getNumberRegister(
                    RegisterIdent.LUMINANCE_CORRECTION_CONTROL).getValue().longValue() == 1L ?
                    LuminanceCorrectionState.ENABLED : LuminanceCorrectionState.DISABLED;
        }


        /**
         * Nothing is written here: an unchanged state returns at once, a different one only logs
         * an error and fails the assertion when assertions are enabled.
         */
        @Override
        public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState, final boolean program) throws ResourceException {
            if (getLuminanceCorrectionState() == luminanceCorrectionState) {
                return;
            }
            LogHelper.error(this, "Can't enable LuminanceCorrectionState.%s on %s!", luminanceCorrectionState, AbstractNanaoLcd.this.getDeviceName());
            assert false;
        }

    }

    /**
     * LUT handler whose erase and GCT-disable operations are empty or throw; its identifiers come
     * from the outer factory, and its getGctFormat returns null while the outer getGctFormat
     * builds a real format.
     */
    private final class NanaoLcdLutHandler extends AbstractEizoDtLcd<NanaoLutIdentifier>.AbstractEizoDtLcdLutHandler<NanaoLutIdentifier> {

        private NanaoLcdLutHandler() {
            super();
        }

        @Override
        public final void eraseAllLuts() {
            // Not supported on NanaoLcd.
        }


        @Override
        public final boolean isEraseAllLutsSupported() {
            return false;
        }

        @Override
        public final boolean isDisableGctSupported() {
            return false;
        }


        @Override
        public final void setGctDisabled() {
            // Not supported on NanaoLcd.
        }

        @Override
        public void programCurrentLutSelection() {
            return;
        }


        @Override
        protected final boolean isLutIdentifierCompletionRequired() {
            return false;
        }


        @Override
        protected final void doDisableGct() throws UnsupportedOperationException {
            throw new UnsupportedOperationException("doDisableGct isn\'t supported on NanaoLcd");
        }


        @Override
        protected final List<NanaoLutIdentifier> createLutIdentifiers() throws ResourceException {
            final NanaoLutIdentifierFactory lutIdentifierFactory = AbstractNanaoLcd.this.getLutIdentifiersFactory();
            return lutIdentifierFactory.createLutIdentifiers();
        }

        @Override
        public GctFormat getGctFormat() throws ResourceException {
            LogHelper.warn(this,"getGctFormat non support");
            return null;
        }
    }

    /**
     * Backlight returned by getBacklight. Its getBacklightOnTime always returns an invalid
     * Duration without reading the register the outer getBacklightOnTime uses, setBacklightOnHours
     * ignores its argument, and the sensor type is reported as NONE.
     */
    private final class NanaoLcdBacklight extends AbstractEizoDtLcdBacklight {

        public NanaoLcdBacklight() {
            super();
        }

        @Override
        public final boolean isBacklightControlEnabled() {
            return true;
        }

        @Override
        public final boolean setBacklightControlEnabled(final boolean state) {
            LogHelper.warn(this, "NanaoLcd#setBacklightControlEnabled is not supported!");
            return true;
        }

        @Override
        public final Duration getBacklightOnTime() throws ResourceException {
            return Duration.createInvalidValue();
        }

        @Override
        public final boolean hasBacklightSensor4() {
            return false;
        }

        @Override
        public final BacklightTechnology getBacklightTechnology() {
            return BacklightTechnology.UNKNOWN;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isBacklightSensorCalibrationRequired() {
            return false;
        }

        @Override
        public void setBacklightOnHours(int backlightOnHours) throws ResourceException {
        }

        @Override
        public Backlight.BacklightSensorType getBacklightSensorType() throws ResourceException {
            LogHelper.warn(this, "BacklightSensorType unknown");
            return Backlight.BacklightSensorType.NONE;
        }
    }
}
