package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

/**
 * Specifies the {@link CommandBytes} needed to communicate with the internal
 * meter/sensor ({@code MDEV}) via DDC Communication Controller (CC).
 * 
 */
public final class HiresMdevCommandBytes extends CommandBytes {

    private static HiresMdevCommandBytes instance;
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new command byte specification.
     */
    public HiresMdevCommandBytes() {
        // Sets the top bit of each display command byte; these are the command bytes used to reach
        // the meter.
        super((byte) (HiresCommandBytes.instance().getPollCommand() | 0x80), (byte) (HiresCommandBytes
                .instance().getReadCommand() | 0x80), (byte) (HiresCommandBytes.instance().getWriteCommand() | 0x80));
    }

    /**
     * Lazily created and synchronized, so concurrent callers share one instance.
     */
    public static synchronized HiresMdevCommandBytes instance() {
        if (instance == null) {
            instance = new HiresMdevCommandBytes();
        }
        return instance;
    }

}
