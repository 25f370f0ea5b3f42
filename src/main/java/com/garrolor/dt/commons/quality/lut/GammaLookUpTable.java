/*
 * Single-row table of relative driving levels that follow a power curve from a minimum level up to
 * 100, kept together with the gamma and minimum that produced it.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;

public class GammaLookUpTable extends RdlBasedLookUpTable {

    private final double gamma;

    private final RelativeDrivingLevel minRdl;

    public GammaLookUpTable(GctFormat gctFormat, double gamma) {
        // Defaults the minimum level to RDL0.
        this(gctFormat, gamma, RelativeDrivingLevel.RDL0);
    }

    public GammaLookUpTable(GctFormat gctFormat, double gamma,
            RelativeDrivingLevel minRdl) {
        super(gctFormat, new RelativeDrivingLevel[][] {createGamma(gctFormat.getSize(), gamma, minRdl)});
        this.gamma = gamma;
        this.minRdl = minRdl;
    }

    private static RelativeDrivingLevel[] createGamma(int size, double gamma,
            RelativeDrivingLevel minRdl) {
        RelativeDrivingLevel[] result = new RelativeDrivingLevel[size];
        for (int i = 0; i < size; i++) {
            // Level i is min + (i/(size-1))^gamma·(100-min); with size 256, gamma 2.2 and min 0,
            // i=128 gives about 21.96, while the two ends give 0 and 100.
            result[i] = new RelativeDrivingLevel(minRdl.getValue().doubleValue()
                    + Math.pow(1d * i / (size - 1d), gamma)
                    * (100d - minRdl.getValue().doubleValue()));
        }
        return result;
    }

    public final double getGamma() {
        return gamma;
    }

    public final RelativeDrivingLevel getMinRdl() {
        return minRdl;
    }

}
