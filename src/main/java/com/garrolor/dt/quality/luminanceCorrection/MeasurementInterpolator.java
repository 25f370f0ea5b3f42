package com.garrolor.dt.quality.luminanceCorrection;

import com.garrolor.dt.commons.comparators.CoordinateComparator;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionSetting;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.quality.luminanceCorrection.math.CubicCoefficient;
import com.garrolor.dt.quality.luminanceCorrection.math.LuminanceCorrectionMath;
import com.garrolor.dt.quality.luminanceCorrection.math.LuminanceToPointValue;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interpolates the luminance of the whole picture from the measured values.
 *
 */
public class MeasurementInterpolator implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The map including the measured values. */
    private final Map<Point, LuminanceValue> measuredValues;

    /** the Setting for the correction block generation. */
    private final LuminanceCorrectionSetting settings;

    /** @see #getMinMaxValuesInPicture(). */
    private MinMaxValues minMaxValues;

    /** the points for for the measurements sorted by its sort algorithm. */
    private Point[] points;

    /**
     * When true, the minimum reported by getMinMaxValuesInPicture is the measured center value
     * instead of the interpolated minimum.
     */
    private final boolean useCenterAsReference;

    /**
     * Creates a new {@link MeasurementInterpolator} with the given values.
     *
     * @param measuredValues
     *            a map containing the measured values
     * @param settings
     *            the settings associated to the measurement points.
     * @param useCenterAsReference
     *            flag if the center point of the measurements shall be used as reference for the luminance correction,
     *            otherwise the min value will be used
     */
    public MeasurementInterpolator(final Map<Point, LuminanceValue> measuredValues,
            final LuminanceCorrectionSetting settings, final boolean useCenterAsReference) {
        // The map is kept as given, and its keys define the measurement grid.
        this.measuredValues = measuredValues;
        this.settings = settings;
        this.useCenterAsReference = useCenterAsReference;
    }

    /**
     * Returns the Max and Min Values of the Interpolation.
     *
     * @return the calculated MinMax values, cannot be null.
     */
    public final MinMaxValues getMinMaxValuesInPicture() {
        // The result is computed once and cached; later calls return the same object even if the
        // measured values have changed.
        if (this.minMaxValues == null) {
            // Passing true makes the callback scan the whole picture without skipping a border.
            MinMaxInterpolationCallback minMaxCallback = new MinMaxInterpolationCallback(getSettings(), true);
            performLuminanceInterpolation(minMaxCallback);
            final LuminanceToPointValue maxValue = minMaxCallback.createMaxValue();
            final LuminanceToPointValue minValue;
            if (this.useCenterAsReference) {
                final Point centerPoint = getSettings().getCenterPoint();
                LuminanceValue centerLuminance = null;
                for (final Point point : getMeasuredValues().keySet()) {
                    if (point.equals(centerPoint)) {
                        centerLuminance = getMeasuredValues().get(point);
                        break;
                    }
                }
                // With useCenterAsReference set, the setting's center point must be one of the
                // measured points.
                if (centerLuminance == null) {
                    throw new RuntimeException("Can't find the measurements for the center point!");
                }
                // The reference here is the measured luminance at the center, not the interpolated
                // minimum.
                minValue = new LuminanceToPointValue(centerPoint, centerLuminance);
            } else {
                minValue = minMaxCallback.createMinValue();
            }
            this.minMaxValues = new MinMaxValues(minValue, maxValue);
        }
        return this.minMaxValues;
    }

    /**
     * Checks the measured Luminance Values.
     *
     *
     * @throws InvalidMeasurementDataException
     *             when a value does not match.
     */
    final void checkMeasuredLuminanceValues() throws InvalidMeasurementDataException {
        // The map must not be empty, and every luminance is checked against 0.01. Either failure
        // raises InvalidMeasurementDataException.
        final LuminanceValue minLuminanceValue = new LuminanceValue(0.01);
        Verify.greater("Measured values", getMeasuredValues().size(), "0", 0, InvalidMeasurementDataException.class);
        for (final LuminanceValue luminance : getMeasuredValues().values()) {
            Verify.greater("LuminanceValue", luminance, "MinLuminance", minLuminanceValue, InvalidMeasurementDataException.class);
        }
    }

    /**
     * Performs the interpolation.
     * For each measurement column an interpolation callback ({@link LineInterpolationCallback}) is created, which puts the
     * values into a temporary structure (rowValues). After all coordinates have been interpolated (the measured and
     * intermediate points), this interpolation is done in line direction and calls the callback for the given line with all
     * the points from the interpolation in column direction.
     *
     * @param callback
     *            the callback, which is called for all the points
     */
    protected final void performLuminanceInterpolation(final PictureInterpolationCallback callback) {
        final int height = getSettings().getBounds().height;
        final int width = getSettings().getBounds().width;

        final Map<Integer, double[][]> rowValues = new HashMap<Integer, double[][]>();
        final int numberOfColumns = getSettings().getNumberMeasurementColumns();
        for (int row = 0; row < numberOfColumns; row++) {
            // These copies exist so the anonymous callback can capture them. The loop runs over
            // measurement columns, not rows.
            final int column = row;
            // getPoints() must run here, before getValuesForColumnFromMeasurements, because that
            // method reads the points field directly and would hit a null array otherwise. The
            // column's x is taken from its first sorted point.
            final int x = getPoints()[column].x;
            interpolateLine(height, getValuesForColumnFromMeasurements(column), new LineInterpolationCallback() {
                @Override
                public void put(final double value, final int position) {
                    // Each y gets its own array the first time it is used. Row 0 holds the x
                    // position of each column and row 1 the interpolated values, both indexed by
                    // column.
                    if (!rowValues.containsKey(Integer.valueOf(position))) {
                        rowValues.put(position, new double[2][numberOfColumns]);
                    }
                    rowValues.get(position)[0][column] = x;
                    rowValues.get(position)[1][column] = value;
                }
            });
        }

        // In the second pass each picture line is interpolated across the width from the values
        // the column pass stored for that y. So every y below height must have been filled by
        // then.
        for (int row = 0; row < height; row++) {
            final int line = row;
            interpolateLine(width, rowValues.get(line), new LineInterpolationCallback() {
                @Override
                public void put(final double value, final int position) {
                    // The arguments are passed as x, y, value.
                    callback.put(position, line, value);
                }
            });
        }
    }

    /**
     * Returns the measuredValues.
     *
     * @return the measuredValues
     */
    private Map<Point, LuminanceValue> getMeasuredValues() {
        return this.measuredValues;
    }

    /**
     * Returns the list of all measurement points sorted by its coordinates.
     *
     * @return the sorted points, a value is never null.
     *
     */
    private Point[] getPoints() {
        // The array is built once from the map's keys; points added to the map later are not seen.
        if (this.points == null) {
            final Set<Point> keySet = getMeasuredValues().keySet();
            final List<Point> p = new ArrayList<Point>(keySet);
            Collections.sort(p, new CoordinateComparator());
            this.points = p.toArray(new Point[p.size()]);
        }
        return this.points;
    }

    /**
     * Returns the settings.
     *
     * @return the Settings object
     *
     * @see LuminanceCorrectionSetting
     */
    private LuminanceCorrectionSetting getSettings() {
        return this.settings;
    }

    /**
     * Returns the values from the measurements for the given column.
     *
     * @param column
     *            the column which will be examined. 0 is the first column at the left border, and the max column number may be
     *            obtained by {@link LuminanceCorrectionSetting#getNumberMeasurementColumns()}
     *
     * @return a 2-dimensional array with the coordinates and its luminance, a value is never null.
     */
    private double[][] getValuesForColumnFromMeasurements(final int column) {
        assert column < getSettings().getNumberMeasurementColumns();
        double[][] values = new double[2][getSettings().getNumberMeasurementLines()];
        for (int line = 0; line < getSettings().getNumberMeasurementLines(); line++) {
            // This assumes the sorted points are in line-major order, with exactly
            // getNumberMeasurementColumns() points per line. With 3 columns, column 1 of line 2 is
            // points[1 + 2 * 3] = points[7].
            final Point point = points[column + (line * getSettings().getNumberMeasurementColumns())];
            values[0][line] = point.y;
            values[1][line] = (getMeasuredValues().get(point)).getCandelas();
        }
        return values;
    }

    /**
     * Calls first of all the coefficient calculation (calcSplineCoefficients(double[][])), which will build the
     * coefficients for the cubic polynomial interpolation. After that all the calculated intermediate values will be passed to
     * <code>callback</code>'s <code>put</code> method.
     *
     * @param length
     *            the total number of points to calculate.
     * @param values
     *            a 2 dimensional array with the values. Dimension 0 is for the supporting point, dimension 1 is for the value.
     * @param callback
     *            the callback which will be called with the results (total number of items)
     */
    private void interpolateLine(final int length, final double[][] values, final LineInterpolationCallback callback) {

        // The supporting positions in values[0] must ascend, and there must be at least two of
        // them.
        final List<CubicCoefficient> coefficients = LuminanceCorrectionMath.calcSplineCoefficients(values);
        final int numberPoints = values[0].length;
        // Segment i fills the whole-number positions from its own supporting point up to, but not
        // including, the next one. Points at 10 and 14 give offsets 0 to 3, so positions 10 to 13.
        for (int i = 0; i < numberPoints - 1; i++) {
            final double d = values[0][i + 1] - values[0][i];
            for (int t = 0; t < d; t++) {
                final int index = (int) values[0][i] + t;
                assert index < length;
                callback.put(LuminanceCorrectionMath.calcCubicPolynom(t, coefficients.get(i)), index);
            }
        }
        // Positions before the first supporting point are extrapolated as a straight line through
        // that point, using the first segment's linear coefficient. A first point at 5 with value
        // 100 and slope 2 gives 90 at position 0.
        if ((int) values[0][0] != 0) {
            for (int t = 0; t < values[0][0]; t++) {
                double h = (coefficients.get(0).getC() * t) + values[1][0] - (coefficients.get(0).getC() * values[0][0]);
                // Values below 0.001, negatives included, become 0, as in calcCubicPolynom.
                if (h < 0.001) {
                    h = 0;
                }
                assert t < length;
                callback.put(h, t);
            }
        }
        // The tail runs from the last supporting point through length - 1 inclusive, using the
        // last coefficient set, which calcSplineCoefficients made linear. Length 100 and a last
        // point at 90 give positions 90 to 99.
        if (values[0][numberPoints - 1] <= length - 1) {
            final int tailLength = (int) (length - 1 - values[0][numberPoints - 1]);
            for (int t = 0; t <= tailLength; t++) {
                final int index = (int) (values[0][numberPoints - 1] + t);
                assert index < length;
                callback.put(LuminanceCorrectionMath.calcCubicPolynom(t, coefficients.get(numberPoints - 1)), index);
            }
        }
    }

    /**
     * Reference interface for a interpolation callback.
     *
     */
    private interface LineInterpolationCallback {

        /**
         * Is called for each value which was generated in interpolation.
         *
         * @param value
         *            the value which was interpolated
         * @param position
         *            the position of the value in the array of all interpolation results
         */
        void put(double value, int position);
    }

    /**
     * Reference interface for a Picture Interpolation callback.
     *
     */
    interface PictureInterpolationCallback {

        /**
         * Is called for each value which was generated in interpolation.
         *
         * @param x
         *            the x
         * @param y
         *            the y
         * @param value
         *            the value which was interpolated
         *
         */
        void put(int x, int y, double value);
    }
}
