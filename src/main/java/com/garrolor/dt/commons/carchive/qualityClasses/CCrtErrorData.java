/*
 * Reads one error record from the archive: its own version tag, then the fields of
 * CConformanceData through super.read, then a text, a time and a number.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CCrtErrorData extends CConformanceData {

    private static final int VERSION = 2;

    private int number;
    private String text;
    private int time;

    public final int getNumber() {
        return number;
    }

    public final String getText() {
        return text;
    }

    public final int getTime() {
        return time;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        super.read(input);
        // The text comes first and the number last on the stream, the reverse of the field order,
        // so these three reads must keep this sequence.
        this.text = input.readString();
        this.time = input.readUnsigned();
        this.number = input.readUnsigned();
    }

}
