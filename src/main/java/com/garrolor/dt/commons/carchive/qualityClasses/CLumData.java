/*
 * Reads one luminance measurement: an enum type index, a date, background and foreground
 * luminance, an ambient light sensor block, and a nested list of internal sensor samples. The
 * version returned by readAndVerifyVersion decides whether the sensor block is on the stream; for
 * older records fixed defaults fill those fields instead.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.carchive.qualityClasses.structs.LumDataType;

import java.util.Date;

public class CLumData implements CArchiveSerializable {

    private static final int VERSION = 3;
    
    private LumDataType lumDataType;
    private Date measureDate;
    private double backgroundLum;
    private double foregroundLum;
    private double ambientLightSensor;
    private boolean externALS;
    private String serialNumberALS;
    private int alsTolerance;
    
    /**
     * Created once and filled in place by read; the getter hands out this same list.
     */
    private final CInternalSensorDataArray internalSensorDataArray = new CInternalSensorDataArray();

    public final int getAlsTolerance() {
        return alsTolerance;
    }

    public final double getAmbientLightSensor() {
        return ambientLightSensor;
    }

    public final double getBackgroundLum() {
        return backgroundLum;
    }

    public final double getForegroundLum() {
        return foregroundLum;
    }

    public final CInternalSensorDataArray getInternalSensorDataArray() {
        return this.internalSensorDataArray;
    }

    public final LumDataType getLumDataType() {
        return lumDataType;
    }

    public final Date getMeasureDate() {
        return measureDate;
    }

    public final String getSerialNumberALS() {
        return serialNumberALS;
    }

    public final boolean isExternALS() {
        return externALS;
    }

    @Override
    public void read(final CArchiveReader input) throws ExtractException {
        final int version = input.readAndVerifyVersion(VERSION);
        final int lumType = input.readUnsigned();
        // The stored index picks a LumDataType by position; an index at or beyond the constant
        // count throws ArrayIndexOutOfBoundsException.
        this.lumDataType = LumDataType.values()[lumType];
        this.measureDate = input.readDate();
        this.backgroundLum = input.readDouble();
        this.foregroundLum = input.readDouble();
        
        // Version 3 and above carry four extra fields; in a version 2 record they are absent, so
        // the internal sensor array starts right after foregroundLum.
        if(version >= 3)
        {
            this.ambientLightSensor = input.readDouble();
            this.externALS = input.readBooleanFourByte();
            this.serialNumberALS = input.readString();
            this.alsTolerance = input.readUnsignedInteger();
        }
        else
        {
            // Defaults for older records: ambient value -1, no external sensor, empty serial and a
            // tolerance of 20.
            this.ambientLightSensor = -1;
            this.externALS = false;
            this.serialNumberALS = "";
            this.alsTolerance = 20;
        }
        
        this.internalSensorDataArray.read(input);
    }

}
