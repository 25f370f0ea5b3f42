/*
 * Reads its own version tag, then everything CLumData reads, then a display response function that
 * getDisplayResponseFunction creates on first access and that read fills in place.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CBasicDicomData extends CLumData {

	private static final int VERSION = 2;

	private CDisplayResponseFunction displayResponseFunction;

	/**
	 * @return the displayResponseFunction
	 */
	public final CDisplayResponseFunction getDisplayResponseFunction() {
		// Because the function is created lazily, the getter never returns null.
		if (this.displayResponseFunction == null) {
			this.displayResponseFunction = new CDisplayResponseFunction();
		}
		return this.displayResponseFunction;
	}

	@Override
	public void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		this.getDisplayResponseFunction().read(reader);
	}

}
