/*
 * Stores a LuminanceValue in a CArchive stream and reads it back. The layout is candelas, then a
 * one-byte color flag, then x and y only when the flag is set. The reader must take the fields in
 * that same order. Reading rebuilds the value through the constructors, so candelas and x, y are
 * clamped back into their valid ranges.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;

public final class LuminanceValueCArchiveHelper {
    private LuminanceValueCArchiveHelper() {
    }

    public static void writeLuminanceValue(CArchiveWriter archiveWriter, LuminanceValue luminanceValue) {
	archiveWriter.writeDouble(luminanceValue.getCandelas());
	final boolean isColor = luminanceValue.isColorValue();
	// The flag tells the reader whether two more doubles follow.
	archiveWriter.writeBooleanOneByte(isColor);
	if (isColor) {
	    archiveWriter.writeDouble(luminanceValue.getX());
	    archiveWriter.writeDouble(luminanceValue.getY());
	}
    }

    public static LuminanceValue readLuminanceValue(CArchiveReader archiveReader) throws ExtractException {
	final double candelas = archiveReader.readDouble();
	final boolean isColorValue = archiveReader.readBooleanOneByte();
	if (isColorValue) {
	    final double x = archiveReader.readDouble();
	    final double y = archiveReader.readDouble();
	    return new LuminanceValue(candelas, x, y);
	} else {
	    // With no color flag, x and y come back as 0.0, the invalid marker.
	    return new LuminanceValue(candelas);
	}
    }
}
