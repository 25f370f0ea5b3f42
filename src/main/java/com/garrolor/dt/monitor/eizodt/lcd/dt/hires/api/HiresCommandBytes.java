package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

/**
 * Stores frequently used HiRes read and write command byte values.
 */
public final class HiresCommandBytes extends CommandBytes {
    /**
     * Created lazily by instance(); the public constructor can still create separate instances.
     */
    private static HiresCommandBytes instance;

    private static final long serialVersionUID = 1L;

    /**
     * Creates command bytes that are used in HiRes communication.
     */
    public HiresCommandBytes() {
        super((byte) 0x02, (byte) 0x00, (byte) 0x01);
    }

    /**
     * Returns the singleton instance for this class
     * @return the singleton command byte instance for this class
     */
    public synchronized static HiresCommandBytes instance() {
        // The synchronized accessor ensures that concurrent first calls create only one shared
        // instance.
        if (instance == null) {
            instance = new HiresCommandBytes();
        }
        return instance;
    }
}
