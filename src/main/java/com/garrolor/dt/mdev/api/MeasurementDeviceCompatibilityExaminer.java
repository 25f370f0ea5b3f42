/*
 * Single check deciding whether a device suits use, given a message list and locale.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.List;
import java.util.Locale;

public interface MeasurementDeviceCompatibilityExaminer {
   boolean isMeasurementDeviceSuitable( MeasurementDevice mdev, List<String> detailMessages, Locale locale )
         throws ResourceException;
}
