package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.math.DWord;

/**
 * Provides access to a {@link DWord} array register of the monitor.
 */
public interface DoubleWordArrayRegister extends Register<DWord[]> {

}
