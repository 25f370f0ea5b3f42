package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.locale.MessageFormat;

/**
 * Outcome of an EDID write attempt. Each constant's name is also part of its translation key, see
 * getMessage().
 */
public enum EdidWriteStatus {

    /**
     * If an earlier DAL version is used, the write status can't be determined without further interaction with the monitor.
     */
    DAL_WRITING_NOT_POSSIBLE,

    /**
     * Indicates that the monitor has to be switched off before writing the EDID.
     */
    MONITOR_SWITCH_OFF_NEEDED,

    /**
     * The given EDID is invalid (the manufacturer ID does not correspond to the given monitor etc.). Nothing is written.
     */
    NO_VALID_EDID_PROVIDED,

    /**
     * The writing of the EDID wasn't done (monitor locked, lock key not given, EDID invalid or no intact monitor found etc.).
     */
    WRITING_NOT_SUCCESSFUL,

    /**
     * For some cases the write success can't be established, e.g. if the EDID prom itself is locked and lock key is unknown.
     * Also, when accepting "empty EDID" instead of a null EDID, the result is the same as a null EDID, even if there is no
     * cable or monitor connected.
     */
    WRITING_SUCCESS_NOT_DECIDABLE,

    /**
     * A heuristic tries to restore the monitor if it is needed and writes the given EDID.
     */
    WRITING_SUCCESSFUL;

    /**
     * @return A message to describe the {@link EdidWriteStatus} corresponding to the translation properties file.
     */
    public final String getMessage() {
        // The key is "edidWriteStatus." plus the constant name, e.g.
        // "edidWriteStatus.WRITING_SUCCESSFUL" in the "messages" bundle, so renaming a constant
        // loses its translation.
        return MessageFormat.getMessageFromBundle("messages", "edidWriteStatus." + this.name());
    }
}
