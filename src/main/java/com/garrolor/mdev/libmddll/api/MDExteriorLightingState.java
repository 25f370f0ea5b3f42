/*
 * The ordinal is the value passed to the native call: MD_EL_OFF is 0 and MD_EL_ON is 1.
 */
package com.garrolor.mdev.libmddll.api;

public enum MDExteriorLightingState {
	MD_EL_OFF,
	MD_EL_ON;
}
