package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.monitor.VideoSourceEvent;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * adapts a monitor for video source settings.
 */
public class CobaltVideoSourceAdapter {

    private final PixwareCobaltDisplay monitor;

    public CobaltVideoSourceAdapter(PixwareCobaltDisplay monitor) {
        this.monitor = monitor;
    }

    /**
     * return the available display layouts of the monitor.
     * 
     * @return list of possible dipslay layouts, empty list for no layouts are available.
     * @throws ResourceException thrown, if layouts can't be read
     */
    public final List<CobaltDisplayLayout> getAvailableDisplayLayouts() throws ResourceException {
        List<CobaltDisplayLayout> cobaltDisplayLayouts = new ArrayList<CobaltDisplayLayout>();
        long availableLayoutsValue = monitor.getNumberRegister(RegisterIdent.AVAILABLE_LAYOUT_FORMATS).getValue()
                .longValue();
        // A layout counts as available only when all of its bits are set. With the value 0x05,
        // layouts 0x01 and 0x04 match but 0x06 does not, since 0x06 & 0x05 = 0x04. A layout number
        // of 0 would always match.
        for (CobaltDisplayLayout layout : CobaltDisplayLayout.values()) {
            if ((layout.getLayoutNumber() & availableLayoutsValue) == layout.getLayoutNumber()) {
                cobaltDisplayLayouts.add(layout);
            }
        }
        return cobaltDisplayLayouts;
    }

    /**
     * return the available video sources of the main window of the monitor.
     * 
     * @return list of possible sources
     * @throws ResourceException thrown, if sources can't be read
     */
    public final List<PixwareVideoSource> getAvailablePrimaryVideoSources() throws ResourceException {
        return ((BitRegister) monitor.getRegister(RegisterIdent.AVAILABLE_SOURCES_MAIN_WINDOW)).getActiveValues(
                PixwareVideoSource.values());
    }

    /**
     * return the available video sources of the secondary window of the monitor.
     * 
     * @return list of possible sources
     * @throws ResourceException thrown, if sources can't be read
     */

    public final List<PixwareVideoSource> getAvailableSecondaryVideoSources() throws ResourceException {
        return ((BitRegister) monitor.getRegister(RegisterIdent.AVAILABLE_SOURCES_SECONDARY_WINDOW)).getActiveValues(
                PixwareVideoSource.values());
    }

    /**
     * Reads the same register that setDisplayLayout writes.
     */
    public final CobaltDisplayLayout getDisplayLayout() throws ResourceException {
        return CobaltDisplayLayout.fromValue(
                monitor.getNumberRegister(RegisterIdent.EXTENDED_LAYOUT_FORMAT).getValue().longValue());
    }

    /**
     * Reads the main window register directly, with no hasRegister check and no VGA_01 fallback.
     */
    public final PixwareVideoSource getPixwareVideoSource() throws ResourceException {
        return monitor.<Register<PixwareVideoSource>>getRegister(RegisterIdent.EXTENDED_SOURCE_MAIN_WINDOW).read();
    }

    /**
     * return the secondary video source
     * 
     * @return source of secondary layout window
     * @throws ResourceException thrown, if source can't be read
     */
    public final PixwareVideoSource getSecondaryVideoSource() throws ResourceException {
        return getVideoSource(RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW);
    }

    /**
     * Returns once the value is written; the monitor may still be switching layouts.
     */
    public final void setDisplayLayout(CobaltDisplayLayout cobaltDisplayLayout) throws ResourceException {
        monitor.getNumberRegister(RegisterIdent.EXTENDED_LAYOUT_FORMAT).setValue(cobaltDisplayLayout.getLayoutNumber());
    }

    /**
     * change the display layout.
     * 
     * @param sleep is set, the current thread sleeps until the layout is changed
     * @param cobaltDisplayLayout the layout to be set
     * @throws ResourceException thrown, if layout can't be set
     */
    public final void setDisplayLayout(CobaltDisplayLayout cobaltDisplayLayout,
            boolean sleep) throws ResourceException {
        setDisplayLayout(cobaltDisplayLayout);
        if (sleep) {
            // Fixed, uninterruptible 1400 ms wait. Nothing checks that the layout has actually
            // changed.
            ThreadHelper.uninterruptableSleep(1400);
        }
    }

    /**
     * set the secondary video source.
     * 
     * @param pixwareVideoSource to be set
     * @throws ResourceException thrown, if source can't be set
     * @see #setSecondaryVideoSource(PixwareVideoSource, boolean) method is synchronous
     */
    public final void setSecondaryVideoSource(PixwareVideoSource pixwareVideoSource) throws ResourceException {
        // Passes false, so this returns without waiting for the switch.
        setSecondaryVideoSource(pixwareVideoSource, false);
    }

    /**
     * set the secondary video source.
     * 
     * @param sleep wait until source has changed, because the change can take some time
     * @param pixwareVideoSource to be set
     * @throws ResourceException thrown, if source can't be set
     */
    public final void setSecondaryVideoSource(PixwareVideoSource pixwareVideoSource, boolean sleep)
            throws ResourceException {
        setVideoSource(RegisterIdent.EXTENDED_SOURCE_SECONDARY_WINDOW, pixwareVideoSource, sleep);
    }

    /**
     * set the primary video source.
     * 
     * @param sleep wait until source has changed, because the change can take some time
     * @param pixwareVideoSource the source to be set
     * @throws ResourceException thrown, if source can't be set
     */
    public final void setVideoSource(PixwareVideoSource pixwareVideoSource, boolean sleep) throws ResourceException {
        setVideoSource(RegisterIdent.EXTENDED_SOURCE_MAIN_WINDOW, pixwareVideoSource, sleep);
        // Raised only for the main window. It is raised even when the register is absent and
        // nothing was set; with sleep, it comes after the 1500 ms wait.
        EventManagerBean.instance().raiseEvent(new VideoSourceEvent());
    }

    /**
     * get the current source of a videowindow.
     * 
     * @param registerIdent the register ident that should be read
     * @return the current video source. If register not available and assertions are inactive, it returns VGA_01.
     * @throws ResourceException thrown, if source can't be get
     */
    private final PixwareVideoSource getVideoSource(RegisterIdent registerIdent) throws ResourceException {
        if (this.monitor.hasRegister(registerIdent)) {
            return monitor.<Register<PixwareVideoSource>>getRegister(registerIdent).getValue();
        }
        // With assertions disabled, the missing register goes unnoticed and VGA_01 is returned.
        assert false : registerIdent + " was not available, returning VGA_01 as source!";
        return PixwareVideoSource.VGA_01;
    }

    /**
     * set a new source for videowindow.
     * 
     * @param pixwareVideoSource the source to be set
     * @param sleep if true, then the set call is synchronous
     * @param registerIdent the register ident that should be set
     * @throws ResourceException thrown, if it cant' be set
     */
    private void setVideoSource(RegisterIdent registerIdent, PixwareVideoSource pixwareVideoSource, boolean sleep)
            throws ResourceException {
        if (this.monitor.hasRegister(registerIdent)) {
            monitor.<Register<PixwareVideoSource>>getRegister(registerIdent).setValue(pixwareVideoSource);
            if (sleep) {
                // Uninterruptible 1500 ms wait, 100 ms longer than the layout wait.
                ThreadHelper.uninterruptableSleep(1500);
            }
        }
        else {
            // With assertions disabled, the call does nothing and reports nothing.
            assert false : registerIdent + " was not available, therefore source couldn't be set!";
        }
    }

}
