/*
 * Holds one shared property set built when the class is first used: the JVM system properties,
 * then a default file under the server directory from Env, then a file named by the "propertyfile"
 * system property. Later files replace earlier values with the same key. The getters read that
 * set, and the sub-key variants try "key.subKey" before falling back to the bare key.
 */
package com.garrolor.dt.commons.properties;

import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class DTProperties {

	private static final Properties PROPERTIES;

	static {
		// This is the system property object itself, so values loaded below also show through
		// System.getProperty and replace command-line values with the same key.
		PROPERTIES = System.getProperties();
		final List<String> propertyFileNames = new ArrayList<String>();
		final String defaultFileName = Env.getJbossServerDirectory() + "/conf/smfit-total-care.properties";
		propertyFileNames.add(defaultFileName);
		// Read before any file is loaded, so a "propertyfile" entry inside the default file is not
		// followed. The value is null when the property is unset, and the check below skips it.
		propertyFileNames.add(System.getProperty("propertyfile"));
		for (final String filename : propertyFileNames) {
			if (filename != null && !"".equals(filename)) {
				try {
					final FileInputStream inputStream = new FileInputStream(filename);
					try {
						PROPERTIES.load(inputStream);
					} finally {
						inputStream.close();
					}
				} catch (final FileNotFoundException e) {
					LogHelper.info(DTProperties.class,
							"Properties file %s does not exist! Will only have command line properties.",
							new File(filename).getAbsolutePath());
				} catch (final IOException e) {
					LogHelper.error(DTProperties.class, e,
							"IOException while processing properties file %s! Will only have command line properties",
							new File(filename).getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Static access only.
	 */
	private DTProperties() {

	}

	public static boolean containsKey(final PropertyKey key) {
		Verify.notNull("key", key);

		return PROPERTIES.containsKey(key.getKey());
	}

	public static boolean containsKey(final PropertyKey key, final String subKey) {
		Verify.notNull("key", key);

		return PROPERTIES.containsKey(formatKey(key, subKey));
	}

	public static Integer getIntProperty(final PropertyKey key, final String subKey, final Integer defaultValue) {
		try {
			// A missing property yields null, and parseInt(null) throws NumberFormatException, so
			// the default covers both missing and malformed values.
			return Integer.parseInt(getProperty(key, subKey, null));
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Integer[] getIntArrayProperty(final PropertyKey propertyKey, final String propertySubKey,
			final Integer[] defaultValues) {

		final String s = getProperty(propertyKey, propertySubKey, null);
		if (s == null) {
			return defaultValues;
		} else {
			// Elements are not trimmed: "1,2,3" gives {1, 2, 3}, but "1, 2" throws
			// NumberFormatException to the caller.
			final String[] strValues = s.split(",");
			final Integer[] result = new Integer[strValues.length];
			for (int i = 0; i < strValues.length; i++) {
				result[i] = Integer.parseInt(strValues[i]);
			}
			return result;
		}
	}

	public static Double getDoubleProperty(final PropertyKey propertyKey, final String propertySubKey,
			final Double defaultValue) {
		final String s = getProperty(propertyKey, propertySubKey, null);
		if (s != null) {
			// Unlike getIntProperty, a malformed value throws NumberFormatException instead of
			// returning the default.
			return Double.parseDouble(s);
		} else {
			return defaultValue;
		}
	}

	public static Double[] getDoubleArrayProperty(final PropertyKey propertyKey, final String propertySubKey,
			final Double[] defaultValues) {
		final String s = getProperty(propertyKey, propertySubKey, null);
		if (s == null) {
			return defaultValues;
		} else {
			final String[] strValues = s.split(",");
			final Double[] result = new Double[strValues.length];
			for (int i = 0; i < strValues.length; i++) {
				result[i] = Double.parseDouble(strValues[i]);
			}
			return result;
		}
	}

	public static String getProperty(final PropertyKey key, final String subKey, final String defaultValue)
			throws NullPointerException {
		Verify.notNull("key", key);

		// Example with key "a" and sub key "b": use "a.b" if present, else "a", else defaultValue.
		// With no sub key, formatKey yields "a", so a miss goes straight to the default.
		if (containsKey(key, subKey)) {
			return PROPERTIES.getProperty(formatKey(key, subKey));

		} else if (subKey == null || "".equals(subKey)) {
			return defaultValue;

		} else {
			return PROPERTIES.getProperty(key.getKey(), defaultValue);
		}
	}

	public static String getProperty(final PropertyKey key, final String defaultValue, final boolean mustExist)
			throws RuntimeException {
		final String result = PROPERTIES.getProperty(key.getKey(), defaultValue);
		// An empty string counts as unset. A non-empty defaultValue satisfies mustExist even when
		// the key is absent.
		if (mustExist && (result == null || "".equals(result))) {
			throw new RuntimeException("You must set the property " + key + "! (-D" + key + "=xxx)");
		}
		return result;
	}

	public static String getProperty(final String key, final String defaultValue, final boolean mustExist)
			throws RuntimeException {
		final String result = PROPERTIES.getProperty(key, defaultValue);
		if (mustExist && (result == null || "".equals(result))) {
			throw new RuntimeException("You must set the property " + key + "! (-D" + key + "=xxx)");
		}
		return result;
	}

	private static String formatKey(final PropertyKey key, final String subKey) {
		String result;

		// A null or empty sub key means the bare key, so "a" plus "" gives "a", not "a.".
		if (subKey == null || "".equals(subKey)) {
			result = key.getKey();
		} else {
			result = key.getKey() + "." + subKey;
		}

		return result;
	}

}
