/*
 * Pairs one point with a map from gray level to measured luminance. The given map is stored by
 * reference, so changes made through getLuminances or by the caller are shared.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.verifier.Verify;

import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * Beschreibt eine Position des Messbildes und der dort gemessenen Luminanzwerte bei unterschiedlichen
 * Eingangswerten insbesondere Gray-Levels.
 */
public class LCMeasurementItem {

	// ----- fields

	private final Map<ColorValueMonochrome, LuminanceValue> luminances;
	private final Point point;

	// ===== constructors

	public LCMeasurementItem (final Map<ColorValueMonochrome, LuminanceValue> luminances, final Point point) {
		// The map is checked, while the point is stored unchecked.
		Verify.notNull("luminances", luminances);

		this.luminances = luminances;
		this.point = point;
	}

	public LCMeasurementItem (final Point point) {
		// Starts with an empty mutable map so addValue can fill it.
		this(new HashMap<ColorValueMonochrome, LuminanceValue>(), point);
	}

	// ===== methods

	public final void addValue (final ColorValueMonochrome ddl, final LuminanceValue luminance) {
		// Adding a gray level that is already present replaces its earlier luminance.
		luminances.put(ddl, luminance);
	}

	public final LuminanceValue getLuminance (final ColorValueMonochrome ddl) {
		// Returns null for a gray level that was never added.
		return luminances.get(ddl);
	}

	public final Map<ColorValueMonochrome, LuminanceValue> getLuminances () {
		return luminances;
	}

	public final Point getPoint () {
		return point;
	}
}
