package com.garrolor.dt.quality.measurement;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.AbstractLuminanceFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * The Class AbstractColorValueResponseMeasurement.
 */
public abstract class AbstractColorValueResponseMeasurement<T extends AbstractLuminanceFunction<?>> implements
        ColorValueResponseMeasurement<T> {

    /** The color measurement enabled. */
    private final boolean colorMeasurementEnabled;

    /** The current color value. */
    private ColorValue currentColorValue;

    /** The luminance correction state. */
    private LuminanceCorrectionState luminanceCorrectionState;

    /** The surround color. */
    private ColorValueMonochrome surroundColor = DisplayResponseFunction.DEFAULT_SURROUND_COLOR;

    /**
     * Instantiates a new abstract color value response measurement.
     * 
     * @param colorMeasurementEnabled
     *            the color measurement enabled
     */
    public AbstractColorValueResponseMeasurement(final boolean colorMeasurementEnabled) {
        super();
        this.colorMeasurementEnabled = colorMeasurementEnabled;
    }

    /**
     * @{ Overwrites ColorValueResponseMeasurement
     */
    @Override
    public final ColorValueMonochrome getSurroundColor() {
        return this.surroundColor;
    }

    @Override
    public final void measureColorResponse() throws ResourceException, MeasurementException {
        // When color measurement was disabled at construction, this is a no-op and
        // doMeasureColorResponse is never called.
        if (isColorMeasurementEnabled()) {
            doMeasureColorResponse();
        }
    }

    @Override
    public final void setColorValue(final ColorValue colorValue) throws ResourceException {
        // The value is recorded before drawing, so if doSetColor throws, verifyColorValueIsSet
        // will still treat this color as set.
        this.currentColorValue = colorValue;
        doSetColor(colorValue);
    }

    @Override
    public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState) {
        this.luminanceCorrectionState = luminanceCorrectionState;
    }

    @Override
    public final void setSurroundColor(final ColorValueMonochrome surroundColor) {
        this.surroundColor = surroundColor;
    }

    /**
     * Do measure color response.
     * 
     * @throws ResourceException
     *             the resource exception
     * @throws MeasurementException
     *             the measurement exception
     */
    protected abstract void doMeasureColorResponse() throws ResourceException, MeasurementException;

    /**
     * Do set color.
     * 
     * @param colorValue
     *            the color value
     * @throws ResourceException
     *             the resource exception
     */
    protected abstract void doSetColor(final ColorValue colorValue) throws ResourceException;

    /**
     * Gets the current color value.
     * 
     * @return the current color value
     */
    protected final ColorValue getCurrentColorValue() {
        return this.currentColorValue;
    }

    /**
     * Gets the luminance correction state.
     * 
     * @return the luminance correction state
     */
    protected final LuminanceCorrectionState getLuminanceCorrectionState() {
        // If the state was never set, this fails under enabled assertions. Otherwise it falls back
        // to DISABLED and stores it, so later calls keep returning DISABLED until a state is set.
        if (this.luminanceCorrectionState == null) {
            assert false : "LuminanceCorrectionState has not been initialized yet.";
            this.luminanceCorrectionState = LuminanceCorrectionState.DISABLED;
        }
        return this.luminanceCorrectionState;
    }

    /**
     * Verify color value is set.
     * 
     * @param colorValue
     *            the color value
     * @throws ResourceException
     *             the resource exception
     */
    protected final void verifyColorValueIsSet(final ColorValue colorValue) throws ResourceException {
        // colorValue must not be null. On a mismatch, assertions fail when enabled. Otherwise the
        // color is drawn again and the thread waits 500 ms before returning.
        if (!colorValue.equals(getCurrentColorValue())) {
            assert false : "The color value " + colorValue + " was not set.";
            setColorValue(colorValue);
            ThreadHelper.interruptableSleep(500);
        }
    }

    /**
     * Checks if is color measurement enabled.
     * 
     * @return true, if is color measurement enabled
     */
    private boolean isColorMeasurementEnabled() {
        return this.colorMeasurementEnabled;
    }
}
