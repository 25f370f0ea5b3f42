package com.garrolor.mdev.libmddll.raysafe;

import com.garrolor.mdev.libmddll.api.AbstractLibMDDeviceSetting;

/**
 * The settings for the RaySafe X2 Light sensor.
 */
public class X2LightSetting extends AbstractLibMDDeviceSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs an instance of this class.
     */
    public X2LightSetting() {
        // Links this setting to the X2Light device class through the base setting.
        super(X2Light.class);
    }
    
}
