package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Transfers internal test pattern data to a LA-Dis panel.
 */
public interface LaDisInternalTestpatternUpgrader {

    /**
     * Flashes all test pattern data to panel.
     *
     * @throws ResourceException
     * @throws TimingSwitchFailedException
     */
    void generateData() throws ResourceException, TimingSwitchFailedException;

}
