/*
 * Reads the measurement section: three lists in fixed order, then two optional objects, each
 * guarded by a four-byte presence flag. The lists are created once in the constructor and filled
 * in place, while each optional object is assigned only when its flag is set.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CMeasurementData implements CArchiveSerializable {

    private static final int VERSION = 2;

    private final CLumDataArray lumDataArray;
    private final CToleranceBandArray toleranceBandArrayInternalSensor;
    /**
     * Stays null when its presence flag in the stream is false.
     */
    private CToleranceBand toleranceBandBacklightSensor;
    private final CUniformityStructArray uniformityStructArray;
    /**
     * Same rule: null unless its presence flag was set.
     */
    private CBasicDicomData basicDicomData;

    public CMeasurementData() {
        this.lumDataArray = new CLumDataArray();
        this.toleranceBandArrayInternalSensor =  new CToleranceBandArray();
        this.uniformityStructArray = new CUniformityStructArray();
    }

    public final CBasicDicomData getBasicDicomData() {
        return basicDicomData;
    }

    public final CLumDataArray getLumDataArray() {
        return lumDataArray;
    }

    public final CToleranceBandArray getToleranceBandArrayInternalSensor() {
        return toleranceBandArrayInternalSensor;
    }

    public final CToleranceBand getToleranceBandBacklightSensor() {
        return toleranceBandBacklightSensor;
    }

    public final CUniformityStructArray getUniformityStructArray() {
        return uniformityStructArray;
    }

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        input.readAndVerifyVersion(VERSION);
        this.lumDataArray.read(input);
        this.toleranceBandArrayInternalSensor.read(input);
        this.uniformityStructArray.read(input);
        // Each flag is consumed even when false, so the second flag is always read next.
        boolean check = input.readBooleanFourByte();
        if (check) {
            // readObject returns a general object; the cast throws ClassCastException if the
            // stream holds another type at this point.
            this.toleranceBandBacklightSensor = (CToleranceBand)input.readObject();
        }
        check = input.readBooleanFourByte();
        if (check) {
            this.basicDicomData = (CBasicDicomData) input.readObject();
        }
    }

}
