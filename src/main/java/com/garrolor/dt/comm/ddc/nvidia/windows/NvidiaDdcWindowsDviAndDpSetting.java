/*
 * Connection setting for DVI and DisplayPort outputs, with the third argument of the abstract
 * setting constructor fixed to false.
 */
package com.garrolor.dt.comm.ddc.nvidia.windows;

import com.garrolor.dt.commons.environment.DisplayNumber;

public class NvidiaDdcWindowsDviAndDpSetting  extends AbstractNvidiaDdcWindowsSetting {

    public NvidiaDdcWindowsDviAndDpSetting(DisplayNumber displayNumber, NvidiaDeviceConfiguration deviceConfiguration) {
        super(displayNumber, deviceConfiguration, false);
    }
}
