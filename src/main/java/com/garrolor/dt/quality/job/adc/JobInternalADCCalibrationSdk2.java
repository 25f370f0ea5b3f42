/*
 * Runs the internal ADC calibration of an SDK 2 Pixware monitor in two passes and returns the
 * register values the monitor has afterwards. doCall0 saves the backlight registers, draws a flat
 * black field, writes 1 to the colour calibration register and waits. It then draws a flat white
 * field, writes 2, waits again and reads all ADC, brightness and contrast registers. The saved
 * registers are restored in a finally block after that read. Progress adds up to 95 and the waits
 * to 15 seconds.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.FlatBlackField;
import com.garrolor.dt.patgen.testpattern.FlatWhiteField;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.AdjustmenException;

public class JobInternalADCCalibrationSdk2
    extends AbstractQualityJob<PixwareSdk2Monitor, AnalogDigitalConverterData>
{

    /**
     * Creates a new job.
     *
     * @param display the {@link PixwareSdk2Monitor} to use.
     * @param patternGenerator the {@link PatternGenerator} to use.
     * @param resultListener the {@link ResultListener} to use.
     * @param progressListeners the {@link ProgressListener}s, if any.
     */
    public JobInternalADCCalibrationSdk2( PixwareSdk2Monitor display, 
                                          PatternGenerator patternGenerator,
                                          ResultListener<AnalogDigitalConverterData> resultListener,
                                          ProgressListener... progressListeners )
    {
        super( display, patternGenerator, null, resultListener, progressListeners );
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable()
    {
        return false;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable()
    {
        return true;
    }

    @Override
    public final void cleanUp( boolean exceptional )
    {
        // Do nothing
    }

    @Override
    protected final void initSubJobs()
    {
        // Do nothing
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds()
        throws ResourceException
    {
        // Fixed estimate of 30 seconds; the waits in doCall0 add up to 15 seconds.
        return 30;
    }

    @Override
    protected final AnalogDigitalConverterData doCall0()
        throws ResourceException, FunctionException, AdjustmenException
    {
        //
        // Prepare and save environment
        //

        final PixwareSdk2Monitor display = getMonitor();
        final RegisterSaveSupport saver = new RegisterSaveSupport( display );
        // Saved here and restored in the finally block, although this method never writes it.
        saver.save( RegisterIdent.BACKLIGHT_BRIGHTNESS );
        // Optional register: it is saved and set to 1 only when the display has it.
        if ( display.hasRegister( RegisterIdent.BACKLIGHT_CONTROL_ENABLED ) ) {
            saver.save( RegisterIdent.BACKLIGHT_CONTROL_ENABLED );
            display.getNumberRegister( RegisterIdent.BACKLIGHT_CONTROL_ENABLED ).setValue( 1l );
        }

        try {

            //
            // Run the calibration for the two ranges (flat black, flat white)
            //

            assertMeasurementModeEnabled();
            getPatternGenerator().draw( new FlatBlackField() );
            final ProgressSupport progressSupport = getProgressSupport();
            progressSupport.increment( 5 );
            // Half a second for the black field to show before the first pass starts.
            ThreadHelper.uninterruptableSleep( 500 );
            progressSupport.increment( 5 );
            // Writing 1 starts the pass that runs under the black field; writing 2 below starts
            // the pass that runs under the white field.
            display.getNumberRegister( RegisterIdent.COLOR_CALIBRATION ).write( 1l );

            // Ten waits of 700 ms, 7 seconds in all, with no status read back; each wait adds 4,
            // so each pass adds 40.
            for ( int i = 0; i < 10; i++ ) {
                ThreadHelper.uninterruptableSleep( 700 );
                progressSupport.increment( 4 );
            }

            // The white field replaces the black one only after the first pass's full fixed wait
            // has elapsed.
            getPatternGenerator().draw( new FlatWhiteField() );
            ThreadHelper.uninterruptableSleep( 500 );
            progressSupport.increment( 5 );
            display.getNumberRegister( RegisterIdent.COLOR_CALIBRATION ).write( 2l );

            // By the end of this loop, progress totals 5 + 5 + 40 + 5 + 40 = 95.
            for ( int i = 0; i < 10; i++ ) {
                ThreadHelper.uninterruptableSleep( 700 );
                progressSupport.increment( 4 );
            }

            //
            // Read and return the result
            //

            return readCurrentADCDataFromMonitor();

        }
        finally {
            //
            // Restore previous environment
            //
            saver.restoreAll();
            // The result has already been built when restoreAll runs, so the restore does not
            // change the returned data; removeAll then drops the saved entries.
            saver.removeAll();
        }

    }

    //
    // Private
    //

    /**
     * Reads the current ADC data from the monitor.
     */
    private AnalogDigitalConverterData readCurrentADCDataFromMonitor()
        throws ResourceException
    {
        // Eight reads: the three ADC gains, the three offsets, then brightness and contrast, each
        // taken as a long.
        AnalogDigitalConverterData adcData = new AnalogDigitalConverterData();
        final PixwareSdk2Monitor monitor = getMonitor();

        adcData.setRedGain( monitor.getNumberRegister( RegisterIdent.ADC_RED_GAIN ).read().longValue() );
        adcData.setGreenGain( monitor.getNumberRegister( RegisterIdent.ADC_GREEN_GAIN ).read().longValue() );
        adcData.setBlueGain( monitor.getNumberRegister( RegisterIdent.ADC_BLUE_GAIN ).read().longValue() );
        adcData.setRedOffset( monitor.getNumberRegister( RegisterIdent.ADC_RED_OFFSET ).read().longValue() );
        adcData.setGreenOffset( monitor.getNumberRegister( RegisterIdent.ADC_GREEN_OFFSET ).read().longValue() );
        adcData.setBlueOffset( monitor.getNumberRegister( RegisterIdent.ADC_BLUE_OFFSET ).read().longValue() );
        adcData.setBrightness( monitor.getNumberRegister( RegisterIdent.BRIGHTNESS ).read().longValue() );
        adcData.setContrast( monitor.getNumberRegister( RegisterIdent.CONTRAST ).read().longValue() );

        return adcData;
    }

}
