/*
 * Accepts a file only when its bare name, without the directory, matches the whole compiled
 * regular expression.
 */
package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class RegexFileFilter implements FileFilter {

	private final Pattern pattern;

	public RegexFileFilter(String pattern) {
		Verify.notNull("pattern", pattern);
		// The pattern is checked for null and compiled once here, so a bad expression fails at
		// construction.
		this.pattern = Pattern.compile(pattern);
	}

	/**
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File file) {
		return pattern.matcher(file.getName()).matches();
	}
}
