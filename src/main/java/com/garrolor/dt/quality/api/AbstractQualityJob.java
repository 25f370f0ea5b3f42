/*
 * Adds screen drawing and measuring helpers for jobs that take readings. measureSquare draws with
 * drawSquare, waits 400 ms scaled by the pattern generator's performance factor, and then reads
 * the measurement device. The shorter overloads fill in a 10 percent square at the center
 * position, and measureMaximumLuminance measures white on white.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.radics.calibration.CalibrationWindowBridge;

public abstract class AbstractQualityJob<MONITOR extends Monitor, TYPE> extends AbstractQualityCallable<MONITOR, TYPE> 
	implements QualityJob<MONITOR, TYPE> {

	/**
	 * Position used by the overloads that take no position.
	 */
	public static final MeasurementSquarePosition DEFAULT_SQUARE_POSITION = MeasurementSquarePosition.CENTER;
	
	/**
	 * Size used by the overloads that take no size.
	 */
	public static final int DEFAULT_SQUARE_SIZE_IN_PERCENT = 10;
	
	protected AbstractQualityJob(
			MONITOR monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			ResultListener<TYPE> resultListener,
			ProgressListener... progressListeners) {
		super(monitor, patternGenerator, measurementDevice, resultListener, progressListeners);
	}
	
	public final LuminanceValue measureSquare(ColorValue fg, ColorValue bg) throws ResourceException {
		return measureSquare(fg, bg, DEFAULT_SQUARE_SIZE_IN_PERCENT);
	}
	
	public final LuminanceValue measureSquare(ColorValue fg, ColorValue bg, int squareSizeInPercent) throws ResourceException {
		return measureSquare(fg, bg, squareSizeInPercent, DEFAULT_SQUARE_POSITION);
	}
	
	public final LuminanceValue measureSquare(ColorValue fg, ColorValue bg, int squareSizeInPercent, MeasurementSquarePosition squarePosition) throws ResourceException {
		drawSquare(fg, bg, squareSizeInPercent, squarePosition);
		// The cast truncates the wait; for example, a factor of 1.5 gives 600 ms and 1.2345 gives
		// 493 ms. Needs a non-null pattern generator.
		ThreadHelper.interruptableSleep(
				(long)(400 * getPatternGenerator().getPerformanceFactor())
				);
		// Needs a measurement device; the constructor accepts a null one, which would fail here.
		return getMeasurementDevice().measure();
	}
	
	protected final void drawSquare(ColorValue fg, ColorValue bg) throws ResourceException {
		drawSquare(fg, bg, DEFAULT_SQUARE_SIZE_IN_PERCENT);
	}
	
	protected final void drawSquare(ColorValue fg, ColorValue bg, int squareSizeInPercent) throws ResourceException {
		drawSquare(fg, bg, squareSizeInPercent, DEFAULT_SQUARE_POSITION);
	}
	
	protected final void drawSquare(ColorValue fg, ColorValue bg, int squareSizeInPercent, MeasurementSquarePosition squarePosition) throws ResourceException {
		// An interruption while drawing does not propagate. The interrupt flag is set again, so
		// the later interruptible sleep in measureSquare sees it. Other exceptions are rethrown,
		// so no measurement is taken.
		boolean interrupted = false;
		try {
			// fills the whole calibration window with the foreground color; background, size and position are not used
			CalibrationWindowBridge.getCalibrationWindow().setWindowColor(fg.getColor(ColorDepth._8BIT));
		} catch(InterruptedException ex) {
			interrupted = true;
		} catch(Exception ex) {
			throw new ResourceException("Could not set the calibration window color", ex);
		} finally {
			if(interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * White foreground and background with the default size and position give the full-white
	 * luminance, which JobAdjustSurround uses as its 100 percent reference.
	 */
	protected final LuminanceValue measureMaximumLuminance() throws ResourceException {
		return measureSquare(ColorValue.WHITE, ColorValue.WHITE);
	}

}
