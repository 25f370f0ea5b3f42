/*
 * Runs the monitor's own ADC calibration on its VGA input and returns the register values the
 * monitor has afterwards. doCall0 saves the current input and DDC port selections and switches to
 * VGA if needed. It then checks that a timing is present, writes zero brightness and contrast,
 * draws an SMPTE pattern and triggers the calibration. The ADC data is read through the static
 * helper of AbstractJobAnalogDigitalConverterCalibration. A finally block undoes the port switch,
 * so a failure after switching still puts the monitor back on its earlier source.
 */
package com.garrolor.dt.quality.job.adc;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.quality.data.calibration.AnalogDigitalConverterData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor.InputPort;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.quality.api.AbstractQualityJob;

import java.io.IOException;

/**
 * {@link JobAnalogDigitalConverterCalibrationRealtek} implements the Realtek specific ADC calibration procedure.
 *
 */
public class JobAnalogDigitalConverterCalibrationRealtek
    extends AbstractQualityJob<RealtekMonitor, AnalogDigitalConverterData>
{

    public JobAnalogDigitalConverterCalibrationRealtek( RealtekMonitor monitor,
                                                        PatternGenerator testpatternGenerator )
    {
        // Only the monitor and pattern generator are supplied; the two remaining superclass
        // arguments are null.
        super( monitor, testpatternGenerator, null, null );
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
    protected void initSubJobs()
        throws ResourceException
    {
        // Do nothing
    }

    @Override
    public void cleanUp( boolean abnormalTermination )
        throws Exception
    {
        // nothing to do
    }

    @Override
    protected int doGetEstimatedRunningTimeInSeconds()
        throws ResourceException
    {
        // Fixed estimate; when the monitor starts on a non-VGA port, the two 5 second port-switch
        // waits alone already take all of it.
        return 10;
    }

    @Override
    protected AnalogDigitalConverterData doCall0()
        throws Exception
    {

        //
        // Save the current input port selection and register
        //

        final RealtekMonitor monitor = getMonitor();
        final ReadWritable.ReadWrite<RealtekMonitor.InputPort> ddcInputPortReader = monitor.getDdcPortSelectionReadWrite();
        final ReadWritable.ReadWrite<RealtekMonitor.InputPort> inputPortReader = monitor.getInputPortReadWrite();
        final RealtekMonitor.InputPort oldDdcPortSelection = ddcInputPortReader.read();
        final RealtekMonitor.InputPort oldPortSelection = inputPortReader.read();

        try {

            //
            // If the current input port not vga, switch to vga
            //

            if ( InputPort.VGA != oldPortSelection ) {
                // The DDC selection is pointed at the port that was active before, and this is
                // written before the input port changes.
                ddcInputPortReader.write( oldPortSelection );
                inputPortReader.write( InputPort.VGA );
                // Waits 5 seconds, not interruptible, so the switch can settle before the port is
                // read back.
                ThreadHelper.uninterruptableSleep( 5000l );
            }

            // Checked on every run, including when no switch was made, so the job fails with an
            // IOException instead of calibrating on another input.
            if ( InputPort.VGA != inputPortReader.read() ) {
                throw new IOException( "Switching input port to VGA failed!" );
            }

            final Timing timing = monitor.getTiming();
            // A zero vertical or horizontal resolution counts as no signal on VGA; either one
            // aborts the job before brightness or contrast are touched.
            if ( timing.getVerticalResolution() == 0 || timing.getHorizontalResolution() == 0 ) {
                throw new IOException( "No valid timing at VGA input!" );
            }

            //
            // Put the monitor in the recommended state for adc calibration
            //

            final Register<Integer> brightness = monitor.getRegister( RegisterIdent.BRIGHTNESS );
            final Register<Integer> contrast = monitor.getRegister( RegisterIdent.CONTRAST );
            // Both values are written first, and only then is each one committed with prog().
            brightness.write( 0 );
            contrast.write( 0 );
            brightness.prog();
            contrast.prog();

            //
            // Create a proper test pattern
            //

            getPatternGenerator().draw( TestpatternFactory.createTestpattern( TestpatternIdent.SMPTE ) );

            //
            // Run the ADC calibration
            //

            monitor.performAdcCalibration();

            //
            // Read the ADC data from the monitor and return it
            //

            final AnalogDigitalConverterData adcData =
                AbstractJobAnalogDigitalConverterCalibration.readCurrentADCDataFromMonitor( monitor );
            // The data is read before the finally block runs, so it reflects the monitor while it
            // is still on VGA.
            return adcData;

        } finally {

            //
            // restore the previous source selection
            //
            
            if ( InputPort.VGA != oldPortSelection ) {
                // Only undone when a switch was made: the input port is restored first, then after
                // 5 seconds the DDC selection saved at the start.
                inputPortReader.write( oldPortSelection );
                ThreadHelper.uninterruptableSleep( 5000l );
                ddcInputPortReader.write( oldDdcPortSelection );
            }
        }
    }
}
