package com.garrolor.dt.mdev.sequel.alsm;

import com.garrolor.dt.mdev.sequel.api.SequelLuminanceMeterSetting;

import javax.persistence.Entity;

/**
 * The specific device setting for the ASLM
 * The configuration parameters of the module
 */
@Entity
public final class ASLMSetting extends SequelLuminanceMeterSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public ASLMSetting() {
        // Ties this setting to ASLM. The ASLM constructor accepts only this setting type.
        super(ASLM.class);
    }

}
