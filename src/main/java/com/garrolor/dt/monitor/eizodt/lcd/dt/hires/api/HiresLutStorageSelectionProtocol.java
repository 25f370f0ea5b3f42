/*
 * Maps register access onto LUT selection. Writing a register makes the monitor load the
 * flash-stored LUT whose position is the first data byte. Masking with 0xFF keeps it unsigned, so
 * byte 0xFF selects position 255, not -1. Reads return an array of the register's size, and prog
 * does nothing.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

public class HiresLutStorageSelectionProtocol implements CommProtocol {

    private final HiresLCD monitor;

    public HiresLutStorageSelectionProtocol(HiresLCD monitor) {
        this.monitor = monitor;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public Monitor getMonitor() {
        return monitor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void prog(Register<?> register) {

    }

    @SuppressWarnings("boxing")
    @Override
    public final byte[] read(Register<?> register, ProgressListener ... listeners)
            throws ResourceException {

        // No device traffic happens here, so the array holds only zeros.
        return new byte [register.getSize()];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void write(Register<?> register, byte[] data) throws ResourceException {

        ((HiresLutAccess) monitor.getLutAccess()).
                loadLutFromFlash(Long.valueOf(data[0] & 0xFF));
    }
}
