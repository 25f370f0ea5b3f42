/*
 * Records an analog-digital converter calibration as a JPA entity of type ADC_CALIBRATION. The
 * resulting converter settings are stored as an embedded value. Its state is always OK whatever
 * the data holds, and valueEquals adds the embedded settings to the superclass comparison.
 */
package com.garrolor.dt.commons.quality.data.calibration;

import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.state.State;

import javax.persistence.Embedded;
import javax.persistence.Entity;

@Entity
public class AnalogDigitalConverterCalibrationQualityData extends QualityData {

    private static final long serialVersionUID = 1L;

    private AnalogDigitalConverterData analogDigitalConverterData;

    public AnalogDigitalConverterCalibrationQualityData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo) {
        super(monitorInfo, measurementDeviceInfo, QualityDataType.ADC_CALIBRATION);
    }

    /**
     * JPA entities need a no-argument constructor. This one passes no monitor, device or type
     * information to the superclass.
     */
    @Deprecated
    public AnalogDigitalConverterCalibrationQualityData() {
    }

    @Override
    public final State doGetState() {
        return State.OK;
    }

    /**
     * Placed on the getter, so the settings are mapped through property access into the owning
     * entity's table.
     */
    @Embedded
    public AnalogDigitalConverterData getAnalogDigitalConverterData() {
        return analogDigitalConverterData;
    }

    public void setAnalogDigitalConverterData(final AnalogDigitalConverterData analogDigitalConverterData) {
        this.analogDigitalConverterData = analogDigitalConverterData;
    }

    @Override
    public boolean valueEquals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Superclass fields are compared first. The exact class check then stops a subclass from
        // matching, and finally the embedded settings are compared null-safely.
        if (!super.valueEquals(obj)) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final AnalogDigitalConverterCalibrationQualityData other = (AnalogDigitalConverterCalibrationQualityData) obj;
        if (analogDigitalConverterData == null) {
            if (other.analogDigitalConverterData != null) {
                return false;
            }
        } else if (!analogDigitalConverterData.equals(other.analogDigitalConverterData)) {
            return false;
        }

        return true;
    }
}
