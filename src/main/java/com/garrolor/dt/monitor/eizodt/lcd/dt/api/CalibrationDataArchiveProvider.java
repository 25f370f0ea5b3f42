/*
 * Implemented by anything that can supply a CalibrationDataArchive, where fetching it may fail
 * with resource, range or extraction errors.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;

public interface CalibrationDataArchiveProvider
{
   CalibrationDataArchive getCalibrationDataArchive()
         throws ResourceException, OutOfRangeException, ExtractException;
}
