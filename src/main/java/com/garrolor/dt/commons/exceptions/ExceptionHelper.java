package com.garrolor.dt.commons.exceptions;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;

/**
 * Helps managing exceptions that just need to be wrapped or rethrown.
 * 
 */
public final class ExceptionHelper
{
    /**
     * Prevent instantiation of this class.
     */
    private ExceptionHelper()
    {
    }

    /**
     * Simply calls {@link #handleCancellation(Exception, boolean)} with {@code interruptThreadIfInterruptedException}
     * set to false.
     * 
     * @param throwable
     *            the exception to handle
     */
    public static void handleCancellation(Exception throwable)
    {
        handleCancellation(throwable, false);
    }

    /**
     * <p>
     * <code>CancellationException</code>s get re-thrown. <code>InterruptedException</code>s are turned into
     * <code>CancellationException</code>s and then re-thrown.
     * </p>
     * <p>
     * In case the given exception is an <code>InterruptedException</code> or a
     * <code>CancellationException</code> it is likely that your thread should be gracefully finished, but it may also
     * be the case that you want to propagate the cancellation further, e.g. if you are spawning subordinate threads
     * that should be cancelled along with this one. So in some cases you want to interrupt the enclosing thread.
     * Therefore you can set <code>interruptThreadIfInterruptedException</code> to <code>true</code>, making this method
     * signal the interruption on the current thread via calling {@link Thread#interrupt()} if the given
     * exception is an {@link InterruptedException}.
     * </p>
     * 
     * @param e
     *            the exception to handle
     * @param interruptThreadIfInterruptedException
     *            whether or not the enclosing thread shall be interrupted if the given exception is an
     *            <code>InterruptedException</code>
     */
    public static void handleCancellation(Exception e, boolean interruptThreadIfInterruptedException)
    {
        // Any other exception, including null, makes this method return normally, so the caller
        // still has to deal with it.
        if (e instanceof CancellationException)
        {
            throw (CancellationException) e;
        }
        else if (e instanceof InterruptedException)
        {
            if (interruptThreadIfInterruptedException)
            {
                // Catching an InterruptedException clears the thread's interrupt flag. This sets
                // it again so code further up can still see the interruption.
                Thread.currentThread().interrupt();
            }
            // Only the message is carried over. The InterruptedException is not attached as cause.
            throw new CancellationException(e.getMessage());
        }
    }

    /**
     * Returns the very first throwable that caused the given <code>throwable</code>.
     * 
     * @param throwable
     *            the throwable to find the root cause of
     * @return the given throwable or its very first cause in the chain of causes
     */
    public static Throwable getRootCause(Throwable throwable)
    {
        // Remembers visited throwables so a cyclic cause chain ends. A null throwable fails with a
        // NullPointerException.
        Set<Throwable> throwables = new HashSet<Throwable>();
        Throwable result = throwable;
        // Example: for A caused by B, B caused by C, and C caused by B again, A and B are
        // recorded, and C is returned when its cause B is seen again.
        while (result.getCause() != null && !throwables.contains(result.getCause()))
        {
            throwables.add(result);
            result = result.getCause();
        }
        return result;
    }

    /**
     * Returns the message of the very first throwable that caused the given <code>throwable</code>.
     * 
     * @param throwable
     *            the throwable to find the root cause of
     * @return the localized message of the very first cause in the chain of causes
     */
    public static String getRootCauseMessage(Throwable throwable)
    {
        // Can be null when the root cause has no message.
        return getRootCause(throwable).getLocalizedMessage();
    }
}
