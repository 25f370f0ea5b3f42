package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.List;

import javax.persistence.Entity;

/**
 * Nanao-specific implementation of {@link CalibrationSetting} that is used for extracting LUT and gamma data when only gamma
 * data should e.g. be searched but not the corresponding values in the lab.
 * @see CalibrationSetting
 */
@Entity
public class NanaoExtractCalibrationSetting extends CalibrationSetting {

    private static final long serialVersionUID = 1L;

    /**
     * creates an empty ExtractCalibration, only used for hibernate
     */
    @Deprecated
    protected NanaoExtractCalibrationSetting() {
        // no-op, for pojo compatibility
    }
    
    /**
     * creates an ExtractCalibration
     * 
     * @param monitorDeviceId
     */
    public NanaoExtractCalibrationSetting(String monitorDeviceId) {
        super(monitorDeviceId);
    }

    /**
     * Finds a {@link LutIdentifier} with number <code>lutNumber</code>.
     * @param lutIdentifiers the lutIdentifiers of the connected monitor
     * @param lutNumber {@link LutNumber} to search for
     * @return {@link LutIdentifier} for LUT with number 'lutNumber'
     */
    public final LutIdentifier getLutIdentifier(List<? extends LutIdentifier> lutIdentifiers, LutNumber lutNumber) {
        // lutNumber must not be null. The first identifier with an equal LUT number is returned,
        // and null if none matches.
        Verify.notNull("lutNumber", lutNumber);
        for (LutIdentifier lutIdentifier : lutIdentifiers) {
            if (lutNumber.equals(lutIdentifier.getLutNumber())) {
                return lutIdentifier;
            }
        }

        return null;
    }

    /**
     * Initializes the settings for extracting values for each possible LUT-Index. Not every lut to be calibrated needs have a
     * setting, but if results from a prior calibration exists, for example calculated gamma curves or color and luminance
     * responses, those are extracted from the Lookup-Value-Table of the connected monitor LUT-index (lutNumber) and inserted
     * into the setting. 
     * LUT results that exist are also considered ways calibrated (otherwise they would not exist), so the settings for it
     * would not be enabled if there is a gamma curve.
     * <p>
     * If the map of settings is defined before (non empty), the corresponding lut identifiers are searched and the
     * enabled and measureres flags are properly set.
     * 
     * @param lutIdentifiers the LookUp-Table identifiers of the connected monitor
     * @param colorCalibrationPossible flag if color calibration is possible
     * @throws ResourceException 
     */
    public final void initializeSetting(List<? extends LutIdentifier> lutIdentifiers, boolean colorCalibrationPossible) throws ResourceException {

        List<LutCalibrationSetting> settings = getLutCalibrationSettings();
        // With no settings yet, one setting per calibratable LUT is added to the list returned by
        // getLutCalibrationSettings().
        if (settings.isEmpty()) {
            for (LutIdentifier lutIdentifier : lutIdentifiers) {
                // LUTs that cannot be calibrated get no setting at all.
                if (!lutIdentifier.isCalibratable()) {
                    continue;
                }
                LutCalibrationSetting lutCalibrationSetting = LutCalibrationSetting.fromLutIdentifier(lutIdentifier, colorCalibrationPossible);
                setEnableAndMeasureFlagForSetting(lutCalibrationSetting, lutIdentifier);
                settings.add(lutCalibrationSetting);
            }
        } else {
            for (LutCalibrationSetting lutCalibrationSetting : settings) {
                // Existing settings whose LUT number has no identifier on the connected monitor
                // are left unchanged.
                LutIdentifier lutIdentifier = getLutIdentifier(lutIdentifiers, lutCalibrationSetting.getLutNumber());
                if (lutIdentifier == null) {
                    continue;
                }
                // A ResourceException while reading the stored gamma data is only logged. Flags
                // are still set from whatever the setting holds.
                try {
                    if (lutIdentifier.isValid()) {
                        GammaModelData gammaModelData = lutIdentifier.getGammaModelData();
                        if (gammaModelData != null) {
                            copyValidGammaModelDataToSetting(gammaModelData, lutCalibrationSetting.getGammaModelSetting());
                        }
                    }
                } catch (ResourceException e) {
                    LogHelper.error(NanaoExtractCalibrationSetting.class, "unexpected exception in initializeSetting");
                }
                // Runs after the copy so that the copied LUT values decide the flags. A
                // ResourceException thrown here leaves this method.
                setEnableAndMeasureFlagForSetting(lutCalibrationSetting, lutIdentifier);
            }
        }
    }

    /**
     * Copies the valid gamma model data from LUT ident to gammaModelSetting
     * @param modelData gamma model data of LUT
     * @param gammaModelSetting 
     */
    private void copyValidGammaModelDataToSetting(GammaModelData modelData, GammaModelSetting gammaModelSetting) {
        // Only values that are valid in the LUT overwrite the setting; invalid ones keep the
        // setting's current values.
        Verify.notNull("gammaModelSetting", gammaModelSetting);
        Verify.notNull("GammaModelData", modelData);
        // only extract the values from the LUT
        if (modelData.getTargetMinLuminance().isValid()) {
            gammaModelSetting.setTargetMinLuminance(modelData.getTargetMinLuminance());
        }
        if (modelData.getTargetMaxLuminance().isValid()) {
            gammaModelSetting.setTargetMaxLuminance(modelData.getTargetMaxLuminance());
        }
        // Copied unconditionally, so the LUT decides whether the color targets are checked in
        // shouldValuesBeMeasured.
        gammaModelSetting.setColorCalibrationEnabled(modelData.isColorCalibrationEnabled());
        if (modelData.getAmbientLightValue().isValid()) {
            gammaModelSetting.setAmbientLightValue(modelData.getAmbientLightValue());
        }
        // Type, gamma value, tag and input/output values are copied together, and only for a
        // defined model type, so they stay consistent.
        if (modelData.getGammaModelType() != GammaModelType.UNDEFINED) {
            gammaModelSetting.setGammaModelType(modelData.getGammaModelType());
            gammaModelSetting.setGammaValue(modelData.getGammaValue());
            gammaModelSetting.setModelTag(modelData.getModelTag());
            gammaModelSetting.setInputToOutputValues(modelData.getInputToOutputValues());
        }
    }

    /**
     * @param gammaModelSetting
     * @return true if gammaModelSetting is valid
     */
    private boolean isGammaModelSettingValid(GammaModelSetting gammaModelSetting) {
        // A setting counts as complete only when no target has to be measured and a gamma model
        // type is set.
        if (shouldValuesBeMeasured(gammaModelSetting)) {
            return false;
        }
        if (gammaModelSetting.getGammaModelType().equals(GammaModelType.UNDEFINED)) {
            return false;
        }
        return true;
    }

    private void setEnableAndMeasureFlagForSetting(LutCalibrationSetting lutCalibrationSetting, LutIdentifier lutIdentifier) throws ResourceException {
        // A complete setting plus valid gamma data in the LUT means the LUT is already calibrated.
        // It is then disabled and nothing is measured.
        if (isGammaModelSettingValid(lutCalibrationSetting.getGammaModelSetting()) && (lutIdentifier.getGammaModelData() != null)
                && (lutIdentifier.getGammaModelData().isValid())) {
            lutCalibrationSetting.setEnabled(false);
            lutCalibrationSetting.setMeasureValuesForExtraction(false);
        } else {
            // Every other case stays enabled. Measuring is requested only when targets are
            // missing, not merely because the LUT data is absent.
            lutCalibrationSetting.setEnabled(true);
            if (shouldValuesBeMeasured(lutCalibrationSetting.getGammaModelSetting())) {
                lutCalibrationSetting.setMeasureValuesForExtraction(true);
            } else {
                lutCalibrationSetting.setMeasureValuesForExtraction(false);
            }
        }
    }

    /**
     * Checks if the target luminance values / color values are set false.
     * 
     * @return 'true' if the values should be measured, 'false' otherwise (when the values are already set correctly in the
     * monitor)
     */
    private boolean shouldValuesBeMeasured(GammaModelSetting gammaModelSetting) {
        Verify.notNull("gammaModelSetting", gammaModelSetting);
        // An invalid max or min target luminance always needs a measurement.
        if (!gammaModelSetting.getTargetMaxLuminance().isValid()) {
            return true;
        }
        if (!gammaModelSetting.getTargetMinLuminance().isValid()) {
            return true;
        }
        // With color calibration, a chromaticity of exactly 0.0 in the max target counts as not
        // set.
        if (gammaModelSetting.isColorCalibrationEnabled()) {
            if (gammaModelSetting.getTargetMaxLuminance().getX() == 0.0) {
                return true;
            }
            if (gammaModelSetting.getTargetMaxLuminance().getY() == 0.0) {
                return true;
            }
        }
        return false;
    }

}
