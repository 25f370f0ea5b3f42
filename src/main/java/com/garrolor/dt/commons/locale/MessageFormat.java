package com.garrolor.dt.commons.locale;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * MessageFormat is a helper class which takes the default bundle based name as static final string.
 * You can use the system property 'resourceBundle' to set the base name of the default bundle.
 */
public final class MessageFormat {

    /**
     * Read once when the class loads, so changing the "resourceBundle" system property afterwards
     * has no effect. Without the property the base name is "messages".
     */
    public static final String DEFAULT_BASE_NAME = System.getProperty("resourceBundle", "messages");

    /**
     * Private constructor to avoid object instantiation.
     */
    private MessageFormat() {
        ;
    }

    /**
     * Uses String.format syntax such as %s and %d, not {0}-style patterns. A malformed pattern, a
     * mismatched argument or a null message returns the raw message and arguments in brackets
     * instead of throwing.
     */
    public static String format(Locale locale, String message, Object... messageArgs) {
        try {
            return String.format(locale, message, messageArgs);
        }
        catch (IllegalFormatException e) {
            // For example, message "%d" with argument "x" returns "[message=%d messageArgs=[x]]"
            // and logs a warning.
            return new ExceptionHandler().handleException(e, message, messageArgs);
        }
        catch (NullPointerException e) {
            // String.format throws this when message is null; the bracketed text then shows
            // "message=null".
            return new ExceptionHandler().handleException(e, message, messageArgs);
        }
    }

    /**
     * The default locale is read on every call, not cached.
     */
    public static String format(String message, Object... messageArgs) {
        return MessageFormat.format(Locale.getDefault(), message, messageArgs);
    }

    /**
     * Returns a formatted message from the default bundle.
     *
     * @param locale the locale of the bundle
     * @param messageId the message id in the properties file.
     * @param args arguments to format
     * @return the formatted string.
     */
    public static String getMessage(Locale locale, String messageId, Object... args) {
        return getMessageFromBundle(DEFAULT_BASE_NAME, locale, messageId, args);
    }

    /**
     * Returns a formatted message from the default bundle for the default locale.
     *
     * @param messageId the message id in the properties file.
     * @param args arguments to format
     * @return the formatted string.
     */
    @Deprecated
    public static String getMessage(String messageId, Object... args) {
        return getMessageFromBundle(DEFAULT_BASE_NAME, messageId, args);
    }

    /**
     * Returns a formatted message from the given bundle.
     *
     * @param bundle the bundle to read the message from
     * @param messageId the message id in the properties file.
     * @param args arguments to format
     * @return the formatted string.
     */
    public static String getMessageFromBundle(ResourceBundle bundle, String messageId, Object... args) {
        // A missing key falls back to the key itself, which is then used as the format pattern
        // with the same args. The locale of the loaded bundle drives formatting, not the requested
        // one.
        return format(bundle.getLocale(), getString(bundle, messageId, messageId), args);
    }

    /**
     * Returns a formatted message from the named bundle.
     *
     * @param baseName name of base file
     * @param locale the locale of the bundle
     * @param messageId the message id in the properties file.
     * @param args arguments to format
     * @return the formatted string.
     */
    public static String getMessageFromBundle(String baseName, Locale locale, String messageId, Object... args) {
        ResourceBundle bundle = null;
        try {
            // ResourceBundle already falls back to parent locales within the same base name, so
            // this catch is reached only when none of them exist.
            bundle = ResourceBundle.getBundle(baseName, locale);
        }
        catch (MissingResourceException e1) {
            LogHelper.debug(MessageFormat.class, "Bundle %s for locale %s not found. Will try to load the default bundle. Exception: %s", baseName, locale, e1.getMessage());
            try {
                // The second attempt uses the JVM default locale.
                bundle = ResourceBundle.getBundle(baseName);
            }
            catch (MissingResourceException e2) {
                LogHelper.debug(MessageFormat.class, "Even the default bundle could not be loaded. Will return the messageId! Exception: %s", e2.getMessage());
                // A missing bundle never throws here; the marker text shows the message id and
                // args in the output instead.
                return format("<!MISSING RESOURCE - %s args: %s - MISSING_RESOURCE!>", messageId, Arrays.toString(args));
            }
        }
        return getMessageFromBundle(bundle, messageId, args);
    }

    /**
     * Returns a formatted message from the named bundle for the default locale.
     *
     * @param baseName name of base file
     * @param messageId the message id in the properties file.
     * @param args arguments to format
     * @return the formatted string.
     */
    public static String getMessageFromBundle(String baseName, String messageId, Object... args) {
        return getMessageFromBundle(baseName, Locale.getDefault(), messageId, args);
    }

    private static String getString(ResourceBundle bundle, String key, String def) {
        try {
            return bundle.getString(key);
        }
        catch (MissingResourceException e) {
            // Goes through LogHelper.warn, which also beeps when assertions are enabled.
            LogHelper.warn(MessageFormat.class, "Missing resource for key: " + key + "!");
            return def;
        }
    }

    private static class ExceptionHandler {

        final String handleException(Exception e, String message, Object... messageArgs) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("message=");
            sb.append(message);
            sb.append(" messageArgs=");
            sb.append(Arrays.toString(messageArgs));
            sb.append("]");
            String msgString = sb.toString();
            LogHelper.warn(MessageFormat.class, e, "Could not format the message! Will return message '" + msgString + "' instead!");
            return msgString;
        }

    }

}
