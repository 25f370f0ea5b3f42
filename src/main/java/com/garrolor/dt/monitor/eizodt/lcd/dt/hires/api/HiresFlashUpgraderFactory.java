package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProFlashUpgrader;

/**
 * Creates HiRes flash upgrader instances.
 */
public final class HiresFlashUpgraderFactory {
    /**
     * Cannot be instantiated; only the static factory method is used.
     */
    private HiresFlashUpgraderFactory() {
    }

    /**
     * Creates HiRes flash upgrader for the given monitor; LaDisPro monitors get a LaDisPro specific upgrader.
     *
     * @param monitor the monitor for which the {@link HiresFlashUpgrader} is created
     * @return HiRes flash upgrader for the monitor
     */
    public final static HiresFlashUpgrader createHiresFlashUpgrader(final HiresLCD monitor) {
        // LaDisPro monitors get their own upgrader; every other HiresLCD falls through to the
        // general implementation.
        if (monitor instanceof LaDisPro) {
            return new LaDisProFlashUpgrader(monitor);
        }

        return new HiresFlashUpgraderImpl(monitor);
    }
}
