/*
 * Maps each measurement-device identifier to the MeasurementDeviceSetting subclass that configures
 * that device. Each constant hands its class to the private constructor. The constructor stores it
 * in a field that getMDevSettingClass returns unchanged, so code holding an MDevId can look up the
 * matching setting type without a separate table.
 */
package com.garrolor.dt.device.controller.measurement_device;

import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.eizo.BioMetalSensorSetting;
import com.garrolor.dt.mdev.eizo.IntegratedFrontSensorSetting;
import com.garrolor.dt.mdev.minolta.ls100.LS100TwoWaySetting;
import com.garrolor.dt.mdev.sequel.alsm.ASLMSetting;
import com.garrolor.dt.mdev.welli.eizodt.SpotmeterSetting;
import com.garrolor.dt.mdev.welli.lxplus.LXPlusSetting;
import com.garrolor.mdev.libmddll.chroma5.Chroma5Setting;
import com.garrolor.mdev.libmddll.eizo.BuiltInSwingSensorG1Setting;
import com.garrolor.mdev.libmddll.eizo.SwingSensorG2Setting;
import com.garrolor.mdev.libmddll.eizo.UX2Setting;
import com.garrolor.mdev.libmddll.lxcan.LXCanSetting;
import com.garrolor.mdev.libmddll.mavospot2.MavoSpot2Setting;
import com.garrolor.mdev.libmddll.minolta.CA210Setting;
import com.garrolor.mdev.libmddll.pehamed.CDluxSetting;
import com.garrolor.mdev.libmddll.pehamed.CDmonSetting;
import com.garrolor.mdev.libmddll.raysafe.X2LightSetting;

public enum MDevId {

    MDEV_ID_ASLM (ASLMSetting.class),
    MDEV_ID_SSM (SpotmeterSetting.class),
    MDEV_ID_LXPLUS (LXPlusSetting.class),
    MDEV_ID_LS100 (LS100TwoWaySetting.class),
    MDEV_ID_CA210 (CA210Setting.class),
    MDEV_ID_INTEGRATED_FRONT_SENSOR (IntegratedFrontSensorSetting.class),
    MDEV_ID_BIO_METAL_SENSOR (BioMetalSensorSetting.class),
    MDEV_ID_MAVOSPOT2 (MavoSpot2Setting.class),
    MDEV_ID_LXCAN (LXCanSetting.class),
    MDEV_ID_SWING_SENSOR_G2 (SwingSensorG2Setting.class),
    MDEV_ID_CDMON (CDmonSetting.class),
    MDEV_ID_CDLUX (CDluxSetting.class),
    MDEV_ID_UX2 (UX2Setting.class),
    MDEV_ID_CHROMA5 (Chroma5Setting.class),
    MDEV_ID_BUILTIN_SWING_SENSOR_G1 (BuiltInSwingSensorG1Setting.class),
    MDEV_ID_X2LIGHT (X2LightSetting.class),
    /**
     * The only constant built with no setting class, so getMDevSettingClass returns null for it.
     * Callers that look up or instantiate settings through this enum must test for null first.
     */
    MDEV_ID_EIZO (null)
	;

    /**
     * Assigned once per constant by the constructor and never changed afterwards in this enum.
     */
    private Class<? extends MeasurementDeviceSetting> mdevSettingClass;
    private MDevId(Class<? extends MeasurementDeviceSetting> mdevSettingClass) {
        this.mdevSettingClass = mdevSettingClass;
    }

    public Class<? extends MeasurementDeviceSetting> getMDevSettingClass() {
        return mdevSettingClass;
    }

}
