/*
 * Fills in display response functions at requested positions by fitting a bicubic spline across
 * the measured positions and evaluating it at each target. This is done for every gray level of a
 * template function, and additionally for red, green and blue when the data is color. Each pass
 * writes one value per position into a shared sorted map, creating that position's function on
 * first use. Color luminances are split into three XYZ components, interpolated separately, then
 * converted back.
 */
package com.garrolor.dt.commons.quality.data.luminanceCorrection;

import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.collections.Maps;
import com.garrolor.dt.commons.comparators.CoordinateComparator;
import com.garrolor.dt.commons.math.AreaInterpolator;
import com.garrolor.dt.commons.math.AreaInterpolatorFactory;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueConverter;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public class DefaultDUEMeasurementDataExpander implements DUEMeasurementDataExpander {

    @Override
    public final Map<Point, DisplayResponseFunction> expand(Map<Point, DisplayResponseFunction> measured, Collection<Point> expandedPositions) {
        final SortedMap<Point, DisplayResponseFunction> map = new TreeMap<Point, DisplayResponseFunction>(new CoordinateComparator());
        // Any one measured function acts as template for the gray levels and surround color.
        // Therefore measured must be non-empty and every measured function must hold each of the
        // template's gray levels.
        final DisplayResponseFunction template = CollectionHelper.someone(measured.values());
        final ColorValueMonochrome surroundColor = template.getSurroundColorValue();
        // Collections.max throws on empty positions; the x and y of the comparator's largest point
        // give the far corner of the interpolation rectangle from (0,0).
        final Point max = Collections.max(expandedPositions, new CoordinateComparator());
        // Color mode is decided from a single measured function, not checked for each one.
        final boolean color = CollectionHelper.someone(measured.values()).isColor();
        if (color) {
            // All channel and gray-level passes write into the same map, so each position ends
            // with one function carrying every response.
            expandLuminanceMap(measured, color, expandedPositions, max, DisplayResponseFunction::getRedResponse, luminanceWriter(map, (drf, lum) -> drf.setRedResponse(lum), surroundColor));
            expandLuminanceMap(measured, color, expandedPositions, max, DisplayResponseFunction::getGreenResponse, luminanceWriter(map, (drf, lum) -> drf.setGreenResponse(lum), surroundColor));
            expandLuminanceMap(measured, color, expandedPositions, max, DisplayResponseFunction::getBlueResponse, luminanceWriter(map, (drf, lum) -> drf.setBlueResponse(lum), surroundColor));

        }
        for (final ColorValueMonochrome ddl : template.getGrayResponse().keySet()) {
            expandLuminanceMap(measured, color, expandedPositions, max, drf -> drf.getLuminanceValue(ddl), luminanceWriter(map, (drf, lum) -> drf.put(ddl, lum), surroundColor));
        }
        return map;
    }


    private void expandLuminanceMap(Map<Point, DisplayResponseFunction> original, boolean color, Collection<Point> expandedPositions, Point max, Function<DisplayResponseFunction, LuminanceValue> getter, BiConsumer<Point, LuminanceValue> resultWriter) {
        // Color values need one spline per XYZ component; monochrome values need a single spline
        // over candelas.
        final AreaInterpolator[] interpolator = new AreaInterpolator[color ? 3 : 1];
        for (int i = 0;i < interpolator.length;i++) {
            final Map<Point, Double> map = original.entrySet().stream().collect(Collectors.toMap(Entry::getKey, mapper(getter, i)));
            // A fresh spline is fitted for every component of every channel or gray level.
            interpolator[i] = AreaInterpolatorFactory.createBicubicSpline(map, new Rectangle2D.Double(0, 0, max.getX(), max.getY()));
        }
        for (final Point p : expandedPositions) {
            final double[] interpolated = new double[interpolator.length];
            for (int i = 0;i < interpolated.length;i++) {
                interpolated[i] = interpolator[i].interpolate(p.x, p.y);
            }
            if (color) {
                // The three interpolated components are turned back into one color luminance; in
                // monochrome mode only index 0 exists.
                resultWriter.accept(p, LuminanceValueConverter.fromXYZ(interpolated));
            }
            else {
                resultWriter.accept(p, new LuminanceValue(interpolated[0]));
            }
        }
    }


    /**
     * The first write for a position creates its function with the shared surround color; later
     * passes for other channels or levels reuse and extend it.
     */
    private BiConsumer<Point, LuminanceValue> luminanceWriter(Map<Point, DisplayResponseFunction> map, BiConsumer<DisplayResponseFunction, LuminanceValue> writer, ColorValueMonochrome surroundColor) {
        return (p, l) -> {
            final DisplayResponseFunction drf = Maps.getOrCreate(map, p, () -> {
                final DisplayResponseFunction newDRF = new DisplayResponseFunction();
                newDRF.setSurroundColorValue(surroundColor);
                return newDRF;
            });
            writer.accept(drf, l);
        };
    }


    private Function<Entry<Point, DisplayResponseFunction>, Double> mapper(Function<DisplayResponseFunction, LuminanceValue> getter, int colorComponent) {
        return e -> {
            final LuminanceValue luminance = getter.apply(e.getValue());
            // A color value yields the requested XYZ component, e.g. index 2 for the third spline;
            // a non-color value yields its candelas whatever the index.
            return luminance.isColorValue() ? LuminanceValueConverter.toXYZ_d(luminance)[colorComponent] : luminance.getCandelas();
        };
    }
}
