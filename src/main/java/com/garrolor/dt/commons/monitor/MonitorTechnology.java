/*
 * An enum of exactly two constants, LCD and CRT, in that ordinal order.
 */
package com.garrolor.dt.commons.monitor;

/**
 * The display technology of a monitor; measurement devices choose their calibration by it.
 */
public enum MonitorTechnology {
    LCD, CRT
}
