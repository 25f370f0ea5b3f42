/*
 * Read-only view over one result row held as an Object array. Each getter casts a fixed index: 0
 * date, 1 working hours, 2 percentage control value, 3 control reserve, 4 stable time in millis
 * and 5 control value. The array is stored, not copied, and a wrong element type raises
 * ClassCastException.
 */
package com.garrolor.dt.commons.quality.data;

import java.util.Date;

/**
 * Diese Klasse kapselt eine Ergebniszeile mit Backlight-Lebensdauerdaten. Die Werte liegen
 * an festen Positionen des übergebenen Arrays.
 */
public class BacklightLifeTimeData {
    private final Object[] data;

    public BacklightLifeTimeData(final Object[] data) {
        this.data = data;
    }

    public final Double getBacklightControlReserve() {
        return (Double) data[3];
    }

    public final Long getBacklightControlValue() {
        return (Long) data[5];
    }

    public final Long getBacklightStableTimeInMillis() {
        return (Long) data[4];
    }

    public final Date getDate() {
        return (Date) data[0];
    }

    public final Double getPercentalBacklightControlValue() {
        return (Double) data[2];
    }

    public final Double getWorkingHours() {
        return (Double) data[1];
    }
}
