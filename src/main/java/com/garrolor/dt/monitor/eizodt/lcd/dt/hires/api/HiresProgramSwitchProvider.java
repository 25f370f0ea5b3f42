package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Some HiRes monitors are capables to dynamically switch from the boot to a 
 * monitor program and vice versa. This provider implements the switching 
 * functionality for the monitor object itself.
 */
public interface HiresProgramSwitchProvider {

    /**
     * Represents all possible program states of the monitor.
     */
    public enum HiresProgram {

        /**
         * This is the the program that is used after power up until the monitor
         * program was started on the monitor.
         */
        BOOT_PROGRAM,
        /**
         * This program is used to communicate, switch input signals and change
         * UI elements.
         */
        MONITOR_PROGRAM
    }

    /**
     * Returns the currently active program of the Monitor.
     * @return  The currently active program.
     * @throws ResourceException 
     *             Thrown on communication timeouts.
     */
    HiresProgram getActiveProgram() throws ResourceException;

    /**
     * Switches the active program. 
     * 
     * @param program
     *            The program to be activated (that has to be different from the
     *            current one).
     * @throws ResourceException 
     *             Thrown on communication timeouts or general I/O errors.
     */
    void switchProgram(HiresProgram program) throws ResourceException;
}
