package com.garrolor.dt.commons.validation;

import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.validators.DoubleRange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.Length;

/**
 * Validations ensure that values are within a characteristic range like min&#47;max value of a number or
 * the maximum length of a string or array.
 */
public final class ValidMaker {


    /* Inner classes */
    /**
     * Debug callback for invalid values.
     *
     * @param <T>
     *            value type
     */
    static class ValidationCallbackLogger<T> implements ValidationCallback<T> {

        private final String methodName;

        /**
         * Class name, if the object is somehow a proxy we will not get the
         * original type.
         */
        private final String className;

        /**
         * Constructor.
         *
         * @param object
         *            the object under validation
         * @param method
         *            the method whose validation we got.
         */
        public ValidationCallbackLogger(final Object object, final Method method) {
            super();

            className = object.getClass().getSimpleName();
            methodName = method.getName();
        }

        @Override
        public final void onValidate(final ValidationEvent<T> event) {

            // Every clamp or cut is logged at error level with its class and method, for example
            // "Order.getPrice: value was made valid: ...".
            LogHelper.error(this, "%s.%s: value was made valid: %s",
                    className,
                    methodName,
                    event.getMessage());
        }
    }
    /**
     * Cuts down the array, to fit the maxAllowedLength. If the array is shorter
     * than maxAllowedLength the given array is returned without modification.
     *
     * @param array
     *            Array to be checked
     * @param maxAllowedLength
     *            Max allowed length of the array
     * @return the array, with maximized length maxAllowedLength
     */
    public static final byte[] validateArrayIsNotToLarge(final byte[] array, final int maxAllowedLength,
            final ValidationCallback<byte[]> callback) {
        // Length 10 with max 4 yields a new array holding elements 0 to 3; a negative maximum
        // throws NegativeArraySizeException.
        if (array.length > maxAllowedLength) {

            final byte[] validated = new byte[maxAllowedLength];
            System.arraycopy(array, 0, validated, 0, maxAllowedLength);

            if (callback != null) {
                callback.onValidate(
                        new ValidationEvent<byte[]>(
                                array,
                                validated,
                                "array is cut from length "
                                        + array.length
                                        + " to "
                                        + maxAllowedLength));
            }

            return validated;
        }

        // Input that fits is returned as the same reference, not a copy.
        return array;
    }

    /**
     * Cuts down the string, to fit the maxAllowedLength. If the string is shorter
     * than maxAllowedLength the given string is returned without modification.
     *
     * @param string
     *            String to be checked
     * @param maxAllowedLength
     *            Max allowed length of the string
     * @return the string, with maximized length maxAllowedLength
     */
    public static final String validateArrayIsNotToLarge(final String string, final int maxAllowedLength,
            final ValidationCallback<String> callback) {
        // The cut counts UTF-16 chars: "abcdef" with max 3 becomes "abc". The event message
        // includes the full original string.
        if (string.length() > maxAllowedLength) {
            final String validated = string.substring(0, maxAllowedLength);

            if (callback != null) {
                callback.onValidate(
                        new ValidationEvent<String>(
                                string,
                                validated,
                                new StringBuilder("string (").append(string).append(")is cut from length ")
                                        .append(string.length()).append(" to ").append(maxAllowedLength).toString()
                                ));
            }

            return validated;
        }

        return string;
    }

    /**
     * Cuts down the array, to fit the maxAllowedLength. If the array is shorter
     * than maxAllowedLength the given array is returned without modification.
     *
     * @param array
     *            Array to be checked
     * @param maxAllowedLength
     *            Max allowed length of the array
     * @return the array, with maximized length maxAllowedLength
     */
    @SuppressWarnings("unchecked")
    public static final <T> T[] validateArrayIsNotToLarge(final T[] array, final int maxAllowedLength,
            final ValidationCallback<T[]> callback) {

        if (array.length > maxAllowedLength) {
            // Array.newInstance keeps the runtime component type, so a String[] stays a String[]
            // and the T[] casts below hold.
            final Object[] validated = (Object[]) Array.newInstance(array.getClass().getComponentType(), maxAllowedLength);

            System.arraycopy(array, 0, validated, 0, maxAllowedLength);

            if (callback != null) {
                callback.onValidate(
                        new ValidationEvent<T[]>(
                                array,
                                (T[]) validated,
                                "array is cut from length "
                                        + array.length
                                        + " to "
                                        + maxAllowedLength));
            }

            return (T[]) validated;
        }

        return array;
    }

    /* Static methods */
    /**
     * Checks if the input value is between minValue and maxValue. If not, the nearest boundary is
     * returned and the callback is notified.
     *
     * @param value
     *            The value to be checked
     * @param minValue
     *            minimum valid value
     * @param maxValue
     *            maximum valid value
     * @return value if it's within minValue and maxValue. Otherwise minValue or maxValue get returned.
     */
    public static final <T extends Comparable<T>> T validateRange(
            final T value,
            final T minValue,
            final T maxValue,
            final ValidationCallback<T> callback) {

        // The minimum is checked first, so with minValue above maxValue a low value returns
        // minValue.
        if (value.compareTo(minValue) < 0) {
            if (callback != null) {
                callback.onValidate(
                        new ValidationEvent<T>(
                                value,
                                minValue,
                                new StringBuilder("value changed from ").append(value)
                                        .append(" to minimum (").append(minValue).append(")").toString()
                                ));
            }

            return minValue;
        }
        else {
            Boolean check = false;

            // Longs are compared against the maximum as signed values.
            if (value instanceof Long) {
                check = ((Long) value).compareTo((Long) maxValue) > 0;
            }
            else {
                check = value.compareTo(maxValue) > 0;
            }

            if (check) {
                if (callback != null) {
                    callback.onValidate(
                            new ValidationEvent<T>(
                                    value,
                                    maxValue,
                                    new StringBuilder("value changed from ").append(value)
                                            .append(" to maximum (").append(maxValue).append(")").toString()
                                    ));
                }

                return maxValue;
            }
        }

        return value;
    }

    /**
     * Performs the same operation as the other validateRange method, but does it for every element in an array.
     *
     * @param array
     *            The array of the values to be checked
     * @param minValue
     *            minimum valid value
     * @param maxValue
     *            maximum valid value
     * @return array if the values are within minValue and maxValue<br>
     *         otherwise an array with the same length is returned where every value under minValue is validated
     *         to minValue and every value above maxValue is validated to maxValue.
     */
    @SuppressWarnings("unchecked")
    public static final <T extends Comparable<T>> T[] validateRangeOfArrayElements(
            final T[] array,
            final T minValue,
            final T maxValue,
            final ValidationCallback<T[]> callback) {

        // Collects the messages for all indexes into one string so the caller's callback fires at
        // most once per array.
        class ValidationCallbackImpl implements ValidationCallback<T> {

            /* fields */
            private final StringBuilder builder = new StringBuilder();

            private int index;

            /**
             * Constructs the callback for value verification at every array
             * index.
             */
            public ValidationCallbackImpl() {
                super();
            }

            /**
             * @return the builder
             */
            public final StringBuilder getBuilder() {
                return builder;
            }

            /**
             * @return the current index
             */
            public final int getIndex() {
                return this.index;
            }

            @Override
            public void onValidate(final ValidationEvent<T> event) {
                // The separator goes only between entries, for example "Value at index 0 was
                // validated: ... - Value at index 3 was validated: ...".
                if (this.builder.length() != 0) {
                    this.builder.append(" - ");
                }

                this.builder.append("Value at index ");
                this.builder.append(this.getIndex());
                this.builder.append(" was validated: ");
                this.builder.append(event.getMessage());
            }

            /**
             * @param index
             *            the index to set
             */
            public final void setIndex(final int index) {
                this.index = index;
            }
        }

        final ValidationCallbackImpl myCallback = new ValidationCallbackImpl();

        // Built with the runtime component type so the returned T[] cast holds.
        final Comparable[] validatedArray = (Comparable[]) Array.newInstance(array.getClass().getComponentType(), array.length);

        for (int i = 0; i < array.length; i++) {
            // The index must be set before validateRange, because the inner callback reads it when
            // a value is clamped.
            myCallback.setIndex(i);

            // A null element throws NullPointerException from compareTo.
            validatedArray[i] = validateRange(array[i], minValue, maxValue, myCallback);
        }

        final String msg = myCallback.getBuilder().toString();

        // When nothing changed, the original array is returned and the copy dropped, so a
        // reference comparison detects changes; an empty array also ends here.
        if (msg.isEmpty()) {
            return array;
        }

        if (callback != null) {
            callback.onValidate(new ValidationEvent<T[]>(array, (T[]) validatedArray, msg));
        }

        return (T[]) validatedArray;
    }

    /**
     * The following annotations shall be validated: {@link DoubleRange}, {@link Length}
     *
     * @param object
     *            Object, of which the annotated getters will be validated
     */
    public final void makeValidViaReflection(final Object object) {
        // DoubleRange runs before Length; a failure on one getter is logged and that getter
        // skipped, so the remaining properties are still processed.
        validateDoubleRange(object);
        validateLength(object);
    }

    private void applyValidatedValue(final Object object, final Method getter, final Object validatedValue)
            throws ValidationException {
        try {
            // Writes through the setter paired with the getter; setAccessible allows non-public
            // setters. Every reflection failure is wrapped so callers handle one exception type.
            final Method setter = ReflectionUtils.getSetterForGetter(object.getClass(), getter);
            setter.setAccessible(true);
            setter.invoke(object, validatedValue);
        }
        catch (final SecurityException e) {
            throw new ValidationException(e);
        }
        catch (final NoSuchMethodException e) {
            throw new ValidationException(e);
        }
        catch (final IllegalArgumentException e) {
            throw new ValidationException(e);
        }
        catch (final IllegalAccessException e) {
            throw new ValidationException(e);
        }
        catch (final InvocationTargetException e) {
            throw new ValidationException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<Method, Annotation> getAnnotatedGetters(final Object object, final Class<? extends Annotation> annotationClass) {
        // HashMap order, so getters are validated in no fixed order.
        final Map<Method, Annotation> map = new HashMap<Method, Annotation>();
        for (final Method method : ReflectionUtils.getGettersByAnnotation(object.getClass(),
                annotationClass)) {
            // Automatically make the method accessible
            method.setAccessible(true);
            map.put(method, method.getAnnotation(annotationClass));
        }

        return map;
    }

    private Object getReturnValue(final Method method, final Object object) throws ValidationException {
        try {
            return method.invoke(object);
        }
        catch (final IllegalArgumentException e) {
            throw new ValidationException(e);
        }
        catch (final IllegalAccessException e) {
            throw new ValidationException(e);
        }
        catch (final InvocationTargetException e) {
            throw new ValidationException(e);
        }
    }

    /**
     * {@link DoubleRange#min()} and {@link DoubleRange#max()} are respected.
     *
     * @param object
     *            The object whose annotations shall be validated
     */
    private void validateDoubleRange(final Object object) {
        for (final Map.Entry<Method, Annotation> entry : getAnnotatedGetters(object, DoubleRange.class).entrySet()) {
            // be very fault tolerant
            final Annotation annotation = entry.getValue();
            final Method getter = entry.getKey();

            try {
                // The getter must return a Double; the result is written back even when it was
                // already in range.
                final Double returnValue = (Double) getReturnValue(getter, object);

                // Ignore, if there is no value
                if (returnValue == null) {
                    continue;
                }

                final ValidationCallback<Double> callback = new ValidationCallbackLogger<Double>(object, getter);

                final Double validValue = validateRange(returnValue,
                        Double.valueOf(((DoubleRange) annotation).min()),
                        Double.valueOf(((DoubleRange) annotation).max()),
                        callback);
                applyValidatedValue(object, getter, validValue);

            }
            catch (final ValidationException e) {
                // Only the cause is logged; the loop continues with the next getter.
                LogHelper.info(this, e.getCause(), "Validation exception");
            }
        }
    }

    /**
     * {@link Length#min()} and {@link Length#max()} are respected. If
     * returnValue.length < min field length gets expanded. If returnValue.length > max string gets
     * cut.
     *
     * @param object
     */
    private void validateLength(final Object object) {

        for (final Map.Entry<Method, Annotation> entry : getAnnotatedGetters(object, Length.class).entrySet()) {
            // be very fault tolerant
            final Annotation annotation = entry.getValue();
            final Method getter = entry.getKey();

            try {
                // The annotated getters are expected to return strings
                final String returnValue = (String) getReturnValue(getter, object);

                // Ignore, if there is no value
                if (returnValue == null) {
                    continue;
                }

                // The length is clamped, not the string. With min 3 and max 5: "ab" becomes "ab*",
                // "abcdefg" becomes "abcde", and "abcd" is left alone with no setter call.
                final ValidationCallback<Integer> callback = new ValidationCallbackLogger<Integer>(object, getter);
                // Clamp the current length into the allowed range
                final int validLength = validateRange(Integer.valueOf(returnValue.length()),
                        Integer.valueOf(((Length) annotation).min()),
                        Integer.valueOf(((Length) annotation).max()),
                        callback).intValue();

                // Handle too short strings
                if (returnValue.length() < validLength) {
                    // fill the string with '*', until minimum length is reached.
                    final StringBuffer expandedReturnValue = new StringBuffer(returnValue);
                    // At least one append is needed whenever this branch is reached, so the
                    // do-while never overshoots.
                    do {
                        expandedReturnValue.append("*");
                    } while (expandedReturnValue.length() < validLength);

                    applyValidatedValue(object, getter, expandedReturnValue.toString());
                }

                // Handle too long strings
                else if (returnValue.length() > validLength) {
                    applyValidatedValue(object, getter, returnValue.substring(0, validLength));
                }
            }
            catch (final ValidationException e) {
                LogHelper.info(this, e.getCause(), "Validation exception");
            }
        }
    }


    /**
     * Checks if the input value is between minValue and maxValue. If not returns the nearest boundary.
     *
     * @param value
     *            The value to be checked
     * @param minValue
     *            minimum valid value
     * @param maxValue
     *            maximum valid value
     * @return value if it is within minValue and maxValue. Otherwise minValue or maxValue is returned.
     */
    public static final <T extends Comparable<T>> T validateRange(final T value, final T minValue, final T maxValue) {

        // Same clamping as the callback overload, but it logs at info level and uses plain
        // compareTo for every type, Long included.
        if (value.compareTo(minValue) < 0) {
            LogHelper.info(ValidMaker.class, "Value %s changed to minimum %s.", value, minValue);
            return minValue;
        }

        if (value.compareTo(maxValue) > 0) {
            LogHelper.info(ValidMaker.class, "Value %s changed to maximum %s.", value, maxValue);
            return maxValue;
        }

        return value;
    }

}
