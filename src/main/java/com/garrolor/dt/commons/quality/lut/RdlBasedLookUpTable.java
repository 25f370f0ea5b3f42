package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;

/**
 * A lookup table that calculates a GCT based on a table of relative driving levels.
 */
public class RdlBasedLookUpTable extends AbstractLookUpTable {
    
    private final RelativeDrivingLevel[][] table;
    
    /**
     * Creates a new RdlBasedLookUpTable.
     * 
     * @param gctFormat
     *            the format of the GCT
     * @param table
     *            if the length is one, all items are classified as RdlMono and each GCT column
     *            will contain the same values.
     * @throws IllegalArgumentException
     *             if the length of the input is not supported.
     */
    public RdlBasedLookUpTable(final GctFormat gctFormat, final RelativeDrivingLevel[]... table)
            throws IllegalArgumentException {
        super(gctFormat);
        
        // Only one column (mono) or three columns (red, green, blue) are accepted.
        Verify.valueIsOneOf("table.length", table.length, Arrays.asList(1, 3), IllegalArgumentException.class);
        // Three columns must be equally long so all channels get the same entries.
        if (table.length == 3 && (table[0].length != table[1].length || table[0].length != table[2].length)) {
            throw new IllegalArgumentException("All columns must have the same length!");
        }
        this.table = table;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.garrolor.dt.commons.quality.lut.LookUpTable#calculateGct()
     */
    @Override
    public final Word[][] calculateGct() {
        if (table.length == 1) {
            final Word[] monoData = calculateGctForTableIndex(0);
            // All three channels share one array, so changing one channel's entries changes all of
            // them.
            return new Word[][]{monoData, monoData, monoData};
        } else {
            return new Word[][]{calculateGctForTableIndex(0), calculateGctForTableIndex(1), calculateGctForTableIndex(2)};
        }
    }

    /**
     * Inverts this lut.
     * 
     * @return a new lut with the values of each column in reversed order
     */
    public final RdlBasedLookUpTable invert() {
        // Each column is reversed. For length 4, new index 0 takes old index 3 and new index 3
        // takes old index 0.
        final RelativeDrivingLevel[][] newTable = new RelativeDrivingLevel[table.length][];
        for (int component = 0; component < table.length; component++) {
            newTable[component] = new RelativeDrivingLevel[table[component].length];
            int counter = table[component].length - 1;
            for (int i = 0; i < table[component].length; i++) {
                newTable[component][i] = table[component][counter];
                counter -= 1;
            }
        }
        // The GCT format and the one- or three-column shape are kept.
        return new RdlBasedLookUpTable(getGctFormat(), newTable);
    }

    /**
     * Returns the value table as text.
     *
     * @see Object#toString()
     */
    @Override
    public final String toString() {
        final StringBuilder stringBuilder = new StringBuilder("GCT ");
        for (int i = 0; i < table.length; i++) {
            stringBuilder.append("Index: " + i + ": " + Arrays.toString(table[i]) + "" + "" + "\n");
        }
        return stringBuilder.toString();
    }

    /**
     * calculates a gamma ramp for a specific usage in GCT or monchrome GCT
     *
     * @param tableIndex
     *            index value that specify usage (0 = red, 1 = green, 2 = blue or mono) . must not be
     *            larger than length of {@link #table}.
     * @return a gamma ramp according to selected index value
     */
    protected final Word[] calculateGctForTableIndex(final int tableIndex) {
        // The entry count comes from the GCT format, not the table. A column shorter than
        // getSize() causes an ArrayIndexOutOfBoundsException, and extra entries are ignored.
        final Word[] wordRamp = new Word[getGctFormat().getSize()];
        
        for (int i = 0; i < wordRamp.length; i++) {
            // Each relative level is converted to an absolute level at the format's output depth.
            wordRamp[i] = new Word(getGctFormat().getOutputDepth().convertToAbsoluteDrivingLevel(table[tableIndex][i]));
        }

        return wordRamp;
    }

    @Override
    public Word[][] calculateGct(GctFormat gctFormat) throws FunctionException {
        // the given format is ignored, the table's own format is used
        return this.calculateGct();
    }
}
