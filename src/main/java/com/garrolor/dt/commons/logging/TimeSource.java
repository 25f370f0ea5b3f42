/*
 * Supplies the current time in milliseconds, so log timestamps can come from a replaceable clock.
 */
package com.garrolor.dt.commons.logging;

public interface TimeSource {

    public String TOPIC_ENABLE_TIME_SOURCE = "timesource/enable";
    public String TOPIC_DISABLE_TIME_SOURCE = "timesource/disable";

    /**
     * @see System#currentTimeMillis()
     */
    long currentTimeMillis();

}
