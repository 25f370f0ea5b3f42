package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.function.LinearFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Random;

/**
 * this is a helper class for NumberRegister access
 */
public final class NumberRegisterHelper {

    private NumberRegisterHelper() {
    }

    /**
     * this function decrement the current register value for exactly one at a time
     *
     * @param register
     * @return the current decremented value
     * @throws ResourceException
     */
    public static long decrement(NumberRegister register) throws ResourceException {
        return decrement(register, 1);
    }

    /**
     * this function decrement the current register value for the specified number of steps
     *
     * @param register
     * @param decrement
     * @return the current decremented value
     * @throws ResourceException
     */
    public static long decrement(NumberRegister register, int decrement) throws ResourceException {
        // Implemented as a negative increment, so it clamps at the minimum the same way.
        return increment(register, -decrement);
    }

    /**
     * a helper function get the value as percentage
     *
     * @param register
     * @return a value between 0 and 100 that represent the value as percentage
     * @throws ResourceException
     */
    public static double getValueAsPercentage(NumberRegister register) throws ResourceException {
        // Linear map from min to 0 and from max to 100. Example: min 0, max 200, value 50 gives
        // 25.
        LinearFunction linearFunction = new LinearFunction(Double.valueOf(register.getMinValue()), 0.0, Double.valueOf(register.getMaxValue()), 100.0);
        return linearFunction.valueAt(register.getValue().doubleValue());
    }

    /**
     * a helper function to increment the value for exactly one at a time
     *
     * @param register
     * @return the new incremented value
     * @throws ResourceException
     */
    public static long increment(NumberRegister register) throws ResourceException {
        return increment(register, 1);
    }

    /**
     * a helper function to increment the value for the specified number of steps
     *
     * @param register
     * @param increment
     * @return the new value of the register
     * @throws ResourceException
     */
    public static long increment(NumberRegister register, int increment) throws ResourceException {
        long oldValue = register.getValue();
        // The sum is taken in long and then clamped rather than rejected. Example: max 100, value
        // 95, increment 10 gives 100.
        long newValue = validateRegisterValue(register, oldValue + increment);
        LogHelper.info(NumberRegisterHelper.class, "Incrementing Register %s from %s to %s!", register.getRegisterIdent(), oldValue, newValue);
        register.setValue(newValue);
        return newValue;
    }

    /**
     * a helper function to increment the value by the specified amount of percent - this value must be specified between -100% and +100%
     *
     * @param register
     * @param percentage
     * @return the new value of the register
     * @throws ResourceException
     * @throws IllegalArgumentException
     */
    public static long percentalIncrement(NumberRegister register, double percentage) throws ResourceException, IllegalArgumentException {
        // The percentage is of the range width measured from 0, so the result is a step added to
        // the current value, not a target.
        Verify.range("percentage", -100.0, 100.0, percentage, IllegalArgumentException.class);
        long range = register.getMaxValue() - register.getMinValue();
        // The step is narrowed to int before it is added.
        int increment = DTMath.percentalToAbsoluteValue(0L, range, percentage).intValue();
        return increment(register, increment);
    }

    
    /**
     * Set register to specified value.
     *
     * @param register
     * @param percentage
     * @return the new register value
     * @throws IllegalArgumentException
     * @throws ResourceException
     */
    public static long setToPercentalValue(NumberRegister register, final double percentage) throws ResourceException, IllegalArgumentException {
        Verify.range("percentage", 0d, 100d, percentage, IllegalArgumentException.class);
        // Adding 0.5 before the conversion to long rounds to the nearest value instead of
        // truncating, for non-negative results.
        long newValue = DTMath.percentalToAbsoluteValue(register.getMinValue(), register.getMaxValue(), percentage).add(0.5d).longValue();
        LogHelper.info(NumberRegisterHelper.class, "Setting Register %s to value %s (%s%s).", register.getRegisterIdent(), newValue, percentage, '%');
        // Not passed through the clamp used by increment; 0..100 is expected to stay within min
        // and max.
        register.setValue(newValue);
        return newValue;
    }

    public static long setToRandomPercentalValue(NumberRegister register, int minPercentage, int maxPercentage) throws ResourceException, IllegalArgumentException {
        // Each bound is checked against the other, so minPercentage must not exceed maxPercentage
        // and both must lie in 0..100.
        Verify.range("minPercentage", 0, maxPercentage, minPercentage, IllegalArgumentException.class);
        Verify.range("maxPercentage", minPercentage, 100, maxPercentage, IllegalArgumentException.class);
        Random r = new Random();
        // nextInt needs a positive bound, so an empty range keeps the minimum
        int percentage = minPercentage + (maxPercentage > minPercentage ? r.nextInt(maxPercentage - minPercentage) : 0);
        return setToPercentalValue(register, percentage);
    }

    /**
     * Set the register to the given value.
     *
     * @param register
     * @param value
     * @throws VerifierException
     * @throws ResourceException
     */
    public static void setValue(NumberRegister register, long value) throws VerifierException, ResourceException {
        // No clamping here, unlike increment.
        LogHelper.info(NumberRegisterHelper.class, "Setting Register %s to value %s!", register.getRegisterIdent(), value);
        register.setValue(value);
    }

    /**
     * this method will try to write the <code>registerValue</code> if possible - this means the register is writeable
     *
     * @param numberRegister
     * @param registerValue
     * @throws IllegalArgumentException
     * @throws ResourceException
     */
    public static void writeIfWriteable(NumberRegister numberRegister, long registerValue) throws VerifierException, IllegalArgumentException, ResourceException {
        // A register that is not writeable is skipped without any error.
        if (numberRegister.isWriteable())
            numberRegister.write(registerValue);
    }

    /**
     * this helper function validate the new value, if the <code>value</code> is not between minimum an maximum value of  NumberRegister the <code>value</code> will set to the MinimumValue or MaximumValue
     *
     * @param register
     * @param value
     * @return
     * @throws ResourceException
     */
    private static long validateRegisterValue(NumberRegister register, long value) throws ResourceException {
        // The maximum is checked first, so a value above it returns before the minimum is read.
        long maxValue = register.getMaxValue();
        if (value > maxValue) {
            LogHelper.warn(NumberRegisterHelper.class, "New register value(=%s) is to high for register %s! will return maxValue(=%s).", value, register, maxValue);
            return maxValue;
        }
        long minValue = register.getMinValue();
        if (value < minValue) {
            LogHelper.warn(NumberRegisterHelper.class, "New regsiter value(=%s) is to low for register %s! will return minValue(=%s).", value, register, minValue);
            return minValue;
        }
        return value;
    }
}
