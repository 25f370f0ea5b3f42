/*
 * Builds a lookup table of relative driving levels with one row per color channel and hands it,
 * with the format, to the RdlBasedLookUpTable constructor. Only the row of the changed color
 * switches from RDL0 to RDL100; every other row stays at RDL0.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.lut.RdlBasedLookUpTable;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;

public class OffsetAdjustmentFilterLookUpTable extends RdlBasedLookUpTable {

    public OffsetAdjustmentFilterLookUpTable(GctFormat gctFormat, Rgb changedColor) {
        super(gctFormat, getRdlArray(gctFormat.getSize(), changedColor.getIndex()));
    }

    private static RelativeDrivingLevel[][] getRdlArray(int size, int colorIndex) {
        Verify.range("colorIndex", 0, 2, colorIndex, IllegalArgumentException.class);
        RelativeDrivingLevel[][] array = new RelativeDrivingLevel[3][size];
        for (int c = 0; c < array.length; c++) {
            if (c == colorIndex) {
                for (int i = 0; i < size; i++) {
                    RelativeDrivingLevel value;
                    // Entries 0 to 2 of the changed row stay at RDL0 and later entries are RDL100:
                    // with size 5 and colorIndex 1, row 1 is RDL0, RDL0, RDL0, RDL100, RDL100.
                    if (i <= 2) {
                        value = RelativeDrivingLevel.RDL0;
                    } else {
                        value = RelativeDrivingLevel.RDL100;
                    }
                    array[c][i] = value;
                }
            } else {
                Arrays.fill(array[c], RelativeDrivingLevel.RDL0);
            }
        }
        return array;
    }
}
