package com.garrolor.dt.commons.quality.data;

import javax.persistence.Entity;

/**
 * Represents the quality check data measured with hands off.
 * 
 */
@Entity
public class HandsOffData extends AbstractQualityCheckData {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates new hands off data object in an undefined state. Don't use this constructor in your code!
     * 
     * @deprecated for internal use in entity beans only
     */
    @Deprecated
    public HandsOffData() {
    }

    /**
     * Creates new hands off data object.
     * 
     * @param monitorInfo
     *            information about the displays
     * @param measurementDeviceInfo
     *            information about the measurement device
     */
    public HandsOffData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo) {
        // The data type is fixed to HANDS_OFF. The deprecated no-argument constructor leaves it to
        // the persistence layer.
        super(monitorInfo, measurementDeviceInfo, QualityDataType.HANDS_OFF);
    }
}
