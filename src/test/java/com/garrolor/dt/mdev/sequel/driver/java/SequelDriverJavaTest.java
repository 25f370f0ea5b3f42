/*
 * Tests the Java Sequel driver's measurement maths against a proxy Comm that answers each written
 * frame from a queue. openChroma3 writes directly into the driver's allocated calibrator header
 * the fields a measurement reads: open status, CHROMA_3 type, integration-time flags and times,
 * and the matrix. SipCal then turns the simulated red, green and blue counts into scaled RGB, XYZ,
 * Yxy and candelas. Other tests cover matrix products, EEPROM number formats, and the mapping
 * between calibration IDs and error numbers.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CalibratorType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CommStatus;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.ErrorCode;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.LuminanceUnit;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.jupiter.api.Test;

/**
 * The Java Sequel driver's measurement maths: raw channel counts scaled by integration time, the calibration
 * matrix, Yxy and the candela factor, as SipCal computes them from the replies of a simulated chroma calibrator
 * on a serial comm.
 */
class SequelDriverJavaTest {

	/** Raw counts the simulated calibrator answers for the red, green and blue measurement commands. */
	private static final long[] RAW = { 5000, 6000, 3000 };

	/**
	 * The queue is shared by both handlers. Each write clears it and queues the answer to that
	 * frame, and each read drains the number of bytes asked for. Reading more than is queued
	 * fails, because poll returns null and unboxing that null throws.
	 */
	private static Comm simulatedChroma() {
		Deque<Byte> replies = new ArrayDeque<>();
		return (Comm) Proxy.newProxyInstance(SequelDriverJavaTest.class.getClassLoader(), new Class<?>[] { Comm.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "write": {
						byte[] frame = (byte[]) args[0];
						// 'A', 0xFF, 'A' serial header, then the count byte and the command
						byte command = frame[4];
						replies.clear();
						// Commands 1 to 3 are measured with RAW[command - 1], answering 5, the
						// command, and a 4-byte count. Any other command gets just 1 and the
						// command. In both cases the first byte counts the bytes after it.
						if (command >= 1 && command <= 3) {
							byte[] count = new byte[4];
							Util.fillByteArray(RAW[command - 1], count);
							replies.add((byte) 5);
							replies.add(command);
							for (byte b : count) {
								replies.add(b);
							}
						} else {
							replies.add((byte) 1);
							replies.add(command);
						}
						return null;
					}
					case "read": {
						byte[] data = new byte[(Integer) args[0]];
						for (int i = 0; i < data.length; i++) {
							data[i] = replies.poll();
						}
						return data;
					}
					case "isOpen":
						return true;
					case "isCommandRepetitionNeeded":
						return false;
					case "getReadTimeout":
					case "getWriteTimeout":
						return 0;
					default:
						return null;
					}
				});
	}

	private static SequelLMDriverJava openChroma3(double[] matrix) {
		SequelLMDriverJava driver = new SequelLMDriverJava();
		driver.setComm(simulatedChroma());
		CalDataBlock.CalibratorHeader header = driver.getAllocatedBlock().gCalHeader;
		header.gCommStatus = CommStatus.statusOPEN;
		header.gCalType = CalibratorType.calCHROMA_3;
		header.usITStatusFlag = Structs.IntegrationTimeFlag.FREQ_VALID.getValue()
				| Structs.IntegrationTimeFlag.PERIODS_SET.getValue();
		// The calibration time is 2000 for each channel and the current time is 4000, so every raw
		// count is scaled by 2000 / 4000 = 0.5. For example, 5000 becomes 2500.
		header.ulCalIntTime = new long[] { 2000, 2000, 2000 };
		header.ulCurrentIntTime = 4000;
		header.dMatrix = matrix;
		return driver;
	}

	@Test
	void chromaMeasurementScalesCountsAppliesTheMatrixAndGivesYxy() {
		// The matrix is row-major 3 x 3. X = 0.4·2500 + 0.3·3000 + 0.2·1500 = 2200, Y = 0.2·2500 +
		// 0.7·3000 + 0.1·1500 = 2750, and Z = 0.02·2500 + 0.1·3000 + 0.9·1500 = 1700.
		double[] matrix = { 0.4, 0.3, 0.2, 0.2, 0.7, 0.1, 0.02, 0.1, 0.9 };
		SequelLMDriverJava driver = openChroma3(matrix);

		C_dYxy yxy = new C_dYxy();
		assertEquals(ErrorCode.SUCCESS, driver.getSipCal().sipAutoMeasureYxy_M(driver.getAllocatedBlock(),
				LuminanceUnit.FOOTLAMBERTS, yxy));
		// counts scaled by calibration time / current time: 2500, 3000, 1500; XYZ = matrix x RGB = 2200, 2750, 1700
		assertArrayEquals(new double[] { 2500, 3000, 1500 }, driver.getAllocatedBlock().gCalHeader.dRGBscaled, 1e-9);
		assertEquals(2750.0, yxy.Y, 1e-9);
		assertEquals(2200.0 / 6650.0, yxy.x, 1e-12);
		assertEquals(2750.0 / 6650.0, yxy.y, 1e-12);
		assertEquals(1.0, yxy.x + yxy.y + yxy.z, 1e-12);

		assertEquals(ErrorCode.SUCCESS, driver.getSipCal().sipAutoMeasureYxy_M(driver.getAllocatedBlock(),
				LuminanceUnit.CANDELAS, yxy));
		// The same Y of 2750, requested in candelas, is multiplied by the driver's fixed factor.
		assertEquals(2750.0 * 3.425014379251237, yxy.Y, 1e-9);

		// An all-zero matrix makes X + Y + Z zero, so the chromaticity division is refused with
		// ERR_DIVIDE_BY_ZERO.
		SequelLMDriverJava dark = openChroma3(new double[9]);
		assertEquals(ErrorCode.ERR_DIVIDE_BY_ZERO,
				dark.getSipCal().sipAutoMeasureYxy_M(dark.getAllocatedBlock(), LuminanceUnit.CANDELAS, yxy));

		// A fresh driver's header was never marked open, so the measurement stops with an error
		// before any comm exists.
		SequelLMDriverJava closed = new SequelLMDriverJava();
		assertEquals(ErrorCode.ERR_CALIBRATOR_NOT_OPEN,
				closed.getSipCal().sipAutoMeasureYxy_M(closed.getAllocatedBlock(), LuminanceUnit.CANDELAS, yxy));
	}

	@Test
	void matrixProductAndEepromNumberFormats() {
		double[] product = new double[4];
		// A 2x3 matrix times a 3x2 matrix gives a 2x2 result. For example, row 1 times column 1 is
		// 1·7 + 2·9 + 3·11 = 58, and row 2 times column 2 is 4·8 + 5·10 + 6·12 = 154.
		assertEquals(ErrorCode.SUCCESS, Matrix.matMult(new double[] { 1, 2, 3, 4, 5, 6 }, 2, 3,
				new double[] { 7, 8, 9, 10, 11, 12 }, 3, 2, product));
		assertArrayEquals(new double[] { 58, 64, 139, 154 }, product, 0.0);
		// The left matrix has 2 columns but the right has 3 rows, so the product is refused.
		assertEquals(ErrorCode.ERR_INVALID_MATRICES_ORDER,
				Matrix.matMult(new double[4], 2, 2, new double[6], 3, 2, new double[6]));

		byte[] eeprom = new byte[8];
		// The float is written at offset 4. The bytes 0x3F, 0xC0, 0, 0 checked below are 1.5 in
		// IEEE 754 single precision, most significant byte first.
		Util.fillByteArray(1.5f, eeprom, 4);
		assertEquals(1.5f, Util.convertToFloat(eeprom, 4), 0.0f);
		assertArrayEquals(new byte[] { 0x3F, (byte) 0xC0, 0, 0 }, Arrays.copyOfRange(eeprom, 4, 8));
		Util.fillByteArray(258L, eeprom, 0, 4);
		assertEquals(258L, Util.convertToLong(eeprom));
	}

	@Test
	void calibrationIdsAndErrorNumbersMapBothWays() {
		// Internal numbers do not follow the enum order: 0 is calibration 2 and 1 is calibration
		// 1. An unknown number gives null, whereas an unknown error number throws.
		assertEquals(SequelCalibrationID.WHICHCAL_CALIBRATION_2, SequelCalibrationID.fromInternalNumber(0));
		assertEquals(SequelCalibrationID.WHICHCAL_CALIBRATION_1, SequelCalibrationID.fromInternalNumber(1));
		assertEquals(100, SequelCalibrationID.WHICHCAL_AMBIENT.toInternalNumber());
		assertNull(SequelCalibrationID.fromInternalNumber(42));

		assertEquals(ErrorCode.ERR_ASLM_TIMEOUT, ErrorCode.fromErrorNumber(-2000));
		assertThrows(IllegalArgumentException.class, () -> ErrorCode.fromErrorNumber(123456));

		// The description ends at the first NUL char, so the trailing 0 is dropped from "LCDc".
		SequelCalibrationData data = new SequelCalibrationData(SequelCalibrationID.WHICHCAL_CALIBRATION_3, true,
				new double[9], new char[] { 'L', 'C', 'D', 'c', 0 }, 0L);
		assertEquals("LCDc", data.getDescription());
	}
}
