/*
 * Extends the sensor sample with a beam current double, read after this class's version tag and
 * the base fields.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CInternalSensorDataCrt extends CInternalSensorData {

    private static final int VERSION = 2;

    private double beamCurrent;

    public final double getBeamCurrent() {
        return beamCurrent;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        super.read(input);
        // Read last, so it must stay after super.read to match the stream.
        this.beamCurrent = input.readDouble();
    }

}
