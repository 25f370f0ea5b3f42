package com.garrolor.dt.commons.concurrent;

import java.util.concurrent.CancellationException;

/**
 * Thread handling methods.
 * @noinspection UtilityClass
 */
public final class ThreadHelper {

    private ThreadHelper() {
        // must not be instantiated
    }

    /**
     * Sleep for a certain amount of time and stop if interrupted.
     * @param timeMillis sleep time in milliseconds
     */
    public static void interruptableSleep(final long timeMillis) {
        try {
            Thread.sleep(timeMillis);
        } catch (final InterruptedException e) {
            // preserve thread interruption status
            Thread.currentThread().interrupt();
            // The interrupt flag is set again before throwing, so callers checking
            // isInterrupted(), such as cancelHook, still see it.
            throw new CancellationException("sleep() has been interrupted!");
        }
    }

    /**
     * Throw a {@link CancellationException} and watch out for Findbug.
     * @param string message
     * @param ie inner exception
     * @param <T> T
     * @return does not return anything
     */
    public static <T> T throwCancellationException(final String string, final Exception ie) {
        // This always throws. The generic return type lets callers write "return
        // throwCancellationException(...)" in any method, and the cause is kept.
        final CancellationException ce = new CancellationException(string);
        ce.initCause(ie);
        throw ce;
    }

    /**
     * Sleep for a certain amount of time and try to sleep if interrupted.
     * @param timeMillis sleep time in milliseconds
     */
    public static void uninterruptableSleep(final long timeMillis) {
        // Remaining time is recomputed from a fixed deadline, so a 100 ms sleep interrupted after
        // 40 ms sleeps about 60 ms more. Zero or negative input returns at once.
        long endTime = System.currentTimeMillis() + timeMillis;
        boolean interrupted = false;
        long sleepTime = timeMillis;

        while (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
                // if we arrive here, the thread is not interrupted anymore and we can leave
                sleepTime = 0;
            } catch (final InterruptedException e) {
                // remember interrupted state for re-interrupting
                interrupted = true;
                // prepare next sleep cycle
                sleepTime = endTime - System.currentTimeMillis();
            }
        }

        // The interrupt is restored only after the full time has passed.
        if (interrupted) {
            // re-interrupt in order to preserve thread state
            Thread.currentThread().interrupt();
        }
    }

}
