/*
 * Calibrates only the green ADC channel of a Pixware monitor, using the inherited prepare and
 * search helpers, and applies the result to every channel. doAdjustAnalogDigitalConverter starts
 * both green registers at half their range. It then prepares and searches the offset, then
 * prepares and searches the gain. The two values found are copied into all offset and all gain
 * entries of the returned data. The offset search has to finish before the gain preparation
 * starts.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ResultListener;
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
 * Job for adjusting the internal analog digital converter of revision E Pixware based monitors.
 *
 */
public class JobAnalogDigitalConverterCalibrationRevEMonochrome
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
    public JobAnalogDigitalConverterCalibrationRevEMonochrome( PixwareMonitor monitor,
                                                               MeasurementDevice measurementDevice,
                                                               AnalogDigitalConverterCalibrationSetting calibrationSetting,
                                                               ResultListener<AnalogDigitalConverterData> resultHandler,
                                                               ProgressListener... progressListeners )
    {
        // Passes null in one argument position and forwards the monitor, measurement device,
        // setting and listeners unchanged.
        super( monitor, null, measurementDevice, calibrationSetting, resultHandler, progressListeners );
    }

    /**
     * @return 10 seconds.
     */
    @Override
    protected final int doGetEstimatedRunningTimeInSeconds()
        throws ResourceException
    {
        return 10;
    }

    @Override
    protected final AnalogDigitalConverterData doAdjustAnalogDigitalConverter( ProgressSupport progressSupport )
        throws ResourceException, FunctionException, AdjustmenException
    {
        // This method increments progress ten times, in addition to whatever the two searches add.
        progressSupport.increment();

        final PixwareMonitor monitor = getMonitor();

        //
        // Set the ADC gain and offset to a medium value
        //

        final NumberRegister gain = monitor.getNumberRegister( RegisterIdent.ADC_GREEN_GAIN );
        // Both green registers start at 50 percent of their range, so the searches begin from a
        // known middle state whatever the monitor held before.
        NumberRegisterHelper.setToPercentalValue( gain, 50.0 );
        progressSupport.increment();

        final NumberRegister offset = monitor.getNumberRegister( RegisterIdent.ADC_GREEN_OFFSET );
        NumberRegisterHelper.setToPercentalValue( offset, 50.0 );
        progressSupport.increment();

        //
        // Adjust the ADC gain and offset
        //

        prepareOffsetAdjustment( Rgb.GREEN );
        progressSupport.increment();
        // After the offset preparation, the offset register is set to 0 percent before the search
        // runs.
        NumberRegisterHelper.setToPercentalValue( monitor.getNumberRegister( RegisterIdent.ADC_GREEN_OFFSET ), 0.0 );
        progressSupport.increment();
        final long offsetValue = findBestRegisterValue( RegisterIdent.ADC_GREEN_OFFSET, progressSupport );
        progressSupport.increment();

        // Gain preparation and search start only after the offset search has returned its value.
        prepareGainAdjustment( Rgb.GREEN );
        progressSupport.increment();
        final long gainValue = findBestRegisterValue( RegisterIdent.ADC_GREEN_GAIN, progressSupport );
        progressSupport.increment();

        //
        // Collect the results
        //

        final AnalogDigitalConverterData adcData = new AnalogDigitalConverterData();
        progressSupport.increment();
        // The single green result fills every channel; for example, a found offset of 128 becomes
        // the red, green and blue offset alike.
        adcData.setAllOffsetValues( offsetValue );
        progressSupport.increment();
        adcData.setAllGainValues( gainValue );
        return adcData;
    }
}
