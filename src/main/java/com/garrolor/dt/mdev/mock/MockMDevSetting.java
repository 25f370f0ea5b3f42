/*
 * Setting paired with MockMDev: it hands MockMDev.class to the base setting, lists
 * OfflineCommSetting as the only supported comm setting class, and returns any comm setting
 * unchanged when asked to adapt it.
 */
package com.garrolor.dt.mdev.mock;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

/**
 * Mock-up {@link MeasurementDeviceSetting} to be used along with the {@link MockMDev} measurement device.
 */
public class MockMDevSetting extends MeasurementDeviceSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    protected MockMDevSetting() {
        // Protected, so MockMDev in this package can create it when building its default setting.
        super(MockMDev.class);
    }

    @Override
    protected CommSetting adaptCommSetting(final CommSetting setting) {
        return setting;
    }

    /**
     * Marked transient so persistence does not map this getter as a stored property; a new list is
     * built on each call.
     */
    @Transient
    @Override
    public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
        final List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
        resultList.add(OfflineCommSetting.class);
        return resultList;
    }

}
