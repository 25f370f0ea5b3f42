package com.garrolor.dt.quality.patternCheck;

import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.patterncheck.PatternCheckResultData;

/**
 * Package-private. PatternCheck asks for the result while the pattern is shown and calls cleanUp
 * from its own cleanUp.
 */
interface UserInteraction {

    /**
     * Clean up everything no longer needed. (which ever widgets there are)
     */
    void cleanUp();

    /**
     * Show dialog and look how user responded.
     *
     * @return the user's reaction to monitor
     */
    PatternCheckResultData getPatternCheckResult(MonitorInfo monitorInfo, final String userName);

    /**
     * Display error message.
     * @param msg the message to display
     */
    void showErrorMessage(String msg);
}
