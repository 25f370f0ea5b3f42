/*
 * Distance setting that a device can be switched to through setDistanceMode.
 */
package com.garrolor.dt.mdev.api;

public enum DistanceMode {
   SURFACE, DISTANCE
}
