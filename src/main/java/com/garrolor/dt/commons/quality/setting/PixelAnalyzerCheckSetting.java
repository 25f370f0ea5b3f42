package com.garrolor.dt.commons.quality.setting;

import javax.persistence.Entity;

import org.hibernate.validator.Range;

/**
 * value for the Pixanalyzer quality check task. This value gets saved in the database
 * 
 * 
 */
@Entity
public class PixelAnalyzerCheckSetting extends QualitySetting {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to one frame, inside the 0 to 511 range declared on the getter.
     */
    private long numberOfFramesToCheck = 1;

    /**
     * only for pojo implementation only for internal usage
     */
    @Deprecated
    public PixelAnalyzerCheckSetting() {
        // Leaves the device id null; meant for persistence only.
        this(null);
    }

    /**
     * @param monitorDeviceId
     */
    public PixelAnalyzerCheckSetting(String monitorDeviceId) {
        super(monitorDeviceId);
    }

    /**
     * @return the properties values is greater or equal 0 and lesser or equal 511
     */
    @Range(min = 0, max = 511)
    public long getNumberOfFramesToCheck() {
        return numberOfFramesToCheck;
    }

    /**
     * @param numberOfFramesToCheck the number of frames to check
     */
    public void setNumberOfFramesToCheck(long numberOfFramesToCheck) {
        this.numberOfFramesToCheck = numberOfFramesToCheck;
    }

    /**
     * Compares only numberOfFramesToCheck. The classes must match exactly, and obj must not be
     * null, because getClass() is called on it.
     */
    @Override
    public final boolean valueEquals(Object obj) {

        // self check
        if (this == obj) {
            return true;
        }
        // class check
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }
        // cast
        PixelAnalyzerCheckSetting pixelAnalyzerCheckSetting = (PixelAnalyzerCheckSetting) obj;
        if (this.numberOfFramesToCheck != pixelAnalyzerCheckSetting.numberOfFramesToCheck) {
            return false;
        }
        return true;
    }
}
