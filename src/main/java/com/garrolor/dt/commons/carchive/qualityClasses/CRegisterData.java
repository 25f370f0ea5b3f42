/*
 * Reads one register entry: after the version tag, an unsigned number and then a value stored as a
 * long.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CRegisterData implements CArchiveSerializable {

    private static final int VERSION = 2;

    private int number;
    private long value;

    public final int getNumber() {
        return this.number;
    }

    public final long getValue() {
        return this.value;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        this.number = input.readUnsigned();
        // The number precedes the value on the stream; this read order must be kept.
        this.value = input.readInteger();
    }

}
