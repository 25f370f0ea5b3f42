/*
 * Base for lists that load from the archive: each subclass fixes a version number in its
 * constructor, and read passes that number to readAndVerifyVersion before appending every object
 * from the stream's object array.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> Type
 */
public abstract class CDataArray<T extends CArchiveSerializable> extends ArrayList<T> implements CArchiveSerializable {

    private static final long serialVersionUID = 1;

    private final int version;

    public CDataArray(final int version) {
        this.version = version;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(this.getVersion());
        // Elements are appended in stream order to whatever the list already holds, so read is
        // meant for a fresh instance; an empty array leaves the list empty.
        final List<CArchiveSerializable> tmp = input.readObjectArray();
        for (final CArchiveSerializable cArchiveSerializable : tmp) {
            this.add((T) cArchiveSerializable);
        }
        this.trimToSize();
    }

    private int getVersion() {
        return version;
    }
}
