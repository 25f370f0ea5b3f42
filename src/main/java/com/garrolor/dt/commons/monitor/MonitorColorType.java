/*
 * Deprecated color or grayscale split; MonitorColorTypeChangedEvent carries ColorType instead.
 */
package com.garrolor.dt.commons.monitor;

@Deprecated
public enum MonitorColorType {
    COLOR, GRAYSCALE
}
