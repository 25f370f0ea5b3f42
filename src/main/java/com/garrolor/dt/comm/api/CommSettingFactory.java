/*
 * Declares a factory contract that lists the available comm settings of one setting type and the
 * available port names.
 */
package com.garrolor.dt.comm.api;

import java.util.List;

public interface CommSettingFactory<COMMSETTING extends CommSetting> {

   public List<COMMSETTING> getAvailableCommSettings();

   public List<String> getAvailablePortNames();

}
