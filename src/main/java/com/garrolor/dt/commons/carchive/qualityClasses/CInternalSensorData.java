/*
 * Reads one internal sensor sample: a version tag, an unsigned pixel value and a double luminance.
 * read is overridable, and each subclass reads its own version tag and then calls it, so a
 * subclass record holds two version tags in a row.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CInternalSensorData implements CArchiveSerializable {

    private static final int VERSION = 2;

    private int pixelValue;
    private double lum;
    
    public final double getLum() {
        return lum;
    }

    public final int getPixelValue() {
        return pixelValue;
    }  
    
    @Override
    public void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        this.pixelValue = input.readUnsigned();
        this.lum = input.readDouble();
    }
    
}
