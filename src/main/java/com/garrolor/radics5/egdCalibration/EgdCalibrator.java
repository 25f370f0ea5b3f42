/*
 * Runs one EGD calibration on a single worker thread and blocks the calling thread in execute,
 * polling every 100 ms until the task finishes or is cancelled. The calibration task is built with
 * a reference back to this calibrator. The window and measurement device setters pass straight
 * through to it. cancel may come from another thread while execute waits, but only after execute
 * has stored the future. The context value is only stored and returned unchanged.
 */
package com.garrolor.radics5.egdCalibration;

import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics.calibration.CalibrationWindow;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EgdCalibrator 
{
	private EgdCalibration egdCalibration;
	private long context;
	/**
	 * Stays null until execute submits the task, so cancel must not be called before execute has
	 * started.
	 */
	Future<CalibrationResult> future = null;
	
	public EgdCalibrator(
			Monitor monitor, int lutNo, GammaModelSetting gammaModelSetting, 
			boolean useExternalSensor, String sensorSerial, int sensorID, long context )
	{
		this.egdCalibration = new EgdCalibration( monitor, lutNo, gammaModelSetting, useExternalSensor, sensorSerial, sensorID, this );
		this.context = context;
	}
	
	public CalibrationResult execute() throws Exception
	{
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		try
		{
			// The wrapper puts cancel, isDone and isCancelled under one lock, so this polling loop
			// and a cancel from another thread see a consistent state.
			future = new SynchronizedFuture<CalibrationResult>(executor.submit(egdCalibration));
			do
			{
				// The 100 ms poll means a cancellation is noticed within about one interval. It is
				// reported as an InterruptedException, so a cancelled run never reaches get below.
				Thread.sleep( 100 );
				if ( future.isCancelled() )
					throw new InterruptedException( "The calibration process has been canceled (not error)." );
			}
			while (!future.isDone());
		}
		finally
		{
			// shutdown does not interrupt a running task; it only lets the worker thread end once
			// the task is finished.
			executor.shutdown();
		}
		// The task is done here, so get does not block: it returns the result or rethrows the
		// task's failure wrapped in an ExecutionException.
		return future.get();
	}

	public void cancel() 
	{
		future.cancel(true);
	}
	
	public void setCalibrationWindow( final CalibrationWindow window )
	{
		this.egdCalibration.setCalibrationWindow(window);
	}

	public long getContext() 
	{
		return this.context;
	}
	
	/*
	 * センサ情報を受け取る. 
	 */
	public void setMeasurementDevice( MeasurementDevice mdev )
	{
		this.egdCalibration.setMeasurementDevice(mdev);
	}
}
