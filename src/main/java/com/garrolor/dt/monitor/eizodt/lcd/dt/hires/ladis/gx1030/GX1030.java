/*
 * Adapts the shared LaDis high-resolution monitor base to the GX1030 grayscale panel by supplying
 * its fixed properties, register groups and code-bank layout, plus factories for its comm adapter,
 * version provider, pattern generators and asset-number access. Color depth lives in two device
 * registers: doSetColorDepth writes INPUT_SIGNAL and a monitor control bit and then reloads or
 * disables the LUT, while getColorDepth reads INPUT_SIGNAL back. Several queries first check
 * whether the boot program is active and skip register access if it is. A config-data transfer is
 * checked by comparing a locally computed checksum with one the monitor reports after a read-back
 * command, and it is retried on a mismatch.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DefaultPatternGeneratorProvider;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.api.CodeBank;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.SwitchingFrontSensorPatternGeneratorProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.DualInputPixelAnalyzerRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaRegisterValue;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResDdcUsbCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResHardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresAssetNumberAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFpgaRegisterProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFrontSensorRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw3RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw4RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw5RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw6RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresProgramSwitchProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresVersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisFrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LadisOsdRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

/**
 * Monitor implementation for the EIZO monitor type GX1030.
 */
public class GX1030 extends AbstractLaDis {
    /** Frontsensor implementation. */
    private FrontSensor frontSensor;

    /**
     * Creates a new GX1030 instance.
     * @param commDeviceSetting the comm device settings to be used.
     */
    public GX1030(final GX1030Setting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * Erases the error entries through PSD access; getErrorItems reads the same log through the
     * same access object.
     */
    @Override
    public final void clearErrorLog() throws ResourceException {
        getPsdAccess().erasePSDErrors();
    }

    /**
     * Combines the raw HARDWARE_SPECIFICATION register value with the firmware component's
     * version; both are read on every call, and nothing is cached here.
     */
    @Override
    public final HardwareSpecification createHardwareSpecification() throws ResourceException {
        return new HiResHardwareSpecification(this.getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION)
                .getValue().intValue(), this.getVersionProvider().getVersion(MonitorComponent.FIRMWARE)
                .getVersion());
    }

    @Override
    public final ColorDepth getColorDepth() throws ResourceException {
        // While the boot program is active, INPUT_SIGNAL is not read and 8 bit is assumed.
        final HiresProgramSwitchProvider.HiresProgram activeProgram = this.getActiveProgram();
        if (activeProgram == HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM) {
            return ColorDepth._8BIT;
        }

        final int monitorOutputEncodingValue =
                        this.getNumberRegister(RegisterIdent.INPUT_SIGNAL).getValue().intValue();

        // The codes mirror doSetColorDepth, which writes 0 for 8 bit and 2 for 10 bit mode 5. Any
        // other value, for example 1, is logged and reported as 8 bit instead of being thrown.
        switch (monitorOutputEncodingValue) {
            case 0:
                return ColorDepth._8BIT;
            case 2:
                return ColorDepth._10BIT_MODE5;
            default:
                LogHelper.error(this,
                        "Monitor returned unknown encoding value %s, returning 8 Bit",
                        monitorOutputEncodingValue
                );
                // Should never happen.
                return ColorDepth._8BIT;
        }
    }

    @Override
    public final String getDeviceType() throws ResourceException {
        return "GX1030";
    }

    /**
     * Builds the front sensor on first use and caches it in the field; later calls return the
     * cached instance whatever program is then active.
     */
    @Override
    public final FrontSensor getFrontSensor() throws ResourceException {
        if (this.frontSensor == null) {
            // In the boot program null is returned and nothing is cached, so a later call made
            // after switching to the monitor program builds the sensor.
            if (this.getActiveProgram() == HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM) {
                return null;
            }

            final NumberRegister windowValueRegister =
                            getNumberRegister(RegisterIdent.FRONT_SENSOR_WINDOW_RGB);
            final NumberRegister windowWidthRegister =
                            getNumberRegister(RegisterIdent.FRONT_SENSOR_WINDOW_WIDTH);
            final NumberRegister lowSensorValueRegister =
                            getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE_LOW);
            final NumberRegister highSensorValueRegister =
                            getNumberRegister(RegisterIdent.FRONT_SENSOR_VALUE);
            final NumberRegister windowModeRegister = getNumberRegister(
                            RegisterIdent.LUM_WINDOW_MODE);
            final NumberRegister sensitivityRegister =
                            getNumberRegister(RegisterIdent.FRONT_SENSOR_SENSITIVITY);

            final FrontSensor sensor = new LaDisFrontSensor(windowValueRegister, windowWidthRegister,
                            lowSensorValueRegister, highSensorValueRegister, windowModeRegister,
                            sensitivityRegister);
            // The sensor starts with its default window width, LUT-dependent mode on, sensitivity
            // ranges taken from the measurement mapping, and sensitivity adaptation on. The field
            // is assigned only after all of these steps, so if any step throws, the field stays
            // null and the next call starts over.
            sensor.setWindowWidth(sensor.getDefaultWindowWidth());
            sensor.setLutDependentModeEnabled(true);
            sensor.setSensitivityRangeList(this.getMeasurementMappingAccess()
                            .getFrontSensorSensitivityRanges());
            sensor.setSensitivityAdaptationEnabled(true);
            this.frontSensor = sensor;
        }

        return this.frontSensor;
    }

    /**
     * The 1024 here matches the size returned by getGctSizeForProgramming.
     */
    @Override
    public final GctFormat getGctFormat() throws ResourceException {
        return new GctFormat(1024, GctOutputDepth._13BIT);
    }

    @Override
    public final Integer getLutTagMaxSize() {
        return null;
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
        return 2;
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        final List<ColorDepth> colorDepths = new ArrayList<>(3);
        colorDepths.add(ColorDepth._8BIT);
        colorDepths.add(ColorDepth._10BIT_MODE5);
        return colorDepths;
    }

    /**
     * Six timings share the 4096 by 2560 size; the third argument is 50 or 25, and for each of
     * those the last argument is 32, 24 and 8 in turn.
     */
    @Override
    public final List<Timing> getTimingsForTestPatternDataTransfer() {
        final List<Timing> list = new ArrayList<>(2);
        list.add(new Timing(4096, 2560, 50, 32));
        list.add(new Timing(4096, 2560, 50, 24));
        list.add(new Timing(4096, 2560, 50, 8));
        list.add(new Timing(4096, 2560, 25, 32));
        list.add(new Timing(4096, 2560, 25, 24));
        list.add(new Timing(4096, 2560, 25, 8));
        return list;
    }

    @Override
    public final boolean isFillDataPicturesNeededForFpgaUpgrader() {
        return false;
    }

    @Override
    public final void loadCorrectionParameters() throws ResourceException {
        this.getPsdAccess().loadCorrectionParameters();
    }

    @Override
    public final void reinitOSD() throws ResourceException {
        this.performOSDCommand((byte) 0x01);
    }

    @Override
    public final void setLuminanceCorrectionParameter(final SortedSet<ColorValueMonochrome> grayLevels,
                    final int offset) throws VerifierException, ResourceException {
        // No functionality in setting the luminance correction parameter.
    }

    /**
     * Transfers a config data block and verifies it against the checksum read back from the monitor.
     * @param blockNumber , the number of the block to be transferred.
     * @param checkData , a byte array containing the data to be transferred.
     * @throws ResourceException in case of any interaction errors.
     * @throws IllegalArgumentException thrown if checksum verification failed.
     */
    public final void transferConfigData(final int blockNumber,
                    final byte[] checkData) throws ResourceException, IllegalArgumentException {
        // The expected checksum is computed once from checkData; the transfer call receives only
        // blockNumber, so checkData serves only as the reference for the comparison.
        final int calculatedChecksum = CRC.sumUpBytes(checkData, 65535);
        int readChecksum;
        final int numberOfTries = 4;
        // Each pass re-sends the block and reads back the EVEN checksum. A match returns at once;
        // a mismatch is logged and the loop goes on while attempt stays below numberOfTries, after
        // which IllegalArgumentException is thrown.
        for (int attempt = 1; attempt < numberOfTries; attempt++) {
            this.doTransferConfigData(blockNumber);
            readChecksum = this.getChecksum(AbstractHiresLCD.FPGA.EVEN);
            if (calculatedChecksum == readChecksum) {
                return;
            }
            LogHelper.warn(this,
                    String.format("%d. attempt of transferConfigData failed. calculatedChecksum: %d  readChecksum: %d.",
                    attempt, calculatedChecksum, readChecksum));
        }
        throw new IllegalArgumentException(
                "transferConfigData failed with checksum error after " + numberOfTries + " tries.");
    }

    @Override
    protected final AssetNumberAccess createAssetNumberAccess(final CombinedStringRegister register) {
        return new HiresAssetNumberAccess(register);
    }

    @Override
    protected final HiResCommAdapter createCommAdapter() throws ResourceException {
        return new HiResDdcUsbCommAdapter();
    }

    /**
     * No flash access object is built for this model; the factory hands null to its caller.
     */
    @Override
    protected final FlashAccess createFlashAccess() throws ResourceException {
        return null;
    }

    @Override
    protected final HiresPatternGenerator createInternalPatternGenerator() {
        return new GX1030InternalPatternGenerator(this);
    }

    /**
     * This calls getColorDepth, so building the provider reads INPUT_SIGNAL from the monitor
     * unless the boot program is active. The default provider is then paired with the front-sensor
     * window provider inside a switching provider.
     */
    @Override
    protected final PatternGeneratorProvider createPatternGeneratorProvider(
                    ) throws ResourceException {
        final PatternGeneratorProvider defaultGeneratorProvider = new DefaultPatternGeneratorProvider(
                        getDeviceSetting(), getColorDepth());
        return new SwitchingFrontSensorPatternGeneratorProvider(defaultGeneratorProvider,
                        createFrontSensorWindowPatternGeneratorProvider());
    }

    /**
     * The EnumMap gets entries only for BOOT and MONITOR, so any other PSDProgram key maps to
     * nothing. BOOT has one bank, 0, with the list {0,1,2,3}; MONITOR repeats that bank 0 and adds
     * banks 1 to 4, each with the single entry 3.
     */
    @Override
    protected final Map<PSDProgram, CodeBank[]> createPsdCodebankConfiguration() {
        final Map<PSDProgram, CodeBank[]> psdConfigurations = new EnumMap<>(PSDProgram.class);

        final PSDProgram bootProgram = PSDProgram.BOOT;
        final CodeBank[] bootBanks = new CodeBank[1];
        bootBanks[0] = new CodeBank((byte) 0, new byte[] { 0, 1, 2, 3 });
        psdConfigurations.put(bootProgram, bootBanks);

        final PSDProgram monitorProgram = PSDProgram.MONITOR;
        final CodeBank[] monitorBanks = new CodeBank[5];
        monitorBanks[0] = new CodeBank((byte) 0, new byte[] { 0, 1, 2, 3 });
        monitorBanks[1] = new CodeBank((byte) 1, new byte[] { 3 });
        monitorBanks[2] = new CodeBank((byte) 2, new byte[] { 3 });
        monitorBanks[3] = new CodeBank((byte) 3, new byte[] { 3 });
        monitorBanks[4] = new CodeBank((byte) 4, new byte[] { 3 });
        psdConfigurations.put(monitorProgram, monitorBanks);

        return psdConfigurations;
    }

    @Override
    protected final VersionProvider createVersionProvider() {
        return new HiresVersionProvider(this);
    }

    /**
     * The two-int Rectangle constructor sets width 2560 and height 4096 at origin 0,0.
     */
    @Override
    protected final Rectangle doGetNativePanelResolution() {
        return new Rectangle(2560, 4096);
    }

    /**
     * The LaDis base groups come first, followed by the firmware, OSD, front-sensor,
     * pixel-analyzer and GX1030-specific groups in this fixed order.
     */
    @Override
    protected final List<RegisterItemGroup> doGetRegisterItemGroups() {
        final List<RegisterItemGroup> classList = new ArrayList<>();

        classList.addAll(super.doGetLaDisRegisterItemGroups());

        classList.add(new HiresFw3RegisterItemGroup());
        classList.add(new HiresFw4RegisterItemGroup());
        classList.add(new HiresFw5RegisterItemGroup());
        classList.add(new HiresFw6RegisterItemGroup());
        classList.add(new LadisOsdRegisterGroup());
        classList.add(new HiresFrontSensorRegisterItemGroup());
        classList.add(new DualInputPixelAnalyzerRegisterGroup());
        classList.add(new GX1030RegisterItemGroup());

        return classList;
    }

    /**
     * A reset is done by switching the PSD to the MONITOR program.
     */
    @Override
    protected final void doResetMonitor() throws ResourceException {
        this.getPsdAccess().switchPSDProgram(PSDProgram.MONITOR);
    }

    @Override
    protected final void doSetColorDepth(final ColorDepth colorDepth) throws VerifierException, ResourceException {
        final long inputSignalValue;
        final boolean monitorControlBitOne;

        // Any depth other than these two throws IllegalArgumentException before either register is
        // touched.
        switch (colorDepth) {
            case _10BIT_MODE5:
                inputSignalValue = 2;
                monitorControlBitOne = false;
                break;
            case _8BIT:
                inputSignalValue = 0;
                monitorControlBitOne = true;
                break;
            default:
                throw new IllegalArgumentException("Invalid color depth: " + colorDepth);
        }

        final NumberRegister inputSignal = this.getNumberRegister(RegisterIdent.INPUT_SIGNAL);
        final BitRegister controlBits = this.getBitRegister(RegisterIdent.MONITOR_CONTROL_BITS);

        // Both values are set before either register is programmed, and the input signal is
        // programmed first.
        inputSignal.setValue(inputSignalValue);
        controlBits.setValue(1, monitorControlBitOne);

        inputSignal.prog();
        controlBits.prog();

        // After the depth change, the active LUT is reloaded from its flash storage position. If
        // no LUT is active the GCT is disabled instead, and if there is no handler nothing more
        // happens.
        final LutHandler lutHandler = this.getLutHandler();
        if (lutHandler != null) {
            final LutIdentifier lutIdentifier = lutHandler.getActiveLutIdentifier();
            if (lutIdentifier != null) {
                this.getLutAccess().loadLutFromFlash(lutIdentifier.getStoragePosition());
            } else {
                lutHandler.disableGct();
            }
        }
    }

    /**
     * The target region, data count and width are ignored; only the block number is passed on to
     * the one-argument transfer.
     */
    @Override
    protected final void doTransferConfigData(final int blockNumber, final HiresLCD.ConfigTarget targetRegion,
                    final int dataCount, final int width) throws ResourceException {
        this.doTransferConfigData(blockNumber);
    }

    @Override
    protected final List<PsdErrorLogItem> getErrorItems() throws ResourceException {
        return this.getPsdAccess().readPSDErrors();
    }

    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
        // Only the GX1030 type is listed as expected.
        return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.GX1030 };
    }

    /**
     * Matches the 1024 passed to GctFormat in getGctFormat.
     */
    @Override
    protected final int getGctSizeForProgramming() {
        return 1024;
    }

    @Override
    protected final GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
        return GeneralPurposeData.DataVersion.VERSION_3;
    }


    /**
     * Builds a two-byte general command, 58 followed by the command number, as reinitOSD does with
     * 0x01. The default comm protocol must be an EizoDtHiResProtocol, or the cast throws
     * ClassCastException.
     */
    protected final void performOSDCommand(final byte commandNumber) throws ResourceException {
        final byte[] cmd = new byte[] { 58, commandNumber };
        ((EizoDtHiResProtocol) this.getCommProtocol(this.getDefaultCommProtocolClass())).generalCommand(cmd);
    }

    @Override
    protected final int readHorizontalResolution() throws ResourceException {
        // A reported value of 2048 is doubled, so 2048 becomes 4096; every other value is returned
        // unchanged.
        int horizontalRes = getNumberRegister(RegisterIdent.HORIZONTAL_RESOLUTION).getValue().intValue();
        if (horizontalRes == 2048) {
            horizontalRes *= 2;
        }
        return horizontalRes;
    }
    
    /**
     * Sends the command {0x38, 0x00} over the FPGA register protocol with a timeout argument of
     * 20000, then reads PARAMETER_TRANSFER_CHECKSUM, which holds one value per FPGA, and returns
     * the EVEN or ODD value.
     */
    private int getChecksum(AbstractHiresLCD.FPGA fpga) throws ResourceException {
        byte[] cmd;
        cmd = new byte[] { 0x38, 0x00 };

        this.getCommProtocol(HiresFpgaRegisterProtocol.class).generalCommand(cmd, 20000);
        FpgaRegisterValue checksumRegisterValue = this.<Register<FpgaRegisterValue>>getRegister(RegisterIdent.PARAMETER_TRANSFER_CHECKSUM).getValue();
        int returnValue;
        switch (fpga) {
        case EVEN:
            returnValue = checksumRegisterValue.getEvenValue().intValue();
            break;
        case ODD:
            returnValue = checksumRegisterValue.getOddValue().intValue();
            break;
        // This branch is reached only by an FPGA constant other than EVEN and ODD; with assertions
        // disabled it returns 0.
        default:
            assert false;
            returnValue = 0;
            break;
        }

        return returnValue;
        
    }

    @Override
    protected void programLutCalculationData(CalibrationData calibrationData) throws ResourceException {
        // do nothing, calculation data is not programmed
    }

    @Override
    public boolean isOsdSupported() {
        return true;
    }
}
