package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.Testpattern;

import java.awt.Point;

/**
 * A testpattern that allows adaptation of some of it parameters so that automatic A/D calibration can be performed
 * in the test NG.
 * 
 */

public interface AdaptableMeasurementPattern extends Testpattern {

    /**
     * Sets the position of the measurement square relative to the picture.
     * Needed from the test NG to consider changes like editor display size.
     * @param position Position of the measurement.
     */
    void setMeasurementPosition(final MeasurementSquarePosition position);
    
    /**
     * The color of the measurement square to allow automatic detection of the calibration area.
     * @param colorValue Value of the color of the measurement square/rectangle.
     */
    void setMeasurementSquareColor(final ColorValue colorValue);
    
    /**
     * The color of the background.
     * This color value is used because of image convert functionality in the DVI-generator.
     * @param colorValue Value of the background color.
     */
    void setBackgroundColor(final ColorValue colorValue);

    /** 
     * The position of the measurement square relative to the testpattern.
     * This position is set from the test patern generator according 
     * to the defaults of the testpattern or the acknowledge mode.
     * The testpattern instance does not need further consideration of its own default setting 
     * @return The measurement square position.
     */
    MeasurementSquarePosition getMeasurementPosition();
    
    /**
     * The position of the measurement calibration area.
     * The testpattern needs to set the measurement square itself or draw it right after the default generation
     * to guarantee that the measurement can be performed even if the user selects protection window in acknowledgemode.  
     * @return The center of the measurement square.
     */
    Point getMeasurementSquareCenter();
    
    /**
     * The current color of the calibration square.
     * The testpattern can set the color itself and has the freedom to set it according to its specific teststimuli.
     * @return Actual value of the measurement square color.
     */
    ColorValue getMeasurementSquareColor();
    
}
