/*
 * Measurement-mode argument of MDSetMode; the constants carry no explicit codes.
 */
package com.garrolor.mdev.libmddll.api;

public enum MDMeasurementMode {
	MD_MM_EMISSION,
	MD_MM_REFLECTANCE,
	MD_MM_AMBIENT;
}
