/*
 * Connection setting for DVI-only outputs, with the third argument of the abstract setting
 * constructor fixed to true.
 */
package com.garrolor.dt.comm.ddc.nvidia.windows;

import com.garrolor.dt.commons.environment.DisplayNumber;

public class NvidiaDdcWindowsDviOnlySetting extends AbstractNvidiaDdcWindowsSetting {
    public NvidiaDdcWindowsDviOnlySetting(DisplayNumber displayNumber, NvidiaDeviceConfiguration deviceConfiguration) {
        super(displayNumber, deviceConfiguration, true);
    }


}
