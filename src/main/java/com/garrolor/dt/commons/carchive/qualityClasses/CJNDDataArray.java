/*
 * Reads a counted list of JND points: after the version tag comes an integer count, then for each
 * point an integer pixel value and a double JND value.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.structs.JndData;

import java.util.ArrayList;

public class CJNDDataArray extends ArrayList<JndData> implements CArchiveSerializable {

    private static final long serialVersionUID = 1;
    private static final int VERSION = 2;


    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        final int size = input.readInteger();
        // A count of zero or less adds nothing; points are appended to existing contents and the
        // capacity is trimmed afterwards.
        for(int i=0; i<size; i++) {
            JndData jndData = new JndData();
            jndData.setPixelValue(input.readInteger());
            jndData.setJnds(input.readDouble());
            this.add(jndData);
        }
        this.trimToSize();
    }

}
