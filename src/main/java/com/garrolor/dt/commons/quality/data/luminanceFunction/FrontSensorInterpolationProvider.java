package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.math.function.FailsafeParabola;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

/**
 * Provides a mechanism to create the interpolation function that is used for the calculation
 * of the front sensor value from the provided FLC setting.
 */
public class FrontSensorInterpolationProvider {
    
    
    private final FrontSensorReferenceFunctionPair frontSensorReferenceFunctionPair;
    /**
     * Parabola through the second reference function's points. It is built on first use and kept
     * for the provider's lifetime.
     */
    private FailsafeParabola secondInterpolationFunction;
    
    
    /**
     * Creates a new Interpolation Provider.
     * 
     * @param frontSensorReferenceFunctionPair The reference functions, based on 
     * which the interpolation function should be created.
     */
    public FrontSensorInterpolationProvider(FrontSensorReferenceFunctionPair frontSensorReferenceFunctionPair){
        this.frontSensorReferenceFunctionPair = frontSensorReferenceFunctionPair;
    }

    /**
     * Creates the interpolation function for the given backlight control value.
     * Each point of the first reference function is moved towards the point of
     * the second reference function with the same relative luminance, weighted
     * by the position of the backlight control value between the two reference
     * backlight control values.
     *
     * @param backlightControlValue The backlight control value.
     * @return The interpolation function.
     * @throws FunctionException If the function could not be created.
     */
    public final FailsafeParabola createInterpolationFunction(long backlightControlValue) throws FunctionException {
        // 0 at the first reference backlight value, 1 at the second. Values outside give factors
        // below 0 or above 1 and extrapolate.
        double backlightPercentage = getBacklightPercentage(backlightControlValue);
        // Sized by size(), so the item collection must hold exactly that many items.
        Double[][] values = new Double[2][getFirstReferenceFunction().size()];
        int dataIndex = 0;
        for (LuminanceFunctionItem<Double> item : getFirstReferenceFunction().getLuminanceFunctionItemCollection()) {
            double lowerX = item.getKey().doubleValue();
            double lowerY = item.getLuminanceValue().getCandelas();
            double percentage = calculatePercentage(getFirstReferenceFunction(), item.getLuminanceValue());
            double upperX = calculateKey(getSecondReferenceFunction(), percentage);
            double upperY = getSecondInterpolationFunction().valueAt(upperX);
            double x = lowerX + (upperX - lowerX) * backlightPercentage;
            double y;
            // Equal x would make the slope divide by zero, so y is interpolated directly.
            if (upperX == lowerX) {
                y = lowerY + (upperY - lowerY) * backlightPercentage;
            } else {
                // point on the line through the lower and the upper point
                double m = (upperY - lowerY) / (upperX - lowerX);
                double b = lowerY - m * lowerX;
                y = x * m + b;
            }
            values[0][dataIndex] = x;
            values[1][dataIndex] = y;
            dataIndex++;
        }
        return new FailsafeParabola(values);
    }

    /**
     * Returns the key at the given relative position between the min and the max key.
     */
    private double calculateKey(FrontSensorReferenceFunction function, double percentage) {
        double maxKey = function.getMaxKey().doubleValue();
        double minKey = function.getMinKey().doubleValue();
        return minKey + (maxKey - minKey) * percentage;
    }

    /**
     * Returns the relative position (0 - 1) of the luminance value between the
     * min and the max luminance of the function.
     */
    private double calculatePercentage(FrontSensorReferenceFunction function, LuminanceValue luminanceValue) {
        double candelas = luminanceValue.getCandelas();
        double minCandelas = function.getMinLuminanceValue().getCandelas();
        double maxCandelas = function.getMaxLuminanceValue().getCandelas();
        return (candelas - minCandelas) / (maxCandelas - minCandelas);
    }

    private final FailsafeParabola createFailsafeParabola(FrontSensorReferenceFunction function)
            throws FunctionException {
        Double[][] dataArray = new Double[2][function.size()];
        int index = 0;
        for (LuminanceFunctionItem<Double> item : function.getLuminanceFunctionItemCollection()) {
            // Key becomes x and candelas become y, in collection order.
            dataArray[0][index] = item.getKey();
            dataArray[1][index] = item.getLuminanceValue().getCandelas();
            index++;
        }
        return new FailsafeParabola(dataArray);
    }

    /**
     * Returns the relative position of the backlight control value between the
     * reference backlight control values of the two reference functions.
     */
    private double getBacklightPercentage(long backlightControlValue) {
        long firstBacklightControlValue = getFirstReferenceFunction().getReferenceBacklightControlValue();
        long secondBacklightControlValue = getSecondReferenceFunction().getReferenceBacklightControlValue();
        // The cast makes this a floating division. Example: references 100 and 200 with a value of
        // 150 give 0.5, and 250 gives 1.5.
        return (double) (backlightControlValue - firstBacklightControlValue)
                / (secondBacklightControlValue - firstBacklightControlValue);
    }

    private final FrontSensorReferenceFunction getFirstReferenceFunction() {
        return getFrontSensorReferenceFunctionPair().getFirstFrontSensorReferenceFunction();
    }

    private FrontSensorReferenceFunctionPair getFrontSensorReferenceFunctionPair() {
        return frontSensorReferenceFunctionPair;
    }

    private final FailsafeParabola getSecondInterpolationFunction() throws FunctionException {
        if (secondInterpolationFunction == null) {
            secondInterpolationFunction = createFailsafeParabola(getFrontSensorReferenceFunctionPair()
                    .getSecondFrontSensorReferenceFunction());
        }
        return secondInterpolationFunction;
    }

    private final FrontSensorReferenceFunction getSecondReferenceFunction() {
        return getFrontSensorReferenceFunctionPair().getSecondFrontSensorReferenceFunction();
    }
}
