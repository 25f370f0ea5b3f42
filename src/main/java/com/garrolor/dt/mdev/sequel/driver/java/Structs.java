/*
 * Holds constants and enumerations for a driver that talks to calibrator devices: device types and
 * capabilities, firmware version ranges, command codes, EEPROM offsets, channel slots, error
 * codes, units and timeouts. Most enums wrap one wire value behind a getter, and byte-valued ones
 * narrow an int in their constructor. Only ErrorCode and LuminanceUnit map a value back to a
 * constant, ErrorCode by number and LuminanceUnit by unit text with a fallback. Nothing here holds
 * mutable state, so no call order is needed.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

/**
 * 
 * This class is only for Storing Structures and Enumerations used by the
 * driver.
 */
public class Structs {

	/**
	 * Package-private, so only classes in this driver package can read it.
	 */
	static final double CANDELA_FACTOR = 3.425014379251237;

	/**
	 * Each constant carries a device type number, a display name and four capability flags that
	 * callers read through the getters below.
	 */
	enum CalibratorType {

		/**
		 * Flags are positional in the order crt, lcd, color, dark, which follows the constructor,
		 * not the field declarations; for example calSIGMA_LCD(12, ..., false, true, true, true)
		 * is LCD-only, colour, with dark calibration. No constant uses type number 1.
		 */
		calLOCKED_CALIBRATOR(-1, "locked Calibrator", false, false, false, false), calNO_CALIBRATOR(0,
				"no Calibrator", false, false, false, false), calCHROMA_2(2, "Chroma 2", true, false, true, false), calCHROMA_3(
				3, "Chroma 3", true, false, true, false), calCHROMA_4(4, "Chroma 4", true, false, true, true), calGAMMA(
				5, "Gamma", true, false, false, true), calGAMMA_PLUS(6, "Gamma Plus", true, true, false, true), calWIDERANGE_LUM(
				7, "Widerange lum", true, false, false, false), calCHROMA_LCD_LUM(8, "Chroma LCD lum", false, false,
				false, false), calCHROMA_LCD(9, "Chroma LCD", true, true, true, true), calSIGMA_4(10, "Sigma 4", true,
				false, true, true), calSIGMA_RGB(11, "Sigma RGB", true, false, true, true), calSIGMA_LCD(12,
				"Sigma LCD", false, true, true, true), calGAMMA_PLUS_FRESNEL(13, "Gamma Plus Fresnel", true, true,
				false, true), calGAMMA_PLUS_PS2(14, "Gamm Plus PS2", true, true, false, true), calGAMMA_3(15, "Gamma 3",
				true, false, false, false), calGAMMA_3E_WRLUM_PS2(16, "Gamma 3E WRLum PS2", true, false, false, false), calGAMMA_3E(
				17, "Gamma 3E", false, false, false, false), calGOSSAMER(18, "Gossamer", true, false, false, true), calGAMMA_5_C(
				19, "Gamma 5", true, false, true, true), calGAMMA_5_CL(20, "Gamma 5 CL", true, false, true, true), calCHANNEL_1(
				21, "Channel 1", true, false, false, true), calCHANNEL_3(22, "Channel 3", true, false, true, true), calCHROMA5U_CRT(
				23, "Chroma 5U CRT", true, false, true, false), calCHROMA5U_LCD(24, "Chroma 5U LCD", false, true, true,
				false), calCIRRUS_LED(25, "Cirrus LED", true, true, true, true), calCHROMA5U_LCD_CRT(26,
				"Chroma 5 LCD CRT", true, true, true, false),

		;
		/**
		 * Stored as a signed byte; every type number here lies in -1..26, so the narrowing cast
		 * never wraps.
		 */
		private final byte value;
		private final boolean lcdSupported;
		private final boolean crtSupported;
		private final boolean colorDevice;
		private final boolean darkCalibSupported;
		private final String name;

		/**
		 * Returns -1 for calLOCKED_CALIBRATOR, so callers comparing raw bytes must allow a
		 * negative value.
		 */
		byte getValue() {
			return value;
		}

		String getName() {
			return name;
		}

		boolean isLcdSupported() {
			return lcdSupported;
		}

		boolean isCrtSupported() {
			return crtSupported;
		}

		boolean isColorDevice() {
			return colorDevice;
		}

		boolean isDarkCurrentCalibrationSupported() {
			return darkCalibSupported;
		}

		/**
		 * Parameter order puts crtSupported before lcdSupported while the fields are declared the
		 * other way round; assignments are by name, so reordering either list alone silently swaps
		 * the two flags.
		 */
		CalibratorType(final int value, final String name, final boolean crtSupported, final boolean lcdSupported,
				final boolean colorDevice, final boolean darkCalibSupported) {
			this.value = (byte) value;
			this.name = name;
			this.crtSupported = crtSupported;
			this.lcdSupported = lcdSupported;
			this.colorDevice = colorDevice;
			this.darkCalibSupported = darkCalibSupported;
		}
	}

	/**
	 * Start and end constants bound inclusive version ranges for isWithin. Declaration order is
	 * not numeric order (GAMMA_3E_SP at 142 follows GAMMA_3_END at 520), so compare getValue(),
	 * never ordinal(). CHROMA_VER_5_USB and CHROMA_END share 500.
	 */
	enum CalibratorVersion {

		CHROMA_VER_2(199), CHROMA_VER_3(200), CHROMA_VER_4(400), CHROMA_VER_4_USB(430), CHROMA_4_SMNS(440), CHROMA_4_SMNS_2(
				441), CHROMA_4_SMNS_END(449), CHROMA_VER_5_USB(500), CHROMA_END(500), CHROMA5_START(501), CHROMA5_END(509), GAMMA_3(
				510), GAMMA_3_END(520), GAMMA_3E_SP(142), GAMMA_3E_SP_END(159), GAMMA_VER_1(100), GAMMA_VER_1_END(141), SIGMA_4(
				300), SIGMA_4_END(303), SIGMA_RGB(304), SIGMA_RGB_END(329), GOSSAMER(350), GOSSAMER_END(369), GAMMA_5(
				600), GAMMA_5_END(629);

		private final int value;

		/**
		 * Inclusive on both ends: with CHROMA_4_SMNS (440) and CHROMA_4_SMNS_END (449), versions
		 * 440, 445 and 449 return true and 450 returns false. If cv1 is greater than cv2 the
		 * result is always false, and a null bound throws NullPointerException.
		 */
		static boolean isWithin(final int version, final CalibratorVersion cv1, final CalibratorVersion cv2) {
			if (cv1.getValue() <= version && version <= cv2.getValue()) {
				return true;
			}
			return false;
		}

		CalibratorVersion(final int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}
	}

	/**
	 * Definition of Comm Status
	 * 
	 */
	enum CommStatus {
		/**
		 * Status for "Comm is Closed"
		 */
		statusCLOSED,
		/**
		 * Status for "Comm is Open"
		 */
		statusOPEN
	}

	/**
	 * Value is the data slot 0..3, and several constants share one slot: LUM, RED and the red
	 * dark-current and channel-1 variants all map to 0, so a slot number cannot be turned back
	 * into a single constant.
	 */
	enum Channel {
		LUM(0), DARK_CURRENT_LUM(0), RED(0), DARK_CURRENT_RED(0), CHANNEL_1_MEAS_RED(0), GREEN(1), DARK_CURRENT_GREEN(
				1), CHANNEL_1_MEAS_GREEN(1), BLUE(2), DARK_CURRENT_BLUE(2), CHANNEL_1_MEAS_BLUE(2), CHANNEL_1_MEAS_PHOTOPIC(
				3);
		private final byte value;

		Channel(final int value) {
			this.value = (byte) value;
		}

		byte getValue() {
			return value;
		}
	}

	/**
	 * Opcodes are not unique: 16..22 appear both in the first block and in the Sigma block, and
	 * 21..23 again for dark-current setting. Which command a byte means depends on the device
	 * family in use, so no reverse lookup by value is possible.
	 */
	enum Command {

		COMMAND_GET_VERSION(0), COMMAND_TAKE_RED_MEASUREMENT(1), COMMAND_TAKE_GREEN_MEASUREMENT(2), COMMAND_TAKE_BLUE_MEASUREMENT(
				3), COMMAND_MEASURE_PERIOD(4), COMMAND_SET_INTEGRATION_TIME(5), COMMAND_GET_INTEGRATION_TIME(6), COMMAND_WRITE_EEPROM_BYTE(
				7), COMMAND_READ_EEPROM_BYTE(8), COMMAND_MEASURE_PERIOD_HIGH_RES(9), COMMAND_TAKE_RGB_EDGE_MEAS_TO(16), COMMAND_GET_GREEN_DATA_TO(
				17), COMMAND_GET_BLUE_DATA_TO(18), COMMAND_SET_PLL_PERIOD(17), COMMAND_GET_PLL_PERIOD(18), COMMAND_WRITE_EXTENDED_EEPROM_BYTE(
				19), COMMAND_READ_EXTENDED_EEPROM_BYTE(20), COMMAND_SET_Z_DARK_CURRENT(24), COMMAND_GET_Z_MEAS(25), COMMAND_SET_MEAS_DATA_FORMAT(
				26), COMMAND_GET_MEAS_DATA_FORMAT(27), COMMAND_SET_TRIGGER_MODE(28), COMMAND_GET_TRIGGER_MODE(29), COMMAND_SET_PLL_REGISTER_C(
				30), COMMAND_GET_PLL_REGISTER_C(31), COMMAND_SET_PLL_REGISTER_N(32), COMMAND_GET_PLL_REGISTER_N(33), COMMAND_SET_PLL_REGISTER_R(
				34), COMMAND_GET_PLL_REGISTER_R(35), COMMAND_READ_LOCK_DETECT(36),

		/* COMMANDS for SIGMA only */

		COMMAND_TAKE_RED_PER_MEAS_WORD(16), COMMAND_TAKE_GREEN_PER_MEAS_WORD(17), COMMAND_TAKE_BLUE_PER_MEAS_WORD(18), COMMAND_TAKE_RGB_FREQ_MEAS(
				19), COMMAND_SET_NUM_EDGES_MEAS_WORD(20), COMMAND_GET_NUM_EDGES_MEAS_WORD(21), COMMAND_TAKE_RGB_EDGE_MEAS_WORD(
				22),

		/**
		 * Period measurements 10..13 and unlock 14 are declared after the Sigma block, so enum
		 * order does not follow opcode order.
		 */
		COMMAND_TAKE_RED_PERIOD_MEAS(10), COMMAND_TAKE_GREEN_PERIOD_MEAS(11), COMMAND_TAKE_BLUE_PERIOD_MEAS(12), COMMAND_TAKE_RGB_PERIOD_MEAS(
				13),

		COMMAND_UNLOCK_CALIBRATOR(14),

		COMMAND_SET_RED_DARK_CURRENT(21), COMMAND_SET_GREEN_DARK_CURRENT(22), COMMAND_SET_BLUE_DARK_CURRENT(23)

		;

		/**
		 * Every opcode lies in 0..36, so the byte cast keeps its value.
		 */
		private final byte value;

		Command(final int value) {
			this.value = (byte) value;
		}

		byte getValue() {
			return value;
		}
	}

	/**
	 * No wire value is attached; constants are told apart by name only.
	 */
	enum DeviceFunctions {
		FUNCTION_DARK_CURRENT, FUNCTION_FREQUENCY_SENSOR, FUNCTION_INT_TIME, FUNCTION_AMBIENT, FUNCTION_GREEN_SYNC, FUNCTION_LCD_MEAS_MODE, FUNCTION_LED, FUNCTION_EXTRA_CALIBRATIONS
	}

	/**
	 * Offsets repeat: aliases such as EE_MATRIX_1 and EE_MATRIX share 0x04, and the PS/2 group
	 * restarts at 0x00, so the same number names different cells depending on the pod and a value
	 * cannot be mapped back to one constant.
	 */
	enum EEPROMAddress {
		EE_SERIAL_NUMBER(0x00), EE_MATRIX_1(0x04), EE_MATRIX(0x04), EE_INT_TIME_RESOLUTION(0x28), EE_CAL_MON_FREQ(
				0x2a), EE_CAL_RED_COUNT(0x2c), EE_CAL_GREEN_COUNT(0x2e), EE_CAL_BLUE_COUNT(0x30), EE_CALIBRATION_DATE(
				0x32), EE_MATRIX_1_DATE(0x32), EE_MATRIX_2(0x36), EE_CALIBRATION_DATE_2(0x5a), EE_MATRIX_2_DATE(0x5a), EE_MEAS_RESOLUTION(
				0x5e), EE_CAL_STATION_CALDATE(0x62), EE_WHICH_CAL_STATION(0x66), EE_DARK_CURRENT_RED(0x67), EE_DARK_CURRENT_GREEN(
				0x6b), EE_DARK_CURRENT_BLUE(0x6f), EE_SIGMA_DATA_FORMAT(0x73), EE_CUSTOMER_POD_ID(0x78), EE_POD_ID(0x79), EE_CUSTOMER_PASSWORD(
				0x7a), EE_EEPROM_VERSION(0x7e),

		// Pages
		EEH_PAGE_0(0x00), EEL_DARK_FACTORY_RED(0x80), EEL_DARK_FACTORY_GREEN(0x84), EEL_DARK_FACTORY_BLUE(0x88), EEL_DARK_TIMEOUT(
				0x8c), EEL_DARK_TIMEOUT_HI(0x8c), EEL_DARK_TIMEOUT_LO(0x8d), EEL_DARK_TIMEOUT_CONTROL(0x8e), EEL_AMBIENT_FACTOR_X(
				0x90), EEL_AMBIENT_FACTOR_Y(0x94), EEL_AMBIENT_FACTOR_Z(0x98),

		// for PS/2 pod
		EEPS2_ACTIVE_HIGH_RANGE_CAL_FACTOR(0x00), EEPS2_ACTIVE_CAL_INT_TIME(0x04), EEPS2_ACTIVE_CAL_INT_TIME_2(0x06), EEPS2_SERIAL_NUMBER(
				0x08), EEPS2_ACTIVE_CAL_DATE(0x0c), EEPS2_FACTORY_HIGH_RANGE_CAL_FACTOR(0x10), EEPS2_FACTORY_CAL_INT_TIME(
				0x14), EEPS2_FACTORY_CAL_DATE(0x18), EEPS2_ACTIVE_MID_RANGE_CAL_FACTOR(0x1c), EEPS2_ACTIVE_LOW_RANGE_CAL_FACTOR(
				0x20), EEPS2_FACTORY_MID_RANGE_CAL_FACTOR(0x24), EEPS2_FACTORY_LOW_RANGE_CAL_FACTOR(0x28), EEPS2_DARK_CURRENT_DATA(
				0x2c), EEPS2_DARK_CURRENT_DATA_RED(0x2c), EEPS2_DARK_CURRENT_DATA_GREEN(0x30), EEPS2_DARK_CURRENT_DATA_BLUE(
				0x34), EEPS2_POD_ID(0x79), EEPS2_EEPROM_VERSION(0x7e),

		// for extended measurement Gamma, page 1 thru page 4

		EEL_SATURATION_RED(0x9C), EEL_SATURATION_GREEN(0xA0), EEL_SATURATION_BLUE(0xA4), EEL_MATRIX_3(0xA8), EEL_MATRIX_3_DESCRIPTION(
				0xCC), EEL_MATRIX_3_CALDATE(0xD0), EEL_MATRIX_4(0xD4), EEL_MATRIX_4_DESCRIPTION(0xF8), EEL_MATRIX_4_CALDATE(
				0xFC),

		// matrix description addresses
		EEL_MATRIX_1_DESCRIPTION(0x90), EEL_MATRIX_2_DESCRIPTION(0x94),

		/* write sequence */
		EE_ADDRESS_0x00(0x00), EE_ADDRESS_0x80(0x80);

		/**
		 * Kept as int unlike the byte-valued enums, so offsets from 0x80 up stay positive; 0xFC
		 * would read as -4 if narrowed to a byte.
		 */
		private final int value;

		EEPROMAddress(final int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}
	}

	/**
	 * State of the EEPROM contents
	 * 
	 */
	enum EepromState {
		/**
		 * Carries no value; the two failure states have same-named counterparts
		 * ERR_EEPROM_UNINITIALIZED and ERR_EEPROM_CORRUPT in ErrorCode.
		 */
		EEPROM_OK, EEPROM_UNINITIALIZED, EEPROM_CORRUPT
	}

	/**
	 * The one public enum here. SUCCESS is 0 and every other code is negative, with the warnings
	 * grouped at -600 to -603; each number occurs only once, so a number maps to exactly one
	 * constant.
	 */
	public static enum ErrorCode {
		// general
		SUCCESS(0, "SUCCESS"),
		/**
		 * Generic failure, used where no more specific code applies.
		 */
		FAILURE(-1, "FAILURE"),

		ERR_NO_COMM(-112, "ERR_NO_COMM"),
		ERR_FF_COULD_NOT_SYNC(-200, "ERR_FF_COULD_NOT_SYNC"),
		ERR_INVALID_MATRICES_ORDER(-500, "ERR_INVALID_MATRICES_ORDER"),
		ERR_DIVIDE_BY_ZERO(-501, "ERR_DIVIDE_BY_ZERO"),
		ERR_UNKNOWN_CALIBRATOR(-503, "ERR_UNKNOWN_CALIBRATOR"),
		ERR_FUNCTION_NOT_AVAILABLE(-504, "ERR_FUNCTION_NOT_AVAILABLE"),
		ERR_CALIBRATOR_ALREADY_OPEN(-508, "ERR_CALIBRATOR_ALREADY_OPEN"),
		ERR_CALIBRATOR_NOT_OPEN(-509, "ERR_CALIBRATOR_NOT_OPEN"),
		ERR_TRIGGER_TIMEOUT(-513, "ERR_TRIGGER_TIMEOUT"),
		ERR_EXISTING_PORT_NOT_OPEN(-514, "ERR_EXISTING_PORT_NOT_OPEN"),
		/**
		 * Shares the -600 range with the warnings below rather than the -500 errors.
		 */
		WARNING_DARK_CURRENT_EXCEPTION(-600, "WARNING_DARK_CURRENT_EXCEPTION"),

		// PC COMM ERROR CODES

		ERR_COMM_INVALID_PORT(-69, "invalid comm port to initialize"), ERR_COMM_DATAREADY_TIMO(-66,
				"timed out waiting to accept data"),

		ERR_COMM_TRANSACTION_TIMEOUT(-67, "timed out in the middle of data"), ERR_COMM_SEND_TOO_MANY(-70,
				"string to send exceeds max transfer count"),

		ERR_COMM_DSR_TIMO(-71, "timed out waiting to send command"), ERR_WRONG_VERSTRING(-103,
				"invalid version string received"),

		ERR_INVALID_TIMOFLAG(-108, "invalid timeout flag"), ERR_INVALID_TIMEOUT(-109, "invalid timeout time (count)"),

		ERR_TIMEOUT_NOT_ENABLED(-110, "timeout has not been enabled"), ERR_COMM_SETUP_ERROR(-111,
				"error returned from SetupComm"),

		/* MS WINDOWS ERROR MESSAGES */

		ERR_WIN_BADPORT(-136, "MS Windows bad port"), ERR_WIN_BADDCB(-137, "MS Windows bad device control block"), ERR_WIN_BADBYTESSENT(
				-138, "MS Windows bad bytes sent"), ERR_WIN_INVALID_COUNT(-139, "MS Windows invalid count "),

		ERR_WIN_OUTBUF_TOOSMALL(-171, "the comm outbuffer size is less than string being sent"), ERR_WIN_IE_BADID(-172,
				"Invalid or unsupported COMM ID"), ERR_WIN_IE_BAUDRATE(-173, "Unsupported baud rate"), ERR_WIN_IE_BYTESIZE(
				-174, "Invalid byte size for rec/trans queue"),

		ERR_WIN_IE_DEFAULT(-175, "Error in COMM default values."), ERR_WIN_IE_HARDWARE(-176,
				"Comm hardware not present"), ERR_WIN_IE_MEMORY(-177, "Windows unable to allocate rec/trans queue"), ERR_WIN_IE_NOPEN(
				-178, "Comm device not open"), ERR_WIN_IE_OPEN(-179, "Comm device already open"),

		ERR_WIN_CE_BREAK(-180, "Comm hardware detects a break"), ERR_WIN_CE_CTSTO(-181, "Comm: Clear-to-send timeout"), ERR_WIN_CE_DSRTO(
				-182, "Comm: Data-set-ready timeout"), ERR_WIN_CE_FRAME(-183, "Comm: hardware detects a framing error"), ERR_WIN_CE_MODE(
				-184, "Comm: requested mode not supported"), ERR_WIN_CE_OVERRUN(-185,
				"Comm: a character is not read from hardware before next arrives and is lost"), ERR_WIN_CE_RLSDTO(-186,
				"Comm: RLSDT timeout"), ERR_WIN_CE_RXOVER(-187, "Comm: Receive buffer overflow"), ERR_WIN_CE_RXPARITY(
				-188, "Comm: Hardware detects a parity error"), ERR_WIN_CE_TXFULL(-189,
				"Comm: transmit queue is full while trying to queue a character"),

		/* MATRIX LIBRARY ERROR MESSAGES */

		ERR_MTX_NOTCOLORPOD(-190, "not a color pod attached therefore matrix stuff invalid to use"),

		ERR_ZERO_INT_TIME(-502, "attempted to take a measurement with an integration time of zero"),
		ERR_LOCKED_CALIBRATOR(-505, "calibrator is locked"),
		ERR_EEPROM_UNINITIALIZED(-506, "EEPROM has not been initialized"), ERR_EEPROM_CORRUPT(-507,
				"EEPROM does not contain valid data"),
		ERR_USB_COMM(-510, "USB communication error"), ERR_CAL_TYPE_NOT_FOUND(-511,
				"the calibrator found was not the type requested"), ERR_EEPROM_WONT_PROGRAM(-512,
				"the EEPROM would not program"),
		ERR_INVALID_PORT_HANDLE(-515, "handle to port to open is invalid"), ERR_INCORRECT_PASSWORD(-516,
				"password in calibrator did not match supplied password"), ERR_INVALID_PARAMETER(-517,
				"invalid parameter passed into routine"), ERR_CANT_ALLOCATE_MEMORY(-518, "malloc failed"), ERR_EEPROM_FAILURE(
				-519, "can't access EEPROM"),

		// WARNINGS
		WARNING_MEASUREMENT_TIMEOUT(-601, "measurement timed out"),
		WARNING_SIGMA_LOCK_DETECT_TIMEOUT(-602, "Sigma digital filter frequency did not settle in time"), WARNING_MEASUREMENT_SATURATION(
				-603, "Saturation detected on channel(s)"),

		/* WEB EEPROM ERROR STRINGS */

		ERR_CAL_DATA_2_INVALID(-1000, "calibration data 2 invalid"), ERR_WRONG_CAL_VERSION(-1001,
				"wrong calibrator version"),

		ERR_ASLM_TIMEOUT(-2000, "Measured value equals EEPROM one."), ERR_ASLM_INVALIDVALUE(-2001,
				"Measure value is 0.");

		private final int value;
		private final String description;

		private ErrorCode(final int value, final String description) {
			this.value = value;
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Scans values() in declaration order, which builds a fresh array on every call. For
		 * example -510 returns ERR_USB_COMM, while 1 matches nothing and throws
		 * IllegalArgumentException, so callers must either pass a known code or catch the
		 * exception.
		 */
		public static ErrorCode fromErrorNumber(final int number) {
			for (ErrorCode errorCode : values()) {
				if (errorCode.value == number) {
					return errorCode;
				}
			}
			throw new IllegalArgumentException("No ErrorCode for Number " + number + "!");
		}
	}

	/**
	 * Values are separate bits, so both flags can be combined into 0x03 with a bitwise OR and
	 * tested with a bitwise AND.
	 */
	enum IntegrationTimeFlag {
		PERIODS_SET(0x01), FREQ_VALID(0x02);
		private final byte value;

		IntegrationTimeFlag(final int value) {
			this.value = (byte) value;
		}

		byte getValue() {
			return value;
		}
	}

	/**
	 * Luminance units: Candela per square meter and Foot Lamberts
	 */
	enum LuminanceUnit {
		/**
		 * toString is overridden to return the unit text, which fromString matches against.
		 */
		CANDELAS("cd/sqm"), FOOTLAMBERTS("fl");

		private final String unit;

		LuminanceUnit(final String unit) {
			this.unit = unit;
		}

		/**
		 * Matches the unit text, not the constant name, ignoring case: "FL" gives FOOTLAMBERTS,
		 * but "FOOTLAMBERTS" matches nothing. A null argument makes equalsIgnoreCase return false,
		 * so it also falls through.
		 */
		public static LuminanceUnit fromString(final String unit) {
			for (LuminanceUnit lu : values()) {
				if (lu.toString().equalsIgnoreCase(unit)) {
					return lu;
				}
			}
			// Any unmatched input, null included, silently becomes CANDELAS instead of failing.
			return CANDELAS;
		}

		@Override
		public String toString() {
			return unit;
		}

	}

	/**
	 * Values 0..3 are fixed indexes; the high, mid and low numbers equal those of WrlumGain.
	 */
	enum MatrixOffset {
		MATOFF_HIGH_CAL_FACTOR(0), MATOFF_MID_CAL_FACTOR(1), MATOFF_LOW_CAL_FACTOR(2), MATOFF_CAL_INT_TIME(3);
		private final int value;

		MatrixOffset(final int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}
	}

	/**
	 * No wire value is attached; constants are identified by name only.
	 */
	enum MeasureType {
		MEASTYPE_LCD_SIM0, MEASTYPE_LCD_SIM, MEASTYPE_LCD_SEQ, MEASTYPE_CRT_FIXED, MEASTYPE_CRT_AUTOFREQ, MEASTYPE_CRT_AUTODARK
	}

	enum PodID {
		/**
		 * Codes are case-sensitive: 'L' is LCD and 'l' is LCDLUM, so a comparison that ignores
		 * case would merge the two.
		 */
		CRT('C'), LCD('L'), WIDERANGELUM('W'), LCDLUM('l'), DOME('D'), FRESNEL('F'), CHANNEL_1('U'), CHANNEL_3('T'), CHROMA5CRT(
				'A'), CHROMA5LCD('5'), CHROMA5LCD_CRT('B'), CIRRUS_LED('E')

		;

		private final char value;

		PodID(final char value) {
			this.value = value;
		}

		char getValue() {
			return value;
		}
	}

	enum SyncType {
		/**
		 * Byte codes 0..2 hold their value through the cast.
		 */
		SYNC_NONE(0x00), SYNC_FREQ_SENSOR(0x01), SYNC_GREEN_CHANNEL(0x02);
		private final byte value;

		SyncType(final int value) {
			this.value = (byte) value;
		}

		byte getValue() {
			return value;
		}
	}

	/**
	 * Definition for Time out constants in seconds
	 * 
	 */
	enum Timeout {
		/**
		 * Values are seconds; TIMO_DEFAULT_LIMIT and CPUTIMO_3S are both 3. To get milliseconds
		 * multiply by 1000, so CPUTIMO_3M gives 180 s or 180000 ms.
		 */
		CPUTIMO_1S(1), CPUTIMO_3S(3), TIMO_DEFAULT_LIMIT(3), CPUTIMO_5S(5), CPUTIMO_10S(10), CPUTIMO_20S(20), CPUTIMO_30S(
				30), CPUTIMO_1M(60), CPUTIMO_3M(180), CPUTIMO_5M(300)

		;
		private final int value;

		Timeout(final int value) {
			this.value = value;
		}

		int getValue() {
			return value;
		}

	}

	/**
	 * Lowercase constant names are used as written; neither constant has a value.
	 */
	enum TimeoutFlag {
		enabled, disabled
	}

	enum WrlumGain {
		/**
		 * Values 0..2 fit in a byte unchanged and follow high, mid, low order.
		 */
		WRLUM_HIGH_RANGE(0), WRLUM_MID_RANGE(1), WRLUM_LOW_RANGE(2);
		private final byte value;

		WrlumGain(final int value) {
			this.value = (byte) value;
		}

		byte getValue() {
			return value;
		}
	}
}
