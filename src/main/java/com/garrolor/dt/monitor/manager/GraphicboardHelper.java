package com.garrolor.dt.monitor.manager;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.ati.DitherState;
import com.garrolor.dt.comm.ddc.ati.Ditherable;
import com.garrolor.dt.comm.factory.DDCSettingFactory;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Static helpers that act on every DDC setting currently configured.
 */
public final class GraphicboardHelper {

    private GraphicboardHelper() {
        // prevent instantiation
    }

    /**
     * Disables dithering for all CGs which currently are configured as CommSetting.
     */
    public static void disableDithering() {
        setDitheringState(DitherState.DITHER_DISABLED);
    }

    /**
     * Sets the given dithering state for all CGs which currently are configured as CommSetting.
     * 
     * @param state the desired dithering state.
     */
    public static void setDitheringState(DitherState state) {
        // Each setting is handled on its own. A ResourceException from leasing or dithering is
        // logged at info level, and the loop moves on to the next setting.
        for (CommSetting setting : DDCSettingFactory.instance().getAllDDCSettings()) {
            try {
                Comm comm = CommManagerFactory.getCommManager().leaseComm(setting);
                try {
                    // A comm that is not Ditherable is still leased and released, but left
                    // unchanged.
                    if (comm instanceof Ditherable) {
                        ((Ditherable)comm).setDitherState(state);
                    }
                } finally {
                    // Runs in finally so the lease is returned even when setDitherState throws.
                    CommManagerFactory.getCommManager().releaseComm(comm);
                }
            } catch (ResourceException e) {
                LogHelper.info(GraphicboardHelper.class, e.getMessage());
            }
        }
    }

}
