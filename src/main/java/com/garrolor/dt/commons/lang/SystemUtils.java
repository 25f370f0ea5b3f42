package com.garrolor.dt.commons.lang;

public final class SystemUtils {
	
	private SystemUtils() {
		
	}
	
	/**
	 * Returns property as integer or defaultValue if the system property cannot
	 * be parsed
	 *
	 * @param key
	 * @param defaultValue
	 * @return integer value of the system property @param key or @defaultValue
	 * if the system property cannot be parsed
	 */
	public static int getIntProperty(final String key, final int defaultValue) {
		try {
			// A missing property reaches parseInt as null, which throws NumberFormatException, so
			// it also yields defaultValue.
			return Integer.parseInt(System.getProperty(key, null));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
