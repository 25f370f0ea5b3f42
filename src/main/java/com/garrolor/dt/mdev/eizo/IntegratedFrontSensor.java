package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseAccess;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.NanaoEcoViewSenseAccess;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Eizo Integrated front Sensor Driver.
 * Sensor built into the monitor. All commands and readings go through registers of the NanaoLcd
 * returned by getNanaoLcd.
 */
public class IntegratedFrontSensor extends AbstractMeasurementDevice implements
		ZeroCalibrationCapability, EizoMDevCapability {
	
	private NanaoLcd nanaoLcdMonitor;
	
	private static int XYZ_MEASURED_SIZE = 11;
	
	private EcoViewSenseAccess ecoViewSenseAccess;
	
	private byte[] supportCommand;
	
	private final RegisterIdent IDENT_CORR_MXYZ = RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ;
	private final RegisterIdent IDENT_CORR_KXYZ = RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ;
	/** Correlation data control register. */
	private final RegisterIdent IDENT_CORR_DATA_CONTROL = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL;
	/** Correlation data register. */
	private final RegisterIdent IDENT_CORR_DATA = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA;

	// Lookup tables mapping enum ordinals to switch case numbers
	private static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$EizoMDevProperty;
	private static int[] $SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent;
	private static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent;
	private static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$MeasureMode;

	
	public IntegratedFrontSensor(IntegratedFrontSensorSetting setting) {
		super(setting);
		setNanaoLcd(setting.getNanaoLcd());
	}
	
	public final boolean calcTemperatureParameter() throws ResourceException {
		if (getNanaoLcd().hasRegister(RegisterIdent.NANAO_CALC_TEMPERATURE_PARAMETER)) {
			// Writing 0 starts the calculation. True is returned as soon as the write is issued,
			// without reading back.
			getNanaoLcd().getNumberRegister(RegisterIdent.NANAO_CALC_TEMPERATURE_PARAMETER).write((long) 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Reads the Brightness Correct Data from the LCD.
	 * 
	 * @return the data, or null if the register is not supported
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final BrightnessCorrectData getBrightnessCorrectData() throws ResourceException
	{
		RegisterIdent registerIdent = RegisterIdent.NANAO_HAMAPHOTO_USER_BRIGHTNESS_CORRECT_DATA;
		
		if (getNanaoLcd().hasRegister(registerIdent)){
			return new BrightnessCorrectData(
					getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).read());
		}
		
		return null;
	}
	
	@Override
	public void cleanUp() throws ResourceException {
	}

	@Override
	public String getDeviceType() {
		return MeasurementDeviceType.INTEGRATED_FRONT_SENSOR.toString();
	}

	@Override
	public final EcoViewSenseAccess getEcoViewSenseAccess() throws ResourceException {
		// The access object is created once and then cached. While the register is missing, this
		// stays null and the check repeats on each call.
		if (ecoViewSenseAccess == null
				&& getNanaoLcd().hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_SETTING)) {
			ecoViewSenseAccess = new NanaoEcoViewSenseAccess(getNanaoLcd());
		}
		return ecoViewSenseAccess;
	}
	
	/**
	 * Returns the temperature of the front sensor, or null if it is not available.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final Long getFrontSensorTemperatureValue() throws ResourceException
	{
		Long tempValue = null;
		
		RegisterIdent registerIdent = RegisterIdent.NANAO_TEMPERATURE_SENSOR_VALUE;
		
		if (getNanaoLcd().hasRegister(registerIdent)){
			byte[] getValue = getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).read();
			
			// 0xFF in both bytes means no value
			if (getValue[4] != (byte)0xFF && getValue[5] != (byte)0xFF){
				tempValue = Converter.longFromByteArray(new byte[]{getValue[4], getValue[5]}, true);
			}
		}
		
		return tempValue;
	}
	
	public final Double getFrontTemperatureValueDuringCorr() throws ResourceException {
		return getAvailableTemperatureValueDuringCorr(false);
	}
	
	/**
	 * Returns whether the Ambient Light Cancel correction is enabled.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	public boolean getLambCencel() throws ResourceException {
		if( getNanaoLcd().hasRegister( RegisterIdent.NANAO_AMBIENT_LIGHT_CANCEL ) )
		{
			Long value = getNanaoLcd().getNumberRegister( RegisterIdent.NANAO_AMBIENT_LIGHT_CANCEL ).read();
			
			// Any nonzero register value counts as enabled.
			return value.longValue() != 0L;
		}
		
		return false;
	}
	
	@Override
	public final String getManufacturer() {
		return "EIZO";
	}

	/**
	 * Returns the measured CorrelationTable.
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final CorrelationTable getMeasuredCorrelationTable() throws ResourceException {
		CorrelationTable corrTable = null;
		
		// Provide correlation table for the integrated sensor
		// Case 1 : Case 2 is unsupported
		if ( (corrTable = getAvailableCorrelationTable(IDENT_CORR_MXYZ)) == null ){
			// Case 2 : Case 1 is unsupported
			if ( (corrTable = getAvailableCorrelationTable(IDENT_CORR_DATA_CONTROL)) == null ){
				System.err.println("Integrated front sensor doesn't support getting MeasuredCorrelationTableSize.");
			}
		}
		
		return corrTable;
	}
	
	
	/**
	 * Returns the measured CorrelationTable Size as a int value
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final int getMeasuredCorrelationTableSize() throws ResourceException {
		int measuredPoint = 0;
		
		// Pattern using NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ and NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ
		if (getNanaoLcd().hasRegister(IDENT_CORR_MXYZ)
				&& getNanaoLcd().hasRegister(IDENT_CORR_KXYZ)) {
			
			// Writing 0xFF in byte 2 asks each table for its point count, which comes back in byte
			// 3. Both mXYZ and kXYZ are queried the same way.
			byte[] data = new byte[41];
			data[2] = (byte) 0xFF;
	
			getNanaoLcd().getRegister(DefaultByteRegister.class, IDENT_CORR_MXYZ).write(data);
	
			byte[] readData_m = getNanaoLcd().getRegister(DefaultByteRegister.class, IDENT_CORR_MXYZ).read();
	
			getNanaoLcd().getRegister(DefaultByteRegister.class, IDENT_CORR_KXYZ).write(data);
	
			byte[] readData_k = getNanaoLcd().getRegister(DefaultByteRegister.class, IDENT_CORR_KXYZ).read();
	
			// The size is accepted only when both tables report the same count. Otherwise it stays
			// 0.
			if (readData_m[3] == readData_k[3]) {
				measuredPoint = readData_m[3] & 0xFF;
			} else {
				System.err.println("Measured point is different between mXYZ and kXYZ");
			}
		
		// Pattern using NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL
		} else if (getNanaoLcd().hasRegister(IDENT_CORR_DATA_CONTROL)) {
			// Measured point is defined to be 256
			measuredPoint = 256;
		}
		
		// Cannot provide correct number of measured points
		else {
			System.err.println("Integrated front sensor doesn't support getting MeasuredCorrelationTableSize.");
		}
	
		// 0 means the size is unknown, either because it is unsupported or because the two tables
		// disagree.
		return measuredPoint;
	}	
	
	@Override
	public MeasurementDeviceType getMeasurementDeviceType() {		
		return MeasurementDeviceType.INTEGRATED_FRONT_SENSOR;
	}
	
	public final String getMonitorName()
	{
		try
		{
			return getNanaoLcd().getDeviceType();
		}
		catch( ResourceException exp )
		{
			// Show error message to console
			System.err.println( exp.getMessage() );
			return null;
		}
	}
	
	public final Double getPanelTemperatureValueDuringCorr() throws ResourceException {
		return getAvailableTemperatureValueDuringCorr(true);
	}
	
	/**
	 * Returns the temperature of the sensor, or null if it is not available.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final Long getSensorTemperatureValue() throws ResourceException
	{
		Long tempValue = null;
		
		RegisterIdent registerIdent = RegisterIdent.NANAO_TEMPERATURE_SENSOR_VALUE;
		
		if (getNanaoLcd().hasRegister(registerIdent)){
			byte[] getValue = getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).read();
			
			// 0xFF in both bytes means no value
			if (getValue[2] != (byte)0xFF && getValue[3] != (byte)0xFF){
				tempValue = Converter.longFromByteArray(new byte[]{getValue[2], getValue[3]}, true);
			}
		}
		
		return tempValue;
	}
	
	@Override
	public String getSerialNumberString() throws ResourceException {
		
		return getSerialNumberStringOfMonitor();
	}

	public String getSerialNumberStringOfMonitor() throws ResourceException {

		return getNanaoLcd().getSerialNumberString();
	}
	
	/**
	 * Returns a Temperature Correction Table if it is supported by SEQUEL
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 * @return the  TemperatureCorrectionTable
	 */
	public final TemperatureCorrectionTable getTemperatureCorrectionTable() throws ResourceException
	{
		TemperatureCorrectionTable table = null;
		
        RegisterIdent ident = RegisterIdent.NANAO_REFERENCE_TEMPERATURE_OF_CORRECTION_DATA;
        DefaultByteRegister register = getNanaoLcd().getRegister(DefaultByteRegister.class, ident);
        
        if (getNanaoLcd().hasRegister(ident)){
        
	        int maxIndex = 0;
	        
	        // Request buffer for the count query: the index byte 2 set to 0xFF asks for the number
	        // of rows instead of a row.
	        byte[] setData = new byte[51];
	        setData[2] = (byte)0xFF;  // index
	
	        register.write(setData);
	
	        byte[] getData = register.read();
	
	        // If the monitor does not echo the 0xFF request marker in byte 2, the count query
	        // failed and null is returned.
	        if ( setData[2] != getData[2] ){
	        	return table;
	        }
	
	        // The row count arrives in byte 3 and is masked to stay unsigned, so it ranges from 0
	        // to 255. A count of 0 gives a table with empty arrays.
	        maxIndex = (int)getData[3] & 0x000000FF;
	        
	        double[] tmpCn = new double[maxIndex];
	        double[] tCn = new double[maxIndex];
	        double[] tmpUp = new double[maxIndex];
	        double[] tUp = new double[maxIndex];
	
	        for (int index = 0; index < maxIndex; index++) {
	        	// Each row request is all zeros except the row index in byte 3. This also clears
	        	// the 0xFF marker from the count query.
	        	Arrays.fill(setData, (byte)0);
	            setData[3] = (byte)index;
	
	            register.write(setData);
	
	            getData = register.read();
	
	            // A row whose index is not echoed is skipped, so its four entries stay 0.0.
	            if ( setData[3] != getData[3] ){
	            	continue;
	            }
	
	            // A row holds four 11-character ASCII numbers at offsets 4, 16, 28 and 40, a
	            // 12-byte stride. Text that does not parse throws NumberFormatException.
	            byte[]    temp_tmpCn = new byte[11];
	            System.arraycopy(getData, 4, temp_tmpCn, 0, temp_tmpCn.length);
	            tmpCn[index] = Double.parseDouble(new String(temp_tmpCn));
	            
	            byte[]    temp_tCn = new byte[11];
	            System.arraycopy(getData, 16, temp_tCn, 0, temp_tCn.length);
	            tCn[index] = Double.parseDouble(new String(temp_tCn));
	            
	            byte[]    temp_tmpUp = new byte[11];
	            System.arraycopy(getData, 28, temp_tmpUp, 0, temp_tmpUp.length);
	            tmpUp[index] = Double.parseDouble(new String(temp_tmpUp));
	
	            byte[]    temp_tUp = new byte[11];
	            System.arraycopy(getData, 40, temp_tUp, 0, temp_tUp.length);
	            tUp[index] = Double.parseDouble(new String(temp_tUp));
	        }
	        
	        table = new TemperatureCorrectionTable(tmpCn, tCn, tmpUp, tUp, maxIndex);
	        
        } else {
        	return table;
        }
        
        return table;
	}

	/**
	 * Returns the user sensor matrix data
	 */
	 
	public final double[][] getUserSensorMatrixData() throws ResourceException
    {
		double[][] matrixData = new double[3][3];
    	if (getNanaoLcd().hasRegister(RegisterIdent.NANAO_USER_SENSOR_MATRIX)){    		
            byte[] rawData = getNanaoLcd().getRegister(
            		DefaultByteRegister.class, RegisterIdent.NANAO_USER_SENSOR_MATRIX).read();
         
            byte[] value;
            int index = 1;
    		for (int i = 0; i < 3; i++){
    			for (int j = 0; j < 3; j++){
    				value = new byte[10];
                    // Nine 10-character ASCII numbers are read row-major at a 12-byte stride
                    // starting at offset 2. For example, entry 1 is at offset 2 and entry 9 at
                    // offset 98.
                    System.arraycopy(rawData, 2+(index-1)*12, value, 0, value.length);
                    matrixData[i][j] = Double.parseDouble(new String(value));
                    index++;
    			}
    		}
    		return matrixData;
        }
		// An unsupported register yields the all-zero 3x3 matrix, not null.
		System.err.println("Integrated front sensor doesn't support getting UserSensorMatrixData.");
		return matrixData;
    }
	

	/**
	 * Indicator if the feature is supported by the IFS or Sequel
	 * 
	 * Returns: True: feature supported
	 */
	@Override
	public final boolean isAvailableCapability(EizoMDevProperty property) {
		boolean result = false;
		try {

			// The lookup table turns the enum ordinal into the case number used below. Any
			// property without a case reports false.
			switch( $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$EizoMDevProperty()[property.ordinal()] ) 
			{
				case 1:
					result = this.getEcoViewSenseAccess() != null;					
					break;
					
				case 2:
					result = this.getNanaoLcd().hasRegister(
							RegisterIdent.NANAO_FRONT_ILLUMINANCE_SENSOR_VALUE);
					break;
					
				case 3:
					result = this.getNanaoLcd().hasRegister(
							RegisterIdent.NANAO_UPPER_ILLUMINANCE_SENSOR_VALUE);
					break;
					
				// These capabilities are always reported as available, without querying the
				// monitor.
				case 4:
				case 5:
				case 7:
					result = true;
					break;
					
				default:
					break;
			}
		} catch (ResourceException e) {
			result = false;
		}

		return result;
	}

	/**
	 * Indicator which device use native color system (xyY) or device pipeline
	 * (rgbw)
	 * 
	 * Returns: True : native color system
	 */
	
	@Override
	public boolean isColorDevice() {
		return true;
	}

	
	@Override
	public boolean isZeroCalibrationSupported() {
		return true;
	}

	@Override
	public final boolean isZeroCalibrationNeeded() throws ResourceException {
		return false;
	}

	/**
	 * Measures the sensor in high precision and with applied correlation tables
	 * that are provided by the LCD.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	@Override
	public final LuminanceValue measure() throws ResourceException {
		// The measure mode must be set before reading the measured value. If the mode is not
		// accepted, null is returned and nothing is read.
		if( !setMeasuredCommand( EizoMDevCapability.MeasureMode.MEASURE_MODE_XYZ ) )
			return null;
	
		return measureLuminance();
	}

	@Override
	public final CountValue measureCountValue() throws ResourceException {
		System.err.println("Integrated front sensor doesn't support measureCountValue.");
		return null;
	}

	/**
	 * Measures the illuminance of the front of the screen.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	@Override
	public final Double measureFrontIlluminance() throws ResourceException {
		
		RegisterIdent registerIdent = RegisterIdent.NANAO_FRONT_ILLUMINANCE_SENSOR_VALUE;
		
		if( !getNanaoLcd().hasRegister( registerIdent ) )
			return null;
        
        // Measure twice and return the bigger value
		Double firstMeasureValue = this.measureIlluminance(registerIdent);
		Double secondMeasureValue = this.measureIlluminance(registerIdent);
		
		// Null is returned only when both readings are null. Otherwise the larger non-null reading
		// is returned.
		if(firstMeasureValue == null){
			return secondMeasureValue;
		}else if(secondMeasureValue == null){
			return firstMeasureValue;
		}
		
		return firstMeasureValue > secondMeasureValue ? firstMeasureValue : secondMeasureValue;
		
	}

	@Override
	public final ColorLuminescence measureRGB() throws ResourceException {
		if (!setMeasuredCommand(MeasureMode.MEASURE_MODE_RGB)) {
			return null;
		}

		byte[] measuredValue = getNanaoLcd().getRegister(
				DefaultByteRegister.class, RegisterIdent.NANAO_GET_MEASURED_COLOR_VALUE).read();

		// The R, G and B values are parsed from offsets 2, 14 and 26, a 12-byte stride.
		double R = parseDoubleFromMeasuredValue(measuredValue, 2);
		double G = parseDoubleFromMeasuredValue(measuredValue, 14);
		double B = parseDoubleFromMeasuredValue(measuredValue, 26);

		return new ColorLuminescence(R, G, B);
	}
		
	/**
	 * Measures the illuminance of the top of the screen.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	@Override
	public final Double measureUpperIlluminance() throws ResourceException {
		
		RegisterIdent registerIdent = RegisterIdent.NANAO_UPPER_ILLUMINANCE_SENSOR_VALUE;
		
		if( !getNanaoLcd().hasRegister( registerIdent ) )
			return null;
        
        // Measure twice and return the bigger value
		Double firstMeasureValue = measureIlluminance(registerIdent);
		Double secondMeasureValue = measureIlluminance(registerIdent);
		
		// Null is returned only when both readings are null. Otherwise the larger non-null reading
		// is returned.
		if(firstMeasureValue == null){
			return secondMeasureValue;
		}else if(secondMeasureValue == null){
			return firstMeasureValue;
		}
		
		return firstMeasureValue > secondMeasureValue ? firstMeasureValue : secondMeasureValue;
		
	}

	@Override
	public final LuminanceValue measureWithNoCorrelation()
			throws ResourceException {
		if (!setMeasuredCommand(MeasureMode.MEASURE_MODE_NOCRR_XYZ)) {
			return null;
		}

		return measureLuminance();
	}

	/**
	 * Returns the measured IR value from IFS.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final double measuredIrValue() throws ResourceException {
		byte[] measuredValue = getNanaoLcd().getRegister(
				DefaultByteRegister.class, RegisterIdent.NANAO_GET_MEASURED_IR_VALUE).read();

		return parseDoubleFromMeasuredValue(measuredValue, 2);
	}

	/**
	 * Performs an dark current calibration for a zero calibration 
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	@Override
	public final void performZeroCalibration() throws ResourceException {
		// Checked only when assertions are enabled. With this device, isZeroCalibrationSupported
		// always returns true.
		assert isZeroCalibrationSupported() : "Internal Sequel type does not support Zero Calibration\n" +
				"The device must allways be tested for isZeroCalibrationSupported()\n" +
				"before calling this method.";
		doPerformDarkCurrentCalibration();
	}

	@Override
	public void resetDevice() {
	}
	
	/**
	 * Enable or cancell the Ambient Light Cancel correction
	 * 
	 * @param enable Enabler
	 * @return boolean value indicating if the settings were successfully set within the device.
	 * @throws ResourceException if there is a problem with the IO 
	 */
	public boolean setLambCencel(boolean enable) throws ResourceException {
		if( getNanaoLcd().hasRegister( RegisterIdent.NANAO_AMBIENT_LIGHT_CANCEL ) )
		{
			NumberRegister register = getNanaoLcd().getNumberRegister( RegisterIdent.NANAO_AMBIENT_LIGHT_CANCEL );
			
			Long setValue = enable ? (long) 1 : (long) 0;  
			
			register.write( setValue );
			
			// Wait before the read-back so the monitor has applied the new value.
			ThreadHelper.uninterruptableSleep( 100L );
			
			// True only if the register reads back the written 0 or 1.
			return register.read().equals( setValue );				
		}
		
		return false;
	}

	/**
	 * Set the sensor arm state
	 * 
	 */  
	@Override
	public boolean setArmed(boolean open) throws ResourceException {
		System.out.println("IFS doesn't support setArmed.");
		return false;
	}
	
	/**
	 * Write Brightness Correct Data to Sequel
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 * @param correctData
	 * @return boolean value indicating if the settings were successfully set within the device.
	 */
	public final boolean setBrightnessCorrectData(final BrightnessCorrectData correctData) throws ResourceException
	{	
		boolean result = false;
		
		RegisterIdent registerIdent = RegisterIdent.NANAO_HAMAPHOTO_USER_BRIGHTNESS_CORRECT_DATA;
        
		if (getNanaoLcd().hasRegister(registerIdent)){

			final DefaultByteRegister register =
				getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent);
	
			// correctData must not be null when the register exists. The 200 ms pause lets the
			// write settle before it is verified by comparing the raw bytes.
			register.write(correctData.getRawData());
	
			sleep(200L);
	
			if ( Arrays.equals(correctData.getRawData(), register.read()) )
				result = true;
        
		}
        
		return result;
	}
	
	/**
	 * Set the panel and front temperature value for the correlation temperature operation.
	 * Their values should be double value.
	 * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	public final boolean setCorrelationTemperature(final double panelTemperature, final double frontTemperature) throws ResourceException
	{
		boolean result = false;
		
		// The int cast truncates toward zero: 25.9 becomes 25 and -3.7 becomes -3.
		short panelSizeValue = (short)(int)panelTemperature;
		short frontSizeValue = (short)(int)frontTemperature;
		
		RegisterIdent registerIdent = RegisterIdent.NANAO_USER_CORRELATION_TEMPERATURE;
		
		if (getNanaoLcd().hasRegister(registerIdent)){
			
			// Layout: bytes 0-1 stay zero, bytes 2-3 hold the panel value and bytes 4-5 the front
			// value.
			byte[] setData = new byte[6];
			byte[] panelValueArray = Converter.shortToByteArray(panelSizeValue, true);
			byte[] frontValueArray = Converter.shortToByteArray(frontSizeValue, true);
			System.arraycopy(panelValueArray, 0, setData, 2, panelValueArray.length);
			System.arraycopy(frontValueArray, 0, setData, 4, panelValueArray.length);
			
			getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).write(setData);
			
			// Success means the whole 6-byte read-back, including the two zero bytes, matches what
			// was written.
			return Arrays.equals(setData,
					       getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).read());
			
		}
		
		return result;
	}
	
	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		LogHelper.info(this, "IntegratedFrontSensor#setDistanceMode is not supported!");
		
	}

	
	/**
	 * For Integrated Sensor Calibration
	 * Change the window status and the color of the display.
	 * HiddenAreaWindowStatusMode: ON/OFF
	 * ON: HiddenAreaWindowStatusMode: NORMAL/ANTIGHOSTING
     * 
	 * @throws ResourceException if there is a problem with the IO
	 */
	@Override
	public final boolean setIFSCalibrationWindow(final EizoMDevCapability.IFSWindowStatus status, 
			                                     final Color color) throws ResourceException {		
		RegisterIdent registerIdent = RegisterIdent.NANAO_CALPG_FOR_INTEGRATED;
        
        if(getNanaoLcd().hasRegister(registerIdent))        	
        {
        	byte[] command = new byte[4];
        	
            // WINDOW_OFF is sent as four zero bytes and ignores the colour. A null status falls
            // through to the else branch and is rejected there.
            if(status == EizoMDevCapability.IFSWindowStatus.WINDOW_OFF)
            {
            	getNanaoLcd().getRegister(
            			DefaultByteRegister.class, registerIdent).write(command);
            }
            else
            {
            	if(color == null || status == null)
            	{
            		System.err.println("The specified Color or HiddenAreaWindowStatus is null!");	        		
            		return false;
            	}
            	            	
            	// Byte 0 is 0x01 for WINDOW_NORMAL and 0xFF for any other on-state, followed by
            	// the RGB bytes.
            	command[0] = (status == EizoMDevCapability.IFSWindowStatus.WINDOW_NORMAL) ? (byte)0x01 : (byte)0xFF;
            	command[1] = (byte) color.getRed();
                command[2] = (byte) color.getGreen();
            	command[3] = (byte) color.getBlue();
            	
            	getNanaoLcd().getRegister(
            			DefaultByteRegister.class, registerIdent).write(command);
            }
            
            // Give the monitor time to apply the command before it is read back for comparison.
            sleep(100L);
            
            byte[] afterCommand = getNanaoLcd().getRegister(
            		DefaultByteRegister.class, registerIdent).read();
            
            // True only if the register reads back exactly the command that was written.
            return Arrays.equals(command, afterCommand);
        }
        
		System.err.println("This monitor unsupport CAL PG for integrated command.");
		
        return false;
    }
	

  public final boolean setMeasuredCorrelationTable(CorrelationTable corrTable)
    throws ResourceException
  {
    boolean result = false;
    if ((getNanaoLcd().hasRegister(this.IDENT_CORR_MXYZ)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_KXYZ)))
    {
      // A table with fewer entries than the monitor currently stores is rejected, and false is
      // returned.
      if (getMeasuredCorrelationTableSize() <= corrTable.getTableSize()) {
        // The MXYZ/KXYZ register pair takes precedence over the correlation data registers. KXYZ
        // is not written if writing MXYZ fails.
        result = (setCorrTable(corrTable, this.IDENT_CORR_MXYZ)) && (setCorrTable(corrTable, this.IDENT_CORR_KXYZ));
      } else {
        System.err.println("The specified table size is shorter than length of stored data.");
      }
    }
    else if ((getNanaoLcd().hasRegister(this.IDENT_CORR_DATA_CONTROL)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_DATA)))
    {
      if (getMeasuredCorrelationTableSize() <= corrTable.getTableSize()) {
        result = setHamaPhotoCorrelationData(corrTable);
      } else {
        System.err.println("The specified table size is shorter than length of stored data.");
      }
    }
    else
    {
      System.err.println("This IFS doesn't support setMeasuredCorrelationTable method.");
    }
    return result;
  }
  
  public final boolean setUserSensorMatrixData(double[][] matrixData)
    throws ResourceException
  {
    boolean result = false;
    if (getNanaoLcd().hasRegister(RegisterIdent.NANAO_USER_SENSOR_MATRIX))
    {
      // The buffer is 2 leading bytes plus nine 11-character fields each followed by a comma,
      // except the ninth: 2 + 9 * 12 - 1 = 109. matrixData must be at least 3 x 3 or the loop
      // throws.
      byte[] setData = new byte[109];
      int index = 1;
      // Each matrix element is written as 11 ASCII characters ('0'-padded), separated by commas.
      for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++)
        {
          byte[] value = new byte[11];
          // The field is pre-filled with ASCII '0' and the digits are copied over its start, so
          // 0.5 is sent as "0.500000000". Strings longer than 11 characters are cut to 11.
          Arrays.fill(value, (byte)48);
          BigDecimal bigDecimal = BigDecimal.valueOf(matrixData[i][j]);
          byte[] elementData = bigDecimal.toPlainString().getBytes();
          int copyLength = elementData.length > 11 ? 11 : elementData.length;
          System.arraycopy(elementData, 0, value, 0, copyLength);
          System.arraycopy(value, 0, setData, 2 + (index - 1) * 12, value.length);
          if ((i != 2) || (j != 2)) {
            // With index starting at 1, field k occupies bytes 2+(k-1)*12 to 12+(k-1)*12 and its
            // comma goes at 13+(k-1)*12. Element (2,2) gets no comma, so the last write stays
            // inside the 109 bytes.
            setData[(13 + (index - 1) * 12)] = 44;
          }
          index++;
        }
      }
      getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_USER_SENSOR_MATRIX).write(setData);
      result = true;
    }
    else
    {
      System.err.println("Integrated front sensor doesn't support getting UserSensorMatrixData.");
    }
    return result;
  }
  
  protected void sleep(long millis)
  {
    ThreadHelper.uninterruptableSleep(millis);
  }
  
  @Override
  protected boolean doCheckConnection()
  {
    if (getNanaoLcd() == null) {
      return false;
    }
    return getNanaoLcd().checkConnection();
  }
  
  @Override
  protected Collection<DistanceMode> doGetSupportedDistanceModes()
  {
    Set<DistanceMode> modes = new HashSet<>();
    // Only surface measurement is offered.
    modes.add(DistanceMode.SURFACE);
    return modes;
  }
  
  @Override
  protected Collection<MonitorTechnology> doGetSupportedMonitorTechnologies()
  {
    return Arrays.asList(new MonitorTechnology[] { MonitorTechnology.LCD });
  }
  
  protected final void doPerformDarkCurrentCalibration()
    throws ResourceException
  {
    RegisterIdent registerIdentZeroCalib = RegisterIdent.NANAO_ZERO_CALIBRATION;
    if (!getNanaoLcd().hasRegister(registerIdentZeroCalib)) {
      System.err.println("This monitor unsupport zero calibration command.");
    } else {
      byte[] command = new byte[4];
      getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdentZeroCalib).write(command);
      if (waitCommandSuccessWithCalib())
      {
        byte[] value = getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdentZeroCalib).read();
        // A zero in byte 2 of the readback means success. The outcome is only printed, and nothing
        // is printed if waiting for the command fails.
        if (value[2] == 0) {
          System.out.println("Zero calibration suceeded.");
        } else {
          System.out.println("Zero calibration failed.");
        }
      }
    }
  }
  
  protected NanaoLcd getNanaoLcd()
  {
    // Only doCheckConnection checks this result for null. Every other caller dereferences it and
    // so requires the monitor to be set.
    if (this.nanaoLcdMonitor == null)
    {
      System.err.println("NanaoLcd object is null!");
      return null;
    }
    return this.nanaoLcdMonitor;
  }
  
  private CorrelationTable getAvailableCorrelationTable(RegisterIdent registerIdent)
    throws ResourceException
  {
    CorrelationTable corrTable = null;
    switch ($SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent()[registerIdent.ordinal()])
    {
    case 524: 
      // Each source is used only if its companion register also exists. Any other ident, or a
      // missing register, yields null.
      if ((getNanaoLcd().hasRegister(registerIdent)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_KXYZ))) {
        corrTable = getReferenceCorrelationData();
      }
      break;
    case 530: 
      if ((getNanaoLcd().hasRegister(registerIdent)) && (getNanaoLcd().hasRegister(this.IDENT_CORR_DATA))) {
        corrTable = getHamaPhotoCorrelationData();
      }
      break;
    }
    return corrTable;
  }
  
  private Double getAvailableTemperatureValueDuringCorr(boolean panel)
    throws ResourceException
  {
    Double temp = null;
    if (getNanaoLcd().hasRegister(RegisterIdent.NANAO_USER_CORRELATION_TEMPERATURE))
    {
      byte[] readData = getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_USER_CORRELATION_TEMPERATURE).read();
      // panel selects bytes 2-3, otherwise bytes 4-5. Null when the monitor lacks the temperature
      // register.
      temp = Double.valueOf(panel ? Converter.longFromByteArray(new byte[] { readData[2], readData[3] }, true) * 1.0D : Converter.longFromByteArray(new byte[] { readData[4], readData[5] }, true) * 1.0D);
    }
    return temp;
  }
  
  private CorrelationTable getHamaPhotoCorrelationData()
    throws ResourceException
  {
    CorrelationTable corrTable = null;
    int tableSize = getMeasuredCorrelationTableSize();
    if (tableSize != 0)
    {
      // These arrays are fixed at 256 entries, so a tableSize above 256 overflows them.
      int[] grayScale = new int[256];
      double[] maxCoefficient = new double[3];
      double[] maxMeasuredValue = new double[3];
      double[] ratioX = new double[256];
      double[] ratioY = new double[256];
      double[] ratioZ = new double[256];
      double[] mX = new double[256];
      double[] mY = new double[256];
      double[] mZ = new double[256];
      byte[] rawGraystep;
      if (isSupportForHamaphoto(SupportCommandIdent.GRAYSCALE))
      {
        rawGraystep = getRawCorrData(SupportCommandIdent.GRAYSCALE);
        if (rawGraystep != null) {
          for (int index = 0; index < rawGraystep.length; index++) {
            grayScale[index] = (rawGraystep[index] & 0xFF);
          }
        }
      }
      byte[] rawMaxCoefficientForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA))
      {
        rawMaxCoefficientForUser = getRawCorrData(SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA);
        if (rawMaxCoefficientForUser != null)
        {
          byte[] tempX = new byte[11];
          System.arraycopy(rawMaxCoefficientForUser, 0, tempX, 0, tempX.length);
          // The 35-byte block holds three 11-character decimal strings at offsets 0, 12 and 24.
          maxCoefficient[0] = Double.parseDouble(new String(tempX));
          byte[] tempY = new byte[11];
          System.arraycopy(rawMaxCoefficientForUser, 12, tempY, 0, tempY.length);
          maxCoefficient[1] = Double.parseDouble(new String(tempY));
          byte[] tempZ = new byte[11];
          System.arraycopy(rawMaxCoefficientForUser, 24, tempZ, 0, tempZ.length);
          maxCoefficient[2] = Double.parseDouble(new String(tempZ));
        }
      }
      byte[] rawMaxMeasuredValueForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA))
      {
        rawMaxMeasuredValueForUser = getRawCorrData(SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA);
        if (rawMaxMeasuredValueForUser != null)
        {
          byte[] tempX = new byte[11];
          System.arraycopy(rawMaxMeasuredValueForUser, 0, tempX, 0, tempX.length);
          maxMeasuredValue[0] = Double.parseDouble(new String(tempX));
          byte[] tempY = new byte[11];
          System.arraycopy(rawMaxMeasuredValueForUser, 12, tempY, 0, tempY.length);
          maxMeasuredValue[1] = Double.parseDouble(new String(tempY));
          byte[] tempZ = new byte[11];
          System.arraycopy(rawMaxMeasuredValueForUser, 24, tempZ, 0, tempZ.length);
          maxMeasuredValue[2] = Double.parseDouble(new String(tempZ));
        }
      }
      byte[] rawCoefficientForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA))
      {
        rawCoefficientForUser = getRawCorrData(SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA);
        if (rawCoefficientForUser != null) {
          for (int i = 0; i < tableSize; i++)
          {
            byte[] tempArray = new byte[2];
            System.arraycopy(rawCoefficientForUser, 6 * i + 0, tempArray, 0, tempArray.length);
            // Each entry is 6 bytes (X, Y, Z as 2 bytes each), so a 96-byte block holds 16
            // entries. The 16-bit value is a fraction of the maximum. Example: raw 32768 with
            // maxCoefficient 2.0 gives 2.0 * 32768 / 65535 ≈ 1.00002. The maxima must already be
            // read, or every ratio is 0.
            ratioX[i] = (maxCoefficient[0] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawCoefficientForUser, 6 * i + 2, tempArray, 0, tempArray.length);
            ratioY[i] = (maxCoefficient[1] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawCoefficientForUser, 6 * i + 4, tempArray, 0, tempArray.length);
            ratioZ[i] = (maxCoefficient[2] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
          }
        }
      }
      byte[] rawMeasuredValueForUser;
      if (isSupportForHamaphoto(SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA))
      {
        rawMeasuredValueForUser = getRawCorrData(SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA);
        if (rawMeasuredValueForUser != null) {
          for (int i = 0; i < tableSize; i++)
          {
            byte[] tempArray = new byte[2];
            System.arraycopy(rawMeasuredValueForUser, 6 * i + 0, tempArray, 0, tempArray.length);
            mX[i] = (maxMeasuredValue[0] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawMeasuredValueForUser, 6 * i + 2, tempArray, 0, tempArray.length);
            mY[i] = (maxMeasuredValue[1] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
            System.arraycopy(rawMeasuredValueForUser, 6 * i + 4, tempArray, 0, tempArray.length);
            mZ[i] = (maxMeasuredValue[2] * (Converter.longFromByteArray(tempArray, true) / 65535.0D));
          }
        }
      }
      corrTable = new CorrelationTable(grayScale, maxMeasuredValue[0], maxMeasuredValue[1], maxMeasuredValue[2], mX, mY, mZ, maxCoefficient[0], maxCoefficient[1], maxCoefficient[2], ratioX, ratioY, ratioZ, tableSize);
    }
    return corrTable;
  }
  
  private int getMaxIndexForHamaphoto()
    throws ResourceException
  {
    int maxIndex = 0;
    if (getNanaoLcd().hasRegister(this.IDENT_CORR_DATA_CONTROL))
    {
      byte[] setData = new byte[4];
      // 0xFF in byte 2 asks for the block count. The reply must echo 0xFF and carry a non-zero
      // count in byte 3. After 10 tries about 200 ms apart, 0 is returned.
      setData[2] = -1;
      DefaultByteRegister registerForControl = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_DATA_CONTROL);
      registerForControl.write(setData);
      // Poll until the monitor echoes the request and reports a non-zero block count.
      for (int i = 0; i < 10; i++)
      {
        byte[] getData = registerForControl.read();
        if ((getData[2] == setData[2]) && ((getData[3] & 0xFF) != 0))
        {
          maxIndex = getData[3] & 0xFF;
          break;
        }
        sleep(200L);
      }
    }
    return maxIndex;
  }
  
  private byte[] getRawCorrData(SupportCommandIdent commandIdent)
    throws ClassCastException, ResourceException
  {
    DefaultByteRegister registerForSet = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_DATA_CONTROL);
    DefaultByteRegister registerForGet = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_DATA);
    boolean result = false;
    byte[] returnValue = new byte[0];
    switch ($SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent()[commandIdent.ordinal()])
    {
    case 1: 
    {
      byte[] setData = new byte[4];
      setData[2] = commandIdent.getCommandNum();
      if (setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL))
      {
        byte[] getData = registerForGet.read();
        returnValue = new byte[256];
        System.arraycopy(getData, 2, returnValue, 0, returnValue.length);
        result = true;
      }
      break;
    }
    case 2: 
    case 3: 
    case 6: 
    case 7: 
    {
      byte[] setData = new byte[4];
      setData[2] = commandIdent.getCommandNum();
      if (setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL))
      {
        byte[] getData = registerForGet.read();
        returnValue = new byte[35];
        System.arraycopy(getData, 2, returnValue, 0, returnValue.length);
        result = true;
      }
      break;
    }
    case 4: 
    case 5: 
    case 8: 
    case 9: 
    {
      // Data is read in blocks of 96 bytes, one block per index.
      int maxIndex = getMaxIndexForHamaphoto();
      if (maxIndex > 0)
      {
        byte[] setData = new byte[4];
        setData[2] = commandIdent.getCommandNum();
        registerForSet.write(setData);
        if (setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL))
        {
          // Each index selects one 96-byte block through byte 3 of the control data. A block that
          // fails to confirm ends the loop, and the remaining bytes stay zero, but the array is
          // still returned.
          returnValue = new byte[96 * maxIndex];
          for (int index = 0; index < maxIndex; index++)
          {
            setData = new byte[4];
            setData[2] = commandIdent.getCommandNum();
            setData[3] = ((byte)index);
            if (!setDataForHamaphoto(setData, this.IDENT_CORR_DATA_CONTROL)) {
              break;
            }
            byte[] getData = registerForGet.read();
            System.arraycopy(getData, 2, returnValue, index * 96, 96);
          }
          result = true;
        }
      }
      break;
    }
    }
    // Null means the command was not confirmed or is not handled by this switch. An empty result
    // is never returned.
    return result ? returnValue : null;
  }
  
  private CorrelationTable getReferenceCorrelationData()
    throws ResourceException
  {
    CorrelationTable corrTable = null;
    int tableSize = getMeasuredCorrelationTableSize();
    if (tableSize != 0)
    {
      // The same request, with the entry index in byte 3, is written to MXYZ and then to KXYZ.
      // Each reply carries the gray step in byte 4 and 11-character values at offsets 6, 18 and
      // 30.
      byte[] setData = new byte[41];
      setData[2] = 0;
      int[] grayStep = new int[tableSize];
      double[] mX = new double[tableSize];
      double[] mY = new double[tableSize];
      double[] mZ = new double[tableSize];
      double[] kX = new double[tableSize];
      double[] kY = new double[tableSize];
      double[] kZ = new double[tableSize];
      for (int index = 0; index < tableSize; index++)
      {
        setData[3] = ((byte)index);
        getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_MXYZ).write(setData);
        byte[] readData = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_MXYZ).read();
        grayStep[index] = (readData[4] & 0xFF);
        byte[] tempX = new byte[11];
        System.arraycopy(readData, 6, tempX, 0, tempX.length);
        mX[index] = Double.parseDouble(new String(tempX));
        byte[] tempY = new byte[11];
        System.arraycopy(readData, 18, tempY, 0, tempY.length);
        mY[index] = Double.parseDouble(new String(tempY));
        byte[] tempZ = new byte[11];
        System.arraycopy(readData, 30, tempZ, 0, tempZ.length);
        mZ[index] = Double.parseDouble(new String(tempZ));
        Arrays.fill(readData, (byte)0);
        getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_KXYZ).write(setData);
        readData = getNanaoLcd().getRegister(DefaultByteRegister.class, this.IDENT_CORR_KXYZ).read();
        Arrays.fill(tempX, (byte)0);
        System.arraycopy(readData, 6, tempX, 0, tempX.length);
        kX[index] = Double.parseDouble(new String(tempX));
        Arrays.fill(tempY, (byte)0);
        System.arraycopy(readData, 18, tempY, 0, tempY.length);
        kY[index] = Double.parseDouble(new String(tempY));
        Arrays.fill(tempZ, (byte)0);
        System.arraycopy(readData, 30, tempZ, 0, tempZ.length);
        kZ[index] = Double.parseDouble(new String(tempZ));
      }
      corrTable = new CorrelationTable(grayStep, mX, mY, mZ, kX, kY, kZ, tableSize);
    }
    return corrTable;
  }
  
  private Double measureIlluminance(RegisterIdent registerIdent)
    throws ResourceException
  {
    byte[] command = new byte[6];
    getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).write(command);
    byte[] measuredValue = new byte[6];
    int count = 0;
    double illuminanceValue = 0.0D;
    while (true)
    {
      measuredValue = getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).read();
      // An all-0xFF payload means the monitor has no reading, and null is returned at once.
      if (Arrays.equals(measuredValue, new byte[] { 0, 0, -1, -1, -1, -1 })) {
        return null;
      }
      // Integer part in bytes 2-3, hundredths in bytes 4-5 (little endian).
      illuminanceValue = (((measuredValue[3] & 0xFF) << 8 | measuredValue[2] & 0xFF) + 0.01D * ((measuredValue[5] & 0xFF) << 8 | measuredValue[4] & 0xFF));
      // A zero reading is retried at most five times, 200 ms apart, giving up to six reads. After
      // that, 0.0 is returned rather than null.
      if ((illuminanceValue > 0.0D) || (count >= 5)) {
        break;
      }
      count++;
      sleep(200L);
    }
    return Double.valueOf(illuminanceValue);
  }

	private LuminanceValue measureLuminance() throws ResourceException {
		byte[] measuredValue = getNanaoLcd().getRegister(DefaultByteRegister.class, 
			RegisterIdent.NANAO_GET_MEASURED_COLOR_VALUE).read();

		// The fields start 12 bytes apart, at 2, 14 and 26, matching the value/comma layout used
		// when writing.
		double X = parseDoubleFromMeasuredValue(measuredValue, 2);
		double Y = parseDoubleFromMeasuredValue(measuredValue, 14);
		double Z = parseDoubleFromMeasuredValue(measuredValue, 26);

		if (X == 0 && Y == 0 && Z == 0) {
			return LuminanceValue.createInvalidValue();
		}

		// These are chromaticity coordinates. For example, X=30, Y=40, Z=30 gives x=0.3 and y=0.4.
		double x = X / (X + Y + Z);
		double y = Y / (X + Y + Z);
		
		return new LuminanceValue(Y, x, y);
	}

	/**
	 * The field is ASCII decimal text. All-zero bytes mean no value and give 0; any other
	 * non-numeric text makes Double.parseDouble throw NumberFormatException.
	 */
	private double parseDoubleFromMeasuredValue(byte[] measuredValue, int fromPos) {
		byte[] arrayValue = new byte[XYZ_MEASURED_SIZE];
		System.arraycopy(measuredValue, fromPos, arrayValue, 0, XYZ_MEASURED_SIZE);
		if (Arrays.equals(arrayValue, new byte[XYZ_MEASURED_SIZE])) {
			return 0;
		}
		return Double.parseDouble(new String(arrayValue));
	}

	/** 
	 * Set the correlation table data to the device.
	 *
	 * @param corrTable Correlation table
	 * @param ident Register of corrDataMode or corrCoefficientMode
	 * @return True if all setting is success.
	 * @throws ResourceException nano exception occurred in nanao library.
	 */
	private boolean setCorrTable(CorrelationTable corrTable, RegisterIdent ident) throws ResourceException {
		Boolean mxyz = null;
		// Any register other than the two correlation modes returns false before anything is
		// written.
		switch ($SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent()[ident.ordinal()]) {
			case 524: // Set the measured tristimulus values to correlation data
				mxyz = true;
				break;
			case 525: // Set the correlation-coefficients to correlation data
				mxyz = false;
				break;
			default:
				return false;
		}
		
		for(int index = 0; index < corrTable.getTableSize(); index++) {
			// The layout is a 2-byte header, then count, index, grayscale step and comma. After
			// these come three 11-character values at offsets 6, 18 and 30, with commas at 17 and
			// 29. The last value ends at 30 + 11 = 41.
			byte[] setValue = new byte[41];
			setValue[2] = 1;														// number
			setValue[3] = (byte)index;												// index of setting data
			// The cast keeps only the low 8 bits of the grayscale step.
			setValue[4] = (byte)corrTable.getGrayscaleSteps()[index];							// grayscale value
			setValue[5] = 44; 														// comma
			if(mxyz) {
				setDoubleValueToByteArray(corrTable.get_mX()[index], setValue, 6, 11);	// COR X
				setDoubleValueToByteArray(corrTable.get_mY()[index], setValue, 18, 11);	// COR Y
				setDoubleValueToByteArray(corrTable.get_mZ()[index], setValue, 30, 11);	// COR Z
			} else {
				setDoubleValueToByteArray(corrTable.get_ratioX()[index], setValue, 6, 11);	// COR X
				setDoubleValueToByteArray(corrTable.get_ratioY()[index], setValue, 18, 11);	// COR Y
				setDoubleValueToByteArray(corrTable.get_ratioZ()[index], setValue, 30, 11);	// COR Z
			}

			setValue[17] = 44; // comma
			setValue[29] = 44; // comma
			getNanaoLcd().getRegister(DefaultByteRegister.class, ident).write(setValue); // Write the entry to the register
		}
		return true;
	}


	/**
	 *	Set data to the device register and verify it by reading it back.
	 *
	 *	@param setData setdata.
	 * @param ident RegisterIdent of correlation data or correlation data control.
	 *	@return If <code>true</code>, set data success, otherwise <code>false</code>.
	 * @throws ClassCastException Thrown by the register lookup.
	 * @throws ResourceException Nano library exception.
	 */
	private boolean setDataForHamaphoto(byte[] setData, RegisterIdent ident) throws ClassCastException, ResourceException{
		boolean result = false;
		int length = 0;

		switch ($SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent()[ident.ordinal()]) {
			case 530:
				length = 4; 
				break;
			case 531:
				length = 258;
				break;
			default:
				System.err.println("Invalid RegisterIdent was specified."); 
				return result;
		}

		// The data must match the register's fixed size: 4 bytes for the control register and 258
		// for the data register.
		if (setData == null || setData.length != length) {
			return result;
		}

		DefaultByteRegister registerForControl = getNanaoLcd().getRegister(DefaultByteRegister.class, ident);
		registerForControl.write(setData);
		// The register is read back up to 10 times, 200 ms apart, which is about 2 seconds. The
		// write counts as applied only once the device echoes the same bytes.
		for(int i = 0; i < 10; i++) {
			if(Arrays.equals(setData, registerForControl.read())) {
				result = true;
				break;
			}
			sleep(200L);
		}

		return result;
	}


	/**
	 * Convert from double to byteArray.
	 * 
	 * @param value Value to be converted.
	 * @param byteArray destination byte array.
	 * @param startpos start position of byteArray.
	 * @param maxLength maximum length of the written value.
	 */
	private void setDoubleValueToByteArray(double value, byte[] byteArray, int startpos, int maxLength) {

		// The value is written as fixed-width text padded on the right with '0' and cut to
		// maxLength. For example, 1.5 becomes "1.500000000" for a width of 11. toPlainString keeps
		// exponent notation out of the text, so 1e-9 is written as "0.000000001".
		byte[] tempValue = new byte[maxLength];
		Arrays.fill(tempValue, (byte)'0'); // Initialize
		BigDecimal bigDecimal = BigDecimal.valueOf(value);
		byte[] setArray = bigDecimal.toPlainString().getBytes();

		// Mask
		int copyLength = setArray.length > maxLength ? maxLength : setArray.length;
		if (copyLength <= byteArray.length) {
			System.arraycopy(setArray, 0, tempValue, 0, copyLength);

			System.arraycopy(tempValue, 0 , byteArray, startpos, tempValue.length);
		} else {
			System.err.println("The specified byteArray length is shorter than converted byteArray length.");
		}
	}


	/**
	 * Set the correlation data to the device.
	 * @param corrTable An object which has the correlation data.
	 * @return If <code>true</code>, all set data is success.
	 * @throws ResourceException Nano library exception.
	 */
	private boolean setHamaPhotoCorrelationData(CorrelationTable corrTable)  throws ResourceException {
		// The result stays true when corrTable is null or the device supports none of the
		// commands.
		boolean result = true;
		if (corrTable != null) {
			byte[] setDataForControl = new byte[4];
			byte[] setData = new byte[258];

			if (isSupportForHamaphoto(SupportCommandIdent.GRAYSCALE)) {
				// Set grayscale data to NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL.
				if (setDataForHamaphoto(setDataForControl, IDENT_CORR_DATA_CONTROL)) {
					// Set grayscale data to NANAO_HAMAPHOTO_CORRELATION_DATA. 
					for (int i = 0 ; i < corrTable.getTableSize() ; i++) {
						// Each grayscale step takes one byte, starting after the 2-byte header.
						setData[i + 2] = (byte)corrTable.getGrayscaleSteps()[i];
					}
					if(!setDataForHamaphoto(setData, IDENT_CORR_DATA)) {
						result = false;
					}
				}
			}

			if (isSupportForHamaphoto(SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA)) { // Set the maximum correlation-coefficients
				// The control and data buffers are shared by every section, so each section clears
				// them before use.
				Arrays.fill(setDataForControl, (byte)0);
				setDataForControl[2] = SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA.getCommandNum();
				
				// Set command data to NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL
				if (setDataForHamaphoto(setDataForControl, IDENT_CORR_DATA_CONTROL)) {
					// Set all maximum ratio values to NANAO_HAMAPHOTO_CORRELATION_DATA 
					// format : <RATIO_X><,><RATIO_Y><,><RATIO_Z>
					Arrays.fill(setData, (byte)0);
					setDoubleValueToByteArray(corrTable.get_MaxRatioX(), setData, 2, 11);
					setData[13] = 44; // comma
					setDoubleValueToByteArray(corrTable.get_MaxRatioY(), setData, 14, 11);
					setData[25] = 44; // comma
					setDoubleValueToByteArray(corrTable.get_MaxRatioZ(), setData, 26, 11);
					if(!setDataForHamaphoto(setData, IDENT_CORR_DATA)) {
						result = false;
					}
				}
			}

			if (isSupportForHamaphoto(SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA)) { // Set the maximum measured tristimulus values
				Arrays.fill(setDataForControl, (byte)0);
				setDataForControl[2] = SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA.getCommandNum();
				
				// Set command data to NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL
				if (setDataForHamaphoto(setDataForControl, IDENT_CORR_DATA_CONTROL)) {
					// Set all maximum measured values to NANAO_HAMAPHOTO_CORRELATION_DATA.
					// format : <MEASURED_X><,><MEASURED_Y><,><MEASURED_Z>
					Arrays.fill(setData, (byte)0);
					setDoubleValueToByteArray(corrTable.get_Max_mX(), setData, 2, 11);
					setData[13] = 44;
					setDoubleValueToByteArray(corrTable.get_Max_mY(), setData, 14, 11);
					setData[25] = 44;
					setDoubleValueToByteArray(corrTable.get_Max_mZ(), setData, 26, 11);
					if(!setDataForHamaphoto(setData, IDENT_CORR_DATA)) {
						result = false;
					}
				}
			}

			if (isSupportForHamaphoto(SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA)
				&& corrTable.get_ratioX() != null && corrTable.get_ratioY() != null && corrTable.get_ratioZ() != null){ // Set the ratio-coefficient data(double) to correlation data(uint16)
				// Clearing the buffer keeps bytes left by earlier sections out of the first block.
				Arrays.fill(setData, (byte)0);
				Arrays.fill(setDataForControl, (byte)0);

				setDataForControl[2] = SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA.getCommandNum();

				int pos = 2; // pos : correlation data start pos.
				int count = 0; // command count
				// Validate the error cases (division by zero)
				double maxRatioX = corrTable.get_MaxRatioX() != 0.0 ? corrTable.get_MaxRatioX() : 1e-09;
				double maxRatioY = corrTable.get_MaxRatioY() != 0.0 ? corrTable.get_MaxRatioY() : 1e-09;
				double maxRatioZ = corrTable.get_MaxRatioZ() != 0.0 ? corrTable.get_MaxRatioZ() : 1e-09;
				for(int index = 0; index < corrTable.getTableSize(); index++) {
					// Each value is scaled against its maximum to fill an unsigned 16-bit field.
					// The short cast keeps the bit pattern, so 0.5 of the maximum gives 32767 and
					// the maximum itself gives 65535, which becomes (short)-1 and is sent as bytes
					// 0xFF 0xFF.
					System.arraycopy(Converter.shortToByteArray((short)(corrTable.get_ratioX()[index] * 65535 / maxRatioX), true), 0, setData, pos + 0, 2);
					System.arraycopy(Converter.shortToByteArray((short)(corrTable.get_ratioY()[index] * 65535 / maxRatioY), true), 0, setData, pos + 2, 2);
					System.arraycopy(Converter.shortToByteArray((short)(corrTable.get_ratioZ()[index] * 65535 / maxRatioZ), true), 0, setData, pos + 4, 2);
						
					pos += 6;
					// A block holds 16 entries of 6 bytes, since 2 + 16 * 6 = 98. A full block is
					// sent with its block number in control byte 3, and then pos restarts at 2.
					// Later entries overwrite all six bytes of their slot, so the buffer needs no
					// clearing between blocks.
					if (pos == 98) {
						setDataForControl[3] = (byte)count;

						// Set command for the next data
						if (setDataForHamaphoto(setDataForControl, IDENT_CORR_DATA_CONTROL) 
							&& setDataForHamaphoto(setData, IDENT_CORR_DATA)) {
							pos = 2;
							count++;
						} else {
							result = false;
							break;
						}
					}
				}
			}

			if (isSupportForHamaphoto(SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA)
				&& corrTable.get_mX() != null && corrTable.get_mY() != null && corrTable.get_mZ() != null){ // Set the tristimulus values(double) to correlation data(uint16)
				Arrays.fill(setData, (byte)0);
				Arrays.fill(setDataForControl, (byte)0);

				setDataForControl[2] = SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA.getCommandNum();

				int pos = 2; // pos : correlation data start pos.
				int count = 0; // command count
				// Validate the error cases (division by zero)
				double max_mX = corrTable.get_Max_mX() != 0.0 ? corrTable.get_Max_mX() : 1e-09;
				double max_mY = corrTable.get_Max_mY() != 0.0 ? corrTable.get_Max_mY() : 1e-09;
				double max_mZ = corrTable.get_Max_mZ() != 0.0 ? corrTable.get_Max_mZ() : 1e-09;
				for(int index = 0; index < corrTable.getTableSize(); index++) {
					System.arraycopy(Converter.shortToByteArray((short)(corrTable.get_mX()[index] * 65535 / max_mX), true), 0, setData, pos + 0, 2);
					System.arraycopy(Converter.shortToByteArray((short)(corrTable.get_mY()[index] * 65535 / max_mY), true), 0, setData, pos + 2, 2);
					System.arraycopy(Converter.shortToByteArray((short)(corrTable.get_mZ()[index] * 65535 / max_mZ), true), 0, setData, pos + 4, 2);

					pos += 6;
					if (pos == 98) {
						setDataForControl[3] = (byte)count;

						// Set command for the next data
						if (setDataForHamaphoto(setDataForControl, IDENT_CORR_DATA_CONTROL) 
							&& setDataForHamaphoto(setData, IDENT_CORR_DATA)) {
							pos = 2;
							count++;
						} else {
							result = false;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	
	/**
	 *	Send the color measure command and wait for its result.
	 *
	 *	@param measureMode Color measure mode.
	 * 	@return If <code>false</code>, the param is invalid, otherwise return result.
	 * 	@throws ResourceException Nano library exception.
	 */
	private boolean setMeasuredCommand(MeasureMode measureMode) throws ResourceException
	{
		RegisterIdent registerIdent = RegisterIdent.NANAO_START_COLOR_MEASURE;
		if(!getNanaoLcd().hasRegister(registerIdent))
		{
			return false;
		}

		byte[] command = new byte[4];
		
		// Only three measure modes map to a command byte; every other mode returns false without
		// writing.
		switch ($SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$MeasureMode()[measureMode.ordinal()]) {
		case 1:
			command[2] = 0x00;
			break;
		case 2:
			command[2] = 0x01;
			break;
		case 4:
			command[2] = 0x03;
			break;
		default:
			// Does not support other measure mode.
			return false;
		}
		getNanaoLcd().getRegister(DefaultByteRegister.class, registerIdent).write(command);
		
		// The device gets a short pause before the first poll of the measure register.
		sleep(100);		
		return waitCommandSuccessWithMeasure(command);
	}
	
	private void setNanaoLcd(NanaoLcd newNanaoLcd){
		this.nanaoLcdMonitor = newNanaoLcd;
	}

	/**
	 * Confirm that IFS supports the specified command.
	 * @param commandIdent Find the target of supported command.
	 * @return THe true if IFS supports the command.
	 * @throws ResourceException Nano library exception.
	 */
	private boolean isSupportForHamaphoto(SupportCommandIdent commandIdent) throws ResourceException{
		// The support list is read from the device only once and then reused. It is read only when
		// both correlation registers exist.
		if ((supportCommand == null || supportCommand.length == 0) && getNanaoLcd().hasRegister(IDENT_CORR_DATA_CONTROL) && getNanaoLcd().hasRegister(IDENT_CORR_DATA)) { // Initialize supported command data.
			// get support command
			DefaultByteRegister register = getNanaoLcd().getRegister(DefaultByteRegister.class, IDENT_CORR_DATA_CONTROL);
			byte[] controlBytes = new byte[4];
			controlBytes[2] = -2; // set FE
			register.write(controlBytes);

			// get supported command list
			byte[] readData = getNanaoLcd().getRegister(DefaultByteRegister.class, IDENT_CORR_DATA).read();
	
			// All data will be '0'.
			int supportCommandLength = 32;
			// The list is expanded to 256 flags of '0' or '1', one per bit of the 32 bytes read.
			// For example, a byte 0x05 at readData[2] becomes "00000101"; after reversal, flags 0
			// and 2 are '1'.
			supportCommand = new byte[supportCommandLength * 8];
			Arrays.fill(supportCommand, (byte)'0');
	
			byte[] temp = new byte[1];
			for(int i = 0; i < supportCommandLength; i++) {
				// Support bytes start at offset 2, after the same 2-byte header the written
				// buffers leave unused.
				System.arraycopy(readData,i + 2, temp, 0, temp.length);
				byte[] binary = new byte[8];
				Arrays.fill(binary, (byte)'0');
				byte[] binaryTemp = Integer.toBinaryString(Converter.intFromByteArray(temp, true)).getBytes();
				System.arraycopy(binaryTemp, 0, binary, binary.length - binaryTemp.length, binaryTemp.length);
				for(int j = 0; j < binary.length; j++) {
					// Reverse the bit order so that entry j holds bit j.
					supportCommand[i * 8 + j] = binary[8 - j - 1];
				}
			}
		}
		
		// Find for target data.
		if (commandIdent != null) {
			// The mask makes command numbers above 127 index flags 128 to 255 instead of going
			// negative.
			int index = commandIdent.getCommandNum() & 0xFF;
			if (index <= supportCommand.length) {
				return supportCommand[index] == '1';
			} else {
				System.err.println("The specified length is longer than stored length.");
			}
		}

		return false;
	}
	
	/**
	 * Waiting for measuring command termination. 
	 * This method polls the measure register until it returns the given command, reports an error or the wait times out.
	 * 
	 * @param setCommand byte-array command that was sent to the device.
	 * @return true if byte-array response matches the byte-array command of the parameter"setCommand".
	 * @throws ResourceException Nano library exception.
	 */
	private boolean waitCommandSuccessWithMeasure(byte[] setCommand) throws ResourceException
	{

		// An echo of the sent command means the measurement finished. FD FF or FF FF means it
		// failed, and FE FF means it is still measuring. Any other reply aborts the wait.
		byte[] command_NG = {0x00, 0x00, (byte)0xFD, (byte)0xFF}; // Error
		byte[] command_measuring = {0x00, 0x00, (byte)0xFE, (byte)0xFF}; // measuring, wait 
		byte[] command_unknown = {0x00, 0x00, (byte)0xFF, (byte)0xFF};

		// Only the "measuring" reply sleeps, so the wait lasts at most about 1500 * 100 ms, which
		// is 150 seconds.
		for (int count = 0; count < 1500; count++) {
			byte[] getValue = getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_START_COLOR_MEASURE).read();
			
			// Whether the value is equal "setCommand" or not-equal "unknown"
			if(Arrays.equals(getValue, setCommand)) {
				
				return true;
			} else if(Arrays.equals(getValue, command_NG) || Arrays.equals(getValue, command_unknown)){
				// Measure fail
				return false;
			} else if (Arrays.equals(getValue, command_measuring)) {
				sleep(100L);
			} else {
				// Unknown
				System.err.println("Aborted IFS measure command.");		
				return false;
			}
		}
		System.err.println("IFS wait is time out.");
		return false;
	}
	
	/**
	 * Waiting for calibration command termination. 
	 * @return true if byte-array response equals CommandByteArray=({0x00, 0x00, 0x00, 0x00}).	
	 * @throws ResourceException Nano library exception.
	 */
	private boolean waitCommandSuccessWithCalib() throws ResourceException{

		// Calibration reports success as all zeros, unlike measuring, which echoes the command.
		byte[] command_OK = {0x00, 0x00, 0x00, 0x00}; // Measure success
		byte[] command_NG = {0x00, 0x00, 0x01, 0x00}; // Error
		byte[] command_measuring = {0x00, 0x00, (byte)0xFE, (byte)0xFF}; // measuring, wait 
		byte[] command_unknown = {0x00, 0x00, (byte)0xFF, (byte)0xFF};

		for (int count = 0; count < 1500; count++) {
			byte[] getValue = getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_ZERO_CALIBRATION).read();
			
			// Whether the value is equal "command_OK" or not-equal "unknown"
			if(Arrays.equals(getValue, command_OK)) {
				return true;
			} else if(Arrays.equals(getValue, command_NG) || Arrays.equals(getValue, command_unknown)){
				// Measure fail
				return false;
			} else if (Arrays.equals(getValue, command_measuring)) {
				sleep(100L);
			} else {
				// Unknown
				System.err.println("Aborted IFS measure command.");		
				return false;
			}
		}
		System.err.println("IFS wait is time out.");
		return false;
	}

	/**
	 * The table is built on first use and cached. A constant that is missing at run time leaves
	 * its entry 0, so it falls to the default branch. A concurrent first call only builds an
	 * identical table again.
	 */
	static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$EizoMDevProperty() {
		int[] table = $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$EizoMDevProperty;
		if (table != null) {
			return table;
		}
		// Maps EizoMDevProperty ordinals to switch case numbers.
		int[] newTable = new int[EizoMDevCapability.EizoMDevProperty.values().length];
		try { newTable[EizoMDevCapability.EizoMDevProperty.ECO_VIEW_SENSE.ordinal()] = 1; } catch (NoSuchFieldError ignored) { }
		try { newTable[EizoMDevCapability.EizoMDevProperty.MEASURE_FRONT_ILLUMINANCE.ordinal()] = 2; } catch (NoSuchFieldError ignored) { }
		try { newTable[EizoMDevCapability.EizoMDevProperty.MEASURE_RGB.ordinal()] = 5; } catch (NoSuchFieldError ignored) { }
		try { newTable[EizoMDevCapability.EizoMDevProperty.MEASURE_UPPER_ILLUMINANCE.ordinal()] = 3; } catch (NoSuchFieldError ignored) { }
		try { newTable[EizoMDevCapability.EizoMDevProperty.MEASURE_WITH_NO_CORRELATION.ordinal()] = 7; } catch (NoSuchFieldError ignored) { }
		try { newTable[EizoMDevCapability.EizoMDevProperty.MEASURE_XYZ.ordinal()] = 4; } catch (NoSuchFieldError ignored) { }
		try { newTable[EizoMDevCapability.EizoMDevProperty.MEAURE_COUNT_VALUE.ordinal()] = 6; } catch (NoSuchFieldError ignored) { }
		$SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$EizoMDevProperty = newTable;
		return newTable;
	}

	/**
	 * Maps the RegisterIdent ordinals of the correlation registers to the case numbers of the
	 * switches above; every other register gets 0 and falls to the default branch.
	 */
	static int[] $SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent() {
		int[] table = $SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent;
		if (table != null) {
			return table;
		}
		int[] newTable = new int[RegisterIdent.values().length];
		newTable[RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ.ordinal()] = 524;
		newTable[RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ.ordinal()] = 525;
		newTable[RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL.ordinal()] = 530;
		newTable[RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA.ordinal()] = 531;
		$SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent = newTable;
		return newTable;
	}

	/**
	 * Maps SupportCommandIdent ordinals to switch case numbers: GRAYSCALE is 1 and the user and
	 * factory area commands follow in declaration order up to 9.
	 */
	static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent() {
		int[] table = $SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent;
		if (table != null) {
			return table;
		}
		int[] newTable = new int[SupportCommandIdent.values().length];
		newTable[SupportCommandIdent.GRAYSCALE.ordinal()] = 1;
		newTable[SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_USER_AREA.ordinal()] = 2;
		newTable[SupportCommandIdent.MAX_MEASURED_VALUE_FOR_USER_AREA.ordinal()] = 3;
		newTable[SupportCommandIdent.CORR_COEFFICIENT_FOR_USER_AREA.ordinal()] = 4;
		newTable[SupportCommandIdent.MEASURED_VALUE_FOR_USER_AREA.ordinal()] = 5;
		newTable[SupportCommandIdent.MAX_CORR_COEFFICIENT_FOR_FACTORY_AREA.ordinal()] = 6;
		newTable[SupportCommandIdent.MAX_MEASURED_VALUE_FOR_FACTORY_AREA.ordinal()] = 7;
		newTable[SupportCommandIdent.CORR_COEFFICIENT_FOR_FACTORY_AREA.ordinal()] = 8;
		newTable[SupportCommandIdent.MEASURED_VALUE_FOR_FACTORY_AREA.ordinal()] = 9;
		$SWITCH_TABLE$com$eizo$dt$mdev$eizo$SupportCommandIdent = newTable;
		return newTable;
	}

	/**
	 * Maps MeasureMode ordinals to switch case numbers: XYZ 1, RGB 2, COUNT 3, NOCRR_XYZ 4.
	 */
	static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$MeasureMode() {
		int[] table = $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$MeasureMode;
		if (table != null) {
			return table;
		}
		int[] newTable = new int[MeasureMode.values().length];
		newTable[MeasureMode.MEASURE_MODE_XYZ.ordinal()] = 1;
		newTable[MeasureMode.MEASURE_MODE_RGB.ordinal()] = 2;
		newTable[MeasureMode.MEASURE_MODE_COUNT.ordinal()] = 3;
		newTable[MeasureMode.MEASURE_MODE_NOCRR_XYZ.ordinal()] = 4;
		$SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$MeasureMode = newTable;
		return newTable;
	}
}
