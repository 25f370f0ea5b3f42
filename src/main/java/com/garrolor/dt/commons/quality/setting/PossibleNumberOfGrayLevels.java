/*
 * Offers the gray-level counts a user may pick for calibration and for quality check, and replaces
 * any other input with a per-purpose default. The quality-check set is the calibration set plus
 * 18, and both depend on whether the current user holds the PRODUCTION role, so results can differ
 * between users.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.user.User;
import com.garrolor.dt.commons.user.UserRight;

import java.io.Serializable;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jboss.seam.annotations.Name;

@Name("possibleNumberOfGrayLevels")
public class PossibleNumberOfGrayLevels implements Serializable {

    public static final int DEFAULT_FOR_QUALITYCHECK = 18;
    public static final int DEFAULT_FOR_CALIBRATION = 52;

    private static final long serialVersionUID = 1L;

    public SortedSet<Integer> getPossibleNumberOfGrayLevelsForCalibration() {
        SortedSet<Integer> numbers = new TreeSet<Integer>();

        numbers.add(DEFAULT_FOR_CALIBRATION);
        numbers.add(86);

        if (User.hasCurrentlyRole(UserRight.PRODUCTION)) {
            numbers.add(256);
        }

        return numbers;
    }

    /**
     * Adds to a freshly built TreeSet, so the calibration set is left unchanged; the result is 18,
     * 52, 86 and, for PRODUCTION, 256.
     */
    public SortedSet<Integer> getPossibleNumberOfGrayLevelsForQualityCheck() {
        SortedSet<Integer> numbers = getPossibleNumberOfGrayLevelsForCalibration();

        numbers.add(DEFAULT_FOR_QUALITYCHECK);

        return numbers;
    }

    public final boolean isValidForCalibration(Integer number) {
        if (number == null) {
            return false;
        }
        SortedSet<Integer> numbers = getPossibleNumberOfGrayLevelsForCalibration();
        return numbers.contains(number);
    }

    public final boolean isValidForQualityCheck(Integer number) {
        if (number == null) {
            return false;
        }
        SortedSet<Integer> numbers = getPossibleNumberOfGrayLevelsForQualityCheck();
        return numbers.contains(number);
    }

    /**
     * Falls back to the default on null or unlisted input: for example, 100 gives 52, while 86
     * passes through.
     */
    public final int validateForCalibration(Integer number) {
        if (isValidForCalibration(number)) {
            return number.intValue();
        }

        return DEFAULT_FOR_CALIBRATION;
    }

    public final int validateForQualityCheck(Integer number) {
        if (isValidForQualityCheck(number)) {
            return number.intValue();
        }

        return DEFAULT_FOR_QUALITYCHECK;
    }
}
