/*
 * Derives front LUT contents for each of the monitor's front LUT specs from a supplied display
 * response and a gamma model. doCall0 builds a MonitorCalibrator on a panel wrapping that
 * response, with no front LUT at first. For each spec it installs the spec as the calibrator's
 * front LUT, then passes the spec and the LUT block from activateFrontLUT to the consumer. With no
 * front LUT specs, the consumer is never called.
 */
package com.garrolor.dt.quality.api;

import com.garrolor.dt.commons.lang.ThrowingSupplier;
import com.garrolor.dt.commons.monitor.feature.LUTBlock;
import com.garrolor.dt.commons.monitor.feature.LUTFeature;
import com.garrolor.dt.commons.monitor.feature.LUTSpec;
import com.garrolor.dt.commons.monitor.feature.MonitorSpec;
import com.garrolor.dt.commons.monitor.feature.Panel;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorCalibrator;

import java.util.function.BiConsumer;

public final class JobCalibrateFrontLUT extends AbstractQualityJob<Monitor, Void> {
	
	// fields
	
	private final Monitor monitor;
	private final GammaModel gammaModel;
	private final ThrowingSupplier<DisplayResponseFunction> displayResponseSupplier;
	private final BiConsumer<LUTSpec, LUTBlock> frontLUTConsumer;
	
	// constructor
	
	public JobCalibrateFrontLUT(final Monitor monitor, final GammaModel gammaModel, final ThrowingSupplier<DisplayResponseFunction> displayResponseSupplier, final BiConsumer<LUTSpec, LUTBlock> frontLUTConsumer) {
		// No pattern generator or measurement device is passed, matching the two required-flags
		// that return false.
		super(monitor, null, null, null);
		
		this.monitor = monitor;
		this.gammaModel = gammaModel;
		this.displayResponseSupplier = displayResponseSupplier;
		this.frontLUTConsumer = frontLUTConsumer;
	}
	
	// public methods
	
	public String getProgressName() {
		return "Calibrate front LUT";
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
		
		final MonitorSpec monitorSpec = this.monitor.getMonitorSpec();
		
		// displayResponseSupplier is a ThrowingSupplier, so a failure to supply the response ends
		// doCall0 with that exception before any LUT is computed.
		final Panel panel = new Panel(monitorSpec.getPanelSpec(), this.displayResponseSupplier.get(), null);
		final MonitorCalibrator calibrator = new MonitorCalibrator(panel, monitorSpec.getRearLUTSpec(), monitorSpec.getColorGamutMatrixSpec(), null);
		
		// calibrate LUTs for all types of fixed front LUTs (if any)
		
		for(final LUTSpec frontLUTSpec : monitorSpec.getFrontLUTSpecs()) {
			// One calibrator is reused; each spec replaces the previous front LUT before
			// activation, so each block is computed for its own spec.
			calibrator.setFrontLUT(new LUTFeature(frontLUTSpec));
			this.frontLUTConsumer.accept(frontLUTSpec, calibrator.activateFrontLUT(this.gammaModel));
		}
		
		return null;
	}
	
	@Override
	protected int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
		// This is a fixed estimate that does not grow with the number of front LUT specs.
		return 5;
	}
	
	@Override
	protected void initSubJobs() throws ResourceException {
		// NOT NEEDED
	}
	
}
