package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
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
import java.util.Arrays;

public class IntegratedFrontSensor extends AbstractMeasurementDevice implements
		ZeroCalibrationCapability, EizoMDevCapability {
	
	private NanaoLcd nanaoLcdMonitor;
	
	private static int XYZ_MEASURED_SIZE = 11;
	
	private EcoViewSenseAccess ecoViewSenseAccess;
	
	private byte[] supportCommand;
	
	private final RegisterIdent IDENT_CORR_MXYZ = RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ;
	private final RegisterIdent IDENT_CORR_KXYZ = RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ;
	private final RegisterIdent IDENT_CORR_DATA_CONTROL = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL;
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
				measuredPoint = readData_m[3];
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
        DefaultByteRegister regster = getNanaoLcd().getRegister(DefaultByteRegister.class, ident);
        
        if (getNanaoLcd().hasRegister(ident)){
        
	        int maxIndex = 0;
	        
	        // Request buffer for the count query: the index byte 2 set to 0xFF asks for the number
	        // of rows instead of a row.
	        byte[] setData = new byte[51];
	        setData[2] = (byte)0xFF;  // index
	
	        regster.write(setData);
	
	        byte[] getData = regster.read();
	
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
	
	            regster.write(setData);
	
	            getData = regster.read();
	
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
	
		return measureLumincane();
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

		return measureLumincane();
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
			byte[] frontlValueArray = Converter.shortToByteArray(frontSizeValue, true);
			System.arraycopy(panelValueArray, 0, setData, 2, panelValueArray.length);
			System.arraycopy(frontlValueArray, 0, setData, 4, panelValueArray.length);
			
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
	
}
