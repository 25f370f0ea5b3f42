/*
 * Supports equals implementations with a null-tolerant number comparison and a reflective
 * comparison of every instance field along the class hierarchy, leaving out the fields the caller
 * names.
 */
package com.garrolor.dt.commons.lang;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for equals implementations.
 */
public final class EqualsHelper {

    private EqualsHelper() {
    }

    /**
     * @return true if both numbers are null, or both are set and equal
     */
    public static boolean numberEquals(final Number one, final Number two) {
        // Two nulls are equal; a null against a value is not.
        if (one == null) {
            return two == null;
        }
        // Number.equals is type-sensitive, so Integer 1 and Long 1 are not equal.
        return one.equals(two);
    }

    /**
     * Compares all non-static fields of the class hierarchy of <code>one</code> except the given
     * ones. Values that implement {@link ValueEquals} are compared by value, arrays element by
     * element, everything else with equals.
     *
     * @return true if both objects are of the same class and all compared fields are equal
     */
    public static boolean valueEquals(final Object one, final Object two, final Field... ignoredFields)
            throws IllegalAccessException {
        if (one == two) {
            return true;
        }
        // Requires the exact same runtime class, so a subclass instance never equals a superclass
        // instance here.
        if (one == null || two == null || !one.getClass().equals(two.getClass())) {
            return false;
        }
        // Matched by Field equality, so ignored fields must be the Field objects of the class that
        // declares them.
        final List<Field> ignored = Arrays.asList(ignoredFields);
        for (final Field field : ReflectionUtils.getDeclaredFieldsInHierarchy(one.getClass())) {
            if (Modifier.isStatic(field.getModifiers()) || ignored.contains(field)) {
                continue;
            }
            field.setAccessible(true);
            final Object value1 = field.get(one);
            final Object value2 = field.get(two);
            if (value1 == null || value2 == null) {
                if (value1 != value2) {
                    return false;
                }
            } else if (value1 instanceof ValueEquals) {
                if (!((ValueEquals) value1).valueEquals(value2)) {
                    return false;
                }
            } else if (!Arrays.deepEquals(new Object[] {value1}, new Object[] {value2})) {
                return false;
            }
        }
        return true;
    }
}
