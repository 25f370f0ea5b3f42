/*
 * Keeps named stopwatches that measure elapsed nanoseconds between a start and a report and log
 * running statistics for each name. Each id maps to a Profiler that is created on first use, and
 * creating it also starts its clock. A report records the time since the last start and updates
 * the count, total, min, max and last durations. It then logs a summary at info level through
 * LogHelper, with the enum constant as the caller.
 */
package com.garrolor.dt.commons.logging;

import java.util.HashMap;
import java.util.Map;

public enum SimpleProfiler {

    INSTANCE;
    
    private static class Profiler {
        
        /** This field shows the number of called operations. */
        private long calls;

        /** The duration of the last operation on which this profiler was called. */
        private long lastDuration;

        /** The identifier for the log messages. */
        private final String id;
        
        /**
         * Min and max start at opposite extremes so that the first update replaces both.
         */
        private long maxDuration = Long.MIN_VALUE;

        private long minDuration = Long.MAX_VALUE;
        
        private long startNanos;
        
        /** This field shows the duration of all called operations. */
        private long totalDuration;
        
        public Profiler(String id) {
        	this.id = id;
        	start();
        }
        
        /**
         * @return the mean duration for the profiled operation.
         */
        public long getMeanDuration() {
            // This is only reached through toString, which runs after update has counted a call,
            // so calls is at least one here.
            return totalDuration / calls;
        }

        /**
         * With restart false, startNanos stays as it was, so the next report measures again from
         * the same start.
         */
        public void profile(boolean restart) {
            long duration = System.nanoTime() - startNanos;
            update(duration);
            LogHelper.info(INSTANCE, toString());
            if (restart) {
            	start();
            }
        }
        
        public void start() {
        	startNanos = System.nanoTime();
        }
        
        /**
         * Creates a short summary of the current profiler.
         */
        @Override
        public String toString() {
            String format = "%s: calls: %s, min: %s, mean: %s, max: %s, total: %s, current: %s";
            return String.format(format, id, calls, toString(minDuration), toString(getMeanDuration()), toString(maxDuration), toString(totalDuration), toString(lastDuration));
        }
        
        /**
         * Picks the largest unit the value reaches; for example, 1500000 ns is under 1000000000,
         * so it prints 1.500ms.
         */
        private String toString(long duration) {
        	if (duration < 1000) {
        		return String.format("%sns", duration);
        	} else if (duration < 1000000) {
        		return String.format("%.3fus", duration / 1000.0);
        	} else if (duration < 1000000000) {
        		return String.format("%.3fms", duration / 1000000.0);
        	} else {
        		return String.format("%.3fs", duration / 1000000000.0);
        	}
        }

        private void update(long duration) {
            calls++;
            totalDuration += duration;
            lastDuration = duration;
            if (duration > maxDuration) {
            	maxDuration = duration;
            }
            if (duration < minDuration) {
            	minDuration = duration;
            }
        }
        
    }

	private final Map<String, Profiler> profilerItems;

	private SimpleProfiler() {
		profilerItems = new HashMap<>();
	}

    public static void report(String id) {
    	report(id, false);
    }

    public static void report(String id, boolean restart) {
        INSTANCE.getProfiler(id).profile(restart);
    }

	public static void start(String id) {
		INSTANCE.getProfiler(id).start();
	}

	/**
	 * A new Profiler starts its clock when it is made, so a report on an unseen id measures from
	 * this lookup.
	 */
	private Profiler getProfiler(String id) {
        Profiler item = profilerItems.get(id);
        if (item == null) {
            item = new Profiler(id);
            profilerItems.put(id, item);
        }
        return item;
    }

}
