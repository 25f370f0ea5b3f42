/*
 * Persistent quality-check result whose data type is always QualityDataType.CUSTOM_CHECK. The
 * deprecated no-argument constructor serves the persistence provider.
 */
package com.garrolor.dt.commons.quality.data;

import javax.persistence.Entity;

@Entity
public class CustomQualityCheckData extends AbstractQualityCheckData {
    private static final long serialVersionUID = 1L;

    @Deprecated
    public CustomQualityCheckData() {
    }

    public CustomQualityCheckData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {
        super(monitorInfo, measurementDeviceInfo, QualityDataType.CUSTOM_CHECK);
    }
}
