/*
 * Reads a count-prefixed sequence of Uniformity9Struct records from an archive straight into this
 * list, each record parsing its own fields.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.structs.Uniformity9Struct;

import java.util.ArrayList;

/**
 * Klasse für ein Array {@link Uniformity9Struct}s.
 */
public class CUniformityStructArray extends ArrayList<Uniformity9Struct> implements CArchiveSerializable {

    private static final long serialVersionUID = 1L;

    private static final int VERSION = 3;

    @Override
    public final void read(CArchiveReader reader) throws ExtractException {
        // The version is checked against 3 before the count and records are read.
        reader.readAndVerifyVersion(VERSION);

        int size = reader.readInteger();
        // Records are appended, so earlier entries stay; a count of zero or below adds none.
        for (int i = 0; i < size; ++i) {
            Uniformity9Struct u9s = new Uniformity9Struct();
            u9s.read(reader);
            add(u9s);
        }
        // Frees spare capacity once the final size is known.
        trimToSize();
    }

}
