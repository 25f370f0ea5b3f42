/*
 * List of register entries loaded through CDataArray; unlike the other arrays here, it expects
 * version 1.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

public class CRegisterDataArray extends CDataArray<CRegisterData> {

    private static final long serialVersionUID = 1;
    private static final int VERSION = 1;

    public CRegisterDataArray() {
        super(VERSION);
    }
}
