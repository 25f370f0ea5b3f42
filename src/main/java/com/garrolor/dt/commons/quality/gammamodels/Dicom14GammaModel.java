/*
 * Converts between display luminance in cd/m² and the DICOM JND index using two closed-form
 * formulas, and derives relative driving levels from them. Luminance to JND evaluates an
 * eighth-degree polynomial in log10 of the luminance. JND to luminance evaluates a ratio of two
 * polynomials in the natural log of the index. Both conversions are static and ignore lumMin and
 * lumMax, which the overriding hooks receive only after the base class has checked them. Driving
 * levels place the JND indices of lumMin and lumMax at 0 and 100 and interpolate linearly between
 * them, in both directions.
 */
package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.math.function.LinearInterpolation;
import com.garrolor.dt.commons.measurement.JNDIndex;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.verifier.Verify;

import javax.persistence.Transient;

/**
 * A {@link GammaModel} based on the DICOM grayscale standard display function.
 * 
 */
public class Dicom14GammaModel extends GammaModel {

    private static final long serialVersionUID = 1L;
    
    public Dicom14GammaModel(GammaModelData gammaModelData) {
        super(GammaModelType.DICOM, gammaModelData);
    }

    @Transient
    public static final JNDIndex getJNDIndexForLuminance(LuminanceValue luminance) {
        double lum = luminance.getCandelas();
        
        // Every luminance under 0.05 cd/m² is mapped to index 1 instead of evaluating the
        // polynomial, including zero and negative values, where log10 would give infinity or NaN.
        if (lum < 0.05) {
            LogHelper.warn(Dicom14GammaModel.class,
                    "Dicom14GammaModel.getJNDIndexForLuminance() is not defined for luminance values < 0.05. The input luminance is %s. A JNDIndex of 1 will be returned.",
                    luminance);
            return new JNDIndex(1.0d);
        }
        
        /*
         * Funktionsvorschrift
         * j = 71,498068 + 94,593053*log10(L) + 41,912053*log10(L)^2 + 9,8247004*log10(L)^3 + 0,28175407*log10(L)^4
         * - 1,1878455*log10(L)^5 - 0,18014349*log10(L)^6 + 0,14710899*log10(L)^7 - 0,017046845*log10(L)^8
         * 
         * "j" ist der JND-Index, "L" ist die einzustellende Luminanz [cd/qm]
         */
        final double a0 = 71.498068d;
        final double a1 = 94.593053d;
        final double a2 = 41.912053d;
        final double a3 = 9.8247004d;
        final double a4 = 0.28175407d;
        final double a5 = -1.1878455d;
        final double a6 = -0.18014349d;
        final double a7 = 0.14710899d;
        final double a8 = -0.017046845d;
        // With x = log10(lum), the index is a0 + a1·x + … + a8·x^8. For lum 1, x is 0 and j is
        // 71.498068; for lum 10, x is 1 and j is the sum of the coefficients, about 216.87.
        double j = a0 + a1 * Math.log10(lum) + a2 * Math.pow(Math.log10(lum), 2d) + a3 * Math.pow(Math.log10(lum), 3d)
                + a4 * Math.pow(Math.log10(lum), 4d) + a5 * Math.pow(Math.log10(lum), 5d)
                + a6 * Math.pow(Math.log10(lum), 6d) + a7 * Math.pow(Math.log10(lum), 7d)
                + a8 * Math.pow(Math.log10(lum), 8d);
        
        return new JNDIndex(j);
    }

    @Transient
    public static final LuminanceValue getLuminanceForJNDIndex(JNDIndex jndIndex) throws IllegalArgumentException {
        double j = jndIndex.getValue().doubleValue();
        // Indices below 1 are rejected with IllegalArgumentException, which also keeps Math.log
        // below from being applied to zero or negative values.
        Verify.greaterOrEqual("jndIndexValue", j, "minimum JND index value", 1d, IllegalArgumentException.class);
        
        double lum;
        
        /*
         * Funktionsvorschrift (laut DICOM)
         * L = 10 ^ [ (-1,3011877 + 0,080242636*ln (j) + 0,13646699*ln (j)^2 - 0,025468404*ln (j)^3
         * + 0,0013635334*ln (j)^4) / (1 - 0,025840191*ln (j) - 0,103202290*ln (j)^2 + 0,02874562*ln (j)^3
         * - 0,0031978977*ln (j)^4 + 0,00012992634*ln (j)^5) ]
         * 
         * "L" ist die Leuchtdichte in candela pro qm, j ist der JND-Index
         */

        // Koeffizienten
        final double b0 = -1.3011877d;
        // The b constants alternate between the two polynomials: b0, b2, b4, b6 and b9 form the
        // numerator, while b1, b3, b5, b7 and b8 form the denominator.
        final double b1 = -0.025840191d;
        final double b2 = 0.080242636d;
        final double b3 = -0.10320229d;
        final double b4 = 0.13646699d;
        final double b5 = 0.028745620d;
        final double b6 = -0.025468404d;
        final double b7 = -0.0031978977d;
        final double b8 = 0.00012992634d;
        final double b9 = 0.0013635334d;

        // Zaehlerpolynom
        final double z = b0 + b2 * Math.log(j) + b4 * Math.pow(Math.log(j), 2d) + b6 * Math.pow(Math.log(j), 3d)
                + b9 * Math.pow(Math.log(j), 4d);

        // Nennerpolynom
        final double n = 1d + b1 * Math.log(j) + b3 * Math.pow(Math.log(j), 2d) + b5 * Math.pow(Math.log(j), 3d)
                + b7 * Math.pow(Math.log(j), 4d) + b8 * Math.pow(Math.log(j), 5d);

        // For j = 1, ln(j) is 0, so z is b0 and n is 1, and the ratio -1.3011877 is what
        // DTMath.invLg receives.
        lum = DTMath.invLg(z / n);
        return new LuminanceValue(lum);
    }

    protected static final RelativeDrivingLevel calculateRelativeDrivingLevelForLuminance(LuminanceValue luminance,
            LuminanceValue lumMin, LuminanceValue lumMax) {
        JNDIndex jndMin = getJNDIndexForLuminance(lumMin);
        JNDIndex jndMax = getJNDIndexForLuminance(lumMax);
        JNDIndex jndLuminance = getJNDIndexForLuminance(luminance);

        // The first row holds the x support points (the JND indices of lumMin and lumMax) and the
        // second row their y values, so jndMin maps to 0 and jndMax to 100. With lumMin 1 and
        // lumMax 10, the JND indices are about 71.50 and 216.87, and a luminance whose JND index
        // is about 144.18 yields 50.
        Double[][] stuetzstellen = { { jndMin.getValue(), jndMax.getValue() }, new Double[] { 0d, 100d } };
        try {
            LinearInterpolation interpolation = new LinearInterpolation(stuetzstellen);
            double rdlValue = interpolation.valueAt(jndLuminance.getValue());
            return new RelativeDrivingLevel(rdlValue);
        } catch (FunctionException e) {
            // A FunctionException from building or evaluating the interpolation is logged and
            // rethrown unchecked, so callers of the RDL conversion need not declare it.
            LogHelper.warn(Dicom14GammaModel.class, e, "Throwing RuntimeException!");
            throw new RuntimeException(e);
        }
    }

    @Override
    protected final JNDIndex doGetJNDIndexForLuminance(LuminanceValue luminance, LuminanceValue lumMin,
            LuminanceValue lumMax) {
        return getJNDIndexForLuminance(luminance);
    }

    @Override
    protected final LuminanceValue doGetLuminanceForJNDIndex(JNDIndex jndIndex, LuminanceValue lumMin,
            LuminanceValue lumMax) throws IllegalArgumentException {
        return getLuminanceForJNDIndex(jndIndex);
    }

    @Override
    protected final LuminanceValue doGetLuminanceForRelativeDrivingLevel(RelativeDrivingLevel relativeDrivingLevel,
            LuminanceValue lumMin, LuminanceValue lumMax) {
        JNDIndex jndMin = getJNDIndexForLuminance(lumMin);
        JNDIndex jndMax = getJNDIndexForLuminance(lumMax);

        // Inverts the mapping in calculateRelativeDrivingLevelForLuminance: the driving level,
        // divided by the value of RDL100, picks a point on the straight line between the JND
        // indices of lumMin and lumMax.
        JNDIndex targetJND = new JNDIndex(jndMin.getValue().doubleValue() + relativeDrivingLevel.getValue()
                .doubleValue()
                * (jndMax.getValue().doubleValue() - jndMin.getValue().doubleValue())
                / RelativeDrivingLevel.RDL100.getValue().doubleValue());
        return getLuminanceForJNDIndex(targetJND);
    }

    @Override
    protected final RelativeDrivingLevel doGetRelativeDrivingLevelForLuminance(LuminanceValue luminance,
            LuminanceValue lumMin, LuminanceValue lumMax) {
        return calculateRelativeDrivingLevelForLuminance(luminance, lumMin, lumMax);
    }

}
