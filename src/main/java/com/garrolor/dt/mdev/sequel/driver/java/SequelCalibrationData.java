package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;

import java.util.Arrays;

/**
 * This class is a bean containing data associated with calibration.
 */

public class SequelCalibrationData {
    /**
     * This stays false unless the full constructor sets it, and while it is false getDescription
     * returns "".
     */
    boolean valid = false;

    double[] matrix;

    /**
     * Represents the time which is set to calibration matrix.
     */
    long time_tCalDate;

    /**
     * The description string of the loaded calibration matrix.
     */
    char[] ucDescription;

    SequelCalibrationID calibrationID;


    /**
     * The arrays are stored as given, not copied, so the caller's later changes show through.
     */
    public SequelCalibrationData(SequelCalibrationID calibrationID, boolean valid, double[] matrix, char[] description,
            long time_tCalDate) {
        this.calibrationID = calibrationID;
        this.matrix = matrix;
        ucDescription = description;
        this.valid = valid;
        this.time_tCalDate = time_tCalDate;
    }

    /**
     * Creates empty, not yet valid calibration data.
     *
     * @param calibrationID the calibration this data belongs to
     */
    SequelCalibrationData(SequelCalibrationID calibrationID) {
        this.calibrationID = calibrationID;
        // Nine entries and a five-char description, with valid left false.
        matrix = new double[9];
        ucDescription = new char[5];
    }


    public SequelCalibrationID getCalibrationID() {
        return calibrationID;
    }

    /**
     * The description on the loaded calibration matrix.
     * If the data is not valid, returns the empty string.
     *
     * @return the description on the loaded calibration matrix.
     */
    public String getDescription() {
        if (valid == false) {
            return "";
        }
        // trim also strips the trailing '\0' padding, since those chars are at or below ' '.
        return new String(ucDescription).trim();
    }

    /**
     * @return true if the calibration data is valid and its description can be obtained by using getDescription method.
     */
    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        // This goes through getDescription, so invalid data prints an empty description.
        return String.format("SequelCalibrationData[valid=%s, ucDescription=%s, matrix=%s, time_tCalDate=%s]", valid, getDescription(), Arrays.toString(matrix), time_tCalDate);
    }


}
