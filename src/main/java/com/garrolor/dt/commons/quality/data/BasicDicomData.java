/*
 * Persistent quality-check result whose data type is always QualityDataType.BASIC_DICOM. The
 * deprecated no-argument constructor serves the persistence provider.
 */
package com.garrolor.dt.commons.quality.data;

import javax.persistence.Entity;

@Entity
public class BasicDicomData extends AbstractQualityCheckData {
    private static final long serialVersionUID = 1L;

    @Deprecated
    public BasicDicomData() {
    }

    public BasicDicomData(final MonitorInfo monitorInfo,
            final MeasurementDeviceInfo measurementDeviceInfo) {
        super(monitorInfo, measurementDeviceInfo, QualityDataType.BASIC_DICOM);
    }
}
