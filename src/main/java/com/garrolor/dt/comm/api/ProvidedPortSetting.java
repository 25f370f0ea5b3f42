package com.garrolor.dt.comm.api;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;

/**
 * Provides access to the setting of a port provider.
 */
public interface ProvidedPortSetting {

    /**
     * @return The {@link CommDeviceSetting} for the port this setting gives access to.
     */
    public abstract CommDeviceSetting getPortProviderSetting();
}
