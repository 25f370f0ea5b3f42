/*
 * Maps a file path's extension to a picture format constant, falling back to UNKNOWN, and lists
 * the formats other than UNKNOWN.
 */
package com.garrolor.dt.patgen.jai;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public enum PictureFileFormat {
	BMP, DCM, GIF, JPG, PNG, TIF, TIFF, UNKNOWN;

	public static PictureFileFormat detect(final String filePath) {
		final String extension = FilenameUtils.getExtension(filePath);
		for (final PictureFileFormat format : PictureFileFormat.values()) {
			// Matching ignores case, so "scan.Png" yields PNG.
			if (format.name().equalsIgnoreCase(extension)) return format;
		}
		return UNKNOWN;
	}

	public static final List<PictureFileFormat> getSupportedFormats() {
		final List<PictureFileFormat> result = new ArrayList<>();
		for (final PictureFileFormat format : PictureFileFormat.values()) {
			// Skipping UNKNOWN leaves the seven real formats in declaration order.
			if (format.equals(UNKNOWN)) continue;
			result.add(format);
		}
		return result;
	}

}
