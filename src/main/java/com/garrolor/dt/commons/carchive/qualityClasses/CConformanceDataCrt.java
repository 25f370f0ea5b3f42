/*
 * Reads its own version tag, everything CConformanceData reads, then an object array whose
 * elements are copied into a new list of CCrtErrorData. crtErrorData is null until read is called.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CConformanceDataCrt extends CConformanceData {

	private static final int VERSION = 2;

	private List<CCrtErrorData> crtErrorData;


	/**
	 * @return the crtErrorData
	 */
	public final List<CCrtErrorData> getCrtErrorData() {
		return crtErrorData;
	}

	@Override
	public final void read(final CArchiveReader reader) throws ExtractException {
		reader.readAndVerifyVersion(VERSION);
		super.read(reader);
		List<CArchiveSerializable> tmp = reader.readObjectArray();
		Iterator<CArchiveSerializable> it = tmp.iterator();
		crtErrorData = new ArrayList<CCrtErrorData>();
		while (it.hasNext()) {
			// Each element is cast, so an element of another type throws ClassCastException and
			// leaves crtErrorData partly filled.
			crtErrorData.add((CCrtErrorData) it.next());
		}
	}

}
