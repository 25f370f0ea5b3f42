/*
 * Marks a Register whose value is a SerialNumberHx.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.monitor.api.Register;

public interface SerialNumberHxRegister extends Register<SerialNumberHx> {

}
