package com.garrolor.dt.commons.utils;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Offers a set of methods to handle enums.
 */
public final class EnumHelper {

    /**
     * Placeholder in case an enum is null.
     */
    public static final String NULL_STRING = "null";

    /**
     * In case of a static class the constructor is private.
     */
    private EnumHelper() {
        // I'm just here to prevent this class from being instantiated.
    }


    /**
     * Converts the given {@link Enum} to {@link String}.
     *
     * @param value
     *            Enum to be converted
     * @return <ul>
     *         <li>if value is null {@link #NULL_STRING} is returned</li>
     *         <li>otherwise the name of the enum</li>
     *         </ul>
     */
    public static String getEnumAsString(final Enum<?> value) {

        if (value == null) {
            // No enum constant can be named null, because null is a Java keyword, so this
            // placeholder cannot collide with a real name.
            return NULL_STRING;
        }

        return value.name();
    }

    /**
     * Retrieves the {@link Enum} from a {@link String}.
     *
     * In case the returned value is not supposed to be null, use:
     *
     * {@link #getEnumFromString(Class, String, Enum)}
     *
     * @param enumType
     *            The {@link Class} of the {@link Enum}.
     * @param enumAsString
     *            The {@link Enum} name converted to {@link String} (e.g.
     *            {@link Enum#name()}).
     * @return <ul>
     *         <li>If <code>enumAsString</code> equals {@link #NULL_STRING}, null
     *         is returned.</li>
     *         <li>Otherwise the proper {@link Enum} is returned.</li>
     *         </ul>
     * @throws NullPointerException
     *             If the enum type or the string is null
     * @throws IllegalArgumentException
     *             if the given enum type has no constant with the given name
     */
    public static <E extends Enum<E>> E getEnumFromString(final Class<E> enumType, final String enumAsString)
            throws NullPointerException, IllegalArgumentException {

        // Arguments are verified before the placeholder test, so a Java null string is not treated
        // like the "null" placeholder.
        Verify.notNull("enumType", enumType);
        Verify.notNull("enumAsString", enumAsString);

        // handle null string
        if (NULL_STRING.equals(enumAsString)) {
            return null;
        }

        // Matches name() case-sensitively, not toString(): "red" does not match RED and throws
        // IllegalArgumentException.
        return Enum.valueOf(enumType, enumAsString);

    }

    /**
     * Gets the {@link Enum} for a given {@link String}, but in case that
     * conversion fails or yields null it returns instead the default value.
     *
     * @param enumType
     *            The {@link Class} of the {@link Enum}.
     * @param enumAsString
     *            The {@link Enum} name converted to {@link String} (e.g.
     *            {@link Enum#name()}).
     * @param defaultValue
     *            the value returned in case that the actual value does not
     *            exist.
     *
     * @return <ul>
     *         <li>{@link #getEnumFromString(Class, String)} if parsing does not
     *         throw an {@link IllegalArgumentException} and does not return null</li>
     *
     *         <li>otherwise <code>defaultValue</code> is returned and info
     *         logged accordingly</li>
     *         </ul>
     *
     * @throws NullPointerException
     *             If the enum type or the string is null
     */
    public static <E extends Enum<E>> E getEnumFromString(
            final Class<E> enumType,
            final String enumAsString,
            final E defaultValue) throws NullPointerException {

        try {
            // Both the "null" placeholder and an unknown name yield defaultValue, but only the
            // unknown name is logged; null arguments are not caught.
            final E value = getEnumFromString(enumType, enumAsString);

            if (value != null) {
                return value;
            }
        } catch (final IllegalArgumentException e) {
            LogHelper
                    .info(EnumHelper.class,
                            e,
                            "Error converting string <%s> back to enum of class <%s> -> returning default value of <%s>",
                            enumAsString,
                            enumType.getName(),
                            defaultValue);
        }

        return defaultValue;
    }

}
