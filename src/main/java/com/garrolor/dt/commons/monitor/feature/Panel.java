/*
 * Models a display panel as a function from an image signal to the luminance it produces. Signal
 * values are scaled from the panel's input range to relative driving levels from 0 to 100. They
 * are then passed to a display response function chosen by the signal's position. A missing or
 * centre position uses the native response. Otherwise a measured uniformity response for that
 * exact point is used, or failing that one expanded from the measured data and cached per point.
 */
package com.garrolor.dt.commons.monitor.feature;

import com.garrolor.dt.commons.collections.Cache;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.DUEMeasurementDataExpander;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.DefaultDUEMeasurementDataExpander;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction.RGB;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;
import java.util.function.Function;

public class Panel implements Function<ImageSignal, LuminanceValue> {
  private final PanelSpec panelSpec;
  private final DisplayResponseFunction nativeResponse;
  private final Map<Point, DisplayResponseFunction> nativeUniformity;
  private final DUEMeasurementDataExpander dataExpander;
  /**
   * Holds responses expanded for positions that have no measured uniformity data, so each is
   * expanded only once.
   */
  private final Cache<Point, DisplayResponseFunction> cache = new Cache<Point, DisplayResponseFunction>();

  public Panel(final PanelSpec panelSpec, final DisplayResponseFunction nativeResponse,
      final Map<Point, DisplayResponseFunction> nativeUniformity) {
    this(panelSpec, nativeResponse, nativeUniformity, new DefaultDUEMeasurementDataExpander());
  }

  public Panel(final PanelSpec panelSpec, final DisplayResponseFunction nativeResponse,
      final Map<Point, DisplayResponseFunction> nativeUniformity, final DUEMeasurementDataExpander dataExpander) {
    this.panelSpec = panelSpec;
    this.nativeResponse = nativeResponse;
    this.nativeUniformity = nativeUniformity;
    this.dataExpander = dataExpander;
  }

  @Override
  public final LuminanceValue apply(final ImageSignal signal_100) {
    DisplayResponseFunction nativeResponse = nativeResponse(signal_100.getPosition());
    RGB rgb = toRGB(signal_100);

    try {
      // A colour response uses all three channels; a monochrome response uses only the first
      // channel's driving level.
      return nativeResponse.isColor() ? nativeResponse.getLuminanceForRGB(rgb) : nativeResponse
          .getLuminaceForRelativeDrivingLevel(rgb.getRed());
    } catch (FunctionException e) {
      // The checked FunctionException is rethrown unchecked, so callers of apply need no throws
      // clause.
      throw new IllegalStateException(e);
    }
  }

  public final PanelSpec getSpec() {
    return panelSpec;
  }

  public final boolean isCenter(final Point p) {
    // A null point and an unknown resolution both count as centre.
    if (p == null) {
      return true;
    }

    Dimension dimension = panelSpec.getNativeResolution();
    if (dimension == null) {
      return true;
    }

    // Point is center in x direction if dimension of panel is infinity (= -1), p.x is -1 or width / 2 = p.x
    if (!(dimension.width == -1 || p.x == -1 || dimension.width / 2 == p.x)) {
      return false;
    }

    // Same rule for the vertical axis; e.g. on a 1920×1080 panel, (960, 540) is centre but (960,
    // 539) is not.
    if (!(dimension.height == -1 || p.y == -1 || dimension.height / 2 == p.y)) {
      return false;
    }

    return true;
  }

  public final boolean isColor() {
    return nativeResponse.isColor();
  }

  private DisplayResponseFunction nativeResponse(final Point position) {
    if (position == null || isCenter(position)) {
      return nativeResponse;
    }

    // Measured points are looked up before the cache, so a measurement is always preferred to an
    // expanded response.
    DisplayResponseFunction result = nativeUniformity.get(position);
    if (result != null) {
      return result;
    }

    result = cache.get(position);
    if (result != null) {
      return result;
    }

    // Expands a response for this position from the measured uniformity map.
    result = dataExpander.expand(nativeUniformity, position);
    cache.put(position, result);

    return result;
  }

  private RGB toRGB(final ImageSignal signal_100) {
    final double maxRelativeDrivingLevel = 100;
    // Example: with maxInput 1020, an input of 510 gives 100 / 1020 · 510 = 50.
    final double range = maxRelativeDrivingLevel / panelSpec.maxInput();
    final double r = range * signal_100.getValue1();
    final double g = range * signal_100.getValue2();
    final double b = range * signal_100.getValue3();

    return new RGB(r, g, b);
  }
}
