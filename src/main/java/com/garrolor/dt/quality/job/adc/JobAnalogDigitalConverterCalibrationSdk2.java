/*
 * Calibrates the red, green and blue ADC offsets and gains of an SDK 2 Pixware monitor one channel
 * at a time, using the inherited prepare and search helpers. doAdjustAnalogDigitalConverter first
 * sets all six ADC registers and the brightness to a fixed starting state. It then finds the three
 * offsets, sets contrast to half its range and finds the three gains, storing each result in the
 * returned data as it goes. An optional last step moves the green and blue offsets apart by 4, on
 * both the monitor and the data.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.quality.data.color.Rgb;
import com.garrolor.dt.commons.quality.setting.AnalogDigitalConverterCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterHelper;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.quality.api.AdjustmenException;

/**
 * This class implements the ADC calibration of SDK 2 Pixware based monitors.
 */
public class JobAnalogDigitalConverterCalibrationSdk2
    extends AbstractJobAnalogDigitalConverterCalibration<PixwareMonitor>
{

    //
    // Public
    //

    /**
     * Creates a new job.
     *
     * @param monitor the {@link PixwareMonitor} to use.
     * @param measurementDevice the {@link MeasurementDevice} to use.
     * @param calibrationSetting the {@link AnalogDigitalConverterCalibrationSetting} to use.
     * @param resultHandler the {@link ResultListener} to use.
     * @param progressListeners the {@link ProgressListener}s, if any.
     */
    public JobAnalogDigitalConverterCalibrationSdk2( PixwareMonitor monitor,
                                                     MeasurementDevice measurementDevice,
                                                     AnalogDigitalConverterCalibrationSetting calibrationSetting,
                                                     ResultListener<AnalogDigitalConverterData> resultHandler,
                                                     ProgressListener... progressListeners )
    {
        super( monitor, null, measurementDevice, calibrationSetting, resultHandler, progressListeners );
    }

    /**
     * @return 30
     */
    @Override
    protected final int doGetEstimatedRunningTimeInSeconds()
        throws ResourceException
    {
        LogHelper.warn( this, "%s#getEstimatedRunningTimeInSeconds must be set to the correct value!", getClass().getName() );
        // Fixed estimate of 30 seconds; a warning naming the class is logged on each call.
        return 30;
    }

    @Override
    protected final AnalogDigitalConverterData doAdjustAnalogDigitalConverter( ProgressSupport progressSupport )
        throws ResourceException, FunctionException, AdjustmenException
    {
        final PixwareMonitor monitor = getMonitor();

        //
        // Set the ADC registers and the brightness to a medium value
        //

        final NumberRegister redGain = monitor.getNumberRegister( RegisterIdent.ADC_RED_GAIN );
        // All six ADC registers start at 50 percent, so each channel search begins from the same
        // middle state regardless of earlier settings.
        NumberRegisterHelper.setToPercentalValue( redGain, 50.0 );
        final NumberRegister redOffset = monitor.getNumberRegister( RegisterIdent.ADC_RED_OFFSET );
        NumberRegisterHelper.setToPercentalValue( redOffset, 50.0 );
        final NumberRegister greenGain = monitor.getNumberRegister( RegisterIdent.ADC_GREEN_GAIN );
        NumberRegisterHelper.setToPercentalValue( greenGain, 50.0 );
        final NumberRegister greenOffset = monitor.getNumberRegister( RegisterIdent.ADC_GREEN_OFFSET );
        NumberRegisterHelper.setToPercentalValue( greenOffset, 50.0 );
        final NumberRegister blueGain = monitor.getNumberRegister( RegisterIdent.ADC_BLUE_GAIN );
        NumberRegisterHelper.setToPercentalValue( blueGain, 50.0 );
        final NumberRegister blueOffset = monitor.getNumberRegister( RegisterIdent.ADC_BLUE_OFFSET );
        NumberRegisterHelper.setToPercentalValue( blueOffset, 50.0 );

        // Filled in channel by channel as each search returns, then adjusted again if the
        // contouring step runs.
        final AnalogDigitalConverterData adcData = new AnalogDigitalConverterData();

        final NumberRegister brightness = monitor.getNumberRegister( RegisterIdent.BRIGHTNESS );
        // Brightness goes to 50 percent and is then lowered by 20 steps, so the searches run 20
        // steps below the middle of its range.
        NumberRegisterHelper.setToPercentalValue( brightness, 50.0 );
        NumberRegisterHelper.decrement( brightness, 20 );
        // This method increments progress ten times, in addition to whatever the six searches add.
        progressSupport.increment();

        //
        // Adjust the offset for all colors
        //

        prepareOffsetAdjustment( Rgb.RED );
        progressSupport.increment();
        adcData.setRedOffset( findBestRegisterValue( RegisterIdent.ADC_RED_OFFSET, progressSupport ) );
        progressSupport.increment();

        prepareOffsetAdjustment( Rgb.GREEN );
        progressSupport.increment();
        adcData.setGreenOffset( findBestRegisterValue( RegisterIdent.ADC_GREEN_OFFSET, progressSupport ) );
        progressSupport.increment();

        prepareOffsetAdjustment( Rgb.BLUE );
        progressSupport.increment();
        adcData.setBlueOffset( findBestRegisterValue( RegisterIdent.ADC_BLUE_OFFSET, progressSupport ) );
        // Contrast goes to 50 percent only after all three offsets are found and before any gain
        // search, so every gain search runs with contrast at mid range.
        NumberRegisterHelper.setToPercentalValue( monitor.getNumberRegister( RegisterIdent.CONTRAST ), 50.0 );
        progressSupport.increment();

        //
        // Adjust the gain for all colors
        //

        prepareGainAdjustment( Rgb.RED );
        adcData.setRedGain( findBestRegisterValue( RegisterIdent.ADC_RED_GAIN, progressSupport ) );
        progressSupport.increment();

        prepareGainAdjustment( Rgb.GREEN );
        adcData.setGreenGain( findBestRegisterValue( RegisterIdent.ADC_GREEN_GAIN, progressSupport ) );
        progressSupport.increment();

        prepareGainAdjustment( Rgb.BLUE );
        adcData.setBlueGain( findBestRegisterValue( RegisterIdent.ADC_BLUE_GAIN, progressSupport ) );
        progressSupport.increment();

        //
        // If requested, shift the green and blue offsets to solve the contouring problem
        //

        if ( getCalibrationSetting().getSolveContouringProblemEnabled() ) {
            NumberRegisterHelper.decrement( monitor.getNumberRegister( RegisterIdent.ADC_GREEN_OFFSET ), 4 );
            adcData.setGreenOffset( adcData.getGreenOffset() - 4 );
            NumberRegisterHelper.increment( monitor.getNumberRegister( RegisterIdent.ADC_BLUE_OFFSET ), 4 );
            adcData.setBlueOffset( adcData.getBlueOffset() + 4 );
        }
        return adcData;
    }
}
