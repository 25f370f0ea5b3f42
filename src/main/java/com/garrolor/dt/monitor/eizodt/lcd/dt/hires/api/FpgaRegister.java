package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.monitor.api.Register;

/**
 * {@link Register} that holds even and odd values to be written to the fpga.
 */
public interface FpgaRegister extends Register<FpgaRegisterValue> {

}
