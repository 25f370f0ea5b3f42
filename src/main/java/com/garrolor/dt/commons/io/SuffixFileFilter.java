/*
 * Accepts readable regular files whose names end with any of the given suffixes, compared
 * case-sensitively.
 */
package com.garrolor.dt.commons.io;

import java.io.File;
import java.io.FileFilter;

public class SuffixFileFilter implements FileFilter {

	private final String[] suffixes;

	public SuffixFileFilter(String... suffixes) {
		this.suffixes = suffixes;
	}

	/**
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	@Override
	public final boolean accept(File file) {
		// Directories and other non-regular entries are rejected before names are checked.
		if (!file.isFile()) {
			return false;
		}
		if (!file.canRead()) {
			return false;
		}
		final String name = file.getName();
		// With no suffixes, the loop never runs and every file is rejected.
		for (String suffix : suffixes) {
			if (name.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

}
