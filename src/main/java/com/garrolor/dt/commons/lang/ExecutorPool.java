/*
 * Hands out named single-threaded executors: the first request for a name starts a worker that
 * takes queued tasks one at a time in submission order, and later requests for that name get the
 * same executor from a map guarded by a read-write lock.
 */
package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ExecutorPool {

	private static class CrmExecutor implements Executor, Runnable {

		private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

		public CrmExecutor(final String name) {
			// The worker thread starts here and loops forever, so each distinct name keeps one
			// live thread.
			new Thread(this, name).start();
		}

		@Override
		public void execute(final Runnable command) {
			this.queue.offer(command);
		}

		@Override
		public void run() {
			while (true) {
				try {
					final Runnable task = this.queue.take();
					task.run();
				} catch (final InterruptedException interruptEx) {
					// An interrupt is only logged; the loop goes on taking tasks.
					LogHelper.info(this, interruptEx,
							"The task was interrupted!");
				} catch (final Exception ex) {
					assert false : "No exception should be catched here";
					LogHelper.error(this, ex, "Unexpected exception");
				}
			}
		}
	}

	private static final ExecutorPool INSTANCE = new ExecutorPool();

	/**
	 * Methods to get executors.
	 * 
	 * @param name
	 *            Name of the requested executor.
	 * @return Executor.
	 */
	public static Executor executor(final String name) {
		return INSTANCE.getExecutor(name);
	}

	public static Executor executor() {
		return INSTANCE.getExecutor("Default Executor");
	}

	private final Map<String, Executor> executorMap = new HashMap<String, Executor>();

	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	private Executor getExecutor(final String name) {
		assert name != null : "Name for executor missing";
		this.lock.readLock().lock();
		try {
			final Executor exec = this.executorMap.get(name);
			if (exec != null) {
				return exec;
			}
		} finally {
			this.lock.readLock().unlock();
		}
		// A read lock cannot be upgraded, so it is released first and the map is checked again
		// under the write lock, because another thread may have created the executor in between
		// and a second worker would start for the same name.
		try {
			this.lock.writeLock().lock();
			final Executor exec = this.executorMap.get(name);
			if (exec != null) {
				return exec;
			}
			final Executor newExec = new CrmExecutor(name);
			this.executorMap.put(name, newExec);
			return newExec;
		} finally {
			this.lock.writeLock().unlock();
		}
	}
}
