/*
 * Computes, for a display response function and a gamma model, one GSDFItem per pair of
 * neighbouring driving levels, comparing the measured relative luminance step with the target
 * step, and derives error percentages and tolerance checks from those items. newInstance runs
 * calculateGSDFItems and wraps the result; getErrorPercentages computes and caches the percentages
 * on its first call, and getMaxErrorPercentage and isEachValueInTolerance build on the items and
 * the percentages.
 */
package com.garrolor.dt.commons.quality.gsdf;

import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Exports Data for GSDF Graphs
 * 
 */
public class GsdfData {

    /**
     * Stored as passed, without a copy; getGsdfItems hands out only a read-only view of it.
     */
    private final List<GSDFItem> gsdfItems;

    /**
     * Null until getErrorPercentages first runs; from then on it holds one percentage per item, in
     * item order.
     */
    private List<Double> errorPercentages;

    protected GsdfData(List<GSDFItem> gsdfItemList) {
        super();
        Verify.notNull((String) null, gsdfItemList);
        this.gsdfItems = gsdfItemList;
    }

    public static GsdfData newInstance(DisplayResponseFunction drf, GammaModel gammaModel) throws FunctionException {
        List<GSDFItem> items = calculateGSDFItems(drf, gammaModel);
        return new GsdfData(items);
    }

    protected static List<GSDFItem> calculateGSDFItems(DisplayResponseFunction drfOrg, GammaModel gammaModel)
            throws FunctionException {

        List<GSDFItem> items = new ArrayList<GSDFItem>();

        LuminanceValue targetLumMin = gammaModel.getTargetLumMinWithAlv();
        LuminanceValue targetLumMax = gammaModel.getTargetLumMaxWithAlv();

        LuminanceValue alv = gammaModel.getAmbientLightValue();

        // The measured minimum and maximum luminance, each raised by ambient light, are converted
        // to JND indices and truncated to int; their difference is the JND span that normalises
        // every step below.
        int jndMinCurrent = gammaModel.getJNDIndexForLuminance(drfOrg.getMinLuminanceValue().sum(alv), targetLumMin,
                targetLumMax).intValue();

        int jndMaxCurrent = gammaModel.getJNDIndexForLuminance(drfOrg.getMaxLuminanceValue().sum(alv), targetLumMin,
                targetLumMax).intValue();

        List<ColorValueMonochrome> table = ColorValueMonochrome.createList(18);
        // Starting at 1 pairs each entry with its predecessor, so a table of k levels yields k-1
        // items.
        for (int n = 1; n < table.size(); n++) {
            RelativeDrivingLevel rdl2 = new RelativeDrivingLevel(table.get(n).getPercentalValue());
            RelativeDrivingLevel rdl1 = new RelativeDrivingLevel(table.get(n - 1).getPercentalValue());

            // Measured luminances get ambient light added so they compare with targets that
            // already include it.
            LuminanceValue lum2current = drfOrg.getLuminaceForRelativeDrivingLevel(rdl2.getValue().doubleValue())
                    .sum(alv);

            LuminanceValue lum1current = drfOrg.getLuminaceForRelativeDrivingLevel(rdl1.getValue().doubleValue())
                    .sum(alv);

            LuminanceValue lum2target = gammaModel.getLuminanceForRDL(rdl2, targetLumMin, targetLumMax);
            LuminanceValue lum1target = gammaModel.getLuminanceForRDL(rdl1, targetLumMin, targetLumMax);

            double jnd2target = gammaModel.getJNDIndexForLuminance(lum2target, targetLumMin, targetLumMax).getValue()
                    .doubleValue();
            double jnd1target = gammaModel.getJNDIndexForLuminance(lum1target, targetLumMin, targetLumMax).getValue()
                    .doubleValue();

            // The item is placed on the JND axis at the midpoint of the two target indices.
            double gsdfJnd = (jnd2target + jnd1target) / 2.0;

            // Relative step 2(L2-L1)/(L2+L1) scaled by intervals per JND; e.g. targets of 100 and
            // 110 cd/m² give 20/210 ≈ 0.0952, and with 17 intervals over a span of 340 JNDs that
            // becomes 0.0952·17/340 ≈ 0.00476.
            double gsdfLum = 2.0 * (lum2target.getCandelas() - lum1target.getCandelas())
                    / (lum2target.getCandelas() + lum1target.getCandelas()) * (table.size() - 1)
                    / (jndMaxCurrent - jndMinCurrent);

            // Same formula on the measured luminances, so an item's error percentage is the
            // relative difference between this value and the target value above.
            double deltaLumToLum = 2.0 * (lum2current.getCandelas() - lum1current.getCandelas())
                    / (lum2current.getCandelas() + lum1current.getCandelas()) * (table.size() - 1)
                    / (jndMaxCurrent - jndMinCurrent);

            items.add(new GSDFItem(gsdfJnd, gsdfLum, deltaLumToLum));
        }

        return items;
    }

    /** Retrieves error percentages
     * @return list of error percentages
     */
    public final List<Double> getErrorPercentages() {
        // Lazy cache; a second call returns the same list object without recomputing it.
        if (null == errorPercentages) {
            errorPercentages = new ArrayList<Double>(this.gsdfItems.size());
            for (GSDFItem item : gsdfItems) {
                errorPercentages.add(item.getErrorPercentage());
            }
        }
        return errorPercentages;
    }

    /** Retrieves GSDF items
     * @return unmodifiable list of GSDF items
     */
    public final List<GSDFItem> getGsdfItems() {
        return Collections.unmodifiableList(this.gsdfItems);
    }

    /** Retrieves max error percentage
     * @return max error percentage
     */
    public final double getMaxErrorPercentage() {
        List<Double> errorPercentageList = this.getErrorPercentages();

        // Collections.min throws NoSuchElementException when there are no items.
        double min = Collections.min(errorPercentageList);
        double max = Collections.max(errorPercentageList);

        double maxErrorPercentage = 0.0;
        // Returns the signed value of largest magnitude, e.g. min -3 and max 2 give -3; equal
        // magnitudes give max.
        if (Math.abs(min) > Math.abs(max)) {
            maxErrorPercentage = min;
        }
        else {
            maxErrorPercentage = max;
        }
        return maxErrorPercentage;
    }

    /** Checks if each of the deviations is in tolerance
     *
     * @param tolerance specified tolerance
     * @return if deviations are in tolerance
     */
    public final boolean isEachValueInTolerance(Tolerance tolerance) {
        // Stops at the first item out of tolerance; an empty item list yields true.
        for (GSDFItem item : this.getGsdfItems()) {
            if (!item.isValueInTolerance(tolerance)) {
                return false;
            }
        }
        return true;
    }
}
