package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NoSuchRegisterException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import java.util.Arrays;

/**
 * Fields filled lazily are kept for the life of the instance and never cleared.
 */
public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {

	private AssetNumberAccess assetNumberAccess;
	private Integer panelCorrectRevision, leaRevision;
	private SelfQCAccess selfQCAccess;
	private RadiCSMonitorProfile radicsMonitorProfile;
	private RadiCSMonitorProfileHeader radicsMonitorProfileHeader;
	private static int[] $SWITCH_TABLE$com$eizo$dt$monitor$eizodt$lcd$nanao$CalPGSetting$CalPGState;

	@Override
	public boolean setPowerSelection(boolean powerSelect) throws ResourceException {

		final int RETRY_COUNT = 3;
		RegisterIdent registerIdent = RegisterIdent.NANAO_POWER_SELECT;
		if (hasRegister(registerIdent)) {
			NumberRegister numberRegister = getNumberRegister(registerIdent);
			Long setValue = powerSelect ? 1L : 0L;

			// Up to three write attempts, each followed by 100 ms and a read-back; the first
			// matching read returns true.
			for (int i = 0; i < RETRY_COUNT; i++) { // retry
				numberRegister.write(setValue);
				sleep(100);
				if (numberRegister.read().equals(setValue)) {
					return true;
				}
			}
			System.err.println("Failed to set power selection.");
			return false;
		}
		System.err.println("This monitor doesn't support NANAO_POWER_SELECT command.");
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final AssetNumberAccess getAssetNumberAccess() throws ResourceException {
		if (!hasRegister(RegisterIdent.ASSET_NUMBER)) {
			return null;
		}
		// Built once and cached; if the typed register is missing, the field stays null and
		// creation is tried again on the next call.
		if (assetNumberAccess == null) {
			try {
				// Use DefaultByteRegister Register to access a register made of bytes.
				DefaultByteRegister register = getRegister(DefaultByteRegister.class, RegisterIdent.ASSET_NUMBER);
				assetNumberAccess = new NanaoAssetNumberAccess(register);
			} catch (NoSuchRegisterException e) {
				LogHelper.warn(this, "register ASSET_NUMBER not available");
			}
		}
		return assetNumberAccess;
	}

	public void sleep(long time) {
		ThreadHelper.uninterruptableSleep(time);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setCalPG(CalPGSetting calPGSetting) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_CALPG;
		String err = "";
		if (hasRegister(registerIdent)) {
			if (calPGSetting != null) {
				if (calPGSetting.getCalPGState() != null) {
					byte[] setData = convertCalPGSettingToByteArray(calPGSetting);
					((DefaultByteRegister) getRegister(DefaultByteRegister.class, registerIdent)).write(setData);
					return isSuccessfullySetCalPG(setData);
				}
				err = "The specified CalPGSetting.CalPgState is null!";
			} else {
				err = "The specified CalPGSetting is null!";
			}
		} else {
			err = "This monitor doesn't support NANAO_CALPG command.";
		}
		System.err.println(err);
		return false;
	}

	/**
	 * Checks whether the CALPG command was successfully set.
	 *
	 * <p> Waits 200 ms, then reads the register back. When the pattern was switched off, only the
	 * first byte is compared; otherwise the state and color bytes are compared with "setData".
	 *
	 * @param setData  Data to set
	 * @return true  if the process was successful, false otherwise.
	 * @throws ResourceException When an exception occurs in accessing the register.
	 */
	private boolean isSuccessfullySetCalPG(byte[] setData) throws ResourceException {
		boolean result = false;

		ThreadHelper.uninterruptableSleep(200);

		byte[] getData = ((DefaultByteRegister) getRegister(DefaultByteRegister.class,
				RegisterIdent.NANAO_CALPG))
				.read();

		if (setData[0] == (byte) 0x00) {
			if (getData[0] == (byte) 0x00) {
				result = true;
			}
		} else {
			// The rectangle bytes 4-15 are not verified; getData must hold at least 4 bytes.
			if (setData[0] == getData[0] &&
					setData[1] == getData[1] &&
					setData[2] == getData[2] &&
					setData[3] == getData[3]) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Performs a conversion to bytes to be handled in the register from the data of CALPGSetting.
	 *
	 * @param calPGSetting The data to convert.
	 * @return the converted bytes.
	 */
	private byte[] convertCalPGSettingToByteArray(CalPGSetting calPGSetting) {
		// Layout of the 16 bytes: 0 state, 1-3 red, green, blue, 4-5 x, 6-7 y, 8-9 width, 10-11
		// height, 12-15 zero.
		byte[] data = new byte[16];

		// The switch table maps the state's ordinal to its case index.
		switch ($SWITCH_TABLE$com$eizo$dt$monitor$eizodt$lcd$nanao$CalPGSetting$CalPGState()[calPGSetting
				.getCalPGState().ordinal()]) {
			// This state sends all 16 bytes as zero, so color and rectangle are not written and
			// the read-back compares byte 0 only.
			case 1:
				return data;
			case 2:
				data[0] = 1;
				break;
			case 3:
				data[0] = 2;
				break;
			case 4:
				data[0] = 3;
				break;
			case 5:
				data[0] = 4;
				break;
			// An unmapped index leaves byte 0 at zero, so the read-back check treats it like the
			// switched-off case.
			default:
				break;
		}

		data[1] = (byte) calPGSetting.getColor().getRed();
		data[2] = (byte) calPGSetting.getColor().getGreen();
		data[3] = (byte) calPGSetting.getColor().getBlue();

		// It's just for readability.
		int indexOfPositionX = 4;
		int indexOfPositionY = 6;
		int indexOfLength = 8;
		int indexOfHeight = 10;

		// Coordinates and sizes are cast to short, so values above 32767 wrap; width and height
		// come as doubles and are truncated.
		byte[] posX = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getLocation().x), true);
		System.arraycopy(posX, 0, data, indexOfPositionX, posX.length);
		byte[] posY = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getLocation().y), true);
		System.arraycopy(posY, 0, data, indexOfPositionY, posY.length);
		byte[] width = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getWidth()), true);
		System.arraycopy(width, 0, data, indexOfLength, width.length);
		byte[] height = Converter.shortToByteArray((short) (calPGSetting.getRectangle().getHeight()), true);
		System.arraycopy(height, 0, data, indexOfHeight, height.length);

		return data;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void showOsd(long millis) throws ResourceException {
		if (hasRegister(RegisterIdent.NANAO_VITUALKEY)) {
			NumberRegister numRegister = getNumberRegister(RegisterIdent.NANAO_VITUALKEY);
			long msecSleep = 200;

			// A non-positive duration skips the sequence and writes 0x8000 only; otherwise the
			// calling thread blocks for 200 ms plus millis.
			if (millis > 0) {
				numRegister.write(0x8000L);
				sleep(msecSleep);
				numRegister.write(0x4000L);
				sleep(millis);
			}
			numRegister.write(0x8000L);
		} else {
			System.err.println("This montior doesn't support NANAO_VITUALKEY.");
		}
	}

	/**
	 * Confirms whether the product supports BioMetal.
	 *
	 * @return true when the product supports BioMetal, false otherwise
	 * @throws ResourceException Access error occurred
	 */
	@Override
	public final boolean isBioMeatalSensorSupported() throws ResourceException {
		if (hasRegister(RegisterIdent.NANAO_SENSOR_DEVICE)) {
			Long value = getNumberRegister(RegisterIdent.NANAO_SENSOR_DEVICE).read();
			// With buf[k] holding bit k, support needs bit 2 or 3 set together with bit 10.
			byte[] buf = convertToByteArrayFromLongValue(value, 16);

			// Confirm that the sensor unit has BioMetal and ready for use.
			if ((buf[2] == 0x01 || buf[3] == 0x01) && buf[10] == 0x01) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts from Long Value retrieved from the register to a byte array
	 * with according to the specified length from the end.
	 *
	 * <p> Note that the target byte array for reverse, in other words, the little endian is returned.
	 * e.g)<br>
	 * Start bit→"1011"<br>
	 * Reverse → "1101"
	 *
	 * @param value  Value to convert
	 * @param length Byte array length to return
	 * @return byte array
	 */
	private final byte[] convertToByteArrayFromLongValue(Long value, int length) {
		// Index k of the result holds bit k of the value. Example: 5 gives "101", padded with
		// ASCII zeros, then reversed so [0] = 1, [1] = 0, [2] = 1. A value needing more than
		// length bits, including any negative int, makes the copy offset negative and
		// System.arraycopy throws.
		byte[] binary = new byte[length];
		Arrays.fill(binary, (byte) 0x30);

		byte[] binaryTemp = Integer.toBinaryString(value.intValue()).getBytes();
		System.arraycopy(binaryTemp, 0, binary, (binary.length - binaryTemp.length), binaryTemp.length);

		byte[] reverseArray = new byte[length];
		for (int i = 0; i < length; i++) {
			if (binary[i] == 0x30) {
				binary[i] = 0x00;
			} else if (binary[i] == 0x31) {
				binary[i] = 0x01;
			}
			reverseArray[length - i - 1] = binary[i];
		}

		return reverseArray;
	}

	/**
	 * Confirms whether the product supports BulitIn SwingSensor.
	 *
	 * @return true when the product supports BulitIn SwingSensor, false otherwise
	 * @throws ResourceException Access error occurred
	 */
	@Override
	public final boolean isBulitInSwingSensorSupported() throws ResourceException {
		boolean isSupported = false;
		if (hasRegister(RegisterIdent.NANAO_SENSOR_SN)) {
			// Eight zero bytes mean no serial number; any other content, including a read of
			// another length, counts as supported.
			if (!Arrays.equals(((DefaultByteRegister) getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_SENSOR_SN))
					.read(), new byte[8])) {
				isSupported = true;
			}
		}
		return isSupported;
	}

	/**
	 * Confirms whether the product supports external sensor on front panel.
	 *
	 * @return true when the product supports external sensor, false otherwise
	 * @throws ResourceException Access error occurred
	 */
	@Override
	public final boolean isIntegratedFrontSensorSupported() throws ResourceException {
		if (hasRegister(RegisterIdent.NANAO_SENSOR_DEVICE)) {
			Long value = getNumberRegister(RegisterIdent.NANAO_SENSOR_DEVICE).read();
			// Bit 2 or 3 must be set, and either bit 8 is set or bits 8, 9 and 10 are all clear.
			byte[] buf = convertToByteArrayFromLongValue(value, 16);

			// Confirm that the sensor unit has external sensor and ready for use.
			if ((buf[2] == 0x01 || buf[3] == 0x01)
					&& (buf[8] == 0x01 //has an external sensor
					|| (buf[8] == 0x00 && buf[9] == 0x00 && buf[10] == 0x00))) { //no external sensor
				return true;
			}
		}
		return false;
	}

	@Override
	public SelfQCAccess getSelfQCAccess() throws ResourceException {
		// Stays null, and is re-checked on every call, while the calibration mutex register is
		// absent.
		if (selfQCAccess == null && hasRegister(RegisterIdent.NANAO_CALIBRATION_MUTEX)) {
			selfQCAccess = new NanaoSelfQCAccess(this);
		}
		return selfQCAccess;
	}

	@Override
	public RadiCSMonitorProfileHeader getRadiCSMonitorProfileHeader() throws ResourceException {
		// Cached after the first successful page-0 selection; the header is the first 25 bytes of
		// that page, then adjusted by convertForTedori.
		if (radicsMonitorProfileHeader == null && setMonitorProfileGetCommand(0)) {
			byte[] headerRawData = new byte[25];
			System.arraycopy(((DefaultByteRegister) getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_DATA))
					.read(), 0, headerRawData, 0, headerRawData.length);
			radicsMonitorProfileHeader = new RadiCSMonitorProfileHeader(headerRawData);

			convertForTedori(radicsMonitorProfileHeader);
		}

		return radicsMonitorProfileHeader == null ? null : radicsMonitorProfileHeader;
	}

	private void convertForTedori(RadiCSMonitorProfileHeader header) throws ResourceException {
		int PAGESIZE = 128;
		// The flag byte sits at absolute file offset 25 + size, just after the header and the
		// front payload. Example: size 200 gives 225, so the flag page is 226 / 128 = 1 and the
		// checksum page is 231 / 128 = 1.
		int frontSizePos = 25 + header.getSize();
		int pageOfTedoriFlag = (frontSizePos + 1) / PAGESIZE;
		int pageOfTedoriCheckSum = (frontSizePos + 6) / PAGESIZE;

		DefaultByteRegister register = getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_FILE_DATA);
		// This equals frontSizePos - 128 * pageOfTedoriFlag - 1, the offset in the fetched data of
		// the byte before the flag; frontSizePos 225 gives 96, so the flag is data[97].
		int frontEndPos = PAGESIZE - ((PAGESIZE * (pageOfTedoriFlag + 1) - frontSizePos)) - 1;
		byte[] data = null;
		if (pageOfTedoriFlag == pageOfTedoriCheckSum) {
			if (setMonitorProfileGetCommand(pageOfTedoriFlag) == false) {
				throw new ResourceException("Error occured during converting.");
			}
			data = register.read();
		} else {
			// The seven bytes from flag to checksum cross a page boundary here (size 100 gives
			// frontSizePos 125, flag on page 0, checksum on page 1), so two 128-byte reads are
			// joined; each read must return at least 128 bytes.
			data = new byte[256];
			if (setMonitorProfileGetCommand(pageOfTedoriFlag) == false) {
				throw new ResourceException("Error occured during converting.");
			}
			System.arraycopy(register.read(), 0, data, 0, data.length / 2);
			System.arraycopy(register.read(), 0, data, data.length / 2, data.length / 2);
		}

		if (data != null) {
			header.setTedoriFlag(data[frontEndPos + 1]);
			header.setTedoriFormatVersion(data[frontEndPos + 2]);
			if (header.getTedoriFlag() == (byte) 0x01) {
				int newSize = Converter.intFromByteArray(RadiCSMonitorProfileHeader
						.getSpecifiedRawData(data, frontEndPos + 3, 2), true);
				header.setSize(newSize);
				int newChecksum = Converter.intFromByteArray(RadiCSMonitorProfileHeader
						.getSpecifiedRawData(data, frontEndPos + 5, 2), true);
				header.setCheckSum(newChecksum);

				// With the flag set, the payload begins 6 bytes after frontSizePos (231 for size
				// 200), and size and checksum are replaced by the values stored behind the flag.
				header.setPayloadStartPosition(frontSizePos + 7 - 1);
			} else {
				// Without the flag, the payload starts right after the 25-byte header and the
				// header's own size stays in force.
				header.setPayloadStartPosition(25);
			}
		}
	}

	@Override
	public RadiCSMonitorProfile getRadiCSMonitorProfile() throws ResourceException {
		// Only a non-null profile is cached, so a failed read is repeated on the next call.
		if (radicsMonitorProfile == null) {
			byte[] payload = getRadiCSMonitorProfilePayload();

			radicsMonitorProfile = payload != null ? new RadiCSMonitorProfile(getRadiCSMonitorProfileHeader(), payload)
					: null;
		}
		return radicsMonitorProfile;
	}

	private byte[] getRadiCSMonitorProfilePayload() throws ResourceException {
		byte[] payload = null;
		if (setMonitorProfileGetCommand(0)) {
			byte[] recordSizeArray = new byte[2];
			System.arraycopy(((DefaultByteRegister) getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_PROPERTY)).read(),
					6, recordSizeArray, 0,
					recordSizeArray.length);
			int recordSize = Converter.intFromByteArray(recordSizeArray, true);
			byte[] rawData = new byte[recordSize];

			DefaultByteRegister fileDataRegister = getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_DATA512);
			int commandSize = fileDataRegister.getSize();
			// Ceiling division: a 1100-byte record with 512-byte reads takes 3 reads, the last
			// copying 1100 - 1024 = 76 bytes. A record size of 0 gives no reads and an empty
			// buffer.
			int count = recordSize % commandSize == 0 ? recordSize / commandSize : (recordSize / commandSize) + 1;
			byte[] readData;
			int retryCount = 0;
			for (int i = 0; i < count; i++) {
				// Reads normally run on without reselecting; after a failure page i is selected
				// again before the chunk is repeated.
				if (retryCount != 0) {
					if (!setMonitorProfileGetCommand(i)) {
						throw new ResourceException("Failed to set page number.");
					}
				}

				try {
					readData = fileDataRegister.read();
					retryCount = 0;

					if (i == count - 1) {
						System.arraycopy(readData,
								0,
								rawData,
								commandSize * i,
								recordSize - (i * commandSize));
					} else {
						System.arraycopy(readData,
								0,
								rawData,
								commandSize * i,
								readData.length);
					}
				} catch (ResourceException e) {
					// Each chunk gets up to four attempts; retryCount resets after every
					// successful read, and i-- makes the loop repeat the same chunk.
					if (++retryCount > 3) {
						throw e;
					}
					System.out.println(String.format("Retry! current index is %d", i));
					i--;
				}
			}

			// Returns the cached header when present; otherwise page 0 is selected and read again.
			RadiCSMonitorProfileHeader header = getRadiCSMonitorProfileHeader();
			if (header != null) {
				payload = RadiCSMonitorProfileHeader
						.getSpecifiedRawData(rawData,
								header.getPayloadStartPosition(),
								header.getSize());
			}

			return payload;
		}
		return payload;
	}

	/**
	 * Setup the file system to get specified record and page.
	 *
	 * @param fileName The target file name (6 bytes).
	 * @param recordNo The target record number.
	 * @param pageNo   The target page number.
	 * @return true if the setting was read back successfully, otherwise false.
	 * @throws ResourceException When a parameter is invalid or can't get file system information.
	 */
	private boolean setFileSystemGetCommand(String fileName, short recordNo, short pageNo) throws ResourceException {
		// The name is encoded with the platform default charset and must come to exactly 6 bytes,
		// filling bytes 0-5 of the 10-byte selection; bytes 6-7 take the record and 8-9 the page.
		byte[] fileNameByteArray = fileName.getBytes();
		if (fileNameByteArray.length != 6) {
			throw new ResourceException("The specified file name is invalid size.");
		}

		// Because both arguments are short, the accepted range is 0 to 32767.
		if (recordNo < 0x0000 || recordNo > 65535) {
			throw new ResourceException("The specified record number is invalid value!");
		}

		if (pageNo < 0x0000 || pageNo > 65535) {
			throw new ResourceException("The specified page number is invalid value!");
		}

		byte[] recordNoArray = Converter.shortToByteArray(recordNo, true);
		byte[] pageNoArray = Converter.shortToByteArray(pageNo, true);

		RegisterIdent fileSelectIdent = RegisterIdent.NANAO_FILE_SELECT;
		RegisterIdent fileProperty = RegisterIdent.NANAO_FILE_PROPERTY;
		RegisterIdent fileDataIdent = RegisterIdent.NANAO_FILE_DATA;

		if (hasRegister(fileSelectIdent) && hasRegister(fileProperty) && hasRegister(fileDataIdent)) {
			// Set NANAO_FILE_SELECT with correct parameter.
			byte[] setParam = new byte[10];
			System.arraycopy(fileNameByteArray, 0, setParam, 0, fileNameByteArray.length);
			System.arraycopy(recordNoArray, 0, setParam, 6, recordNoArray.length);
			System.arraycopy(pageNoArray, 0, setParam, 8, pageNoArray.length);
			((DefaultByteRegister) getRegister(DefaultByteRegister.class, fileSelectIdent)).write(setParam);
			sleep(100);

			// Selection counts as done only when the register echoes all 10 bytes after the 100 ms
			// pause.
			if (Arrays.equals(((DefaultByteRegister) getRegister(DefaultByteRegister.class, fileSelectIdent)).read(),
					setParam)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public byte[] getFileSystemRawData(String fileName, short recordNo, short pageNo) throws ResourceException {
		if (setFileSystemGetCommand(fileName, recordNo, pageNo)) {
			byte[] recordSizeArray = new byte[2];
			System.arraycopy(((DefaultByteRegister) getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_PROPERTY))
					.read(), 6, recordSizeArray, 0, recordSizeArray.length);
			int recordSize = Converter.intFromByteArray(recordSizeArray, true);
			byte[] rawData = new byte[recordSize];

			DefaultByteRegister fileDataRegister = getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_FILE_DATA512);
			int commandSize = fileDataRegister.getSize();
			int count = recordSize % commandSize == 0 ? recordSize / commandSize : (recordSize / commandSize) + 1;
			byte[] readData;

			for (int i = 0; i < count; i++) {
				readData = fileDataRegister.read();
				if (i == count - 1) {
					System.arraycopy(readData,
							0,
							rawData,
							commandSize * i,
							recordSize - (i * commandSize));
				} else {
					System.arraycopy(readData,
							0,
							rawData,
							commandSize * i,
							readData.length);
				}
			}
			return rawData;
		}
		return new byte[0];
	}

	/**
	 * Set the page number of NANAO_FILE_DATA to get.
	 *
	 * @param pageNum The page number.
	 * @return true if the setting was finished successful, otherwise false.
	 * @throws ResourceException
	 */
	private boolean setMonitorProfileGetCommand(int pageNum) throws ResourceException {
		byte[] setParam = null;
		RegisterIdent fileSelectIdent = RegisterIdent.NANAO_FILE_SELECT;
		RegisterIdent fileProperty = RegisterIdent.NANAO_FILE_PROPERTY;
		RegisterIdent fileDataIdent = RegisterIdent.NANAO_FILE_DATA;

		// Negative values are not rejected, and values from 32768 to 65535 wrap when cast to short
		// but keep the same two bytes.
		if (pageNum > 65535) {
			throw new ResourceException("The specified page number is invalid value!");
		}

		if (hasRegister(fileSelectIdent) && hasRegister(fileProperty) && hasRegister(fileDataIdent)) {
			//prepare byte array for NANAO_FILE_SELECT setting
			/* value list
			 * 0x41 0x49 0x43 0x36 0x35 0x32		"AIC652"(File Name)
			 * 0x00 0x00							Record No
			 * 2 bytes								page
			 */
			byte[] MonitorProfileTable = new byte[10];
			MonitorProfileTable[0] = (byte) 0x41;
			MonitorProfileTable[1] = (byte) 0x49;
			MonitorProfileTable[2] = (byte) 0x43;
			MonitorProfileTable[3] = (byte) 0x36;
			MonitorProfileTable[4] = (byte) 0x35;
			MonitorProfileTable[5] = (byte) 0x32;
			setParam = MonitorProfileTable;

			byte[] pageArray = Converter.shortToByteArray((short) pageNum, true);
			System.arraycopy(pageArray, 0, setParam, 8, pageArray.length);

			//set raw data to NANAO_FILE_SELECT
			((DefaultByteRegister) getRegister(DefaultByteRegister.class, fileSelectIdent)).write(setParam);
			sleep(100);

			if (Arrays.equals(((DefaultByteRegister) getRegister(DefaultByteRegister.class, fileSelectIdent)).read(),
					setParam)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getPanelCorrectRevision() throws ClassCastException, ResourceException {
		if (panelCorrectRevision == null) {
			readMonitorProfile();
		}
		// 0 when the revision is still unset after reading the monitor profile.
		return panelCorrectRevision != null ? panelCorrectRevision : 0;
	}

	@Override
	public int getLeaRevision() throws ClassCastException, ResourceException {
		if (leaRevision == null) {
			readMonitorProfile();
		}
		return leaRevision != null ? leaRevision : 0;
	}

	@Override
	public Long getPwmValue(final long dil) throws ResourceException {
		Long pwm = null;

		// The direct dimmer register takes precedence; the other path writes an address, waits 200
		// ms and reads two bytes. Without either register, null is returned.
		if (hasRegister(RegisterIdent.NANAO_DIMMER_OUT)) {
			pwm = getNumberRegister(RegisterIdent.NANAO_DIMMER_OUT).read();
		} else if (hasRegister(RegisterIdent.NANAO_MICON_ADDR) && hasRegister(RegisterIdent.NANAO_MICON_DATA128)) {
			long dilAddress = dil;

			if (getDeviceName().contains("R22")) {
				byte[] array = ((DefaultByteRegister) getRegister(DefaultByteRegister.class,
						RegisterIdent.NANAO_MONITOR_PROFILE)).read();

				// The scan starts at offset 0: an 0xF0 byte has the firmware version 12 bytes
				// further on; otherwise the offset advances by the current byte's value plus two.
				// It stops at 0xFF, the end of the array, or offset 256.
				int i = 0;
				byte[] fwArray = new byte[2];
				//For getting the version number of firmware
				while (i < array.length && array[i] != (byte) 0xFF) {
					if (array[i] == (byte) 0xF0) {
						System.arraycopy(array, i + 12, fwArray, 0, 2);
						break;
					}
					i += 1 + array[i] + 1;
					if (i >= 256) {
						break;
					}
				}
				// If no 0xF0 entry is found, fwArray stays zero, the version is 0 and the default
				// branch keeps the caller's address.
				short fwVersion = Converter.shortFromByteArray(fwArray, true);

				switch(fwVersion) {
					case 10001:
					case 10002:
						dilAddress = 0x04AE;
						break;
					case 10003:
					case 10004:
						dilAddress = 0x04B0;
						break;
					case 20000:
						dilAddress = 0x04EE;
						break;
					default:
						break;
				}
			}

			byte[] setArray = Converter.intToByteArray((int) dilAddress, true);
			((DefaultByteRegister) getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_MICON_ADDR)).write(setArray);
			sleep(200);
			// Masking stops sign extension: bytes 0x34 and 0x12 give 0x1234 = 4660, whereas an
			// unmasked 0xF0 would become -16.
			byte[] pwmArray = ((DefaultByteRegister) getRegister(DefaultByteRegister.class,
					RegisterIdent.NANAO_MICON_DATA128)).read();
			// L/H (LE)
			pwm = (long) ((pwmArray[0] & 0xFF) | ((pwmArray[1] & 0xFF) << 8));
		}

		return pwm;
	}
}
