package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

/**
 * Contains the command bytes used with the DDC Nanao G5 devices.
 */
public class NanaoG5LcdCommandBytes extends CommandBytes {


    /**
     *  serialVersionUID.
     */
    private static final long serialVersionUID = 1L;


    /**
     * The singleton instance the Nanao LCD Command Bytes,
     * created on call of {@code instance} method.
     *
     * @see #instance()
     */
    private static NanaoG5LcdCommandBytes instance;

    /**
     * Creates a new instance of CommandBytes
     * with the specified bytes.
     *
     */
    public NanaoG5LcdCommandBytes() {
        // Command bytes for Nanao G5 LCD access. The Mdev variant uses a different set of bytes.
        super((byte) 0x12, (byte) 0x10, (byte) 0x11);
    }


    /**
     * Singleton
     * @return The singleton instance of {@code NanaoG5LcdCommandBytes},
     * created on call of this method.
     */
    public static synchronized NanaoG5LcdCommandBytes instance() {
        // Created lazily under the class lock, so concurrent callers share one object. The public
        // constructor still allows separate instances.
        if (instance == null) {
            instance = new NanaoG5LcdCommandBytes();
        }
        return instance;
    }

}
