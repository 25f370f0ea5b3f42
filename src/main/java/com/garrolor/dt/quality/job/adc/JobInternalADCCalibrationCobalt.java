/*
 * Runs the internal ADC calibration of a Pixware Cobalt display and returns the register values
 * the display has afterwards. doCall0 saves the backlight registers and derives a dark and a
 * bright 8-bit level from the display's picture limits and the calibration setting. It draws a
 * pattern with those two levels, triggers the calibration register and waits about seven seconds.
 * It then reads all ADC, brightness and contrast registers. The saved registers are restored in a
 * finally block after that read, and progress adds up to 100 over the run.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.setting.AnalogDigitalConverterCalibrationSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.testpattern.AdcAdjustmenTPVarColor;
import com.garrolor.dt.quality.api.AbstractQualityJob;
import com.garrolor.dt.quality.api.AdjustmenException;

public class JobInternalADCCalibrationCobalt
    extends AbstractQualityJob<PixwareCobaltDisplay, AnalogDigitalConverterData>
{

    //
    // Private
    //

    private final AnalogDigitalConverterCalibrationSetting calibrationSetting;

    //
    // Public
    //

    /**
     * Creates a new job.
     *
     * @param display the {@link PixwareCobaltDisplay} to use.
     * @param patternGenerator the {@link PatternGenerator} to use.
     * @param calibrationSetting the {@link AnalogDigitalConverterCalibrationSetting} to use.
     * @param resultListener the {@link ResultListener} to use.
     * @param progressListeners the {@link ProgressListener}s, if any.
     */
    public JobInternalADCCalibrationCobalt( PixwareCobaltDisplay display,
                                            PatternGenerator patternGenerator,
                                            AnalogDigitalConverterCalibrationSetting calibrationSetting,
                                            ResultListener<AnalogDigitalConverterData> resultListener,
                                            ProgressListener... progressListeners )
    {
        super( display, patternGenerator, null, resultListener, progressListeners );
        this.calibrationSetting = calibrationSetting;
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
        // Fixed estimate; the waits in doCall0 add up to 7.5 seconds.
        return 30;
    }

    @Override
    protected final AnalogDigitalConverterData doCall0()
        throws ResourceException, FunctionException, AdjustmenException
    {
        //
        // Prepare and save environment
        //

        final PixwareCobaltDisplay display = getMonitor();
        final RegisterSaveSupport saver = new RegisterSaveSupport( display );
        // Backlight brightness is saved but not written in this method; the saver is asked to
        // restore it in the finally block.
        saver.save( RegisterIdent.BACKLIGHT_BRIGHTNESS );
        // The enable register is optional; only when the display has it is it saved and then set
        // to 1 for the run.
        if ( display.hasRegister( RegisterIdent.BACKLIGHT_CONTROL_ENABLED ) ) {
            saver.save( RegisterIdent.BACKLIGHT_CONTROL_ENABLED );
            display.getNumberRegister( RegisterIdent.BACKLIGHT_CONTROL_ENABLED ).setValue( 1l );
        }

        try {

            //
            // Prepare calibration - retrieve limits and user corrections
            //

            final long minColorValue = display.getNumberRegister( RegisterIdent.ADC_PICTURE_LEVEL_MIN ).read().longValue();
            // The dark level is the picture minimum lowered by the offset correction change, with
            // 0 as the floor. For example, a minimum of 16 with a change of 4 gives 12, and a
            // minimum of 2 with a change of 4 gives 0 rather than -2.
            final long darkColorValue =
                Math.max( 0, minColorValue - getCalibrationSetting().getFilterColorOffsetCorrectionChange() );
            final long maxColorValue = display.getNumberRegister( RegisterIdent.ADC_PICTURE_LEVEL_MAX ).read().longValue();
            // The bright level is the picture maximum lowered by the gain correction change, with
            // 255 as the cap. A maximum of 235 with a change of 5 gives 230, and a change of -30
            // on 235 gives 255 instead of 265.
            final long brightColorValue =
                Math.min( 255, maxColorValue - getCalibrationSetting().getFilterColorGainCorrectionChange() );

            //
            // Run the calibration
            //

            assertMeasurementModeEnabled();
            // Both levels are built as 8-bit values, which matches the 0 and 255 bounds above.
            final AdcAdjustmenTPVarColor testpattern =
                new AdcAdjustmenTPVarColor( ColorValueMonochrome.createFrom8Bit( darkColorValue ),
                                            ColorValueMonochrome.createFrom8Bit( brightColorValue ) );
            getPatternGenerator().draw( testpattern );
            getProgressSupport().increment( 5 );
            // Half a second for the pattern to show before the calibration starts; progress is
            // split into 5 before this wait and 15 after it.
            ThreadHelper.uninterruptableSleep( 500 );
            getProgressSupport().increment( 15 );
            
            final Register<Void> execute = display.getRegister( RegisterIdent.EXEC_INTERNAL_ADC_CALIBRATION );
            // Writing null to this Void register is what starts the internal calibration.
            execute.write( null );

            // Ten waits of 700 ms give the display 7 seconds, and no completion status is read
            // back. Each wait adds 8 to progress, so the total is 5 + 15 + 80 = 100.
            for ( int i = 0; i < 10; i++ ) {
                ThreadHelper.uninterruptableSleep( 700 );
                getProgressSupport().increment( 8 );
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
            // restoreAll runs after the return value has been read, so the returned data is taken
            // before the registers are put back; removeAll then drops the saved entries.
            saver.removeAll();
        }

    }

    //
    // Private
    //

    private AnalogDigitalConverterCalibrationSetting getCalibrationSetting()
    {
        return this.calibrationSetting;
    }

    /**
     * Reads the three ADC gains, the three offsets, then brightness and contrast, each taken as a
     * long.
     */
    private AnalogDigitalConverterData readCurrentADCDataFromMonitor()
        throws ResourceException
    {
        AnalogDigitalConverterData adcData = new AnalogDigitalConverterData();
        PixwareCobaltDisplay monitor = getMonitor();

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
