/*
 * Extends the sensor sample with an unsigned luminance sensor value that is read after the base
 * fields.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CInternalSensorDataBusLCD extends CInternalSensorData {

    private static final int VERSION = 2;

    private int lumSensorValue;

    public final int getLumSensorValue() {
        return lumSensorValue;
    }

    @Override
    public void read(final CArchiveReader input) throws ExtractException {
        // This class's version tag precedes the base record, which carries its own tag.
        input.readAndVerifyVersion(VERSION);
        super.read(input);
        this.lumSensorValue = input.readUnsigned();
    }
    
}
