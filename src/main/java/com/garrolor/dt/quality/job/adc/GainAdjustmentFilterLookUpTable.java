package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.lut.RdlBasedLookUpTable;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;

/**
 * Look up table for gain adjustment measurement: the top three entries of the selected color channel are driven at
 * rdl 100%, all other entries of all channels at rdl 0%.
 */
public class GainAdjustmentFilterLookUpTable extends RdlBasedLookUpTable {
	
	public GainAdjustmentFilterLookUpTable(GctFormat gctSize, final Rgb rgb) {
		super(gctSize, getRdlArray(gctSize.getSize(), rgb.getIndex()));
	}
	
	private static RelativeDrivingLevel[][] getRdlArray(int size, int colorIndex) {
		// colorIndex must be 0 to 2; any other value throws IllegalArgumentException.
		Verify.range("colorIndex", 0, 2, colorIndex, IllegalArgumentException.class);
		RelativeDrivingLevel[][] array = new RelativeDrivingLevel[3][size];
		for (int c = 0; c < array.length; ++c) {
			if (c == colorIndex) {
				for (int i = 0; i < size; ++i) {
					RelativeDrivingLevel rdl;
					// Size 33 puts indices 30, 31 and 32 at 100 %. Sizes of 3 or less drive every
					// entry of the channel at 100 %.
					if (i >= size - 3) {
						rdl = RelativeDrivingLevel.RDL100;
					} else {
						rdl = RelativeDrivingLevel.RDL0;
					}
					array[c][i] = rdl;
				}
			} else {
				Arrays.fill(array[c], RelativeDrivingLevel.RDL0);
			}
		}
		return array;
	}
}
