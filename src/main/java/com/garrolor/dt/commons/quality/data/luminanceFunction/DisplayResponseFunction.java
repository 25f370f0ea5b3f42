package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.io.CSVWriter;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.Matrix;
import com.garrolor.dt.commons.math.function.FailsafeParabola;
import com.garrolor.dt.commons.math.function.Function;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.math.function.Parabola;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueConverter;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * A display response function consists of a list of {@link ColorValueMonochrome} and {@link LuminanceValue} pairs
 * ({@link DisplayResponseFunctionItem}), which represent the response of the luminance of a color or monochrome display
 * for a (more or less defined) gray ramp from minimal luminance value to the maximum luminance value. In the normal
 * case the driving levels will vary from 0% to 100% in a linear matter and for each driving level a luminance value
 * is known.
 *
 *
 */
@Entity
public class DisplayResponseFunction extends AbstractLuminanceFunction<ColorValueMonochrome> {

    /**
     * Relative driving levels (in percent) for the red, green and blue channels.
     *
     */
    public static class RGB {

        public static final RGB BLUE = new RGB(0.0d, 0.0d, 100.0d);
        public static final RGB GREEN = new RGB(0.0d, 100.0d, 0.0d);
        public static final RGB RED = new RGB(100.0d, 0.0d, 0.0d);

        public static final RGB WHITE = new RGB(100.0d, 100.0d, 100.0d);

        private final double blue;

        private final double green;

        private final double red;

        /**
         * Creates the driving levels, rounded to three decimal places.
         */
        public RGB(double rdlRed, double rdlGreen, double rdlBlue) {

            super();

            // Rounding keeps values like 49.99999 from being treated as different levels. For
            // example, 49.99999 becomes 50.0.
            this.red = BigDecimal.fromNumber(rdlRed).round(3).doubleValue();
            this.green = BigDecimal.fromNumber(rdlGreen).round(3).doubleValue();
            this.blue = BigDecimal.fromNumber(rdlBlue).round(3).doubleValue();
        }

        /**
         * @return the blueRdl
         */
        public final double getBlue() {

            return blue;
        }

        /**
         * @return the blueDrivingLevel
         */
        public final RelativeDrivingLevel getBlueRdl() {

            return createRelativeDrivingLevel(getBlue(), "blue");
        }

        /**
         * @return the greenRdl
         */
        public final double getGreen() {

            return green;
        }

        /**
         * @return the greenDrivingLevel
         */
        public final RelativeDrivingLevel getGreenRdl() {

            return createRelativeDrivingLevel(getGreen(), "green");
        }

        /**
         * @return the redRdl
         */
        public final double getRed() {

            return red;
        }

        /**
         * @return the redDrivingLevel
         */
        public final RelativeDrivingLevel getRedRdl() {

            return createRelativeDrivingLevel(getRed(), "red");
        }

        public final boolean isValid() {

            // The bounds are inclusive and checked on the already rounded values.
            if ((0.0d <= red) && (red <= 100.0d) && (0.0d <= green) && (green <= 100.0d) && (0.0d <= blue)
                    && (blue <= 100.0d)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {

            return String.format("R=%3.2f, G=%3.2f, B=%3.2f", red, green, blue);
        }

        public final double getBlueDrivingLevel() {

            return blue / 100.0d;
        }

        public final double getGreenDrivingLevel() {

            return green / 100.0d;
        }

        public final double getRedDrivingLevel() {

            return red / 100.0d;
        }

        protected final RelativeDrivingLevel createRelativeDrivingLevel(double rdl, String color) {

            RelativeDrivingLevel result;

            // Out-of-range levels are clamped to 0..100 with a warning, so a RelativeDrivingLevel
            // is always created. For example, -2 becomes 0.
            if (rdl < 0.0d) {
                LogHelper.warn(this, "rdl for color component %s is too small (=%s) -> will return 0d",
                               color, rdl);
                result = new RelativeDrivingLevel(0.0d);
            } else if (rdl > 100.0d) {
                LogHelper.warn(this, "rdl for color component %s is too high (=%s) -> will return 100d",
                               color, rdl);
                result = new RelativeDrivingLevel(100.0d);
            } else {
                result = new RelativeDrivingLevel(rdl);
            }

            return result;
        }
    }

    /**
     * The default surround color (8 bit value 155).
     */
    public static final ColorValueMonochrome DEFAULT_SURROUND_COLOR = ColorValueMonochrome.createFrom8Bit(155L);

    /**
     * Number of bytes written for the two color matrices when exporting.
     */
    public static final int EXPORTED_SIZE_COLOR_MATRICES = 72;

    /**
     * Unique Id.
     */
    private static final long serialVersionUID = 1L;

    private Boolean color;

    /**
     * The Blue response of the display.
     */
    private LuminanceValue blueResponse;

    /**
     * The Green response of the display.
     */
    private LuminanceValue greenResponse;

    /**
     * The response functions (for the 3 channels) used for luminance interpolation.
     */
    private transient Map<Rgb, Function> rgbFunctions;

    /**
     * The Red response of the display.
     */
    private LuminanceValue redResponse;

    /**
     * The luminance value converter used to convert color valued to luminance values and vice versa.
     */
    private transient LuminanceValueConverter luminanceValueConverter;

    /**
     * The surround color of the color display response function.
     */
    private ColorValueMonochrome surroundColorValue;

    /**
     * Creates a new, empty display response function.
     */
    public DisplayResponseFunction() {

        super();
    }

    public final CSVWriter addToCsv(CSVWriter writer) {

        writer.writeLine("DDL", "x", "y", "Y (cd/sqm)");
        for (LuminanceFunctionItem<ColorValueMonochrome> item : getLuminanceFunctionItemCollection()) {
            // The key is written as its 8-bit green component. Chromaticity columns stay empty for
            // monochrome values.
            if (item.getLuminanceValue().isColorValue()) {
                writer.writeLine(item.getKey().getColor(ColorDepth._8BIT).getGreen(),
                                 String.format("%.4f", item.getLuminanceValue().getX()),
                                 String.format("%.4f", item.getLuminanceValue().getY()),
                                 String.format("%.2f", item.getLuminanceValue().getCandelas()));
            } else {
                writer.writeLine(item.getKey().getColor(ColorDepth._8BIT).getGreen(), "", "",
                                 String.format("%.2f", item.getLuminanceValue().getCandelas()));
            }
        }
        writer.newLine();
        // The getters never return null, so these rows are always written, with placeholder values
        // when a response is unset.
        if (getRedResponse() != null) {
            writer.writeLine("Red", String.format("%.4f", getRedResponse().getX()),
                             String.format("%.4f", getRedResponse().getY()),
                             String.format("%.2f", getRedResponse().getCandelas()));
        }
        if (getGreenResponse() != null) {
            writer.writeLine("Green", String.format("%.4f", getGreenResponse().getX()),
                             String.format("%.4f", getGreenResponse().getY()),
                             String.format("%.2f", getGreenResponse().getCandelas()));
        }
        if (getBlueResponse() != null) {
            writer.writeLine("Blue", String.format("%.4f", getBlueResponse().getX()),
                             String.format("%.4f", getBlueResponse().getY()),
                             String.format("%.2f", getBlueResponse().getCandelas()));
        }
        writer.newLine();

        return writer;
    }

    @Override
    public DisplayResponseFunction clone() {

        return (DisplayResponseFunction) super.clone();
    }

    /**
     * Creates and returns a new adapted display response function object due to the given parameters.
     *
     * @param newMaximumLuminanceValue
     * @param ambientLightValue
     * @param isColor
     * @return
     */
    public final DisplayResponseFunction createAdaptedDisplayResponseFunction(
            LuminanceValue newMaximumLuminanceValue,
            LuminanceValue ambientLightValue,
            boolean isColor) {

        // This scales to the new maximum. For example, a new maximum of 200 cd/m² against a
        // current 400 cd/m² gives 0.5. For color, the factor is divided further by the reduction
        // factor.
        double luminanceFactor = newMaximumLuminanceValue.getCandelas() / getMaxLuminanceValue().getCandelas();
        if (isColor) {
            assert newMaximumLuminanceValue.isColorValue();
            assert this.isColor();
            luminanceFactor = luminanceFactor / this.getLuminanceReductionFactorForColorCorrection(newMaximumLuminanceValue);
        }

        // The clone keeps the original items, and each adapted item is put over the item with the
        // same key. Every put also clears the clone's caches.
        DisplayResponseFunction drf = clone();
        // Channel responses are adapted only when this function is color, regardless of isColor.
        // With isColor false the factor is not reduced.
        if (this.isColor()) {
            // Create the three adapted color channel responses.
            drf.setRedResponse(this.getRedResponse().multiply(luminanceFactor).sum(ambientLightValue));
            drf.setGreenResponse(this.getGreenResponse().multiply(luminanceFactor).sum(ambientLightValue));
            drf.setBlueResponse(this.getBlueResponse().multiply(luminanceFactor).sum(ambientLightValue));
        }

        // Adapt all luminance function items
        for (LuminanceFunctionItem<ColorValueMonochrome> item : getLuminanceFunctionItemCollection()) {
            drf.put(item.adapt(ambientLightValue, luminanceFactor));
        }
        return drf;
    }

    /**
     * Creates a parabola interpolation function for the given RGB channel of the adapted luminance values.
     *
     * @param rgb
     *            the RGB channel.
     * @return the function.
     * @throws FunctionException
     */
    public final Function createInterpolationFunction(Rgb rgb, LuminanceValue ambientLightValue,
            LuminanceValue targetLumMax) throws FunctionException {

        // Row 0 holds driving levels in percent and row 1 the adapted values. Both are sized by
        // size(), so every item fills exactly one column.
        Double[][] data = new Double[2][this.size()];
        double luminanceFactor = targetLumMax.getCandelas() / getMaxLuminanceValue().getCandelas();

        int i = 0;
        for (LuminanceFunctionItem<ColorValueMonochrome> item : getLuminanceFunctionItemCollection()) {
            data[0][i] = item.getKey().getPercentalValue();
            // These curves are built from adapted values and are not cached, unlike
            // getInterpolationFunction.
            LuminanceValue adaptedLuminanceValue = item.getLuminanceValue().adapt(ambientLightValue, luminanceFactor);
            if (rgb == Rgb.NONE) {
                data[1][i] = adaptedLuminanceValue.getCandelas();
            } else {
                // The channel value is taken from the converter's RGB split, so this needs a color
                // function.
                data[1][i] = getLuminanceValueConverter().toRGB(adaptedLuminanceValue)[rgb.getIndex()].doubleValue();
            }
            ++i;
        }

        return new Parabola(data);
    }

    /**
     * @return the blueResponse (will not be <code>null</code>)
     */
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "BLUE_CANDELAS")),
        @AttributeOverride(name = "x", column = @Column(name = "BLUE_X")),
        @AttributeOverride(name = "y", column = @Column(name = "BLUE_Y"))})
    @Embedded
    public LuminanceValue getBlueResponse() {

        // The invalid placeholder keeps callers free of null checks and makes isColor() false.
        if (blueResponse == null) {
            blueResponse = LuminanceValue.createInvalidValue();
        }

        return blueResponse;
    }

    /**
     * Correction factor used to correct a contrast value for a measured white value for one shot of the measured data.
     *
     * @return The correction factor.
     * @throws NoSuchElementException
     *             If there are no elements.
     */
    @Transient
    public final double getCorrectionFactor() {

        double maxValue = getMaxLuminanceValue().getCandelas();
        // The last key is the highest driving level. For example, a maximum of 410 cd/m² and a
        // last value of 400 cd/m² give 1.025. An empty map throws NoSuchElementException, and a
        // last value of 0 gives an infinite factor.
        double lastValue = getValueMap().get(getValueMap().lastKey()).getLuminanceValue().getCandelas();

        return maxValue / lastValue;
    }

    /**
     * @return the greenResponse (will not be <code>null</code>)
     */
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "GREEN_CANDELAS")),
        @AttributeOverride(name = "x", column = @Column(name = "GREEN_X")),
        @AttributeOverride(name = "y", column = @Column(name = "GREEN_Y"))})
    @Embedded
    public LuminanceValue getGreenResponse() {

        if (greenResponse == null) {
            greenResponse = LuminanceValue.createInvalidValue();
        }
        return greenResponse;
    }

    /**
     * Returns the cached interpolation function for given RGB channel
     *
     * @param rgb
     *            the RGB channel
     * @return the interpolation function.
     */
    @Transient
    public final Function getInterpolationFunction(Rgb rgb) throws FunctionException {

        // Curves are built once per channel and kept until onPut clears the map.
        if (!(getRgbFunctions().containsKey(rgb))) {
            getRgbFunctions().put(rgb, createInterpolationFunction(rgb));
        }

        return getRgbFunctions().get(rgb);
    }

    /**
     * To get an interpolated luminance value for a RDL that is not contained in the luminance function measured values
     * this function will use the related interpolation functions (luminance only, or one per color channel) that are
     * interpolating all measurement results and will then get the estimated values for the RDL value.
     *
     * @param relativeDrivingLevel
     *            the relative driving level (in percent)
     * @return the interpolated luminance value
     * @throws FunctionException
     */
    public final LuminanceValue getLuminaceForRelativeDrivingLevel(double relativeDrivingLevel)
        throws FunctionException {

        ColorValueMonochrome colorValue = ColorValueMonochrome.createFromPercental(relativeDrivingLevel);
        // A measured point is returned as is. Only driving levels in between are interpolated.
        if (getValueMap().containsKey(colorValue)) {
            return getValueMap().get(colorValue).getLuminanceValue();
        }

        if (!isColor()) {
            return new LuminanceValue(
                getInterpolationFunction(Rgb.NONE).valueAt(relativeDrivingLevel).doubleValue());
        } else {
            // A gray level drives all three channels equally, so each channel curve is evaluated
            // at the same percentage.
            return getLuminanceForRGB(new RGB(relativeDrivingLevel, relativeDrivingLevel,
                                              relativeDrivingLevel));
        }
    }

    /**
     * Gets the interpolated luminance value for the given channel driving levels.
     *
     * @param rgb
     *            the driving levels of the red, green and blue channels
     * @return the interpolated luminance value
     */
    public final LuminanceValue getLuminanceForRGB(RGB rgb) throws FunctionException {

        BigDecimal[] actualRGB = new BigDecimal[3];
        actualRGB[0] = BigDecimal.fromNumber(getInterpolationFunction(Rgb.RED).valueAt(rgb.getRedRdl().getValue()));
        actualRGB[1] = BigDecimal.fromNumber(getInterpolationFunction(Rgb.GREEN).valueAt(rgb.getGreenRdl().getValue()));
        actualRGB[2] = BigDecimal.fromNumber(getInterpolationFunction(Rgb.BLUE).valueAt(rgb.getBlueRdl().getValue()));

        return getLuminanceValueConverter().fromRGB(actualRGB);
    }

    /**
     * Gets the interpolation function for luminance values.
     *
     * @return the interpolation function.
     * @throws FunctionException
     * @throws NullPointerException
     *             If the function could not be build.
     */
    @Transient
    public final Function getLuminanceInterpolationFunction() throws FunctionException {

        return getInterpolationFunction(Rgb.NONE);
    }

    /**
     * In order to keep the contrast values for this and the adapted (surround) color display response factor again the
     * selected grey ramp needs to get adapted to the new ambient light level. Instead of adapting all values by the
     * same ambient light the color values need to get adapted by a higher level to compensate the system adaption.
     *
     * The implementation uses the {@link LuminanceValueConverter luminance value converter} to get big luminance
     * value reduction factors that will be applied equally to the 255,0,0; 0,255,0; 0,0,255 color combinations in
     * order to compensate the system adaptation.
     *
     * @param luminanceValue
     *            the luminance value in relation to a 255,255,255 as 100 percent.
     * @return the reduction factor to be applied to the luminance value of 255,0,0; 0,255,0; 0,0,255 color value
     *         combinations in order to compensate the system adaptation.
     */
    @Transient
    public final double getLuminanceReductionFactorForColorCorrection(LuminanceValue luminanceValue) {

        Verify.notNull("luminanceValue", luminanceValue);
        assert (luminanceValue.isColorValue());
        // When assertions are disabled, a monochrome value falls through to here and gets a
        // neutral factor of 1.
        if (!luminanceValue.isColorValue()) {
            return 1;
        }

        return getLuminanceValueConverter().getLuminanceReductionFactor(getMaxLuminanceValue(),
                                                                        luminanceValue.getX(),
                                                                        luminanceValue.getY()).doubleValue();
    }

    /**
     * Gets this function's luminance value converter.
     *
     * @return the converter
     */
    @Transient
    public final LuminanceValueConverter getLuminanceValueConverter() {

        // This throws IllegalStateException unless all three responses and all items are valid
        // color values.
        verifyIsColor("getLuminanceValueConverter()");

        if (luminanceValueConverter == null) {
            luminanceValueConverter = new LuminanceValueConverter(getRedResponse(), getGreenResponse(), getBlueResponse());
        }

        return luminanceValueConverter;
    }

    /**
     * @return the redResponse (will not be <code>null</code>)
     */
    @AttributeOverrides({@AttributeOverride(name = "candelas", column = @Column(name = "RED_CANDELAS")),
        @AttributeOverride(name = "x", column = @Column(name = "RED_X")),
        @AttributeOverride(name = "y", column = @Column(name = "RED_Y"))})
    @Embedded
    public LuminanceValue getRedResponse() {

        if (redResponse == null) {
            redResponse = LuminanceValue.createInvalidValue();
        }

        return redResponse;
    }

    /**
     * Gets the RGB values that where associated to a luminance value.
     *
     * @param luminance
     *            the luminance value
     * @return the {@link RGB} object containing the driving levels for R, G and B of that particular point in the grey
     *         ramp
     * @throws FunctionException
     *             if the driving levels could not be interpolated
     *
     */
    @Transient
    public final RGB getRGBForLuminance(LuminanceValue luminance) throws FunctionException {

        double rdlRed, rdlGreen, rdlBlue;
        if (!luminance.isColorValue()) {
            // For monochrome, the inverse of the luminance curve gives one driving level, which is
            // used for all three channels.
            rdlRed = getInterpolationFunction(Rgb.NONE).xValueAt(luminance.getCandelas());
            rdlGreen = rdlRed;
            rdlBlue = rdlRed;
        } else {
            // The target is split into channel values, and each channel curve is inverted on its
            // own.
            BigDecimal[] desiredRGB = getLuminanceValueConverter().toRGB(luminance);

            rdlRed = getInterpolationFunction(Rgb.RED).xValueAt(desiredRGB[0].doubleValue());

            rdlGreen = getInterpolationFunction(Rgb.GREEN).xValueAt(desiredRGB[1].doubleValue());

            rdlBlue = getInterpolationFunction(Rgb.BLUE).xValueAt(desiredRGB[2].doubleValue());
        }
        return new RGB(rdlRed, rdlGreen, rdlBlue);
    }

    /**
     * @return the surroundColorValue (will not be <code>null</code>)
     */
    @Embedded
    public ColorValueMonochrome getSurroundColorValue() {

        if (surroundColorValue == null) {
            // The default is stored, so it is also what gets persisted or exported later.
            surroundColorValue = DEFAULT_SURROUND_COLOR;
        }

        return surroundColorValue;
    }

    /**
     * Gets all color values contained in its gray ramp.
     *
     * Changes to the returned array do not affect this object.
     *
     * @return the color values
     */
    @Transient
    public final ColorValueMonochrome[] grayRampColorValues() {

        Set<ColorValueMonochrome> keySet = getValueMap().keySet();
        // A new array is returned, so callers can change it freely.
        return keySet.toArray(new ColorValueMonochrome[keySet.size()]);
    }

    /**
     * Checks if this is a color display response function (that is valid if red, green, blue are set red, green and
     * blue channels can be seen as the primaries for the available colors.
     *
     * @return true if this is a color display system, false if not
     */
    @Transient
    public final boolean isColor() {

        if (color == null) {
            // Fields are read directly rather than through the getters, because the getters would
            // store an invalid placeholder as a side effect. The result is cached until onPut or
            // preSetColorResponse clears it.
            color = (redResponse != null) && redResponse.isValid() && (greenResponse != null) && greenResponse.isValid()
                    && (blueResponse != null) && blueResponse.isValid() && redResponse.isColorValue() && greenResponse.isColorValue()
                    && blueResponse.isColorValue();

            // The loop stops at the first item that is not a color value, which leaves the cached
            // flag false.
            for (Iterator<LuminanceValue> iter =getLuminanceValueIterator(); ( color)  && iter.hasNext(); ) {
                color = iter.next().isColorValue();
            }
        }
        return color;
    }

    /**
     * Checks if this color display response function is valid.
     *
     * @return true if it is valid, false if not
     */
    @Transient
    public final boolean isColorResponseValid() {

        if (!isColor()) {
            LogHelper.info(this, "This is not a color display response function -> return false");
            return false;
        }

        LuminanceValue measuredWhite;
        try {
            measuredWhite = getMaxLuminanceValue();
        } catch (NoSuchElementException e) {
            LogHelper.warn(this, "No measured white luminance value -> return false");
            return false;
        }
        // A reduction factor of at least 0.99 means the measured white needs at most about 1 %
        // correction to fit the primaries.
        if (getLuminanceReductionFactorForColorCorrection(measuredWhite) >= 0.99) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Is the desired luminance value possible regarding to its RGB and driving levels?
     *
     * @param luminance
     *            the desired {@link LuminanceValue} for which it should be checked if it is possible or not.
     * @return false if the driving levels (R, G, B) for this desired luminance value is too low or too high, >= 0 and
     *         <= 100 percent, otherwise true.
     */
    @Transient
    public final boolean isDesiredLuminanceValuePossible(LuminanceValue luminance) {

        boolean result;

        try {
            RGB rgb = getRGBForLuminance(luminance);
            // The RGB constructor rounds to three decimals, so a result of 100.0004 % counts as
            // valid, while 100.001 % does not.
            result = rgb.isValid();
        } catch (FunctionException e) {
            result = false;
        }

        return result;
    }

    /**
     * Checks if this is a valid luminance function, that the values are at least monotonic increasing or decreasing.
     *
     * @return true if it is valid, false if not
     */
    @Transient
    public final boolean isValid() {

        return isMonotonic(true, true);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        super.readExternal(in);

        // The read order must match writeExternal exactly: super state, version, red, green, blue,
        // function cache, surround. The color flag and converter are rebuilt lazily.
        ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);

        redResponse = (LuminanceValue) in.readObject();
        greenResponse = (LuminanceValue) in.readObject();
        blueResponse = (LuminanceValue) in.readObject();
        rgbFunctions = (Map<Rgb, Function>) in.readObject();
        surroundColorValue = (ColorValueMonochrome) in.readObject();
    }

    /**
     * Sets the blue response of the display.
     *
     * @param blueResponse
     */
    public void setBlueResponse(LuminanceValue blueResponse) {

        preSetColorResponse(blueResponse);

        this.blueResponse = blueResponse;
    }

    /**
     * Sets the green response of the display.
     *
     * @param greenResponse
     */
    public void setGreenResponse(LuminanceValue greenResponse) {

        preSetColorResponse(greenResponse);

        this.greenResponse = greenResponse;
    }

    /**
     * Sets the red response of the display.
     *
     * @param redResponse
     */
    public void setRedResponse(LuminanceValue redResponse) {

        preSetColorResponse(redResponse);

        this.redResponse = redResponse;
    }

    /**
     * @param surroundColorValue
     *            the surroundColorValue that has been used to get the values
     */
    public void setSurroundColorValue(ColorValueMonochrome surroundColorValue) {

        this.surroundColorValue = surroundColorValue;
    }

    @Override
    public boolean valueEquals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (!super.valueEquals(obj)) {
            return false;
        }

        if (!(getClass().equals(obj.getClass()))) {
            return false;
        }

        DisplayResponseFunction other = (DisplayResponseFunction) obj;

        // Only the three channel responses are compared here. The surround color and the caches
        // are not part of value equality.
        if (blueResponse == null) {
            if (other.blueResponse != null) {
                return false;
            }
        } else if (!blueResponse.equals(other.blueResponse)) {
            return false;
        }

        if (greenResponse == null) {
            if (other.greenResponse != null) {
                return false;
            }
        } else if (!greenResponse.equals(other.greenResponse)) {
            return false;
        }

        if (redResponse == null) {
            if (other.redResponse != null) {
                return false;
            }
        } else if (!redResponse.equals(other.redResponse)) {
            return false;
        }

        return true;
    }

    public final void verifyIsColor(String info) throws IllegalStateException {

        if (!isColor()) {
            throw new IllegalStateException(String.format("Method %s may only be "
                + "called if this is a color DisplayResponseFunction!", info));
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {

        super.writeExternal(out);

        ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);

        // readExternal reads these fields back in this order.
        out.writeObject(redResponse);
        out.writeObject(greenResponse);
        out.writeObject(blueResponse);
        out.writeObject(rgbFunctions);
        out.writeObject(surroundColorValue);
    }

    /**
     * Writes the luminance and channel values of this function and its color matrices into the given buffer.
     *
     * @param buffer
     * @param entries
     * @param lumOffset
     * @param redOffset
     * @param greenOffset
     * @param blueOffset
     * @param matrixOffset
     * @throws FunctionException
     */
    public final void export(ByteBuffer buffer, int entries, int lumOffset, int redOffset, int greenOffset,
            int blueOffset, int matrixOffset) throws FunctionException {

        final LuminanceValueConverter converter = isColor() ? getLuminanceValueConverter() : null;
        double rdl;
        LuminanceValue luminance;
        int index;
        for (int i = 0; i < entries; ++i) {
            // The first entry maps to 0 and the last to 1. For example, with 256 entries, i = 255
            // gives 1.0 and i = 128 gives about 0.502.
            rdl = i / (double) (entries - 1);
            // Each entry takes 4 bytes (one float or int), so entry i sits at offset + 4 * i. For
            // example, i = 255 sits at offset + 1020.
            index = i << 2;

            luminance = getLuminaceForRelativeDrivingLevel(rdl * 100);
            buffer.putFloat(lumOffset + index, (float) luminance.getCandelas());

            if (converter != null) {
                BigDecimal[] rgb = converter.toRGB(luminance);

                buffer.putFloat(redOffset + index, rgb[0].floatValue());
                buffer.putFloat(greenOffset + index, rgb[1].floatValue());
                buffer.putFloat(blueOffset + index, rgb[2].floatValue());

            } else {
                // Without a converter, -1 as an int fills every channel slot in place of a float
                // value.
                buffer.putInt(redOffset + index, -1);
                buffer.putInt(greenOffset + index, -1);
                buffer.putInt(blueOffset + index, -1);
            }
        }
        // Channel floats above are written at absolute offsets, which leave the position alone;
        // the matrices are written relative to the position set here, so this step must come
        // before putMatrix.
        buffer.position(matrixOffset);
        if (converter == null) {
            // 72 bytes is two 3x3 float matrices (2 * 9 * 4). Filling them with 0xff makes the
            // first int at matrixOffset read as -1, which is the marker importData uses to tell a
            // monochrome export from a color one.
            for (int i = 0; i < EXPORTED_SIZE_COLOR_MATRICES; ++i) {
                buffer.put((byte) 0xff);
            }
        } else {
            Matrix xyzMatrix = converter.getMatrixXYZ();
            // Instead of converting from xyY to RGB we simply pass a matrix that contains the managed color space,
            // such that
            // for (M * C = Y): M_inv * Y = C
            putMatrix(buffer, xyzMatrix);
            putMatrix(buffer, xyzMatrix.invers());
        }
    }

    /**
     * Creates a display response function from data written by {@link #export}.
     *
     * @param buffer
     * @param entries
     * @param lumOffset
     * @param redOffset
     * @param greenOffset
     * @param blueOffset
     * @param matrixOffset
     */
    public final static DisplayResponseFunction importData(final ByteBuffer buffer, final int entries,
            final int lumOffset, final int redOffset, final int greenOffset, final int blueOffset,
            final int matrixOffset) {

        DisplayResponseFunction drf = new DisplayResponseFunction();
        final LuminanceValueConverter converter;

        // A buffer that ends at or before matrixOffset is treated as monochrome data without
        // matrices.
        if (buffer.capacity() > matrixOffset) {
            buffer.position(matrixOffset);
            // Reading the matrix moves the buffer position, while the marker check below uses an
            // absolute read at matrixOffset. The matrix is therefore read even when it turns out
            // to be the 0xff filler.
            Matrix xyzMatrix = drf.getMatrix(buffer);
            if (buffer.getInt(matrixOffset) != -1) {

                converter = new LuminanceValueConverter(xyzMatrix);
                // The primaries are rebuilt by converting unit RGB vectors, so that isColor() can
                // become true for the imported function.
                drf.setRedResponse(converter.fromRGB(new BigDecimal[] {new BigDecimal(1.0),
                    new BigDecimal(0.0), new BigDecimal(0.0)}));
                drf.setGreenResponse(converter.fromRGB(new BigDecimal[] {new BigDecimal(0.0),
                    new BigDecimal(1.0), new BigDecimal(0.0)}));
                drf.setBlueResponse(converter.fromRGB(new BigDecimal[] {new BigDecimal(0.0),
                    new BigDecimal(0.0), new BigDecimal(1.0)}));

            } else {
                converter = null;
            }
        } else {
            converter = null;
        }

        double rdl;
        int index;
        ColorValueMonochrome colorValue;
        float candelas;
        LuminanceValue luminanceValue;
        for (int i = 0; i < entries; ++i) {
            // This must use the same spacing as export so that entry i maps back to the same
            // driving level.
            rdl = i / (double) (entries - 1);
            index = i << 2;
            colorValue = ColorValueMonochrome.createFromRdl(rdl);
            candelas = buffer.getFloat(lumOffset + index);
            if (converter != null) {
                BigDecimal[] rgb = new BigDecimal[3];
                rgb[0] = new BigDecimal(buffer.getFloat(redOffset + index));
                rgb[1] = new BigDecimal(buffer.getFloat(greenOffset + index));
                rgb[2] = new BigDecimal(buffer.getFloat(blueOffset + index));

                // In the color case the luminance comes from the three channel values alone.
                luminanceValue = converter.fromRGB(rgb);

            } else {
                luminanceValue = new LuminanceValue(candelas);
            }

            drf.put(colorValue, luminanceValue);
        }
        return drf;
    }

    private Matrix getMatrix(ByteBuffer buffer) {

        BigDecimal[][] matrixValues = new BigDecimal[3][3];
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                // This reads nine floats in row order from the current position, matching
                // putMatrix.
                matrixValues[row][column] = new BigDecimal(buffer.getFloat());
            }
        }
        return new Matrix(matrixValues);
    }

    /**
     * Creates a failsafe parabola interpolation function for given RGB channel
     *
     * @param rgb
     *            the RGB channel
     * @return the interpolation function
     * @throws FunctionException
     *             if an error occurs during interpolation.
     */
    protected final Function createInterpolationFunction(Rgb rgb) throws FunctionException {

        // Row 0 holds driving levels in percent. Row 1 holds candelas for NONE, or the value of
        // the selected channel otherwise.
        Double[][] data = new Double[2][this.size()];

        int i = 0;
        for (LuminanceFunctionItem<ColorValueMonochrome> item : getLuminanceFunctionItemCollection()) {
            data[0][i] = item.getKey().getPercentalValue();

            if (rgb == Rgb.NONE) {
                data[1][i] = item.getLuminanceValue().getCandelas();
            } else {
                data[1][i] = getLuminanceValueConverter()
                    .toRGB(item.getLuminanceValue())[rgb.getIndex()].doubleValue();
            }
            // The column index follows the sorted iteration order, so x values are increasing when
            // passed to the parabola.
            ++i;
        }

        return new FailsafeParabola(data);
    }

    /**
     * Create a color based luminance function item.
     *
     * @param key
     *            The key of the new item.
     * @param value
     *            The value of the new item.
     * @return The new item.
     */
    @Override
    protected final LuminanceFunctionItem<ColorValueMonochrome> createLuminanceFunctionItem(
            ColorValueMonochrome key,
            LuminanceValue value) {

        // Items of this function are always DisplayResponseFunctionItem, matching the persisted
        // target entity.
        return new DisplayResponseFunctionItem(key, value);
    }

    @Override
    @Deprecated
    @OneToMany(targetEntity = DisplayResponseFunctionItem.class,
        cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @Sort(type = SortType.NATURAL)
    protected SortedSet<LuminanceFunctionItem<ColorValueMonochrome>> getLuminanceFunctionItems() {

        return super.doGetLuminanceFunctionItems();
    }

    @Override
    protected void onPut(LuminanceFunctionItem<ColorValueMonochrome> item) {

        super.onPut(item);

        // Any new item changes both the color check and every interpolation curve, so both caches
        // are dropped and rebuilt lazily.
        color = null;
        rgbFunctions = null;
    }

    /**
     * Preparational method for all setters for red, green and blue channel.
     *
     * @param value
     *            the luminance value to be set
     */
    protected final void preSetColorResponse(LuminanceValue value) {

        // Null or invalid values may be set, because they just make isColor() false. A valid value
        // must be a color value.
        if (value != null && value.isValid()) {
            value.verifyIsColorValue();
        }

        // The converter is built from the three responses, so it must be rebuilt after any of them
        // changes.
        luminanceValueConverter = null;
        color = null;
    }

    /**
     * @return the cache of interpolation functions per channel (created lazily)
     */
    @Transient
    private Map<Rgb, Function> getRgbFunctions() {

        if (rgbFunctions == null) {
            rgbFunctions = new HashMap<Rgb, Function>();
        }

        return rgbFunctions;
    }

    private void putMatrix(ByteBuffer buffer, Matrix matrix) {

        // Only 3x3 matrices are expected, so each call writes 36 bytes and two calls fill
        // EXPORTED_SIZE_COLOR_MATRICES.
        assert matrix.getRowCount() == 3;
        assert matrix.getColumnCount() == 3;
        for (int row = 0; row < matrix.getRowCount(); ++row) {
            for (int column = 0; column < matrix.getColumnCount(); ++column) {
                buffer.putFloat(matrix.getValue(row, column).floatValue());
            }
        }
    }
}
