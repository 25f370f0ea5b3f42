package com.garrolor.dt.commons.logging;

import java.awt.Toolkit;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This logger sets the logging level for all loggers to OFF by default. Use LogHelper for any desired logging output to assure a consistent logging format. Just enable the specific Logger objects to get output.
 */
public enum LogHelper {

    /**
     * This single instance owns the logger cache; every static method delegates to it.
     */
    INSTANCE;

    /**
     * Logs at SEVERE and then throws AssertionError only when assertions are enabled. Without them
     * it only logs, and only if the caller's logger has been switched on.
     */
    public static void assertFalse(Object caller, String message, Object... args) {
        INSTANCE.log(Level.SEVERE, caller, null, message, args);
        assert false;
    }

    public static void assertFalse(Object caller, Throwable throwable, String message, Object... args) {
        INSTANCE.log(Level.SEVERE, caller, throwable, message, args);
        assert false;
    }

    /**
     * Write a debug statement to the log
     *
     * @param caller the caller who invokes the debug operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void debug(Object caller, String message, Object... args) {
        // debug maps to FINEST and trace to FINE, so trace is the coarser level: a FINE threshold
        // shows trace output but not debug output.
        debug(caller, null, message, args);
    }

    /**
     * Write a debug statement plus throwable to the log
     *
     * @param caller the caller who invokes the debug operation (may be an object or a class)
     * @param throwable the throwable
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void debug(Object caller, Throwable throwable, String message, Object... args) {
        INSTANCE.log(Level.FINEST, caller, throwable, message, args);
    }

    /**
     * Write a error statement to the log
     *
     * @param caller the caller who invokes the error operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void error(Object caller, String message, Object... args) {
        error(caller, null, message, args);
    }

    /**
     * Write a error statement plus throwable to the log
     *
     * @param caller the caller who invokes the error operation (may be an object or a class)
     * @param throwable the throwable
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void error(Object caller, Throwable throwable, String message, Object... args) {
        INSTANCE.log(Level.SEVERE, caller, throwable, message, args);
    }

    /**
     * Write a fatal statement to the log
     *
     * @param caller the caller who invokes the fatal operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void fatal(Object caller, String message, Object... args) {
        fatal(caller, null, message, args);
    }

    /**
     * Write a fatal statement plus throwable to the log
     *
     * @param caller the caller who invokes the fatal operation (may be an object or a class)
     * @param throwable the throwable
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void fatal(Object caller, Throwable throwable, String message, Object... args) {
        // fatal has no level of its own; it is logged exactly like error at SEVERE.
        error(caller, throwable, message, args);
    }

    /**
     * Returns a log message with a finished message, a unique caller id and the executing thread name.
     *
     * @param caller the caller who invokes the logging operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static String getLogMessage(Object caller, String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        // The prefix looks like "[main, 12345678] ". When the caller is a Class, the hash belongs
        // to the Class object, so all static calls from one class share that id.
        sb.append("[").append(Thread.currentThread().getName()).append(", ").append(System.identityHashCode(caller)).append("] ");
        if (message == null) {
            sb.append("ERROR: message MUST NOT BE NULL");
            // This fails only with assertions enabled; otherwise the placeholder text is logged.
            assert false;
        }
        else {
            try {
                // Formats with the default locale. Missing arguments or type mismatches land in
                // the catch, so a bad pattern never breaks the log call itself.
                sb.append(String.format(message, args));
            }
            catch (IllegalFormatException e) {
                // With assertions enabled this throws before the fallback text is built.
                assert false : e.getMessage();
                sb.append("Error in logging: '").append(e.getMessage());
                sb.append("', message: '").append(message).append("', args: ");
                // Each argument is quoted separately so the intended values still reach the log.
                for (Object arg : args) {
                    sb.append("'").append(arg).append("' ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Write an info statement to the log
     *
     * @param caller the caller who invokes the info operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void info(Object caller, String message, Object... args) {
        info(caller, null, message, args);
    }

    /**
     * Write an info statement plus throwable to the log
     *
     * @param caller the caller who invokes the info operation (may be an object or a class)
     * @param throwable the throwable
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void info(Object caller, Throwable throwable, String message, Object... args) {
        INSTANCE.log(Level.INFO, caller, throwable, message, args);
    }

    /**
     * @param caller the caller who invokes the debug operation (may be an object or a class)
     * @return whether debug is enabled for the specific caller.
     */
    public static boolean isDebugEnabled(Object caller) {
        Logger log = INSTANCE.getLogger(caller);
        // Loggers start at OFF, so this stays false until the level of that caller's logger is
        // lowered.
        return log.isLoggable(Level.FINEST);
    }

    /**
     * Write a trace statement to the log
     *
     * @param caller the caller who invokes the trace operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void trace(Object caller, String message, Object... args) {
        trace(caller, null, message, args);
    }

    /**
     * Write a trace statement plus throwable to the log
     *
     * @param caller the caller who invokes the trace operation (may be an object or a class)
     * @param throwable the throwable
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void trace(Object caller, Throwable throwable, String message, Object... args) {
        INSTANCE.log(Level.FINE, caller, throwable, message, args);
    }

    /**
     * Write a warn statement to the log
     *
     * @param caller the caller who invokes the warn operation (may be an object or a class)
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void warn(Object caller, String message, Object... args) {
        warn(caller, null, message, args);
    }

    /**
     * Write a warn statement plus throwable to the log
     *
     * @param caller the caller who invokes the warn operation (may be an object or a class)
     * @param throwable the throwable
     * @param message the message to print
     * @param args the optional arguments for string formatting
     * @see String#format()
     */
    public static void warn(Object caller, Throwable throwable, String message, Object... args) {
        INSTANCE.log(Level.WARNING, caller, throwable, message, args);
        // The beep runs only when assertions are enabled, because it sits inside an assert. beep
        // returns true so the assertion itself never fails. It sounds even when the warning was
        // filtered out.
        assert beep();
    }

    private static boolean beep() {
        Toolkit.getDefaultToolkit().beep();
        return true;
    }

    /**
     * Sets the given TimeSource on every TimeSourceFormatter registered at a handler of the root logger.
     *
     * @see TimeSourceFormatter
     */
    public void setTimeSource(TimeSource timeSource) {
        // Only handlers on the root logger are scanned; formatters on other loggers keep their
        // time source.
        for (Handler handler : Logger.getLogger("").getHandlers()) {
            Formatter formatter = handler.getFormatter();
            if (formatter instanceof TimeSourceFormatter) {
                ((TimeSourceFormatter) formatter).setTimeSource(timeSource);
            }
        }
    }

    /**
     * Loggers are keyed by class name, so all instances of a class and the Class object itself
     * share one logger.
     */
    protected final Logger getLogger(Object obj) {
        String name;
        if (obj == null) {
            // this should never happen!
            assert false : "obj should not be null! You should always provide the caller object or for static methods the caller class!";
            // Without assertions, null callers log under LogHelper's own name.
            name = LogHelper.class.getName();
        }
        else if (obj instanceof Class<?>) {
            name = ((Class<?>) obj).getName();
        }
        else {
            name = obj.getClass().getName();
        }

        // The OFF level below is applied only the first time a name is seen here; later level
        // changes on the cached Logger are kept.
        synchronized (loggers) {
            Logger logger = loggers.get(name);
            if (logger != null) {
                return logger;
            }

            // new loggers are switched off by default
            Logger newLogger = Logger.getLogger(name);
            // This overrides any level configured for this name before its first use, including one
            // from a logging configuration file. Output appears only after the level is lowered again.
            newLogger.setLevel(Level.OFF);
            loggers.put(name, newLogger);
            return newLogger;
        }
    }

    private final Map<String, Logger> loggers = new HashMap<>();

    private void log(Level level, Object caller, Throwable throwable, String message, Object... args) {
        Logger log = getLogger(caller);
        // The message is formatted only when the level is enabled, so disabled calls cost just the
        // varargs array.
        if (log.isLoggable(level)) {
            String logMessage = getLogMessage(caller, message, args);
            // The logger name is passed as source class and no method name, so records do not show
            // an inferred caller.
            log.logp(level, log.getName(), null, logMessage, throwable);
        }
    }

}
