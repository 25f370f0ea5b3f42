package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;

import javax.persistence.Embeddable;

/**
 * The gamma model setting contains all data which are necessary to create a gamma model.
 * 
 */
@Embeddable
public final class GammaModelSetting extends AbstractGammaModelEntity {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates new default gamma model setting.
     */
    public GammaModelSetting() {
    }

    /**
     * Creates new gamma model setting from the data of the given gamma model entity.
     * 
     * @param gammaModelEntity
     *            an instance the data should be taken from
     */
    public GammaModelSetting(final AbstractGammaModelEntity gammaModelEntity) {
        // Any AbstractGammaModelEntity can be the source, including a GammaModelData. This class
        // holds only the state kept by the shared base class.
        super(gammaModelEntity);
    }

    /**
     * Creates new gamma model setting from the given values.
     * 
     * @param gammaModelType
     *            the type of gamma model
     * @param targetLumMin
     *            the target minimum luminance
     * @param targetLumMax
     *            the target maximum luminance
     * @param ambientLightValue
     *            the value and sensor type of the manually measured or automatically obtained ambient light
     */
    public GammaModelSetting(final GammaModelType gammaModelType, final LuminanceValue targetLumMin,
            final LuminanceValue targetLumMax, final LuminanceValue ambientLightValue) {
        // The base constructor takes max before min, which is the reverse of this constructor's
        // parameter order. Swapping them here would swap the targets.
        super(ambientLightValue, gammaModelType, targetLumMax, targetLumMin);
    }

    @Override
    public GammaModelSetting clone() {
        // There are no fields of its own, so the superclass copy is complete.
        return (GammaModelSetting) super.clone();
    }
}
