/*
 * Builds localized conformance test texts by forming message keys from a job identifier and
 * passing them to MessageFormat. Only one instance exists, and it is created lazily on the first
 * getInstance call.
 */
package com.garrolor.dt.commons.quality.data.conformancetest.api;

import com.garrolor.dt.commons.locale.MessageFormat;

public final class ConformanceTestMessageProvider {

	private static ConformanceTestMessageProvider instance;

	private ConformanceTestMessageProvider() {
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized ConformanceTestMessageProvider getInstance() {
		if (instance == null) {
			instance = new ConformanceTestMessageProvider();
		}
		return instance;
	}

	/**
	 * Turns an underscore-separated constant name into camel case; for example
	 * MAXIMUM_CONTRAST_MEASUREMENT is lowercased to maximum_contrast_measurement, split into three
	 * words and joined as maximumContrastMeasurement. An empty segment, such as one from a double
	 * underscore, adds nothing.
	 */
	public static String jobIdentToString(JobIdent jobIdent) {
		String jobIdentName = jobIdent.name().toLowerCase();
		String[] splitStrings = jobIdentName.split("_");

		StringBuilder stringBuilder = new StringBuilder(splitStrings[0]); // first word must always be lowercase

		for (int splitCounter = 1; splitCounter < splitStrings.length; splitCounter++) {
			// Upper-cases the first character of each later word and copies the others unchanged.
			for (int subCharPos = 0; subCharPos < splitStrings[splitCounter].length(); subCharPos++) {
				if (subCharPos == 0) {
					stringBuilder.append(splitStrings[splitCounter].substring(0, 1).toUpperCase());
				} else {
					stringBuilder.append(splitStrings[splitCounter].substring(subCharPos, subCharPos + 1));
				}
			}
		}

		return stringBuilder.toString();
	}

	public String getHeadline(JobIdent jobIdent) {
		// The headline key comes from the camel-cased constant name, whereas getResultString uses
		// getJobId, so the two keys can differ for the same job.
		final String key = "dinconformanceTest." + jobIdentToString(jobIdent) + ".headline";
		return MessageFormat.getMessage(key);
	}

	/**
	 * Takes a raw id string rather than a JobIdent, so the caller supplies the key segment
	 * directly.
	 */
	public String getInstruction(String jobIdString, Object... values) {
		final String key = "dinconformanceTest." + jobIdString + ".instruction";
		return MessageFormat.getMessage(key, values);
	}

	public String getResultString(JobIdent jobIdent, Object... values) {
		final String key = "dinconformanceTest." + jobIdent.getJobId() + ".result";
		return MessageFormat.getMessage(key, values);
	}
}
