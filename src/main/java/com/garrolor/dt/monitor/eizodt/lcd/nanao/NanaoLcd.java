package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.RegisterValueChangedListener;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.UsbReportDescriptor;

import java.util.List;

/**
 * Interface for all Nanao LCD monitors.
 */
public interface NanaoLcd extends EizoDtLcd {

    /**
     * Returns a {@link NanaoLutAccess} implementation for this LCD.
     * 
     * @return a {@link NanaoLutAccess} implementation for this LCD
     * @throws ResourceException
     *             if the adapter cannot be provided
     */
    @Override
    NanaoLutAccess getLutAccess() throws ResourceException;

    /**
     * Returns the {@link NanaoLutIdentifierAdapter}
     * 
     * @return the {@link NanaoLutIdentifierAdapter}
     */
    NanaoLutIdentifierAdapter getLutIdentifierAdapter();

    /**
     * Returns the listener for changes of the calibration mode number.
     * 
     * @return the listener
     */
    RegisterValueChangedListener getCalibrationModeNumberChangedListener();

    /**
     * Returns the listener for changes of the lut selection.
     * 
     * @return the listener
     */
    RegisterValueChangedListener getLutSelectionChangedListener();

    /**
     * Returns whether the LCD supports SW delta lut adding.
     * 
     * @return <code>true</code> if SW delta lut is supported, <code>false</code> otherwise
     * @throws ResourceException
     *             if access to <code>LutAccess</code> could not be established
     * @throws ClassCastException
     *             of this functionality is not supported by the specific monitor
     */
    boolean isDeltaLutNeeded() throws ResourceException, ClassCastException;

    /**
     * Programm Calibration data.
     * 
     * @param calibrationData
     *            calibration data
     * @throws ResourceException
     *             if necessary resources are not available
     * @throws FunctionException
     *             if an error occurs during processing of the calibration data
     */
    void programCalibrationData(CalibrationData calibrationData) throws ResourceException, FunctionException;

    /**
     * Switch in brightness calibration mode. After calibration is done, switch back to previous state. <background
     * color red/green/blue, OSD,...>
     * 
     * @param mode
     *            <code>true</code> for switching into calibration mode, <code>false</code> for switching back to
     *            previous state
     * @throws ResourceException
     *             if necessary resources are not available
     */
    void setCalibrationMode(boolean mode) throws ResourceException;

    /**
     * Add @LutQualityData as cache at the beginning of the list.
     * 
     * @param qualityDataList
     *            addquality data to cache of used quality-data
     * @throws ResourceException
     *             if necessary resources are not available
     */
    void addLutQualityDataList(List<LutQualityData> qualityDataList) throws ResourceException;

    /**
     * Get the quality data of the specified lut.
     * 
     * @param lutNumber
     *            the lut number
     * @return OE lut quality data
     */
    LutQualityData getLutQualityData(LutNumber lutNumber);

    /**
     * Get the report descriptor.
     * 
     * @return returns the report descriptor
     */
    UsbReportDescriptor getUsbReportDescriptor();

    /**
     * Returns whether this monitor uses big endian byte order.
     * 
     * @return if big endian
     */
    boolean isBigEndian();

    /**
     * Get the max lut level.
     * 
     * @return the max level count
     * @throws ResourceException
     *             if necessary resources are not available
     * @throws ClassCastException
     *             of this functionality is not supported by the specific monitor
     */
    int getLutMaxLevel() throws ClassCastException, ResourceException;

    /**
     * Checks the resource for active luts and sets the actual to the register.
     * 
     * @throws ResourceException
     *             if necessary resources are not available
     */
    void checkActiveLutIdentifier() throws ResourceException;

    /**
     * Gets the PAC revision of the device.
     * 
     * @return the PAC revision
     * @throws ClassCastException
     *             of this functionality is not supported by the specific monitor
     * @throws ResourceException
     *             if necessary resources are not available
     */
    int getPanelCorrectRevision() throws ClassCastException, ResourceException;

    /**
     * Gets the LEA revision.
     * 
     * @return the revision number
     * @throws ClassCastException
     *             if the adapter is not available
     * @throws ResourceException
     *             if necessary resources are not available
     */
    int getLeaRevision() throws ClassCastException, ResourceException;

    /**
     * Get the <code>CommunicatonsAdapter</code> for the LCD.
     * 
     * @return the generated adapter
     * @throws ResourceException
     *             if the adapter cannot be provided
     */
    NanaoCommAdapter getCommAdapter() throws ResourceException;

    /**
     * Returns true if the bio metal sensor is supported.
     * 
     * @return true if supported <br>
     *         false if not supported
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean isBioMeatalSensorSupported() throws ResourceException;

    /**
     * Returns trun if the built in swing sensor is supported.
     * 
     * @return true if supported, false otherwise
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean isBulitInSwingSensorSupported() throws ResourceException;

    /**
     * Returns true if front sensor is supported.
     * 
     * @return true if supported, false otherwise
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean isIntegratedFrontSensorSupported() throws ResourceException;

    /**
     * Gets the nanao pixel analyzer access.
     * 
     * @return Nanao pixel analyzer access
     * @throws ResourceException
     *             if the resource is not configured
     */
    NanaoPixelAnalyzerAccess getNanaoPixelAnalyzerAccess() throws ResourceException;

    /**
     * Get the selfQC access.
     * 
     * @return SelfQCAccess
     * @throws ResourceException
     *             on error
     */
    SelfQCAccess getSelfQCAccess() throws ResourceException;

    /**
     * Returns if PixelAnalyzer is supported.
     * 
     * @return True if supported, False if not supported
     * @throws ResourceException
     *             if an problem occurs
     */
    boolean isPixelAnalyzerSupported() throws ResourceException;

    /**
     * Returns the quickImageCheckerAccess.
     * 
     * @return quickImageCheckerAccess
     * @throws ResourceException
     *             if an problem occurs
     */
    QuickImageCheckerAccess getQuickImageCheckerAccess() throws ResourceException;

    /**
     * Returns the power control status.
     * 
     * @return true if power is on.
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean getPowerSelection() throws ResourceException;

    /**
     * Set power control status.
     * 
     * @param isSet
     *            set the power status.
     * @return true if set process was successful
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean setPowerSelection(boolean isSet) throws ResourceException;

    /**
     * All the CalPGs of all the LCDs must be set at the same time. During the CalPG transmission, the AutoPowerOFF
     * countdown (if active) is suspended.
     * 
     * @param setting
     *            CalPGSetting
     * @return true if set process was successful
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean setCalPG(CalPGSetting setting) throws ResourceException;

    /**
     * Returns the monitor profile for the RadiCS function.
     * 
     * @return RadiCSMonitorProfile
     * @throws ResourceException
     *             if necessary resources are not available
     */
    RadiCSMonitorProfile getRadiCSMonitorProfile() throws ResourceException;

    /**
     * Returns the monitor profile header for the RadiCS function.
     * 
     * @return RadiCSMonitorHeaderProfile
     * @throws ResourceException
     *             if necessary resources are not available
     */
    RadiCSMonitorProfileHeader getRadiCSMonitorProfileHeader() throws ResourceException;

    /**
     * Show osd {@link NanaoOsd}.<br>
     * Prevent conflict while change osd.<br>
     * Because OSD and NanaoRegister are exclusive.
     * 
     * @param showOsd
     *            osd to show
     * @throws ResourceException
     *             if necessary resources are not available
     */
    void showOsd(long showOsd) throws ResourceException;

    /**
     * Key lock state of the monitor.
     */
    enum KeyLockState {
        /** Key lock off. */
        KEYLOCK_OFF,
        /** Menu keys locked. */
        KEYLOCK_MENU,
        /** Child lock. */
        KEYLOCK_CHILD,
        /** All keys locked. */
        KEYLOCK_ALL
    }

    /**
     * Result of getPinPStatus. UNKNOWN means the status could not be determined.
     * NOT_SUPPORT_OR_NOT_USE means PinP is unavailable or off.
     */
    enum PinPStatus {
        UNKNOWN, NOT_SUPPORT_OR_NOT_USE, SHOW, HIDE
    }

    /**
     * Monitor's PWM value.
     * 
     * @param pwmChannel
     *            PWM Channel
     * @return PWM value of the monitor
     * @throws ResourceException
     *             if necessary resources are not available
     */
    Long getPwmValue(long pwmChannel) throws ResourceException;

    /**
     * Monitor's sensor temparature : <code>/tempSensor</code> command's value.
     * 
     * @return temparature Value of the sensor
     * @throws ResourceException
     *             if necessary resources are not available
     */
    Double getSensorTemperatureValue() throws ResourceException;

    /**
     * Monitor's front sensor temparature : <code>/tempSensor</code> command's value.
     * 
     * @return front temparature Value of the sensor
     * @throws ResourceException
     *             if necessary resources are not available
     */
    Double getFrontSensorTemperatureValue() throws ResourceException;

    /**
     * Returns the correlation data of the built-in monitor. This method is OPTIONAL.
     * 
     * @return correlation data
     * @throws UnsupportedOperationException
     *             if not supported
     * @throws ResourceException
     *             if necessary resources are not available
     */
    CorrelationDataOfBuiltInMonitor getCorrelationDataFromBuiltInMonitor() throws ResourceException;

    /**
     * Gets the LEA policy.
     * 
     * @return the LEA policy or null
     * @throws ResourceException
     *             on error
     */
    LeaPolicy getLeaPolicy() throws ResourceException;

    /**
     * Sets the LEA policy.
     * 
     * @param leaPolicy
     *            the LEA policy to set
     * @return true if policy was set or false if there was some issue
     * @throws ResourceException
     *             on problems
     */
    boolean setLeaPolicy(LeaPolicy leaPolicy) throws ResourceException;

    /**
     * Returns whether the given link is a single link.
     * 
     * @param link
     *            the link number
     * @return <code>true</code> for single link, <code>false</code> otherwise
     * @throws ResourceException
     *             if necessary resources are not available
     */
    boolean isSingleLink(int link) throws ResourceException;

    /**
     * Returns whether this Monitor supports reading of ltu data.
     * 
     * @return <code>true</code> for support, false otherwise
     */
    boolean isSupportLutA() throws ResourceException;

    /**
     * Gets all ltu data.
     * 
     * @return the first dimension is link (currently only {0} or {0,1}), the second dimension is the color (red = 0,
     *         green = 1, blue = 2)
     * @throws ResourceException
     *             on errors
     */
    int[][] getLutA() throws ResourceException;

    /**
     * Sets the given ltu data.
     * 
     * @param data
     *            the first dimension is link (currently only {0} or {0,1}), the second dimension is the color (red = 0,
     *            green = 1, blue = 2)
     * @throws ResourceException
     *             on errors
     */
    void setLutA(int[][] data) throws ResourceException;

    /**
     * Reads raw data of a file from the monitor's file system.
     * 
     * @param fileName
     *            the file name
     * @param offset
     *            the offset
     * @param length
     *            the length
     * @return the raw data
     * @throws ResourceException
     *             on errors
     */
    byte[] getFileSystemRawData(String fileName, short offset, short length) throws ResourceException;

    /**
     * Writes raw data of a file to the monitor's file system.
     * 
     * @param fileName
     *            the file name
     * @param offset
     *            the offset
     * @param length
     *            the length
     * @param data
     *            the raw data
     * @throws ResourceException
     *             on errors
     */
    void setFileSystemRawData(String fileName, short offset, short length, byte[] data) throws ResourceException;

    /**
     * Gets the PinP "Size & Position" status.
     * I.e. is the OSD "PinP" (Menu->Function->PinP) set to 3-axis mode (show).
     * The status will be reloaded.
     * 
     * @return NanaoLcd.PinPStatus.UNKNOWN: Unknown status;
     * NanaoLcd.PinPStatus.NOT_SUPPORT_OR_NOT_USE: PinP is not supported or not in use;
     * NanaoLcd.PinPStatus.SHOW: PinP set to 3-axis mode (show pos/size);
     * NanaoLcd.PinPStatus.HIDE: not set to 3-axis mode.
     */
    PinPStatus getPinPStatus();

    /**
     * Set the PinP "Size & Position" status.
     * I.e. enable the OSD "PinP" (Menu->Function->PinP) window.
     * 
     * @param show
     *            <code>true</code> to show the window, <code>false</code> to hide it
     * @throws ResourceException
     *             on errors
     */
    void setPinPWindow(boolean show) throws ResourceException;

    /**
     * Selects the sensor read by getTemperatureForIfsMonitor. A sensor the monitor cannot deliver
     * leads to IllegalArgumentException there.
     */
    enum TemperatureSensor {
        TEMPERATURE_SENSOR_LCD_PANEL, TEMPERATURE_SENSOR_POWER, TEMPERATURE_SENSOR_MAINBOARD,
        TEMPERATURE_SENSOR_BACKLIGHT_INVERTER, TEMPERATURE_SENSOR_BACKLIGHT
    }

    /**
     * Get the value of the temperature sensor, for the IfsMonitor.
     * 
     * @param tempSensor
     *            The temperature sensor.
     * @return The value of the temperature sensor from the monitor.
     * @throws ResourceException
     *             If there was an problem receiving the value from the monitor.
     * @throws IllegalArgumentException
     *             If the monitor cannot deliver the value from this sensor.
     */
    Double getTemperatureForIfsMonitor(TemperatureSensor tempSensor) throws ResourceException;

    /**
     * Sets the gamma and the DUE temperature compensation status.
     * @param gammaTcStatus New gamma status; null or INITIAL_STATUS_OR_UNKNWON_ERROR keeps the current one.
     * @param dueTcStatus New DUE status; null or INITIAL_STATUS_OR_UNKNWON_ERROR keeps the current one.
     * @param blWaitCond <code>true</code> to check the backlight lighting time first: above 5 hours
     *            nothing is set, at 1 hour or less it waits 15 s before setting.
     * @throws ResourceException On error.
     */
    void setTcStatus(TcStatus gammaTcStatus, TcStatus dueTcStatus, boolean blWaitCond) throws ResourceException;
    
    /**
     * Updates the bright data in the monitor's current Mode.
     *
     * @param blWaitCond
     *            <code>true</code> to check the backlight lighting time first, as in setTcStatus
     * @param force
     *            indicates force update or not
     * @throws ResourceException
     *          If any error occurs while communicating with the monitor
     */
    void setBrightUpdateStatus(Boolean force, boolean blWaitCond) throws ResourceException;
    
    int getMaxGammaModelTagLength() throws ResourceException;

    /**
     * Check if the CALPG is displayed.
     * 
     * @return true if displayed.
     */
    boolean isCalPgDisplayed();

    /**
     * Composites the supported keylock states bitmask <i>keyLockSupportedBitmask</i> with
     * the common <i>NanaoLcdCommonKeyLockSupport.KEYLOCK_ALL</i> value
     * to determine if all 4 keylock states (<code>KEYLOCK_OFF, KEYLOCK_MENU, KEYLOCK_CHILD, KEYLOCK_ALL</code>)
     * are supported by the monitor.
     * 
     * @return <code>true</code> if all 4 keylock states are supported,
     * <code>false</code> otherwise.
     */
    boolean isAllKeylockSupported();

    /**
     * Validates the given <code>keyLockState</code> against bitmask <i>keyLockSupportedBitmask</i>
     * to determine if this keylock state is supported. If supported, sets the given <code>keyLockState</code> and
     * returns <code>true</code>. If not supported, returns <code>false</code>.
     * 
     * @param keyLockState keylock state.
     * 
     * @return <code>true</code>, if the given <code>keyLockState</code> is supported and set, <code>false</code> otherwise.
     * @throws ResourceException if the monitor does not support setting key lock state at all.
     */
    boolean setKeyLockStateWithConfirmation(NanaoLcd.KeyLockState keyLockState) throws ResourceException;

    /**
     * Creates a new register and adds it to the device.
     *
     * @param offset the offset of the register
     * @param size the size of the register in byte
     * @param registerIdent the ident of the register
     * @throws ResourceException if the register could not be created
     */
    void addAnyRegister(int offset, int size, RegisterIdent registerIdent) throws ResourceException;

    /**
     * Gets the keylock state from the monitor.
     * 
     * @return the keylock state
     */
    KeyLockState getKeyLockState() throws ResourceException;

    /**
     * Sets the keylock state of the monitor.
     * 
     * @param keyLockState the keylock state to set
     * @throws ResourceException on errors
     */
    void setKeyLockState(KeyLockState keyLockState) throws ResourceException;

    /**
     * Get status of monochrome conversion.
     * 
     * @return <code>true</code> if on, <code>false</code> if off, <code>null</code> on communication error
     */
    Boolean getMonochromeConversionStatus() throws ResourceException;
    
    /**
     * Set monochrome conversion value.
     * 
     * @param monochromeConversionOn
     *            <code>true</code> to set monochrome conversion to on, <code>false</code> to set monochrome conversion
     *            to off
     */
    void setMonochromeConversion(boolean monochromeConversionOn) throws ResourceException;

    /**
     * Checks that the current monitor resolution mode is FlatMode/Hybrid LUT Mode.
     * 
     * @return <code>true</code> if the current monitor resolution mode is Hybrid LUT Mode,
     *             <code>false</code> if the current monitor resolution mode is Gamma LUT Mode
     * @throws ResourceException
     *             if failed checking of the current monitor resolution mode 
     */
    boolean isModeFlatMonitor() throws ResourceException;

    /**
     * Returns the current color active setting for PinP mode.
     *
     * @return current color active setting for PinP mode or null, if an error occurs
     * @throws ResourceException
     *     If any error occurs while communicating with the monitor
     */
    Integer getColorSettingForPinP_PbyP() throws ResourceException;

    /**
     * Sets the color active setting for PinP mode.
     *
     * @param colorSetting
     *            new color active setting for PinP mode
     * @throws ResourceException
     *     If any error occurs while communicating with the monitor
     */
    void setColorSettingForPinP_PbyP(Integer colorSetting) throws ResourceException;

    /**
     * Gets the monitor udi.
     * 
     * @return the UDI
     * @throws ResourceException if the UDI cannot be read
     */
    String getMonitorUdi() throws ResourceException;

    /**
     * Gets if the monitor supports hybrid gamma (RadiForce mode).
     * 
     * @return true if supported, false otherwise
     * @throws ResourceException on errors
     */
    boolean isHybridGammaPxlSupported() throws ResourceException;
}
