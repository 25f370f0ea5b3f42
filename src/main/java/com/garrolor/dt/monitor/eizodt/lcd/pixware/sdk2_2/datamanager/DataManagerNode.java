package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.BufferedReader;
import java.io.IOException;

public class DataManagerNode {

    /**
     * Number of bytes per hex line when the node is written.
     */
    private static final int COLUMNS = 16;
    private static final String DATAMANAGER_NODE = "DataManager node";
    private static final String TOTAL_NUM_DM_NODE_BYTES = "Total number of bytes";
    private static final String VOLATILE_NUM_DM_NODE_BYTES = "Number of volatile (NVRAM) bytes";
    private static final String WHITESPACES = "             ";

    private final byte[] data;

    private final int index;

    private final int numberOfVolatileBytes;

    public DataManagerNode(final int index, final int numberOfVolatileBytes, final byte[] data) {
        this.index = index;
        this.numberOfVolatileBytes = numberOfVolatileBytes;
        // The array is stored, not copied, and getData returns that same array.
        this.data = data;
    }

    /**
     * Reads and returns the dm node from the given {@link BufferedReader}.
     *
     * @param reader
     *            the reader to read the data from.
     * @return a dm node, or <code>null</code> if no node index was read.
     * @throws IOException
     *             if reading the data fails.
     */
    static DataManagerNode fromFile(BufferedReader reader) throws IOException {
        int index = -1;
        int numberOfVolatileBytes = 0;
        byte[] data = null;
        int dataRead = 0;
        String line;
        // Header lines are "name: value" with any spacing around the colon, and unknown names are
        // ignored. The "Total number of bytes" line must come last, since every line after it is
        // read as hex data.
        while ((line = reader.readLine()) != null) {
            if (data != null) {
                /* Data expected */
                line = line.trim();
                // Removes the "H" suffix, so "0AH FFH" yields 0x0A and 0xFF. FF is stored as -1 in
                // a signed byte. Tokens must be separated by single spaces.
                line = line.replaceAll("H", "");
                for (final String datastring : line.split(" ")) {
                    try {
                        data[dataRead++] = (byte) Integer.parseInt(datastring, 16);
                    } catch (final NumberFormatException e) {
                        LogHelper.warn(DataManagerNode.class, e, "error the String does not contain a parsable int");
                        throw new IOException(e);
                    }
                }
                // Stops once the declared byte count is reached. If the stream ends earlier, the
                // node is returned with the remaining bytes zero.
                if (dataRead == data.length) {
                    break;
                }
            } else {
                final String[] split = line.split(":");
                final String id = split[0].trim();
                final int value = Integer.parseInt(split[1].trim());
                if (DATAMANAGER_NODE.equalsIgnoreCase(id)) {
                    index = value;
                } else if (VOLATILE_NUM_DM_NODE_BYTES.equalsIgnoreCase(id)) {
                    numberOfVolatileBytes = value;
                } else if (TOTAL_NUM_DM_NODE_BYTES.equalsIgnoreCase(id)) {
                    data = new byte[value];
                }
            }

        }
        // Returns null when the stream ended before an index line was read.
        if (index > -1) {
            return new DataManagerNode(index, numberOfVolatileBytes, data);
        }
        return null;
    }

    /**
     * Creates a data manager node from a given data manager node
     * register.
     * 
     * @param register
     *            a data manager node register.
     * @param readData
     *            if the data needs to be read or not.
     * @param listener
     *            not used.
     * @return a data manager node.
     * @throws ResourceException
     *             if during data access the monitor is found to be unavailable
     */
    static DataManagerNode fromRegister(final DataManagerNodeRegister register, final boolean readData, ProgressListener... listener)
            throws ResourceException {
        final int index = register.getNumber().intValue();
        final int numberOfVolatileBytes = register.getNumberOfVolatileBytes();
        byte[] data;
        // Without readData, the array is zero-filled but sized like the register, which is enough
        // for size and constant-byte checks.
        if (readData) {
            data = register.read();
        } else {
            data = new byte[register.getSize()];
        }
        return new DataManagerNode(index, numberOfVolatileBytes, data);
    }

    /**
     * @return the data
     */
    public final byte[] getData() {
        return data;
    }

    /**
     * @return the index
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Total minus volatile bytes, for example 256 - 64 = 192. Compared per node in
     * checkCompatibilityToMonitor.
     */
    public final int getNumberOfConstantBytes() {
        return getSize() - getNumberOfVolatileBytes();
    }

    /**
     * @return the numberOfVolatileBytes
     */
    public final int getNumberOfVolatileBytes() {
        return numberOfVolatileBytes;
    }

    /**
     * Returns the size of this data manager node.
     * 
     * @return the number of bytes of this data manager node.
     */
    public final int getSize() {
        return data.length;
    }

    public final boolean isWriteable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        final String lb = DataManager.SEPERATOR;
        sb.append(DATAMANAGER_NODE).append(" : ").append(getIndex()).append(lb);
        sb.append(VOLATILE_NUM_DM_NODE_BYTES).append(" : ").append(getNumberOfVolatileBytes())
                .append(lb);
        sb.append(TOTAL_NUM_DM_NODE_BYTES).append(" : ").append(getSize()).append(lb);

        sb.append(WHITESPACES);
        sb.append(StringHelper.toHexString(COLUMNS, "", "H", WHITESPACES, lb, false, getData()));
        return sb.toString();
    }

}
