/*
 * Computes a color gamut matrix for one color gamut and hands it to a consumer, along with a
 * display response function. doCall0 builds a MonitorCalibrator from the monitor spec, a panel
 * wrapping the supplied rear LUT display response, and a front LUT spec taken from the monitor's
 * GCT format. It then activates the gamut to get the matrix. When the gamut is non-native, a
 * measurement device is present and the graylevel count is positive, the rear LUT and matrix are
 * written to the monitor and a measurement job produces the measured response. Otherwise the
 * calibrator's 256-level response is published. The matrix is published last.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.monitor.feature.ColorMatrix;
import com.garrolor.dt.commons.monitor.feature.LUTBlock;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.monitor.feature.MonitorSpec;
import com.garrolor.dt.commons.monitor.feature.Panel;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorCalibrator;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class JobCalibrateColorMatrix extends AbstractQualityJob<Monitor, Void> {
	
	// fields
	
	// @formatter:off
	private final Monitor monitor;
	private final PatternGenerator patternGenerator;
	private final MeasurementDevice measurementDevice;
	private final ColorGamut colorGamut;
	/**
	 * This is the number of gray levels to measure, also returned as the public running time
	 * estimate; zero or less skips measurement.
	 */
	private final int numberOfGraylevels;
	
	// rear LUT block and its display response, written to the monitor before measuring
	private final Supplier<LUTBlock> rearLUTSupplier;
	private final Supplier<DisplayResponseFunction> rearLUTDisplayResponseSupplier;
	
	/**
	 * Receives the computed matrix at the end of doCall0, after the display response has been
	 * handled.
	 */
	private final Consumer<ColorMatrix> colorMatrixConsumer;
	/**
	 * Receives either the measured luminance function or the calibrator's model response,
	 * depending on which branch doCall0 takes.
	 */
	private final Consumer<DisplayResponseFunction> displayResponseConsumer;
	// @formatter:on
	
	// constructor
	
	public JobCalibrateColorMatrix(
			// @formatter:off
			final Monitor monitor,
			final PatternGenerator patternGenerator,
			final MeasurementDevice measurementDevice,
			final ColorGamut colorGamut,
			final int numberOfGraylevels,
			final Supplier<LUTBlock> rearLUTSupplier,
			final Supplier<DisplayResponseFunction> rearLUTDisplayResponseSupplier,
			final Consumer<ColorMatrix> colorMatrixConsumer,
			final Consumer<DisplayResponseFunction> displayResponseConsumer,
			final ProgressListener... progressListeners
			// @formatter:on
	) {
		// The monitor, pattern generator and measurement device are also kept in fields below so
		// doCall0 can use them directly.
		super(monitor, patternGenerator, measurementDevice, null, progressListeners);
		
		this.monitor = monitor;
		// @formatter:off
		this.patternGenerator = patternGenerator;
		this.measurementDevice = measurementDevice;
		this.colorGamut = colorGamut;
		this.numberOfGraylevels = numberOfGraylevels;
		this.rearLUTSupplier = rearLUTSupplier;
		this.rearLUTDisplayResponseSupplier = rearLUTDisplayResponseSupplier;
		this.colorMatrixConsumer = colorMatrixConsumer;
		this.displayResponseConsumer = displayResponseConsumer;
		// @formatter:on
	}
	
	// public methods
	
	@Override
	public int getEstimatedRunningTimeInSeconds() {
		// The public estimate is the graylevel count, e.g. 64 graylevels give 64 seconds; this
		// override does not consult doGetEstimatedRunningTimeInSeconds.
		return numberOfGraylevels;
	}
	
	public String getProgressName() {
		// colorGamut must be non-null here, since getName is called on it.
		return String.format("Calibrate color matrix for color gamut %s", colorGamut.getName());
	}
	
	@Override
	public void cleanUp(final boolean abnormalTermination) throws Exception {
		// nothing to clean up
	}
	
	@Override
	public boolean isMeasurementDeviceRequiredByThisCallable() throws ResourceException {
		return false;
	}
	
	@Override
	public boolean isPatternGeneratorRequiredByThisCallable() throws ResourceException {
		return false;
	}
	
	// protected methods
	
	@Override
	protected Void doCall0() throws Exception {
		
		// disable rgb processing at monitor
		addSubJob(new SimpleQualityCallable(getMonitor(), (mon) -> {
			try {
				// Disabling RGB processing is wrapped in a SimpleQualityCallable sub job; an
				// exception from it is printed and swallowed, so the calibration goes on.
				new JobDisableRGBProcessing(monitor).call();
			} catch(final Exception e) {
				e.printStackTrace();
			}
			return null;
		}));
		
		// create calibrator from the monitor spec and the rear LUT display response
		
		final MonitorSpec monitorSpec = monitor.getMonitorSpec();
		
		// The supplier is called once, and its response becomes the panel behaviour that the
		// calibrator models.
		final DisplayResponseFunction rearLUTDisplayResponse = this.rearLUTDisplayResponseSupplier.get();
		final Panel panel = new Panel(monitorSpec.getPanelSpec(), rearLUTDisplayResponse, null);
		// The front LUT spec is taken from the monitor's LUT handler GCT format rather than from
		// the monitor spec.
		final LUTSpec frontLUTSpec = LUTSpec.fromGctFormat(this.monitor.getLutHandler().getGctFormat());
		final MonitorCalibrator calibrator = new MonitorCalibrator(panel, monitorSpec.getRearLUTSpec(), monitorSpec.getColorGamutMatrixSpec(), frontLUTSpec);
		
		// calibrate matrix for current color gamut
		
		final ColorMatrix colorMatrix = calibrator.activateColorGamut(this.colorGamut);
		
		/*
		MDEV SUPPORT ->
			- write initial color matrix and rear lut prepared above to monitor
			- measure the concrete device response
			- pass it to the display response consumer
		*/
		
		if(this.colorGamut != null && this.colorGamut.getType() != ColorGamut.Type.Native && this.measurementDevice != null && this.numberOfGraylevels > 0) {
			
			// write initial calibration to monitor
			
			this.monitor.getRearLutHandler().write(this.rearLUTSupplier.get());
			// The rear LUT and the new matrix are both written before measuring, so the measured
			// response reflects this gamut's calibration.
			this.monitor.getColorGamutMatrixHandler().write(colorMatrix);
			
			// now measure the device response and create the device's luminance function
			
			final MeasurementDeviceResponseMeasurement measurementProvider = new MeasurementDeviceResponseMeasurement(this.isColorMeasurementPossible(), this.getMeasurementDevice(), this.getPatternGenerator());
			// Forwards the luminance function collected by measurementProvider to the display
			// response consumer when the measurement job reports its result.
			final ResultListener<Void> resultListener = new ResultListener<Void>() {
				
				@Override
				public void applyResult(final Void result) throws Exception {
					JobCalibrateColorMatrix.this.displayResponseConsumer.accept(measurementProvider.getLuminanceFunction());
				}
			};
			
			// Measures with luminance correction disabled, using the stored pattern generator and
			// device, and reports into this job's progress support.
			final JobMeasureColorValueResponseFunction measurementJob = new JobMeasureColorValueResponseFunction(this.numberOfGraylevels, LuminanceCorrectionState.DISABLED, this.monitor, this.patternGenerator, this.measurementDevice, measurementProvider, resultListener, this.getProgressSupport().asProgressListener());
			// The job is called directly rather than added as a sub job, so it returns before the
			// matrix is published.
			measurementJob.call();
		} else {
			// we can set the panel luminance function as our device response (no measurement possible)
			this.displayResponseConsumer.accept(calibrator.displayResponseFunction(256, null));
		}
		
		// publish color matrix
		
		this.colorMatrixConsumer.accept(colorMatrix);
		
		return null;
	}
	
	@Override
	protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 0;
	}
	
	@Override
	protected void initSubJobs() throws ResourceException {
		// NOT NEEDED
	}
	
}
