package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenParameters;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Is responsible for various operations on a display.
 * Using singleton pattern to avoid unused objects. Because {@link #instance()}
 * creates the object when needed.
 *
 * Known functions:
 *  - see {@link #getAvailableScreenParameters(DisplayNumber)}
 *  - see {@link #getAvailableScreenParameters(DisplayNumber[])}
 */
public final class ScreenParametersFactory {

    /** The singleton instance. */
    private static ScreenParametersFactory instance;

    /**
     * Singleton uses private constructor. Object creation is forbidden.
     */
    private ScreenParametersFactory() {
        // nothing to do
    }

    /**
     * Main access to the {@link ScreenParametersFactory}. Uses lazy loading.
     *
     * @return {@link ScreenParametersFactory}
     */
    public static synchronized ScreenParametersFactory instance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ScreenParametersFactory();
        }
        return instance;
    }

    /**
     * Returns a collection of possible {@link ScreenParameters}, built from the screen index
     * of the given <code>displayNumber</code>.
     *
     * @param displayNumber
     *            the display number
     * @return collection of possible screen parameters
     */
    public final Collection<ScreenParameters> getAvailableScreenParameters(final DisplayNumber displayNumber) {
        // A new set is made on every call and always holds exactly one entry.
        Collection<ScreenParameters> screenParameters = new HashSet<ScreenParameters>();
        screenParameters.add(new ScreenParameters(displayNumber.getScreenIndex()));
        return screenParameters;
    }

    /**
     * Aggregates all available {@link ScreenParameters} together and returns a list.
     *
     * @param displayNumbers
     *            the numbers to check parameters for
     * @return list of possible screen parameters
     * @see #getAvailableScreenParameters(DisplayNumber)
     */
    public final List<ScreenParameters> getAvailableScreenParameters(final DisplayNumber[] displayNumbers) {
        // Entries are concatenated in the order of the array; duplicates from different display
        // numbers are kept.
        List<ScreenParameters> screenParameters = new ArrayList<ScreenParameters>();

        for (DisplayNumber displayNumber : displayNumbers) {
            screenParameters.addAll(this.getAvailableScreenParameters(displayNumber));
        }

        return screenParameters;
    }

    /**
     * Returns a validated {@link Rectangle} based on the given CommSetting.
     * Validation features are:
     *  - height must be positive
     *  - width must be positive
     *  - rectangle must be different from that one of the system.
     *
     * @param commSetting
     *            containing the rectangle to validate. The rectangle can be null, if not supplied.
     * @return same rectangle, if validation successful, <code>null</code> otherwise
     */
    public Rectangle getValidatedScreenRectangle(final CommSetting commSetting) {
        Rectangle suppliedRectangle = commSetting.getSuppliedScreenRectangle();
        if (suppliedRectangle == null) {
            return null;
        }
        // there is something set, but validate it before using it
        if ((suppliedRectangle.getHeight() <= 0d) || (suppliedRectangle.getWidth() <= 0d)) {
            return null;
        }
        // The comparison with the system rectangle runs only when the setting supplies a display
        // number. Otherwise a positive rectangle is returned as it is.
        if (commSetting.isDisplayNumberProvider() && PlatformFunctions
                .getRectangleForDisplayNumber(commSetting.getSuppliedDisplayNumber()).equals(suppliedRectangle)) {
            // same rectangle as the system one, so we don't have to do anything.
            return null;
        }
        return suppliedRectangle;
    }
}
