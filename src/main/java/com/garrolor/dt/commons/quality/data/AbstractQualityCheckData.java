/*
 * Abstract persistent base for quality-check results that adds no fields. It only passes the
 * monitor, the measurement device and the quality data type up to LutDistinctiveQualityData.
 */
package com.garrolor.dt.commons.quality.data;

import javax.persistence.Entity;

@Entity
public abstract class AbstractQualityCheckData extends LutDistinctiveQualityData {
    private static final long serialVersionUID = 1L;

    @Deprecated
    protected AbstractQualityCheckData() {
    }

    public AbstractQualityCheckData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo,
            final QualityDataType qualityDataType) {
        super(monitorInfo, measurementDeviceInfo, qualityDataType);
    }
}
