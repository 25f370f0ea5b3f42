/*
 * Result of comparing a byte, item or group of two EDID blocks.
 */
package com.garrolor.dt.commons.edid;

public enum CompareDataType {

	CHANGABLE, DIFFERENT, EQUAL
}
