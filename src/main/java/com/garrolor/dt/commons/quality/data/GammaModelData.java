package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.quality.gammamodels.Cie1976GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.CieDin6174GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.CrtGammaModel;
import com.garrolor.dt.commons.quality.gammamodels.Dicom14GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaFunctionGammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.gammamodels.LogarithmicLuminanceLinearGammaModel;
import com.garrolor.dt.commons.quality.gammamodels.OriginalGammaModel;
import com.garrolor.dt.commons.quality.gammamodels.UserDefinedGammaModel;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * The gamma model data contains all data which are necessary to create a gamma model, together with the current
 * minimum and maximum luminance values.
 * 
 */
@Entity
public final class GammaModelData extends AbstractGammaModelEntity {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    private LuminanceValue currentMaxLuminance;
    private LuminanceValue currentMinLuminance;

    /**
     * Creates new gamma model data in an undefined state.
     */
    public GammaModelData() {
    }

    /**
     * Creates new complete gamma model data. The current luminance values are taken from the target luminance values.
     * 
     * @param gammaModelSetting
     *            the data the gamma model must be based on
     */
    public GammaModelData(final GammaModelSetting gammaModelSetting) {
        // The current values start as new LuminanceValue objects built from the target candelas
        // alone. The order is min, then max, matching the three-argument constructor.
        this(gammaModelSetting, new LuminanceValue(gammaModelSetting.getTargetMinLuminance().getCandelas()),
                new LuminanceValue(gammaModelSetting.getTargetMaxLuminance().getCandelas()));
    }

    /**
     * Creates new complete gamma model data.
     * 
     * @param gammaModelSetting
     *            the data the gamma model must be based on
     * @param currentMinLuminance
     *            the current minimum luminance
     * @param currentMaxLuminance
     *            the current maximum luminance
     */
    public GammaModelData(final GammaModelSetting gammaModelSetting, final LuminanceValue currentMinLuminance,
            final LuminanceValue currentMaxLuminance) {
        // The superclass takes the setting; only the current luminance values are kept by this
        // class.
        super(gammaModelSetting);

        Verify.notNull("currentMinLuminance", currentMinLuminance);
        Verify.notNull("currentMaxLuminance", currentMaxLuminance);

        // The constructor stores its own clones, so later changes to the caller's objects do not
        // reach this instance. The setters below store the given reference as is.
        this.currentMinLuminance = currentMinLuminance.clone();
        this.currentMaxLuminance = currentMaxLuminance.clone();
    }

    /**
     * Creates new gamma model data from the given values.
     * 
     * @param gammaModelType
     *            the type of gamma model
     * @param targetLumMin
     *            the target minimum luminance
     * @param targetLumMax
     *            the target maximum luminance
     * @param ambientLightValue
     *            the value and sensor type of the manually measured or automatically obtained ambient light
     * @param currentLumMin
     *            the current minimum luminance
     * @param currentLumMax
     *            the current maximum luminance
     */
    public GammaModelData(final GammaModelType gammaModelType, final LuminanceValue targetLumMin,
            final LuminanceValue targetLumMax, final LuminanceValue ambientLightValue,
            final LuminanceValue currentLumMin, final LuminanceValue currentLumMax) {
        this(new GammaModelSetting(gammaModelType, targetLumMin, targetLumMax, ambientLightValue), currentLumMin,
                currentLumMax);
    }

    @Override
    public GammaModelData clone() {
        // The superclass clone is followed by cloning both luminance fields, so the copy does not
        // share them with this instance. The null checks cover instances made by the no-argument
        // constructor.
        final GammaModelData clone = (GammaModelData) super.clone();
        clone.currentMinLuminance = currentMinLuminance != null ? currentMinLuminance.clone() : null;
        clone.currentMaxLuminance = currentMaxLuminance != null ? currentMaxLuminance.clone() : null;
        return clone;
    }

    /**
     * Creates a gamma model instance by current state of this data.
     * 
     * @throws IllegalArgumentException
     *             if no gamma model is implemented for the gamma model type
     * @return the created gamma model, ready to be used
     */
    @Transient
    public final GammaModel createGammaModel() {
        // UNDEFINED and any type without a case fall through to the IllegalArgumentException. A
        // null type makes the enum switch throw NullPointerException.
        switch (getGammaModelType()) {
            case CIE_1976:
                return new Cie1976GammaModel(this);
            case CIE_DIN6174:
                return new CieDin6174GammaModel(this);
            case CRT:
                return new CrtGammaModel(this);
            case DICOM:
                return new Dicom14GammaModel(this);
            case GAMMA_FUNCTION:
                return new GammaFunctionGammaModel(this);
            case LOGARITHMIC_LUMINANCE_LINEAR:
                return new LogarithmicLuminanceLinearGammaModel(this);
            case ORIGINAL:
                return new OriginalGammaModel(this);
            case USERDEFINED:
                return new UserDefinedGammaModel(this);
            default:
                throw new IllegalArgumentException("GammaModel not implemented: " + getGammaModelType());
        }
    }

    /**
     * Returns the current max luminance value. If the current max luminance value is {@code null}, it is initialized
     * with an invalid value first.
     * 
     * @return the current max luminance value
     */
    @Embedded
    @AttributeOverrides({ //
    // Each embedded LuminanceValue gets its own column names, so the min and max values do not map
    // to the same columns of one table.
    @AttributeOverride(name = "candelas", column = @Column(name = "CURRENT_LUM_MAX_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "CURRENT_LUM_MAX_X")),
            @AttributeOverride(name = "y", column = @Column(name = "CURRENT_LUM_MAX_Y")) })
    public LuminanceValue getCurrentMaxLuminance() {
        // A null value is replaced with an invalid value and stored, so this getter never returns
        // null. Reading it can change the object's state.
        if (currentMaxLuminance == null) {
            currentMaxLuminance = LuminanceValue.createInvalidValue();
        }
        return currentMaxLuminance;
    }

    /**
     * Returns the current min luminance value. If the current min luminance value is {@code null}, it is initialized
     * with an invalid value first.
     * 
     * @return the current min luminance value
     */
    @Embedded
    @AttributeOverrides({ //
    @AttributeOverride(name = "candelas", column = @Column(name = "CURRENT_LUM_MIN_CANDELAS")),
            @AttributeOverride(name = "x", column = @Column(name = "CURRENT_LUM_MIN_X")),
            @AttributeOverride(name = "y", column = @Column(name = "CURRENT_LUM_MIN_Y")) })
    public LuminanceValue getCurrentMinLuminance() {
        if (currentMinLuminance == null) {
            currentMinLuminance = LuminanceValue.createInvalidValue();
        }
        return currentMinLuminance;
    }

    /**
     * Returns whether the current max luminance is within tolerance of the target max luminance value.
     * 
     * @return whether the current max luminance is within tolerance of the target max luminance value
     */
    @Transient
    public final boolean isCurrentMaxLuminanceInTolerance() {
        // The tolerance of the target max is used, with the current candelas as the value and the
        // target candelas as the reference.
        return getTargetMaxLuminanceTolerance().isValueInTolerance(getCurrentMaxLuminance().getCandelas(),
                getTargetMaxLuminance().getCandelas());
    }

    /**
     * Returns whether the current min luminance is within tolerance of the target min luminance value. Always
     * {@code true} if the technical minimum luminance is not enabled.
     * 
     * @return whether the current minimum luminance is within tolerance of the target min luminance value
     */
    @Transient
    public final boolean isCurrentMinLuminanceInTolerance() {
        // When the technical minimum luminance is disabled, the min check always passes, whatever
        // the current value.
        if (!isTechnicalLumMinEnabled()) {
            return true;
        }
        return getTargetMinLuminanceTolerance().isValueInTolerance(getCurrentMinLuminance().getCandelas(),
                getTargetMinLuminance().getCandelas());
    }

    /**
     * Checks whether it's possible to calculate the maximum JND delta for a {@link GammaModelData} instance.
     * 
     * @return whether it's possible to calculate the maximum JND delta
     */
    @Transient
    public final boolean isJndCalculationSupported() {
        // A null type makes this switch throw NullPointerException. Every type not listed, apart
        // from UNDEFINED, counts as supported.
        switch (getGammaModelType()) {
            case ORIGINAL:
            case UNDEFINED:
                return false;
            case USERDEFINED:
                return isUserDefinedModelDataAvailable();
            default:
                return true;
        }
    }

    /**
     * Returns whether the ambient light value and all current and target luminance values are valid.
     * 
     * @return whether the gamma model data is valid
     */
    @Transient
    public final boolean isValid() {
        // The checks stop at the first invalid value. Current values that are still null are set
        // to invalid values only if their check is reached.
        if (!getAmbientLightValue().isValid()) {
            return false;
        }
        if (!getCurrentMaxLuminance().isValid()) {
            return false;
        }
        if (!getCurrentMinLuminance().isValid()) {
            return false;
        }
        if (!getTargetMaxLuminance().isValid()) {
            return false;
        }
        if (!getTargetMinLuminance().isValid()) {
            return false;
        }
        return true;
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // This must mirror writeExternal: superclass data first, then version, then max, then min.
        // Stored versions up to 1 are accepted; higher ones are rejected.
        final long storedSerialVersionUID = in.readLong();
        if (storedSerialVersionUID > GammaModelData.serialVersionUID) {
            throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID
                    + " is not supported.");
        }

        // A flag of 0 means null. Any other flag means a wrapped LuminanceValue follows in the
        // stream.
        if (in.readInt() == 0) {
            setCurrentMaxLuminance(null);
        } else {
            setCurrentMaxLuminance((LuminanceValue) ExternalizableWrapper.createExternalizableFromStream(in));
        }
        if (in.readInt() == 0) {
            setCurrentMinLuminance(null);
        } else {
            setCurrentMinLuminance((LuminanceValue) ExternalizableWrapper.createExternalizableFromStream(in));
        }
    }

    /**
     * No copy and no null check. A null value is turned into an invalid value on the next get.
     */
    public void setCurrentMaxLuminance(final LuminanceValue currentMaxLuminance) {
        this.currentMaxLuminance = currentMaxLuminance;
    }

    public void setCurrentMinLuminance(final LuminanceValue currentMinLuminance) {
        this.currentMinLuminance = currentMinLuminance;
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // The fields are written in the order readExternal expects them.
        out.writeLong(GammaModelData.serialVersionUID);
        // The getter replaces null with an invalid value. So this branch writes flag 1, and an
        // unset value is stored as an invalid LuminanceValue.
        if (getCurrentMaxLuminance() == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            ExternalizableWrapper.writeExternalizableToStream(getCurrentMaxLuminance(), out);
        }
        if (getCurrentMinLuminance() == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            ExternalizableWrapper.writeExternalizableToStream(getCurrentMinLuminance(), out);
        }
    }
}
