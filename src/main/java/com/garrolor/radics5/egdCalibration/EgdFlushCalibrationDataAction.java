/*
 * Writes finished EGD calibration results to a monitor. execute keeps only EgdCalibrationResult
 * entries and folds the LUT data of every later one into the first. It stamps that merged
 * CalibrationData with tester and computer name. It then picks a write path by the monitor's type,
 * checked in the order HiresLCD, PixwareMonitor, DalMonitor, RealtekMonitor, and any other type
 * throws UNSUPPORTED_MODEL. The HiresLCD path does the most work: it programs the data and sets
 * the LUT luminance-correction register. It writes sensor ranges and reference functions when
 * present, and LUT tags on LaDis. Finally it sets the backlight mode, the active LUT and the
 * native colour gamut.
 */
package com.garrolor.radics5.egdCalibration;

import com.garrolor.dt.commdevice.api.SelectedCommDeviceChangedEvent;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.progress.Progress;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.ColorGamut;
import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.ColorGamutHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.DalMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LutTagReadWritable;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor;
import com.garrolor.dt.quality.calibration.RealtekMonitorCalibration;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EgdFlushCalibrationDataAction 
{
	private Monitor monitor;
	private List<CalibrationResult> results;
	private String tester;
	private String computerName;

	/**
	 * Passed to the Pixware flash so it runs unattended: it never reports a cancel and drops every
	 * message and cancel-permission change.
	 */
	private class EgdFlushController implements FlashUpgradeController
	{
		@Override
		public boolean isCancelled() { return false; }
		
		@Override
		public void onManualResetRequired() {}
		
		@Override
		public void setMessage( String message ) {}

		@Override
		public void setCancelAllowed( boolean cancelAllowed ) {}
	}
	
	/**
	 * Sends Pixware flash log lines and completion percentages to standard output only.
	 */
	private class EgdFlushProgressSupport implements ProgressListener
	{
		@Override
		public void onLogMessage(String logMessage) 
		{
			System.out.println( logMessage );
		}

		@Override
		public void onProgressChanged(Progress progress) 
		{
			System.out.println( progress.getPercentageComplete() );
		}
	}
	
	public EgdFlushCalibrationDataAction( Monitor monitor, String tester, String computerName, List<CalibrationResult> results )
	{
		this.monitor = monitor;
		this.tester = tester;
		this.computerName = computerName;
		this.results = results;
	}
	
	public EgdFlushCalibrationDataAction( Monitor monitor, String tester, String computerName, CalibrationResult result )
	{
		this.monitor = monitor;
		this.tester = tester;
		this.computerName = computerName;
		// A single result is wrapped in a list so both constructors feed the same execute logic; a
		// non-EGD or null result is later skipped by the instanceof filter.
		this.results = new ArrayList<>();
		this.results.add( result );
	}
	
	public boolean execute() throws Exception
	{
		try
		{
			List<EgdCalibrationResult> egdCalibrationResults = new ArrayList<>();
			// instanceof drops null entries and every non-EGD result type.
			for ( CalibrationResult r : this.results )
				if ( r instanceof EgdCalibrationResult )
					egdCalibrationResults.add((EgdCalibrationResult)r);
			
			// With nothing to write, the action counts as successful and the monitor is not
			// touched.
			if ( egdCalibrationResults.size() == 0 )
				return true;
			
			// The first EGD result becomes the target and is changed in place. With results A, B
			// and C, the LUT lists of B and C are added to A's data, and only A is written.
			EgdCalibrationResult result = egdCalibrationResults.remove( 0 ); 
			for ( EgdCalibrationResult r : egdCalibrationResults )
			{
				List<LutQualityData> lutdata = r.calibrationData.getUnmodifiableLutQualityDataList();
				result.calibrationData.addLutCalibrationData( 
					lutdata.toArray(new LutQualityData[lutdata.size()]));
			}
			result.calibrationData.setPerformedBy( this.tester );
			result.calibrationData.setLocation( this.computerName );
			
			// The order of these checks matters: a monitor that implements more than one of these
			// types takes the first matching path.
			if ( this.monitor instanceof HiresLCD )
			{
				writeCalibrationDataToMonitor( result.calibrationData );
				return true;
			}
			else if ( this.monitor instanceof PixwareMonitor )
			{
				CalibrationData calibrationData = result.calibrationData;
				((PixwareMonitor)this.monitor).programCalibrationData( 
						calibrationData, new EgdFlushController(), new EgdFlushProgressSupport() );
				return true;
			}
			else if ( this.monitor instanceof DalMonitor )
			{
				CalibrationData calibrationData = result.calibrationData;
				((DalMonitor)this.monitor).programCalibrationData( calibrationData );

		        // The first LUT in the merged data becomes active. If the data holds no LUTs, LUT
		        // 0 is activated instead.
		        if ( this.results.size() != 0 )
		        {
		        	List<LutQualityData> lut = calibrationData.getUnmodifiableLutQualityDataList();
		        	if ( lut.size() != 0 )
		        	{
		        		this.monitor.setActiveLutNumber( lut.get(0).getLutNumber(), true );
		        		return true;
		        	}
		        	else
		        	{
		        		this.monitor.setActiveLutNumber( new LutNumber(0), true );
		        	}
		        }
		        
		        return true;
			}
			else if ( this.monitor instanceof RealtekMonitor )
			{
				CalibrationData calibrationData = result.calibrationData;
				// Realtek data is not programmed directly: the calibration object carried by the
				// result finishes with the merged data.
				RealtekMonitorCalibration calib = result.getCalibration();
				calib.finish( calibrationData );

		        if ( this.results.size() != 0 )
		        {
		        	List<LutQualityData> lut = calibrationData.getUnmodifiableLutQualityDataList();
		        	if ( lut.size() != 0 )
		        	{
		        		this.monitor.setActiveLutNumber( lut.get(0).getLutNumber(), true );
		        		return true;
		        	}
		        	else
		        	{
		        		this.monitor.setActiveLutNumber( new LutNumber(0), true );
		        	}
		        }
		        
		        return true;
			}
			else
			{
				throw new EgdCalibrationException( EgdCalibrationException.Reason.UNSUPPORTED_MODEL);
			}
		}
		catch (Exception e) 
		{
			// Every exception is rethrown unchanged, including UNSUPPORTED_MODEL.
			throw e;
		}
	}
	
    /**
     * <p>
     * Flash measurement data to monitor.
     * </p>
     * 
     * @param calibrationData
     *            The data to write.
     */
    protected final void writeCalibrationDataToMonitor( CalibrationData calibrationData ) throws
            ResourceException, FunctionException
    {
        ((HiresLCD)this.monitor).programCalibrationData( calibrationData );
        // Runs right after programming, so the register reflects the luminance-correction state of
        // the LUTs just written.
        updateLutLuminanceCorrectionStateRegister( calibrationData );

        // write front sensor sensitvity ranges if available
        if ( calibrationData.getFrontSensorSensitivityRanges() != null )
            flashSensitivityRanges( calibrationData.getFrontSensorSensitivityRanges() );

        // write front sensor/reference functions if available
        if ( !calibrationData.getFrontSensorReferenceFunctionPairMap().isEmpty() )
            ((HiresLCD)this.monitor).getMeasurementMappingAccess()
                                                  .writeFrontSensorReferenceFunctionMap( calibrationData.getFrontSensorReferenceFunctionPairMap() );

        // check for LaDis specifics, only: write LUT tag
        if ( this.monitor instanceof LaDis )
        {
            try
            {
                writeLutTagsToLaDis();
            }
            catch ( UnsupportedEncodingException e )
            {
                throw new ResourceException( e );
            }
        }

        // enable dynamic backlight
        NumberRegister backlightControl =
            (NumberRegister)this.monitor.getRegister( RegisterIdent.BACKLIGHT_CONTROL_ENABLED );
        // The register's maximum caps the requested mode. With a maximum of 1, the write becomes 1
        // instead of 2.
        long maxValue = backlightControl.getMaxValue();
        backlightControl.write( Math.min( 2 /* dynamic + keep LUT configuration */, maxValue ) );
        // write only sets the value; prog commits it on the monitor.
        backlightControl.prog();

        // switch to active LUT from first calibration result
        if ( this.results.size() != 0 )
        {
        	// Uses the data that was written, which belongs to the first EGD result and already
        	// holds the merged LUTs.
        	CalibrationData data = calibrationData;
        	// This list is the first EGD result's data, which already holds the LUTs merged in
        	// from the later results.
        	List<LutQualityData> lut = data.getUnmodifiableLutQualityDataList();
            LutHandler lutHandler = this.monitor.getLutHandler();
        	// Monitors without a LUT handler keep their current LUT.
        	if ( lut.size() != 0 && lutHandler != null  )
           		lutHandler.setActiveLutNumber( lut.get(0).getLutNumber(), true );
        }

        // 校正後にnative色域をactivateする
        ColorGamutHandler colorGamutHandler = this.monitor.getColorGamutMatrixHandler();
        // A failure to activate the native gamut surfaces as a ResourceException, like the other
        // write errors.
        if ( colorGamutHandler != null )
        	try { colorGamutHandler.activate(ColorGamut.Type.Native); } catch (IOException e) { throw new ResourceException(e);	}
    }
    
    /**
     * <p>
     * Write LUT tags depending on available LUTs.
     * </p>
     * <p>
     * LUT tags that are not set yet are written as "LUT &lt;n&gt;".
     * </p>
     * 
     * @throws UnsupportedEncodingException
     *             If LUT tag can not be read.
     * @throws ResourceException
     *             If an unrecoverable error occurred.
     */
    private void writeLutTagsToLaDis() throws ResourceException, UnsupportedEncodingException
    {
        LaDis ladis = (LaDis)this.monitor;
        // The tag buffer is sized from the monitor's maximum tag length, and the existing tags are
        // read first so set tags are kept.
        LutTagReadWritable lutTagReadWritable = new LutTagReadWritable( ladis.getLutTagMaxSize() );
        Map<Byte, String> tagsToWrite = lutTagReadWritable.read( ladis.getEepromAccess() );
        // Tag keys run from 1 to the number of LUT positions. An empty or missing tag, say for
        // position 3, becomes "LUT 3".
        for ( byte i = 1; i <= AbstractHiresLCD.LUT_POSITION_IDENTS.length; i++ )
        {
            String tag = tagsToWrite.get( i );
            if ((tag == null) || tag.isEmpty() ) tagsToWrite.put( i,
                                                                  new StringBuilder().append( "LUT " )
                                                                                     .append( i )
                                                                                     .toString() );
        }
        try
        {
            // The whole map goes back to EEPROM, both kept tags and new defaults, in one write.
            lutTagReadWritable.write( ladis.getEepromAccess(), tagsToWrite );
            try
            {
                // The OSD is refreshed so it shows the new tags. A ResourceException from that
                // refresh is swallowed, so the tags stay written and the method returns normally.
                ladis.reinitOSD();
            }
            catch (ResourceException e)
            {
            }
        }
        catch ( IllegalArgumentException e )
        { // tag is assumed to be too large for the tag field; ignored
        }
    }
    
    private void flashSensitivityRanges( List<FrontSensorSensitivityRange> ranges )
            throws ResourceException
    {
        FrontSensor frontSensor = ((HiresLCD)this.monitor).getFrontSensor();
        // A monitor without a front sensor gets no ranges written, neither to storage nor to a
        // sensor object.
        if (frontSensor == null) return;

        ((HiresLCD)this.monitor).getMeasurementMappingAccess()
                                              .writeSensorSensitivityRanges( ranges );
        // The ranges go to monitor storage first and then to the sensor object, and adaptation is
        // switched on to use them.
        frontSensor.setSensitivityRangeList( ranges );
        frontSensor.setSensitivityAdaptationEnabled( true );

        // notify listeners that the selected comm device has changed
        ((HiresLCD)this.monitor).resetCachedGeneralPurposeData();
        EventManagerBean.instance().raiseEvent( new SelectedCommDeviceChangedEvent( (HiresLCD)this.monitor ) );
    }
    
    private void updateLutLuminanceCorrectionStateRegister( CalibrationData calibrationData )
            throws ResourceException
    {
        // Monitors without this register are skipped silently.
        if (!this.monitor.hasRegister( RegisterIdent.LUT_LUMINANCE_CORRECTION_STATE ))
            return;

        BitRegister register =
            (BitRegister)this.monitor.getRegister( RegisterIdent.LUT_LUMINANCE_CORRECTION_STATE );

        // set validity bit
        register.setValue( 0x80, true );

        // LUT positions 0 to 4 map to bits 0 to 4. If LUT 2 is enabled, bit 0x04 is set. A
        // position with no LUT data leaves its bit as read.
        for ( int lutPosition = 0; lutPosition < 5; lutPosition++ )
        {
            LutQualityData lutQualityData =
                calibrationData.getLutQualityData( new LutNumber( lutPosition ) );
            if (lutQualityData != null)
            {
                boolean correctionEnabled = lutQualityData.getLuminanceCorrectionState()
                                                          .equals( LuminanceCorrectionState.ENABLED ) ? true : false;
                register.setValue( 1 << lutPosition, correctionEnabled );
            }
        }

        // The bits are only committed to the monitor here, after every position has been set.
        register.prog();
    }
}
