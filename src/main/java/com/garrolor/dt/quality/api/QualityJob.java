package com.garrolor.dt.quality.api;

import com.garrolor.dt.monitor.api.Monitor;

/**
 * Callable defining some quality-related task.
 */
public interface QualityJob<MONITOR extends Monitor, TYPE> extends QualityCallable<TYPE> {

}
