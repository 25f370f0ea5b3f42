package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * PatternGenerator interface for all pattern generator.
 */
public interface PatternGenerator {

    /**
     * Disposes all used resources
     * @throws ResourceException if an error occurs
     */
    void dispose() throws ResourceException;

    /**
     * Draws the given testpattern using the internal selected color depth
     * @param testpattern
     * @throws ResourceException if an error occurs
     */
    void draw(Testpattern testpattern) throws ResourceException;

    /**
     * The image generator asks its consumer; the VTG generator always reports COLOR.
     */
    ColorType getColorType();

    PatternGeneratorSetting getPatternGeneratorSetting();

    /**
     * The visible flag of this state decides whether the image generator creates graphics at all.
     */
    PatternGeneratorState getPatternGeneratorState();

    PatternGeneratorType getPatternGeneratorType();

    /**
     * Gets the performance factor multiplier for this generator.
     *
     * @return the performance factor
     */
    double getPerformanceFactor();

    /**
     * Tests if the given testpattern can be drawn with this PatternGenerator.
     *
     * @param testpattern the testpattern to draw
     * @return true if testpattern is supported, false if not
     */
    boolean isTestpatternSupported(Testpattern testpattern);

    /**
     * The depth is used for graphics adapters created on later draws.
     */
    void setColorDepth(ColorDepth colorDepth);

    /**
     * Sets whether a measurement device placement is active.
     *
     * @param placement true if there is a measurement device, else false
     */
    void setMeasurementDevicePlacementActive(boolean placement);

    /**
     * Any multiplier other than 1, inversion, flip, mirror or a non-zero rotation makes an image
     * transformation necessary.
     */
    void setPatternGeneratorSetting(PatternGeneratorSetting setting);

    /**
     * Sets a state to the PatGen.
     *
     * @param patgenState the PatGen state to set
     * @return the resulting PatGen state
     * @throws ResourceException if an error occurs
     */
    PatternGeneratorState setPatternGeneratorState(PatternGeneratorState patgenState) throws ResourceException;

    /**
     * Resizes the bounds.
     */
    void resizeBounds();

}
