package com.garrolor.dt.commons.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Callable interface for interruptable {@link Thread}s.<br/>
 * In order to work correctly, sub implementations have to cancel themselves whenever
 * {@link Thread#isInterrupted()} returns true.<br/>
 * This interface makes sure, that implementations are locked whenever a job is running so one instance may not be
 * started multiple times. But multiple instances may run concurrently.<br/>
 * If you want to re-use an interruptable callable you first have to reset its status via {@link #cleanUp(boolean)}
 * @param <T_RESULT> T_RESULT - using this, sub classes can specify return types
 */
public interface InterruptibleCallable<T_RESULT> {

    /**
     * Make the callable implement Callable.
     * @return return value
     * @throws Exception in case anything does wrong
     */
    public T_RESULT call() throws Exception;

    /**
     * Cancel this callable (interrupt handling thread).<br/>
     * If you call this method, the implementation should interrupt the handling {@link Thread} if possible and the
     * {@link PropertyChangeListener}s will be notified about the status change.<br/>
     * Implementations of this interface have to handle the return value. If this method returns false, the
     * {@link PropertyChangeListener}s will be notified and if your implementation does not handle this return value,
     * nobody else will.
     * @return true if this operation has been canceled
     */
    public boolean cancel();

    /**
     * Clean-Up before restart of this callable.
     * @param initialization - just before the instance will be re-used, this method gets called once with
     *        initialization=true. Whenever this callable is finished, this method gets called once with
     *        initialization=false and the callable is ready to be started again.
     * @throws Exception thrown by implementations
     */
    public void cleanUp(boolean initialization) throws Exception;

    /**
     * Cancel this callable (interrupt handling thread).<br/>
     * If you call this method, the implementation should interrupt the handling {@link Thread} if possible and the
     * {@link PropertyChangeListener}s will be notified about the status change.<br/>
     * Implementations of this interface have to handle the return value. If this method returns false, the
     * {@link PropertyChangeListener}s will be notified and if your implementation does not handle this return value,
     * nobody else will.
     * @param blockWhileRunning if you set this to true, the method will only return after the thread has been canceled
     *        successfully. If you set it, please make sure to call this method from another thread (e.g. from
     *        {@link SwingUtilities#invokeLater(java.lang.Runnable)})!
     * @return true if this operation has been canceled
     */
    public boolean cancel(boolean blockWhileRunning);

    /**
     * Cancel this callable (interrupt handling thread).<br/>
     * If you call this method, the implementation should interrupt the handling {@link Thread} if possible and the
     * {@link PropertyChangeListener}s will be notified about the status change.<br/>
     * Implementations of this interface have to handle the return value. If this method returns false, the
     * {@link PropertyChangeListener}s will be notified and if your implementation does not handle this return value,
     * nobody else will.
     * @param blockWhileRunning if you set this to true, the method will only return after the thread has been canceled
     *        successfully. If you set it, please make sure to call this method from another thread (e.g. from
     *        {@link SwingUtilities#invokeLater(java.lang.Runnable)})!
     * @param mayInterruptIfRunning <code>true</code> if the thread executing this
     *              task should be interrupted; otherwise, in-progress tasks are allowed
     *              to complete
     * @return true if this operation has been canceled
     */
    public boolean cancel(final boolean blockWhileRunning, final boolean mayInterruptIfRunning);

    /**
     * Find out how long this process will took to complete or already takes to run.
     * @return the estimated total runtime of this job in seconds
     * @throws Exception thrown by implementations
     */
    public int getEstimatedRunningTimeInSeconds() throws Exception;

    /**
     * Start the callable in a {@link ThreadPoolExecutor}. Only starts the instance if its not already running!
     * @return the future result
     */
    public Future<T_RESULT> start();

    /**
     * Start the callable in a {@link ThreadPoolExecutor}. Only starts the instance if its not already running!
     * @param executorService that will be used to start the job.
     * @return the future result
     */
    public Future<T_RESULT> start(final ExecutorService executorService);
}
