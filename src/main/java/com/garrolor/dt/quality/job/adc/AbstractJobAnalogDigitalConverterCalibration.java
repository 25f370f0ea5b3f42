package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.setting.AnalogDigitalConverterCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterHelper;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.TpSquare;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.AdjustmenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Template for ADC calibration: saves registers, puts the monitor into a fixed state, lets the
 * subclass adjust, adds the configured gain and offset changes, saves the ADC calibration on the
 * monitor, then restores.
 */
public abstract class AbstractJobAnalogDigitalConverterCalibration <
		PIXWARE_MONITOR extends PixwareMonitor > 
	extends AbstractQualityJob <PIXWARE_MONITOR, AnalogDigitalConverterData> {

	private final AnalogDigitalConverterCalibrationSetting calibrationSetting;


	/**
	 * Luminance cache per register, keyed by register value. It is created lazily and nothing in
	 * this class clears it, so it lasts as long as the job.
	 */
	private Map <RegisterIdent, Map<Integer, LuminanceValue>> measuredValueMap;

	public AbstractJobAnalogDigitalConverterCalibration(
		final PIXWARE_MONITOR monitor,
		final PatternGenerator pg,
		final MeasurementDevice md,
		final AnalogDigitalConverterCalibrationSetting calibrationSetting,
		final ResultListener <AnalogDigitalConverterData> resultListener,
		final ProgressListener... progressListeners) {
		super(monitor, pg, md, resultListener, progressListeners);
		this.calibrationSetting = calibrationSetting;
	}

	@Override
	protected final void initSubJobs() {
	}

	@Override
	public final void cleanUp(final boolean abnormalTermination) {
	}

	@Override
	public final boolean isMeasurementDeviceRequiredByThisCallable() {
		return true;
	}

	@Override
	public final boolean isPatternGeneratorRequiredByThisCallable() {
		return true;
	}

	/**
	 * Computed once per job on first use, so the GCT size is taken as fixed for the job.
	 */
	private ColorValueMonochrome filterColorForGainAdjustment, filterColorForOffsetAdjustment;

	protected final AnalogDigitalConverterCalibrationSetting getCalibrationSetting() {
		return this.calibrationSetting;
	}

	protected abstract AnalogDigitalConverterData doAdjustAnalogDigitalConverter(final ProgressSupport progressSupport)
		throws ResourceException, FunctionException, AdjustmenException;

	@Override
	protected final AnalogDigitalConverterData doCall0() throws ResourceException, FunctionException, AdjustmenException {
		// Retrieve monitor reference
		@SuppressWarnings("unchecked")
		final PIXWARE_MONITOR monitor = getMonitor();

		// Initialise register saver.
		final RegisterSaveSupport registerSaver = new RegisterSaveSupport(monitor);
		// Saved before it is forced to 100 % below, so the finally block can put it back.
		registerSaver.save(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		if (monitor.hasRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED)) {
		    // Saved before it is set to 1, and only when the monitor has this register.
		    registerSaver.save(RegisterIdent.BACKLIGHT_CONTROL_ENABLED);
		    monitor.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED).setValue(1L);
		}

		// Deactivate the GCT, remembering the previously active one
		final LutIdentifier lutIdentifier = LutAccessHelper.disableGct(monitor);

		// The finally block restores the saved registers even on an exception. The ADC gain and
		// offset registers are never saved, so their new values stay.
		try {
		    // Set backlight brightness to max
		    NumberRegisterHelper.setToPercentalValue(
			    monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS), 100);
		    
			// Pattern generator must be visible
			assert getPatternGenerator().getPatternGeneratorState().isVisible();
			final ProgressSupport progressSupport = getProgressSupport();

			// Set to normal color temperature.
			monitor.setColorTemperatureToNormal();
			// Draw resolution pattern.
			getPatternGenerator().draw(TestpatternFactory.createTestpattern(TestpatternIdent.RESOLUTION));
			// Reset all user settings.
			monitor.resetUserSettings();
			monitor.waitForDisplayingPicture(progressSupport.asProgressListener());

			// Retrieve some monitor register references.
			final NumberRegister brightnessRegister = monitor.getNumberRegister(RegisterIdent.BRIGHTNESS);
			final NumberRegister contrastRegister = monitor.getNumberRegister(RegisterIdent.CONTRAST);

			// Set brightness to mid value
			NumberRegisterHelper.setToPercentalValue(brightnessRegister, 50);
			// Set contrast to mid value
			NumberRegisterHelper.setToPercentalValue(contrastRegister, 50);

			// Do the actual adjustment
			final AnalogDigitalConverterData result = doAdjustAnalogDigitalConverter(progressSupport);
			
			// Runs after the subclass adjustment and before the save command, so the stored
			// calibration includes these changes.
			applyGainAndOffsetChangeValues();
			
			result.setBrightness(brightnessRegister.getValue().longValue());
			result.setContrast(contrastRegister.getValue().longValue());
			
			// The subclass may have enabled a filter LUT. The value returned here is ignored; only
			// the LUT from the first disableGct is reactivated in finally.
			LutAccessHelper.disableGct(monitor);
			getPatternGenerator().draw(TestpatternFactory.createTestpattern(TestpatternIdent.RESOLUTION));
			// Save data directly to monitor.
			monitor.getRegister(RegisterIdent.EXEC_SAVE_ADC_CALIB).write(null);
			monitor.waitForDisplayingPicture(progressSupport.asProgressListener());
			
			return result;
		} finally {
			// restoreAll must come before removeAll.
			registerSaver.restoreAll();
			registerSaver.removeAll();
			// Null means no GCT was active, so nothing is reactivated.
			if (lutIdentifier != null) {
				lutIdentifier.activate();
			}
		}
	}

	/**
	 * Finds the register value for the given register identifier, so that is mostly turned on and displays the
	 * highest graylevel!
	 * 
	 * @param atRegisterIdent
	 *            Register to maximize.
	 * @param parentProgressSupport
	 *            Progress will be reported here.
	 * 
	 * @return Register value for maximum brightness.
	 * 
	 * @throws ResourceException
	 * @throws AdjustmenException
	 */
	protected final long findBestRegisterValue(final RegisterIdent atRegisterIdent,
		ProgressSupport parentProgressSupport) throws ResourceException, AdjustmenException {

		// Measurement mode must be enabled before calling.
		assertMeasurementModeEnabled();

		final NumberRegister numberRegister = getMonitor().getNumberRegister(atRegisterIdent);

		int bottomRegisterValue = numberRegister.getMinValue().intValue();
		int topRegisterValue = numberRegister.getMaxValue().intValue();

		// Measure minimum luminance
		LuminanceValue minLuminanceValue = measureLuminanceForRegisterValue(numberRegister, bottomRegisterValue);
		// Measure maximum luminance
		LuminanceValue maxLuminanceValue = measureLuminanceForRegisterValue(numberRegister, topRegisterValue);

		// Bisection between the register's min and max; every measurement goes through the cache.
		// If the gap shrinks to 1 or less without a result, the loop ends and the method throws.
		while (Math.abs(topRegisterValue - bottomRegisterValue) > 1) {
			parentProgressSupport.increment();
			// The integer division runs first, so the +0.5 is truncated away. For example, bottom
			// 0 and top 255 give 0 + 127 + 0.5, which becomes 127.
			int registerStep = (int) (bottomRegisterValue + ((topRegisterValue - bottomRegisterValue) / 2) + 0.5);
			LuminanceValue lum = measureLuminanceForRegisterValue(numberRegister, registerStep);

			// With min 2 cd and max 200 cd, anything under 2.1 cd raises the bottom bound, and
			// anything over 190 cd (line 264) lowers the top bound.
			if (lum.getCandelas() < minLuminanceValue.getCandelas() * 1.05) {
				// Luminance is _near_ minimum. Drive registerValue up!
				bottomRegisterValue = registerStep;
				continue;
			}
			if (lum.getCandelas() > maxLuminanceValue.getCandelas() * 0.95) {
				// Luminance is _near_ maximum. Drive registerValue down!
				topRegisterValue = registerStep;
				continue;
			}
			// In between, this scans upward one step at a time. It returns the first value above
			// 95 % of max whose luminance differs by less than 0.1 % from the previous step.
			for (registerStep = registerStep; registerStep  < numberRegister.getMaxValue(); registerStep ++) {
				parentProgressSupport.increment(1);
				LuminanceValue oldLum = lum;
				lum = measureLuminanceForRegisterValue(numberRegister, registerStep);
				if (lum.getCandelas()  > (maxLuminanceValue.getCandelas() * 0.95)) {
					if (Math.abs(lum.getCandelas()  - oldLum.getCandelas() ) / oldLum.getCandelas() 
						< 0.001) {
						LogHelper.debug(this, "Luminance (%s) did not change since last measurement!", lum);
						LogHelper.debug(this, "Assuming best registerValue (%s)", registerStep );
						return registerStep ;
					}
				} else {
					LogHelper.debug(this, "95 per cent of max luminance not reached yet (lum=%s)", lum);
				}
			}
			// The scan up to the maximum found no stable value
			break;
		}

		// All we did was useless, so it is OK to report FAILURE.
		throw new AdjustmenException(
			"Problem adjusting the A/D-Converter. This may result in a bad Root Mean Square Error!");
	}
	
	/**
	 * @param monitor
	 *            The monitor to read from
	 * @return New data object with values read from the monitor.
	 * @throws ResourceException
	 */
	static AnalogDigitalConverterData readCurrentADCDataFromMonitor(final Monitor monitor)
		throws ResourceException {
		// Each register is cast to NumberRegister. A register of another type causes a
		// ClassCastException.
		final AnalogDigitalConverterData adcData = new AnalogDigitalConverterData();

		adcData.setRedGain(((NumberRegister) monitor.getRegister(RegisterIdent.ADC_RED_GAIN)).read());
		adcData.setGreenGain(((NumberRegister) monitor.getRegister(RegisterIdent.ADC_GREEN_GAIN)).read());
		adcData.setBlueGain(((NumberRegister) monitor.getRegister(RegisterIdent.ADC_BLUE_GAIN)).read());

		adcData.setRedOffset(((NumberRegister) monitor.getRegister(RegisterIdent.ADC_RED_OFFSET)).read());
		adcData.setGreenOffset(((NumberRegister) monitor.getRegister(RegisterIdent.ADC_GREEN_OFFSET)).read());
		adcData.setBlueOffset(((NumberRegister) monitor.getRegister(RegisterIdent.ADC_BLUE_OFFSET)).read());

		adcData.setBrightness(((NumberRegister) monitor.getRegister(RegisterIdent.BRIGHTNESS)).read());
		adcData.setContrast(((NumberRegister) monitor.getRegister(RegisterIdent.CONTRAST)).read());

		return adcData;
	}

	protected final ColorValueMonochrome getFilterColorForGainAdjustment() throws ResourceException {
		if (filterColorForGainAdjustment == null) {
			int grayValue = 0;

			// Any size not listed throws IllegalStateException. For 33, 65 and 129 the gray is 256
			// - 2 * 256 / (size - 1); for 33 that is 256 - 16 = 240.
			switch (getMonitor().getGctFormat().getSize()) {
			case 256:
			case 1024:
				grayValue = 253;
				break;
			case 129:
				grayValue = 252;
				break;
			case 65:
				grayValue = 248;
				break;
			case 33:
				grayValue = 240;
				break;
			default:
				throw new IllegalStateException("Invalid gct size: "
					+ ((PixwareMonitor) getMonitor()).getGctFormat().getSize());
			}
			// This has no effect on the listed values but keeps the result inside the 8-bit range.
			grayValue = Math.min(255, grayValue);
			filterColorForGainAdjustment = ColorValueMonochrome.createFrom8Bit(grayValue);
		}
		return filterColorForGainAdjustment;
	}

	protected final ColorValueMonochrome getFilterColorForOffsetAdjustment() throws ResourceException {
		if (filterColorForOffsetAdjustment == null) {
			int grayValue = 0;

			// For 33, 65 and 129 the gray is 2 * 256 / (size - 1), so 33 gives 16; 256 and 1024
			// give 2. Any other size throws.
			switch (getMonitor().getGctFormat().getSize()) {
			case 256:
			case 1024:
				grayValue = 2;
				break;
			case 129:
				grayValue = 4;
				break;
			case 65:
				grayValue = 8;
				break;
			case 33:
				grayValue = 16;
				break;
			default:
				throw new IllegalStateException("Invalid gct size: "
					+ ((PixwareMonitor) getMonitor()).getGctFormat().getSize());
			}
			grayValue = Math.max(0, grayValue);
			filterColorForOffsetAdjustment = ColorValueMonochrome.createFrom8Bit(grayValue);
		}
		return filterColorForOffsetAdjustment;
	}

	/**
	 * Draws the gain filter color full screen and enables the gain filter LUT for the given color.
	 * 
	 * @param filterColorIndex
	 *            Color channel to let through.
	 * @throws ResourceException
	 * @throws FunctionException
	 */
	protected final void prepareGainAdjustment(final Rgb filterColorIndex)
		throws ResourceException, FunctionException {
		// Set full screen to rgb values of getFilterColorForGainAdjustment()
		drawFullScreenColor(getFilterColorForGainAdjustment());
		// Enable global filter lut.
		LutAccessHelper.enableGct(getMonitor(), new GainAdjustmentFilterLookUpTable(
			getMonitor().getGctFormat(), filterColorIndex));
	}

	/**
	 * Same as prepareGainAdjustment, but with the offset gray and the offset filter LUT.
	 */
	protected final void prepareOffsetAdjustment(final Rgb filterColorIndex)
		throws ResourceException, FunctionException {
		drawFullScreenColor(getFilterColorForOffsetAdjustment());
		LutAccessHelper.enableGct(getMonitor(), new OffsetAdjustmentFilterLookUpTable(
			getMonitor().getGctFormat(), filterColorIndex));
	}

	/**
	 * The same change is added to all three channels, gains first, then offsets.
	 */
	private void applyGainAndOffsetChangeValues() throws ResourceException {
		// Increment all gain registers by the configured change
		final List<RegisterIdent> gainRegisterIdents = new ArrayList<RegisterIdent>();
		gainRegisterIdents.add(RegisterIdent.ADC_RED_GAIN);
		gainRegisterIdents.add(RegisterIdent.ADC_GREEN_GAIN);
		gainRegisterIdents.add(RegisterIdent.ADC_BLUE_GAIN);
		
		for (final RegisterIdent gainRegisterIdent : gainRegisterIdents) {
			final NumberRegister register = getMonitor().getNumberRegister(gainRegisterIdent);
			NumberRegisterHelper.increment(register, getCalibrationSetting().getFilterColorGainCorrectionChange());
		}

		// Increment all offset registers by the configured change
		final List<RegisterIdent> offsetRegisterIdents = new ArrayList<RegisterIdent>();
		offsetRegisterIdents.add(RegisterIdent.ADC_RED_OFFSET);
		offsetRegisterIdents.add(RegisterIdent.ADC_GREEN_OFFSET);
		offsetRegisterIdents.add(RegisterIdent.ADC_BLUE_OFFSET);

		for (final RegisterIdent offsetRegisterIdent : offsetRegisterIdents) {
			final NumberRegister register = getMonitor().getNumberRegister(offsetRegisterIdent);
			NumberRegisterHelper.increment(register, getCalibrationSetting().getFilterColorOffsetCorrectionChange());
		}
	}

	/**
	 * Draws the given color full screen.
	 * 
	 * @param filterColor
	 * @throws ResourceException
	 */
	private void drawFullScreenColor(ColorValue filterColor) throws ResourceException {
		getPatternGenerator().draw(new TpSquare(filterColor, filterColor));
	}

	/**
	 * @return Map of measured LuminanceValues.
	 */
	private Map <RegisterIdent, Map <Integer, LuminanceValue>> getMeasuredValueMap() {
		if (measuredValueMap == null) {
			measuredValueMap = new HashMap<RegisterIdent, Map<Integer, LuminanceValue>>();
		}
		return measuredValueMap;
	}

	/**
	 * Measures the luminance for the given register value. If the luminance has already been measured for the register,
	 * it is not measured again, but the known value is returned.
	 * 
	 * @param numberRegister
	 *            Register for measurement.
	 * @param registerValue
	 *            Value to set the register to.
	 * 
	 * @return Measured luminance value.
	 * 
	 * @throws VerifierException
	 * @throws ResourceException
	 */
	private LuminanceValue measureLuminanceForRegisterValue(final NumberRegister numberRegister,
		final Integer registerValue)
		throws VerifierException, ResourceException {
		final RegisterIdent registerIdent = numberRegister.getRegisterIdent();
		// On a cache hit the register is not written, so it keeps the last value written to it.
		if (!getMeasuredValueMap().containsKey(registerIdent)) {
			getMeasuredValueMap().put(registerIdent, new HashMap<Integer, LuminanceValue>());
		} else if (getMeasuredValueMap().get(registerIdent).containsKey(registerValue)) {
			return getMeasuredValueMap().get(registerIdent).get(registerValue);
		}

		numberRegister.setValue(registerValue.longValue());
		// Gives the display 50 ms to settle on the new value before measuring.
		ThreadHelper.uninterruptableSleep(50);
		LuminanceValue lum = getMeasurementDevice().measure();
		getMeasuredValueMap().get(registerIdent).put(registerValue, lum);
		return lum;
	}

}
