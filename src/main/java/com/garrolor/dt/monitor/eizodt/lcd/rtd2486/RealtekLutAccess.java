/*
 * Moves gamma look-up tables between the monitor and Word arrays through the Realtek command
 * protocol. Each read or write switches the LUT off through the lutEnabled accessor, transfers
 * every colour channel in blocks of at most BLOCK_SIZE bytes, and converts between Word arrays and
 * the 387-byte device form with RealtekLutFormatConverter. Reads restore the saved enable value
 * afterwards, while writes switch the LUT on with 1 once all blocks are sent.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.api.LutAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

/**
 * Helper class for reading (from the monitor) and writing (to the monitor) of look-up-tables (LUT).
 * <p>
 * The LUTs are transferred in the Realtek format, block by block, while the LUT is disabled.
 * </p>
 */

public final class RealtekLutAccess implements LutAccess {

    /**
     * LUT Size in bytes for use in terms of Realtek Format
     */
    static final int REALTEK_LUT_SIZE = 387;

    /**
     * A 387-byte table goes over in two blocks, 198 and then 189 bytes. Both are multiples of 3,
     * so the offset / 3 sent in each command header stays exact: 0 for the first block and 66 for
     * the second.
     */
    static final int BLOCK_SIZE = 198;

    private final EizoDtHiResProtocol protocol;

    private final RealtekLutFormatConverter realtekLutFormatConverter;

    /**
     * Writing 0 switches the LUT off during transfers; writeLUT writes 1 afterwards to switch it
     * on.
     */
    private final ReadWritable.ReadWrite<Integer> lutEnabled;

    /**
     * Defines the color channel in a {@link RealtekLutAccess RealTek LUT} command.
     */
    private enum GammaColor {

        /**
         * The value is the channel byte sent in each command; RGB is used only when writeLUT gets
         * a single table, which is then sent once for all channels.
         */
        RED(0), GREEN(1), BLUE(2), RGB(3);

        private final byte value;

        GammaColor(final int value) {
            this.value = (byte) value;
        }
    }

    /**
     * Public Constructor
     * 
     * @param protocol the protocol to use for reading and writing data.
     * @param lutEnabled the accessor to disable the LUT while updating its contents.
     */
    public RealtekLutAccess(final EizoDtHiResProtocol protocol, final ReadWritable.ReadWrite<Integer> lutEnabled) {
        this.protocol = protocol;
        this.lutEnabled = lutEnabled;
        this.realtekLutFormatConverter = new RealtekLutFormatConverter();

    }

    @Override
    public Word[][] readLUT() throws ResourceException {
        final Word[][] luts = new Word[3][];
        try {
            final GammaColor[] colors = new GammaColor[] { GammaColor.RED, GammaColor.GREEN, GammaColor.BLUE    };
            int c = 0;
            // The previous enable value is kept so the finally block can put it back even when a
            // block read throws.
            final Integer lutEnabledValue = this.lutEnabled.read();
            this.lutEnabled.write(0);
            try {
                for (final GammaColor color : colors) {
                    final ByteBuffer buffer = ByteBuffer.allocate(REALTEK_LUT_SIZE);

                    int readSize, offset = 0;
                    while (offset < REALTEK_LUT_SIZE) {
                        readSize = Math.min(REALTEK_LUT_SIZE - offset, BLOCK_SIZE);
                        // Read command header: opcode 0x2D, block length, offset in units of 3
                        // bytes, channel byte. The block length is also passed as the expected
                        // reply size; 198 is sent as its unsigned bit pattern.
                        buffer.put(
                            this.protocol.readCommand(
                                new byte[] { 0x2D, (byte) readSize, (byte) (offset / 3), color.value }, (byte) readSize,
                                Integer.valueOf(150))
                            );
                        offset += readSize;
                    }
                    // The inner loop fills the buffer to exactly REALTEK_LUT_SIZE bytes before the
                    // array is converted, and luts is filled in red, green, blue order.
                    luts[c++] = this.realtekLutFormatConverter.fromRealtekFormat(buffer.array(), 0, REALTEK_LUT_SIZE);
                }
            }
            finally {
                this.lutEnabled.write(lutEnabledValue);
            }
        }
        catch (final IOException e) {
            // I2C and protocol failures surface to callers as ResourceException only.
            throw new ResourceException(e);
        }
        return luts;
    }

    @Override
    public void writeLUT(final Word[]... luts) throws ResourceException {
        assert luts.length == 1 || luts.length == 3;
        try {
            // One table maps to the RGB channel; three tables map to red, green and blue in that
            // order.
            final GammaColor[] colors = luts.length == 1 ? new GammaColor[] { GammaColor.RGB }
                : new GammaColor[] { GammaColor.RED, GammaColor.GREEN, GammaColor.BLUE };

            this.lutEnabled.write(0);
            for (int i = 0; i < luts.length; i++) {
                final Word[] lut = luts[i];
                final GammaColor color = colors[i];
                // The block loop runs over the converted array's own length rather than
                // REALTEK_LUT_SIZE.
                final byte[] realtekLut = this.realtekLutFormatConverter.toRealtekFormat(lut);
                int blockSize, offset = 0;
                while (offset < realtekLut.length) {
                    blockSize = Math.min(realtekLut.length - offset, BLOCK_SIZE);
                    // Write command: the same four-byte header as a read but with opcode 0x05,
                    // followed by the block's data bytes.
                    final ByteBuffer buffer = ByteBuffer.allocate(4 + blockSize);
                    buffer.put((byte) 0x05);
                    buffer.put((byte) blockSize);
                    buffer.put((byte) (offset / 3));
                    buffer.put(color.value);
                    buffer.put(realtekLut, offset, blockSize);
                    this.protocol.generalCommand(buffer.array(), Integer.valueOf(150));
                    offset += blockSize;
                }
            }
            // This is reached only when every block has been sent; if a command throws, the LUT is
            // left switched off.
            this.lutEnabled.write(1);
        }
        catch (final IOException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public void progLut(final ProgrammableLookUpTable... lut) throws ResourceException, FunctionException {
        // TODO
    }

    @Override
    public void progLut(final Word[] lutFile, final LutIdentifier lutIdentifier) throws ResourceException {
        // TODO

    }

    @Override
    public void progLutAndDetermineStoragePosition(final Word[] lutFile, final LutIdentifier lutIdentifier)
        throws ResourceException {
        // TODO
    }

    @Override
    public Map<? extends LutIdentifier, Word[]> readLutsFromStorage(
        final Collection<? extends LutIdentifier> lutNumbers, final ProgressSupport progressSupport)
        throws ResourceException {
        // TODO
        return null;
    }

}
