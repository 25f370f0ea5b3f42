/*
 * A Double value object for a JND between two display response function items. The constructors
 * require both items to be non-null and the upper item's key to be greater than the lower item's
 * key. Two JND values count as equal when DTMath judges their absolute difference against 0.5.
 */
package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunctionItem;
import com.garrolor.dt.commons.quality.data.luminanceFunction.LuminanceFunctionItem;
import com.garrolor.dt.commons.valueobject.AbstractNumberValueObject;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Class for representing a Just Noticeable Difference between two luminance
 * levels.
 *
 */
public class JND extends AbstractNumberValueObject<Double> {
    private static final long serialVersionUID = 1L;

    /**
     * Used by isEqual as the limit on the absolute difference, so 3.2 and 3.7 compare as equal.
     */
    public static final double MAX_DIFFERENCE_FOR_IS_EQUAL = 0.5;

    private final DisplayResponseFunctionItem lowerDRFItem;
    private final DisplayResponseFunctionItem upperDRFItem;

    public JND(DisplayResponseFunctionItem lowerDRFItem, DisplayResponseFunctionItem upperDRFItem, double JND)
            throws NullPointerException {
        // The value is stored by the super call, before the item checks run.
        super(Double.valueOf(JND));
        Verify.notNull("lowerDRFItem", lowerDRFItem);
        Verify.notNull("upperDRFItem", upperDRFItem);
        // Equal keys are rejected along with reversed ones, so lower key 5 with upper key 5 fails
        // with IllegalArgumentException.
        Verify.greater("upperDRFItem.getKey()", upperDRFItem.getKey(), "lowerDRFItem.getKey()", lowerDRFItem.getKey(),
                IllegalArgumentException.class);
        this.lowerDRFItem = lowerDRFItem;
        this.upperDRFItem = upperDRFItem;
    }

    public JND(LuminanceFunctionItem<ColorValueMonochrome> lowerDRFItem, LuminanceFunctionItem<ColorValueMonochrome> upperDRFItem, double JND) throws NullPointerException {
        // Each argument must already be a DisplayResponseFunctionItem; any other
        // LuminanceFunctionItem fails the cast with a ClassCastException.
        this((DisplayResponseFunctionItem) lowerDRFItem, (DisplayResponseFunctionItem) upperDRFItem, JND);
    }

    public final LuminanceFunctionItem<ColorValueMonochrome> getLowerDRFItem() {
        return lowerDRFItem;
    }

    public final LuminanceFunctionItem<ColorValueMonochrome> getUpperDRFItem() {
        return upperDRFItem;
    }

    @Override
    public final boolean isEqual(Double otherValue) {
        return DTMath.isAbsDifferenceSmallerOrEqualThan(getValue(), otherValue, MAX_DIFFERENCE_FOR_IS_EQUAL);
    }

}
