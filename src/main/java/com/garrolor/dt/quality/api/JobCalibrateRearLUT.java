package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.monitor.feature.LUTBlock;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorCalibrator;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.RearLutHandler;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.measurement.MeasurementDeviceResponseMeasurement;

import java.util.function.Consumer;

/**
 * This callable is used to calibrate a rear-LUT initially.
 */
public final class JobCalibrateRearLUT extends AbstractQualityJob<Monitor, Void> {

	private final ColorGamut colorGamut;
	private final Consumer<LUTBlock> rearLUTConsumer;
	private final MeasurementDevice measurementDevice;
	private final PatternGenerator patternGenerator;
	private final Monitor monitor;
	private final Consumer<DisplayResponseFunction> displayResponseConsumer;
	private final int numberOfGraylevels;

	/**
	 * Constructor
	 * 
	 * @param monitor the {@link Monitor} to use the {@link MonitorCalibrator} upon
	 * @param patternGenerator the pattern generator
	 * @param measurementDevice a measurement device
	 * @param colorGamut the colorgamut in which calibration should be performed
	 * @param numberOfGraylevels the number of graylevels for measurement
	 * @param rearLUTConsumer a {@link Consumer} that accepts the new rear LUT for further use.
	 * @param displayResponseConsumer a {@link Consumer} that accepts the determined display response for further use.
	 * @param progressListeners {@link ProgressListener}s to be notified for progress
	 */
	public JobCalibrateRearLUT(Monitor monitor,
			PatternGenerator patternGenerator,
			MeasurementDevice measurementDevice,
			ColorGamut colorGamut,
			int numberOfGraylevels,
			Consumer<LUTBlock> rearLUTConsumer,
			Consumer<DisplayResponseFunction> displayResponseConsumer,
			ProgressListener progressListeners) {
		// No result listener is passed; results leave this job only through the two consumers.
		super(monitor, patternGenerator, measurementDevice, null, progressListeners);

		this.monitor = monitor;
		this.patternGenerator = patternGenerator;
		this.measurementDevice = measurementDevice;
		this.colorGamut = colorGamut;
		this.numberOfGraylevels = numberOfGraylevels;
		this.rearLUTConsumer = rearLUTConsumer;
		this.displayResponseConsumer = displayResponseConsumer;
	}

	@Override
	public int getEstimatedRunningTimeInSeconds() {
		return numberOfGraylevels;
	}
	
	public String getProgressName() {
		return "Calibrate Rear-LUT";
	}
	
	@Override
	public void cleanUp(boolean abnormalTermination) throws Exception {
	}
	
	@Override
	public boolean isMeasurementDeviceRequiredByThisCallable() throws ResourceException {
		return false;
	}
	
	@Override
	public boolean isPatternGeneratorRequiredByThisCallable() throws ResourceException {
		return false;
	}
	
	@Override
	protected Void doCall0() throws Exception {
		
		/*
		 * register a sub job that disables the RGB processing of the monitor
		 */
		addSubJob(new SimpleQualityCallable(getMonitor(), m -> { try { new JobDisableRGBProcessing(monitor).call();} catch (Exception e) { e.printStackTrace(); } return null; }));
				
		// Luminance correction is disabled for both the rear-LUT calculation and the fallback
		// response function.
		MonitorCalibrator calibrator = MonitorCalibrator.create(
				monitor, LuminanceCorrectionState.DISABLED
				);
		
		/*
		 * Calculate the Rear-LUT
		 */
		LUTBlock rearLUT = calibrator.activateRearLUT(colorGamut.getType());

		
		/*
		 * Retrieve a RearLutHandler-capable device, if available,
		 * if available, write the calculated Rear-LUT to it.
		 */
		
		RearLutHandler rearLutHandler = monitor.getRearLutHandler();
		// Without a handler, the LUT is not written to the monitor; it is only passed to
		// rearLUTConsumer.
		if (rearLutHandler != null) {
			rearLutHandler.write(rearLUT);
		}

		
		// The response is measured only when a device exists and at least one gray level is
		// requested. Otherwise it is taken from the calibrator with 256 levels.
		if (measurementDevice != null && numberOfGraylevels > 0) {
			
			
			MeasurementDeviceResponseMeasurement measurementProvider =
					new MeasurementDeviceResponseMeasurement(
							isColorMeasurementPossible(),
							getMeasurementDevice(),
							getPatternGenerator()
							);
			
			// The display response is handed on only through this listener, once the measurement
			// job delivers its result.
			ResultListener<Void> resultListener = new ResultListener<Void> () {

				@Override
				public void applyResult(Void result) throws Exception {
					displayResponseConsumer.accept(measurementProvider.getLuminanceFunction());
				}
			};
			
			JobMeasureColorValueResponseFunction measurementJob =
					new JobMeasureColorValueResponseFunction(numberOfGraylevels,
							LuminanceCorrectionState.DISABLED,
							monitor,
							patternGenerator,
							measurementDevice,
							measurementProvider,
							resultListener,
							getProgressSupport().asProgressListener()
							);
			
			// Runs synchronously, so displayResponseConsumer is called before rearLUTConsumer.
			measurementJob.call();
		
		} else {
			displayResponseConsumer.accept(calibrator.displayResponseFunction(256, null));
		}
		
		/*
		 * Inform interested parties to use the new Rear-LUT in their calculation process.
		 */
		rearLUTConsumer.accept(rearLUT);
		
		
		return null;
	}
	
	@Override
	protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		return 0;
	}
	
	@Override
	protected void initSubJobs() throws ResourceException {
	}
}
