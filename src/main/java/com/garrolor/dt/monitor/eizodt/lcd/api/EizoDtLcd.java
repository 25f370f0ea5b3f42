/*
 * Interface of LCD monitors adding per-state general purpose data, front sensor, DPMS, EDID write
 * protection and backlight-hour reset to the monitor contract.
 */
package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;

public interface EizoDtLcd extends EizoDtMonitor, LcdMonitor {

 /**
  * @deprecated Clients should rather call
  *             {@link #getGeneralPurposeData(LuminanceCorrectionState)} with a specific
  *             {@link LuminanceCorrectionState} instead.
  */
 @Deprecated
 GeneralPurposeData getCurrentGeneralPurposeData() throws ResourceException;

 FrontSensor getFrontSensor() throws ResourceException;

 /**
  * In AbstractEizoDtLcd a missing entry is created empty and cached, and a null state is rejected.
  */
 GeneralPurposeData getGeneralPurposeData(LuminanceCorrectionState luminanceCorrectionState) throws ResourceException;

 boolean isDpmsModeActive() throws ResourceException;

 boolean isEdidWriteProtectionEnabled() throws ResourceException;

 /**
  * In AbstractEizoDtLcd the next access reloads the data from the subclass.
  */
 void resetCachedGeneralPurposeData();

 void setEdidWriteProtectionEnabled(boolean edidWriteProtectionEnabled) throws ResourceException;
 
 void resetBacklightOnHours() throws ResourceException;
}
