package com.garrolor.dt.commons.quality.gammamodels;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.JNDIndex;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.verifier.Verify;

import javax.persistence.Transient;

/**
 * The {@link GammaModel} class defines the means to relate target display luminances to the corresponding
 * Relative Driving Levels (RDL). This is done using the luminance difference detection (JND) index.
 * <p>
 * GammaModel abstracts the nuances of the mathematical equations.
 * <p>
 * Instances are created using the provided {@link GammaModelFactory}, e.g. through the {@link Builder}.
 * 
 */
public abstract class GammaModel {

    /**
     * Collects settings into one GammaModelData. build() hands that same instance to the factory
     * and the model stores it, so models built twice from one builder share it, and later
     * with-calls change the data of models already built. The type set through withGammaModelType
     * selects the subclass.
     */
    public static class Builder {

        private final GammaModelData modelData = new GammaModelData();

        public final GammaModel build() {
            return new GammaModelFactory().createGammaModel(modelData);
        }

        public final Builder withAmbientLightValue(LuminanceValue alsValue) {
            modelData.setAmbientLightValue(alsValue);
            return this;
        }

        public final Builder withColorCalibrationEnabled(boolean val) {
            modelData.setColorCalibrationEnabled(val);
            return this;
        }

        public final Builder withGammaModelType(GammaModelType gammaModelType) {
            modelData.setGammaModelType(gammaModelType);
            return this;
        }

        public final Builder withGammaValue(double gammaValue) {
            modelData.setGammaValue(gammaValue);
            return this;
        }

        public final Builder withLumMax(LuminanceValue lumMax) {
            modelData.setTargetMaxLuminance(lumMax);
            return this;
        }

        public final Builder withLumMin(LuminanceValue lumMin) {
            modelData.setTargetMinLuminance(lumMin);
            return this;
        }

        public final Builder withTechnicalLumMinEnabled(boolean val) {
            modelData.setTechnicalLumMinEnabled(val);
            return this;
        }

    }

    /**
     * Floor for luminances. validateLuminanceValue raises values below it up to it, while
     * verifyLumMinLumMax rejects a lumMin below it.
     */
    private static final LuminanceValue MINIMUM_ALLOWED_LUM_MIN = new LuminanceValue(0.001d);

    private static final long serialVersionUID = 1L;

    private final GammaModelData gammaModelData;

    protected GammaModel(GammaModelType expectedGammaModelType, GammaModelData gammaModelData) {
        // These checks run only when assertions are enabled. assertGammaModelDataValid always
        // returns true so that it can sit inside assert.
        assert (assertGammaModelDataValid(expectedGammaModelType, gammaModelData));
        this.gammaModelData = gammaModelData;
    }

    /**
     * Invalid values are returned unchanged. Valid values below 0.001 cd/m² are replaced by a
     * clone of the floor and a warning is logged.
     */
    public static final LuminanceValue validateLuminanceValue(LuminanceValue luminanceValue, String valueName) {
        // shortcut: if the value is not valid, we don't have anything to do here
        if (!luminanceValue.isValid()) {
            return luminanceValue;
        }
        
        if (luminanceValue.getCandelas() < MINIMUM_ALLOWED_LUM_MIN.getCandelas()) {
            LogHelper.warn(GammaModel.class, 
                    "A luminance value of %.4f cd/sqm is tried to be set as %s. This value will be corrected to the minimum allowed luminance (%.4f cd/sqm).",
                    luminanceValue.getCandelas(),
                    valueName,
                    MINIMUM_ALLOWED_LUM_MIN.getCandelas());
            return MINIMUM_ALLOWED_LUM_MIN.clone();
        } else {
            return luminanceValue;
        }
    }
    
    protected static boolean assertGammaModelDataValid(GammaModelType expectedGammaModelType, GammaModelData gammaModelData) {
        Verify.notNull("gammaModelData", gammaModelData);
        Verify.notNull("expectedGammaModelType", expectedGammaModelType);
        assert (expectedGammaModelType == gammaModelData.getGammaModelType()) : "Wrong GammaModelType! Expected: "
                + expectedGammaModelType + " actual: " + gammaModelData.getGammaModelType();
        assert (gammaModelData.assertValid());
        return true;
    }

    protected static boolean isGammaModelTypeCorrect(GammaModelType expectedType, GammaModelSetting gammaModelData) {
        if (expectedType != gammaModelData.getGammaModelType()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The bounds are verified first, so bad bounds throw before any clamping. A luminance outside
     * [lumMin, lumMax] is replaced by a clone of the nearer bound and a warning is logged.
     */
    protected static LuminanceValue validateLuminanceValues(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax) throws IllegalArgumentException {
        
        verifyLumMinLumMax(lumMin, lumMax);
        
        // if the input luminance is smaller than the minimum allowed
        // we return the minimum allowed luminance and log a warning
        if (luminance.compareTo(lumMin) < 0) {
            LogHelper.warn(GammaModel.class, "%s must not be smaller than %s, returning %s!", luminance, lumMin, lumMin);
            return lumMin.clone();
        } 
        
        // if the input luminance is greater than the maximum allowed
        // we return the maximum allowed luminance and log a warning
        // TODO is this appropriate in the case of LUM_MAX_WITH_ALS?
        if (luminance.compareTo(lumMax) > 0) {
            LogHelper.warn(GammaModel.class, "%s must not be greater than %s, returning %s!", luminance, lumMax, lumMax);
            return lumMax.clone();
        }
        
        return luminance;
    }

    protected static void verifyLumMinLumMax(LuminanceValue lumMin, LuminanceValue lumMax) throws IllegalArgumentException {
        // lumMax must be strictly greater than lumMin, and lumMin must be at least 0.001 cd/m².
        // Both checks throw IllegalArgumentException.
        Verify.greater("lumMax", lumMax, "lumMin", lumMin, IllegalArgumentException.class);
        Verify.greaterOrEqual("lumMin", lumMin.getCandelas(), "GammaModel.MINIMUM_ALLOWED_LUM_MIN", 
                MINIMUM_ALLOWED_LUM_MIN.getCandelas(), IllegalArgumentException.class);
    }

    /**
     * Requires exactly the same class, so two different subclasses with equal data are not equal.
     * hashCode uses only the data, which keeps it consistent with this.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (!getClass().equals(other.getClass())) {
            return false;
        } else {
            final GammaModel otherGammaModel = (GammaModel) other;
            return getGammaModelData().equals(otherGammaModel.getGammaModelData());
        }
    }

    public final LuminanceValue getAmbientLightValue() {
        return getGammaModelData().getAmbientLightValue();
    }

    public final GammaModelData getGammaModelData() {
        return gammaModelData;
    }

    public final GammaModelType getGammaModelType() {
        return getGammaModelData().getGammaModelType();
    }

    /**
     * Two luminance values must be supplied to denote LUM_MIN and LUM_MAX. Implementations perform different
     * computations based on these values.
     * 
     * @param luminance
     * @param lumMin
     * @param lumMax
     * 
     * @return Returns the appropriate JND Index according to the behavior of the implementing {@link GammaModel}.
     * 
     * @throws IllegalArgumentException
     *             if lumMax <= lumMin
     */
    @Transient
    public final JNDIndex getJNDIndexForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax) throws IllegalArgumentException {
        verifyLumMinLumMax(lumMin, lumMax);
        return doGetJNDIndexForLuminance(luminance, lumMin, lumMax);
    }

    /**
     * Specifies a RDL value within the GammaModel, which is then transformed to a JND Index. The returned JND Index
     * value scales linearly between the JND Index for the RDL0 and RDL100 values.
     * 
     * @param relativeDrivingLevel
     * @param lumMin
     * @param lumMax
     * 
     * @return RDL interpolated JND Index, between the
     *         {@link #getJNDIndexForLuminance(LuminanceValue, LuminanceValue, LuminanceValue)} RDL0 and RDL100 values
     */
    @Transient
    public final JNDIndex getJNDIndexForRDL(RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax) {
        
        // Both bound JNDs go through the verifying public method, so invalid bounds throw here.
        double jndIndexLumMin = getJNDIndexForLuminance(lumMin, lumMin, lumMax).getValue().doubleValue();
        double jndIndexLumMax = getJNDIndexForLuminance(lumMax, lumMin, lumMax).getValue().doubleValue();
        
        // Example: jndMin 100, jndMax 700 and RDL 25 give 100 + 0.25 * 600 = 250.
        double jndIndex = jndIndexLumMin + relativeDrivingLevel.getValue().doubleValue() / 100d * (jndIndexLumMax - jndIndexLumMin);
        return new JNDIndex(jndIndex);
    }

    /**
     * 
     * @param jnd
     * @param lumMin
     * @param lumMax
     * 
     * @return {@link LuminanceValue} corresponding to the given JND index
     * 
     * @throws IllegalArgumentException
     *             if lumMax <= lumMin
     */
    @Transient
    public final LuminanceValue getLuminanceForJNDIndex(JNDIndex jnd, LuminanceValue lumMin, LuminanceValue lumMax) {
        verifyLumMinLumMax(lumMin, lumMax);
        return doGetLuminanceForJNDIndex(jnd, lumMin, lumMax);
    }

    /**
     * 
     * @param relativeDrivingLevel
     * @param lumMin
     * @param lumMax
     * @return the {@link LuminanceValue} corresponding to the selected RDL value based on the luminances supplied as parameters.
     * 
     */
    @Transient
    public final LuminanceValue getLuminanceForRDL(RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax) {
        verifyLumMinLumMax(lumMin, lumMax);
        // RDL0 and RDL100 return new values equal to the bounds directly, so the endpoints are
        // exact and do not depend on the subclass formula.
        if (RelativeDrivingLevel.RDL0.equals(relativeDrivingLevel)) {
            return new LuminanceValue(lumMin.getCandelas());
        } else if (RelativeDrivingLevel.RDL100.equals(relativeDrivingLevel)) {
            return new LuminanceValue(lumMax.getCandelas());
        }

        return doGetLuminanceForRelativeDrivingLevel(relativeDrivingLevel, lumMin, lumMax);
    }

    public final String getModelTag() {
        return getGammaModelData().getModelTag();
    }

    /**
     * In this {@link GammaModel} the conversion of a JND Index to a {@link RelativeDrivingLevel} is possible for all
     * JND indices.
     * 
     * @param jnd
     * @param lumMin
     * @param lumMax
     * 
     * @return RelativeDrivingLevel corresponding to the given JND index.
     * 
     * @throws IllegalArgumentException
     *             if lumMax <= lumMin
     */
    @Transient
    public final RelativeDrivingLevel getRDLForJNDIndex(JNDIndex jnd, LuminanceValue lumMin, LuminanceValue lumMax) {
        
        double jndIndexLumMin = getJNDIndexForLuminance(lumMin, lumMin, lumMax).getValue().doubleValue();
        double jndIndexLumMax = getJNDIndexForLuminance(lumMax, lumMin, lumMax).getValue().doubleValue();
        
        // Inverse of getJNDIndexForRDL: with the bounds above, JND 250 gives RDL 25. The result is
        // not clamped, so a JND outside the bounds gives an RDL below 0 or above 100.
        double rdlValue = (jnd.getValue().doubleValue() - jndIndexLumMin) * 100d / (jndIndexLumMax - jndIndexLumMin);
        return new RelativeDrivingLevel(rdlValue);
    }

    /**
     * 
     * @param luminance
     * @param lumMin
     * @param lumMax
     * 
     * @return {@link RelativeDrivingLevel} corresponding to the given luminance level.
     * 
     * @throws IllegalArgumentException
     *             if lumMax <= lumMin
     */
    @Transient
    public final RelativeDrivingLevel getRDLForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax) {
        verifyLumMinLumMax(lumMin, lumMax);
        return doGetRelativeDrivingLevelForLuminance(luminance, lumMin, lumMax);
    }
    
    
    /**
     * The public final wrappers verify the bounds before calling these hooks, so implementations
     * may assume lumMax > lumMin >= 0.001 cd/m².
     */
    protected abstract LuminanceValue doGetLuminanceForJNDIndex(JNDIndex jndIndex, LuminanceValue lumMin, LuminanceValue lumMax);
    
    protected abstract JNDIndex doGetJNDIndexForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax);

    protected abstract LuminanceValue doGetLuminanceForRelativeDrivingLevel(RelativeDrivingLevel relativeDrivingLevel, LuminanceValue lumMin, LuminanceValue lumMax);

    protected abstract RelativeDrivingLevel doGetRelativeDrivingLevelForLuminance(LuminanceValue luminance, LuminanceValue lumMin, LuminanceValue lumMax);

    public final LuminanceValue getTargetLumMax() {
        return getGammaModelData().getTargetMaxLuminance();
    }
    
    public final LuminanceValue getTargetLumMaxWithAlv() {
        return getGammaModelData().getTargetLumMaxWithAlv();
    }

    public final LuminanceValue getTargetLumMin() {
        return getGammaModelData().getTargetMinLuminance();
    }
    
    @Transient
    public final LuminanceValue getTargetLumMinWithAlv() {
        return getGammaModelData().getTargetLumMinWithAlv();
    }
    
    @Override
    public final int hashCode() {
        return getGammaModelData().hashCode();
    }

    @Transient
    public final boolean isColor() {
        return getGammaModelData().isColorCalibrationEnabled();
    }

    public final boolean isTechnicalLumMinEnabled() {
        return getGammaModelData().isTechnicalLumMinEnabled();
    }
    
    @Override
    public String toString() {
        return String.format("GammaModel[gammaModelData=%s]", gammaModelData);
    }

}
