package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

/**
 * LaDis monitor contract: HiresLCD plus reloading correction parameters, OSD re-initialization and
 * an OSD-support query.
 */
public interface LaDis extends HiresLCD {

    public Integer getLutTagMaxSize();

    /**
     * Reloads the correction parameters from the hardware.
     * 
     * @throws ResourceException
     *             If the parameters could not be loaded.
     */
    public void loadCorrectionParameters() throws ResourceException;

    /**
     * Re-initializes the OSD.
     * 
     * @throws ResourceException
     *             If the OSD could not be re-initialized.
     */
    public void reinitOSD() throws ResourceException;

    public boolean isOsdSupported();
}
