/*
 * Declares how callers read and change EcoView Sense values: the detected status, the absence
 * times, the mode, the on/off/auto/manual setting, the configurable time, and whether the monitor
 * or the application is in control. Each kind of value has its own nested enum, except the times,
 * which come back as an EcoViewSenseTime. Status and times can only be read. The other four each
 * pair a getter with a setter that returns boolean, and every method may throw ResourceException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense;

import com.garrolor.dt.commons.resourceman.ResourceException;

public interface EcoViewSenseAccess {

    public enum EcoViewSenseStatus {
        STATUS_PRESENCE,
        STATUS_ABSENCE_OBJECT_MICROMOTION,
        STATUS_ABSENCE_PERSON_AREA,
        STATUS_ABSENCE_FLUCTUATION,
        STATUS_UNKNOWN
    }
    
    public enum EcoViewSenseMode {
        MODE_AUTO_LEVEL3,
        MODE_MANUAL1_LEVEL4,
        MODE_MANUAL2_LEVEL1,
        MODE_MANUAL3_LEVEL2,
        MODE_LEVEL5
    }
    
    /**
     * Constants run from the shortest span to the longest, five seconds to sixty minutes.
     */
    public enum EcoViewSenseConfigurableTime {
        SEC_5,
        SEC_30,
        MIN_1,
        MIN_3,
        MIN_5,
        MIN_10,
        MIN_15,
        MIN_30,
        MIN_45,
        MIN_60
    }    
    
    public enum EcoViewSenseSetting {
        SETTING_ON,
        SETTING_OFF,
        SETTING_AUTO,
        SETTING_MANUAL
    }
    
    public enum EcoViewSenseControl {
        MONITOR_CONTROL,
        APPLICATION_CONTROL
    }
    
    public EcoViewSenseControl getEcoViewSenseControl() throws ResourceException;
    
    public boolean setEcoViewSenseControl(EcoViewSenseControl mode) throws ResourceException;
    
    public EcoViewSenseStatus getEcoViewSenseStatus() throws ResourceException;
    
    public EcoViewSenseTime getEcoViewSenseTime() throws ResourceException;
    
    public EcoViewSenseMode getEcoViewSenseMode() throws ResourceException;
    
    public boolean setEcoViewSenseMode(EcoViewSenseMode mode) throws ResourceException;
    
    public EcoViewSenseSetting getEcoViewSenseSetting() throws ResourceException;
    
    public boolean setEcoViewSenseSetting(EcoViewSenseSetting setting) throws ResourceException;
    
    public EcoViewSenseConfigurableTime getEcoViewSenseConfigurableTime() throws ResourceException;
    
    public boolean setEcoViewSenseConfigurableTime(EcoViewSenseConfigurableTime senseTime) throws ResourceException;
}
