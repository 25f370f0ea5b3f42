package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.LuminanceValue;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.OneToOne;

/**
 * The ADC setting is stored as its own cascaded entity. The backlight sensor 4 setting is embedded
 * in this entity's row.
 */
@Entity
public class PixwareMonitorCalibrationSetting extends CalibrationSetting implements BacklightSensor4MonitorCalibrationSetting {

    private static final long serialVersionUID = 1L;

    private boolean analogDigitalConverterCalibrationEnabled;

    private AnalogDigitalConverterCalibrationSetting analogDigitalConverterCalibrationSetting;

    private BacklightSensor4CalibrationSetting backlightSensor4CalibrationSetting;

    /**
     * Default constructor. Only to be used by hibernate.
     */
    @Deprecated
    protected PixwareMonitorCalibrationSetting() {
        // no-op, for pojo compatibility
    }

    /**
     * Instantiates Pixware specific calibration setting.
     * @param monitorDeviceId device id as String
     */
    public PixwareMonitorCalibrationSetting(String monitorDeviceId) {
        super(monitorDeviceId);
    }

    /**
     * Gets the ADC-calibration setting.
     * 
     * @return the {@link AnalogDigitalConverterCalibrationSetting}
     */
    @OneToOne(cascade = CascadeType.ALL)
    public AnalogDigitalConverterCalibrationSetting getAnalogDigitalConverterCalibrationSetting() {
        // Created on demand with this setting's device id, so the getter never returns null, even
        // after the setter stored null.
        if (analogDigitalConverterCalibrationSetting == null) {
            analogDigitalConverterCalibrationSetting = new AnalogDigitalConverterCalibrationSetting(getMonitorDeviceId());
        }
        return analogDigitalConverterCalibrationSetting;
    }

    /**
     * The embedded fields are stored under BL_SENSOR4_ prefixed column names in this entity's
     * table.
     */
    @Override
    @Embedded
    @AttributeOverrides({@AttributeOverride(name = "maximumAllowedSensitivityValue", column = @Column(name = "BL_SENSOR4_MAXIMUM_ALLOWED_SENSITIVITY")),
                         @AttributeOverride(name = "minimumAllowedSensitivityValue", column = @Column(name = "BL_SENSOR4_MINIMUM_ALLOWED_SENSITIVITY")),
                         @AttributeOverride(name = "calibrationEnabled", column = @Column(name = "BL_SENSOR4_CALIBRATION_ENABLED")) })
    @javax.persistence.Transient
    public BacklightSensor4CalibrationSetting getBacklightSensor4CalibrationSetting() {
        if (backlightSensor4CalibrationSetting == null) {
            // The default setting starts with a luminance value of 300.0.
            backlightSensor4CalibrationSetting = new BacklightSensor4CalibrationSetting(new LuminanceValue(300.0));
        }
        return backlightSensor4CalibrationSetting;
    }

    /**
     * Gets the ADCCalibrationEnabled attribute.
     * @return true if ADC should be calibrated, else false
     */
    @Override
    @javax.persistence.Transient
    public boolean isAnalogDigitalConverterCalibrationEnabled() {
        return analogDigitalConverterCalibrationEnabled;
    }

    /**
     * Sets the ADCCalibrationEnabled attribute.
     * @param analogDigitalConverterCalibrationEnabled true if ADC should get calibrated
     */
    @Override
    public void setAnalogDigitalConverterCalibrationEnabled(boolean analogDigitalConverterCalibrationEnabled) {
        this.analogDigitalConverterCalibrationEnabled = analogDigitalConverterCalibrationEnabled;
    }

    /**
     * Sets the ADC-calibration setting.
     * 
     * @param setting the {@link AnalogDigitalConverterCalibrationSetting}
     */
    public void setAnalogDigitalConverterCalibrationSetting(AnalogDigitalConverterCalibrationSetting setting) {
        analogDigitalConverterCalibrationSetting = setting;
    }

    /**
     * Sets BacklightSensor4CalibrationSetting.
     * @param setting BacklightSensor4CalibrationSetting
     */
    @Override
    public void setBacklightSensor4CalibrationSetting(BacklightSensor4CalibrationSetting setting) {
        backlightSensor4CalibrationSetting = setting;
    }

    /**
     * Gets a string representation of the {@link PixwareMonitorCalibrationSetting}.
     * 
     * @return the string representation
     */
    @Override
    public String toString() {
        // Reads the fields directly, so printing creates no default settings and may show null.
        // The backlight sensor 4 setting is not printed.
        return String.format("PixwareMonitorCalibrationSetting[analogDigitalConverterCalibrationEnabled=%s, " + "analogDigitalConverterCalibrationSetting=%s, super=%s]", analogDigitalConverterCalibrationEnabled,
                analogDigitalConverterCalibrationSetting, super.toString());
    }
}
