package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.AbstractLuminanceFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.SortedSet;

/**
 * 
 * The Interface ColorValueResponseMeasurement represents a measurement that
 * measures the response for a {@link ColorValue}.
 */
public interface ColorValueResponseMeasurement<T extends AbstractLuminanceFunction<?>> {

    /**
     * Gets the invalid color values.
     * 
     * @return the invalid color values
     */
    SortedSet<ColorValueMonochrome> getInvalidColorValues();

    /**
     * Gets the luminance function that is provided by this measurement.
     * 
     * @return the luminance function
     */
    T getLuminanceFunction();

    /**
     * Gets the surround color value that is set by pattern generator before the
     * measurement is performed.
     * 
     * @return the surround color value
     */
    ColorValueMonochrome getSurroundColor();

    /**
     * Measure the response for a color value.
     * 
     * @throws ResourceException
     * @throws MeasurementException
     */
    void measureColorResponse() throws ResourceException, MeasurementException;

    /**
     * Sets the color value.
     * 
     * @param colorValue
     *            the new color value
     * @throws ResourceException
     */
    void setColorValue(ColorValue colorValue) throws ResourceException;

    /**
     * Sets the luminance correction state.
     * 
     * @param luminanceCorrectionState
     *            the luminance correction state
     */
    void setLuminanceCorrectionState(LuminanceCorrectionState luminanceCorrectionState);

    /**
     * Sets the surround color value.
     * 
     * @param surroundColor
     *            the new surround color value
     */
    void setSurroundColor(ColorValueMonochrome surroundColor);
}
