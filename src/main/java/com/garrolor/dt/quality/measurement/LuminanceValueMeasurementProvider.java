package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * The Interface LuminanceValueMeasurementProvider represents a measurement that
 * provides measured luminance values.
 */
public interface LuminanceValueMeasurementProvider extends
        ColorValueResponseMeasurement<DisplayResponseFunction> {

    /**
     * Measures the luminance value for the given {@link ColorValue}.
     * 
     * @param source
     *            the source
     * @return the luminance value
     * @throws ResourceException
     */
    LuminanceValue measure(ColorValueMonochrome source) throws ResourceException;

    /**
     * Measures the minimum luminance value for the given {@link ColorValue}.
     * 
     * @param source
     *            the source
     * @return the luminance value
     * @throws MeasurementException
     * @throws ResourceException
     */
    LuminanceValue ringBufferMinMeasurement(ColorValueMonochrome source) throws MeasurementException,
            ResourceException;
}
