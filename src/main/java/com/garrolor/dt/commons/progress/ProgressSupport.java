package com.garrolor.dt.commons.progress;

import com.garrolor.dt.commons.verifier.Verify;

/**
 * A {@link ProgressSupport} takes control over it's {@link ProgressListener}s and the depending {@link Progress} of it's classes.
 * <p>
 */
public class ProgressSupport {
    /** The progress. */
    private final DefaultProgress progress;

    /** The progress listeners. */
    private final ProgressListener[] progressListeners;

    /**
     * Creates a new {@link ProgressSupport} with maximum value of {@code 100} and no minimum value.
     * <p>
     * @param hasSubProgress flag indicating if this progress has a sub progress
     * @param progressListeners the progress listeners
     */
    public ProgressSupport(final boolean hasSubProgress, final ProgressListener... progressListeners) {
        this(100, hasSubProgress, progressListeners);
    }

    /**
     * Creates a new {@link ProgressSupport} with the specified maximum value and no minimum value.
     * <p>
     * @param maxValue the maximum value
     * @param hasSubProgress flag indicating if this progress has a sub progress
     * @param progressListeners the progress listeners
     */
    public ProgressSupport(final int maxValue, final boolean hasSubProgress, final ProgressListener... progressListeners) {
        this(0, maxValue, hasSubProgress, progressListeners);
    }

    /**
     * Creates a new {@link ProgressSupport} with the specified minimum and maximum value.
     * <p>
     * @param minValue the minimum value
     * @param maxValue the maximum value
     * @param hasSubProgress flag indicating if this progress has a sub progress
     * @param progressListeners the progress listeners
     */
    public ProgressSupport(final int minValue, final int maxValue, final boolean hasSubProgress, final ProgressListener... progressListeners) {
        super();
        // Nulls are rejected up front because the notify loops call every listener without checks.
        Verify.notNull("listeners", progressListeners);
        for (ProgressListener listener : progressListeners) {
            Verify.notNull("listener", listener);
        }

        // The array is kept as passed, so an explicitly passed array stays shared with the caller.
        this.progressListeners = progressListeners;
        this.progress = new DefaultProgress(minValue, maxValue);
        // A requested sub progress starts as range 0..1 at 0, which is determinate and at 0%.
        setHasSubProgress(hasSubProgress);

        // Listeners receive the initial state once, at construction.
        notifyOnProgress();
    }

    /**
     * Creates a new {@link ProgressSupport} with the specified minimum and maximum value.
     * <p>
     * @param minValue the minimum value
     * @param maxValue the maximum value
     * @param progressListeners the progress listeners
     */
    public ProgressSupport(final int minValue, final int maxValue, final ProgressListener... progressListeners) {
        this(minValue, maxValue, false, progressListeners);
    }

    /**
     * Creates a new {@link ProgressSupport} with the specified maximum value and no minimum value.
     * <p>
     * @param maxValue the maximum value
     * @param progressListeners the progress listeners
     */
    public ProgressSupport(final int maxValue, final ProgressListener... progressListeners) {
        this(0, maxValue, progressListeners);
    }

    /**
     * Creates a new {@link ProgressSupport} with maximum value of {@code 100} and no minimum value.
     * <p>
     * @param progressListeners the progress listeners
     */
    public ProgressSupport(final ProgressListener... progressListeners) {
        this(100, progressListeners);
    }

    /**
     * Gets the {@link ProgressListener} for this {@link ProgressSupport}.
     * <p>
     * @return the progress listener
     */
    public final ProgressListener asProgressListener() {
        // A new adapter per call; passing it to a nested ProgressSupport makes that one's progress
        // appear as this one's sub progress.
        return new ProgressListener() {
            @Override
            public void onLogMessage(final String logMessage) {
                notifyOnLogMessage(logMessage);
            }

            @Override
            public void onProgressChanged(final Progress subProgress) {
                // Each received clone replaces the sub progress. The cast in setSubProgress
                // requires a DefaultProgress, which ProgressSupport always sends.
                ProgressSupport.this.progress.setSubProgress(subProgress);
                notifyOnProgress();
            }
        };
    }

    /**
     * Cancels the progress.
     * <p>
     * This also leads to canceling all sub progresses.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs {@code Canceled} as event.
     * <p>
     */
    public final void cancel() {
        cancel("Canceled");
    }

    /**
     * Cancels the progress with the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs {@code text} as event.
     * <p>
     * @param text the text description
     */
    public final void cancel(final String text) {
        // The same string is used as text and as log message.
        cancel(text, text);
    }

    /**
     * Cancels the progress with the given text description and message.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs {@code message}.
     * The given {@code text} can be {@code null}. In this case the text description remains unchanged.
     * <p>
     * This method does also notify the listeners when the given {@code message} is {@code null}.
     * <p>
     * @param text the text description
     * @param message the log message
     */
    public final void cancel(final String text, final String message) {
        // Order is state change, then progress notification, then log message; the same order
        // applies in finish, increment and progress.
        progress.cancel();
        if (text != null) {
            progress.setText(text);
        }
        notifyOnProgress();

        if (message != null) {
            notifyOnLogMessage(message);
        }
    }

    /**
     * Finishes the progress.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs {@code Done} as event.
     * <p>
     */
    public final void finish() {
        finish("Done");
    }

    /**
     * Finishes the progress with the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs {@code text} as event.
     * <p>
     * @param text the text description
     */
    public final void finish(final String text) {
        finish(text, text);
    }

    /**
     * Finishes the progress with the given text description and message.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs {@code message}.
     * The given {@code text} can be {@code null}. In this case the text description remains unchanged.
     * <p>
     * This method does also notify the listeners when the given {@code message} is {@code null}.
     * <p>
     * @param text the text description
     * @param message the log message
     */
    public final void finish(final String text, final String message) {
        // For an indeterminate range this raises max to min + 1 so the progress reports 100%.
        progress.finish();
        if (text != null) {
            progress.setText(text);
        }
        notifyOnProgress();

        if (message != null) {
            notifyOnLogMessage(message);
        }
    }

    /**
     * Gets the current maximum value.
     * <p>
     * @return the maximum value of this progress
     */
    public final int getMaxValue() {
        return progress.getMaxValue();
    }

    /**
     * Gets the current minimum value.
     * <p>
     * @return the minimum value of this progress
     */
    public final int getMinValue() {
        return progress.getMinValue();
    }

    /**
     * Increments the current value by {@code 1}.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly.
     * <p>
     * @return the incremented value
     */
    public final int increment() {
        return increment(1);
    }

    /**
     * Increments the current value by the specified {@code value}.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly.
     * <p>
     * @param value the increment value
     * <p>
     * @return the incremented value
     */
    public final int increment(final int value) {
        return increment(value, (String) null);
    }

    /**
     * Increments the current value by the specified {@code value} and sets the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs the text description as event.
     * <p>
     * @param value the increment value
     * @param text the text description
     * <p>
     * @return the incremented value
     */
    public final int increment(final int value, final String text) {
        return increment(value, text, text);
    }

    /**
     * Increments the current value by the specified {@code value} and sets the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly. A message will only be logged when {@code message} is not {@code null}.
     * The given {@code text} can be {@code null}. In this case the text description remains unchanged.
     * <p>
     * This method does also notify the listeners when the given {@code message} is {@code null}.
     * <p>
     * @param value the increment value
     * @param text the text description to set
     * @param message the message to log
     * <p>
     * @return the incremented value
     */
    public final int increment(final int value, final String text, final String message) {
        // With a sub progress and the value already at max, this returns the unchanged value.
        final int result = progress.incrementCurrentValue(value);
        if (text != null) {
            progress.setText(text);
        }
        notifyOnProgress();

        if (message != null) {
            notifyOnLogMessage(message);
        }

        return result;
    }

    /**
     * Increments the current value by {@code 1} and sets the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs the text description as event.
     * <p>
     * @param text the text description
     */
    public final void increment(final String text) {
        increment(1, text);
    }

    /**
     * Increments the current value by {@code 1} and sets the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly. A message will only be logged when {@code message} is not {@code null}.
     * <p>
     * @param text the text description to set
     * @param message the message to log
     */
    public final void increment(final String text, final String message) {
        increment(1, text, message);
    }

    /**
     * Logs a message.
     * <p>
     * All {@link ProgressListener#onLogMessage(String)} listeners are notified.
     * Passes the {@code messageArgs} to {@link String#format(String, Object...)} in a first stage.
     * <p>
     * <pre>
     * <code>
     * progress.logMessage("Hello %s", "World");
     * // notifies the listeners with the log message "Hello World"
     * </code>
     * </pre>
     * <p>
     * @param message the message
     * @param messageArgs the message args
     * <p>
     * @throws NullPointerException if {@code message} is {@code null}
     */
    public final void logMessage(final String message, final Object... messageArgs)
        throws NullPointerException {
        Verify.notNull("message", message);

        // The message is always treated as a format string, so a literal percent sign must be
        // written as %%.
        final String msg = String.format(message, messageArgs);

        notifyOnLogMessage(msg);
    }

    /**
     * Sets the current value.
     * <p>
     * @param value the new current value of this progress
     */
    public final void progress(final int value) {
        progress(value, (String) null);
    }

    /**
     * Sets the current value and the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly and logs the text description as event.
     * <p>
     * @param value the new current value of this progress
     * @param text the new text description for this progress
     */
    public final void progress(final int value, final String text) {
        progress(value, text, text);
    }

    /**
     * Sets the current value and the given text description.
     * <p>
     * Notifies all {@link ProgressListener}s accordingly. A message will only be logged when {@code message} is not {@code null}.
     * <p>
     * @param value the new current value of this progress
     * @param text the new text description for this progress
     * @param message the message to log
     */
    public final void progress(final int value, final String text, final String message) {
        // Also resets the sub progress to its min. A value outside min..max makes the progress
        // indeterminate, reported as 0%.
        progress.setCurrentValue(value);
        if (text != null) {
            progress.setText(text);
        }
        notifyOnProgress();

        if (message != null) {
            notifyOnLogMessage(message);
        }
    }

    /**
     * Sets if a sub progress is applicable or not.
     * <p>
     * If set to {@code true} a new sub progress is set, if set to {@code false} any set sub progress will be cleared.
     * The method does not notify any {@link ProgressListener}s.
     * <p>
     * @param hasSubProgress true, if the {@link ProgressSupport} should have a sub progress
     */
    public final void setHasSubProgress(final boolean hasSubProgress) {
        // Replaces any existing sub progress, dropping its state.
        progress.setSubProgress(hasSubProgress ? new DefaultProgress(0, 1) : null);
    }

    /**
     * Sets a new maximum value.
     * <p>
     * @param maxValue the new maximum value of this progress
     */
    public final void setMaxValue(final int maxValue) {
        // Listeners are not notified, and the current value is kept, so it may fall outside the
        // new range and make the progress indeterminate.
        progress.setMaxValue(maxValue);
    }

    /**
     * Sets a new minimum value.
     * <p>
     * @param minValue the new minimum value of this progress
     */
    public final void setMinValue(final int minValue) {
        // Listeners are not notified, and the current value is kept, so it may fall outside the
        // new range.
        progress.setMinValue(minValue);
    }

    /**
     * Gets the underlying progress.
     * <p>
     * @return the progress
     */
    protected final DefaultProgress getProgress() {
        return progress;
    }

    /**
     * Notifies the {@link ProgressListener}s with the given {@code logMessage}.
     * <p>
     * @param logMessage the log message
     *
     * @see ProgressListener#onLogMessage(java.lang.String)
     */
    protected final void notifyOnLogMessage(final String logMessage) {
        // Listeners run in array order on the calling thread; an exception from one skips the
        // rest.
        for (final ProgressListener listener : progressListeners) {
            listener.onLogMessage(logMessage);
        }
    }

    /**
     * Notifies the {@link ProgressListener}s about the change in the {@link ProgressSupport}.
     * <p>
     * All {@link Progress} information changes are copied to a new {@link DefaultProgress} and submitted to the {@link ProgressListener}s.
     * In particular the same {@link Progress} instances will <code>not</code> get distributed.
     * <p>
     * @see ProgressListener#onProgressChanged(Progress)
     * @see Progress#clone()
     */
    protected final void notifyOnProgress() {
        for (final ProgressListener listener : progressListeners) {
            // Each listener gets its own clone of the top-level progress; the clone is shallow, so
            // the sub progress object is the same.
            listener.onProgressChanged(progress.clone());
        }
    }
}
