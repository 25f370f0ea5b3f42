package com.garrolor.dt.commons.quality.setting;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;

@Entity
public abstract class QualityCheckSetting extends QualitySetting {

    private static final long serialVersionUID = 1L;

    private boolean registerValuesResetEnabled;

    private List<LutQualityCheckSetting> lutQualityCheckSettings;

    private Integer numberOfGreylevels;

    /**
     * Default constructor. Should only be used by hibernate.
     */
    @Deprecated
    protected QualityCheckSetting() {
        registerValuesResetEnabled = true;
        // 18 matches PossibleNumberOfGrayLevels.DEFAULT_FOR_QUALITYCHECK; both constructors must
        // keep the same defaults.
        numberOfGreylevels = 18;
    }

    /**
     * @param monitorDeviceId device id as String
     */
    public QualityCheckSetting(String monitorDeviceId) {
        super(monitorDeviceId);

        registerValuesResetEnabled = true;
        numberOfGreylevels = 18;
    }

    /**
     * @return list of lut-measuring configuration
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @IndexColumn(name = "index")
    public List<LutQualityCheckSetting> getLutQualityCheckSettings() {
        // Stays null until set. The list order is persisted through the "index" column and is
        // loaded eagerly with the entity.
        return lutQualityCheckSettings;
    }

    public Integer getNumberOfGreylevels() {
        return numberOfGreylevels;
    }

    /**
     * Gets if backlight sensor value measurement is enabled.
     *
     * @return true: enabled, false: disabled
     */
    @Transient
    public abstract boolean isBacklightSensorValueMeasurementEnabled();

    /**
     * Gets if the changing enabled measurements like backlight changes, saving monitor values are allowed
     *
     * @return true: allowed, false: not allowed
     */
    @Transient
    public abstract boolean isChangingEnabledMeasurementsAllowed();

    /**
     * Gets if internal calibration sensor measurement is enabled.
     *
     * @return true: enabled, false: disabled
     */
    @Transient
    public abstract boolean isInternalCalibrationSensorMeasurementEnabled();

    /**
     * @return true : if measured pixels values should get reseted and measured again else false
     */
    public boolean isRegisterValuesResetEnabled() {
        return registerValuesResetEnabled;
    }

    /**
     * Gets if luminance response measurement is enabled.
     *
     * @return true: enabled, false: disabled
     */
    @Transient
    public abstract boolean isResponseFunctionMeasurementEnabled();

    /**
     * @param lutQualityCheckSettings the lutQualityCheckSettings to set
     */
    public void setLutQualityCheckSettings(List<LutQualityCheckSetting> lutQualityCheckSettings) {
        this.lutQualityCheckSettings = lutQualityCheckSettings;
    }

    // setter
    public void setNumberOfGreylevels(Integer numberOfGreylevels) {
        this.numberOfGreylevels = numberOfGreylevels;
    }

    /**
     * @param registerValuesResetEnabled true : if measured pixels values should get reseted and measured again else false
     */
    public void setRegisterValuesResetEnabled(boolean registerValuesResetEnabled) {
        this.registerValuesResetEnabled = registerValuesResetEnabled;
    }

    /**
     * Compares the LUT list, the reset flag and the grey level count, but not the abstract
     * measurement flags. object must not be null.
     */
    @Override
    @SuppressWarnings({"PMD.BooleanGetMethodName", "PMD.CyclomaticComplexity"})
    public boolean valueEquals(Object object) {

        // self check
        if (this == object) {
            return true;
        }
        // class check
        if (!this.getClass().equals(object.getClass())) {
            return false;
        }
        // cast
        QualityCheckSetting other = (QualityCheckSetting) object;

        // Two null lists count as equal. Otherwise List.equals applies, which also depends on
        // element order.
        if (this.lutQualityCheckSettings == null) {
            if (other.lutQualityCheckSettings != null) {
                return false;
            }
        } else {
            if (!this.lutQualityCheckSettings.equals(other.lutQualityCheckSettings)) {
                return false;
            }
        }

        if (this.registerValuesResetEnabled != other.registerValuesResetEnabled) {
            return false;
        }

        // Two null grey level counts count as equal.
        if (this.numberOfGreylevels == null) {
            if (other.numberOfGreylevels != null) {
                return false;
            }
        } else {
            if (!this.numberOfGreylevels.equals(other.numberOfGreylevels)) {
                return false;
            }
        }

        return true;

    }
}
