/*
 * Checks a display response function for monotonic behaviour. It first requires the gray luminance
 * values to be strictly increasing. If they are, and the function reports a valid colour response,
 * each RGB channel is checked the same way. Each luminance value is converted to RGB, and only the
 * chosen channel is compared. A channel that is not strictly increasing only produces a warning
 * log, and the function itself is left unchanged.
 */
package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.Rgb;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Abstract class for validate {@link DisplayResponseFunction}
 */
public abstract class AbstractDisplayResponseFunctionValidator extends AbstractLuminanceFunctionValidator<ColorValueMonochrome> {

	/**
	 * Constructor
	 *
	 * @param displayResponseFunction
	 */
	public AbstractDisplayResponseFunctionValidator(DisplayResponseFunction displayResponseFunction) {
		super(displayResponseFunction);
	}

	/**
	 *
	 * @return <code>true</code> if gray response luminanceFunction is monotonic
	 */
	public final boolean isValid() {
		// Delegates to the function's own monotonicity check with both flags true.
		return getDisplayResponseFunction().isMonotonic(true, true);
	}

	@Override
	public final DisplayResponseFunction getValidatedLuminanceFunction() {
		// Relies on the clone of the constructor's DisplayResponseFunction keeping that runtime
		// type.
		return (DisplayResponseFunction) super.getValidatedLuminanceFunction();
	}

	/**
	 * Verify color response is valid.
	 * This method works only if {@link #isValid()} returns <code>true</code>
	 * and {@link DisplayResponseFunction#isColorResponseValid()} returns <code>true</code>.
	 */
	public final void verifyRGBRamp() {
		if (isValid() && getDisplayResponseFunction().isColorResponseValid()) {
			for (final Rgb color : Rgb.values()) {
				// NONE has no channel index; the comparator asserts indices 0 to 2.
				if (color != Rgb.NONE) {
					// A fresh iterator is taken for each colour, because one pass consumes it.
					Iterator<LuminanceValue> colorRamp = getDisplayResponseFunction().getLuminanceValueIterator();
					// The flags mean increasing and strictly, as in the base class's isMonotonic.
					if (!DTMath.isMonotonic(true, true, getColorComparator(color), colorRamp))
						LogHelper.warn(this, new StringBuilder("the luminance values are strictly monotonic increasing, but the ")
							.append(color).append(" color ramp isn't.").toString());
				}
			}
		}
	}

	protected final DisplayResponseFunction getDisplayResponseFunction() {
		// This cast holds because the constructor accepts only a DisplayResponseFunction, which
		// becomes the base class's final field.
		return (DisplayResponseFunction) getLuminanceFunction();
	}

	private Comparator<LuminanceValue> getColorComparator(final Rgb rgb) {
		final class ColorRGBComparator implements Comparator<LuminanceValue> {
			private final DisplayResponseFunction drf;
			private final Rgb rgb;

			ColorRGBComparator(DisplayResponseFunction drf, Rgb rgb) {
				this.drf = drf;
				this.rgb = rgb;
			}

			@SuppressWarnings("hiding")
			@Override
			public int compare(LuminanceValue luminanceValue1, LuminanceValue luminanceValue2) {
				// These assertions run only when the JVM is started with assertions enabled.
				assert luminanceValue1.isColorValue();
				assert luminanceValue2.isColorValue();
				assert drf.isColorResponseValid();
				assert rgb.getIndex() >= 0 && rgb.getIndex() <= 2;
				BigDecimal[] lv1 = drf.getLuminanceValueConverter().toRGB(luminanceValue1);
				BigDecimal[] lv2 = drf.getLuminanceValueConverter().toRGB(luminanceValue2);
				// For example, with index 1 and RGB arrays [0.2, 0.5, 0.1] and [0.3, 0.4, 0.2],
				// this compares 0.5 with 0.4 and returns a positive value.
				return lv1[rgb.getIndex()].compareTo(lv2[rgb.getIndex()]);
			}
		}
		// The comparator captures the current function and channel, so every comparison uses that
		// function's converter.
		return new ColorRGBComparator(getDisplayResponseFunction(), rgb);
	}
}
