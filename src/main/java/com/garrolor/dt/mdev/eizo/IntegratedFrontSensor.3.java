package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Eizo Integrated front Sensor Driver.
 */
public class IntegratedFrontSensor extends AbstractMeasurementDevice implements ZeroCalibrationCapability, EizoMDevCapability {

	private NanaoLcd nanaoLcdMonitor;
	private static int XYZ_MEASURED_SIZE;
	private byte[] supportCommand;
	
	/** Correlation data control register. */
	private final RegisterIdent IDENT_CORR_DATA_CONTROL = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL;
	/** Correlation data register. */
	private final RegisterIdent IDENT_CORR_DATA = RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA;

	// Lazily built ordinal-to-case tables for the switches on enums.
	private static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$EizoMDevProperty;
	private static int[] $SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent;
	private static int[] $SWITCH_TABLE$com$eizo$dt$mdev$eizo$EizoMDevCapability$MeasureMode;

	private LuminanceValue measureLumincane() throws ResourceException {
		byte[] measuredValue = getNanaoLcd().getRegister(DefaultByteRegister.class, 
			RegisterIdent.NANAO_GET_MEASURED_COLOR_VALUE).read();

		// The fields start 12 bytes apart, at 2, 14 and 26, matching the value/comma layout used
		// when writing.
		double X = parseDoubleFromMeasuredValue(measuredValue, 2);
		double Y = parseDoubleFromMeasuredValue(measuredValue, 14);
		double Z = parseDoubleFromMeasuredValue(measuredValue, 26);

		if (X == 0 && Y == 0 && X== 0) {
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
		byte[] command_measureing = {0x00, 0x00, (byte)0xFE, (byte)0xFF}; // measuring, wait 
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
			} else if (Arrays.equals(getValue, command_measureing)) {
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
		byte[] command_measureing = {0x00, 0x00, (byte)0xFE, (byte)0xFF}; // measuring, wait 
		byte[] command_unknown = {0x00, 0x00, (byte)0xFF, (byte)0xFF};

		for (int count = 0; count < 1500; count++) {
			byte[] getValue = getNanaoLcd().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_ZERO_CALIBRATION).read();
			
			// Whether the value is equal "command_OK" or not-equal "unknown"
			if(Arrays.equals(getValue, command_OK)) {
				return true;
			} else if(Arrays.equals(getValue, command_NG) || Arrays.equals(getValue, command_unknown)){
				// Measure fail
				return false;
			} else if (Arrays.equals(getValue, command_measureing)) {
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
}
