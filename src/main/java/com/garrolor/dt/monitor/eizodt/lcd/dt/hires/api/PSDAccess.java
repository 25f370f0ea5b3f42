package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.errorlog.PsdErrorLogItem;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Access to the EIZO Dt Psd code to switch the programs and read/write the flash.
 */
public class PSDAccess {

    /**
     * Length of a code block on the flash. Only multiples of this length can be written / read from flash.
     */
    public static final int CODEBLOCK_LENGTH = 128;

    /**
     * Size of PSD error list memory on the monitor.
     */
    public static final int PSD_ERROR_COUNT = 20;

    /**
     * Timeout passed to generalCommand for each single erase attempt, not for all retries
     * together.
     */
    private static final int ERASE_PSD_FLASH_TIMEOUT = 15000;


    private static final byte ERRORCODE_OK = 0;

    private static final int USB_RECONNECT_TIMEOUT = 12000;

    private static final int RETRY_COUNT = 10;

    /**
     * Byte length of one error record; readPSDErrors reads PSD_ERROR_COUNT records of this size
     * back to back.
     */
    private final int errorSize;

    private static final int PSD_SWITCH_TIMEOUT = 5000;

    private enum PSDCommand {

        /**
         * Each code is sent as the first byte of the command frame, followed by its arguments.
         */
        SWITCH_TO_PSD_PROGRAM((byte) 0x1b), READ_ACTIVE_PSD_PROGRAM((byte) 0x19), LOAD_CORRECTION_PARAMETERS((byte) 0x25), READ_PSD_PROGRAM_CODEBLOCK((byte) 0x1a), CHECK_PSD_PROGRAM((byte) 0x1e), ERASE_PSD_FLASH_SECTOR((byte) 0x1d), WRITE_PSD_PROGRAM_CODEBLOCK(
                (byte) 0x1c),

        // error handling
        ERASE_PSD_ERRORS((byte) 0x20), READ_PSD_ERRORS((byte) 0x1f);

        private final byte code;

        private PSDCommand(final byte code) {
            this.code = code;
        }

        public final byte getCode() {
            return this.code;
        }

    }

    private final EizoDtHiResProtocol protocol;

    public PSDAccess(EizoDtHiResProtocol protocol, int errorSize) {
        super();
        this.protocol = protocol;
        this.errorSize = errorSize;
    }

    /**
     * Checks the given PSD program code block.
     *
     * @param codebank the bank to check.
     * @throws ResourceException
     */
    public final void checkPSDProgram(final byte codebank) throws ResourceException {
        byte[] cmd = new byte[] { PSDCommand.CHECK_PSD_PROGRAM.getCode(), codebank };
        protocol.generalCommand(cmd);
    }

    /**
     * Erases the PSD errors.
     * @throws ResourceException 
     */
    public final void erasePSDErrors() throws ResourceException {
        byte[] cmd = new byte[] { PSDCommand.ERASE_PSD_ERRORS.getCode() };
        protocol.generalCommand(cmd);
    }

    /**
     * Gets the active program.
     *
     * @return the active program as {@link HiresProgramSwitchProvider.HiresProgram}.
     * @throws ResourceException
     */
    public final HiresProgramSwitchProvider.HiresProgram getActiveProgram() throws ResourceException {
        // Anything other than MONITOR, including a null program, maps to BOOT_PROGRAM.
        return this.getActivePSDProgram() == PSDProgram.MONITOR ? HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM
                : HiresProgramSwitchProvider.HiresProgram.BOOT_PROGRAM;
    }

    /**
     * Gets the current active PSD program.
     *
     * @return the PSDProgram enum containing the program.
     * @throws ResourceException
     */
    public final PSDProgram getActivePSDProgram() throws ResourceException {
        byte[] cmd = new byte[] { PSDCommand.READ_ACTIVE_PSD_PROGRAM.getCode() };
        byte[] value = protocol.readBlock(cmd, 1, false);
        return PSDProgram.fromInternalNumber(value[0]);
    }

    /**
     * Loads the correction parameters.
     *
     * @throws ResourceException
     */
    public final void loadCorrectionParameters() throws ResourceException {
        final byte[] cmd = new byte[] { PSDCommand.LOAD_CORRECTION_PARAMETERS.getCode() };
        getProtocol().generalCommand(cmd, Integer.valueOf(7000));
    }

    /**
     * Reads the errors from the PSD.
     *
     * @return the logged errors, or an empty list.
     * @throws ResourceException
     */
    public final List<PsdErrorLogItem> readPSDErrors() throws ResourceException {
        // Requests all 20 records in one block, e.g. errorSize 4 asks for 80 bytes.
        byte[] cmd = new byte[] { PSDCommand.READ_PSD_ERRORS.getCode(), 0x00, (byte) (PSD_ERROR_COUNT * errorSize) };
        byte[] errors = protocol.readBlock(cmd, PSD_ERROR_COUNT * errorSize);
        List<PsdErrorLogItem> errorList = new ArrayList<>();
        for (int i = 0; i < PSD_ERROR_COUNT; i++) {
            // A record whose first byte equals ERRORCODE_OK is an empty slot and is skipped.
            // Record i starts at offset i * errorSize.
            if (errors[i * errorSize] != ERRORCODE_OK) {
                final int from = i * errorSize;
                // Each item gets its own copied slice, so it does not share the read buffer.
                errorList.add(new PsdErrorLogItem(Arrays.copyOfRange(errors, from, from + errorSize)));
            }
        }
        return errorList;
    }

    /**
     * Switches the program to the given program. Perform a short test to find out if the program is running.
     *
     * @param program the program to switch to.
     * @throws ResourceException
     */
    public final void switchProgram(final HiresProgramSwitchProvider.HiresProgram program) throws ResourceException {
        if (program == HiresProgramSwitchProvider.HiresProgram.MONITOR_PROGRAM) {
            this.switchPSDProgram(PSDProgram.MONITOR);
        } else {
            this.switchPSDProgram(PSDProgram.BOOT);
        }
    }

    /**
     * Switches the PSD program to the given program. Make sure the cached register values are reset in the internal
     * monitor. Performs a short test to find out if the program is running.
     *
     * @param program the desired monitor program.
     * @throws ResourceException
     */
    public final void switchPSDProgram(final PSDProgram program) throws ResourceException {
        byte[] cmd = new byte[] { PSDCommand.SWITCH_TO_PSD_PROGRAM.getCode(), program.getInternalNumber() };
        // A failure of the switch command itself is only logged. The connection check below
        // decides whether the switch worked.
        try {
            getProtocol().generalCommand(cmd, PSD_SWITCH_TIMEOUT, null);
        } catch (ResourceException e) {
            LogHelper.debug(this, "Swiching Psdprogramm failed!");
        }

        // The deadline is only checked after a failed probe. With 1 s sleeps the loop can overrun
        // it by one probe plus one second.
        final long endTime = System.currentTimeMillis() + USB_RECONNECT_TIMEOUT;

        while (!this.isProgramActive(program)) {
            if (System.currentTimeMillis() > endTime) {
                throw new ResourceException(
                        "connection check failed after switchPSDProgram: timeout after "
                                + USB_RECONNECT_TIMEOUT / 1000 + " seconds.");
            }
            ThreadHelper.uninterruptableSleep(1000);
        }

        // Cached register values are cleared only after the new program answers. They may not
        // match what the switched program reports.
        getProtocol().getMonitor().resetCachedRegisterValues(true);
    }

    /**
     * <strong>Don't use this method unless you know what you are doing!</strong>
     * <p>
     * Erases the given flash sector, retrying on failure.
     *
     * @param codeBank the code bank of the sector to erase.
     * @param flashSector the flash sector to erase.
     * @throws ResourceException if all retries fail.
     */
    final void eraseFlashSector(final byte codeBank, final byte flashSector) throws ResourceException {
        byte[] cmd = new byte[] { PSDCommand.ERASE_PSD_FLASH_SECTOR.getCode(), codeBank, flashSector };
        // Up to RETRY_COUNT attempts, 10 in total, with a 1 s pause between them. The last failure
        // is rethrown.
        int retryCount = 0;
        while (true) {
            try {
                protocol.generalCommand(cmd, Integer.valueOf(ERASE_PSD_FLASH_TIMEOUT));
                return;
            } catch (ResourceException e) {
                if (++retryCount >= RETRY_COUNT) {
                    throw e;
                }
                LogHelper.info(
                        this,
                        "Retrying to erase codeBank %s, flashSector %s",
                        codeBank,
                        StringHelper.toHexString(new byte[] { flashSector }));
                ThreadHelper.uninterruptableSleep(1000);
            }
        }
    }

    /**
     * Reads the codeblock.
     * @param codeBank the code bank to read.
     * @param flashAddress the address of the flash.
     * @return the data of the code block.
     * @throws ResourceException
     */
    final byte[] readCodeblock(final byte codeBank, final int flashAddress) throws ResourceException {
        // Only the low 16 bits of flashAddress are sent, as high byte then low byte, e.g. 0x1280
        // becomes 0x12, 0x80.
        byte[] cmd = new byte[] { PSDCommand.READ_PSD_PROGRAM_CODEBLOCK.getCode(), codeBank,
                ByteUtils.highByte(flashAddress), ByteUtils.lowByte(flashAddress) };
        // Always reads exactly one CODEBLOCK_LENGTH block.
        return protocol.readBlock(cmd, CODEBLOCK_LENGTH);
    }

    final void writeCodeblock(final int codeBank, final int flashAddress, byte[] data) throws ResourceException {
        // The frame carries the data length in a single byte after the split address.
        byte[] cmd = new byte[] { PSDCommand.WRITE_PSD_PROGRAM_CODEBLOCK.getCode(), (byte) codeBank,
                ByteUtils.highByte(flashAddress), ByteUtils.lowByte(flashAddress), (byte) data.length, };
        // Retries with a 1 s pause between attempts and rethrows the last failure once the retry
        // limit is passed.
        int retryCount = 0;
        while (true) {
            try {
                protocol.writeBlock(cmd, data);
                return;
            } catch (ResourceException e) {
                if (retryCount++ > RETRY_COUNT) {
                    throw e;
                }
                LogHelper.info(
                        this,
                        "Retrying to write %s bytes to codeBank %s, address %x",
                        Integer.valueOf(data.length),
                        Integer.valueOf(codeBank),
                        Integer.valueOf(flashAddress));
                ThreadHelper.uninterruptableSleep(1000);
            }
        }
    }

    private EizoDtHiResProtocol getProtocol() {
        return this.protocol;
    }

    private boolean isProgramActive(final PSDProgram program) {
        try {
            return getActivePSDProgram() == program;
        } catch (ResourceException e) {
            return false;
        }
    }
}
