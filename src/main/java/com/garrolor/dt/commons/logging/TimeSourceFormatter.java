package com.garrolor.dt.commons.logging;

import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Overwrites each record's timestamp before formatting, so the logged time comes from the time
 * source rather than from when the record was created.
 */
public class TimeSourceFormatter extends SimpleFormatter {

    /**
     * This time source is used by default.
     */
    private static class SystemTimeSource implements TimeSource {

        public SystemTimeSource() {
            super();
        }

        /**
         * @see TimeSource#currentTimeMillis()
         */
        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

    }

    private TimeSource timeSource;

    public TimeSourceFormatter() {
        super();
    }

    public TimeSourceFormatter(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    @Override
    public final String format(LogRecord logRecord) {
        // Log times via the configured time source
        logRecord.setMillis(getTimeSource().currentTimeMillis());
        return super.format(logRecord);
    }

    public final void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    private TimeSource getTimeSource() {
        // Created lazily on first use. Setting null later brings back the system clock at the next
        // format.
        if (timeSource == null) {
            // fall back to the system clock if no time source was set
            timeSource = new SystemTimeSource();
        }
        return timeSource;
    }

}
