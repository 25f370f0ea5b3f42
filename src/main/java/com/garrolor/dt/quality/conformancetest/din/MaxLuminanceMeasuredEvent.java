package com.garrolor.dt.quality.conformancetest.din;

import com.garrolor.dt.commons.event.Event;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * Event, which is fired when maximum luminance of the DIN conformance test has been
 * measured and set in result model.
 */
public class MaxLuminanceMeasuredEvent implements Event {

    /** Maximum luminance value, which was measured. */
    private final LuminanceValue maxLuminanceValue;

    /**
     * Creates event instance with maximum luminance value, which was measured.
     * @param maxLuminanceValue Maximum luminance value, which was measured
     */
    public MaxLuminanceMeasuredEvent(final LuminanceValue maxLuminanceValue) {
        // The value is stored as given, and the same reference is stored in the raising job's
        // result.
        this.maxLuminanceValue = maxLuminanceValue;
    }

    /**
     * Returns maximum luminance value, which was measured.
     * @return Maximum luminance value, which was measured
     */
    public final LuminanceValue getMaxLuminanceValue() {
        // Returns the stored reference itself; it is never copied.
        return maxLuminanceValue;
    }
}
