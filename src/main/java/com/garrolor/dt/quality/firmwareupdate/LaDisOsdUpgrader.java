package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;

import java.io.IOException;
import java.util.zip.ZipException;

/**
 * Upgrades the OSD of a LA-Dis monitor.
 */
public interface LaDisOsdUpgrader {

    /**
     * Flashes the OSD from the file at filePath; zip read errors surface as ZipException.
     */
    void flashOsd(final String filePath) throws ZipException, IOException, TimingSwitchFailedException;
}
