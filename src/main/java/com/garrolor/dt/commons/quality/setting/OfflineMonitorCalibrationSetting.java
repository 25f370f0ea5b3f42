package com.garrolor.dt.commons.quality.setting;

import javax.persistence.Entity;

/**
 * Offline-specific implementation of {@link CalibrationSetting}. CalibrationSettings all of type Abstract, therefore have to be
 * set before used.
 * 
 */
@Entity
public class OfflineMonitorCalibrationSetting extends CalibrationSetting {

    private static final long serialVersionUID = 1L;

    /**
     * creates an empty OfflineMonitorCalibration, only used for hibernate
     */
    @Deprecated
    protected OfflineMonitorCalibrationSetting() {
        // no-op, for pojo compatibility
    }

    /**
     * create an OfflineMonitorCalibration
     * 
     * @param monitorDeviceId
     */
    public OfflineMonitorCalibrationSetting(String monitorDeviceId) {
        // Only passes the device id on; this type adds no state of its own to CalibrationSetting.
        super(monitorDeviceId);
    }
}
