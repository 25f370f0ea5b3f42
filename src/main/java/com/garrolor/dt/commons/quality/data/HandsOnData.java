package com.garrolor.dt.commons.quality.data;

import javax.persistence.Entity;

/**
 * Represents the quality check data measured with hands on.
 * 
 */
@Entity
public class HandsOnData extends AbstractQualityCheckData {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates new hands on object in an undefined state. Don't use this constructor in your code!
     * 
     * @deprecated for internal use in entity beans only
     */
    @Deprecated
    public HandsOnData() {
    }

    /**
     * Creates new hands on object.
     * 
     * @param monitorInfo
     *            information about the display
     * @param measurementDeviceInfo
     *            information about the measurement device
     */
    public HandsOnData(final MonitorInfo monitorInfo, final MeasurementDeviceInfo measurementDeviceInfo) {
        // The data type is fixed to HANDS_ON. The deprecated no-argument constructor leaves it to
        // the persistence layer.
        super(monitorInfo, measurementDeviceInfo, QualityDataType.HANDS_ON);
    }
}
