package com.garrolor.dt.commons.exceptions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * <p>
 * Provides facilities to create exceptions.
 * </p>
 * 
 * 
 */
public final class ExceptionFactory
{

    /** prevent instantiation of this class. */
    private ExceptionFactory()
    {
    }

    /**
     * <p>
     * Creates an exception of the given type containing the given message, or wraps the exception into a
     * {@link WrappedRuntimeException} (note that you should never catch this wrapped exception as its purpose is to
     * <i>not</i> being caught).
     * </p>
     * <p>
     * If asserts are enabled, this method will always throw assertion errors instead of wrapping it into a
     * {@link WrappedRuntimeException}.
     * </p>
     * 
     * @param <TYPE>
     *            The type of Exception to return
     * @param exceptionType
     *            The exception type to create.
     * @param message
     *            The message of the created exception.
     * @param messageArgs
     *            The message arguments for the message.
     * @return The exception if creation was successful.
     */
    public static <TYPE extends Throwable> TYPE createException(Class<TYPE> exceptionType, String message,
            Object... messageArgs)
    {
        // Formatted before any reflection, so a message that does not match its arguments fails
        // here with String.format's exception.
        final String msg = String.format(message, messageArgs);

        // Read once per call. It decides whether a failed creation ends in an AssertionError or a
        // WrappedRuntimeException.
        final boolean assertionsOff = !ExceptionFactory.class.desiredAssertionStatus();

        // handleException always throws. The "return null" after each call is never reached and is
        // only there to satisfy the compiler.
        class ExceptionHandler
        {
            void handleException(Exception e, Class<?> throwable, String msg) throws WrappedRuntimeException
            {
                final String errorMessage = String
                        .format(
                                "Could not create Exception of class '%s' with message '%s'. Will throw a WrappedRuntimeException instead.",
                                throwable.getName(), msg);
                if (!assertionsOff)
                {
                    // The explanatory message is used only in this branch. The other branch
                    // carries the caller's message and the reflective failure as cause.
                    throw new AssertionError(errorMessage);
                }
                else
                {
                    throw new WrappedRuntimeException(msg, e);
                }
            }
        }
        try
        {
            // throws SecurityException, NoSuchMethodException,
            final Constructor<TYPE> constructor = exceptionType.getConstructor(String.class);
            // throws IllegalArgumentException, InstantiationException,
            // IllegalAccessException, InvocationTargetException
            return constructor.newInstance(msg);
        }
        catch (IllegalArgumentException e)
        {
            new ExceptionHandler().handleException(e, exceptionType, msg);
            // Needs a public constructor taking exactly one String. Types without one end in
            // NoSuchMethodException, and a throwing constructor ends in InvocationTargetException.
            return null;
        }
        catch (InstantiationException e)
        {
            new ExceptionHandler().handleException(e, exceptionType, msg);
            return null;
        }
        catch (IllegalAccessException e)
        {
            new ExceptionHandler().handleException(e, exceptionType, msg);
            return null;
        }
        catch (InvocationTargetException e)
        {
            new ExceptionHandler().handleException(e, exceptionType, msg);
            return null;
        }
        catch (SecurityException e)
        {
            new ExceptionHandler().handleException(e, exceptionType, msg);
            return null;
        }
        catch (NoSuchMethodException e)
        {
            new ExceptionHandler().handleException(e, exceptionType, msg);
            return null;
        }
    }
}
