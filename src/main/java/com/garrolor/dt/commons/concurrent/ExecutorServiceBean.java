/*
 * Wraps one scheduled thread pool and one Timer behind the ExecutorServiceLocal interface,
 * forwarding every executor call to the pool unchanged. A shared bean is created lazily by
 * getInstance, and each bean owns its own pool and timer. Shutting down through shutdown,
 * shutdownNow or stop ends both the pool and the timer and clears the shared reference. The usual
 * order is therefore to get the instance, submit or schedule work, and shut down once at the end.
 */
package com.garrolor.dt.commons.concurrent;

import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ExecutorServiceBean implements ExecutorServiceLocal {

    /**
     * The pool keeps this many threads, and tasks beyond five running at once wait in its queue.
     */
    private static final int POOL_SIZE = 5;
    private final ScheduledExecutorService executorService;
    /**
     * Null until the first getInstance call, and null again after shutdown or shutdownNow on any
     * bean, since both clear it.
     */
    private static ExecutorServiceLocal instance;
    /**
     * The Timer constructor starts its non-daemon thread immediately, and only the cancel calls in
     * shutdown and shutdownNow end it.
     */
    private final Timer timer = new Timer();

    /** Create a new executor service bean. */
    public ExecutorServiceBean() {
        this.executorService = Executors.newScheduledThreadPool(POOL_SIZE);
    }

    /**
     * Get an instance of the executor service bean.
     * @return executor service bean
     */
    public static synchronized ExecutorServiceLocal getInstance() {
        // Being static synchronized, this method hands two concurrent first callers the same bean.
        if (instance == null) {
            instance = new ExecutorServiceBean();
        }
        return instance;
    }

    /**
     * These forwarding methods never touch the timer, so awaitTermination and isTerminated report
     * on the pool alone.
     */
    @Override
    public final boolean awaitTermination(final long timeout, final TimeUnit unit) throws InterruptedException {
        return this.executorService.awaitTermination(timeout, unit);
    }

    @Override
    public final void execute(final Runnable command) throws RejectedExecutionException, NullPointerException {
        this.executorService.execute(command);
    }

    @Override
    public final Timer getTimer() {
        return this.timer;
    }

    @Override
    public final <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks)
            throws InterruptedException, NullPointerException, RejectedExecutionException {
        return this.executorService.invokeAll(tasks);
    }

    @Override
    public final <T> List<Future<T>> invokeAll(final Collection<? extends Callable<T>> tasks, final long timeout,
            final TimeUnit unit) throws InterruptedException, NullPointerException, RejectedExecutionException {
        return this.executorService.invokeAll(tasks, timeout, unit);
    }

    @Override
    public final <T> T invokeAny(final Collection<? extends Callable<T>> tasks) throws InterruptedException,
            ExecutionException, NullPointerException, IllegalArgumentException, RejectedExecutionException {
        return this.executorService.invokeAny(tasks);
    }

    @Override
    public final <T> T invokeAny(final Collection<? extends Callable<T>> tasks, final long timeout, final TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException, NullPointerException,
            RejectedExecutionException {
        return this.executorService.invokeAny(tasks, timeout, unit);
    }

    @Override
    public final boolean isShutdown() {
        return this.executorService.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return this.executorService.isTerminated();
    }

    /**
     * Unlike submit, the schedule methods wait for the given delay before running the task on a
     * pool thread.
     */
    @Override
    public final <T> ScheduledFuture<T> schedule(final Callable<T> callable, final long delay, final TimeUnit unit)
            throws RejectedExecutionException, NullPointerException {
        return this.executorService.schedule(callable, delay, unit);
    }

    @Override
    public final ScheduledFuture<?> schedule(final Runnable command, final long delay, final TimeUnit unit)
            throws RejectedExecutionException, NullPointerException {
        return this.executorService.schedule(command, delay, unit);
    }

    @Override
    public final ScheduledFuture<?> scheduleAtFixedRate(final Runnable command, final long initialDelay,
            final long period, final TimeUnit unit) throws RejectedExecutionException, NullPointerException,
            IllegalArgumentException {
        return this.executorService.scheduleAtFixedRate(command, initialDelay, period, unit);
    }

    @Override
    public final ScheduledFuture<?> scheduleWithFixedDelay(final Runnable command, final long initialDelay,
            final long delay, final TimeUnit unit) throws RejectedExecutionException, NullPointerException,
            IllegalArgumentException {
        return this.executorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
    }

    /**
     * The suppression covers the write to the static instance field from this instance method.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    @Override
    public final synchronized void shutdown() throws SecurityException {
        this.executorService.shutdown();
        // Timer.cancel discards scheduled timer tasks but lets one that is already running finish,
        // and any later schedule on this timer throws IllegalStateException.
        this.timer.cancel();
        // Clearing the shared reference makes getInstance() build a new bean. Holders of this one
        // keep a shut-down pool and a cancelled timer, both of which reject new tasks.
        instance = null;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    @Override
    public final synchronized List<Runnable> shutdownNow() throws SecurityException {
        // Running pool tasks are interrupted, and the queued tasks that never started are returned
        // to the caller.
        final List<Runnable> neverRunTasks = this.executorService.shutdownNow();
        this.timer.cancel();
        // Same reset of the shared reference as in shutdown, so the next getInstance call builds a
        // new bean.
        instance = null;
        return neverRunTasks;
    }

    @Override
    public final void stop() {
        // Calling stop twice, or after shutdown, does nothing, because isShutdown is already true
        // and the timer was already cancelled.
        if (!this.executorService.isShutdown()) {
            shutdownNow();
        }
    }

    @Override
    public final <T> Future<T> submit(final Callable<T> task) throws RejectedExecutionException, NullPointerException {
        // The task is queued with no delay and runs when one of the five threads is free, and the
        // returned future carries its result or exception.
        return this.executorService.submit(task);
    }

    @Override
    public final Future<?> submit(final Runnable task) throws RejectedExecutionException, NullPointerException {
        return this.executorService.submit(task);
    }

    @Override
    public final <T> Future<T> submit(final Runnable task, final T result) throws RejectedExecutionException,
            NullPointerException {
        return this.executorService.submit(task, result);
    }

}
