/*
 * List of luminance measurements loaded through CDataArray, expecting array version 2.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

public class CLumDataArray extends CDataArray<CLumData> {

    private static final long serialVersionUID = 1;
    private static final int VERSION = 2;

    public CLumDataArray() {
        super(VERSION);
    }
}
