/*
 * Typed list of CToleranceBand entries built on CDataArray, which gets archive version 2 from the
 * constructor.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

/**
 * Klasse für ein Array von Toleranzbändern.
 */
public class CToleranceBandArray extends CDataArray<CToleranceBand> {

    private static final long serialVersionUID = 1L;

    private static final int VERSION = 2;

    public CToleranceBandArray() {
        super(VERSION);
    }
}
