/*
 * Forwards every call to a wrapped Future and adds a record of why it was cancelled. The
 * three-argument cancel stores two reason flags before cancelling the inner future. get checks
 * those flags first and, if one is set, throws an ExecutionException carrying the matching
 * CalibrationException instead of waiting. The timed get skips the check.
 */
package com.garrolor.radics5.egdCalibration;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a Future so that cancel, isDone, isCancelled and get's reason check share one lock; get
 * does not hold it while waiting.
 */
class SynchronizedFuture<V> implements Future<V > 
{
	private Future<V> f;

	public SynchronizedFuture( Future<V> f )
	{
		this.f = f;
	}
	
	/**
	 * Both flags are set only by the three-argument cancel and stay false after the plain cancel.
	 * If both are true, get reports ERROR_PRESENCE because that flag is checked first.
	 */
	boolean cancelByPresenceJudge;
	boolean cancelByNoPresenceSensor;

	@Override
	public synchronized boolean cancel( boolean mayInterruptIfRunning) 
	{
		return this.f.cancel( mayInterruptIfRunning);
	}
	
	/**
	 * The flags are stored before the inner cancel, under the same lock, so a get that takes the
	 * lock afterwards already sees the reason.
	 */
	synchronized boolean cancel( boolean mayInterruptIfRunning, boolean cancelByPresenceJudge, boolean cancelByNoPresenceSensor) 
	{
		this.cancelByPresenceJudge = cancelByPresenceJudge;
		this.cancelByNoPresenceSensor = cancelByNoPresenceSensor;
		return this.f.cancel( mayInterruptIfRunning);
	}

	@Override
	public V get() throws InterruptedException, ExecutionException 
	{
		synchronized ( this )
		{
			if ( this.cancelByPresenceJudge )
				throw new ExecutionException( new CalibrationException( CalibrationException.Reason.ERROR_PRESENCE ));
			if ( this.cancelByNoPresenceSensor )
				throw new ExecutionException( new CalibrationException( CalibrationException.Reason.ERROR_NO_PRESENCE_SENSOR ));
		}
		// The wait happens outside the lock, so a blocked get does not stop cancel, isDone or
		// isCancelled.
		return this.f.get();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException 
	{
		// No reason check here: the timed get reports a cancelled task just as the inner future
		// does.
		return this.f.get(timeout, unit);
	}

	@Override
	public synchronized boolean isCancelled() 
	{
		return this.f.isCancelled();
	}

	@Override
	public synchronized boolean isDone() 
	{
		return this.f.isDone();
	}
}
