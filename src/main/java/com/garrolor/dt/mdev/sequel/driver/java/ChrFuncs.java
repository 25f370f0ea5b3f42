package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CalibratorType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CalibratorVersion;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.Channel;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.Command;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CommStatus;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.EEPROMAddress;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.EepromState;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.ErrorCode;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.MatrixOffset;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.PodID;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.SyncType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.Timeout;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.TimeoutFlag;

/**
 * Keeps no device data of its own besides the three parse flags below. Every operation reads and
 * writes the CalDataBlock it is given, or the driver's allocated block for the wrappers without a
 * calData argument, and reaches the hardware through getSequelIO().
 */
class ChrFuncs extends AbstractSequelDriverFunction {

	/**
	 * Copied into gCalHeader.usPeriods by chromaInitialize_M, for the types that get past its
	 * early returns.
	 */
	static final int CYCLES_TO_MEASURE_DEFAULT = 100; // 100 cycles
	
	/**
	 * Fallback measurement resolutions in seconds per count. chromaInitialize_M picks one by
	 * gCalType when the EEPROM version is below 8 or the stored float is made of four 0xff bytes;
	 * at 2.5e-7, a reading of 4,000,000 counts spans one second.
	 */
	static final double RESOLUTION_CHROMA_2 = 1e-6; // default chroma 2 meas resolution, 1.0 microsec in seconds, 1e-6
	static final double RESOLUTION_CHROMA_3 = 1e-6; // default chroma 3 meas resolution, 1.0 microsec in seconds, 1e-6
	static final double RESOLUTION_CHROMA_4 = 2.5e-7; // default chroma 4 meas resolution, 250.0 nanoseconds in seconds, 2.5e-7
	static final double RESOLUTION_CHROMA_4_USB = 3.3333333e-7; // default chroma 4 usb meas resolution, 333.33333 nanoseconds in seconds, 3.3333333e-7
	/**
	 * Integration-time resolutions in seconds per integration count. chromaInitialize_M gives the
	 * serial wide-range value to calWIDERANGE_LUM, where 1000 counts times 3.75e-6 give an
	 * integration window of 3.75 ms.
	 */
	static final double INTTIME_RESOLUTION_WR_LUM_SERIAL = 3.75e-6; // ctuAdvanced IntTimeResolution, 3.75 microseconds in seconds, 3.75e-6
	static final double INTTIME_RESOLUTION_WR_LUM_USB = 5e-6; // ctuAdvanced IntTimeResolution USB, 5.0 microseconds in seconds, 5e-6
	static final double RESOLUTION_SIGMA_4 = 2.5e-7; // default sigma 4 meas resolution, 250.0 nanoseconds in seconds, 2.5e-7
	static final double RESOLUTION_SIGMA_RGB = 3.3333333e-7; // default sigma RGB meas resolution, 333.33333 nanoseconds in seconds, 3.3333333e-7
	/**
	 * Gamma constants. calGAMMA takes both serial values and returns early from
	 * chromaInitialize_M, and calGAMMA_PLUS falls back to MEAS_RESOLUTION_GAMMA_SERIAL when its
	 * EEPROM resolution is unusable.
	 */
	static final double INTTIME_RESOLUTION_GAMMA_SERIAL = 3.2e-5; // ctuAdvanced IntTimeResolution, 32.0 microseconds in seconds, 3.2e-5
	static final double MEAS_RESOLUTION_GAMMA_SERIAL = 1e-6; // ctuAdvanced measurement resolution, 1.0 microseconds in seconds, 1e-6
	static final double INTTIME_RESOLUTION_GAMMA_USB = 1e-6; // Advanced IntTimeResolution USB, 1.0 microseconds in seconds, 1e-6
	static final double MEAS_RESOLUTION_GAMMA_USB = 1e-6; // Advanced measurement resolution USB, 1.0 microseconds in seconds, 1e-6
	/**
	 * Used by chromaInitialize_M for calGAMMA_PLUS_PS2 and calGAMMA_3E_WRLUM_PS2, where 3125
	 * integration counts times 3.2e-5 give 0.1 s. Also the measurement-resolution fallback for the
	 * Fresnel and PS2 gamma plus types.
	 */
	static final double INTTIME_RESOLUTION_GAMMA_PS2 = 3.2e-5; // PS2 IntTimeResolution, 32.0 microseconds in seconds, 3.2e-5
	static final double MEAS_RESOLUTION_GAMMA_PS2 = 1e-6; // PS2 measurement resolution, 1.0 microseconds in seconds, 1e-6
	static final double INTTIME_RESOLUTION_GAMMA_3_PS2_USB = 3.2e-5; // PS2 Advanced USB IntTimeResolution, 32.0 microseconds in seconds, 3.2e-5
	static final double MEAS_RESOLUTION_GAMMA_3_PS2_USB = 1e-6; // PS2 Advanced USB measurement resolution, 1.0 microseconds in seconds, 1e-6

	/**
	 * Edge limits. The sim-mode value is copied into gCalHeader.usSimModeMaxEdge by
	 * chromaInitialize_M before any type check, once the integration time has been read.
	 */
	static final long G5_MAX_EDGE = 2000; // max edge; Gamma 5C, Gamma 5CL and Chroma 5 CH's
	static final int G5_SIM_MODE_MAX_EDGE = 2048; // g5SimMode max edge; Gamma 5C, Gamma 5CL and Chroma 5 G/R/B SimMode's

	/**
	 * Distinct bits OR-ed into gCalHeader.ucSaturationFlag by the sigma branches of the RGB scaled
	 * measurements, so one byte records any mix of saturated channels; red plus blue give 0x05.
	 * The bits stay set until chromaResetCalHeaderMeasData_M clears the byte.
	 */
	static final int SATURATION_RED = 0x01; // sigma
	static final int SATURATION_GREEN = 0x02; // sigma
	static final int SATURATION_BLUE = 0x04; // sigma

	/**
	 * siParseChromaEEPROM_M reads the extra matrix descriptions, matrices 3 and 4 and their dates
	 * only when eeEEPROMVersion is at least this value and gCalType is one of the three chroma 5 U
	 * types.
	 */
	static final int EE_VERSION_C5 = 32; // minimum eeprom version for chroma 5 u's

	/**
	 * Parse-once flags for page 0, page 2 and the extended page. Once a flag is set, the matching
	 * siParse method returns SUCCESS without device traffic. They belong to this object, not to a
	 * CalDataBlock, so parsing into one block makes later parse calls for another block return
	 * without filling it, until a setter clears the flag.
	 */
	private boolean extEEPROMread = false;
	private boolean pg2EEPROMread = false;
	private boolean chrEEPROMread = false;


	/**
	 * Hands the driver to the base class, which supplies getSequelIO(), getSigFuncs(),
	 * getGammaFuncs() and getAllocatedBlock() as used throughout this class.
	 */
	ChrFuncs(SequelLMDriverJava driver) {
		super(driver);
	}
	
	/**
	 * Form used by both open paths; it detects the type and then parses the EEPROM.
	 */
	ErrorCode chromaDetermineCalibratorType_M(CalDataBlock calData, StringBuffer szVerString) {
		return this.chromaDetermineCalibratorType_M(calData, szVerString, true);
	}

	/*
	 * Description: Determines which type of chroma is attached - uses version string
	 * 	and pod id for determination.
	 * Input Parameters:
	 *	szVerString:	version string read from the device
	 * Return Value:
	 *	error code, SUCCESS on success
	 */
	ErrorCode chromaDetermineCalibratorType_M(CalDataBlock calData, StringBuffer szVerString, boolean parseEEPROM) {
		// One-element arrays serve as out-parameters: the EEPROM helpers and the size probe store
		// their results in element 0.
		byte[] ucPodID = new byte[1];
		byte[] ucbyte = new byte[1];
		byte[] eebytesave = new byte[1];
		int[] eepromSize = new int[1];

		// An empty version reply leaves nothing to classify, so the method stops with ERR_NO_COMM
		// before touching the EEPROM.
		if (szVerString.length() == 0) {
			return ErrorCode.ERR_NO_COMM;
		}

		// and determine calibrator type
		if (szVerString.toString().equals("LOCK")) {
			// A locked device is typed as chroma 4 so the header holds a defined type. The open
			// methods react to ERR_LOCKED_CALIBRATOR by unlocking and running this detection
			// again.
			calData.gCalHeader.gCalType = CalibratorType.calCHROMA_4; // we're unable to read anything from the device; assume chroma 4
			return ErrorCode.ERR_LOCKED_CALIBRATOR;
		}

		// get eeprom size
		ErrorCode err;
		// The size probe runs first. It may write test bytes to EEPROM addresses 0x00 and 0x80,
		// and then restores them; the size it stores decides, near the end, whether page 2 is
		// parsed.
		if ((err = this.chromaDetermineEEPROMSize_M(calData, eepromSize)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.usEEPROMsize = eepromSize[0];

		// get pod id from eeprom
		if ((err = this.chromaReadEEPROMBytes_M(calData,  EEPROMAddress.EE_POD_ID, ucPodID, 1)) != ErrorCode.SUCCESS) {
			return err;
		}

		// Masking turns the signed byte into 0..255, so pod ids above 127 compare correctly; a raw
		// byte of -1 becomes 255.
		int podId = (ucPodID[0] & 0xff);
		// long version strings starting with '1' are chroma 2
		if (szVerString.length() > 6 && szVerString.charAt(0) == '1') {
			// Such strings are typed without being parsed as a number, so they never reach
			// Integer.decode below.
			calData.gCalHeader.gCalType = CalibratorType.calCHROMA_2;
			calData.gCalHeader.sChromaVersion = CalibratorVersion.CHROMA_VER_2.getValue();
		} else {
			String strTmp = szVerString.toString();
			// remove dot
			strTmp = strTmp.replaceAll("\\.", "").trim();
			// Dots are dropped and the remaining digits decoded as one number: "4.00" becomes
			// "400" and then 400. Integer.decode reads a leading 0 as octal and a leading 0x or #
			// as hex. A reply that is not a number throws NumberFormatException, which this method
			// does not catch.
			calData.gCalHeader.sChromaVersion = Integer.decode(strTmp);
			// The version ranges are tested in this order and the first match decides the family;
			// within a family, the pod id picks the variant. A version outside every range leaves
			// gCalType at whatever value the header already held.
			if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.CHROMA5_START,CalibratorVersion.CHROMA5_END)) {
				if (podId == PodID.CHROMA5LCD.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA5U_LCD;
				} else if (podId == PodID.CHROMA5CRT.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA5U_CRT;
				} else if (podId == PodID.CHROMA5LCD_CRT.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA5U_LCD_CRT;
				} else if (podId == PodID.LCD.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_LCD;
				} else {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_4;
				}
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.CHROMA_VER_4, CalibratorVersion.CHROMA_END)) {
				// The chroma 4 and gamma 3 ranges share the same pod mapping. Wide-range lum, LCD
				// lum and LCD pods get their own types, and any other pod falls back to
				// calCHROMA_4.
				if (podId == PodID.WIDERANGELUM.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calWIDERANGE_LUM;
				} else if (podId == PodID.LCDLUM.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_LCD_LUM;
				} else if (podId == PodID.LCD.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_LCD;
				} else {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_4;
				}
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.GAMMA_3, CalibratorVersion.GAMMA_3_END)) {
				if (podId == PodID.WIDERANGELUM.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calWIDERANGE_LUM;
				} else if (podId == PodID.LCDLUM.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_LCD_LUM;
				} else if (podId == PodID.LCD.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_LCD;
				} else {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_4;
				}
				// gamma 3e surface plus bodge
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.GAMMA_3E_SP, CalibratorVersion.GAMMA_3E_SP_END)) {
				// In this version range, only the dome pod makes the device a PS2 wide-range lum
				// probe. That type's EEPROM is later parsed by the gamma code instead of
				// siParseChromaEEPROM_M.
				if (podId == PodID.DOME.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calGAMMA_3E_WRLUM_PS2;
				} else {
					calData.gCalHeader.gCalType = CalibratorType.calCHROMA_4;
				}
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.GAMMA_VER_1, CalibratorVersion.GAMMA_VER_1_END)) {
				// set to override SPlus test (we may be dealing with a gamma probe)
				if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_SERIAL_NUMBER, eebytesave, 1)) != ErrorCode.SUCCESS) {
					return err;
				}
				// Gamma version range: this checks whether the byte at the serial number address
				// can be written. The current byte is saved, 0xa5 is written and read back. A
				// match counts as extended EEPROM: the saved byte is written back, and the pod id
				// then selects Fresnel, PS2 or plain gamma plus. Without a match the type is plain
				// gamma. chromaWriteEEPROMByte_M skips the write when the byte already holds 0xa5.
				if ((err = this.chromaWriteEEPROMByte_M(calData, EEPROMAddress.EE_SERIAL_NUMBER, (byte) 0xa5)) != ErrorCode.SUCCESS) {
					return err;
				}
				if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_SERIAL_NUMBER, ucbyte, 1)) != ErrorCode.SUCCESS) {
					return err;
				}
				// we should have 0xa5 if extended eeprom capable (1st byte of eeprom)
				if ((ucbyte[0] & 0xff) == 0xa5) {
					if ((err = this.chromaWriteEEPROMByte_M(calData, EEPROMAddress.EE_SERIAL_NUMBER, eebytesave[0])) != ErrorCode.SUCCESS) {
						return err;
					}
					// check pod type
					if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_POD_ID, ucbyte, 1)) != ErrorCode.SUCCESS) {
						return err;
					}
					if ((ucbyte[0] & 0xff) == PodID.FRESNEL.getValue()) {
						calData.gCalHeader.gCalType = CalibratorType.calGAMMA_PLUS_FRESNEL;
					} else if ((ucbyte[0] & 0xff) == PodID.DOME.getValue()) {
						calData.gCalHeader.gCalType = CalibratorType.calGAMMA_PLUS_PS2;
					} else {
						calData.gCalHeader.gCalType = CalibratorType.calGAMMA_PLUS;
					}
				} else {
					calData.gCalHeader.gCalType = CalibratorType.calGAMMA;
				}
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.SIGMA_4, CalibratorVersion.SIGMA_4_END)) {
				calData.gCalHeader.gCalType = CalibratorType.calSIGMA_4;
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.SIGMA_RGB, CalibratorVersion.SIGMA_RGB_END)) {
				// Sigma RGB parses page 0 and the extended page here and returns straight away.
				// This skips the common parse at the end, so page 2 is not read on this path and
				// the size test below does not apply.
				calData.gCalHeader.gCalType = CalibratorType.calSIGMA_RGB;

				// parse "page 0" (chroma eeprom section)
				if ((err = this.siParseChromaEEPROM_M(calData)) != ErrorCode.SUCCESS) {
					return err;
				}

				// parse "page 1" (extended eeprom section)
				if ((err = this.siParseExtendedEEPROM_M(calData)) != ErrorCode.SUCCESS) {
					return err;
				}

				return ErrorCode.SUCCESS;

			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.GOSSAMER, CalibratorVersion.GOSSAMER_END)) {
				calData.gCalHeader.gCalType = CalibratorType.calCHROMA_2; // gossamers treated like chromas
			} else if (CalibratorVersion.isWithin(calData.gCalHeader.sChromaVersion, CalibratorVersion.GAMMA_5, CalibratorVersion.GAMMA_5_END)) {
				// Page 2 is parsed before gCalType is assigned below, so its sigma or non-sigma
				// branch follows the type already in the header. pg2EEPROMread then turns the
				// later page 2 call at the end into a no-op.
				this.siParseEEPROMpage2_M(calData);
				// The pod id byte picks the gamma 5 variant: LCD, channel 1 and channel 3 pods map
				// to their own types, and any other value gives calGAMMA_5_C.
				if (ucPodID[0] == PodID.LCD.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calGAMMA_5_CL;
				} else if (ucPodID[0] == PodID.CHANNEL_1.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHANNEL_1;
				} else if (ucPodID[0] == PodID.CHANNEL_3.getValue()) {
					calData.gCalHeader.gCalType = CalibratorType.calCHANNEL_3;
				} else {
					calData.gCalHeader.gCalType = CalibratorType.calGAMMA_5_C;
				}
			}
		}

		// get eeprom data
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2) {
			// The PS2 wide-range lum probe is parsed by the gamma code, whether or not parseEEPROM
			// is set.
			if ((err = this.getGammaFuncs().gammaParsePS2EEPROM_M(calData)) != ErrorCode.SUCCESS) {
				return err;
			}
		} else {
			// gCalType is assigned by now, which siParseChromaEEPROM_M needs for its chroma 5 U
			// section. Page 2 follows only when the size probe found 256 bytes, so a part probed
			// at 128 bytes skips it.
			if (parseEEPROM) {
				if ((err = this.siParseChromaEEPROM_M(calData)) != ErrorCode.SUCCESS) {
					return err;
				}
				// check for eeprom size and read page 2, if it exists
				if (calData.gEEPROM.usEEPROMsize >= 256) {
					if ((err = this.siParseEEPROMpage2_M(calData)) != ErrorCode.SUCCESS) {
						return err;
					}
				}
			}
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Blue reading with the timed command; chromaGetColorDataTO_M describes the reply layout.
	 */
	ErrorCode chromaGetBlueDataTO_M(CalDataBlock calData, long[] ulBlueData, short[] ucBlueEdges) {
		return this.chromaGetColorDataTO_M(calData, Command.COMMAND_GET_BLUE_DATA_TO, ulBlueData, ucBlueEdges);
	}

	/**
	 * Reads one colour's timed result. The host timeout is first raised to cover the current
	 * integration time, then the command is sent. The reply gives a four-byte count after the
	 * echoed command byte, and an edge count at inbuf[5].
	 */
	ErrorCode chromaGetColorDataTO_M(CalDataBlock calData, Command command, long[] ulColorData, short[] ucColorEdges) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;
		long[] oldtimeout = new long[1];

		// A failure to raise the timeout aborts here, before the command is sent.
		if ((err = this.chromaSetMeasurementTimeOut_M(calData, oldtimeout)) != ErrorCode.SUCCESS) {
			return err;
		}

		// Frame layout used throughout this class: outbuf[0] is the number of bytes that follow it
		// (the command plus its parameters), and outbuf[1] is the command code. The length given
		// to ioSendGetData_M also counts outbuf[0], hence 2 here.
		outbuf[0] = 1; // command has one byte param
		outbuf[1] = command.getValue();

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		if (err == ErrorCode.SUCCESS) {
			// Bytes 1 to 4 of the reply hold the count; byte 0 is the echoed command.
			ulColorData[0] = Util.convertToLong(inbuf, 1);
		}

		// When the saved limit is nonzero, the timeout is set to Timeout.TIMO_DEFAULT_LIMIT. A
		// saved limit of zero leaves the raised timeout in place.
		if ((oldtimeout[0] != 0) && (err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.TIMO_DEFAULT_LIMIT)) != ErrorCode.SUCCESS) {
			return err;
		}

		// Masking yields the edge count as 0..255 instead of a negative byte.
		ucColorEdges[0] = (short) (inbuf[5] & 0xff);

		return err;
	}

	ErrorCode chromaGetGreenDataTO_M(CalDataBlock calData, long[] ulGreenData, short[] ucGreenEdges) {
		return this.chromaGetColorDataTO_M(calData, Command.COMMAND_GET_GREEN_DATA_TO, ulGreenData, ucGreenEdges);
	}

	/**
	 * Asks the device for its current integration time. Callers store the result in
	 * gCalHeader.ulCurrentIntTime, which the timeout and scaling code read.
	 */
	ErrorCode chromaGetIntegrationTime_M(CalDataBlock calData, long[] ulIntTime) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];

		outbuf[0] = 1; // command has one byte param
		outbuf[1] = Command.COMMAND_GET_INTEGRATION_TIME.getValue();

		ErrorCode err;
		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}
		ulIntTime[0] = Util.convertToLong(inbuf, 1);

		return ErrorCode.SUCCESS;
	}

	/**
	 * Variant without a CalDataBlock argument; it runs the exchange against the driver's allocated
	 * block.
	 */
	ErrorCode chromaGetVersionString(StringBuffer szVerString) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return this.chromaGetVersionString_M(calData, szVerString);
	}

	ErrorCode chromaGetVersionString_M(CalDataBlock calData, StringBuffer szVerString) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];

		outbuf[0] = 1; // version command has 1 byte param
		outbuf[1] = Command.COMMAND_GET_VERSION.getValue();
		ErrorCode err = ErrorCode.SUCCESS;

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		// The string is the reply minus its echoed command byte, so a reply count of 5 yields four
		// characters from inbuf[1..4]. A count of 0 makes setLength throw
		// IndexOutOfBoundsException.
		szVerString.setLength(incount[0] - 1);

		for (int i = 1; i < incount[0]; i++) {
			// Each byte is cast straight to char, so values above 127 become chars in the range
			// 0xFF80..0xFFFF rather than 128..255.
			szVerString.setCharAt(i - 1, (char) inbuf[i]);
		}

		return err;
	}

	/**
	 * Must run after type detection and EEPROM parsing, because the values it sets come from
	 * gEEPROM and gCalType. It reads the current integration time and applies common defaults. It
	 * then either returns early for the plain gamma and PS2 types, or derives resolutions, dark
	 * currents, calibration integration times and matrices for the rest.
	 */
	ErrorCode chromaInitialize_M(CalDataBlock calData) {
		byte[] ucptr;
		ErrorCode err = ErrorCode.SUCCESS;
		long[] resL = new long[1];

		if ((err = this.chromaGetIntegrationTime_M(calData, resL)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulCurrentIntTime = resL[0];

		// initialize some global variables
		calData.gCalHeader.sNumMeasToAvg = 1;
		// These defaults are set for every type. Some are overridden below: 30 frequency
		// measurements for the PS2 types, 50 dark measurements for sigmas, and green-channel sync
		// for channel 3 and cirrus.
		calData.gCalHeader.sNumDarkMeasToAvg = 1;
		calData.gCalHeader.sNumMeasForFreq = 5;
		calData.gCalHeader.gSyncType = SyncType.SYNC_FREQ_SENSOR;
		calData.gCalHeader.usSimModeMaxEdge = G5_SIM_MODE_MAX_EDGE;

		// An EEPROM version word of 0xffff is taken as an uninitialised EEPROM. The state is
		// recorded and the method returns before any per-type setup, leaving gWhichCalData and the
		// resolutions untouched.
		if (calData.gEEPROM.eeEEPROMVersion == 0xffff) {
			calData.gCalHeader.usEEPROMState = EepromState.EEPROM_UNINITIALIZED;
			return ErrorCode.ERR_EEPROM_UNINITIALIZED;
		} else {
			calData.gCalHeader.gWhichCalData = SequelCalibrationID.WHICHCAL_CALIBRATION_1;
		}

		// gamma
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA) {
			// Plain gamma uses fixed resolutions and returns early. The LCD period target is the
			// count spanning dLCDPeriodTargetSecs: 1.0 / 1e-6 gives 1,000,000 counts, which
			// chromaMeasureLCDLumEdge_M compares against.
			calData.gCalHeader.dIntTimeResolution = INTTIME_RESOLUTION_GAMMA_SERIAL;
			calData.gCalHeader.dMeasResolution = MEAS_RESOLUTION_GAMMA_SERIAL;
			calData.gCalHeader.dLCDPeriodTargetSecs = 1.0;
			calData.gCalHeader.dLCDPeriodTarget = 1.0 / calData.gCalHeader.dMeasResolution;
			return ErrorCode.SUCCESS;
		}

		// ps2, usb or serial
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2) {
			// Single-channel PS2 gamma plus. The calibration integration time is taken directly
			// from eeCalMonFreq and converted to seconds, e.g. 3125 counts × 3.2e-5 = 0.1 s. The
			// three range factors sit at MatrixOffset slots of eeMatrix, and the high range factor
			// doubles as the luminance factor.
			calData.gCalHeader.dIntTimeResolution = INTTIME_RESOLUTION_GAMMA_PS2;
			calData.gCalHeader.dMeasResolution = MEAS_RESOLUTION_GAMMA_PS2;
			calData.gCalHeader.dDarkCurrent[0] = calData.gEEPROM.eeDarkCurrent[0];
			calData.gCalHeader.ulCalIntTime[0] = calData.gEEPROM.eeCalMonFreq;
			calData.gCalHeader.dCalIntTimeSecs[0] = calData.gCalHeader.ulCalIntTime[0] * calData.gCalHeader.dIntTimeResolution;
			calData.gCalHeader.dHighRangeCalFactor = calData.gEEPROM.eeMatrix[MatrixOffset.MATOFF_HIGH_CAL_FACTOR.getValue()];
			calData.gCalHeader.dMidRangeCalFactor = calData.gEEPROM.eeMatrix[MatrixOffset.MATOFF_MID_CAL_FACTOR.getValue()];
			calData.gCalHeader.dLowRangeCalFactor = calData.gEEPROM.eeMatrix[MatrixOffset.MATOFF_LOW_CAL_FACTOR.getValue()];
			calData.gCalHeader.dLumFactor = calData.gCalHeader.dHighRangeCalFactor;
			calData.gCalHeader.dLCDPeriodTargetSecs = 1.0;
			calData.gCalHeader.dLCDPeriodTarget = 1.0 / calData.gCalHeader.dMeasResolution;
			calData.gCalHeader.sNumMeasForFreq = 30;
			return ErrorCode.SUCCESS;
		}

		// PS2 WR Lum
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2) {
			// PS2 wide-range lum fills all three channels. eeCalMonFreq serves as the calibration
			// integration count for each one, and the dark currents fall back to zero when the
			// stored red value is -1.
			calData.gCalHeader.dIntTimeResolution = INTTIME_RESOLUTION_GAMMA_PS2;
			calData.gCalHeader.dMeasResolution = MEAS_RESOLUTION_GAMMA_PS2;

			// a dark current of -1 means it was never set
			if (calData.gEEPROM.eeDarkCurrent[0] == -1) {
				calData.gCalHeader.dDarkCurrent[0] = 0;
				calData.gCalHeader.dDarkCurrent[1] = 0;
				calData.gCalHeader.dDarkCurrent[2] = 0;
			} else {
				calData.gCalHeader.dDarkCurrent[0] = calData.gEEPROM.eeDarkCurrent[0];
				calData.gCalHeader.dDarkCurrent[1] = calData.gEEPROM.eeDarkCurrent[1];
				calData.gCalHeader.dDarkCurrent[2] = calData.gEEPROM.eeDarkCurrent[2];
			}

			calData.gCalHeader.ulCalIntTime[0] = calData.gEEPROM.eeCalMonFreq;
			calData.gCalHeader.ulCalIntTime[1] = calData.gEEPROM.eeCalMonFreq;
			calData.gCalHeader.ulCalIntTime[2] = calData.gEEPROM.eeCalMonFreq;

			calData.gCalHeader.dCalIntTimeSecs[0] = calData.gCalHeader.ulCalIntTime[0] * calData.gCalHeader.dIntTimeResolution;
			calData.gCalHeader.dCalIntTimeSecs[1] = calData.gCalHeader.ulCalIntTime[1] * calData.gCalHeader.dIntTimeResolution;
			calData.gCalHeader.dCalIntTimeSecs[2] = calData.gCalHeader.ulCalIntTime[2] * calData.gCalHeader.dIntTimeResolution;

			calData.gCalHeader.dHighRangeCalFactor = calData.gEEPROM.eeMatrix[MatrixOffset.MATOFF_HIGH_CAL_FACTOR.getValue()];
			calData.gCalHeader.dMidRangeCalFactor = calData.gEEPROM.eeMatrix[MatrixOffset.MATOFF_MID_CAL_FACTOR.getValue()];
			calData.gCalHeader.dLowRangeCalFactor = calData.gEEPROM.eeMatrix[MatrixOffset.MATOFF_LOW_CAL_FACTOR.getValue()];
			calData.gCalHeader.dLumFactor = calData.gCalHeader.dHighRangeCalFactor;
			calData.gCalHeader.dLCDPeriodTargetSecs = 1.0;
			calData.gCalHeader.dLCDPeriodTarget = 1.0 / calData.gCalHeader.dMeasResolution;
			calData.gCalHeader.sNumMeasForFreq = 30;
			return ErrorCode.SUCCESS;
		}

		ucptr = new byte[4];

		// The float's four bytes are inspected directly. If all four equal -1 (0xff), or the
		// EEPROM version is below 8, the field is treated as unprogrammed and the per-type
		// constant is used instead of eeMeasResolution. In that fallback, a type absent from the
		// list keeps its previous dMeasResolution.
		Util.fillByteArray(calData.gEEPROM.eeMeasResolution, ucptr);

		if ((calData.gEEPROM.eeEEPROMVersion < 8) || (ucptr[0] == -1 && ucptr[1] == -1 && ucptr[2] == -1 && ucptr[3] == -1)) {
			if (calData.gCalHeader.gCalType == CalibratorType.calCHROMA_2) {
				calData.gCalHeader.dMeasResolution = RESOLUTION_CHROMA_2;
			} else if (calData.gCalHeader.gCalType == CalibratorType.calCHROMA_3) {
				calData.gCalHeader.dMeasResolution = RESOLUTION_CHROMA_3;
			} else if (calData.gCalHeader.gCalType == CalibratorType.calCHROMA_4 || calData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM
					|| calData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD_LUM) {
				calData.gCalHeader.dMeasResolution = RESOLUTION_CHROMA_4;
			} else if (calData.gCalHeader.gCalType == CalibratorType.calSIGMA_4) {
				calData.gCalHeader.dMeasResolution = RESOLUTION_SIGMA_4;
			} else if (calData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB) {
				calData.gCalHeader.dMeasResolution = RESOLUTION_SIGMA_RGB;
			} else if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS) {
				calData.gCalHeader.dMeasResolution = MEAS_RESOLUTION_GAMMA_SERIAL;
			} else if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2) {
				calData.gCalHeader.dMeasResolution = MEAS_RESOLUTION_GAMMA_PS2;
			}
		} else {
			calData.gCalHeader.dMeasResolution = calData.gEEPROM.eeMeasResolution;
		}

		// dark currents are only valid from eeprom version 13 on and if set
		Util.fillByteArray(calData.gEEPROM.eeDarkCurrent[0], ucptr);

		// Only the red value's bytes are checked. If they are all 0xff, or the version is below
		// 13, the three dark currents are zeroed; otherwise all three are copied.
		if ((calData.gEEPROM.eeEEPROMVersion < 13) || (ucptr[0] == -1 && ucptr[1] == -1 && ucptr[2] == -1 && ucptr[3] == -1)) {
			calData.gCalHeader.dDarkCurrent[0] = 0;
			calData.gCalHeader.dDarkCurrent[1] = 0;
			calData.gCalHeader.dDarkCurrent[2] = 0;
		} else {
			calData.gCalHeader.dDarkCurrent[0] = calData.gEEPROM.eeDarkCurrent[0];
			calData.gCalHeader.dDarkCurrent[1] = calData.gEEPROM.eeDarkCurrent[1];
			calData.gCalHeader.dDarkCurrent[2] = calData.gEEPROM.eeDarkCurrent[2];
		}

		// Clears the monitor frequency and status flag and sets the default cycle count of 100
		// before the type-specific setup.
		calData.gCalHeader.dMonFreq = 0;
		calData.gCalHeader.usPeriods = CYCLES_TO_MEASURE_DEFAULT;
		calData.gCalHeader.usITStatusFlag = 0;

		if (calData.gCalHeader.gCalType == CalibratorType.calCHROMA_2 || calData.gCalHeader.gCalType == CalibratorType.calCHROMA_3
				|| calData.gCalHeader.gCalType == CalibratorType.calCHROMA_4 || calData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD
				|| calData.gCalHeader.gCalType == CalibratorType.calSIGMA_4 || calData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB
				|| calData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C
				|| calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL || calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3
				|| calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT || calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD
				|| calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT || calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			// The RGB colorimeter types listed above need all five calibration words nonzero. The
			// monitor frequency and resolution are divisors, and the channel counts are factors,
			// in the integration-time formula below. Any zero marks the EEPROM corrupt and ends
			// initialisation with an error.
			if (calData.gEEPROM.eeCalMonFreq == 0 || calData.gEEPROM.eeIntTimeResolution == 0 || calData.gEEPROM.eeCalRedCount == 0
					|| calData.gEEPROM.eeCalGreenCount == 0 || calData.gEEPROM.eeCalBlueCount == 0) {
				calData.gCalHeader.usEEPROMState = EepromState.EEPROM_CORRUPT;
				return ErrorCode.ERR_EEPROM_CORRUPT;
			} else {
				calData.gCalHeader.usEEPROMState = EepromState.EEPROM_OK;
			}

			// Calibration integration count per channel: 1e11 / (monFreq × resolution in ns) ×
			// channel count, rounded by adding 0.5 before truncation. With monFreq 6000,
			// resolution 250 and red count 30: 1e11 / 1,500,000 = 66,666.67, times 30 = 2,000,000.
			// The double cast keeps the product of the two word values from overflowing int.
			calData.gCalHeader.ulCalIntTime[0] = (long) (((1e11 / ((double) calData.gEEPROM.eeCalMonFreq * calData.gEEPROM.eeIntTimeResolution)) * calData.gEEPROM.eeCalRedCount) + 0.5);
			calData.gCalHeader.ulCalIntTime[1] = (long) (((1e11 / ((double) calData.gEEPROM.eeCalMonFreq * calData.gEEPROM.eeIntTimeResolution)) * calData.gEEPROM.eeCalGreenCount) + 0.5);
			calData.gCalHeader.ulCalIntTime[2] = (long) (((1e11 / ((double) calData.gEEPROM.eeCalMonFreq * calData.gEEPROM.eeIntTimeResolution)) * calData.gEEPROM.eeCalBlueCount) + 0.5);
						
			// Converted back to seconds using the resolution in ns; the formula reduces to count ×
			// 100 / monFreq. In the example, 2,000,000 × 250e-9 = 0.5 s, which equals 30 × 100 /
			// 6000.
			calData.gCalHeader.dCalIntTimeSecs[0] = ((double) calData.gCalHeader.ulCalIntTime[0] * calData.gEEPROM.eeIntTimeResolution) * 1e-9;
			calData.gCalHeader.dCalIntTimeSecs[1] = ((double) calData.gCalHeader.ulCalIntTime[1] * calData.gEEPROM.eeIntTimeResolution) * 1e-9;
			calData.gCalHeader.dCalIntTimeSecs[2] = ((double) calData.gCalHeader.ulCalIntTime[2] * calData.gEEPROM.eeIntTimeResolution) * 1e-9;
			calData.gCalHeader.dIntTimeResolution = calData.gEEPROM.eeIntTimeResolution * 1e-9;

			// The nine EEPROM floats become the 3x3 matrix that chromaMeasureXYZ_M and its
			// variants pass to Matrix.matMult.
			for (int i = 0; i < 9; i++) {
				calData.gCalHeader.dMatrix[i] = calData.gEEPROM.eeMatrix[i];
			}
		} else if (calData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM) {
			calData.gCalHeader.dMidRangeCalFactor = (double) calData.gEEPROM.eeMatrix[0];
			calData.gCalHeader.dHighRangeCalFactor = (double) calData.gEEPROM.eeMatrix[1];
			calData.gCalHeader.dLowRangeCalFactor = (double) calData.gEEPROM.eeMatrix[2];
			calData.gCalHeader.dIntTimeResolution = INTTIME_RESOLUTION_WR_LUM_SERIAL;
		} else if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL) {
			calData.gCalHeader.dLumFactor = (double) calData.gEEPROM.eeMatrix[0];
			calData.gCalHeader.dIntTimeResolution = calData.gEEPROM.eeIntTimeResolution * 1e-9;
			calData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()] = calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()];
		} else if (calData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD_LUM) {
			calData.gCalHeader.dLumFactor = (double) calData.gEEPROM.eeMatrix[0];
			calData.gCalHeader.dIntTimeResolution = calData.gEEPROM.eeIntTimeResolution * 1e-9;
			calData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()] = calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()];
		} else if (calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1) {
			calData.gCalHeader.dCRT_RGBLumFactor[Channel.CHANNEL_1_MEAS_RED.getValue()] = (double) calData.gEEPROM.eeMatrix[0];
			calData.gCalHeader.dCRT_RGBLumFactor[Channel.CHANNEL_1_MEAS_GREEN.getValue()] = (double) calData.gEEPROM.eeMatrix[1];
			calData.gCalHeader.dCRT_RGBLumFactor[Channel.CHANNEL_1_MEAS_BLUE.getValue()] = (double) calData.gEEPROM.eeMatrix[2];
			calData.gCalHeader.dCRT_RGBLumFactor[Channel.CHANNEL_1_MEAS_PHOTOPIC.getValue()] = (double) calData.gEEPROM.eeMatrix[3];

			calData.gCalHeader.dLCD_RGBLumFactor[Channel.CHANNEL_1_MEAS_RED.getValue()] = (double) calData.gEEPROM.eeMatrix[4];
			calData.gCalHeader.dLCD_RGBLumFactor[Channel.CHANNEL_1_MEAS_GREEN.getValue()] = (double) calData.gEEPROM.eeMatrix[5];
			calData.gCalHeader.dLCD_RGBLumFactor[Channel.CHANNEL_1_MEAS_BLUE.getValue()] = (double) calData.gEEPROM.eeMatrix[6];
			calData.gCalHeader.dLCD_RGBLumFactor[Channel.CHANNEL_1_MEAS_PHOTOPIC.getValue()] = (double) calData.gEEPROM.eeMatrix[7];
			calData.gCalHeader.dIntTimeResolution = 1e-6;
		}

		// Gamma 5 CL ambient matrix. Each entry is the mean of the two stored matrices times an
		// ambient factor chosen by position: entries 0-2 use factor 0, 3-5 factor 1, and 6-8
		// factor 2. Example: 2.0 and 4.0 with factor 0.5 give 1.5. Any factor stored as -1 resets
		// all three factors to 1.
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL) {
			if (calData.gEEPROM.eeAmbientFactors[0] == -1 || calData.gEEPROM.eeAmbientFactors[1] == -1 || calData.gEEPROM.eeAmbientFactors[2] == -1) {
				calData.gCalHeader.dAmbientFactors[0] = 1;
				calData.gCalHeader.dAmbientFactors[1] = 1;
				calData.gCalHeader.dAmbientFactors[2] = 1;
			} else {
				calData.gCalHeader.dAmbientFactors[0] = calData.gEEPROM.eeAmbientFactors[0];
				calData.gCalHeader.dAmbientFactors[1] = calData.gEEPROM.eeAmbientFactors[1];
				calData.gCalHeader.dAmbientFactors[2] = calData.gEEPROM.eeAmbientFactors[2];
			}

			calData.gCalHeader.dAmbientMatrix[0] = (((double) calData.gEEPROM.eeMatrix[0] + (double) calData.gEEPROM.eeMatrix2[0]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[0];
			calData.gCalHeader.dAmbientMatrix[1] = (((double) calData.gEEPROM.eeMatrix[1] + (double) calData.gEEPROM.eeMatrix2[1]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[0];
			calData.gCalHeader.dAmbientMatrix[2] = (((double) calData.gEEPROM.eeMatrix[2] + (double) calData.gEEPROM.eeMatrix2[2]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[0];
			calData.gCalHeader.dAmbientMatrix[3] = (((double) calData.gEEPROM.eeMatrix[3] + (double) calData.gEEPROM.eeMatrix2[3]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[1];
			calData.gCalHeader.dAmbientMatrix[4] = (((double) calData.gEEPROM.eeMatrix[4] + (double) calData.gEEPROM.eeMatrix2[4]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[1];
			calData.gCalHeader.dAmbientMatrix[5] = (((double) calData.gEEPROM.eeMatrix[5] + (double) calData.gEEPROM.eeMatrix2[5]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[1];
			calData.gCalHeader.dAmbientMatrix[6] = (((double) calData.gEEPROM.eeMatrix[6] + (double) calData.gEEPROM.eeMatrix2[6]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[2];
			calData.gCalHeader.dAmbientMatrix[7] = (((double) calData.gEEPROM.eeMatrix[7] + (double) calData.gEEPROM.eeMatrix2[7]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[2];
			calData.gCalHeader.dAmbientMatrix[8] = (((double) calData.gEEPROM.eeMatrix[8] + (double) calData.gEEPROM.eeMatrix2[8]) / 2.0)
					* calData.gCalHeader.dAmbientFactors[2];
		}

		// Cirrus LED keeps only the green ambient factor, defaulting to 1 when it is stored as -1.
		if (calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			if (calData.gEEPROM.eeAmbientFactors[1] == -1) {
				calData.gCalHeader.dAmbientFactors[1] = 1;
			} else {
				calData.gCalHeader.dAmbientFactors[1] = calData.gEEPROM.eeAmbientFactors[1]; // use green ambient correct for all channels
			}
		}

		// Frequency measurements on these two types synchronise on the green channel instead of
		// the frequency sensor set as the default above.
		if (calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3 || calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			calData.gCalHeader.gSyncType = SyncType.SYNC_GREEN_CHANNEL; // set for Freq and RGBFreq measurements
		}

		// Sigma types take their data format and saturation limits from the EEPROM. All three
		// limits default to 18,000,000 counts if any stored limit is -1; the RGB scaled
		// measurements compare raw counts against these limits.
		if (calData.gCalHeader.gCalType == CalibratorType.calSIGMA_4 || calData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB
				|| calData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD) {
			calData.gCalHeader.ucSigmaDataFormat = calData.gEEPROM.eeSigmaDataFormat;

			calData.gCalHeader.sNumMeasToAvg = 1;
			calData.gCalHeader.sNumDarkMeasToAvg = 50;

			if ((calData.gEEPROM.eeSatVals[0] == -1) || (calData.gEEPROM.eeSatVals[1] == -1) || (calData.gEEPROM.eeSatVals[2] == -1)) {
				calData.gCalHeader.ulSaturationVals[0] = 18000000; // sigma red saturation value
				calData.gCalHeader.ulSaturationVals[1] = 18000000; // sigma green saturation value
				calData.gCalHeader.ulSaturationVals[2] = 18000000; // sigma blue saturation value
			} else {
				calData.gCalHeader.ulSaturationVals[0] = calData.gEEPROM.eeSatVals[0];
				calData.gCalHeader.ulSaturationVals[1] = calData.gEEPROM.eeSatVals[1];
				calData.gCalHeader.ulSaturationVals[2] = calData.gEEPROM.eeSatVals[2];
			}

			// The PLL period is set through the sigma functions, and the method waits for it to
			// settle before the remaining setup. A failure to set it ends initialisation with that
			// error.
			if ((err = this.getSigFuncs().sigmaSetPLLPeriodEx_M(calData,60D)) != ErrorCode.SUCCESS) {
				return err;
			}
			this.getSigFuncs().sigmaWaitForPLLToSettle_M(calData);
		}

		// gamma 5, channel 1 / 3, cirrus and chroma 5 u's get a timeout clock tick
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL
				|| calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1 || calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3
				|| calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			// A nonzero tick is set for gamma 5, channel 1, channel 3 and cirrus, a larger one for
			// the chroma 5 U types, and 0 for all other types.
			calData.gCalHeader.dTimeOutClockTick = 0.001024;
		} else if (calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT ||
				calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD || calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT) {
			calData.gCalHeader.dTimeOutClockTick = 0.016384;
		} else {
			calData.gCalHeader.dTimeOutClockTick = 0; /* no timeout clock */
		}

		// Each type reaching this point gets a one-second LCD period target in counts; with a
		// resolution of 2.5e-7 that is 4,000,000.
		calData.gCalHeader.dLCDPeriodTargetSecs = 1.0;
		calData.gCalHeader.dLCDPeriodTarget = 1.0 / calData.gCalHeader.dMeasResolution;

		return ErrorCode.SUCCESS;
	}

	/**
	 * Blue counterpart of chromaMeasureRedChannel_M.
	 */
	ErrorCode chromaMeasureBlueChannel_M(CalDataBlock calData, long[] ulBlueData) {
		return this.chromaMeasureColorChannel_M(calData, Command.COMMAND_TAKE_BLUE_MEASUREMENT, ulBlueData);
	}

	/**
	 * Byte-count period measurement. The short is cast to a byte in the frame, so only values
	 * 0..255 survive; 256 is sent as 0.
	 */
	ErrorCode chromaMeasureBluePeriod_M(CalDataBlock calData, long[] ulBlueData, short ucNumPeriods) {
		return this.chromaMeasureColorPeriod_M(calData, Command.COMMAND_TAKE_BLUE_PERIOD_MEAS, ulBlueData, ucNumPeriods);
	}

	/**
	 * Word-count variant that sends the period count as two bytes, so counts above 255 fit.
	 */
	ErrorCode chromaMeasureBluePeriodW_M(CalDataBlock calData, long[] ulBlueData, int usNumPeriods) {
		return this.chromaMeasureColorPeriodW_M(calData, Command.COMMAND_TAKE_BLUE_PER_MEAS_WORD, usNumPeriods, ulBlueData);
	}

	/**
	 * Integrated single-channel measurement. It raises the timeout to cover the integration time,
	 * sends the one-byte command, requires an echo plus a four-byte count, and restores the saved
	 * timeout.
	 */
	ErrorCode chromaMeasureColorChannel_M(CalDataBlock calData, Command command, long[] result) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		long[] oldTimeout = new long[1];
		ErrorCode err;

		// A timeout error is kept rather than returned, so the measurement still runs and only the
		// restore step below depends on it.
		ErrorCode timeouterr = this.chromaSetMeasurementTimeOut_M(calData, oldTimeout);

		outbuf[0] = 1; // color measurement has 1 byte parameters
		outbuf[1] = command.getValue();

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		if (err == ErrorCode.SUCCESS) {

			// Fewer than five reply bytes cannot hold the echo plus the four-byte count, so this
			// is reported as a trigger timeout.
			if (incount[0] < 5) {
				return ErrorCode.ERR_TRIGGER_TIMEOUT;
			}

			result[0] = Util.convertToLong(inbuf, 1);
		}

		// Restores the limit saved by chromaSetMeasurementTimeOut_M; the error from this restore
		// call becomes the method's result.
		if (timeouterr == ErrorCode.SUCCESS) {
			if ((err = this.chromaSetTimeOutSeconds_M(calData,TimeoutFlag.enabled, oldTimeout[0])) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		return err;
	}

	/**
	 * Like chromaMeasureColorChannel_M, but a second parameter byte carries the sync type, which
	 * makes the frame length 3.
	 */
	ErrorCode chromaMeasureColorChannelW_M(CalDataBlock calData, Command command, SyncType sync, long[] ulColorData) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;
		long[] oldtimeout = new long[1];

		ErrorCode settimeouterr = this.chromaSetMeasurementTimeOut_M(calData, oldtimeout);

		outbuf[0] = 2; // color freq measurement has 2 byte parameters
		outbuf[1] = command.getValue();
		outbuf[2] = sync.getValue();

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		if (err == ErrorCode.SUCCESS) {
			ulColorData[0] = Util.convertToLong(inbuf, 1);
		}

		if (settimeouterr == ErrorCode.SUCCESS) {
			if ((err = this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled,oldtimeout[0])) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		return err;
	}

	/**
	 * Period measurement under a fixed one-minute timeout. The saved limit is restored straight
	 * after the exchange, before the result is checked, so a failed send still restores it.
	 */
	ErrorCode chromaMeasureColorPeriod_M(CalDataBlock calData, Command command, long[] ulColorData, short ucNumPeriods) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;
		// use a 1 minute timeout during the measurement, restored afterwards
		long ulSaveTimeOut = (calData.gTimeoutLimit);

		if ((err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.CPUTIMO_1M)) != ErrorCode.SUCCESS) {
			return err;
		}

		outbuf[0] = 2; // color period measurement has 2 byte parameters
		outbuf[1] = command.getValue();
		// The period count is truncated to a byte; for example, 300 goes out as 44.
		outbuf[2] = (byte) ucNumPeriods;

		err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount);

		this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, ulSaveTimeOut);

		if (err == ErrorCode.SUCCESS) {
			ulColorData[0] = Util.convertToLong(inbuf, 1);
		}

		return err;
	}

	/**
	 * Word variant: outbuf[0] is 3 for the command plus two count bytes, and the frame length is
	 * 4.
	 */
	ErrorCode chromaMeasureColorPeriodW_M(CalDataBlock calData, Command command, int usNumPeriods, long[] ulColorData) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		long ulSaveTimeOut = (calData.gTimeoutLimit);
		ErrorCode err;

		if ((err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.CPUTIMO_1M)) != ErrorCode.SUCCESS) {
			return err;
		}

		outbuf[0] = 3; // color period measurement has 1 word parameter
		outbuf[1] = command.getValue();
		// Writes usNumPeriods as two bytes at outbuf[2] and outbuf[3].
		Util.fillByteArray(usNumPeriods, outbuf, 2, 2);

		err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 4, inbuf, incount);

		this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, ulSaveTimeOut);

		if (err == ErrorCode.SUCCESS) {
			ulColorData[0] = Util.convertToLong(inbuf, 1);
		}

		return err;
	}

	/**
	 * Green counterparts of the red and blue channel and period methods; they differ only in the
	 * command code.
	 */
	ErrorCode chromaMeasureGreenChannel_M(CalDataBlock calData, long[] ulGreenData) {
		return this.chromaMeasureColorChannel_M(calData, Command.COMMAND_TAKE_GREEN_MEASUREMENT, ulGreenData);
	}

	ErrorCode chromaMeasureGreenPeriod_M(CalDataBlock calData, long[] ulGreenData, short ucNumPeriods) {
		return this.chromaMeasureColorPeriod_M(calData, Command.COMMAND_TAKE_GREEN_PERIOD_MEAS, ulGreenData, ucNumPeriods);
	}

	ErrorCode chromaMeasureGreenPeriodW_M(CalDataBlock calData, long[] ulGreenData, int usNumPeriods) {
		return this.chromaMeasureColorPeriodW_M(calData, Command.COMMAND_TAKE_GREEN_PER_MEAS_WORD, usNumPeriods, ulGreenData);
	}

	// measure lcd lum

	ErrorCode chromaMeasureLCDLum_M(CalDataBlock calData, double[] dLumLCDdata) {
		// LCD luminance goes through the edge-based measurement below.
		return this.chromaMeasureLCDLumEdge_M(calData, dLumLCDdata);
	}

	/**
	 * Measures the luminance frequency adaptively. It takes one period first, then enough periods
	 * to reach dLCDPeriodTarget counts, capped at 255, and converts the result to a rate using
	 * dMeasResolution. The period count and raw count are also left in the LUM slots of
	 * gCalHeader.
	 */
	ErrorCode chromaMeasureLCDLumEdge_M(CalDataBlock calData, double[] dLumLCDdata) {
		long[] inBuf = new long[1];
		ErrorCode err;

		calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()] = 1;

		if ((err = this.chromaMeasureLumEdge_M(calData, inBuf, calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()])) != ErrorCode.SUCCESS) {
			return err;
		}

		calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = inBuf[0];

		// if we get a null count (which should never happen), retry with the longest period
		if (calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] == 0) {
			// try again with 255 periods
			calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()] = 255;

			// A zero count gives no basis for scaling, so the measurement is repeated with 255
			// periods, the most the byte parameter can carry.
			if ((err = this.chromaMeasureLumEdge_M(calData, inBuf, calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()])) != ErrorCode.SUCCESS) {
				return err;
			}

			calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = inBuf[0];
		} else {
			// if period is smaller than dLCDPeriodTarget,
			// calculate new number of periods to measure
			// and remeasure
			if (calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] < calData.gCalHeader.dLCDPeriodTarget) {
				// Too few counts for the target, so the number of periods is scaled for the next
				// reading to land near it, rounded by adding 0.5 and capped at 255. Example: a
				// target of 1,000,000 and 40,000 counts give 25.5, which the short cast truncates
				// to 25 periods.
				double dNewCnt = ((calData.gCalHeader.dLCDPeriodTarget / calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()]) + 0.5);

				if (dNewCnt > 1) {
					// do we have at least 1 period?

					if (dNewCnt > 255) {
						dNewCnt = 255;
					}

					calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()] = (short) dNewCnt;

					if ((err = this.chromaMeasureLumEdge_M(calData, inBuf, calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()])) != ErrorCode.SUCCESS) {
						return err;
					}

					calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = inBuf[0];
				}
			}
		}

		double dEdgeData = calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()]; // temporary variable (avoid recomputing)

		// The gamma and gamma plus types use the count as it is; every other type has it doubled
		// first.
		if (calData.gCalHeader.gCalType != CalibratorType.calGAMMA && calData.gCalHeader.gCalType != CalibratorType.calGAMMA_PLUS) {
			// 2cycles/period, not needed for gamma
			dEdgeData = dEdgeData * 2.0;
		}

		// Rate = 1 / (counts per period × seconds per count). With 500,000 counts over 25 periods,
		// doubled to 1,000,000 for a non-gamma type, each period takes 40,000 counts × 2.5e-7 s =
		// 0.01 s, giving 100.
		calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = (1.0 / ((dEdgeData / (double) calData.gCalHeader.ucEdgeNumCounts[Channel.LUM.getValue()]) * calData.gCalHeader.dMeasResolution));

		dLumLCDdata[0] = calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()];

		return ErrorCode.SUCCESS;
	}

	/**
	 * Sends the RGB period command with the same period count for all three channels and returns
	 * the first count in the reply. It runs under a one-minute timeout that is restored
	 * afterwards.
	 */
	ErrorCode chromaMeasureLumEdge_M(CalDataBlock calData, long[] ulData, short ucNumEdges) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		long ulSaveTimeOut = (calData.gTimeoutLimit);
		ErrorCode err;

		if ((err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.CPUTIMO_1M)) != ErrorCode.SUCCESS) {
			return err;
		}

		outbuf[0] = 4; // RGB period measurement has 4 byte parameters
		outbuf[1] = Command.COMMAND_TAKE_RGB_PERIOD_MEAS.getValue();
		outbuf[2] = (byte) ucNumEdges;
		outbuf[3] = (byte) ucNumEdges;
		outbuf[4] = (byte) ucNumEdges;

		err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 5, inbuf, incount);

		this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, ulSaveTimeOut);

		if (err == ErrorCode.SUCCESS) {
			ulData[0] = Util.convertToLong(inbuf, 1);
		}

		return err;
	}

	/**
	 * Plain period measurement with no timeout change; the count follows the echoed command byte.
	 */
	ErrorCode chromaMeasurePeriod_M(CalDataBlock calData, long[] ulPeriod) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;

		outbuf[0] = 1; // period command has 1 byte param
		outbuf[1] = Command.COMMAND_MEASURE_PERIOD.getValue();

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		if (err == ErrorCode.SUCCESS) {
			ulPeriod[0] = Util.convertToLong(inbuf, 1);
		}

		return err;
	}

	/**
	 * High-resolution period. The exchange is repeated up to four times until the reply starts
	 * with the echoed command: three bad replies followed by a good one give SUCCESS, and four bad
	 * ones give FAILURE.
	 */
	ErrorCode chromaMeasurePeriodHighRes_M(CalDataBlock calData, long[] ulPeriod) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err;

		outbuf[0] = 1; // period command has 1 byte param
		outbuf[1] = Command.COMMAND_MEASURE_PERIOD_HIGH_RES.getValue();

		// retry until the reply echoes the command, the reply may start with garbage

		int retry = 0;
		do {
			err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount);
			if (inbuf[0] != Command.COMMAND_MEASURE_PERIOD_HIGH_RES.getValue()) {
				err = ErrorCode.FAILURE;
			}
			retry++;
		} while (err != ErrorCode.SUCCESS && retry < 4);

		// ulPeriod is filled from the last reply whatever err holds, so callers must check the
		// result before using the value.
		ulPeriod[0] = Util.convertToLong(inbuf, 1);

		return err;
	}

	ErrorCode chromaMeasureRedChannel_M(CalDataBlock calData, long[] ulRedData) {
		return this.chromaMeasureColorChannel_M(calData, Command.COMMAND_TAKE_RED_MEASUREMENT, ulRedData);
	}

	/**
	 * Red channel through the RGB frequency command, which takes a sync type as a second parameter
	 * byte.
	 */
	ErrorCode chromaMeasureRedChannelW_M(CalDataBlock calData, SyncType sync, long[] ulRedData) {
		return this.chromaMeasureColorChannelW_M(calData, Command.COMMAND_TAKE_RGB_FREQ_MEAS, sync, ulRedData);
	}

	ErrorCode chromaMeasureRedPeriod_M(CalDataBlock calData, long[] ulRedData, short ucNumPeriods) {
		return this.chromaMeasureColorPeriod_M(calData, Command.COMMAND_TAKE_RED_PERIOD_MEAS, ulRedData, ucNumPeriods);
	}

	ErrorCode chromaMeasureRedPeriodW_M(CalDataBlock calData, long[] ulRedData, int usNumPeriods) {
		return this.chromaMeasureColorPeriodW_M(calData, Command.COMMAND_TAKE_RED_PER_MEAS_WORD, usNumPeriods, ulRedData);
	}

	/**
	 * Edge measurement with a timeout byte for the device. The three per-channel edge counts and
	 * the timeout byte make five parameters, and a one-minute host timeout covers the exchange.
	 */
	ErrorCode chromaMeasureRGBEdgeTO_M(CalDataBlock calData, long[] ulRedData, short[] ucRedEdges, short ucRNum, short ucGNum, short ucBNum, byte ucTO) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;
		long ulSaveTimeOut = (calData.gTimeoutLimit);

		if ((err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.CPUTIMO_1M)) != ErrorCode.SUCCESS) {
			return err;
		}

		outbuf[0] = 5; // RGB edge measurement has 5 byte parameters
		outbuf[1] = Command.COMMAND_TAKE_RGB_EDGE_MEAS_TO.getValue();
		outbuf[2] = (byte) ucRNum;
		outbuf[3] = (byte) ucGNum;
		outbuf[4] = (byte) ucBNum;
		outbuf[5] = ucTO; // timeout byte

		err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 6, inbuf, incount);

		this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, ulSaveTimeOut);

		// The count and edge number are decoded even when err is not SUCCESS, so callers must
		// check err before using them.
		ulRedData[0] = Util.convertToLong(inbuf, 1);

		ucRedEdges[0] = (short) (inbuf[5] & 0xff);

		return err;
	}

	/**
	 * Parameterless RGB edge command under a one-minute timeout; only the four count bytes after
	 * the echo are returned.
	 */
	ErrorCode chromaMeasureRGBEdgeW_M(CalDataBlock calData, long[] ulRedData) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;
		long ulSaveTimeOut = (calData.gTimeoutLimit);

		if ((err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.CPUTIMO_1M)) != ErrorCode.SUCCESS) {
			return err;
		}

		outbuf[0] = 1; // RGB edge measurement has no parameters
		outbuf[1] = Command.COMMAND_TAKE_RGB_EDGE_MEAS_WORD.getValue();

		err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount);

		this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, ulSaveTimeOut);

		if (err == ErrorCode.SUCCESS) {
			ulRedData[0] = Util.convertToLong(inbuf, 1);
		}

		return err;
	}

	/**
	 * Like chromaMeasureLumEdge_M, but with separate per-channel counts and a five-minute timeout.
	 */
	ErrorCode chromaMeasureRGBPeriod_M(CalDataBlock calData, long[] ulRedData, short ucRNum, short ucGNum, short ucBNum) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		long ulSaveTimeOut = (calData.gTimeoutLimit);
		ErrorCode err;

		if ((err = this.chromaSetTimeOut_M(calData, TimeoutFlag.enabled, Timeout.CPUTIMO_5M)) != ErrorCode.SUCCESS) {
			return err;
		}

		outbuf[0] = 4; // RGB period measurement has 4 byte parameters
		outbuf[1] = Command.COMMAND_TAKE_RGB_PERIOD_MEAS.getValue();
		outbuf[2] = (byte) ucRNum;
		outbuf[3] = (byte) ucGNum;
		outbuf[4] = (byte) ucBNum;

		err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 5, inbuf, incount);

		this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, ulSaveTimeOut);

		if (err == ErrorCode.SUCCESS) {
			ulRedData[0] = Util.convertToLong(inbuf, 1);
		}

		return err;
	}

	/**
	 * Takes red, green and blue integrated readings in sequence, stores the raw counts in
	 * gCalHeader.ulRawData, and scales them into dRGBscaled and dRGBdata. A zero integration time
	 * is rejected first because the scaling divides by it.
	 */
	ErrorCode chromaMeasureRGBScaled_M(CalDataBlock calData, double[] dRGBdata) {
		double[] dRGBrawData = new double[3];
		long[] lBuf = new long[1];
		ErrorCode err;

		if (calData.gCalHeader.ulCurrentIntTime == 0) {
			dRGBdata[0] = 0;
			dRGBdata[1] = 0;
			dRGBdata[2] = 0;

			return ErrorCode.ERR_ZERO_INT_TIME;
		}

		if ((err = this.chromaMeasureRedChannel_M(calData, lBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.RED.getValue()] = lBuf[0];

		if ((err = this.chromaMeasureGreenChannel_M(calData, lBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] = lBuf[0];

		if ((err = this.chromaMeasureBlueChannel_M(calData, lBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] = lBuf[0];

		dRGBrawData[Channel.RED.getValue()] = calData.gCalHeader.ulRawData[Channel.RED.getValue()];
		dRGBrawData[Channel.GREEN.getValue()] = calData.gCalHeader.ulRawData[Channel.GREEN.getValue()];
		dRGBrawData[Channel.BLUE.getValue()] = calData.gCalHeader.ulRawData[Channel.BLUE.getValue()];

		// For chroma versions 519 and 520, and for the gamma 5, channel 3 and cirrus types, the
		// raw counts are halved before scaling; e.g. 3000 becomes 1500.
		if (calData.gCalHeader.sChromaVersion == 519 || calData.gCalHeader.sChromaVersion == 520 || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C
				|| calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL || calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3
				|| calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			dRGBrawData[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] / 2;
			dRGBrawData[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] / 2;
			dRGBrawData[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] / 2;
		}

		// Wide-range lum gives counts per second: raw / (integration count × resolution). With
		// 7500 counts, integration 1000 and 3.75e-6, the window is 3.75 ms and the result is
		// 2,000,000.
		if (calData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM) {
			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] * (1 / (calData.gCalHeader.ulCurrentIntTime * calData.gCalHeader.dIntTimeResolution));
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] * (1 / (calData.gCalHeader.ulCurrentIntTime * calData.gCalHeader.dIntTimeResolution));
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] * (1 / (calData.gCalHeader.ulCurrentIntTime * calData.gCalHeader.dIntTimeResolution));
		} else if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2) { // set at probe plug-in
			// PS2 wide-range lum normalises each channel to its own calibration integration time:
			// raw × calIntTime / currentIntTime.
			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[0] / (double) calData.gCalHeader.ulCurrentIntTime);
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[1] / (double) calData.gCalHeader.ulCurrentIntTime);
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[2] / (double) calData.gCalHeader.ulCurrentIntTime);
		} else if (calData.gCalHeader.gCalType == CalibratorType.calSIGMA_4 || calData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB
				|| calData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD) {

			// Sigma types: each raw count at or above its saturation limit sets that channel's
			// bit, and negative counts are then forced to 1. The scaled value is the raw count
			// itself, without the halving or the integration-time ratio.
			if (calData.gCalHeader.ulRawData[Channel.RED.getValue()] >= calData.gCalHeader.ulSaturationVals[Channel.RED.getValue()]) {
				calData.gCalHeader.ucSaturationFlag |= SATURATION_RED;
			}

			if (calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] >= calData.gCalHeader.ulSaturationVals[Channel.GREEN.getValue()]) {
				calData.gCalHeader.ucSaturationFlag |= SATURATION_GREEN;
			}

			if (calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] >= calData.gCalHeader.ulSaturationVals[Channel.BLUE.getValue()]) {
				calData.gCalHeader.ucSaturationFlag |= SATURATION_BLUE;
			}

			// Check for algorithm error
			if (calData.gCalHeader.ulRawData[Channel.RED.getValue()] < 0) {
				calData.gCalHeader.ulRawData[Channel.RED.getValue()] = 1;
			}

			if (calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] < 0) {
				calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] = 1;
			}

			if (calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] < 0) {
				calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] = 1;
			}

			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = calData.gCalHeader.ulRawData[Channel.RED.getValue()];
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = calData.gCalHeader.ulRawData[Channel.GREEN.getValue()];
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = calData.gCalHeader.ulRawData[Channel.BLUE.getValue()];
		} else {
			// All remaining types normalise to the calibration integration time: 1000 counts taken
			// at 500,000, with a calibration time of 2,000,000, become 4000.
			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[0] / calData.gCalHeader.ulCurrentIntTime);
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[1] / calData.gCalHeader.ulCurrentIntTime);
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[2] / calData.gCalHeader.ulCurrentIntTime);
		}

		dRGBdata[Channel.RED.getValue()] = calData.gCalHeader.dRGBscaled[Channel.RED.getValue()];
		dRGBdata[Channel.GREEN.getValue()] = calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()];
		dRGBdata[Channel.BLUE.getValue()] = calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()];

		return ErrorCode.SUCCESS;
	}

	/**
	 * Same as chromaMeasureRGBScaled_M, except that the PS2 wide-range lum type has no branch of
	 * its own. It lands in the final branch, which applies the same integration-time ratio.
	 * chromaMeasureXYZAvg_M calls this form.
	 */
	ErrorCode chromaMeasureRGBScaledEx_M(CalDataBlock calData, double[] dRGBdata) {
		double[] dRGBrawData = new double[3];

		if (calData.gCalHeader.ulCurrentIntTime == 0) {
			dRGBdata[0] = 0;
			dRGBdata[1] = 0;
			dRGBdata[2] = 0;

			return ErrorCode.ERR_ZERO_INT_TIME;
		}

		long[] inBuf = new long[1];
		ErrorCode err;

		if ((err = this.chromaMeasureRedChannel_M(calData, inBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.RED.getValue()] = inBuf[0];

		if ((err = this.chromaMeasureGreenChannel_M(calData, inBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] = inBuf[0];

		if ((err = this.chromaMeasureBlueChannel_M(calData, inBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] = inBuf[0];

		dRGBrawData[Channel.RED.getValue()] = calData.gCalHeader.ulRawData[Channel.RED.getValue()];
		dRGBrawData[Channel.GREEN.getValue()] = calData.gCalHeader.ulRawData[Channel.GREEN.getValue()];
		dRGBrawData[Channel.BLUE.getValue()] = calData.gCalHeader.ulRawData[Channel.BLUE.getValue()];

		if (calData.gCalHeader.sChromaVersion == 519 || calData.gCalHeader.sChromaVersion == 520 || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C
				|| calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL || calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3
				|| calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			dRGBrawData[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] / 2;
			dRGBrawData[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] / 2;
			dRGBrawData[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] / 2;
		}

		if (calData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM) {
			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] * (1 / (calData.gCalHeader.ulCurrentIntTime * calData.gCalHeader.dIntTimeResolution));
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] * (1 / (calData.gCalHeader.ulCurrentIntTime * calData.gCalHeader.dIntTimeResolution));
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] * (1 / (calData.gCalHeader.ulCurrentIntTime * calData.gCalHeader.dIntTimeResolution));
		} else if (calData.gCalHeader.gCalType == CalibratorType.calSIGMA_4 || calData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB
				|| calData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD) {

			if (calData.gCalHeader.ulRawData[Channel.RED.getValue()] >= calData.gCalHeader.ulSaturationVals[Channel.RED.getValue()]) {
				calData.gCalHeader.ucSaturationFlag |= SATURATION_RED;
			}

			if (calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] >= calData.gCalHeader.ulSaturationVals[Channel.GREEN.getValue()]) {
				calData.gCalHeader.ucSaturationFlag |= SATURATION_GREEN;
			}

			if (calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] >= calData.gCalHeader.ulSaturationVals[Channel.BLUE.getValue()]) {
				calData.gCalHeader.ucSaturationFlag |= SATURATION_BLUE;
			}

			// Check for algorithm error
			if (calData.gCalHeader.ulRawData[Channel.RED.getValue()] < 0) {
				calData.gCalHeader.ulRawData[Channel.RED.getValue()] = 1;
			}

			if (calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] < 0) {
				calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] = 1;
			}

			if (calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] < 0) {
				calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] = 1;
			}

			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = calData.gCalHeader.ulRawData[Channel.RED.getValue()];
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = calData.gCalHeader.ulRawData[Channel.GREEN.getValue()];
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = calData.gCalHeader.ulRawData[Channel.BLUE.getValue()];
		} else {
			calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[0] / calData.gCalHeader.ulCurrentIntTime);
			calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[1] / calData.gCalHeader.ulCurrentIntTime);
			calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[2] / calData.gCalHeader.ulCurrentIntTime);
		}

		dRGBdata[Channel.RED.getValue()] = calData.gCalHeader.dRGBscaled[Channel.RED.getValue()];
		dRGBdata[Channel.GREEN.getValue()] = calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()];
		dRGBdata[Channel.BLUE.getValue()] = calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()];

		return ErrorCode.SUCCESS;
	}

	ErrorCode chromaMeasureRGBScaledW_M(CalDataBlock calData, double[] dRGBdata) {
		double[] dRGBrawData = new double[3];
		long[] lBuf = new long[1];
		ErrorCode err;

		// Frequency-synchronised RGB reading, allowed only for the gamma 5, channel 3, chroma 5 U
		// and cirrus types. Any other type gets ERR_FUNCTION_NOT_AVAILABLE before the device is
		// touched.
		if (calData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_C && calData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_CL
				&& calData.gCalHeader.gCalType != CalibratorType.calCHANNEL_3 && calData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_CRT
				&& calData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_LCD && calData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_LCD_CRT
				&& calData.gCalHeader.gCalType != CalibratorType.calCIRRUS_LED) {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		if (calData.gCalHeader.ulCurrentIntTime == 0) {
			dRGBdata[0] = 0;
			dRGBdata[1] = 0;
			dRGBdata[2] = 0;

			return ErrorCode.ERR_ZERO_INT_TIME;
		}

		// Only red uses the sync-capable RGB frequency command with SYNC_FREQ_SENSOR; green and
		// blue use the plain integrated commands.
		if ((err = this.chromaMeasureRedChannelW_M(calData, SyncType.SYNC_FREQ_SENSOR, lBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.RED.getValue()] = lBuf[0];

		if ((err = this.chromaMeasureGreenChannel_M(calData, lBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.GREEN.getValue()] = lBuf[0];

		if ((err = this.chromaMeasureBlueChannel_M(calData, lBuf)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulRawData[Channel.BLUE.getValue()] = lBuf[0];

		dRGBrawData[Channel.RED.getValue()] = calData.gCalHeader.ulRawData[Channel.RED.getValue()];
		dRGBrawData[Channel.GREEN.getValue()] = calData.gCalHeader.ulRawData[Channel.GREEN.getValue()];
		dRGBrawData[Channel.BLUE.getValue()] = calData.gCalHeader.ulRawData[Channel.BLUE.getValue()];

		// Halving here depends on the type only, not on the chroma version, and the chroma 5 U
		// types are not halved.
		if (calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C || calData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL
				|| calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1 || calData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3
				|| calData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED) {
			dRGBrawData[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] / 2;
			dRGBrawData[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] / 2;
			dRGBrawData[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] / 2;
		}

		// Every permitted type uses the integration-time ratio; this method has no wide-range or
		// sigma branch.
		calData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = dRGBrawData[Channel.RED.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[0] / calData.gCalHeader.ulCurrentIntTime);
		calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = dRGBrawData[Channel.GREEN.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[1] / calData.gCalHeader.ulCurrentIntTime);
		calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = dRGBrawData[Channel.BLUE.getValue()] * ((double) calData.gCalHeader.ulCalIntTime[2] / calData.gCalHeader.ulCurrentIntTime);

		dRGBdata[Channel.RED.getValue()] = calData.gCalHeader.dRGBscaled[Channel.RED.getValue()];
		dRGBdata[Channel.GREEN.getValue()] = calData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()];
		dRGBdata[Channel.BLUE.getValue()] = calData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()];

		return ErrorCode.SUCCESS;
	}

	/**
	 * Measures into the header's own dRGBscaled array, so the copy at the end of
	 * chromaMeasureRGBScaled_M writes that array onto itself. It then multiplies the 3x3 matrix by
	 * the RGB column to give X, Y and Z.
	 */
	ErrorCode chromaMeasureXYZ_M(CalDataBlock calData, double[] XYZdata) {
		ErrorCode err;

		if ((err = this.chromaMeasureRGBScaled_M(calData, calData.gCalHeader.dRGBscaled)) != ErrorCode.SUCCESS) {
			return err;
		}

		if ((err = Matrix.matMult(calData.gCalHeader.dMatrix, 3, 3, calData.gCalHeader.dRGBscaled, 3, 1, XYZdata)) != ErrorCode.SUCCESS) {
			return err;
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Averages sNumAvg scaled RGB readings, stores the means in dRGBscaled and dRGBdata, and
	 * converts them with the matrix; two readings of 100 and 110 give 105. An error stops the loop
	 * at once.
	 */
	ErrorCode chromaMeasureXYZAvg_M(CalDataBlock calData, double[] XYZdata, double[] dRGBdata, int sNumAvg) {
		double[] dData = new double[3];
		double[] dMean = new double[3];
		ErrorCode err;

		dMean[0] = 0;
		dMean[1] = 0;
		dMean[2] = 0;

		for (int i = 0; i < sNumAvg; i++) {
			if ((err = this.chromaMeasureRGBScaledEx_M(calData, dData)) != ErrorCode.SUCCESS) {
				return err;
			}

			dMean[0] += dData[0];
			dMean[1] += dData[1];
			dMean[2] += dData[2];
		}

		// With sNumAvg of 0 the loop does not run and these divisions compute 0.0 / 0, so the
		// means become NaN.
		dMean[0] /= sNumAvg;
		dMean[1] /= sNumAvg;
		dMean[2] /= sNumAvg;

		calData.gCalHeader.dRGBscaled[0] = dMean[0];
		calData.gCalHeader.dRGBscaled[1] = dMean[1];
		calData.gCalHeader.dRGBscaled[2] = dMean[2];

		if ((err = Matrix.matMult(calData.gCalHeader.dMatrix, 3, 3, dMean, 3, 1, XYZdata)) != ErrorCode.SUCCESS) {
			return err;
		}

		dRGBdata[0] = calData.gCalHeader.dRGBscaled[0];
		dRGBdata[1] = calData.gCalHeader.dRGBscaled[1];
		dRGBdata[2] = calData.gCalHeader.dRGBscaled[2];

		return ErrorCode.SUCCESS;
	}

	/**
	 * XYZ from the frequency-synchronised RGB reading; the result of matMult is returned directly.
	 */
	ErrorCode chromaMeasureXYZW_M(CalDataBlock calData, double[] XYZdata) {
		ErrorCode err;
		if ((err = this.chromaMeasureRGBScaledW_M(calData, calData.gCalHeader.dRGBscaled)) != ErrorCode.SUCCESS) {
			return err;
		}

		err = Matrix.matMult(calData.gCalHeader.dMatrix, 3, 3, calData.gCalHeader.dRGBscaled, 3, 1, XYZdata);
		return err;
	}

	// wrapper

	ErrorCode chromaOpen(StringBuffer szVerString, byte[] ucOption) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		// Runs the open on the driver's allocated block.
		return this.chromaOpen_M(calData, szVerString, ucOption);
	}

	/**
	 * chromaOpen_M and chromaOpenDevice_M perform the same operation.
	 */
	ErrorCode chromaOpen_M(CalDataBlock calData, StringBuffer szVerString, byte[] ucOption) {
		return this.chromaOpenDevice_M(calData, szVerString, ucOption);
	}

	ErrorCode chromaOpenDevice(StringBuffer szVerString, byte[] ucOption) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return this.chromaOpenDevice_M(calData, szVerString, ucOption);
	}

	/**
	 * Marks the link open and turns off timeout warnings before talking to the device. It then
	 * reads the version string and detects the type, and the lock handling follows.
	 */
	ErrorCode chromaOpenDevice_M(CalDataBlock calData, StringBuffer szVerString, byte[] ucOption) {
		ErrorCode err;
		calData.gCalHeader.gCommStatus = CommStatus.statusOPEN;
		calData.gCalHeader.bEnableTimeoutWarning = false;
		// Pauses through ThreadHelper before the first command is sent.
		ThreadHelper.uninterruptableSleep(10);

		if ((err = this.chromaGetVersionString_M(calData, szVerString)) != ErrorCode.SUCCESS) {
			return err;
		}

		err = this.chromaDetermineCalibratorType_M(calData, szVerString);

		// A locked device is unlocked with the code in ucOption, and the version read and type
		// detection are repeated. Without a code the lock error is returned. Other detection
		// errors are returned as they are.
		if (err == ErrorCode.ERR_LOCKED_CALIBRATOR) {

			// ucOption carries the unlock code, and chromaUnlockCalibrator_M reads its first four
			// bytes.
			if (ucOption == null) {
				return ErrorCode.ERR_LOCKED_CALIBRATOR;
			}

			// chroma unlocking
			if ((err = this.chromaUnlockCalibrator_M(calData, ucOption)) != ErrorCode.SUCCESS) {
				return err;
			}

			// The version is read again because the first string was the lock reply, which
			// detection types only as a locked chroma 4.
			if ((err = this.chromaGetVersionString_M(calData, szVerString)) != ErrorCode.SUCCESS) {
				return err;
			}

			// After unlocking, any detection error fails the open.
			err = this.chromaDetermineCalibratorType_M(calData, szVerString);
			if (err != ErrorCode.SUCCESS) {
				return err;
			}
		} else if (err != ErrorCode.SUCCESS) {
			return err;
		}

		return ErrorCode.SUCCESS;
	}

	ErrorCode chromaOpenExistingDevice(StringBuffer szVerString, byte[] ucOption) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return (this.chromaOpenExistingDevice_M(calData, szVerString, ucOption));
	}

	/**
	 * Same flow as chromaOpenDevice_M, but it starts with getSequelIO().ioInitExisting(), whose
	 * failure ends the open, and it has no initial pause.
	 */
	ErrorCode chromaOpenExistingDevice_M(CalDataBlock calData, StringBuffer szVerString, byte[] ucOption) {
		ErrorCode err;
		err = this.getSequelIO().ioInitExisting();
		if (err != ErrorCode.SUCCESS) {
			return err;
		}

		calData.gCalHeader.gCommStatus = CommStatus.statusOPEN;
		calData.gCalHeader.bEnableTimeoutWarning = false;

		if ((err = this.chromaGetVersionString_M(calData, szVerString)) != ErrorCode.SUCCESS) {
			return err;
		}

		err = this.chromaDetermineCalibratorType_M(calData, szVerString);

		// As in chromaOpenDevice_M, detection errors other than the lock are returned here.
		if (err == ErrorCode.ERR_LOCKED_CALIBRATOR) {
			if (ucOption == null) {
				return ErrorCode.ERR_LOCKED_CALIBRATOR;
			}

			// chroma unlocking
			if ((err = this.chromaUnlockCalibrator_M(calData, ucOption)) != ErrorCode.SUCCESS) {
				return err;
			}
			if ((err = this.chromaGetVersionString_M(calData, szVerString)) != ErrorCode.SUCCESS) {
				return err;
			}
			err = this.chromaDetermineCalibratorType_M(calData, szVerString);
			if (err != ErrorCode.SUCCESS) {
				return err;
			}
		} else if (err != ErrorCode.SUCCESS) {
			return err;
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Reads one EEPROM byte. Only the low byte of the address is sent, so an address of 0x100 goes
	 * out as 0. The exchange is sent up to five times while the reply does not start with the
	 * echoed command.
	 */
	ErrorCode chromaReadEEPROMByte_M(CalDataBlock calData, Word address, byte[] data) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;

		outbuf[0] = 2; // read eeprom byte command has 2 byte param
		outbuf[1] = Command.COMMAND_READ_EEPROM_BYTE.getValue();
		outbuf[2] = address.getLowByte();

		inbuf[2] = 0; // clear stale data

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		// Each retry resends the whole request, and the next check reads the new reply.
		if (inbuf[0] != outbuf[1]) // may have flushed out junk
		{
			if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount)) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		if (inbuf[0] != outbuf[1]) // may have flushed out junk
		{
			if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount)) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		if (inbuf[0] != outbuf[1]) // may have flushed out junk
		{
			if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount)) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		if (inbuf[0] != outbuf[1]) // may have flushed out junk
		{
			if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 3, inbuf, incount)) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		// Copies incount - 2 reply bytes starting at inbuf[2], which is one byte for a three-byte
		// reply; data must be large enough for that whole tail.
		for (int i = 0; i < incount[0] - 2; i++) {
			data[i] = inbuf[i + 2];
		}

		return err;
	}

	ErrorCode chromaReadEEPROMBytes(EEPROMAddress address, byte[] data, int count) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return this.chromaReadEEPROMBytes_M(calData, address, data, count);
	}

	/**
	 * Reads count bytes, one address at a time, through chromaReadEEPROMByte_M and stops at the
	 * first failed read.
	 */
	ErrorCode chromaReadEEPROMBytes_M(CalDataBlock calData, EEPROMAddress address, byte[] data, int count) {
		byte[] inbuf = new byte[1];
		Word addr;
		ErrorCode err;

		// read one byte at a time
		for (int i = 0; i < count; i++) {
			addr = new Word(address.getValue() + i);
			err = this.chromaReadEEPROMByte_M(calData, addr, inbuf);
			// A data array shorter than count does not stop the loop: the index error is printed
			// and the remaining addresses are still read from the device.
			try {
				data[i] = inbuf[0];
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			if (err != ErrorCode.SUCCESS) {
				return err;
			}
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Clears the per-measurement state of all three channels in gCalHeader. It sets ucTimeOutTicks
	 * to the -1 no-ticks marker and clears the saturation bits, which the scaled measurements in
	 * this class only OR in.
	 */
	void chromaResetCalHeaderMeasData_M(CalDataBlock calData) {
		int i;

		for (i = 0; i < 3; i++) {
			calData.gCalHeader.ulRawData[i] = 0;
			calData.gCalHeader.ulEdgeRawData[i] = 0;
			calData.gCalHeader.ulPerRawData[i] = 0;
			calData.gCalHeader.ulRawDataSum[i] = 0;
			calData.gCalHeader.ucNumCounts[i] = 0;
			calData.gCalHeader.usPerNumCounts[i] = 0;
			calData.gCalHeader.ucPerNumCounts[i] = 0;
			calData.gCalHeader.ucEdgeNumCounts[i] = 0;
			calData.gCalHeader.sNumCountsSum[i] = 0;
			calData.gCalHeader.dRGBscaled[i] = 0;
			calData.gCalHeader.dEdgeRGBscaled[i] = 0;
			calData.gCalHeader.dPerRGBscaled[i] = 0;
			calData.gCalHeader.usEdgeNumCounts[i] = 0;
			calData.gCalHeader.ucUnusedEdges[i] = 0;
			calData.gCalHeader.usNumEdgesTarget[i] = 0;
			calData.gCalHeader.usNumEdges1[i] = 0;
			calData.gCalHeader.usNumEdges2[i] = 0;
			calData.gCalHeader.ulEdgeRawData0[i] = 0;
			calData.gCalHeader.ulEdgeRawData1[i] = 0;
			calData.gCalHeader.ulEdgeRawData2[i] = 0;
			calData.gCalHeader.ulEdgeRawData3[i] = 0;
		}

		calData.gCalHeader.ucTimeOutTicks = -1; // no timeout ticks set
		calData.gCalHeader.ucSaturationFlag = 0x00; // reset saturation flags
		calData.gCalHeader.ucTimeoutFlag = false;
	}

	ErrorCode chromaSetIntegrationTime_M(CalDataBlock calData, long ulIntTime) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		long[] readIntTime = new long[1];
		ErrorCode err;

		outbuf[0] = 5; // set integration time command has 1 long param
		outbuf[1] = Command.COMMAND_SET_INTEGRATION_TIME.getValue();
		// The integration count goes out as four bytes after the command, which makes the length
		// byte 5 and the frame 6 bytes.
		Util.fillByteArray(ulIntTime, outbuf, 2);

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 6, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		if ((err = this.chromaGetIntegrationTime_M(calData, readIntTime)) != ErrorCode.SUCCESS) {
			return err;
		}

		// The value read back from the device is stored, not the requested one, so later scaling
		// and timeout code use what the device accepted.
		calData.gCalHeader.ulCurrentIntTime = readIntTime[0];

		return err;
	}

	// compute timeout time for various types of calibrators during measurements

	ErrorCode chromaSetMeasurementTimeOut_M(CalDataBlock calData, long[] ulOldTimeoutLimit) {
		// Saves the current limit for the caller to restore. The integration time is converted to
		// seconds, rounded to whole seconds, and 2 seconds are added; the limit is raised only if
		// that sum exceeds the current one. Example: 4,000,000 counts × 250 ns = 1.0 s, rounded to
		// 1, plus 2 gives 3, so a 30-second limit stays as it is.
		ErrorCode err = ErrorCode.SUCCESS;

		ulOldTimeoutLimit[0] = calData.gTimeoutLimit;

		long timeouttime = (long) ((calData.gCalHeader.ulCurrentIntTime * (calData.gEEPROM.eeIntTimeResolution * 1e-9)) + 0.5);
		timeouttime += 2;

		if (timeouttime > calData.gTimeoutLimit) {
			err = this.chromaSetTimeOutSeconds_M(calData, TimeoutFlag.enabled, timeouttime);
		}

		return err;
	}

	/**
	 * Sets the edge count for one channel: a two-byte count at outbuf[2..3] and the channel at
	 * outbuf[4], five bytes on the wire.
	 */
	ErrorCode chromaSetNumEdgesForMeasW_M(CalDataBlock calData, byte ucChannel, int usNumEdges) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;

		outbuf[0] = 4; // set num edges for meas command has 1 word param and 1 byte param
		outbuf[1] = Command.COMMAND_SET_NUM_EDGES_MEAS_WORD.getValue();
		Util.fillByteArray(usNumEdges, outbuf, 2, 2);
		outbuf[4] = ucChannel;

		if ((err = this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 5, inbuf, incount)) != ErrorCode.SUCCESS) {
			return err;
		}

		return err;
	}

	/**
	 * Converts the enum to its numeric limit and delegates.
	 */
	ErrorCode chromaSetTimeOut_M(CalDataBlock calData, TimeoutFlag timeoutflag, Timeout timeout) {
		return this.chromaSetTimeOutSeconds_M(calData, timeoutflag, timeout.getValue());
	}

	/**
	 * Stores the limit in calData.gTimeoutLimit and pushes it to the I/O layer, which reads it
	 * from there.
	 */
	ErrorCode chromaSetTimeOutSeconds_M(CalDataBlock calData, TimeoutFlag timeoutflag, long timeoutlimit) {
		if (timeoutflag == TimeoutFlag.disabled) {
			// A disabled flag ignores timeoutlimit and uses the 30-second value.
			calData.gTimeoutLimit = Timeout.CPUTIMO_30S.getValue();
		} else {
			// The long is narrowed to int.
			calData.gTimeoutLimit = (int) timeoutlimit;
		}

		return this.getSequelIO().ioSetTimeOut_M(calData);
	}

	/**
	 * Sends the four unlock code bytes. A code array shorter than four throws
	 * ArrayIndexOutOfBoundsException before anything is sent.
	 */
	ErrorCode chromaUnlockCalibrator_M(CalDataBlock calData, byte[] ucCode) {
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];

		outbuf[0] = 5; // unlock command has 5 byte param
		outbuf[1] = Command.COMMAND_UNLOCK_CALIBRATOR.getValue();
		outbuf[2] = ucCode[0];
		outbuf[3] = ucCode[1];
		outbuf[4] = ucCode[2];
		outbuf[5] = ucCode[3];

		return this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 6, inbuf, incount);
	}

	/**
	 * Runs the write on the driver's allocated block.
	 */
	ErrorCode chromaWriteEEPROMByte(Word address, byte data) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return this.chromaWriteEEPROMByte_M(calData, address, data);
	}

	/**
	 * Converts the enum address to a Word for the low-level write.
	 */
	ErrorCode chromaWriteEEPROMByte_M(CalDataBlock calData, EEPROMAddress address, byte data) {
		Word wAddress = new Word(address.getValue());
		return this.chromaWriteEEPROMByte_M(calData, wAddress, data);
	}

	// low level eeprom byte write function

	ErrorCode chromaWriteEEPROMByte_M(CalDataBlock calData, Word address, byte data) {
		// Reads the byte first and returns SUCCESS without writing when it already matches, so
		// writing a value that is already stored causes no EEPROM write. As with reads, only the
		// low address byte is sent.
		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		ErrorCode err = ErrorCode.SUCCESS;

		// see if eeprom contains the data
		if ((err = this.chromaReadEEPROMByte_M(calData, address, inbuf)) != ErrorCode.SUCCESS) {
			return err;
		}

		if (inbuf[0] == data) {
			return ErrorCode.SUCCESS;
		}

		outbuf[0] = 3; // write eeprom byte command has 3 byte param
		outbuf[1] = Command.COMMAND_WRITE_EEPROM_BYTE.getValue();
		outbuf[2] = address.getLowByte();
		outbuf[3] = data;

		return this.getSequelIO().ioSendGetData_M(calData, 0, outbuf, 4, inbuf, incount);
	}

	ErrorCode chromaWriteEEPROMBytes(EEPROMAddress address, byte[] data, int count) {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return (this.chromaWriteEEPROMBytes_M(calData, address, data, count));
	}

	/**
	 * Writes byte by byte and stops at the first failure; bytes written before it stay changed.
	 */
	ErrorCode chromaWriteEEPROMBytes_M(CalDataBlock calData, EEPROMAddress address, byte[] data, int count) {
		Word wAddress;
		ErrorCode err;

		for (int i = 0; i < count; i++) {
			wAddress = new Word(address.getValue() + i);
			if ((err = this.chromaWriteEEPROMByte_M(calData, wAddress, data[i])) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		return ErrorCode.SUCCESS;
	}

	// debug stuff

	void dumpChromaEEPROM() {
		// Prints the gEEPROM fields as last parsed into the driver's allocated block; nothing is
		// read from the device.
		CalDataBlock calData = getAllocatedBlock();

		System.out.println("eeDarkCurrentFactory[0] : " + calData.gEEPROM.eeDarkCurrentFactory[0]);

		System.out.println("eeDarkCurrentFactory[1] : " + calData.gEEPROM.eeDarkCurrentFactory[1]);

		System.out.println("eeDarkCurrentFactory[2] : " + calData.gEEPROM.eeDarkCurrentFactory[2]);

		System.out.println("eeAmbientFactors[0]     : " + calData.gEEPROM.eeAmbientFactors[0]);

		System.out.println("eeAmbientFactors[1]     : " + calData.gEEPROM.eeAmbientFactors[1]);

		System.out.println("eeAmbientFactors[2]     : " + calData.gEEPROM.eeAmbientFactors[2]);

		System.out.println("eeSerialNumber          : " + calData.gEEPROM.eeSerialNumber);

		for (int i = 0; i < 9; i++) {

			System.out.println("eeMatrix[" + i + "]         :" + calData.gEEPROM.eeMatrix[i]);
		}

		System.out.println("eeIntTimeResolution : " + calData.gEEPROM.eeIntTimeResolution);

		System.out.println("eeCalMonFreq : " + calData.gEEPROM.eeCalMonFreq);

		System.out.println("eeCalRedCount : " + calData.gEEPROM.eeCalRedCount);

		System.out.println("eeCalGreenCount : " + calData.gEEPROM.eeCalGreenCount);

		System.out.println("eeCalBlueCount : " + calData.gEEPROM.eeCalBlueCount);

		System.out.println("eeCalDate : " + calData.gEEPROM.eeCalDate);

		for (int i = 0; i < 9; i++) {

			System.out.println("eeMatrix2[" + i + "]         :" + calData.gEEPROM.eeMatrix2[i]);
		}

		System.out.println("eeCalDate2 : " + calData.gEEPROM.eeCalDate2);

		System.out.println("eeMeasResolution : " + calData.gEEPROM.eeMeasResolution);

		System.out.println("eeStationCalibrationDate : " + calData.gEEPROM.eeStationCalibrationDate);

		System.out.println("eeWhichCalStation : " + calData.gEEPROM.eeWhichCalStation);

		System.out.println("eePodID : " + calData.gEEPROM.eePodID);

		for (int i = 0; i < 4; i++) {

			System.out.println("eePassword[" + i + "]         :" + calData.gEEPROM.eePassword[i]);
		}

		System.out.println("eeEEPROMVersion : " + calData.gEEPROM.eeEEPROMVersion);
	}

	// reads serial number, matrices, calibration data, dark currents, pod id, password and eeprom version
	// (chroma 5 u's from eeprom version C5 on: matrix descriptions, matrix 3 and 4)

	ErrorCode siParseChromaEEPROM_M(CalDataBlock calData) {
		// Page 0 is parsed once per flag setting, and later calls return at once whatever block
		// they pass.
		if (this.chrEEPROMread) // already parsed, do nothing
		{
			return ErrorCode.SUCCESS;
		}

		// uc holds up to 36 bytes because the chroma 5 U section reads whole matrices into it;
		// matrix receives the 36 bytes of a 3x3 float matrix.
		byte[] uc = new byte[36];
		byte[] matrix = new byte[36];
		EEPROMAddress eeaddress;
		ErrorCode err;

		eeaddress = EEPROMAddress.EE_SERIAL_NUMBER;

		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}

		eeaddress = EEPROMAddress.EE_SERIAL_NUMBER;

		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		// Four bytes form the serial number.
		calData.gEEPROM.eeSerialNumber = Util.convertToLong(uc);

		eeaddress = EEPROMAddress.EE_MATRIX;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, matrix, 36)) != ErrorCode.SUCCESS) {
			return err;
		}
		// Splits the 36 bytes into nine 4-byte groups, where group i starts at byte 4 × i; entry 2
		// is built from bytes 8 to 11.
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 4; j++) {
				uc[j] = matrix[(i * 4) + j];
			}

			calData.gEEPROM.eeMatrix[i] = Util.convertToFloat(uc);
		}

		eeaddress = EEPROMAddress.EE_INT_TIME_RESOLUTION;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != ErrorCode.SUCCESS) {
			return err;
		}
		// Two-byte fields are decoded as Words. This one and the next four feed the calibration
		// integration-time formula in chromaInitialize_M.
		calData.gEEPROM.eeIntTimeResolution = Util.convertToWord(uc).getValue();

		eeaddress = EEPROMAddress.EE_CAL_MON_FREQ;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeCalMonFreq = Util.convertToWord(uc).getValue();

		eeaddress = EEPROMAddress.EE_CAL_RED_COUNT;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeCalRedCount = Util.convertToWord(uc).getValue();

		eeaddress = EEPROMAddress.EE_CAL_GREEN_COUNT;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeCalGreenCount = Util.convertToWord(uc).getValue();

		eeaddress = EEPROMAddress.EE_CAL_BLUE_COUNT;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeCalBlueCount = Util.convertToWord(uc).getValue();

		eeaddress = EEPROMAddress.EE_CALIBRATION_DATE;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeCalDate = Util.convertToLong(uc);

		// ----------------------------------------- Page 0 ----- Second matrix reading
		eeaddress = EEPROMAddress.EE_MATRIX_2;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, matrix, 36)) != ErrorCode.SUCCESS) {
			return err;
		}
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 4; j++) {
				uc[j] = matrix[(i * 4) + j];
			}
			calData.gEEPROM.eeMatrix2[i] = Util.convertToFloat(uc);
		}

		eeaddress = EEPROMAddress.EE_CALIBRATION_DATE_2;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeCalDate2 = Util.convertToLong(uc);

		// ------------------------ measurement resolution
		eeaddress = EEPROMAddress.EE_MEAS_RESOLUTION;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		// Read as a float; chromaInitialize_M inspects its raw bytes before using it.
		calData.gEEPROM.eeMeasResolution = Util.convertToFloat(uc);

		eeaddress = EEPROMAddress.EE_CAL_STATION_CALDATE;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeStationCalibrationDate = Util.convertToLong(uc);

		// ------------------------ dark currents per channel
		eeaddress = EEPROMAddress.EE_DARK_CURRENT_RED;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_RED.getValue()] = Util.convertToFloat(uc);

		eeaddress = EEPROMAddress.EE_DARK_CURRENT_GREEN;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_GREEN.getValue()] = Util.convertToFloat(uc);

		eeaddress = EEPROMAddress.EE_DARK_CURRENT_BLUE;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_BLUE.getValue()] = Util.convertToFloat(uc);

		eeaddress = EEPROMAddress.EE_WHICH_CAL_STATION;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 1)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeWhichCalStation = uc[0];

		eeaddress = EEPROMAddress.EE_SIGMA_DATA_FORMAT;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 1)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeSigmaDataFormat = uc[0];

		eeaddress = EEPROMAddress.EE_POD_ID;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 1)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eePodID = uc[0];

		eeaddress = EEPROMAddress.EE_CUSTOMER_PASSWORD;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		for (int i = 0; i < 4; i++) {
			calData.gEEPROM.eePassword[i] = uc[i];
		}

		eeaddress = EEPROMAddress.EE_EEPROM_VERSION;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != ErrorCode.SUCCESS) {
			return err;
		}
		// The EEPROM version controls the fallbacks in chromaInitialize_M (below 8, below 13, and
		// 0xffff) and the chroma 5 U section below.
		calData.gEEPROM.eeEEPROMVersion = Util.convertToWord(uc).getValue();

		// The flag is set once the common fields are read. The chroma 5 U section that follows
		// depends on gCalType having been assigned before this call.
		this.chrEEPROMread = true;

		// chroma 5 u's: matrix descriptions, matrix 3 and 4
		if ((calData.gEEPROM.eeEEPROMVersion >= EE_VERSION_C5) && (calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT || calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD || calData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)) {
			eeaddress = EEPROMAddress.EEL_MATRIX_1_DESCRIPTION;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			for (int i = 0; i < 4; i++) {
				calData.gEEPROM.eeMatrix1Desc[i] = uc[i];
			}

			eeaddress = EEPROMAddress.EEL_MATRIX_2_DESCRIPTION;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			for (int i = 0; i < 4; i++) {
				calData.gEEPROM.eeMatrix2Desc[i] = uc[i];
			}

			eeaddress = EEPROMAddress.EEL_MATRIX_3_DESCRIPTION;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			for (int i = 0; i < 4; i++) {
				calData.gEEPROM.eeMatrix3Desc[i] = uc[i];
			}

			eeaddress = EEPROMAddress.EEL_MATRIX_4_DESCRIPTION;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			for (int i = 0; i < 4; i++) {
				calData.gEEPROM.eeMatrix4Desc[i] = uc[i];
			}

			eeaddress = EEPROMAddress.EEL_MATRIX_3;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 36)) != ErrorCode.SUCCESS) {
				return err;
			}
			for (int i = 0; i < 9; i++) {
				// Unlike the copying loops above, this decodes each float straight from its 4-byte
				// offset in uc.
				calData.gEEPROM.eeMatrix3[i] = Util.convertToFloat(uc, (i * 4));
			}

			eeaddress = EEPROMAddress.EEL_MATRIX_4;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 36)) != ErrorCode.SUCCESS) {
				return err;
			}
			for (int i = 0; i < 9; i++) {
				calData.gEEPROM.eeMatrix4[i] = Util.convertToFloat(uc, (i * 4));
			}

			eeaddress = EEPROMAddress.EEL_MATRIX_3_CALDATE;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeMatrix3CalDate = Util.convertToLong(uc);

			eeaddress = EEPROMAddress.EEL_MATRIX_4_CALDATE;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeMatrix4CalDate = Util.convertToLong(uc);
		}

		return ErrorCode.SUCCESS;
	}

	// reads timeout meas values (dark current factors for sigmas) and ambient factors from page 2

	ErrorCode siParseEEPROMpage2_M(CalDataBlock calData) {
		// Reads the three dark-factory words and the three ambient factors from page 2; the flag
		// is set only after all six reads succeed.
		byte[] uc = new byte[4];
		EEPROMAddress eeaddress;
		ErrorCode err;

		// do nothing if already read this page
		if (this.pg2EEPROMread) {
			return ErrorCode.SUCCESS;
		}

		// handle non sigma types
		if (calData.gCalHeader.gCalType != CalibratorType.calSIGMA_4 && calData.gCalHeader.gCalType != CalibratorType.calSIGMA_RGB
				&& calData.gCalHeader.gCalType != CalibratorType.calSIGMA_LCD) {
			// The same three addresses are interpreted by type: non-sigma types read them as
			// four-byte integers into eeTimeoutMeasValues, and sigmas read them as floats into
			// eeDarkCurrentFactory.
			eeaddress = EEPROMAddress.EEL_DARK_FACTORY_RED;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeTimeoutMeasValues[Channel.RED.getValue()] = Util.convertToLong(uc);

			eeaddress = EEPROMAddress.EEL_DARK_FACTORY_GREEN;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeTimeoutMeasValues[Channel.GREEN.getValue()] = Util.convertToLong(uc);

			eeaddress = EEPROMAddress.EEL_DARK_FACTORY_BLUE;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeTimeoutMeasValues[Channel.BLUE.getValue()] = Util.convertToLong(uc);
		} else // sigma types handled here
		{
			eeaddress = EEPROMAddress.EEL_DARK_FACTORY_RED;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeDarkCurrentFactory[Channel.DARK_CURRENT_RED.getValue()] = Util.convertToFloat(uc);
			eeaddress = EEPROMAddress.EEL_DARK_FACTORY_GREEN;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}
			calData.gEEPROM.eeDarkCurrentFactory[Channel.DARK_CURRENT_GREEN.getValue()] = Util.convertToFloat(uc);

			eeaddress = EEPROMAddress.EEL_DARK_FACTORY_BLUE;
			if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
				return err;
			}

			calData.gEEPROM.eeDarkCurrentFactory[Channel.DARK_CURRENT_BLUE.getValue()] = Util.convertToFloat(uc);
		}

		// ------------------------- ambient light --------------------------------
		eeaddress = EEPROMAddress.EEL_AMBIENT_FACTOR_X;
		// Ambient factors are read for both kinds of type; a stored -1 makes chromaInitialize_M
		// use 1 instead.
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeAmbientFactors[0] = Util.convertToFloat(uc);

		eeaddress = EEPROMAddress.EEL_AMBIENT_FACTOR_Y;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeAmbientFactors[1] = Util.convertToFloat(uc);

		eeaddress = EEPROMAddress.EEL_AMBIENT_FACTOR_Z;
		if ((err = this.chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeAmbientFactors[2] = Util.convertToFloat(uc);

		this.pg2EEPROMread = true;

		return ErrorCode.SUCCESS;
	}

	/**
	 * Runs the parse on the driver's allocated block.
	 */
	ErrorCode siParseExtendedEEPROM() {
		// initialize internal data-block
		CalDataBlock calData = getAllocatedBlock();
		return this.siParseExtendedEEPROM_M(calData);
	}

	// parses "page 1" from sigma/rgb
	// -parses dark current and ambients
	// -saturation values

	ErrorCode siParseExtendedEEPROM_M(CalDataBlock calData) {
		// Reads the extended page through the sigma functions' reader rather than
		// chromaReadEEPROMBytes_M. It fills the dark-factory floats, the ambient factors and the
		// saturation limits.
		byte[] uc = new byte[4];
		EEPROMAddress ulAddress;
		ErrorCode err;

		if (this.extEEPROMread) // already parsed do nothing
		{
			return ErrorCode.SUCCESS;
		}

		ulAddress = EEPROMAddress.EEL_DARK_FACTORY_RED;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeDarkCurrentFactory[0] = Util.convertToFloat(uc);

		ulAddress = EEPROMAddress.EEL_DARK_FACTORY_GREEN;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeDarkCurrentFactory[1] = Util.convertToFloat(uc);

		ulAddress = EEPROMAddress.EEL_DARK_FACTORY_BLUE;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeDarkCurrentFactory[2] = Util.convertToFloat(uc);

		ulAddress = EEPROMAddress.EEL_AMBIENT_FACTOR_X;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeAmbientFactors[0] = Util.convertToFloat(uc);

		ulAddress = EEPROMAddress.EEL_AMBIENT_FACTOR_Y;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeAmbientFactors[1] = Util.convertToFloat(uc);

		ulAddress = EEPROMAddress.EEL_AMBIENT_FACTOR_Z;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeAmbientFactors[2] = Util.convertToFloat(uc);

		this.extEEPROMread = true;

		ulAddress = EEPROMAddress.EEL_SATURATION_RED;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		// Saturation limits are four-byte integers; chromaInitialize_M replaces them with
		// 18,000,000 when any one equals -1.
		calData.gEEPROM.eeSatVals[0] = Util.convertToLong(uc);

		ulAddress = EEPROMAddress.EEL_SATURATION_GREEN;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeSatVals[1] = Util.convertToLong(uc);

		ulAddress = EEPROMAddress.EEL_SATURATION_BLUE;
		if ((err = this.getSigFuncs().sigmaReadExtendedEEPROMBytes_M(calData, ulAddress, uc, 4)) != ErrorCode.SUCCESS) {
			return err;
		}
		calData.gEEPROM.eeSatVals[2] = Util.convertToLong(uc);

		return ErrorCode.SUCCESS;
	}

	/**
	 * Determines the maximum address of the eeProm.
	 * 
	 * @param calData
	 *              Pointer to the data block.
	 * @param sEEsize
	 *              Numerical reference where size is stored.
	 * 
	 * @return Error code.
	 */

	public ErrorCode chromaDetermineEEPROMSize_M(CalDataBlock calData, int[] sEEsize) {
		// Probes the EEPROM size by testing whether address 0x80 aliases 0x00. Different bytes at
		// the two addresses mean 256 bytes straight away. Equal bytes lead to a write test, and
		// the original contents are restored at the end. If the 0xa5 test write does not read
		// back, the size is set to 0 and ERR_EEPROM_FAILURE is returned.
		byte[] ucByteSave00 = new byte[1];
		byte[] ucByteSave80 = new byte[1];
		byte[] ucByte00 = new byte[1];
		byte[] ucByte80 = new byte[1];
		ErrorCode err;

		if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_ADDRESS_0x00, ucByteSave00, 1)) != ErrorCode.SUCCESS) {
			return err;
		}

		if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_ADDRESS_0x80, ucByteSave80, 1)) != ErrorCode.SUCCESS) {
			return err;
		}

		if (ucByteSave00[0] != ucByteSave80[0]) {

			// Two different bytes are found in address 0x00 and 0x80, so we have a
			// 256 bytes eeprom address.

			sEEsize[0] = 256;
		} else {

			// It may be 256, or 128, but, it's also possible that "ucByteSave80" is
			// a copy of "ucByteSave00" due to address bus rolling. Write 0xA5 to
			// address 0x00 and 0x5A to address 0x80 and compare both.

			if ((err = this.chromaWriteEEPROMByte_M(calData, EEPROMAddress.EE_ADDRESS_0x00, (byte) 0xa5)) != ErrorCode.SUCCESS) {
				return err;
			}

			if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_ADDRESS_0x00, ucByte00, 1)) != ErrorCode.SUCCESS) {
				return err;
			}

			if (ucByte00[0] == (byte) 0xa5) {

				// Assign 0x5a to byte 0x80

				if ((err = this.chromaWriteEEPROMByte_M(calData, EEPROMAddress.EE_ADDRESS_0x80, (byte) 0x5A)) != ErrorCode.SUCCESS) {
					return err;
				}

				// Address 0x00 is read again because on a 128-byte part the write to 0x80 lands on
				// 0x00, so both read 0x5A and the size is 128. A 256-byte part keeps 0xa5 and 0x5A
				// apart.
				if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_ADDRESS_0x00,ucByte00, 1)) != ErrorCode.SUCCESS) {
					return err;
				}

				if ((err = this.chromaReadEEPROMBytes_M(calData, EEPROMAddress.EE_ADDRESS_0x80,ucByte80, 1)) != ErrorCode.SUCCESS) {
					return err;
				}

				if (ucByte00[0] != ucByte80[0]) {

					// Different contents, so "real" eeprom address are greater
					// than 0x80.

					sEEsize[0] = 256;
				} else {

					// Same contents, so "real" eeprom address are less
					// than 0x80.

					sEEsize[0] = 128;
				}
			} else {

				// There is some problem with eeprom:

				sEEsize[0] = 0;

				return ErrorCode.ERR_EEPROM_FAILURE;
			}

			// Restore original memory contents

			if ((err = this.chromaWriteEEPROMByte_M( calData, EEPROMAddress.EE_ADDRESS_0x00, ucByteSave00[0])) != ErrorCode.SUCCESS) {
				return err;
			}

			if ((err = this.chromaWriteEEPROMByte_M( calData, EEPROMAddress.EE_ADDRESS_0x80, ucByteSave80[0])) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Accessors for the parse-once flags; clearing one makes the next matching siParse call read
	 * the device again.
	 */
	protected boolean isChrEEPROMread() {
		return chrEEPROMread;
	}

	protected void setChrEEPROMread(boolean chrEEPROMread) {
		this.chrEEPROMread = chrEEPROMread;
	}

	protected boolean isExtEEPROMread() {
		return extEEPROMread;
	}

	protected void setExtEEPROMread(boolean extEEPROMread) {
		this.extEEPROMread = extEEPROMread;
	}

	protected boolean isPg2EEPROMread() {
		return pg2EEPROMread;
	}

	protected void setPg2EEPROMread(boolean pg2EEPROMread) {
		this.pg2EEPROMread = pg2EEPROMread;
	}
}
