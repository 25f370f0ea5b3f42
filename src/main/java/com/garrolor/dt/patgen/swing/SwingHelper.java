package com.garrolor.dt.patgen.swing;

import com.garrolor.dt.commons.logging.LogHelper;

import java.awt.EventQueue;
import java.awt.Shape;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;

/**
 * Helper for various Swing operations.
 */
public final class SwingHelper {

    /**
     * AWTUtilities setWindowShape() Method.
     */
    private static Method methodSetWindowShape = getAWTUtilitiesMethod("setWindowShape", Window.class, Shape.class);
    /**
     * AWTUtilities setWindowOpacity() Method.
     */
    private static Method methodSetWindowOpacity = getAWTUtilitiesMethod("setWindowOpacity", Window.class, float.class);

    /**
     * Disabled Constructor.
     */
    private SwingHelper() {
        super();
    }

    /**
     * <p>
     * AWT-Workaround to set the shape of a given window.
     * </p>
     * <p>
     * If this is not supported by the system, the shape will be ignored.
     * </p>
     * 
     * @param window a given window whichs shape should be overwritten
     * @param shape a new shape
     */
    public static void setWindowShape(final Window window, final Shape shape) {
        // Null if the lookup at class load failed, or after an earlier invocation failed; the
        // shape is then skipped without notice.
        if (methodSetWindowShape != null) {
            try {
                // The target is static, so the receiver argument is null.
                methodSetWindowShape.invoke(null, window, shape);

            }
            catch (final IllegalAccessException ex) {
                LogHelper.warn(SwingHelper.class, ex, "Set window shape failed.");
            }
            catch (final InvocationTargetException ex) {
                // A failure inside the call disables this method for every later call on any
                // window, while an access failure only logs and is retried next time.
                LogHelper.warn(SwingHelper.class, ex, "Set window shape failed.");
                methodSetWindowShape = null;
            }
        }
    }

    /**
     * <p>
     * AWT-Workaround set the opacity level of the given window.
     * </p>
     * <p>
     * If this is not supported by the system, the opacity will be ignored.
     * </p>
     * 
     * @param window a given window which should get the opacity.
     * @param opacity a opacity value in range {0.0 ... 1.0}
     */
    public static void setWindowOpacity(final Window window, final double opacity) {
        if (methodSetWindowOpacity != null) {
            try {
                // Narrowed to float to match the looked-up signature; the value is passed on
                // without clamping.
                methodSetWindowOpacity.invoke(null, window, (float) opacity);
            }
            catch (final IllegalAccessException ex) {
                LogHelper.warn(SwingHelper.class, ex, "Set window opacity failed.");
            }
            catch (final InvocationTargetException ex) {
                LogHelper.warn(SwingHelper.class, ex, "Set window opacity failed.");
                // As with the shape, this disables opacity for all later calls.
                methodSetWindowOpacity = null;
            }
        }
    }

    /**
     * AWT-Workaround to get a method of the 'com.sun.awt.AWTUtilities' class via reflection.
     * 
     * @param methodName the name of the needed method
     * @param args the arguments of the method-parameters
     * @return a initialized Method, useable via reflection, or null if not available
     */
    private static Method getAWTUtilitiesMethod(final String methodName, final Class<?>... args) {
        Class<?> awtUtilities = null;
        Method method = null;
        try {
            // Looked up by name so this class still loads where that internal class is absent;
            // each failure is logged and yields null.
            awtUtilities = Class.forName("com.sun.awt.AWTUtilities");
            method = awtUtilities.getMethod(methodName, args);
        }
        catch (final ClassNotFoundException ex) {
            LogHelper.warn(SwingHelper.class, ex, "AWTUtilities not supported on this platform.");
        }
        catch (final SecurityException ex) {
            LogHelper.warn(SwingHelper.class, ex, "AWTUtilities SecurityException.");
        }
        catch (final NoSuchMethodException ex) {
            LogHelper.warn(SwingHelper.class, ex, "AWTUtilities method '" + methodName + "' not found.");
        }
        return method;
    }

    /**
     * Helper to execute a given {@link Runnable} instance within the Swing dispatch-thread.
     * 
     * @param runnable a instance of {@link Runnable} which should be run in Swing DispatchThread.
     */
    public static void runInDispatch(final Runnable runnable) throws CancellationException {
        // Runs inline here because invokeAndWait throws an Error when called from the dispatch
        // thread itself.
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            try {
                EventQueue.invokeAndWait(runnable);
            } catch (final InterruptedException exception) {
                LogHelper.debug(runnable, exception, "Swing Thread block interrupted");
                // Restores the interrupt flag before raising the unchecked CancellationException,
                // so callers can still see the interrupt.
                Thread.currentThread().interrupt();
                throw new CancellationException("Swing Thread block interrupted");
            } catch (final InvocationTargetException exception) {
                // An exception thrown by the runnable is logged at debug level and rethrown to
                // the caller, as on the inline path.
                LogHelper.debug(runnable, exception, "Swing Thread block run");
                final Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
    }

}
