package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.monitor.api.Register;

import java.util.Collection;

/**
 * Marker interface to identify registers providing two long values.
 */
public interface TwoLongValuesRegister extends Register<Collection<Long>> {
    // marker interface only
}
