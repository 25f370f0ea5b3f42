package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.comparators.ComparableComparator;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for all kind of sophisticated math operations.
 */
public final class DTMath {
    private DTMath () {

    }

    /**
     * This algorithm transfers a absolute value into a percentage value.
     *
     * @param min
     *            0% value
     * @param max
     *            100% value
     * @param nobel
     *            absolute value.
     * @return the equivalent percent value.
     */
    public static Double absoluteToPercentalValue (final Number min, final Number max, final Number nobel) {
        // This computes (nobel - min) / (max - min) * 100. min 0, max 4095 and nobel 2048 give
        // about 50.01. Values outside [min, max] give results below 0 or above 100.
        return BigDecimal.fromNumber(nobel).subtract(min).divide(BigDecimal.fromNumber(max).subtract(min)).multiply(100.0d)
                .doubleValue();
    }

    /**
     * Convert a number (for example pixel value, gray value etc. to a new bit
     * depth, d.h.:<br>
     * If you, for example, have a 12 bit number ranged from 0 to 4095
     * (2^12=4096!) and want a 8 bit value ranged from 0 to 255, call:<br>
     *
     * <code>long newNumber = convertBitDepth(oldNumber, 12, 8);</code>
     *
     * @param inputValue
     *            The value to be converted.
     * @param inputBitDepth
     *            The (current) bit depth of the inputValue.
     * @param outputBitDepth
     *            The bit depth of the return value
     * @return the converted input value.
     */
    public static long convertBitDepth (final long inputValue, final int inputBitDepth, final int outputBitDepth) throws IllegalArgumentException {

        // Depths stop at 63 because maxValueForBitDepth cannot hold a 64-bit unsigned maximum in a
        // long.
        Verify.range("inputBitDepth", 1, 63, inputBitDepth, IllegalArgumentException.class);
        Verify.range("outputBitDepth", 1, 63, outputBitDepth, IllegalArgumentException.class);

        final long maxInputValue = DTMath.maxValueForBitDepth(inputBitDepth);

        Verify.range("inputValue", 0L, maxInputValue, inputValue, IllegalArgumentException.class);

        // Equal depths return the input unchanged, skipping the double round trip and the
        // rounding.
        if (inputBitDepth == outputBitDepth) {
            return inputValue;
        }

        final double percentage = DTMath.absoluteToPercentalValue(0, maxInputValue, inputValue);

        // This rescales by the proportion of the full range rather than by shifting bits, so the
        // maximum maps to the maximum. For 12 to 8 bits, 4095 becomes 255, and 2048 is 50.012% of
        // the input range, giving 127.53 of 255, rounded to 128. The percentage passes through a
        // double, so precision is limited to that of a double.
        return DTMath
                .percentalToAbsoluteValue(0l, DTMath.maxValueForBitDepth(outputBitDepth), percentage)
                .round(0).longValue();
    }

    /**
     * Copies the array.
     *
     * @param M
     *            3x3 array
     * @return Copy of M as 3x3 array
     */
    public static Double[][] copy (final Double[][] M) {
        final Double[][] r = new Double[M.length][];
        // Rows are copied one by one, so the result shares no row arrays with M. Double elements
        // are immutable and can be shared. Any row lengths are copied as they are, not only 3x3.
        for (int i = 0; i < M.length; i++) {
            r[i] = new Double[M[i].length];
            for (int k = 0; k < M[i].length; k++) {
                r[i][k] = M[i][k];
            }
        }
        return r;
    }

    /**
     * Calculates the determinant of a 3x3 array.
     *
     * @param M
     *            symetric 3x3 array
     * @return determinant of M
     * @throws IllegalArgumentException
     *             if M is not a symetric 3x3 array.
     */
    public static Double det (final Double[][] M) throws IllegalArgumentException {

        if (M.length != 3) {
            throw new IllegalArgumentException("Illegal array size of M! It must be M[3][3]!");
        }

        // This only checks that every row has 3 elements, i.e. that the matrix is square; entries
        // are not compared with their mirror.
        for (final Double[] element : M) {
            if (element.length != M.length) {
                throw new IllegalArgumentException("Only symetric arrays are supported!");
            }
        }

        // This is the rule of Sarrus for 3x3: three forward diagonal products minus three backward
        // ones. The identity matrix gives 1. A null entry throws NullPointerException on unboxing.
        final Double det = M[0][0] * M[1][1] * M[2][2] + M[0][1] * M[1][2] * M[2][0] + M[0][2] * M[1][0] * M[2][1]
                - M[0][2] * M[1][1] * M[2][0] - M[0][0] * M[1][2] * M[2][1] - M[0][1] * M[1][0] * M[2][2];

        return det;
    }

    /**
     * Division of two double values with a precision of 100 digits.
     */
    @Deprecated
    public static java.math.BigDecimal divide (final double value, final double divisor) {
        return divide(value, divisor, 100);
    }

    /**
     * division of two double values.
     *
     * @param value
     * @param divisor
     * @param precision
     *            number of sppropriate digits or sub-sequent zeroes.
     * @return quotient.
     */
    @Deprecated
    public static java.math.BigDecimal divide (final double value, final double divisor, int precision) {

        if (precision < 0) {
            // A negative precision falls back to the 100 digits used by the two-argument overload;
            // zero is passed through unchanged.
            precision = 100;
        }

        final BigDecimal dividendInt = new BigDecimal(value);
        final BigDecimal divisorInt = new BigDecimal(divisor);
        return dividendInt.divide(divisorInt, new MathContext(precision));
    }

    public static Double[][] getLinsolveMatrix (final Double[] x) throws IllegalArgumentException {

        if (x.length != 3) {
            throw new IllegalArgumentException("The length of the array x must be 3!");
        }

        final Double[][] M = new Double[3][3];

        // Each row is [x^2, x, 1], so solving against y yields the coefficients {a, b, c} of a*x^2
        // + b*x + c.
        M[0][0] = x[0] * x[0];
        M[0][1] = x[0];
        M[0][2] = 1.0;

        M[1][0] = x[1] * x[1];
        M[1][1] = x[1];
        M[1][2] = 1.0;

        M[2][0] = x[2] * x[2];
        M[2][1] = x[2];
        M[2][2] = 1.0;

        return M;
    }

    /**
     * 10 to the x
     *
     * @param x
     *            argument
     *
     * @return 10 to the x
     */
    public static double invLg (final double x) {
        return invLog(x, 10);
    }

    /**
     * e to the x
     *
     * @param x
     *            argument
     *
     * @return e to the x
     */
    public static double invLn (final double x) {
        // This literal equals Math.E.
        return invLog(x, 2.718281828459045);
    }

    /**
     * to the base.
     *
     * @param x
     *            arguemnt
     * @param base
     *            base
     * @return base to the x
     */
    public static double invLog (final double x, final double base) {
        return Math.pow(base, x);
    }

    /**
     * Checks if the absolute difference between the given values is smaller or
     * equal than the given maximum difference.
     *
     * @param value1
     *            value 1
     * @param value2
     *            value 2
     * @param maxDifference
     *            Max difference
     * @return <code>true</code> if the absolute difference between the given
     *         values is smaller or equal than the given maximum difference.
     *         <code>false</code> otherwise.
     */
    public static boolean isAbsDifferenceSmallerOrEqualThan (final Number value1, final Number value2,
            final Number maxDifference) {
        Verify.notNull("value1", value1);
        Verify.notNull("value2", value2);
        Verify.notNull("maxDifference", maxDifference);

        BigDecimal bdValue1 = BigDecimal.fromNumber(value1);
        BigDecimal bdValue2 = BigDecimal.fromNumber(value2);
        BigDecimal bdMaxDifference = BigDecimal.fromNumber(maxDifference);

        // The bound is inclusive. 1.0 and 1.5 with maxDifference 0.5 return true here but false
        // from isAbsDifferenceSmallerThan.
        if (bdValue1.subtract(bdValue2).abs().compareTo(bdMaxDifference) <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks if the absolute difference between the given values is smaller
     * than the given maximum difference.
     *
     * @param value1
     *            value 1
     * @param value2
     *            value 2
     * @param maxDifference
     *            Max difference
     * @return <code>true</code> if the absolute difference between the given
     *         values is smaller than the given maximum difference.
     *         <code>false</code> otherwise.
     */
    public static boolean isAbsDifferenceSmallerThan (final Number value1, final Number value2,
            final Number maxDifference) {
        Verify.notNull("value1", value1);
        Verify.notNull("value2", value2);
        Verify.notNull("maxDifference", maxDifference);

        BigDecimal bdValue1 = BigDecimal.fromNumber(value1);
        BigDecimal bdValue2 = BigDecimal.fromNumber(value2);
        BigDecimal bdMaxDifference = BigDecimal.fromNumber(maxDifference);

        if (bdValue1.subtract(bdValue2).abs().compareTo(bdMaxDifference) < 0) {
            return true;
        }

        return false;
    }

    /**
     * Checks if all elements of an iterator are strictly monotone increasing or
     * decreasing.
     *
     * @param increasing
     *            Flag if, strict monotone increasing is expected, false if
     *            strick monotone decreasing is expected.
     * @param strictly
     *            Defines if the elements shall be strictly increasing or
     *            decreasing. <code>false</code> if not.
     * @param comparator
     *            Comparator which compares the elements of the iterator.
     * @param iterator
     *            Iterator over the elements; throws if it has no elements.
     * @return <code>true</code> if all elements of the iterator are strictly
     *         monotone increasing or decreasing. <code>false</code> otherwise.
     */
    public static <T> boolean isMonotonic (final boolean increasing, final boolean strictly,
            final Comparator<? super T> comparator, final Iterator<T> iterator) {

        // Unlike the list overloads, an empty source is an error here. A single element returns
        // true.
        if (!iterator.hasNext()) {
            throw new IllegalArgumentException("No elements");
        }

        T element1 = iterator.next();
        while (iterator.hasNext()) {

            final T element2 = iterator.next();
            // Each new element is compared with the previous one, so a positive result means a
            // rise. The iterator is consumed up to the first violation.
            int compare = comparator.compare(element2, element1);
            if (compare == 0 && strictly) {
                LogHelper.debug(DTMath.class,
                        "iterator " + iterator + " is not strictly monotonic " + (increasing ? "increasing" : "decreasing"));
                return false;
            }
            if (compare > 0 && !increasing) {
                LogHelper.debug(DTMath.class, "iterator" + iterator + " is not monotonic decreasing");
                return false;
            }
            if (compare < 0 && increasing) {
                LogHelper.debug(DTMath.class, "iterator" + iterator + " is not monotonic increasing");
                return false;
            }
            element1 = element2;
        }

        return true;
    }

    /**
     * Checks if all number elements of a list are strictly monotone increasing
     * or decreasing.
     *
     * @param increasing
     *            Flag indicating if list shall be strictly monotone
     *            increasing/decreasing. <code>true</code> increasing automaton.
     *            <code>false</code> decreasing.
     * @param strictly
     *            Defines if the elements shall be strictly increasing or
     *            decreasing. <code>false</code> if not.
     * @param comparator
     *            Comparator which compares the elements of the iterator.
     * @param list
     *            Values to be compared.
     * @return <code>true</code> if all number elements of a list are strictly
     *         monotone increasing or decreasing. <code>false</code> otherwise.
     */
    public static <T> boolean isMonotonic (final boolean increasing, final boolean strictly,
            final Comparator<T> comparator, final List<T> list) {

        Verify.notNull("list", list);

        // Lists with zero or one element never enter the loop and count as monotonic. The logged
        // position is the index of the second element of the failing pair.
        for (int i = 0; i < list.size() - 1; i++) {
            if (increasing) {
                if (strictly) {

                    if (comparator.compare(list.get(i), list.get(i + 1)) >= 0) {
                        LogHelper.debug(DTMath.class, "%s is not strictly monotonic increasing at position %s!", list,
                                i + 1);
                        return false;
                    }
                } else {
                    if (comparator.compare(list.get(i), list.get(i + 1)) > 0) {
                        LogHelper.debug(DTMath.class, "%s is not monotonic increasing at position %s!", list, i + 1);
                        return false;
                    }
                }
            } else {
                if (strictly) {

                    if (comparator.compare(list.get(i), list.get(i + 1)) <= 0) {
                        LogHelper.debug(DTMath.class, "%s is not strictly monotonic decreasing at position %s!", list,
                                i + 1);
                        return false;
                    }
                } else {
                    if (comparator.compare(list.get(i), list.get(i + 1)) < 0) {
                        LogHelper.debug(DTMath.class, "%s is not monotonic decreasing at position %s!", list, i + 1);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Checks if all elements of a list are strictly monotone increasing or
     * decreasing.
     *
     * @param increasing
     *            Flag indicating if list shall be strictly monotone
     *            increasing/decreasing. <code>true</code> increasing automaton.
     *            <code>false</code> decreasing.
     * @param strictly
     *            Defines if the elements shall be strictly increasing or
     *            decreasing. <code>false</code> if not.
     * @param list
     *            Values to be compared.
     * @return <code>true</code> if all elements of a list are strictly monotone
     *         increasing or decreasing. <code>false</code> otherwise.
     */
    public static <T extends Comparable<? super T>> boolean isMonotonic (final boolean increasing, final boolean strictly, final List<T> list) {
        return isMonotonic(increasing, strictly, new ComparableComparator<T>(), list);
    }

    /**
     * Checks if all elements of a list are strictly monotone increasing or
     * decreasing.
     *
     * @param increasing
     *            Flag indicating if list shall be strictly monotone
     *            increasing/decreasing. <code>true</code> increasing automaton.
     *            <code>false</code> decreasing.
     * @param strictly
     *            Defines if the elements shall be strictly increasing or
     *            decreasing. <code>false</code> if not.
     * @param numbers
     *            Numbers to be compared.
     * @return <code>true</code> if all elements of a list are strictly monotone
     *         increasing or decreasing. <code>false</code> otherwise.
     */
    public static <NUMBER extends Number & Comparable<NUMBER>> boolean isMonotonic (final boolean increasing,
            final boolean strictly, final NUMBER... numbers) {
        return isMonotonic(increasing, strictly, new ComparableComparator<NUMBER>(), Arrays.asList(numbers));
    }

    /**
     * Checks if all objects of a list are strictly monotone increasing or
     * decreasing.
     *
     * @param strictly
     *            Defines if the elements shall be strictly increasing or
     *            decreasing. <code>false</code> if not.
     * @param comparator
     *            Comparator which compares the elements of the iterator.
     * @param list
     *            List of objects to compare.
     * @return <code>true</code> if all number elements of a list are strictly
     *         monotone increasing or decreasing. <code>false</code> otherwise.
     */
    public static <T> boolean isMonotonic (final boolean strictly, final Comparator<T> comparator,
            final List<T> list) {
        // Increasing is tried first. A list that qualifies both ways, such as a single element, or
        // all-equal entries when not strict, returns true from the first check.
        if (isMonotonic(true, strictly, comparator, list)) {
            return true;
        } else if (isMonotonic(false, strictly, comparator, list)) {
            return true;
        } else if (strictly) {
            return false;
        } else {
            // Not strict monotone: only a list of equal elements is accepted
            for (int i = 0; i < list.size() - 1; i++) {
                if (comparator.compare(list.get(i), list.get(i + 1)) != 0) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Checks if all special numbers of a list are strictly monotone increasing
     * or decreasing.
     *
     * @param strictly
     *            Defines if the elements shall be strictly increasing or
     *            decreasing. <code>false</code> if not.
     * @param numbers
     *            List of numbers to compare.
     * @return <code>true</code> if all number elements of a list are strictly
     *         monotone increasing or decreasing. <code>false</code> otherwise.
     */
    public static <NUMBER extends Number & Comparable<NUMBER>> boolean isMonotonic (final boolean strictly,
            final NUMBER... numbers) {
        return isMonotonic(strictly, new ComparableComparator<NUMBER>(), Arrays.asList(numbers));
    }

    /**
     * Checks if the percental difference between the given values is smaller or
     * equal than the given maximum percental difference.
     *
     * @param value1
     *            value 1
     * @param value2
     *            value 2
     * @param maxPercentalDifference
     *            Max percental difference
     * @return <code>true</code> if the percental difference between the given
     *         values is smaller or equal than the given maximum percental
     *         difference. <code>false</code> otherwise.
     */
    public static boolean isPercentalDifferenceSmallerOrEqualThan (final Number value1, final Number value2,
            final Number maxPercentalDifference) {
        // The tolerance is taken relative to value1, so the check is not symmetric. With value1 =
        // 200, value2 = 210 and 5%, the tolerance is 10, which passes the or-equal test but not
        // the strict one. Swapping the values gives a tolerance of 10.5, which passes both.
        final BigDecimal maxDifference = BigDecimal.fromNumber(value1).multiply(maxPercentalDifference)
                .divide(100.0d);
        return isAbsDifferenceSmallerOrEqualThan(value1, value2, maxDifference);
    }

    /**
     * Checks if the percental difference between the given values is smaller
     * than the given maximum percental difference.
     *
     * @param value1
     *            value 1
     * @param value2
     *            value 2
     * @param maxPercentalDifference
     *            Max percental difference
     * @return <code>true</code> if the percental difference between the given
     *         values is smaller than the given maximum percental
     *         difference. <code>false</code> otherwise.
     */
    public static boolean isPercentalDifferenceSmallerThan (final Number value1, final Number value2,
            final Number maxPercentalDifference) {
        final BigDecimal maxDifference = BigDecimal.fromNumber(value1).multiply(maxPercentalDifference)
                .divide(100.0d);
        return isAbsDifferenceSmallerThan(value1, value2, maxDifference);
    }

    /**
     * base-10 logarithm
     *
     * @param x
     *            argument
     * @return base-10 logarithm of x
     */
    public static double lg (final double x) {
        return log(x, 10);
    }

    /**
     * Solves the equation <code>y = a * x^2 + b * x + c</code> for the three
     * given x values.
     *
     * @param xVector
     *            The x values for {@link #getLinsolveMatrix(Double[])} of the
     *            equation.
     * @param yVector
     *            The y values of the equation:
     * @return x values of each variable
     */
    public static Double[] linsolve (Double[] xVector, final Double[] yVector) {
        // With x = {0, 1, 2} and y = {1, 2, 5} the result is {1, 0, 1}, meaning y = x^2 + 1.
        // Repeated x values make two rows equal, so the determinant is 0 and linsolve throws
        // ArithmeticException.
        final Double[][] M = getLinsolveMatrix(xVector);
        return linsolve(M, yVector);
    }

    /**
     * Solves a linear equation with the 3 unknown parameters
     * (<code>a<sub>i</sub></code>) in the system:
     * <code>M<sub>i,j</sub> * a<sub>i</sub> = y<sub>i</sub></code> (M must be
     * a 3x3 array)
     *
     * @param M
     *            The M-2D-Array
     * @param y
     *            The y-vector
     * @return Solutions a<sub>i</sub>
     * @throws IllegalArgumentException
     *             if M is not symetric or if y has not the same length like M
     */
    public static Double[] linsolve (final Double[][] M, final Double[] y) throws IllegalArgumentException,
            ArithmeticException {

        if (M.length != 3) {
            throw new IllegalArgumentException("Illegal array size of M! It must be M[3][3]!");
        }

        for (final Double[] element : M) {
            if (element.length != M.length) {
                throw new IllegalArgumentException("Only symetric arrays are supported!");
            }
        }

        if (y.length != M.length) {
            throw new IllegalArgumentException("Y must have the same length as M");
        }

        final Double[] x = new Double[3];
        final Double detM = det(M);

        // Only an exact zero determinant is rejected, and -0.0 compares equal to it as well.
        // Nearly singular matrices still go on to the division.
        if (detM == 0) {
            throw new ArithmeticException("det must not be 0");
        }

        for (int i = 0; i < 3; i++) {
            final Double[][] helperMatrix = copy(M);

            for (int k = 0; k < 3; k++) {
                // This applies Cramer's rule. Column i of a fresh copy is replaced by y, and the
                // determinant of that matrix divided by det(M) is the i-th unknown. Copying per
                // iteration keeps earlier column replacements out of later ones.
                helperMatrix[k][i] = y[k];
            }

            x[i] = det(helperMatrix) / detM;
        }

        return x;
    }

    /**
     * Natural logarithm
     *
     * @param x
     *            argument
     * @return logarithm to the base e of x
     */
    public static double ln (final double x) {
        return Math.log(x);
    }

    /**
     * Logarithm of x, to the base.
     *
     * @param x
     *            arugment
     * @param base
     *            base of logarithm
     * @return Logarithm of x, to the given base
     */
    public static double log (final double x, final double base) {
        // ln(1) is 0 and would divide by zero, and ln of a non-positive base is NaN or -Infinity.
        // x itself is not checked: Math.log gives NaN for negative x and -Infinity for 0.
        if (base <= 0) {
            throw new IllegalArgumentException("Base of logarithm must be greater than 0!");
        }
        if (base == 1) {
            throw new IllegalArgumentException("Base of logarithm must not be 1!");
        }

        return ln(x) / ln(base);
    }

    /**
     * Returns the maximum value of a list of values.
     *
     * @param values
     *            containing all values.
     * @return the maximum.
     */
    public static <T extends Comparable<? super T>> T max (final Collection<T> values) {
        return max(new ComparableComparator<T>(), values);
    }

    /**
     * Returns the maximum value of a list of values.
     *
     * @param comparator
     *            to find the maximum value.
     * @param values
     *            containing all values.
     * @return the maximum.
     */
    public static <T> T max (final Comparator<T> comparator, final Collection<T> values) {
        Verify.notNull("values", values);
        // An empty collection is rejected with IllegalArgumentException before any sorting.
        Verify.greaterOrEqual("values.size()", values.size(), "1", 1, IllegalArgumentException.class);

        final List<T> sortedList = new ArrayList<T>(values);
        // Sorting a copy leaves values untouched, at a cost of O(n log n). Collections.sort is
        // stable, so among equal maxima the last one in iteration order is returned.
        Collections.sort(sortedList, comparator);

        return sortedList.get(sortedList.size() - 1);
    }

    /**
     * Calculates the maximum value of an unsigned number.
     *
     * @param bitDepth
     *            The bit depth of the number. Range [0, 63] because of
     *            <i>long</i> capabilities!
     * @return The maximum value of an unsigned number.
     */
    public static long maxValueForBitDepth (final int bitDepth) throws IllegalArgumentException {

        // 64 is excluded because Java masks long shift counts to six bits, so 1L << 64 equals 1
        // and the result would be 0. Depth 0 gives 0, 8 gives 255, and 63 gives Long.MAX_VALUE.
        Verify.range("bitDepth", 0, 63, bitDepth, IllegalArgumentException.class);

        // shift instead of Math.pow, which is not exact for 63 bits
        return (1L << bitDepth) - 1;
    }

    /**
     * Calculates the mean out of an number of values.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param list
     *            Values to be considered.
     * @return The mean value of the specified number.s
     */
    public static <T> BigDecimal mean (final BigDecimalConverter<T> bigDecimalConverter, final List<T> list) {

        BigDecimal mean = BigDecimal.fromNumber(0);
        for (final T object : list) {
            mean = mean.add(bigDecimalConverter.toBigDecimal(object));
        }
        // All values are summed first and then divided once by the element count.
        mean = mean.divide(list.size());

        return mean;
    }

    /**
     * Calculates the mean out of an number of values.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param objects
     *            Values to be considered.
     * @return The mean value of the specified number.s
     */
    public static <T> BigDecimal mean (final BigDecimalConverter<T> bigDecimalConverter, final T... objects) {
        return mean(bigDecimalConverter, Arrays.asList(objects));
    }

    /**
     * Calculates the mean out of an number of values.
     *
     * @param numbers
     *            Numbers to be considered.
     * @return The mean value of the specified number.s
     */
    public static <NUMBER extends Number & Comparable<NUMBER>> BigDecimal mean (final NUMBER... numbers) {
        return mean(new NumberBigDecimalConverter(), numbers);
    }

    /**
     * Returns the minimum value of a number of values.
     *
     * @param comparator
     *            to find the minimum value.
     * @param values
     *            values for which the minimum is calculated.
     * @return the minimum.
     */
    public static <T> T min (final Comparator<T> comparator, final Collection<T> values) {
        Verify.notNull("values", values);
        Verify.greaterOrEqual("values.size()", values.size(), "1", 1, IllegalArgumentException.class);

        final List<T> sortedList = new ArrayList<T>(values);
        Collections.sort(sortedList, comparator);

        // Because the sort is stable, the first of several equal minima in iteration order is
        // returned.
        return sortedList.get(0);
    }

    /**
     * Calculates the percental difference of a value in relation to an expected
     * value.
     *
     * @param expected
     *            Expected value.
     * @param actual
     *            Actual value.
     * @return Percental difference, e.g. 4.5 for actual value = 104.5 and
     *         expected value=100.<br>
     *         <b>Special cases:</b><br>
     *         <b>expected value = 0</b>: return (+/-){@link Double#MAX_VALUE}
     */
    public static BigDecimal percentalDiff (final Number expected, final Number actual) {
        // With expected zero there is no finite relative difference. +/-Double.MAX_VALUE carries
        // the sign of actual, and two zeros give 0. Only a NaN actual reaches the final else.
        if (expected.doubleValue() == 0) {
            if (actual.doubleValue() == 0) {
                return new BigDecimal(0.0d);
            } else if (actual.doubleValue() > 0) {
                return new BigDecimal(Double.MAX_VALUE);
            } else if (actual.doubleValue() < 0) {
                return new BigDecimal(-Double.MAX_VALUE);
            } else {
                assert false : "Code should not be reached!";
            }
        }

        // The difference is relative to expected: expected 200 and actual 150 give -25.
        return BigDecimal.fromNumber(actual).subtract(expected).divide(expected).multiply(100.0d);
    }

    /**
     * Calculates the percental difference of a value in relation to an expected
     * value.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param actual
     *            Actual value.
     * @param expected
     *            Expected value.
     * @return Percental difference, e.g. 4.5 for actual value = 104.5 and
     *         expected value=100.
     */
    public static <T> BigDecimal percentalDifference (final BigDecimalConverter<T> bigDecimalConverter,
            final T actual, final T expected) {

        // The argument order is (actual, expected), the reverse of percentalDiff, and expected
        // zero has no special case here.
        final BigDecimal dActual = bigDecimalConverter.toBigDecimal(actual);
        final BigDecimal dExpected = bigDecimalConverter.toBigDecimal(expected);

        return dActual.subtract(dExpected).divide(dExpected).multiply(100.0d);
    }

    /**
     * Calculates the absolute value of a percental value in relation of a
     * minimum and a maximum absolute value.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param min
     *            Minimum absolute value representing 0%.
     * @param max
     *            Maximum absolute value representing 100%.
     * @param percental
     *            Percental value in range of [0, 100].
     * @return Absolute value of a given percent value.
     */
    public static <T> BigDecimal percentalToAbsoluteValue (final BigDecimalConverter<T> bigDecimalConverter,
            final T min, final T max, final double percental) {

        final BigDecimal dMin = bigDecimalConverter.toBigDecimal(min);
        final BigDecimal dMax = bigDecimalConverter.toBigDecimal(max);

        // This is linear interpolation: min 0, max 255 and 50.0 give 127.5. Percentages outside 0
        // to 100 extrapolate beyond the bounds. The percentage is divided by 100 in double
        // arithmetic before the multiply.
        return dMin.add(dMax.subtract(dMin).multiply(percental / 100d));
    }

    /**
     * Calculates the absolute value of a percental value in relation of a
     * minimum and a maximum absolute value.
     *
     * @param min
     *            Minimum absolute value representing 0%.
     * @param max
     *            Maximum absolute value representing 100%.
     * @param percentage
     *            Percental value in range of [0, 100].
     * @return Absolute value of a given percent value.
     */
    public static <NUMBER extends Number & Comparable<NUMBER>> BigDecimal percentalToAbsoluteValue (
            final NUMBER min, final NUMBER max, final double percentage) {

        return percentalToAbsoluteValue(new NumberBigDecimalConverter(), min, max, percentage);
    }

    /**
     * Calculates the root mean square error of the values (rmse).
     * <ol>
     * <li>Calculates the mean.
     * <li>Subtract the mean from each number, square them and sum them up.
     * <li>Divide result by number of elements.
     * <li>Take the square root.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param list
     *            Values to be considered.
     * @return The root mean square error od the specified values.
     */
    public static <T> BigDecimal rmse (final BigDecimalConverter<T> bigDecimalConverter, final List<T> list) {

        BigDecimal squareErrorSum = BigDecimal.fromNumber(0);

        // The mean needs a full first pass over the list before the deviations can be summed in a
        // second pass.
        final BigDecimal mean = mean(bigDecimalConverter, list);
        for (final T object : list) {
            // squareErrorSum += (mean - number) ^ 2
            squareErrorSum = squareErrorSum
                    .add(mean.subtract(bigDecimalConverter.toBigDecimal(object)).pow(2));
        }

        // This divides by n, not n - 1, so the result is the population deviation about the mean.
        // 2, 4, 4, 4, 5, 5, 7, 9 have mean 5 and squared deviations summing to 32; 32 / 8 = 4,
        // giving a result of 2.
        squareErrorSum = squareErrorSum.divide(list.size());

        return squareErrorSum.sqrt();
    }

    /**
     * Calculates the root mean square error of the values (rmse).
     * <ol>
     * <li>Calculates the mean.
     * <li>Subtract the mean from each number, square them and sum them up.
     * <li>Divide result by number of elements.
     * <li>Take the square root.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param values
     *            Values to be considered.
     * @return The root mean square error od the specified values.
     */
    public static <T> BigDecimal rmse (final BigDecimalConverter<T> bigDecimalConverter, final T... values) {
        return rmse(bigDecimalConverter, Arrays.asList(values));
    }

    /**
     * Calculates the root mean square error of the values (rmse).
     * <ol>
     * <li>Calculates the mean.
     * <li>Subtract the mean from each number, square them and sum them up.
     * <li>Divide result by number of elements.
     * <li>Take the square root.
     *
     * @param numbers
     *            Values to be considered.
     * @return The root mean square error od the specified values.
     */
    public static <NUMBER extends Number & Comparable<NUMBER>> BigDecimal rmse (
            final NUMBER... numbers) {
        return rmse(new NumberBigDecimalConverter(), numbers);
    }

    /**
     * Calculates the sum of values and returns the result.
     *
     * @param bigDecimalConverter
     *            Converter object of the numbers to big decimal.
     * @param objects
     *            values to be considered.
     * @return the sum of all values.
     */
    public static <T> BigDecimal sum (final BigDecimalConverter<T> bigDecimalConverter,
            final T... objects) {
        // No values gives 0.
        BigDecimal sum = new BigDecimal(0.0d);
        for (final T value : objects) {
            sum = sum.add(bigDecimalConverter.toBigDecimal(value));
        }

        return sum;
    }

    /**
     * Calculates the sum of numbers and returns the result.
     *
     * @param numbers
     *            values to be considered.
     * @return the sum of all values.
     */
    public static <NUMBER extends Number & Comparable<? super NUMBER>> BigDecimal sum (
            final NUMBER... numbers) {
        return sum(new NumberBigDecimalConverter(), numbers);
    }

    /**
     * Greatest common divisor using the Euclidean algorithm.
     */
    public static int greatestCommonDivisor (int ggt, final int num) {

        if (num == 0) {
            return ggt;
        } else {
            // Euclid step: (12, 18) -> (18, 12) -> (12, 6) -> (6, 0) -> 6. Java's % keeps the
            // dividend's sign, so negative inputs can give a negative result; (12, -18) ends at
            // -6. A zero second argument returns the first unchanged, and (0, 0) gives 0.
            return greatestCommonDivisor(num, ggt % num);
        }
    }

}
