package com.garrolor.dt.commons.lang;

import java.util.Timer;

/**
 * Lazily created, shared daemon instance of {@link Timer}.
 */
public final class SingletonTimer {

    private static Timer instance;

    private SingletonTimer() {
    }

    /**
     * Synchronized so concurrent first calls create only one Timer. The daemon flag keeps the
     * timer thread from holding the JVM open.
     */
    public static synchronized Timer instance() {
        if (instance == null) {
            instance = new Timer(true);
        }
        return instance;
    }
}
