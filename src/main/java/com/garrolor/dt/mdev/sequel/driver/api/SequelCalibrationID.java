package com.garrolor.dt.mdev.sequel.driver.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum representing a known calibration of a Sequel device. 
 */
public enum SequelCalibrationID {
    
    /** Represents an invalid/unknown calibration to the Sequel device. */
    WHICHCAL_INVALID(99999),
    
    /** Represents calibration 2 of the Sequel device. */
    WHICHCAL_CALIBRATION_2(0),
    
    /** Represents calibration 1 of the Sequel device. */
    WHICHCAL_CALIBRATION_1(1),
    
    /** Represents calibration 3 of the Sequel device. */
    WHICHCAL_CALIBRATION_3(2),
    
    /** Represents calibration 4 of the Sequel device. */
    WHICHCAL_CALIBRATION_4(3),
    
    /** Represents the calibration for ambient measurements. */
    WHICHCAL_AMBIENT(100);

    /** Maps all Enum instances to the integer values the Sequel device assigns to them. */
    private static Map<Integer, SequelCalibrationID> knownCalibrations;
    
    /** Number internally used by the Sequel device to identify calibrations. */
    int internalNumber;
    
    /**
     * Each constant adds itself to the lookup map as it is built, so every internal number is
     * findable once the enum is loaded. A repeated number would silently replace the earlier
     * constant.
     */
    private SequelCalibrationID(final int internalNumber) {
        this.internalNumber = internalNumber;
        getKnownCalibrations().put(internalNumber, this);
    }
    
    /**
     * Returns null, not WHICHCAL_INVALID, for a number that no constant uses.
     */
    public static SequelCalibrationID fromInternalNumber(final int internalNumber) {
        return getKnownCalibrations().get(internalNumber);
    }
    
    public int toInternalNumber() {
        return internalNumber;
    }
    
    // Lazily created because the enum constructors register themselves before static initializers would run
    private static Map<Integer, SequelCalibrationID> getKnownCalibrations() {
        // Giving the field an initializer would reset it to an empty map after the constants had
        // registered.
        if (knownCalibrations == null) {
            knownCalibrations = new HashMap<>();
        }
        return knownCalibrations;
    }
    
}
