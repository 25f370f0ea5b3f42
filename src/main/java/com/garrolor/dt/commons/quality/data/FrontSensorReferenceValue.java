package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;

import java.io.Serializable;

/**
 * This object stores the necessary data for a single reference value which will be used in the front sensor
 */
public class FrontSensorReferenceValue implements Serializable {

    /**
     * Bump this if the fields below change, or older serialized data will fail to load.
     */
    private static final long serialVersionUID = 1L;

    private final ColorValueMonochrome colorValueMonochrome;

    private final LuminanceValue luminanceValue;

    /**
     * The raw front sensor reading for this color; stored as given, with no range check.
     */
    private final double sensorValue;

    /**
     * Constructor
     * 
     * @param colorMonochrome
     *            The color monochrome which this reference values corresponds to
     * @param sensorValue
     *            The sensor value
     * @param luminanceValue
     *            The reference luminance value
     */
    public FrontSensorReferenceValue(ColorValueMonochrome colorMonochrome, double sensorValue, LuminanceValue luminanceValue) {
        // The passed references are kept as they are, and nothing here checks them for null.
        this.sensorValue = sensorValue;
        this.colorValueMonochrome = colorMonochrome;
        this.luminanceValue = luminanceValue;
    }

    /**
     * @return The monochrome color value which this object refers to
     * 
     */
    public final ColorValueMonochrome getColorValueMonochrome() {
        return colorValueMonochrome;
    }

    /**
     * @return The luminance value which this object refers to
     * 
     */
    public final LuminanceValue getLuminanceValue() {
        return luminanceValue;
    }

    /**
     * @return The stored sensor value
     * 
     */
    public final double getSensorValue() {
        return sensorValue;
    }


}
