/*
 * Reads a counted list of display response points: after the version tag comes an integer count,
 * then for each point four doubles, a four-byte flag and a four-value luminance array.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.structs.DisplayResponseValue;

import java.util.ArrayList;

public class CDisplayResponseValues extends ArrayList<DisplayResponseValue> implements CArchiveSerializable {

    private static final long serialVersionUID = 1;
    private static final int VERSION = 3;

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        final int size = input.readInteger();
        // A count of zero or less adds nothing; points are appended to any existing contents.
        for(int i=0; i<size; i++) {
            DisplayResponseValue drv = new DisplayResponseValue();
            drv.setDrivingLevel(input.readDouble());
            drv.setLum(input.readDouble());
            drv.setX(input.readDouble());
            drv.setY(input.readDouble());
            drv.setColorDataValid(input.readBooleanFourByte());
            // Each point's lumRGB always takes exactly four doubles from the stream, whatever the
            // number of points.
            double[] lumRGB = new double[4];
            for(int j=0; j<lumRGB.length;j++) {
                lumRGB[j] = input.readDouble();
            }
            drv.setLumRGB(lumRGB);
            this.add(drv);
        }
        this.trimToSize();
    }
}
