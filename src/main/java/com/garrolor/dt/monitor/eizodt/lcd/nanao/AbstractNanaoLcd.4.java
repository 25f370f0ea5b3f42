package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import static com.garrolor.dt.commons.registerIdent.RegisterIdent.*;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {

	private static final String TEMPERATURE_VALUE_DEVIATION_MSG = "Invalid temperature returned!";
	private static final String PIXELANALYSER_UNSUPPORTED_ERR_MSG = "This monitor doesn't support Pixel Analyzer.";
	private static final String BISCD_UNSUPPORTED_ERR_MSG = "This monitor doesn't have correlation data of built-in swing sensor.";
	private static final String FILENAME_LUTA_LILOLO = "AIC950";

	private NanaoPixelAnalyzerAccess nanaoPixelAnalyzerAccess;
	private FirmwareVersionAccess firmwareVersionAccess;
	private QuickImageCheckerAccess quickImageCheckerAccess;

	@Override
	public Double getSensorTemperatureValue() throws ResourceException {

		// When powered off, null is returned without touching any register.
		if (!this.getPowerSelection()) {
			return null;
		}

		// Prefer the newer temperature register, then fall back to the older ones
		Double tempValue = this.getAvailableTemperatureValue(NANAO_NEW_TEMPERATUE_VALUE);

		if (tempValue == null) {

			tempValue = this.getAvailableTemperatureValue(NANAO_TEMPERATURE_SENSOR_VALUE);

			if (tempValue == null && hasRegister(TEMPERATURE_SENSOR_VALUE)) {
				tempValue = ((Number) getRegister(TEMPERATURE_SENSOR_VALUE).read()).doubleValue();

				// The doubled raw value goes to hex, is padded to whole bytes and has its first
				// byte cleared. Example: 600 gives 1200, "4b0", "04b0", bytes 04 B0, then 00 B0. A
				// negative value gives eight hex digits, and only the first of its four bytes is
				// cleared.
				if (tempValue < -511 || tempValue > 511) {
					// Out-of-range reading: clear the high byte of the doubled raw value and
					// rescale it
					String hexString = Integer.toHexString((int) (tempValue * 2));
					// Pad to an even digit count so each two-character slice parses as exactly one
					// byte.
					if (hexString.length() % 2 != 0) {
						hexString = "0" + hexString;
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					for (int i = 0; i < hexString.length(); i += 2) {
						int b = Integer.parseInt(hexString.substring(i, i + 2), 16);
						baos.write(b);
					}

					byte[] toByteArray = baos.toByteArray();
					toByteArray[0] = 0;

					tempValue = Converter.shortFromByteArray(toByteArray, false) * 0.5;

					// If our value is still faulty then set null value
					if (tempValue < -511 || tempValue > 511) {
						System.err.println(TEMPERATURE_VALUE_DEVIATION_MSG);

						tempValue = null;
					}
				}
			}
		}

		return tempValue;
	}

	@Override
	public Double getFrontSensorTemperatureValue() throws ResourceException {

		if (!this.getPowerSelection()) {
			return null;
		}

		Double tempValue = null;
		RegisterIdent registerIdent = null;

		byte[] getValue = new byte[0];
		if (hasRegister(NANAO_NEW_TEMPERATUE_VALUE)) {
			registerIdent = NANAO_NEW_TEMPERATUE_VALUE;
			DefaultByteRegister register = getRegister(DefaultByteRegister.class, registerIdent);
			byte[] setValue = new byte[8];
			// Selector 2 is the same one that getTemperatureForIfsMonitor sends for the mainboard
			// sensor.
			setValue[3] = 2;
			register.write(setValue);
			getValue = register.read();
			// The device echoes the selector in bytes 2 and 3. Bytes 4 to 7 hold a value for that
			// selector only when the echo matches.
			if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
				tempValue = this
						.convertByteArrayToFixedPointValue(new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
			}
		}
		else if (hasRegister(NANAO_TEMPERATURE_SENSOR_VALUE)) {
			registerIdent = NANAO_TEMPERATURE_SENSOR_VALUE;
			DefaultByteRegister register = getRegister(DefaultByteRegister.class, registerIdent);
			getValue = register.read();
			// 0xFF in either byte marks the reading as unavailable.
			if (getValue[4] != (byte) 0xFF && getValue[5] != (byte) 0xFF) {
				tempValue = Converter.longFromByteArray(new byte[] { getValue[4], getValue[5] }, true) * 0.5;
			}
		}

		return tempValue;
	}

	@Override
	public Double getTemperatureForIfsMonitor(TemperatureSensor sensorType) throws ResourceException {
		RegisterIdent tempRegister = NANAO_NEW_TEMPERATUE_VALUE;
		if (!hasRegister(tempRegister)) {
			return null;
		}

		if (!this.getPowerSelection()) {
			return null;
		}

		DefaultByteRegister register = getRegister(DefaultByteRegister.class, tempRegister);
		byte[] setValue = new byte[8];

		// temperature sensor
		switch (sensorType) {
		case TEMPERATURE_SENSOR_LCD_PANEL:
			setValue[3] = 0;
			break;
		case TEMPERATURE_SENSOR_POWER:
			setValue[3] = 1;
			break;
		case TEMPERATURE_SENSOR_MAINBOARD:
			setValue[3] = 2;
			break;
		case TEMPERATURE_SENSOR_BACKLIGHT_INVERTER:
			setValue[3] = 3;
			break;
		case TEMPERATURE_SENSOR_BACKLIGHT:
			setValue[3] = (byte) 0xFE;
			break;
		default:
			throw new ResourceException("Invalid argument is specified.");
		}

		register.write(setValue);
		byte[] getValue = register.read();

		if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
			return this
					.convertByteArrayToFixedPointValue(new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
		} else {
			return null;
		}
	}

	private Double getAvailableTemperatureValue(RegisterIdent registerIdent) throws ResourceException {
		if (!hasRegister(registerIdent)) {
			return null;
		}

		final DefaultByteRegister register = getRegister(DefaultByteRegister.class, registerIdent);
		Double returnValue = null;

		byte[] getValue = new byte[0];
		// Only these two idents are decoded. Any other ident leaves the result null.
		switch (registerIdent) {
		case NANAO_TEMPERATUE_VALUE:

			getValue = register.read();

			// Bytes 2-3 first, then bytes 0-1; 0xFF marks an unavailable value
			if (getValue[2] != (byte) 0xFF && getValue[3] != (byte) 0xFF) {
				returnValue = Converter.longFromByteArray(new byte[] { getValue[2], getValue[3] }, true) * 0.5;
			}
			else if (getValue[0] != (byte) 0xFF && getValue[1] != (byte) 0xFF) {
				returnValue = Converter.longFromByteArray(new byte[] { getValue[0], getValue[1] }, true) * 0.5;
			}

			break;
		case NANAO_NEW_TEMPERATUE_VALUE:
			byte[] setValue = new byte[8];
			// Ask for selector 1 first. If it is not echoed back, retry once with selector 0.
			setValue[3] = 1;
			register.write(setValue);
			getValue = register.read();
			if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
				returnValue = this
						.convertByteArrayToFixedPointValue(new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
			} else {
				Arrays.fill(setValue, (byte) 0);
				register.write(setValue);
				getValue = register.read();
				if (getValue[2] == setValue[2] && getValue[3] == setValue[3]) {
					returnValue = this.convertByteArrayToFixedPointValue(
							new byte[] { getValue[4], getValue[5], getValue[6], getValue[7] });
				}
			}
			break;
		default:
			break;
		}

		return returnValue;
	}

	private Double convertByteArrayToFixedPointValue(byte[] rawData) {
		// Data length must be a multiple of two
		if (rawData.length % 2 != 0) {
			return null;
		}
		byte temp;
		for (int i = 0; i < rawData.length; i += 2) {
			temp = rawData[i];
			rawData[i] = rawData[i + 1];
			rawData[i + 1] = temp;
		}
		// Each byte pair is swapped in place before the read, so the passed array is changed;
		// every caller here passes a fresh array. The divisor is 2^(8·n/2) − 1, so four bytes give
		// 2^16 − 1 = 65535.
		return new Double(Converter.intFromByteArray(rawData, false) / (Math.pow(2, (rawData.length / 2) * 8) - 1.0));
	}

	@Override
	public boolean isPixelAnalyzerSupported() throws ResourceException {
		return hasRegister(PIXEL_ANALYSER_CTRL);
	}

	@Override
	public NanaoPixelAnalyzerAccess getNanaoPixelAnalyzerAccess() throws ResourceException {

		if (isPixelAnalyzerSupported()) {
			if (nanaoPixelAnalyzerAccess == null) {
				nanaoPixelAnalyzerAccess = new NanaoPixelAnalyzerAccess(this);
			}
			return nanaoPixelAnalyzerAccess;
		} else {
			System.err.println(PIXELANALYSER_UNSUPPORTED_ERR_MSG);
			return null;
		}
	}

	@Override
	public CorrelationDataOfBuiltInMonitor getCorrelationDataFromBuiltInMonitor() throws ResourceException {
		final RegisterIdent registerIdent = NANAO_BUILT_IN_SWING_CORRELATION_DATA;
		if (hasRegister(registerIdent)) {
			return new CorrelationDataOfBuiltInMonitor(
					this.getRegister(DefaultByteRegister.class, registerIdent).read());
		} else {
			System.err.println(BISCD_UNSUPPORTED_ERR_MSG);
			return null;
		}
	}

	@Override
	public LeaPolicy getLeaPolicy() throws ResourceException {
		LeaPolicy leaPolicy = null;

		if (hasRegister(NANAO_LEA_POLICY)) {
			NumberRegister register = getNumberRegister(NANAO_LEA_POLICY);
			leaPolicy = LeaPolicy.getLeaPolicy(register.read().byteValue());
		}

		return leaPolicy;
	}

	@Override
	public boolean setLeaPolicy(LeaPolicy leaPolicy) throws ResourceException {
		if (hasRegister(NANAO_LEA_POLICY)) {
			NumberRegister register = getNumberRegister(NANAO_LEA_POLICY);

			Long setValue = Long.valueOf(leaPolicy.getValue());
			register.write(setValue);
			// The result comes from the read-back taken after a 100 ms pause. False means the
			// monitor did not keep the value.
			ThreadHelper.uninterruptableSleep(100);
			return register.read().equals(setValue);
		}

		return false;
	}

	@Override
	public boolean isSingleLink(int pbypNumber) throws ResourceException {
		final RegisterIdent signalInfoIdent = NANAO_SIGNAL_INFORMATION;

		if (hasRegister(signalInfoIdent)) {

			byte[] data = this.getRegister(DefaultByteRegister.class, NANAO_SIGNAL_INFORMATION).read();
			// Every PbyP entry takes 8 bytes and numbering starts at 1, so entry 1 reads byte 0
			// and entry 2 reads byte 8.
			int signalInfoIndex = 8 * (pbypNumber - 1);

			if (data.length < signalInfoIndex + 1) {
				throw new ResourceException(
						String.format("This is not supported in the specified PbyP nnumber %s",
								Integer.toString(pbypNumber)));
			}
			// Bit 7 holds the link mode
			if ((data[signalInfoIndex] & 0x80) != 0x80) {
				return true;
			}

			return false;

		} else {
			throw new ResourceException("Doesn't supprt signal information command");
		}
	}

	@Override
	public KeyLockState getKeyLockState() throws ResourceException {
		/**
		 * Nanao Key Lock
		 **/
		if (hasRegister(NANAO_ALL_KEY_LOCK)) {
			// A nonzero all-key lock wins over the OSD lock. If the all-key lock is zero and
			// OSD_LOCK is missing, control falls through to the exception.
			if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
				return KeyLockState.KEYLOCK_ALL;
			} else if (hasRegister(OSD_LOCK)) {
				switch (getNumberRegister(OSD_LOCK).read().intValue()) {
					case 0x00:
						return KeyLockState.KEYLOCK_OFF;
					case 0x01:
						return KeyLockState.KEYLOCK_MENU;
					case 0x02:
						return KeyLockState.KEYLOCK_CHILD;
					default:
						throw new ResourceException("Unknown state was returned.");
				}
			}
		}
		else if (hasRegister(NANAO_FLAGS)) {
			return getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).isKeypadLocked() ? KeyLockState.KEYLOCK_MENU
					: KeyLockState.KEYLOCK_OFF;
		}

		throw new ResourceException("Key Lock command is not supported.");
	}

	@Override
	public void setKeyLockState(KeyLockState keyLockState) throws ResourceException {

		// Every register is read first and written only when its value differs, so repeated calls
		// cause no extra writes.
		switch (keyLockState) {
			case KEYLOCK_ALL: {
				/**
				 * Nanao Key Lock
				 **/
				if (hasRegister(NANAO_ALL_KEY_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 1) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(1l);
					}
					return;
				}
				else if (hasRegister(NANAO_FLAGS)) {
					// With only the flags register, this state is accepted without any write.
					return;
				}
				break;
			}
			case KEYLOCK_MENU: {
				/**
				 * Nanao Key Lock
				 **/
				if (hasRegister(NANAO_ALL_KEY_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(0l);
					}
					if (hasRegister(OSD_LOCK)) {
						if (getNumberRegister(OSD_LOCK).read().longValue() != 1) {
							getNumberRegister(OSD_LOCK).write(1l);
						}
					}
					return;
				}
				else if (hasRegister(NANAO_FLAGS)) {
					if (!getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).isKeypadLocked()) {
						getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).setKeypadLock(true);
					}
					return;
				}
				break;
			}
			case KEYLOCK_CHILD: {
				if (hasRegister(OSD_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(0l);
					}
					if (getNumberRegister(OSD_LOCK).read().longValue() != 2) {
						getNumberRegister(OSD_LOCK).write(2l);
					}
					return;
				}
				else if (hasRegister(NANAO_FLAGS)) {
					return;
				}
				break;
			}
			case KEYLOCK_OFF:
				/**
				 * Nanao Key Lock
				 **/
				if (hasRegister(NANAO_ALL_KEY_LOCK)) {
					if (getNumberRegister(NANAO_ALL_KEY_LOCK).read().longValue() != 0) {
						getNumberRegister(NANAO_ALL_KEY_LOCK).write(0l);
					}
					if (hasRegister(OSD_LOCK)) {
						if (getNumberRegister(OSD_LOCK).read().longValue() != 0) {
							getNumberRegister(OSD_LOCK).write(0l);
						}
						return;
					}
					// Without OSD_LOCK, the all-key lock has already been cleared, yet the method
					// still ends in the exception.
					break;
				}
				// Reached only without NANAO_ALL_KEY_LOCK. If the flags register is also missing,
				// the call returns without doing anything.
				if (hasRegister(NANAO_FLAGS)) {
					getRegister(NanaoFlagsRegister.class, NANAO_FLAGS).setKeypadLock(false);
				}
				return;
			default:
				break;
		}

		throw new ResourceException("This monitor does not support Key lock function.");
	}

	@Override
	public boolean setKeyLockStateWithConfirmation(KeyLockState keyLockState) throws ResourceException {
		setKeyLockState(keyLockState);
		// The state is confirmed by reading it back. A read failure throws instead of returning
		// false.
		if (getKeyLockState().equals(keyLockState)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int[][] getLutA() throws ResourceException {
		int[][] lutA = new int[3][256];
		byte[] rawData;
		byte[] tmpByte;
		// Three records of 256 entries, each entry two bytes from page 0. An empty record leaves
		// that row at zero. A non-empty record must hold at least 512 bytes.
		for (short recordNo = 0; recordNo < lutA.length; recordNo++) {
			rawData = getFileSystemRawData(FILENAME_LUTA_LILOLO, recordNo, (short) 0);
			if (rawData.length > 0) {
				for (int i = 0; i < lutA[recordNo].length; i++) {
					tmpByte = new byte[2];
					System.arraycopy(rawData, i * 2, tmpByte, 0, tmpByte.length);
					lutA[recordNo][i] = Converter.intFromByteArray(tmpByte, true);
				}
			}
		}

		return lutA;
	}

	@Override
	public void setLutA(int[][] lutA) throws ResourceException {
		for (short recordNo = 0; recordNo < lutA.length; recordNo++) {
			int[] gamma = lutA[recordNo];
			byte[] tmpGamma = new byte[gamma.length * 2];
			ByteBuffer buffer = ByteBuffer.wrap(tmpGamma);
			buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);
			// Each entry is written as a little-endian 16-bit value, and putChar keeps only the
			// low 16 bits. The limit check stops the loop once the buffer is full.
			for (int i = 0; i < gamma.length && 2 <= buffer.limit() - buffer.position(); i++) {
				buffer.putChar((char) gamma[i]);
			}
			setFileSystemRawData(FILENAME_LUTA_LILOLO, recordNo, (short) 0, tmpGamma);
		}
	}

	@Override
	public void setFileSystemRawData(String fileName, short recordNo, short pageNo, byte[] data)
			throws ResourceException {
		// The get command selects the file, record and page that the later data writes go to.
		if (setFileSystemGetCommand(fileName, recordNo, pageNo)) {
			// Get a record size of records
			byte[] recordSizeArray = new byte[2];
			System.arraycopy(
					((DefaultByteRegister) getRegister(DefaultByteRegister.class,
							NANAO_FILE_PROPERTY)).read(),
					6,
					recordSizeArray,
					0,
					recordSizeArray.length);
			DefaultByteRegister fileDataRegister = getRegister(DefaultByteRegister.class,
					NANAO_FILE_DATA512);

			// Size of command
			int commandSize = fileDataRegister.getSize();

			// Times command is executed
			int count = (data.length % commandSize == 0 ? data.length / commandSize
					: data.length / commandSize + 1);
			for (int i = 0; i < count; i++) {
				byte[] setData = new byte[commandSize];
				// Any unused tail of the last chunk stays 0xFF.
				Arrays.fill(setData, (byte) 0xFF);
				if (i == count - 1) {
					System.arraycopy(data, commandSize * i, setData, 0,
							data.length - commandSize * i);
				} else {
					System.arraycopy(data, commandSize * i, setData, 0, commandSize);
				}
				fileDataRegister.write(setData);
			}
		} else {
			throw new ResourceException("The specified file is not supported.");
		}
	}

	@Override
	public boolean isSupportLutA() throws ResourceException {
		// Support is checked by issuing the get command for record 0, page 0.
		return setFileSystemGetCommand(FILENAME_LUTA_LILOLO, (short) 0, (short) 0);
	}

	@Override
	public FirmwareVersionAccess getFirmwareVersionAccess() {
		// The newer register is preferred. If neither exists or the check fails, the field stays
		// null and is tried again on the next call.
		if (firmwareVersionAccess == null) {
			try {
				if (hasRegister(NANAO_FIRMWARE_VERSION)) {
					// G5 new register
					firmwareVersionAccess = new NanaoG5FirmWareVersionAccess(this);
				} else if (hasRegister(FIRMWARE_VERSION)) {
					firmwareVersionAccess = new NanaoFirmWareVersionAccess(this);
				}
			} catch (ResourceException e) {
				// ignore
			}
		}
		return firmwareVersionAccess;
	}

	@Override
	public QuickImageCheckerAccess getQuickImageCheckerAccess() throws ResourceException {
		// The instance is created once, and only when both registers are present. Otherwise null
		// is returned.
		if (quickImageCheckerAccess == null && hasRegister(NANAO_QUICK_IMAGE_CHECKER_CAPTURE)
				&& hasRegister(NANAO_QUICK_IMAGE_CHECKER_DISPLAY)) {
			quickImageCheckerAccess = new NanaoQuickImageCheckerAccess(this);
		}
		return quickImageCheckerAccess;
	}
}
