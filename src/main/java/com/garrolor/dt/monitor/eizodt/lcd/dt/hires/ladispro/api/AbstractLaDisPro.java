/*
 * Implements shared device behaviour for one family of monitors on top of AbstractLaDis: device
 * commands, EDID and LUT calculation data written to flash, the error log, OSD keypad lock,
 * backlight regulation and reset. Most commands are byte arrays whose first byte is an opcode,
 * sent through the protocol returned by getCommProtocol(getDefaultCommProtocolClass()); values are
 * read and written through registers looked up by RegisterIdent. The flash writes use the
 * FlashAccess supplied by the subclass through doCreateFlashAccess. The chosen CommSetting decides
 * the comm adapter, and only a serial setting lets the active program be read from the device.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.DetailedTimingDescriptions;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.edid.Orientation;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionModel;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.api.DefaultPatternGeneratorProvider;
import com.garrolor.dt.monitor.api.EdidCommHelper;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.api.VideoInput;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.SwitchingFrontSensorPatternGeneratorProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResDdcUsbCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw3RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw4RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw5RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFw6RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresProgramSwitchProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.PSDAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.AbstractLaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LadisOsdRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012.LaDisProAssetNumberAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresPatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;

import java.awt.Rectangle;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

/**
 * Abstract class for the LA Display Processor.
 */
public abstract class AbstractLaDisPro extends AbstractLaDis implements LaDisPro {
    /**
     * Opcodes placed in the first byte of the command arrays passed to generalCommand or
     * readBlock.
     */
    private static final int WRITE_DDR_TO_FLASH_REGION = 0x3C;
    private static final byte CLEAR_ERRORS_COMMAND = (byte) 0x20;
    private static final byte READ_ERRORS_COMMAND = (byte) 0x1F;
    private static final byte LOAD_CORRECTION_PARAMETERS_COMMAND = (byte) 0x25;
    private static final byte INIT_EDID_EEPROM_COMMAND = (byte) 0x3E;
    private static final byte EXEC_MONITOR_WARMSTART = (byte) 0x1B;
    private static final byte READ_ACK = (byte) 0x33;
    private static final byte EXEC_OSD_CMD = (byte) 0x3A;
    /**
     * Error log records whose first two bytes combine to this code are treated as empty slots and
     * skipped by getErrorItems.
     */
    private static final int ERRORCODE_OK = 0;
    /**
     * Value reported by getLutTagMaxSize.
     */
    private static final int MAX_LUT_TAG_SIZE = 14;

    /**
     * One backlight instance is created per monitor object, and getBacklight returns it every
     * time.
     */
    private final LaDisProLcdBacklight backlight = new LaDisProLcdBacklight();

    public AbstractLaDisPro(final AbstractHiresSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final void clearErrorLog() throws ResourceException {
        // A single opcode byte with no arguments.
        byte[] cmd = {
                CLEAR_ERRORS_COMMAND
        };
        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        protocol.generalCommand(cmd);
    }

    @Override
    public final HardwareSpecification createHardwareSpecification() throws ResourceException {
        // The raw register value is passed to LaDisProHardwareSpecification, which interprets its
        // bits.
        final Long value = getNumberRegister(RegisterIdent.HARDWARE_SPECIFICATION).getValue();
        return new LaDisProHardwareSpecification(value.longValue());
    }

    @Override
    public final HiresProgramSwitchProvider.HiresProgram getActiveProgram() throws ResourceException {
        // Only a serial connection queries the device through LaDisProProtocol; DDC and USB
        // settings always report MONITOR_PROGRAM without a device call.
        if (getCommSetting() instanceof SerialPortSetting) {
            final LaDisProProtocol p = getCommProtocol(LaDisProProtocol.class);
            return p.getActiveProgram();
        } else {
            return HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM;
        }
    }

    @Override
    public final Backlight getBacklight() {
        return backlight;
    }

    @Override
    public final ColorDepth getColorDepth() throws ResourceException {
        return ColorDepth._8BIT;
    }

    @Override
    public final LuminanceCorrectionModel getLuminanceCorrectionModel() throws ResourceException {
        // Bit in the FPGA status register that selects the 12-bit model; when it is clear, the
        // plain LADISPRO model is returned.
        if (getBitRegister(RegisterIdent.FPGA_STATUS)
                .getValue(LaDisProRegisterItemGroup.LaDisProFpgaStatusMask.LUMINANCE_CORRECTION_12BIT.getMask())) {
            return LuminanceCorrectionModel.LADISPRO_12BIT;
        }
        return LuminanceCorrectionModel.LADISPRO;
    }

    @Override
    public final Integer getLutTagMaxSize() {
        return Integer.valueOf(MAX_LUT_TAG_SIZE);
    }

    @Override
    public final int getNumberFirmwareUpdateDataBlocks() {
        return 1;
    }

    @Override
    public final LockOsd getOsdLock() throws ResourceException {
        // Returns null rather than throwing when OSD is not supported or the OSD_CONTROL register
        // is unavailable, so callers must check for null.
        if (!isOsdSupported()) {
            return null;
        }

        final Register<Long> register = getRegister(RegisterIdent.OSD_CONTROL);
        if (!register.isAvailable()) {
            return null;
        }
        return new LockOsd() {
            @Override
            public boolean isKeypadLocked() throws ResourceException {
                // Bit 0 of OSD_CONTROL holds the keypad lock state; all other bits are ignored
                // here.
                if ((register.getValue().longValue() & 0x01) == 0x01) {
                    return true;
                }
                return false;
            }

            @Override
            public void persistKeypadLock() throws ResourceException {
                // setKeypadLocked only changes the register value, and this separate call runs
                // prog on the register.
                register.prog();
            }

            @Override
            public void setKeypadLocked(final boolean keypadLocked) throws ResourceException {
                // Clears bit 0 while keeping bits 1 to 15, then adds the new lock bit; for example
                // 0x0006 with keypadLocked true becomes 0x0007.
                final Long value = register.getValue() & 0xFFFE;
                register.setValue(value + (keypadLocked ? 1 : 0));
            }
        };
    }

    @Override
    public final PSDAccess getPsdAccess() {
        // No PSD access is offered for this family; callers receive null.
        return null;
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        final List<ColorDepth> colorDepths = new ArrayList<ColorDepth>(3);
        colorDepths.add(ColorDepth._8BIT);
        return colorDepths;
    }

    @Override
    public final boolean isFillDataPicturesNeededForFpgaUpgrader() {
        return false;
    }

    @Override
    public final void loadCorrectionParameters() throws ResourceException {
        // Asks the device to load the correction parameters from the DUE and offset registers,
        // allowing a 7000 ms timeout for the reply.
        byte[] cmd = {LOAD_CORRECTION_PARAMETERS_COMMAND};
        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        int timeout = 7000;
        protocol.generalCommand(cmd, Integer.valueOf(timeout));
    }

    @Override
    public final void reinitOSD() throws ResourceException {
        if (!isOsdSupported()) {
            return;
        }

        // Second byte 0x01 is the OSD sub-command argument; nothing is sent when OSD is
        // unsupported.
        byte[] cmd = {EXEC_OSD_CMD, 0x01};
        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        protocol.generalCommand(cmd);
    }

    @Override
    public final void setLuminanceCorrectionParameter(final SortedSet<ColorValueMonochrome> grayLevels,
                                                      final int offset) throws VerifierException, ResourceException {
        // Six target gray level registers; the sorted set must supply at least this many values.
        final RegisterIdent[] dueRegisters = {
                RegisterIdent.DUE_COLOR_LEVEL_0,
                RegisterIdent.DUE_COLOR_LEVEL_1,
                RegisterIdent.DUE_COLOR_LEVEL_2,
                RegisterIdent.DUE_COLOR_LEVEL_3,
                RegisterIdent.DUE_COLOR_LEVEL_4,
                RegisterIdent.DUE_COLOR_LEVEL_5
        };
        // Fails with a VerifierException when fewer than six gray levels are given; extra levels
        // beyond the sixth are ignored.
        Verify.greaterOrEqual("Number color levels", Integer.valueOf(grayLevels.size()), "Number due register",
                Integer.valueOf(dueRegisters.length));
        final ColorValueMonochrome[] colorLevelsArray =
                grayLevels.toArray(new ColorValueMonochrome[grayLevels.size()]);
        // SortedSet order is kept, so the six lowest levels by the set's ordering go to
        // DUE_COLOR_LEVEL_0 to DUE_COLOR_LEVEL_5, each converted to 8-bit depth.
        for (int i = 0; i < dueRegisters.length; i++) {
            final ColorValueMonochrome colorValue = colorLevelsArray[i];
            final NumberRegister register = getNumberRegister(dueRegisters[i]);
            register.setValue(colorValue.toBitDepth(8));
        }

        final NumberRegister offsetRegister = getNumberRegister(RegisterIdent.CORRECTION_VALUE_OFFSET);
        offsetRegister.setValue((long) offset);
        // The load command runs last, so the device sees all six levels and the offset before it
        // applies them.
        loadCorrectionParameters();
    }

    @Override
    public final void switchProgram(final HiresProgramSwitchProvider.HiresProgram program) throws ResourceException {
        // Always uses LaDisProProtocol, regardless of the comm setting.
        final LaDisProProtocol p = getCommProtocol(LaDisProProtocol.class);
        p.switchProgram(program);
    }

    @Override
    public final boolean unlockMonitor() {
        try {
            // the unlock code is derived from the CRC32 of the firmware constants
            final int dwFirmwareVersion =
                    getNumberRegister(RegisterIdent.FIRMWARE_CONSTANTS).read().intValue();
            final ByteBuffer b = ByteBuffer.allocate(4);
            b.putInt(dwFirmwareVersion);
            // Serialised as four bytes, the CRC32 is then shifted right by five bits before the
            // code bytes are taken.
            final long crc = (CRC.calcCRC32(b) >> 5);
            final ByteBuffer bb = ByteBuffer.allocate(8);
            // putLong writes big-endian by default, so indices 5 to 7 hold bits 23 to 0 of the
            // shifted value, that is bits 28 to 5 of the CRC.
            final byte[] lowerCRC = bb.putLong(crc).array();
            final byte[] userCode = new byte[3];
            // the 3 least significant bytes of the shifted CRC32
            System.arraycopy(lowerCRC, 5, userCode, 0, 3);
            final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
            // Opcode 0x1E followed by the three code bytes in that order.
            byte[] unlockCmd = {0x1E, userCode[0], userCode[1], userCode[2]};
            try {
                protocol.generalCommand(unlockCmd);
            } catch (HardwareResourceException e) {
                //can be ignored
            }
            // Returns true once the command has been sent, even when it failed with a
            // HardwareResourceException; false only when reading the firmware constants or getting
            // the protocol failed.
            return true;
        } catch (final ResourceException e) {
            return false;
        }
    }

    @Override
    public final void writeEdidData(final List<EDIData> edidList, final VideoInput videoInput)
            throws ResourceException {
        Verify.notNull("edidList", edidList);
        // Exactly one EDID block is accepted per call; any other size throws a VerifierException.
        Verify.equals("edidList size", Integer.valueOf(edidList.size()), "1", Integer.valueOf(1),
                VerifierException.class);
        final EDIData edid = edidList.get(0);

        final byte edidEepromInterface;
        // Maps each video input to its EDID EEPROM interface index, which sets both the flash
        // offset and the second command byte; a null videoInput makes the switch throw a
        // NullPointerException.
        switch (videoInput) {
            case DVI_1:
                edidEepromInterface = 1;
                break;
            case DVI_2:
                edidEepromInterface = 2;
                break;
            case HDMI_1:
                edidEepromInterface = 0;
                break;
            case HDMI_2:
                edidEepromInterface = 3;
                break;
            case DPORT_1:
                edidEepromInterface = 5;
                break;
            case DPORT_2:
                edidEepromInterface = 4;
                break;
            default:
                // Any other input is rejected before anything is written to flash.
                throw new ResourceException("Invalid Video Input: " + videoInput.getLabel());
        }
        FlashAccess flashAccess = getFlashAccess();
        // Fails unless the subclass supplied a LaDisProFlashAccess.
        Verify.instanceOf("FlashAccess", flashAccess, LaDisProFlashAccess.class);
        try {
            final int offset;
            final int baseOffset;
            // Any orientation other than LANDSCAPE uses the portrait base and sends 1 in the third
            // command byte.
            if (edid.getOrientation() == Orientation.LANDSCAPE) {
                baseOffset = 0xFF00;
            } else {
                baseOffset = 0xFF10;
            }
            // For example, a portrait EDID on DPORT_1 goes to 0xFF10 + 5 = 0xFF15, and a landscape
            // one on HDMI_1 to 0xFF00.
            offset = baseOffset + edidEepromInterface;
            flashAccess.writeFlashData(FlashSector.EDID, offset, edid.getRawData(), null);
        } catch (final IOException e) {
            throw new ResourceException(e);
        }
        // The data is written to flash first; this command then tells the device to set up the
        // EEPROM for that interface and orientation.
        final byte[] cmd = new byte[3];
        cmd[0] = INIT_EDID_EEPROM_COMMAND;
        cmd[1] = edidEepromInterface;
        cmd[2] = (byte) ((edid.getOrientation() == Orientation.LANDSCAPE) ? 0 : 1);
        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        protocol.generalCommand(cmd);
    }

    @Override
    public final ColorType getMonitorColorType() {
        return ColorType.COLOR;
    }

    /*
     * Returns if the first sub-window is in dual link mode
     */
    final boolean isDualLink() throws ResourceException {
        // window 0 is used per default, therefore
        // check if window 0 is set to DVI and uses dual link or not
        final Long status = getNumberRegister(RegisterIdent.VIDEO_SYNC_STATE).getValue();

        // Reads the configuration of window 0, the window this check relies on.
        final LaDisProWindowConfigParameter window =
                this.<Register<LaDisProWindowConfigParameter>>getRegister(RegisterIdent.WINDOW_0_CONFIG).getValue();
        final LaDisProWindowConfigParameter.VideoSource source = window.getVideoSource();

        // Status bit 0x40 is checked together with DVI1 as the source of window 0, and bit 0x80
        // together with DVI2; either pair means dual link.
        if ((status.longValue() & 0x40) == 0x40 && source == LaDisProWindowConfigParameter.VideoSource.DVI1) {
            return true;
        }
        if ((status.longValue() & 0x80) == 0x80 && source == LaDisProWindowConfigParameter.VideoSource.DVI2) {
            return true;
        }

        // Without a matching status bit, the EDID read with a null DDC setting decides the result.
        DDCSetting myCurrentEizoPresetString = null;
        final Collection<? extends EDIData> edid =
                EdidCommHelper.getInstance().readEdidForMonitor(this, myCurrentEizoPresetString);

        for (EDIData edidEntity : edid) {
            DetailedTimingDescriptions edidDetailedTimingDescriptions =
                    edidEntity.getDetailedTimingDescriptions();
            List<DetailedTimingDescriptions.DetailedTimingBlock> detailedTimingBlocks =
                    edidDetailedTimingDescriptions.getDetailedTimingBlocks();

            // Reports dual link as soon as any detailed timing block's horizontal or vertical
            // active value exceeds half the native panel resolution's x or y value.
            for (DetailedTimingDescriptions.DetailedTimingBlock detailedTimingBlock : detailedTimingBlocks) {
                final Rectangle maxResolution = getNativePanelResolution();
                if (detailedTimingBlock.getHorizontalActive() > (maxResolution.x / 2)) {
                    return true;
                } else if (detailedTimingBlock.getVerticalActive() > (maxResolution.y / 2)) {
                    return true;
                }
            }
        }
        // False when no status bit matched and no timing block was large enough, including when
        // the EDID holds no timing blocks.
        return false;
    }

    @Override
    protected final AssetNumberAccess createAssetNumberAccess(final CombinedStringRegister register) {
        return new LaDisProAssetNumberAccess(register);
    }

    @Override
    protected final HiResCommAdapter createCommAdapter() throws ResourceException {
        final CommSetting commSetting = getCommSetting();
        // DDC and USB share one adapter; only a serial setting gets the family-specific adapter,
        // and any other setting throws.
        if ((commSetting instanceof DDCSetting) || (commSetting instanceof HiResUsbSetting)) {
            return new HiResDdcUsbCommAdapter();
        } else if (commSetting instanceof SerialPortSetting) {
            return new LaDisProSerialCommAdapter();
        } else {
            throw new ResourceException("unexpected CommSetting: " + commSetting);
        }
    }

    @Override
    protected final FlashAccess createFlashAccess() {
        Register<Integer> flashProgrammerStatusRegister;
        try {
            // An IOException during lookup passes a null status register to the subclass instead
            // of failing the creation.
            flashProgrammerStatusRegister = getRegister(RegisterIdent.FLASH_PROGRAMMER_STATUS);
        } catch (IOException ioe) {
            flashProgrammerStatusRegister = null;
        }
        return doCreateFlashAccess(getCommProtocol(getDefaultCommProtocolClass()), flashProgrammerStatusRegister);
    }

    @Override
    protected final HiresPatternGenerator createInternalPatternGenerator() {
        return new LaDisProInternalPatternGenerator(this);
    }

    @Override
    protected final PatternGeneratorProvider createPatternGeneratorProvider() throws ResourceException {
        // The default generator is wrapped so it can be switched with the front sensor window
        // generator.
        final PatternGeneratorProvider defaultGeneratorProvider = new DefaultPatternGeneratorProvider(
                getDeviceSetting(), getColorDepth());
        return new SwitchingFrontSensorPatternGeneratorProvider(defaultGeneratorProvider,
                createFrontSensorWindowPatternGeneratorProvider());
    }

    @Override
    protected final VersionProvider createVersionProvider() {
        return new LaDisProVersionProvider(this);
    }

    @Override
    protected final List<RegisterItemGroup> doGetRegisterItemGroups() {
        // Groups are added in this order: the inherited LaDis groups, then the Fw3 to Fw6 groups,
        // the OSD group and the family's own group.
        final List<RegisterItemGroup> classList = new ArrayList<RegisterItemGroup>();
        classList.addAll(super.doGetLaDisRegisterItemGroups());
        classList.add(new HiresFw3RegisterItemGroup());
        classList.add(new HiresFw4RegisterItemGroup());
        classList.add(new HiresFw5RegisterItemGroup());
        classList.add(new HiresFw6RegisterItemGroup());
        classList.add(new LadisOsdRegisterGroup());
        classList.add(new LaDisProRegisterItemGroup());

        return classList;
    }

    @Override
    protected final void doResetMonitor() throws ResourceException {
        final byte[] cmd = new byte[1];

        cmd[0] = EXEC_MONITOR_WARMSTART;
        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        try {
            // Any ResourceException from the warm start command is ignored; the acknowledge
            // polling below decides success.
            protocol.generalCommand(cmd);
        } catch (ResourceException e) {
            //can be ignored
        }

        final int maxTries = 10;
        // Polls up to 10 times, sleeping one second before each READ_ACK, and returns on the first
        // answered acknowledge; after about 10 seconds without an answer it throws.
        for (int i = 0; i < maxTries; i++) {

            final long delay = 1000L;
            ThreadHelper.uninterruptableSleep(delay);
            // The same one-byte array is reused, so the opcode is overwritten with READ_ACK.
            cmd[0] = READ_ACK;
            try {
                protocol.generalCommand(cmd);
                return;
            } catch (final ResourceException e) {
                // intentionally left blank
            }
        }
        throw new ResourceException(
                "connection check failed after warm start: timeout after " + maxTries + "  seconds.");
    }

    /**
     * The only supported depth is 8 bit, so there is nothing to switch.
     */
    @Override
    protected final void doSetColorDepth(final ColorDepth colorDepth) {
        // nothing to do
    }

    @Override
    protected final void doTransferConfigData(final int blockNumber, final HiresLCD.ConfigTarget targetRegion, final int dataCount, final int width)
            throws ResourceException {
        final int areaSize = 4096;
        // Rounds the data size up to whole 4096-byte areas and then to whole blocks of width
        // bytes; width must be positive or the division throws an ArithmeticException.
        final int totalBytes = ((dataCount + areaSize - 1) / areaSize) * areaSize;
        // For example, dataCount 5000 gives 8192 total bytes, and with width 256 that is 32
        // blocks.
        final int numberOfBlocks = (totalBytes + width - 1) / width;
        final byte[] command = new byte[5];
        command[0] = WRITE_DDR_TO_FLASH_REGION;
        command[1] = (byte) targetRegion.getTarget();
        // The block count is sent as a high byte and a low byte.
        command[2] = ByteUtils.highByte(numberOfBlocks);
        command[3] = ByteUtils.lowByte(numberOfBlocks);
        command[4] = (byte) blockNumber;
        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        // Allows 200 ms per block with a floor of 1500 ms, so 32 blocks get 6400 ms and 0 blocks
        // get 1500 ms.
        final int timeout = Math.max(1500, numberOfBlocks * 200);
        protocol.generalCommand(command, Integer.valueOf(timeout));
    }

    @Override
    protected final List<PsdErrorLogItem> getErrorItems() throws ResourceException {
        final int maxTotalPsdErrorsDefinedByHardware = 20;
        // 20 records of getPsdErrorSize() bytes, that is 120 bytes, which still fits the single
        // length byte in cmd[2].
        final int totalPsdErrorSizeBytes = maxTotalPsdErrorsDefinedByHardware * getPsdErrorSize();
        final byte[] cmd = new byte[3];
        cmd[0] = READ_ERRORS_COMMAND;
        cmd[1] = (byte) 0x0;
        cmd[2] = (byte) totalPsdErrorSizeBytes;

        final EizoDtHiResProtocol protocol = getCommProtocol(getDefaultCommProtocolClass());
        // Reads the whole error area in one block and then splits it into fixed-size records.
        final byte[] rawData = protocol.readBlock(cmd, totalPsdErrorSizeBytes);

        final List<PsdErrorLogItem> list = new ArrayList<PsdErrorLogItem>();
        for (int i = 0; i < maxTotalPsdErrorsDefinedByHardware; i++) {
            final int offset = i * getPsdErrorSize();
            // The first two bytes of each record form its error code, passed to ByteUtils.unsigned
            // with the second byte first.
            final int errorCode = ByteUtils.unsigned(rawData[offset + 1], rawData[offset]);
            if (errorCode != ERRORCODE_OK) {
                // Copies the full six-byte record, code included, into the log item; records with
                // code zero are left out, so the list may be empty.
                final byte[] errorData =
                        Arrays.copyOfRange(rawData, i * getPsdErrorSize(), i * getPsdErrorSize() + getPsdErrorSize());
                list.add(new PsdErrorLogItem(errorData));
            }
        }
        return list;
    }

    @Override
    protected GeneralPurposeData.DataVersion getGeneralPurposeDataVersion() {
        return GeneralPurposeData.DataVersion.VERSION_3;
    }

    @Override
    protected final int getPsdErrorSize() {
        return 6;
    }

    @Override
    protected int readHorizontalResolution() throws ResourceException {
        // Selects entry 0 before reading, because the resolution register value depends on this
        // selection.
        getNumberRegister(RegisterIdent.VIDEO_SOURCE_OR_DISPLAY_WINDOW).setValue(0L);
        return getNumberRegister(RegisterIdent.HORIZONTAL_RESOLUTION).getValue().intValue();
    }

    protected abstract FlashAccess doCreateFlashAccess(EizoDtHiResProtocol hiResProtocol, Register<Integer> flashProgrammerStatus);

    protected abstract Collection<Register<?>> doGetRegisters(final HardwareSpecification hwSpec,
                                                              final EizoDtHiResProtocol commProtocol);

    @Override
    protected final void programLutCalculationData(final CalibrationData calibrationData) throws ResourceException {
        // Keeps existing flash data when the calibration data brings neither backlight nor natural
        // response data and the footer shows data is already stored.
        if (!calibrationData.isBacklightDataAvailable() && !calibrationData.isNaturalResponseFunctionAvailable() &&
                isLutCalculationDataStoredInMonitor()) {
            LogHelper.info(this,
                    "This monitor(%s) already has LUT calculation data stored and the given calibration data has none -> Do NOT overwrite existing data",
                    getSerialNumberString());
            return;
        }

        final GctOutputDepth gctOutputDepth = getGctFormat().getOutputDepth();
        final int totalLevels = gctOutputDepth.getNumberOfDistinctValues();
        // For example, an output depth with 4096 distinct values exports 1024 levels, giving an
        // arraySize of 4096 bytes.
        final int exportedLevelsRGB = Math.min(1024, totalLevels); // at most 1024 RGB entries are exported

        final int rgbParamSize = 4;
        final int arraySize = exportedLevelsRGB * rgbParamSize;
        final int headerSize = 256;
        ByteBuffer bufferHeader = ByteBuffer.allocate(headerSize);
        bufferHeader.order(ByteOrder.LITTLE_ENDIAN);
        // Room for two correction states, each with four regions of arraySize bytes, that is 32768
        // bytes in the example; the extra headerSize bytes after them hold the colour matrices and
        // chromaticity.
        final int bufferDataSize = arraySize * 2 * 4;
        final int totalColorCalculationDataSize = (bufferDataSize + headerSize);

        ByteBuffer bufferDataRgb = ByteBuffer.allocate(totalColorCalculationDataSize);
        bufferDataRgb.order(ByteOrder.LITTLE_ENDIAN);
        int lutOffset = 0; // RGB LUT position
        // Colour matrices start right after both LUT blocks, at 32768 in the example, inside the
        // trailing 256 bytes.
        int colorMatrixOffset = 2 * 4 * arraySize;
        int brfOffset = 8;
        // Bit 0 marks the DISABLED response present, bit 1 that it is colour, bits 2 and 3 the
        // same for ENABLED, and bit 4 the written chromaticity.
        short validMask = 0;
        int nextMask = 0x1;
        // The DISABLED state is processed first and ENABLED second, which fixes the order of LUT
        // blocks, matrices, backlight parameters and mask bits.
        for (final LuminanceCorrectionState c : new LuminanceCorrectionState[]{LuminanceCorrectionState.DISABLED,
                LuminanceCorrectionState.ENABLED}) {
            // Falls back to the monitor's own response function when the calibration data has none
            // for this state.
            DisplayResponseFunction drf = calibrationData.getNaturalResponseFunction(c);
            if (drf == null) {
                drf = getDisplayResponseFunction(c);
            }
            validMask |= (((drf != null)) ? nextMask : 0x0);
            nextMask <<= 1;
            if (drf != null) {
                validMask |= (drf.isColor() ? nextMask : 0x0);
                try {
                    // Writes four consecutive regions of arraySize bytes starting at lutOffset,
                    // plus the colour matrix at colorMatrixOffset.
                    drf.export(bufferDataRgb, exportedLevelsRGB, lutOffset, lutOffset + arraySize, lutOffset +
                            (2 * arraySize), lutOffset + (3 * arraySize), colorMatrixOffset);
                } catch (final FunctionException e) {
                    throw new ResourceException(e);
                }
            }
            // The mask and all offsets advance even when no function was written, so each state
            // keeps fixed positions.
            nextMask <<= 1;
            lutOffset += (4 * arraySize);
            // Each state's matrix takes 9 entries of 8 bytes, so the second matrix starts at 32840
            // in the example.
            colorMatrixOffset += 9 * (2 * 4);

            // write brf small parameters
            BacklightResponseFunction brf = calibrationData.getBacklightResponseFunction(c);
            if (brf == null) {
                brf = this.getBacklight().getBacklightResponseFunction(c);
            }
            if (brf != null) {
                try {
                    // Backlight parameters go into the header at offset 8 for DISABLED and 20 for
                    // ENABLED, 12 bytes apart.
                    brf.export(bufferHeader, brfOffset);
                } catch (FunctionException e) {
                    throw new ResourceException(e);
                }
            }
            brfOffset += (3 * 4);
        }

        // Only the calibration data's DISABLED response is used here, with no fallback to the
        // monitor's function.
        final DisplayResponseFunction drf =
                calibrationData.getNaturalResponseFunction(LuminanceCorrectionState.DISABLED);
        if (drf != null && drf.isColor()) {
            try {
                final LuminanceValue luminance100 = drf.getLuminaceForRelativeDrivingLevel(100.0);
                // Writes the x and y of the 100 percent level as two floats after both matrices,
                // at 32912 in the example, and sets bit 4 of validMask.
                bufferDataRgb.position(colorMatrixOffset);
                bufferDataRgb.putFloat((float) luminance100.getX());
                bufferDataRgb.putFloat((float) luminance100.getY());
                validMask |= nextMask;
            } catch (final FunctionException e) {
                throw new ResourceException(e);
            }
        }

        // Header layout in little-endian: 1 at offset 0, maximum driving level at 2, total levels
        // at 4, exported levels at 6, valid mask at 0x20.
        bufferHeader.putShort(0, (short) 1);
        bufferHeader.putShort(2, (short) gctOutputDepth.getMaxAbsoluteDrivingLevel());
        bufferHeader.putShort(4, (short) totalLevels);
        bufferHeader.putShort(6, (short) exportedLevelsRGB);

        bufferHeader.putShort(0x20, validMask);

        // The last two header bytes form the footer that isLutCalculationDataStoredInMonitor looks
        // for.
        bufferHeader.put(0x100 - 2, (byte) 0xE1);
        bufferHeader.put(0x100 - 1, (byte) 0x20);

        final FlashAccess flashAccess = getFlashAccess();
        final int flashSize = flashAccess.getArea(FlashSector.LUT_CALCULATION_DATA).getSize();
        try {
            // The sector is erased first, then the data is written from its start and the 256-byte
            // header into its last 256 bytes.
            flashAccess.eraseFlashSector(FlashSector.LUT_CALCULATION_DATA);
            flashAccess.writeFlashData(FlashSector.LUT_CALCULATION_DATA, 0, bufferDataRgb.array());
            flashAccess.writeFlashData(FlashSector.LUT_CALCULATION_DATA, flashSize - bufferHeader.capacity(),
                    bufferHeader.array());
        } catch (final IOException ioe) {
            throw new ResourceException(ioe);
        }
    }

    private boolean isLutCalculationDataStoredInMonitor() throws ResourceException {
        final FlashAccess flashAccess = getFlashAccess();
        try {
            // bytes 0xFE, 0xFF = 0xE1 0x20 (LuminanceCorrection Footer)
            final byte[] footer = flashAccess.readFlashData(FlashSector.LUT_CALCULATION_DATA, -3, 2);
            if (footer[0] == (byte) 0xE1 && footer[1] == (byte) 0x20) {
                return true;
            }
        } catch (final IOException ioe) {
            throw new ResourceException(ioe);
        }

        // Returns false when either byte differs, such as after an erase that wrote no header.
        return false;
    }

    private final class LaDisProLcdBacklight extends AbstractHiresLCD.AbstractHiresLCDBacklight {
        LaDisProLcdBacklight() {
            super();
        }

        @Override
        public Backlight.BacklightSensorType getBacklightSensorType() throws ResourceException {
            // No sensor type is read from the device; NONE is always returned with a warning.
            LogHelper.warn(this, "BacklightSensorType unknown");
            return Backlight.BacklightSensorType.NONE;
        }

        @Override
        public final boolean isBacklightControlEnabled() throws ResourceException {
            // Any non-zero value counts as enabled, so the value 2 written by
            // setBacklightControlEnabled reads back as true.
            return (getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).getValue().longValue() !=
                    0L);
        }

        @Override
        public final boolean setBacklightControlEnabled(final boolean state) throws ResourceException {
            final NumberRegister regulationRegister = getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
            final boolean oldVal = isBacklightControlEnabled();

            // Writes and runs prog only when the state changes; enabling writes 2 and disabling
            // writes 0.
            if (oldVal != state) {
                regulationRegister.setValue(state ? 2L : 0L);
                regulationRegister.prog();
            }

            // Returns the state from before the call, not the new one.
            return oldVal;
        }
    }
}
