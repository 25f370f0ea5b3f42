/*
 * List of internal sensor samples loaded through CDataArray, expecting array version 2.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

public class CInternalSensorDataArray extends CDataArray<CInternalSensorData> {
    
    private static final long serialVersionUID = 1;
    private static final int VERSION = 2;

    public CInternalSensorDataArray() {
        super(VERSION);
    }
}
