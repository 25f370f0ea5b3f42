/*
 * Marker type for this display family, adding nothing to PixwareSdk2Monitor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;

public interface PixwareSdk2RevBMonitor extends PixwareSdk2Monitor {}
