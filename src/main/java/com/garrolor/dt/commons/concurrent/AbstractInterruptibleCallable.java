package com.garrolor.dt.commons.concurrent;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.exceptions.ExceptionHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Base implementation of an {@link InterruptibleCallable}.<br/>
 * This base implementation automatically cares about that single instances cannot be started multiple times.<br/>
 * In order to work correctly, sub classes have to cancel themselves whenever {@link Thread#isInterrupted()} returns
 * true.<br/>
 * This base class also makes sure, that instances of sub classes are locked whenever a job is running so you need to
 * recreate the AbstractInterruptibleCallable whenever you want to start another job of the same type.<br/>
 * Furthermore it provides several logging methods and a progress support.
 * @param <T_RESULT> T_RESULT - using this, sub classes can specify return types
 */
public abstract class AbstractInterruptibleCallable<T_RESULT> implements InterruptibleCallable<T_RESULT> {

    /** default value for RESTART_ALLOWED */
    public static final boolean RESTART_ALLOWED_DEFAULT = false;

    private final InternalCallable callable;
    private final ProgressSupport progressSupport;

    /**
     * Only the start methods assign this, so it stays null when call() is invoked directly.
     */
    private Future<T_RESULT> future;
    /**
     * This is true only while the outer call() runs. Executor runs submit InternalCallable
     * directly and are tracked through future instead.
     */
    private boolean running;

    /** automatically take care about the started state of this instance. */
    private class InternalCallable implements Callable<T_RESULT> {

        private final List<InterruptipleCallableListener> listeners;

        private final ResultListener<T_RESULT> resultListener;

        private T_RESULT result;

        public InternalCallable(final ResultListener<T_RESULT> resultListener) {
            super();
            this.listeners = new ArrayList<InterruptipleCallableListener>();
            this.resultListener = resultListener;
        }

        @Override
        public T_RESULT call() throws Exception {
            // The original name is saved so the finally block can restore it, because pool threads
            // are reused by later tasks.
            final String threadName = Thread.currentThread().getName();
            try {
                // set the thread name as current class name for debugging
                Thread.currentThread().setName(getClass().getSimpleName());

                // notify listeners
                for (final InterruptipleCallableListener listener : this.listeners) {
                    listener.onStart();
                }

                // notify logger
                getProgressSupport().logMessage("Starting %s",
                        AbstractInterruptibleCallable.this.getClass().getSimpleName());

                // actually start call()
                this.result = doCall();

                // pass the result to the listener
                if (this.resultListener != null) {
                    // An exception thrown by applyResult lands in the generic catch below, so it
                    // is logged and rethrown although result is already set.
                    this.resultListener.applyResult(this.result);
                }

                return this.result;

            } catch (final CancellationException cancellationException) {

                // notify listeners
                for (final InterruptipleCallableListener listener : this.listeners) {
                    // CancellationException is a RuntimeException, so it must be caught before
                    // Exception to keep cancellations out of the error log.
                    listener.onCancel();
                }

                // notify progress support
                getProgressSupport().cancel("Canceled");

                throw cancellationException;

            } catch (final Exception e) {

                // check if this should lead to a cancel
                ExceptionHelper.handleCancellation(e);

                // print out the exception here to log it
                LogHelper.error(this, e,
                        "Caught Exception that will probably be not visible -> logging it here and "
                                + "throwing it further.");

                // notify progress support
                getProgressSupport().logMessage(e.getClass().getSimpleName() + " occurred: " + e.getMessage());

                throw e;

            } finally {
                // notify progress support
                getProgressSupport().finish(
                        "Finished " + AbstractInterruptibleCallable.this.getClass().getSimpleName());

                // notify listeners
                for (final InterruptipleCallableListener listener : this.listeners) {
                    // This runs after success, cancel and failure alike, so on a cancelled run
                    // onFinish always follows onCancel.
                    listener.onFinish();
                }

                // reset the old Thread name
                Thread.currentThread().setName(threadName);
            }
        }

        /**
         * Get the result.
         * @return result
         */
        public T_RESULT getResult() {
            return this.result;
        }

    }

    /**
     * @param resultListener - a listener to be notified once the result is ready (e.g. for updating swing components).
     * @param progressListeners - the progress listeners to be attached
     */
    public AbstractInterruptibleCallable(final ResultListener<T_RESULT> resultListener,
            final ProgressListener... progressListeners) {
        super();
        this.progressSupport = new ProgressSupport(progressListeners);
        this.callable = new InternalCallable(resultListener);
    }

    /**
     * This is synchronized with the start methods, so a start() from another thread waits until a
     * direct call() returns. The finally block clears running even when doCall throws.
     */
    @Override
    public final synchronized T_RESULT call() throws Exception {
        verifyNotRunning();

        setRunning(true);

        try {
            return getCallable().call();
        } finally {
            setRunning(false);
        }

    }

    @Override
    public final boolean cancel() {
        return cancel(true, true);
    }

    @Override
    public final boolean cancel(boolean blockWhileRunning) {
        return cancel(blockWhileRunning, true);
    }

    @Override
    public final boolean cancel(boolean blockWhileRunning, boolean mayInterruptIfRunning) {
        // Without a future nothing is cancelled and true is returned. A direct call() only stops
        // if doCall checks for interruption.
        boolean returnValue = true;
        if (this.future != null) {
            returnValue = this.future.cancel(mayInterruptIfRunning);
        }

        // After the 10 s deadline the error is logged on every 100 ms pass, but the wait only ends
        // when isRunning() turns false. Interrupting the waiting thread does not end it either.
        long cancelTimeout = System.currentTimeMillis() + 10 * 1000;
        if (blockWhileRunning) {
            while (isRunning()) {
                ThreadHelper.uninterruptableSleep(100);
                if (System.currentTimeMillis() > cancelTimeout) {
                    LogHelper.error(this, "Thread didn't cancel within 10s!");
                }
            }
        }

        return returnValue;
    }

    public final boolean isRunning() {
        // running covers a direct call(). The future covers submitted jobs, including ones still
        // queued, until they complete or are cancelled.
        return this.running || ((this.future != null) && !this.future.isDone());
    }

    /**
     * This method gets called whenever the current job is trying to start although there is other job running. This
     * method can be overwritten to re-set parameters, etc. to have the current instance started with new parameters
     */
    public void onRestart() {

    }

    @Override
    public final Future<T_RESULT> start() {
        return start(ExecutorServiceBean.getInstance());
    }

    /**
     * Allows this class to start the job again by specifying restartAllowed=true
     * @param restartAllowed - if this is set to true and an instance of this class is running, the call will be passed
     *        to {@link #onRestart()} instead and the return value will be the existing future for the current job
     * @return the new or existing future ready to be used of progress tracking and canceling
     */
    public final synchronized Future<T_RESULT> start(final boolean restartAllowed) {
        return start(ExecutorServiceBean.getInstance(), restartAllowed);
    }

    @Override
    public final synchronized Future<T_RESULT> start(final ExecutorService executorService) {
        return start(executorService, RESTART_ALLOWED_DEFAULT);
    }

    /**
     * Allows this class to start the job again by specifying restartAllowed=true
     * @param executorService that will be used to start the job-
     * @param restartAllowed - if this is set to true and an instance of this class is running, the call will be passed
     *        to {@link #onRestart()} instead and the return value will be the existing future for the current job
     * @return the new or existing future ready to be used of progress tracking and canceling
     */
    public final synchronized Future<T_RESULT> start(final ExecutorService executorService,
            final boolean restartAllowed) {
        // A running job is not resubmitted here. onRestart() is called and the existing future
        // returned.
        if (restartAllowed && isRunning()) {
            onRestart();

            assert (this.future != null) : "Did not expect future to be null.";

            return this.future;

        } else {
            // Without restartAllowed a running instance throws IllegalStateException, so one
            // instance never runs two jobs.
            verifyNotRunning();

            // The executor runs InternalCallable, not call(), so running stays false and
            // isRunning() depends on this future.
            this.future = executorService.submit(getCallable());

            return this.future;
        }
    }

    /**
     * Throw an CancellationException if the handling Thread has been interrupted. This must also check against a cancel
     * invoked method on the results future.
     * @throws CancellationException in case that the thread has been interrupted.
     */
    protected final void cancelHook() throws CancellationException {
        // Also checking isCancelled matters because cancel(..., false) does not interrupt the
        // thread. doCall has to call this regularly for cancellation to take effect.
        if (Thread.currentThread().isInterrupted() || ((this.future != null) && this.future.isCancelled())) {
            LogHelper.info(this, "cancelHook interrupted: " + Thread.currentThread().getName());
            throw ExceptionFactory.createException(CancellationException.class, "Callable %s was canceled!", this);
        }
    }

    /**
     * Subclasses must override this method with their own doCall method.
     * @return result
     * @throws Exception in case any happens during call()
     */
    protected abstract T_RESULT doCall() throws Exception;

    /**
     * Get the progress support for this callable.
     * @return progress support
     */
    protected final ProgressSupport getProgressSupport() {
        return this.progressSupport;
    }

    private InternalCallable getCallable() {
        return this.callable;
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * It is necessary to make sure that only a single instance may be started.
     */
    private void verifyNotRunning() throws IllegalStateException {
        if (isRunning()) {
            throw new IllegalStateException("the job is already running.");
        }
    }

}
