package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLogProvider;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.eizodt.api.CodeBank;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FlashedLutsMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensorWindowPatternGeneratorProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresPatternGenerator;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Hires monitor contract built from the single-mode LCD, error log, flashed LUT and program switch
 * interfaces. Most methods throw ResourceException, so callers must handle communication failures.
 */
public interface HiresLCD
        extends EizoDtSingleModeLcd, ErrorLogProvider, FlashedLutsMonitor, HiresProgramSwitchProvider {
    /**
     * Destinations for transferConfigData. Each constant carries a fixed code from 0 to 5 that
     * currently matches its declaration order. Use getTarget rather than ordinal(), so that
     * reordering or inserting constants leaves the codes of existing ones unchanged.
     */
    enum ConfigTarget {

        LUMINANCE_CORRECTION(0), TESTPATTERNS(1), OSD(2), FPGA_DEFAULT_CONFIGURATION(3), FPGA_BACKUP_CONFIGURATION(4),
        FPGA_HEADER_CONFIGURATION(5);

        private final int target;

        private ConfigTarget(final int target) {
            this.target = target;
        }

        public final int getTarget() {
            return target;
        }
    }

    /**
     * Like all interface fields, this is implicitly public static final. As a compile-time
     * constant, its value is inlined into the code that uses it.
     */
    byte CMD_GET_PIXEL_VALUE = (byte) 0x35;

    /**
     * Board type codes 0 to 9, each one distinct. They are inlined compile-time constants, so
     * changing a value means recompiling the code that uses it.
     */
    int BOARDTYPE_5MP_MONO_SINGLE_IDTECH = 0;
    int BOARDTYPE_5MP_MONO_DUAL_IDTECH = 1;
    int BOARDTYPE_3MP_COLOR_DUAL_IDTECH = 2;
    int BOARDTYPE_3MP_COLOR_SINGLE_IDTECH = 3;
    int BOARDTYPE_3MP_MONO_DUAL_IDTECH = 4;
    int BOARDTYPE_3MP_COLOR_DUAL_HITACHI = 5;
    int BOARDTYPE_8MP_COLOR_56 = 6;
    int BOARDTYPE_10MP_MONO = 7;
    int BOARDTYPE_8MP_COLOR_60 = 8;
    int BOARDTYPE_8MP_COLOR_58 = 9;

    /**
     * Checks if the binary in the monitor's flash is ready to be booted (and therefore booting the firmware
     * takes place). The correct timing and the correct programmed binary is verified.
     *
     * @return True if the lcd firmware is started fully.
     * @throws com.garrolor.dt.commons.resourceman.ResourceException
     */
    boolean checkBootUpComplete() throws ResourceException;

    /**
     * Requests a firmware reset. This may take some time.
     *
     * @throws com.garrolor.dt.commons.resourceman.ResourceException
     */
    void resetMonitor() throws ResourceException;

    /**
     * Waits for a firmware reset. This may not take longer than a certain amount of time.
     *
     * @throws com.garrolor.dt.commons.resourceman.ResourceException
     */
    void waitForBootUp() throws ResourceException;

    /**
     * Determines the hires monitor's firmware features and sets it in the monitor.
     *
     * @throws ResourceException if the command results and exception.
     */
    HardwareSpecification getHardwareSpecification() throws ResourceException;

    /**
     * Gets the {@link EEPROMAccess} instance, if any, for the hires monitor.
     *
     * @return The EEPROMAccess instance or null, if there are none.
     */
    EEPROMAccess getEepromAccess();

    /**
     * Gets whether a special backlight sensor calibration is needed.
     *
     * @return true if a backlight sensor calibration is needed, else false.
     * @throws ResourceException if an error occurs while sending a command over the communication interface
     */
    boolean isBacklightSensorCalibrationRequired() throws ResourceException;

    /**
     * Gets the Measurement Mapping Access for this specific Monitor or null if none is in this.
     *
     * @return The MeasurementMappingAccess instance or null when there is none specified in this.
     * @throws ResourceException if an exception occurs during execution
     */
    MeasurementMappingAccess getMeasurementMappingAccess() throws ResourceException;

    void invalidateFrontSensorMeasurementMapping() throws ResourceException;

    /**
     * Gets the {@link FlashAccess} instance, if any, for the hires monitor.
     *
     * @return The {@link FlashAccess} instance or null, if there are none.
     * @throws ResourceException if the command results and exception.
     */
    FlashAccess getFlashAccess() throws ResourceException;

    /**
     * Returns the assigned PGs of this monitor.
     *
     * @return The assigned PGs.
     * @throws ResourceException
     */
    HiresPatternGenerator getInternalPatternGenerator() throws ResourceException;

    int getBoardType() throws ResourceException;

    /**
     * Returns the adapter that frames the commands sent to this monitor; it is created on first
     * use.
     *
     * @return the comm adapter of this monitor.
     * @throws ResourceException
     *             if the adapter cannot be created for the monitor's comm setting.
     */
    HiResCommAdapter getCommAdapter() throws ResourceException;

    /**
     * Return whether fill data Patterns in FLASH are needed for Lcd FPGA firmware upgrader.
     *
     * @return true if they are needed
     */
    boolean isFillDataPicturesNeededForFpgaUpgrader();

    /**
     * Resets the PGs of this monitor.
     */
    void resetInternalPatternGenerator();

    /**
     * Gets the Monitor's service info. The return value will contain a valid {@link String},
     * if everything is OK, but could also be {@code ""} if the monitor supports the service info,
     * but no information is set, or {@code null} if the service info is not supported by the monitor.
     *
     * @return The {@link String} containing the service info, or {@code null}.
     * @throws ResourceException if an exception occurs during execution
     */
    String getServiceInfoString() throws ResourceException;

    /**
     * Sets an additional {@link String} in the monitor for information needed for service.
     * The size of the String may not exceed the size, returned by {@link #getServiceInfoString()} to be not null,
     * if the string is not null and not "".
     *
     * @param serviceInfoString A string containing the information needed for service,
     *                          which may not exceed the maximum length.
     * @throws ResourceException if an exception occurs during execution
     * @see #getServiceInfoString()
     */
    void setServiceInfoString(String serviceInfoString) throws ResourceException;

    /**
     * Gets the monitor's MLFB.
     *
     * @return The MLFB of this monitor, or null, if it is not set.
     */
    String getMlfb() throws ResourceException;

    /**
     * Sets the monitor's MLFB.
     *
     * @param mlfb The MLFB to set for this monitor.
     */
    void setMlfb(String mlfb) throws ResourceException;

    boolean isPixelAnalyzerSupported() throws ResourceException;

    /**
     * Declared without a throws clause, so implementations cannot report a checked
     * ResourceException here.
     */
    Rectangle getNativePanelResolution();

    int getNumberOfInputChannels() throws ResourceException;

    /* Luminance Correction */

    boolean isLuminanceCorrectionPossible() throws ResourceException;

    /**
     * The final modifiers on these parameters do not bind implementations. VerifierException is
     * declared alongside ResourceException, so callers must handle both.
     */
    void setLuminanceCorrectionParameter(final SortedSet<ColorValueMonochrome> colorValues,
                                         int l_targetBrightness_in_0_5)
            throws VerifierException, ResourceException;

    void writeLuminanceCorrectionData(final LuminanceCorrectionData luminanceCorrectionData, boolean writeLutToFlash)
            throws ResourceException;

    LuminanceCorrectionData getLuminanceCorrectionData() throws ResourceException;

    FrontSensorWindowPatternGeneratorProvider createFrontSensorWindowPatternGeneratorProvider()
            throws ResourceException;

    boolean isInternalTestPatternSupported() throws ResourceException;

    /**
     * This method and the remaining ones except transferConfigData declare no checked exception,
     * so they cannot surface communication errors as a ResourceException.
     */
    int getNumberFirmwareUpdateDataBlocks();

    void transferConfigData(int block, ConfigTarget target, int vCount, int bytesPerLine) throws ResourceException;

    List<Timing> getTimingsForTestPatternDataTransfer();

    Map<PSDProgram, CodeBank[]> getPsdCodebankConfiguration();

    PSDAccess getPsdAccess();
}
