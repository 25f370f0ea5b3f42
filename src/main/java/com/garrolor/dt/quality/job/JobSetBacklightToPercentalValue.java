/*
 * Converts a backlight percentage into a register value, writes it to the monitor's backlight
 * brightness register and returns the value written. The conversion uses the monitor's backlight
 * response function when one exists and a linear share of the register maximum otherwise.
 */
package com.garrolor.dt.quality.job;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.LcdMonitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.quality.api.AbstractQualityJob;

/**
 * Sets the backlight brightness percental value.
 *
 */
public class JobSetBacklightToPercentalValue extends AbstractQualityJob<LcdMonitor, Integer> {

	private final int percentalValue;

	/**
	 * Constructor.
	 *
	 * @param monitor
	 *            The target monitor
	 * @param percentalValue
	 *            A value 0 to 100
	 * @param resultListener
	 *            The listener to the call result
	 */
	public JobSetBacklightToPercentalValue(LcdMonitor monitor, int percentalValue,
			ResultListener<Integer> resultListener){

		super(monitor, null, null, resultListener);
		// Out-of-range values fail here, when the job is built, as IllegalArgumentException, so
		// doCall0 can count on a valid percentage.
		Verify.range("percentalValue", 0, 100, percentalValue, IllegalArgumentException.class);
		this.percentalValue = percentalValue;
	}

	@Override
	public final void cleanUp(boolean abnormalTermination){
		// nothing to clean up
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable(){
		return false;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable(){
		return false;
	}

	@Override
	protected final Integer doCall0() throws ResourceException{

		BacklightResponseFunction brf = getMonitor().getBacklightResponseFunction();
		final NumberRegister register = getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		Integer registerValue;

		if(brf == null){
			// Linear fallback rounded to the nearest step: with a maximum of 255, 40 percent gives
			// 255 × 0.4 = 102, 0 percent gives 0 and 100 percent gives the maximum.
			registerValue = (int) Math.round(register.getMaxValue().longValue() * (getPercentalValue() / 100.0));
		}
		else{
			// The response function maps the percentage to a register value, so equal percentage
			// steps need not give equal register steps.
			registerValue = brf.getRegisterValueForPercentalLuminance(getPercentalValue()).intValue();
		}

		// Backlight control is switched on before the brightness register is written.
		getMonitor().setBacklightControlEnabled(true);

		getMonitor().getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).setValue(registerValue.longValue());

		// Returns the raw register value, not the percentage.
		return registerValue;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds(){
		return 1;
	}

	@Override
	protected void initSubJobs(){

	}

	private int getPercentalValue(){
		return percentalValue;
	}
}
