/*
 * Declares the contract for reading and writing monitor settings as get/set pairs, each of which
 * may throw ResourceException. Values travel as one of the nested enums, a boxed Boolean or a
 * Long, and every setter reports its outcome as a boolean. getAnyFunction and setAnyFunction give
 * raw access by address: the read also takes a page and a size, while the write takes only the
 * address and a Long. The interface holds no state and prescribes no call order.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.eizoConfigurator;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

public interface EizoConfiguratorIf {

    /**
     * Raw read chosen by page, address and size; the result is boxed as a Long, which holds at
     * most 64 bits.
     */
    public Long getAnyFunction(int page, int address, int size) throws ResourceException;

    /**
     * Raw write counterpart of getAnyFunction; it is given neither a page nor a size, so those are
     * left to the implementation.
     */
    public boolean setAnyFunction(int address, Long value) throws ResourceException;

    public NanaoLcd.KeyLockState getKeyLock() throws ResourceException;

    public boolean setKeyLock(NanaoLcd.KeyLockState keyLockState) throws ResourceException;

    /**
     * The monoLed flag is passed straight to the implementation; getPowerLed takes the same flag,
     * while both matching setters take none.
     */
    public PowerSaveStatus getPowerSave(boolean monoLed) throws ResourceException;

    public boolean setPowerSave(PowerSaveStatus powerSaveStatus) throws ResourceException;

    public PresenceSensorStatus getPresenceSensor() throws ResourceException;

    public boolean setPresenceSensor(PresenceSensorStatus presenceSensorStatus) throws ResourceException;

    public DetectionTimeStatus getDetectionTime() throws ResourceException;

    public boolean setDetectionTime(DetectionTimeStatus detectionTimeStatus) throws ResourceException;

    public DetectionSensitivityStatus getDetectionSensitivity() throws ResourceException;

    public boolean setDetectionSensitivity(DetectionSensitivityStatus DetectionSensitivityStatus) throws ResourceException;

    public PowerLedStatus getPowerLed(boolean monoLed) throws ResourceException;

    public boolean setPowerLed(PowerLedStatus powerLedStatus) throws ResourceException;

    /**
     * The calibration mode is a bare Long rather than an enum, so the type itself places no limit
     * on its range.
     */
    public Long getCalMode() throws ResourceException;

    public boolean setCalMode(Long calModeNo) throws ResourceException;

    public LanguageStatus getOsdLanguage() throws ResourceException;

    public boolean setOsdLanguage(LanguageStatus languageStatus) throws ResourceException;

    public LeaPolicySatus getLeaPolicy() throws ResourceException;

    public boolean setLeaPolicy(LeaPolicySatus leaPolicyStatus) throws ResourceException;

    /**
     * Port selection is read and written as a Long, not as the nested PortSelectionStatus enum.
     */
    public Long getPortSelectionValue() throws ResourceException;

    public boolean setPortSelection(Long values) throws ResourceException;

    /**
     * The Boolean getters return boxed values while their setters take primitive booleans, so a
     * caller that unboxes a result must allow for the null the type permits.
     */
    public Boolean getEizoLogo() throws ResourceException;

    public boolean setEizoLogo(boolean enable) throws ResourceException;

    public Boolean getInputAuto() throws ResourceException;

    public boolean setInputAuto(boolean enable) throws ResourceException;

    public DdcStatus getDdc() throws ResourceException;

    public boolean setDdc(DdcStatus values) throws ResourceException;

    /**
     * The preset flag is keyed by an Integer id; the getter and the setter must be given the same
     * id to address the same flag.
     */
    public Boolean getModePresetFlg(Integer id) throws ResourceException;

    public boolean setModePresetFlg(Integer id, boolean enable) throws ResourceException;

    public SharpnessStatus getSharpness() throws ResourceException;

    public boolean setSharpness(SharpnessStatus values) throws ResourceException;

    /**
     * The read takes an offset, but setSignalSelectionValue takes only the value.
     */
    public Long getSignalSelectionValue(Long offset) throws ResourceException;

    public boolean setSignalSelectionValue(Long value) throws ResourceException;

    public PreferredRefreshRateStatus getPreferredRefreshRateStatus() throws ResourceException;

    public boolean setPreferredRefreshRateStatus(PreferredRefreshRateStatus preferredRefreshRateStatus) throws ResourceException;

    public DisplayPortVersion getDisplayPortVersion() throws ResourceException;

    public boolean setDisplayPortVersion(DisplayPortVersion value) throws ResourceException;

    public Boolean getGrayscaleWarning() throws ResourceException;

    public boolean setGrayscaleWarning(boolean enable) throws ResourceException;

    public Boolean getSharpnessRecorvery() throws ResourceException;

    public boolean setSharpnessRecorvery(boolean enable) throws ResourceException;

    public Boolean getDC5VOutput() throws ResourceException;

    public boolean setDC5VOutput(boolean enable) throws ResourceException;

    public Boolean getSubPixelDrive() throws ResourceException;

    public boolean setSubPixelDrive(boolean enable) throws ResourceException;

    /**
     * Takes no arguments, so the caller does not choose the data being set.
     */
    public boolean setEDIDData() throws ResourceException;


    /**
     * Enums nested in an interface are implicitly public and static, so callers refer to them as
     * EizoConfiguratorIf.PowerLedStatus and so on.
     */
    static enum PowerLedStatus {
        OFF,
        ON,
        LEVEL1,
        LEVEL2,
        LEVEL3,
        LEVEL4,
        LEVEL5,
        LEVEL6,
        LEVEL7,
        ON_OR_LEVEL4
    }

    static enum PowerSaveStatus {
        OFF,
        ON,
        HIGH,
        LOW,
        ON_OR_HIGH
    }

    static enum PreferredRefreshRateStatus {
        HIGH,
        LOW,
        NO_SETTING
    }

    static enum DisplayPortVersion {
        VER1_1,
        VER1_2
    }

    static enum PresenceSensorStatus {
        OFF,
        ON,
        AUTO,
        MANUAL,
        LEVEL1,
        LEVEL2,
        LEVEL3,
        LEVEL4
    }

    static enum LanguageStatus {
        ENGLISH,
        GERMAN,
        FRENCH,
        SPANISH,
        ITALIAN,
        SWEDISH,
        JAPANESE,
        SIMPLIFIED_CHINESE,
        TRADITIONAL_CHINESE
    }

    static enum LeaPolicySatus {
        ROUTINE,
        POWERSAVE,
        OFF
    }

    static enum DdcStatus {
        OFF,
        DVI,
        DISPLAYPORT,
        AUTO
    }

    /**
     * The constants run from Minus3 at ordinal 0 to PLUS3 at ordinal 6, which puts ZERO at ordinal
     * 3; reordering them changes every ordinal.
     */
    static enum SharpnessStatus {
        Minus3,
        Minus2,
        Minus1,
        ZERO,
        PLUS1,
        PLUS2,
        PLUS3
    }

    /**
     * There are ten constants, SEC_5 at ordinal 0 through MIN_60 at ordinal 9, and their
     * declaration order fixes those ordinals.
     */
    static enum DetectionTimeStatus {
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

    static enum DetectionSensitivityStatus {
        LEVEL1,
        LEVEL2,
        LEVEL3,
        LEVEL4,
        LEVEL5
    }

    static enum PortSelectionStatus {
        DSUB1,
        DSUB2,
        DVI1,
        DVI2,
        DISPLAYPORT1,
        DISPLAYPORT2,
        HDMI1,
        HDMI2
    }

    static enum RotationStatusForPreferredRefreshRate {
        LANDSCAPE,
        PORTRATIT,
        NON_SUPPORT_PREFERRED_REFRESH_RATE
    }

}
