/*
 * Serves as the shared base for these LCD monitors, reading most state from named device registers
 * that may be absent and falling back to fixed answers when they are. Configuration changes go
 * through a cached CONFIGHEX image: getConfigHex builds it lazily through the subclass factory,
 * programCalibrationData patches a clone of it, a FlashUpgrader writes it to the device, and only
 * then does the cache take the new image. Device type, flash upgrader, thermal helper and firmware
 * access are created on first use and then kept per instance. The inner backlight class answers
 * backlight questions from the outer monitor's registers, and the inner LUT handler turns GCT off
 * by deactivating each LUT identifier.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwarePackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorMapperBrightnessAccess;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.StringRegister;
import com.garrolor.dt.monitor.api.ThermalStabilityHelper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.DefaultLockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EgdFirmWareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * @param <LUTIDENTIFIER> type of used LUT identifiers
 */
public abstract class AbstractPixwareMonitor<LUTIDENTIFIER extends AbstractPixwareLutIdentifier, CONFIGHEX extends ConfigHex> extends AbstractEizoDtLcd<LUTIDENTIFIER> implements PixwareMonitor {

    /**
     * Pattern.matches tests the whole string, so a device type must be 3 to 10 word characters,
     * hyphens or spaces: "MX-210" passes, while "AB" or an 11-character value fails and
     * getDeviceType falls back to the default type.
     */
    public static final String VALID_DEVICE_TYPE_PATTERN = "[\\w- ]{3,10}";

    /**
     * Runs during construction of this base class, before any subclass field initializer or
     * constructor body, so a createBacklight implementation must not depend on subclass fields.
     */
    private final Backlight backlight = createBacklight();

    /**
     * Holds the last known configuration image; null means it must be rebuilt through
     * createConfigHexFile(listeners) on the next getConfigHex call.
     */
    private CONFIGHEX configHex;
    /**
     * Caches the validated LCD type read from the device; null until first read or after
     * invalidateDeviceType.
     */
    private String deviceType;
    private FlashUpgrader flashUpgrader;
    private ThermalStabilityHelper thermalStabilityHelper;
    private FirmwareVersionAccess firmwareVersionAccess;

    /**
     * Provides LUT handling for these monitors, where erasing all LUTs is unsupported and
     * disabling GCT means deactivating every LUT identifier.
     */
    public abstract class AbstractPixwareLutHandler<LUTIDENTIFIER extends AbstractPixwareLutIdentifier> extends AbstractEizoDtLcdLutHandler<LUTIDENTIFIER> {

        protected AbstractPixwareLutHandler() {
            super();
        }

        @Override
        public final void eraseAllLuts() {
            // Only logs a warning; no LUT is erased, which matches isEraseAllLutsSupported
            // returning false.
            LogHelper.warn(this, "AbstractRevBDisplay#eraseLuts is not implemented!");
        }

        @Override
        public void programCurrentLutSelection() {
        }

        @Override
        public final boolean isDisableGctSupported() {
            return true;
        }

        @Override
        public final boolean isEraseAllLutsSupported() {
            return false;
        }

        @Override
        public final void setGctDisabled() throws ResourceException {
            // Deactivates each identifier in turn; with no identifiers the call does nothing, and
            // a ResourceException part-way leaves the earlier ones already inactive.
            for (AbstractPixwareLutIdentifier pixwareLutIdentifier : getLutIdentifiers()) {
                pixwareLutIdentifier.setActive(false);
            }
        }

    }

    /**
     * Creates the helper on first use so that thermal state set by setThermalStabilityStateReached
     * persists across later getThermalStabilityState calls on the same instance.
     */
    private ThermalStabilityHelper getThermalStabilityHelper() {
        if (thermalStabilityHelper == null) {
            thermalStabilityHelper = new ThermalStabilityHelper();
        }
        return thermalStabilityHelper;
    }

    public AbstractPixwareMonitor(AbstractPixwareMonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final long calculateSensorValueForSetPoint(final long setPoint) throws ResourceException {
        final Long backlightMinValue = getNumberRegister(RegisterIdent.BACKLIGHT_MIN_VALUE).getValue();
        final Long backlightMaxValue = getNumberRegister(RegisterIdent.BACKLIGHT_MAX_VALUE).getValue();
        // Maps the set point linearly between the two backlight registers, multiplying before
        // dividing so integer division loses less: with min 200 and max 1000, set point 100 gives
        // 100*800/200+200 = 600, set point 0 gives 200 and set point 200 gives 1000; with min 0
        // and max 100, set point 1 gives 0.
        return setPoint * (backlightMaxValue - backlightMinValue) / 200L + backlightMinValue;
    }

    @Override
    public abstract CONFIGHEX createConfigHexFile(final ProgressListener... listeners) throws ResourceException;

    @Override
    protected final VersionProvider createVersionProvider() {
        // Passes the default device type rather than the register value, so building the version
        // provider needs no register read.
        return new PixwareVersionProvider(this, getDefaultDeviceType());
    }

    protected abstract CONFIGHEX doFlashFirmware(final PixwareFirmwarePackage firmwarePackage, final boolean preserveConfigData, final FlashUpgradeController controller, final ProgressListener... listeners) throws InvalidDataFormatException, ResourceException;

    @Override
    public final void doSetColorDepth(final ColorDepth colorDepth) {
        // Color depth is fixed at 8 bit for these monitors, so the request is only logged and
        // nothing changes.
        LogHelper.warn(this, "ColorDepth can not be set on %s", getClass().getName());
    }

    @Override
    public final void eraseAllLuts() {
        LogHelper.warn(this, "AbstractRevBDisplay#eraseLuts is not implemented!");
    }

    @Override
    public final void flashConfigHexData(final byte[] configHexData, final FlashUpgradeController controller, final ProgressListener... listeners) throws InvalidDataFormatException, ResourceException, IOException {
        final ProgressSupport progressSupport = new ProgressSupport(listeners);
        progressSupport.setHasSubProgress(true);
        // Reports 90 before parsing and flashing; the flash itself reports to the caller's
        // listeners directly, and 100 follows once the flash has returned.
        progressSupport.progress(90);
        final CONFIGHEX confighex = createConfigHexFile(configHexData);
        // Uses a fresh upgrader instead of the one cached by getFlashUpgrader.
        final FlashUpgrader flashUpgrader = new FlashUpgrader(this);
        flashUpgrader.flash(confighex.getHexFile(), controller, listeners);
        // The cache takes the new image only after the flash returns normally; if flashing throws,
        // the previous image stays cached.
        setConfigHex(confighex);
        progressSupport.progress(100);
        // Waits for the monitor to show a picture again before returning, reporting through the
        // sub-progress listener.
        waitForDisplayingPicture(progressSupport.asProgressListener());
    }

    @Override
    public final void flashFirmware(final PixwareFirmwarePackage firmwarePackage, final boolean preserveConfigData, final FlashUpgradeController controller, final ProgressListener... listeners) throws InvalidDataFormatException, ResourceException {
        // Stays null if doFlashFirmware throws, so the finally block then clears the cache and the
        // next getConfigHex rebuilds the image through createConfigHexFile.
        CONFIGHEX newConfigHex = null;
        try {
            newConfigHex = doFlashFirmware(firmwarePackage, preserveConfigData, controller, listeners);
        } finally {
            setConfigHex(newConfigHex);
        }
    }

    @Override
    public Backlight getBacklight() {
        return backlight;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final BacklightMarginParameters getBacklightMarginParameters() throws ResourceException {
        // Reads the raw byte register and parses it; a format error is rethrown unchecked, so
        // callers see only ResourceException in the signature.
        final byte[] rawData = this.<Register<byte[]>>getRegister(RegisterIdent.BACKLIGHT_MARGIN_PARAMS).getValue();
        try {
            return BacklightMarginParameters.fromByteArray(rawData);
        } catch (InvalidDataFormatException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public final BacklightMinMaxLuminances getBacklightMinMaxLuminances() throws ResourceException {
        final byte[] rawData = this.<Register<byte[]>>getRegister(RegisterIdent.BACKLIGHT_MIN_MAX_LUMINANCES).getValue();
        try {
            return BacklightMinMaxLuminances.fromByteArray(rawData);
        } catch (InvalidDataFormatException e) {
            throw new WrappedRuntimeException(e);
        }
    }

    @Override
    public final Duration getBacklightOnTime() throws ResourceException {
        // Without the hours register there is no on-time at all, so an invalid Duration is
        // returned instead of zero.
        if (!hasRegister(RegisterIdent.LIGHT_ON_TIME_HOURS)) {
            return Duration.createInvalidValue();
        }
        final Long hours = getNumberRegister(RegisterIdent.LIGHT_ON_TIME_HOURS).getValue();
        // Minutes are optional: with only the hours register present the duration has whole hours,
        // for example 1234 hours and no minutes.
        if (!hasRegister(RegisterIdent.LIGHT_ON_TIME_MIN)) {
            return new Duration(hours);
        }
        final NumberRegister minutesRegister = getNumberRegister(RegisterIdent.LIGHT_ON_TIME_MIN);
        final int minutes = minutesRegister.getValue().intValue();
        return new Duration(hours, minutes);
    }

    @Override
    public final BacklightTechnology getBacklightTechnology() {
        return BacklightTechnology.CCFL;
    }

    @Override
    public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() {
        // Returns a new mutable list holding only DISABLED, the single state
        // setLuminanceCorrectionState accepts.
        final List<LuminanceCorrectionState> states = new ArrayList<>();
        states.add(LuminanceCorrectionState.DISABLED);
        return states;
    }

    public abstract String getDefaultDeviceType();

    @Override
    public final String getDeviceType() throws ResourceException {
        if (deviceType == null) {
            // A missing register returns the default without caching it, so every later call
            // checks for the register again.
            if (!hasRegister(RegisterIdent.LCD_TYPE)) {
                LogHelper.warn(this, "Register %s is not available!", RegisterIdent.LCD_TYPE);
                return getDefaultDeviceType();
            }
            final StringRegister lcdTypeRegister = getRegister(StringRegister.class, RegisterIdent.LCD_TYPE);
            deviceType = lcdTypeRegister.read();
            // An invalid string is replaced by the default and cached, so the register is not read
            // again until invalidateDeviceType.
            if (!Pattern.matches(VALID_DEVICE_TYPE_PATTERN, deviceType)) {
                deviceType = getDefaultDeviceType();
            }
        }
        return deviceType;
    }

    protected final CONFIGHEX getConfigHex(final ProgressListener... listeners) throws ResourceException {
        // Builds the image once and reuses it; listeners only see progress on the call that
        // actually builds it.
        if (configHex == null) {
            configHex = createConfigHexFile(listeners);
        }
        return configHex;
    }

    protected final FlashUpgrader getFlashUpgrader() {
        if (flashUpgrader == null) {
            flashUpgrader = new FlashUpgrader(this);
        }
        return flashUpgrader;
    }

    @Override
    public final FrontSensor getFrontSensor() {
        return null;
    }

    @Override
    protected final Collection<RegisterIdent> getIdentsOfDeviceIdAffectingRegisters() {
        // Serial number and LCD type are the registers whose change yields a different device
        // identity; programCalibrationData refreshes the device id when it changes the LCD type.
        final Collection<RegisterIdent> idents = new HashSet<RegisterIdent>();
        idents.add(RegisterIdent.SERIAL_NUMBER);
        idents.add(RegisterIdent.LCD_TYPE);

        return idents;
    }

    @Override
    public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
        return null;
    }

    @Override
    public final String getLuminanceCorrectionModelString() {
        return "";
    }

    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() {
        return LuminanceCorrectionState.DISABLED;
    }

    @Override
    public final String getManufacturer() {
        // Always reports the same fixed manufacturer string, whatever register contents the device
        // holds.
        return "Northwind Panel Works";
    }

    @Override
    public MonitorMapperBrightnessAccess getMonitorMapperBrightnessAccess() throws ResourceException {
        // Creates a new access object on each call, wrapping whichever register
        // getRegisterForBrightnessRegulation currently returns.
        return new MonitorMapperBrightnessAccess(getRegisterForBrightnessRegulation());
    }

    @Override
    public final MonitorTechnology getMonitorTechnology() {
        return MonitorTechnology.LCD;
    }

    public final Double getMonitorTemperature() throws ResourceException {
        // Accepts any Number held by the temperature register and widens it to double, which is
        // then boxed to the Double return value.
        final double value = ((Number) getRegister(RegisterIdent.TEMPERATURE_SENSOR_VALUE).getValue()).doubleValue();
        return value;
    }

    @Override
    public final LockOsd getOsdLock() throws ResourceException {
        return DefaultLockOsd.create(this);
    }

    @Override
    public final Integer getRegisterReadWriteRetryCount() {
        return null;
    }

    @Override
    public String getSerialNumberString() throws ResourceException {
        // Reads the serial number through its dedicated register type and returns its string form.
        final SerialNumberHxRegister register = getRegister(SerialNumberHxRegister.class, RegisterIdent.SERIAL_NUMBER);
        final SerialNumberHx value = register.getValue();
        return value.asString();
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove depths.
        return Arrays.asList(ColorDepth._8BIT);
    }

    @Override
    public final ThermalStabilityState getThermalStabilityState() {
        return getThermalStabilityHelper().getThermalStabilityState();
    }

    @Override
    public final Duration getWorkingHours() throws ResourceException {
        // Unlike backlight on-time, the working hours register is read without a presence check;
        // only the minutes register is optional.
        final Long hours = getNumberRegister(RegisterIdent.WORKING_HOURS).getValue();
        if (!hasRegister(RegisterIdent.UNIT_ON_TIME_MIN)) {
            final Duration workingHours = new Duration(hours);
            return workingHours;
        }
        final int minutes = getNumberRegister(RegisterIdent.UNIT_ON_TIME_MIN).getValue().intValue();
        final Duration workingHours = new Duration(hours, minutes);
        return workingHours;
    }

    @Override
    public final void invalidateDeviceType() {
        // Clears the cached device type so the next getDeviceType reads the LCD type register
        // again.
        deviceType = null;
    }

    @Override
    public final boolean isBacklightControlEnabled() throws ResourceException {
        // A monitor without this register is reported as having backlight control enabled; any
        // non-zero register value also counts as enabled.
        if (!hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED)) {
            return true;
        }
        final long value = getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).getValue();
        return value != 0;
    }

    @Override
    public final boolean isBacklightSensorCalibrationRequired() throws ResourceException {
        // If either limit register is absent the state cannot be judged, and the method logs and
        // answers false.
        if (!hasRegister(RegisterIdent.BACKLIGHT_MIN_VALUE) || !hasRegister(RegisterIdent.BACKLIGHT_MAX_VALUE)) {
            LogHelper.warn(this, "Can not determine ISS calibration state");
            return false;
        }
        final Long issMinimumValue = getRegister(NumberRegister.class, RegisterIdent.BACKLIGHT_MIN_VALUE).getValue();
        final Long issMaximumValue = getRegister(NumberRegister.class, RegisterIdent.BACKLIGHT_MAX_VALUE).getValue();
        // Calibration counts as required when the minimum register reads exactly 0 or the maximum
        // reads exactly 1000; for example min 0 with max 800 returns true, and min 120 with max
        // 900 returns false.
        if (issMinimumValue.equals(0L) || issMaximumValue.equals(1000L)) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isDisableGctSupported() {
        return true;
    }

    @Override
    public final boolean isEdidWriteProtectionEnabled() throws ResourceException {
        // Absent register means protection is reported on; otherwise a register value of 0 means
        // protected and any other value means unprotected.
        if (!hasRegister(RegisterIdent.EDID_WRITE_PROTECTION)) {
            return true;
        }
        return getRegister(RegisterIdent.EDID_WRITE_PROTECTION).getValue().equals(0L);
    }

    @Override
    public final boolean isEraseAllLutsSupported() {
        return false;
    }

    @Override
    public final boolean isPhysicalMonitorExchanged() throws ResourceException {
        return doIsPhysicalMonitorExchangedForHxSerialNumber();
    }

    @Override
    public final void programCalibrationData(final CalibrationData calibrationData, final FlashUpgradeController flashUpgradeController, final ProgressListener... listeners) throws ResourceException, FunctionException, IOException, InvalidDataFormatException {
        // Validates before any progress or device access, so invalid data fails without touching
        // the device.
        validateGeneralPurposeData(calibrationData);
        final ProgressSupport progressSupport = new ProgressSupport(true, listeners);
        // When no image is cached yet, 40 is reported first, leaving the rest of the range for
        // building the image through the sub-progress listener.
        if (this.configHex == null) {
            progressSupport.progress(40);
        }
        final CONFIGHEX cachedConfigHex = getConfigHex(progressSupport.asProgressListener());
        // Patches a clone so the cached image stays unchanged if applying the data or flashing
        // throws.
        final CONFIGHEX clonedConfigHex = (CONFIGHEX) cachedConfigHex.clone();
        final CONFIGHEX changedConfigHex = applyCalibrationDataToConfigHex(clonedConfigHex, calibrationData);
        progressSupport.progress(100);
        final FlashUpgrader flashUpgrader = getFlashUpgrader();
        flashUpgrader.flash(changedConfigHex.getHexFile(), flashUpgradeController, progressSupport.asProgressListener());
        // A new LCD type changes one of the device-id registers, so the device id is fetched again
        // with true after the flash.
        if (calibrationData.getLcdType() != null) {
            getDeviceId(true);
        }
        // Caches the patched image only after the flash succeeded, keeping the cache equal to what
        // was last written.
        setConfigHex(changedConfigHex);
        progressSupport.finish();
    }

    @Override
    public void programCurrentLutSelection() {
        // Nothing to do: the LUT selection takes effect when it is written.
    }

    @SuppressWarnings("deprecation")
    public final GeneralPurposeData readGeneralPurposeData() throws ResourceException {
        // Reads the raw general purpose block; data that cannot be parsed is logged at info level
        // and yields null instead of an exception.
        final byte[] rawData = this.<Register<byte[]>>getRegister(RegisterIdent.EEPROM_NATURAL_RESPONSE).getValue();
        try {
            return new GeneralPurposeData(rawData);
        } catch (final ExtractException e) {
            LogHelper.info(this, e, "the supplied data is invalid.");
            return null;
        }
    }

    /**
     * Resets backlight operating time.
     * 
     * @throws ResourceException If resetting is not possible
     */
    @Override
    public final void resetBacklightOnHours() throws ResourceException {
        // Zeroes the over-limit, under-limit and backlight on-time counters, then triggers the
        // backlight reset register.
        resetWorkingHoursRegisters(new RegisterIdent[] { RegisterIdent.ON_TIME_HOURS_OVER_LIMIT, RegisterIdent.ON_TIME_MINUTES_OVER_LIMIT, RegisterIdent.ON_TIME_HOURS_UNDER_LIMIT, RegisterIdent.ON_TIME_MINUTES_UNDER_LIMIT,
                RegisterIdent.LIGHT_ON_TIME_HOURS, RegisterIdent.LIGHT_ON_TIME_MIN }, RegisterIdent.LIGHT_ON_TIME_RESET);
    }

    @Override
    public final void resetWorkingHours() throws ResourceException {
        // Zeroes the unit working hours and minutes, then triggers the unit on-time reset
        // register.
        resetWorkingHoursRegisters(new RegisterIdent[] { RegisterIdent.WORKING_HOURS, RegisterIdent.UNIT_ON_TIME_MIN }, RegisterIdent.UNIT_ON_TIME_RESET);
    }

    @Override
    public final boolean setBacklightControlEnabled(final boolean state) throws ResourceException {
        // Without the register nothing is written and true is returned as the previous state.
        if (!hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED)) {
            return true;
        }
        // Reads the old state first so the caller can restore it later with the returned value.
        final boolean previousValue = isBacklightControlEnabled();
        final NumberRegister regulationRegister = getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
        regulationRegister.setValue(state ? 1L : 0L);
        // setValue alone does not reach the device here; prog writes the new value to it.
        regulationRegister.prog();
        return previousValue;
    }

    @Override
    public final void setEdidWriteProtectionEnabled(final boolean enabled) throws ResourceException {
        if (hasRegister(RegisterIdent.EDID_WRITE_PROTECTION)) {
            // Encodes inverted: enabling protection writes 0 and disabling writes 1, matching
            // isEdidWriteProtectionEnabled; absent register means the call does nothing.
            getNumberRegister(RegisterIdent.EDID_WRITE_PROTECTION).setValue(enabled ? 0L : 1L);
        }
    }

    @Override
    public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState, final boolean program) throws IllegalArgumentException {
        // Only DISABLED is supported, and since nothing needs changing for it, the program flag
        // has no effect.
        if (luminanceCorrectionState != LuminanceCorrectionState.DISABLED) {
            throw new IllegalArgumentException("LuminanceCorrectionState " + luminanceCorrectionState + " is not supported!");
        }
    }

    @Override
    public final void setThermalStabilityStateReached() {
        getThermalStabilityHelper().setThermalStabilityStateReached();
    }

    protected abstract Backlight createBacklight();

    protected abstract CONFIGHEX createConfigHexFile(final byte[] configHexData) throws ResourceException;

    protected abstract CONFIGHEX applyCalibrationDataToConfigHex(final CONFIGHEX cachedConfigHex, final CalibrationData calibrationData) throws ResourceException, FunctionException, InvalidDataFormatException;

    @Override
    protected final Collection<GeneralPurposeData> doGetGeneralPurposeData() throws ResourceException {
        // Turns a null from readGeneralPurposeData into an empty list, so callers receive at most
        // one element and never null.
        final List<GeneralPurposeData> list = new ArrayList<GeneralPurposeData>();
        final GeneralPurposeData generalPurposeData = readGeneralPurposeData();
        if (generalPurposeData != null) {
            list.add(generalPurposeData);
        }
        return list;
    }

    @Override
    protected final void doResetCachedGeneralPurposeData() {
        // General purpose data of this display is not getting cached.
    }

    @Override
    protected List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException {
        // Returns a new empty mutable list, so these monitors expose no register item groups
        // unless a subclass overrides this.
        return new LinkedList<>();
    }

    @Override
    protected final void setGctDisabled() throws ResourceException {
        for (AbstractPixwareLutIdentifier pixwareLutIdentifier : getLutIdentifiers()) {
            pixwareLutIdentifier.setActive(false);
        }
    }

    private void resetWorkingHoursRegisters(final RegisterIdent[] workingHourIdents, final RegisterIdent resetRegisterIdent) throws ResourceException {
        // Skips registers that are absent or not writable, so a reset only zeroes what the device
        // allows.
        for (RegisterIdent ident : workingHourIdents) {
            if (hasRegister(ident)) {
                final NumberRegister register = getNumberRegister(ident);
                if (register.isWriteable()) {
                    register.setValue(0L);
                }
            }
        }
        // The reset register is triggered after the counters are zeroed; write(null) carries no
        // value, only the trigger.
        if (!hasRegister(resetRegisterIdent)) {
            return;
        }
        getRegister(resetRegisterIdent).write(null);
    }

    private void setConfigHex(final CONFIGHEX cachedConfigHex) {
        this.configHex = cachedConfigHex;
    }

    @Override
    public FirmwareVersionAccess getFirmwareVersionAccess() {
        // Created once from the version provider and then reused for the life of the monitor.
        if (firmwareVersionAccess == null) {
            firmwareVersionAccess = new EgdFirmWareVersionAccess(getVersionProvider());
        }
        return firmwareVersionAccess;
    }

    /**
     * Answers backlight queries through the outer monitor's registers, with sensor-4 presence
     * supplied by the reader passed in.
     */
    public final class PixwareBacklight extends AbstractEizoDtLcdBacklight {

        private final Reader<Boolean, Void> hasBacklightSensor4Reader;

        public PixwareBacklight(final Reader<Boolean, Void> hasBacklightSensor4Reader) {
            super();
            this.hasBacklightSensor4Reader = hasBacklightSensor4Reader;
        }

        @Override
        public final Duration getBacklightOnTime() throws ResourceException {
            final PixwareMonitor monitor = AbstractPixwareMonitor.this;
            if (!monitor.hasRegister(RegisterIdent.LIGHT_ON_TIME_HOURS)) {
                return Duration.createInvalidValue();
            }
            final Long hours = monitor.getNumberRegister(RegisterIdent.LIGHT_ON_TIME_HOURS).getValue();
            if (!monitor.hasRegister(RegisterIdent.LIGHT_ON_TIME_MIN)) {
                return new Duration(hours);
            }
            final NumberRegister minutesRegister = monitor.getNumberRegister(RegisterIdent.LIGHT_ON_TIME_MIN);
            final int minutes = minutesRegister.getValue().intValue();
            return new Duration(hours, minutes);
        }

        @Override
        public final BacklightTechnology getBacklightTechnology() {
            return BacklightTechnology.CCFL;
        }

        @Override
        public boolean hasBacklightSensor4() throws ResourceException {
            // get value from the supplied reader
            try {
                // Calls the reader with null, as its input type is Void, and wraps an IOException
                // as ResourceException to fit the interface.
                return hasBacklightSensor4Reader.read(null).booleanValue();
            } catch (IOException e) {
                throw new ResourceException(e);
            }
        }

        @Override
        public final boolean isBacklightControlEnabled() throws ResourceException {
            final PixwareMonitor monitor = AbstractPixwareMonitor.this;
            if (!monitor.hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED)) {
                return true;
            }
            final long value = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).getValue();
            return value != 0;
        }

        @Override
        public final boolean isBacklightSensorCalibrationRequired() throws ResourceException {
            final PixwareMonitor monitor = AbstractPixwareMonitor.this;
            if (!monitor.hasRegister(RegisterIdent.BACKLIGHT_MIN_VALUE) || !monitor.hasRegister(RegisterIdent.BACKLIGHT_MAX_VALUE)) {
                // Follows the same rule as the outer method: missing limit registers log a warning
                // and give false.
                LogHelper.warn(this, "Can not determine ISS calibration state");
                return false;
            }
            final Long issMinimumValue = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_MIN_VALUE).getValue();
            final Long issMaximumValue = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_MAX_VALUE).getValue();
            // Required when the minimum reads exactly 0 or the maximum reads exactly 1000.
            if (issMinimumValue.equals(0L) || issMaximumValue.equals(1000L)) {
                return true;
            }
            return false;
        }

        @Override
        public final boolean setBacklightControlEnabled(final boolean state) throws ResourceException {
            final PixwareMonitor monitor = AbstractPixwareMonitor.this;
            if (!monitor.hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED)) {
                return true;
            }
            // Reads the previous state through this class's own check before writing, so the
            // returned value reflects the device before the change.
            final boolean previousValue = isBacklightControlEnabled();
            final NumberRegister regulationRegister = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
            regulationRegister.setValue(state ? 1L : 0L);
            regulationRegister.prog();
            return previousValue;
        }

        @Override
        public final void setBacklightOnHours(final int hours) throws ResourceException {
            final Monitor monitor = AbstractPixwareMonitor.this;
            // Unlike resetBacklightOnHours, this list leaves out the hours register because the
            // given hours are written to it right after the reset is triggered.
            resetWorkingHoursRegisters(new RegisterIdent[] { RegisterIdent.ON_TIME_HOURS_OVER_LIMIT, RegisterIdent.ON_TIME_MINUTES_OVER_LIMIT, RegisterIdent.ON_TIME_HOURS_UNDER_LIMIT, RegisterIdent.ON_TIME_MINUTES_UNDER_LIMIT,
                    RegisterIdent.LIGHT_ON_TIME_MIN }, RegisterIdent.LIGHT_ON_TIME_RESET);
            final NumberRegister register = monitor.getNumberRegister(RegisterIdent.LIGHT_ON_TIME_HOURS);
            // A non-writable hours register leaves the value as the device reports it, without an
            // error.
            if (register.isWriteable()) {
                register.setValue((long) hours);
            }
        }

        @Override
        public BacklightSensorType getBacklightSensorType() throws ResourceException {
            // No backlight sensor type is known for these monitors, so NONE is returned after a
            // warning.
            LogHelper.warn(this, "BacklightSensorType unknown");
            return BacklightSensorType.NONE;
        }

    }
}
