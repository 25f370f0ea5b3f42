package com.garrolor.dt.commons.quality.data.luminanceFunction;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.math.function.LinearFunction;
import com.garrolor.dt.commons.quality.data.LuminanceValue;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.SortedSet;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

/**
 * Represents the brightness of the backlight (Luminance/candela) for a given
 * backlight brightness control value.
 */
@Entity
public class BacklightResponseFunction extends AbstractLuminanceFunction<Long> {

    private static final long serialVersionUID = 1L;
    /**
     * Cached interpolation line. It is transient, so it is rebuilt on first use after
     * deserialization, and onPut clears it so it never reflects an older set of points.
     */
    private transient LinearFunction linearFunction;

    @Override
    public BacklightResponseFunction clone() {
        return (BacklightResponseFunction) super.clone();
    }

    /**
     * Returns the {@link BacklightResponseFunction#getLuminanceForRegisterValue(long)
     * backlight luminance (in Candelas)} for the given Register Value.
     */
    public final double getCandelasForRegisterValue(long registerValue) {
        return getLuminanceForRegisterValue(registerValue).getCandelas();
    }

    /**
     * Exports the BacklightResponseFunction data into the provided binary
     * format.
     */
    public final void export(ByteBuffer buffer, int offset) throws FunctionException {

        // Writes 12 bytes at offset: short min set point at +0, short max set point at +2, float
        // min candelas at +4 and float max candelas at +8. These are absolute puts, so the buffer
        // position is not moved.
        double maxCandelas = getMaxLuminanceValue().getCandelas();
        double minCandelas = getMinLuminanceValue().getCandelas();

        LinearFunction linearInterpolation = getLinearFunction();

        // The set points come from inverting the interpolation line at the stored min and max
        // luminance. The double is truncated toward zero and then narrowed to its low 16 bits, so
        // 40000.7 is written as -25536.
        short minSetPoint = (short) (int) linearInterpolation.xValueAt(minCandelas).doubleValue();
        short maxSetPoint = (short) (int) linearInterpolation.xValueAt(maxCandelas).doubleValue();

        buffer.putShort(offset, minSetPoint);
        buffer.putShort(offset + 2, maxSetPoint);

        buffer.putFloat(offset + 4, (float) minCandelas);
        buffer.putFloat(offset + 8, (float) maxCandelas);
    }

    /**
     * Returns the calculated backlight Luminance for the given Register Values.
     *
     * @param registerValue - The Register Values.
     * @return The calculated backlight Luminance for the given Register
     * Values.
     * @throws IllegalStateException If no {@link #getLuminanceFunctionItems()
     * values} are present.
     */
    public final LuminanceValue getLuminanceForRegisterValue(long registerValue) {

        // Keys outside the stored range are clamped to the end luminance rather than extrapolated,
        // and a warning is logged.
        if (registerValue < getMinRegisterValue()) {
            LogHelper.warn(this, "registerValue=%s is smaller than minRegisterValue=%s", registerValue,
                    getMinRegisterValue());
            return getMinLuminanceValue();
        } else if (registerValue > getMaxRegisterValue()) {
            LogHelper.warn(this, "registerValue=%s is greater than maxRegisterValue=%s", registerValue,
                    getMaxRegisterValue());
            return getMaxLuminanceValue();
        }
        LuminanceValue luminance = new LuminanceValue(getLinearFunction().valueAt((double) registerValue)
                .doubleValue());
        // The line is fitted on inner points only, so inside the key range it can still overshoot
        // the stored min or max luminance. Both ends are clamped, and an equal value returns the
        // stored object.
        if (luminance.compareTo(getMinLuminanceValue()) <= 0) {
            // return absolute minimum
            return getMinLuminanceValue();
        } else if (luminance.compareTo(getMaxLuminanceValue()) >= 0) {
            // return absolute maximum
            return getMaxLuminanceValue();
        }
        return luminance;
    }

    @Transient
    public final long getMaxRegisterValue() {
        return getValueMap().lastKey();
    }

    /**
     * Returns the highest Register value whose luminance is below 90 percent
     * of the maximum luminance. This is the last valid register value for
     * interpolation.
     *
     * @return The highest Register value for interpolation or null if not
     * available.
     */
    @Transient
    public final Long getMaxRegisterValueForInterpolation() {
        // Walks the items from the last one backwards and returns the first key whose luminance is
        // below 90 % of the max. Example: with a max of 300 cd the threshold is 270, so items of
        // 280, 275 and 260 cd return the key of 260. It returns null if no item is below the
        // threshold.
        double maxCandelas = getMaxLuminanceValue().getCandelas();
        ListIterator<LuminanceFunctionItem<Long>> iter = new ArrayList<>(getLuminanceFunctionItemCollection())
                .listIterator(size());
        while (iter.hasPrevious()) {
            LuminanceFunctionItem<Long> item = iter.previous();
            double candelas = item.getLuminanceValue().getCandelas();
            final double percentageConstant = 0.90;
            if (candelas < (maxCandelas * percentageConstant)) {
                return item.getKey();
            }
        }
        return null;
    }

    @Transient
    public final long getMinRegisterValue() {
        return getValueMap().firstKey();
    }

    /**
     * Returns the lowest Register value in the function. For interpolation we
     * need to select the first valid register value for interpolation.
     *
     * @return The lowest Register value for interpolation or null if not
     * available.
     */
    @Transient
    public final Long getMinRegisterValueForInterpolation() {
        /*
         * If Max register value for interpolation is null (no max luminance
         * reached), min register is null too.
         */
        Long maxRegisterValueForInterpolation = getMaxRegisterValueForInterpolation();
        // The min key must lie strictly below the max key, so without a max there is no min.
        if (null == maxRegisterValueForInterpolation) {
            return null;
        }
        /*
         * Use the minimum luminance to find the lowest valid register value for
         * interpolation below the max register value for interpolation.
         */
        double minCandelas = getMinLuminanceValue().getCandelas();
        // Returns the first item, in collection order, above 110 % of the min luminance whose key
        // is also below the max interpolation key. Example: a min of 10 cd gives a threshold of 11
        // cd.
        for (LuminanceFunctionItem<Long> item : getLuminanceFunctionItemCollection()) {
            double candelas = item.getLuminanceValue().getCandelas();
            final double percentageConstant = 1.1;
            if (candelas > (minCandelas * percentageConstant)) {
                if (item.getKey().compareTo(maxRegisterValueForInterpolation) < 0) {
                    return item.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Returns the inverse calculation of
     * {@link #getLuminanceForRegisterValue(long)}.
     *
     * @param candelas The luminance (Candelas).
     * @return The calculated Register Values responsible for creating the
     * provided backlight luminance (Candelas).
     * @throws IllegalStateException If no {@link #getLuminanceFunctionItems()
     * values} are present.
     */
    public final Long getRegisterValueForCandelas(double candelas) {
        double correctedCandelas = candelas;
        // The input is clamped to the stored luminance range before inverting. The fitted line can
        // still map it outside the key range, so the result is clamped again below.
        if (candelas <= getMinLuminanceValue().getCandelas()) {
            correctedCandelas = getMinLuminanceValue().getCandelas();
        }
        if (candelas >= getMaxLuminanceValue().getCandelas()) {
            correctedCandelas = getMaxLuminanceValue().getCandelas();
        }
        try {

            // longValue truncates toward zero, so 41.9 becomes 41.
            Long registerValue = getLinearFunction().xValueAt(correctedCandelas).longValue();
            if (registerValue < getMinRegisterValue()) {
                LogHelper.warn(this,
                        "Calculation returned registerValue(=%s) smaller than minRegisterValue(=%s)! Will return the minRegisterValue!",
                        registerValue, getMinRegisterValue());
                return getMinRegisterValue();
            } else if (registerValue <= getMaxRegisterValue()) {
                return registerValue;
            } else {

                LogHelper.warn(this,
                        "Calculation returned registerValue(=%s) greater than maxRegisterValue(=%s)! Will return the maxRegisterValue!",
                        registerValue, getMaxRegisterValue());
                return getMaxRegisterValue();
            }
        } catch (FunctionException e) {
            // FunctionException is checked, so it is wrapped to keep this method free of checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the inverse calculation of
     * {@link #getLuminanceForRegisterValue(long)}
     * @see #getRegisterValueForCandelas(double)
     */
    public final Long getRegisterValueForLuminance(LuminanceValue luminance) {
        return getRegisterValueForCandelas(luminance.getCandelas());
    }

    /**
     * Returns the Register Value of given percentage of given range. So if you
     * pass 0 you will get the register value which will set the
     * minLuminanceValue to the result. If you pass 100 you will get the
     * register value which will set the maxLuminanceValue to the result. If you
     * pass 50 you will get the register value which will set the
     * (min+max)/2 luminance value to the result.
     *
     * @param percentage The percentage. Allowed range: 0 - 100.
     * @return The Register Value of given percentage of given range.
     */
    public final Long getRegisterValueForPercentalLuminance(int percentage) {
        double candelas = DTMath.percentalToAbsoluteValue(getMinLuminanceValue().getCandelas(),
                getMaxLuminanceValue().getCandelas(), percentage).doubleValue();
        return getRegisterValueForCandelas(candelas);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Superclass fields are read first, then this class's UID. writeExternal must keep the
        // same order.
        super.readExternal(in);
        ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);
    }

    @Override
    protected final LuminanceFunctionItem<Long> createLuminanceFunctionItem(Long backlightBrightnessRegisterValue,
            LuminanceValue luminanceValue) {
        return new BacklightResponseFunctionItem(backlightBrightnessRegisterValue, luminanceValue);
    }

    /**
     * Returns the {@link LinearFunction} which can be used to interpolate a
     * Luminance value. The result of the interpolation is only correct for the
     * range between {@link #getMinRegisterValueForInterpolation()} and
     * {@link #getMaxRegisterValueForInterpolation()} because the function was
     * created using this range.
     *
     * @return The {@link LinearFunction} which can be used to interpolate a
     * Luminance value.
     * @throws IllegalStateException If less then two items are stored in the
     * {@link LuminanceFunction}
     */
    @Transient
    protected final LinearFunction getLinearFunction() throws IllegalStateException {
        // Built lazily and then reused until the next put.
        if (null == linearFunction) {
            if ((size() < 2) || (size() == 3)) {
                throw new IllegalStateException("At least two values required in the luminance function!");
            }
            Long minRegisterValue;
            Long maxRegisterValue;
            /*
             * In case there are only two entries there is no way determining a
             * min and a max value we have to use first and last.
             */
            if (size() == 2) {
                minRegisterValue = getValueMap().firstKey();
                maxRegisterValue = getValueMap().lastKey();
            } else {
                minRegisterValue = getMinRegisterValueForInterpolation();
                if (null == minRegisterValue) {
                    throw new IllegalStateException("A valid minRegisterValue could not be found!");
                }
                maxRegisterValue = getMaxRegisterValueForInterpolation();
                if (null == maxRegisterValue) {
                    throw new IllegalStateException("A valid maxRegisterValue could not be found!");
                }
            }
            double minLuminanceValue = getValueMap().get(minRegisterValue).getLuminanceValue().getCandelas();
            double maxLuminanceValue = getValueMap().get(maxRegisterValue).getLuminanceValue().getCandelas();
            /*
             * Warn if the maxLuminanceValue is not at least 20 percent higher
             * than the minLuminanceValue.
             */
            if (maxLuminanceValue < (minLuminanceValue * 1.2)) {
                LogHelper.warn(this, "maxLuminanceValue(=%s) should be at least 20 percent higher than minLuminanceValue(=%s)", maxLuminanceValue, minLuminanceValue);
            }
            linearFunction = new LinearFunction(minRegisterValue.doubleValue(), minLuminanceValue,
                    maxRegisterValue.doubleValue(), maxLuminanceValue);
        }
        return linearFunction;
    }

    @Override
    @Deprecated
    @OneToMany(targetEntity = BacklightResponseFunctionItem.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @Sort(type = SortType.NATURAL)
    protected SortedSet<LuminanceFunctionItem<Long>> getLuminanceFunctionItems() {
        return doGetLuminanceFunctionItems();
    }

    /**
     * Override to clear the linear function after adding an item.
     *
     * @param item the added item
     */
    @Override
    protected final void onPut(LuminanceFunctionItem<Long> item) {
        super.onPut(item);
        // Any added point changes the fit, so the cache is dropped and refitted on next use.
        linearFunction = null;
    }
}
