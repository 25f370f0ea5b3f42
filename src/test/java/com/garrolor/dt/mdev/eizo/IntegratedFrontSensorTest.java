/*
 * Builds the sensor on a SimulatedMonitor made of three dynamic proxies, then checks what the
 * sensor writes to and reads from the monitor's registers. The NanaoLcd proxy hands out
 * DefaultByteRegisters whose properties return a CommProtocol proxy. That protocol sends every
 * register read and write to SimulatedMonitor.read and write, which work on the registers and
 * tables maps. Each test fills these maps, measureReply and dataByCommand before calling the
 * sensor, then compares the sensor's results and the bytes it left in the registers. The last test
 * uses its own proxies for a LaDis front sensor.
 */
package com.garrolor.dt.mdev.eizo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterProperties;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisFrontSensorMeasurementProvider;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The integrated front sensor as the device controller builds it: from an IntegratedFrontSensorSetting of a
 * NanaoLcd whose registers are simulated here (each register reads back what was last written, except where a
 * test gives it a protocol).
 */
class IntegratedFrontSensorTest {

	/** Register-level simulation of the monitor that holds the sensor. */
	private static final class SimulatedMonitor {
		/**
		 * Plain registers: each holds the last bytes written, and a read returns a copy.
		 */
		final Map<RegisterIdent, byte[]> registers = new EnumMap<>(RegisterIdent.class);
		/**
		 * Registers that follow the correlation table protocol in write, with their entries keyed
		 * by entry number.
		 */
		final Map<RegisterIdent, Map<Integer, byte[]>> tables = new EnumMap<>(RegisterIdent.class);
		/**
		 * When set, this replaces the reply of NANAO_START_COLOR_MEASURE, so a test can feed a
		 * reply other than the command just written.
		 */
		byte[] measureReply;
		/** replies of the correlation data register by the command last written to the control register */
		final Map<Byte, byte[]> dataByCommand = new HashMap<>();

		final RegisterProperties<CommProtocol> properties;
		final NanaoLcd lcd;

		@SuppressWarnings("unchecked")
		SimulatedMonitor() {
			// Only read and write do anything; every other protocol method returns null.
			CommProtocol protocol = (CommProtocol) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { CommProtocol.class }, (proxy, method, args) -> {
						switch (method.getName()) {
						case "read":
							return read(((Register<?>) args[0]).getRegisterIdent());
						case "write":
							write(((Register<?>) args[0]).getRegisterIdent(), (byte[]) args[1]);
							return null;
						default:
							return null;
						}
					});
			// Every register reports size 512 and both read and write access; any other property
			// gets the default of its return type.
			properties = (RegisterProperties<CommProtocol>) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { RegisterProperties.class }, (proxy, method, args) -> {
						switch (method.getName()) {
						case "getCommProtocol":
							return protocol;
						case "getSize":
							return 512;
						case "isReadable":
						case "isWriteable":
							return true;
						default:
							return defaultValue(method.getReturnType());
						}
					});
			lcd = (NanaoLcd) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { NanaoLcd.class },
					(proxy, method, args) -> {
						switch (method.getName()) {
						case "hasRegister":
							// A register exists only if a test put it in one of the maps, so a
							// test leaves a register out to make the sensor see it as missing.
							return registers.containsKey(args[0]) || tables.containsKey(args[0]);
						case "getRegister":
							// The ident is taken from the last argument, whichever getRegister
							// overload is called.
							return new DefaultByteRegister(properties, (RegisterIdent) args[args.length - 1]);
						case "getCommSetting":
							return new OfflineCommSetting();
						case "getSerialNumberString":
							return "12345678";
						case "checkConnection":
							return true;
						// hashCode and equals work by identity; otherwise equals would get the
						// default false and the proxy would not even equal itself.
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						default:
							return defaultValue(method.getReturnType());
						}
					});
		}

		/**
		 * A proxy handler that returns null for a primitive return type makes the call throw
		 * NullPointerException, so boolean, int and long get zero values; every other type gets
		 * null.
		 */
		static Object defaultValue(Class<?> type) {
			if (type == boolean.class) {
				return false;
			}
			if (type == int.class) {
				return 0;
			}
			if (type == long.class) {
				return 0L;
			}
			return null;
		}

		byte[] read(RegisterIdent ident) {
			if (ident == RegisterIdent.NANAO_START_COLOR_MEASURE && measureReply != null) {
				return measureReply.clone();
			}
			if (ident == RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA && !dataByCommand.isEmpty()) {
				// The command is byte 2 of the last write to the control register. An unknown
				// command answers 258 zero bytes, so an unsupported command reads as all zeros.
				byte command = registers.get(RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL)[2];
				return dataByCommand.getOrDefault(command, new byte[258]).clone();
			}
			return registers.get(ident).clone();
		}

		void write(RegisterIdent ident, byte[] data) {
			Map<Integer, byte[]> table = tables.get(ident);
			if (table == null) {
				// A register without a table just stores a copy of what was written.
				registers.put(ident, data.clone());
				return;
			}
			// correlation table protocol: byte 2 = 0xFF asks the count (byte 3), 1 stores entry byte 3, 0 selects it
			byte[] reply = data.clone();
			// Example: after two entries were stored, writing {0,0,0xFF,0} leaves {0,0,0xFF,2} for
			// the next read.
			if (data[2] == (byte) 0xFF) {
				reply[3] = (byte) table.size();
			} else if (data[2] == 1) {
				table.put((int) data[3], data.clone());
			} else if (table.containsKey((int) data[3])) {
				reply = table.get((int) data[3]).clone();
			}
			registers.put(ident, reply);
		}

		/**
		 * Places the three ASCII numbers at offsets 2, 14 and 26 of a 40-byte reply, 12 bytes
		 * apart; the other bytes stay zero.
		 */
		void setMeasuredXYZ(String x, String y, String z) {
			byte[] value = new byte[40];
			System.arraycopy(x.getBytes(StandardCharsets.US_ASCII), 0, value, 2, x.length());
			System.arraycopy(y.getBytes(StandardCharsets.US_ASCII), 0, value, 14, y.length());
			System.arraycopy(z.getBytes(StandardCharsets.US_ASCII), 0, value, 26, z.length());
			registers.put(RegisterIdent.NANAO_GET_MEASURED_COLOR_VALUE, value);
		}
	}

	/**
	 * Goes through IntegratedFrontSensorSetting, as the device controller does, rather than
	 * constructing the sensor directly.
	 */
	private static IntegratedFrontSensor sensorOf(SimulatedMonitor monitor) {
		return (IntegratedFrontSensor) new IntegratedFrontSensorSetting(monitor.lcd).getDevice();
	}

	@Test
	void settingCreatesSensorThatMeasuresYxyFromTheMonitorsXyz() throws Exception {
		SimulatedMonitor monitor = new SimulatedMonitor();
		// Four zero bytes make the measure register present; with measureReply null, its reads
		// return what the sensor last wrote.
		monitor.registers.put(RegisterIdent.NANAO_START_COLOR_MEASURE, new byte[4]);
		monitor.setMeasuredXYZ("95.0500000", "100.000000", "108.900000");

		MeasurementDevice device = sensorOf(monitor);
		assertTrue(device.checkConnection());
		assertEquals("12345678", device.getSerialNumberString());

		LuminanceValue value = device.measure();
		// Y becomes the luminance, and x and y are X and Y divided by X+Y+Z = 95.05+100+108.9 =
		// 303.95.
		assertEquals(100.0, value.getCandelas(), 1e-9);
		assertEquals(95.05 / 303.95, value.getX(), 1e-9);
		assertEquals(100.0 / 303.95, value.getY(), 1e-9);
		// XYZ mode is command 0, sent in byte 2
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, monitor.registers.get(RegisterIdent.NANAO_START_COLOR_MEASURE));

		assertNotNull(((IntegratedFrontSensor) device).measureWithNoCorrelation());
		// measureWithNoCorrelation sends command 3 in byte 2 instead of 0.
		assertArrayEquals(new byte[] { 0, 0, 3, 0 }, monitor.registers.get(RegisterIdent.NANAO_START_COLOR_MEASURE));

		monitor.setMeasuredXYZ("0.00000000", "0.00000000", "5.00000000");
		assertTrue(device.measure().isValid(), "only X = Y = Z = 0 is no reading");
		monitor.setMeasuredXYZ("0.00000000", "0.00000000", "0.00000000");
		assertFalse(device.measure().isValid());

		// BioMetalSensorSetting on the same monitor must give a BioMetalSensor with its own device
		// type.
		MeasurementDevice bioMetal = (MeasurementDevice) new BioMetalSensorSetting(monitor.lcd).getDevice();
		assertEquals(BioMetalSensor.class, bioMetal.getClass());
		assertEquals(MeasurementDeviceType.BIO_METAL_SENSOR, bioMetal.getMeasurementDeviceType());
	}

	@Test
	void measureFollowsTheMonitorsCommandReplies() throws Exception {
		SimulatedMonitor monitor = new SimulatedMonitor();
		monitor.setMeasuredXYZ("10.0000000", "20.0000000", "30.0000000");
		IntegratedFrontSensor sensor = sensorOf(monitor);

		// no measure register: no measurement
		assertNull(sensor.measure());

		monitor.registers.put(RegisterIdent.NANAO_START_COLOR_MEASURE, new byte[4]);
		// With the register present, a reply carrying 0xFD in byte 2 still gives no measurement.
		monitor.measureReply = new byte[] { 0, 0, (byte) 0xFD, (byte) 0xFF };
		assertNull(sensor.measure());
		// Reset so that the next read returns the command bytes the sensor wrote.
		monitor.measureReply = null;

		// measureRGB reads the same three slots and returns them as R, G and B, with command byte
		// 1.
		ColorLuminescence rgb = sensor.measureRGB();
		assertArrayEquals(new double[] { 10, 20, 30 }, new double[] { rgb.getR(), rgb.getG(), rgb.getB() }, 1e-9);
		assertArrayEquals(new byte[] { 0, 0, 1, 0 }, monitor.registers.get(RegisterIdent.NANAO_START_COLOR_MEASURE));
		// measureCountValue gives null, in line with the capability check below that reports no
		// count value.
		assertNull(sensor.measureCountValue());

		assertTrue(sensor.isAvailableCapability(EizoMDevCapability.EizoMDevProperty.MEASURE_XYZ));
		assertFalse(sensor.isAvailableCapability(EizoMDevCapability.EizoMDevProperty.MEAURE_COUNT_VALUE));
		assertFalse(sensor.isAvailableCapability(EizoMDevCapability.EizoMDevProperty.MEASURE_FRONT_ILLUMINANCE));
	}

	@Test
	void correlationTableIsWrittenAndReadBackThroughTheReferenceRegisters() throws Exception {
		SimulatedMonitor monitor = new SimulatedMonitor();
		// Both reference registers follow the table protocol and start empty, so the count query
		// answers 0.
		monitor.tables.put(RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_MXYZ, new HashMap<>());
		monitor.tables.put(RegisterIdent.NANAO_REFERENCE_USER_CORRELATION_TABLE_KXYZ, new HashMap<>());
		IntegratedFrontSensor sensor = sensorOf(monitor);
		assertEquals(0, sensor.getMeasuredCorrelationTableSize());

		// Three grayscale steps, with three entries in each array; every double is a sum of powers
		// of two and so is exact in binary.
		CorrelationTable table = new CorrelationTable(new int[] { 0, 128, 255 }, new double[] { 0.5, 40.25, 95.125 },
				new double[] { 0.75, 42.5, 100.0 }, new double[] { 1.5, 44.0, 108.75 }, new double[] { 1.0, 1.0625, 0.96875 },
				new double[] { 0.5, 1.125, 1.0 }, new double[] { 2.0, 0.875, 1.03125 }, 3);
		assertTrue(sensor.setMeasuredCorrelationTable(table));
		assertEquals(3, sensor.getMeasuredCorrelationTableSize());

		// Only some of the columns are compared, each within 1e-9.
		CorrelationTable read = sensor.getMeasuredCorrelationTable();
		assertArrayEquals(table.getGrayscaleSteps(), read.getGrayscaleSteps());
		assertArrayEquals(table.get_mX(), read.get_mX(), 1e-9);
		assertArrayEquals(table.get_mZ(), read.get_mZ(), 1e-9);
		assertArrayEquals(table.get_ratioY(), read.get_ratioY(), 1e-9);
		assertArrayEquals(table.get_ratioZ(), read.get_ratioZ(), 1e-9);

		// a table shorter than the stored one is refused
		CorrelationTable shorter = new CorrelationTable(new int[] { 0 }, new double[] { 1 }, new double[] { 1 },
				new double[] { 1 }, new double[] { 1 }, new double[] { 1 }, new double[] { 1 }, 1);
		// The stored table has 3 entries, so a table with 1 entry is refused and the call returns
		// false.
		assertFalse(sensor.setMeasuredCorrelationTable(shorter));
	}

	@Test
	void hamaPhotoCorrelationDataIsReadOnlyForTheCommandsTheMonitorSupports() throws Exception {
		SimulatedMonitor monitor = new SimulatedMonitor();
		// Both HamaPhoto registers exist. Replies from the data register come from dataByCommand,
		// chosen by the command byte last written to the control register.
		monitor.registers.put(RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA_CONTROL, new byte[4]);
		monitor.registers.put(RegisterIdent.NANAO_HAMAPHOTO_CORRELATION_DATA, new byte[258]);
		byte[] supported = new byte[258];
		supported[2] = 0b0000_0111; // GRAYSCALE, MAX_CORR_COEFFICIENT_FOR_USER_AREA, MAX_MEASURED_VALUE_FOR_USER_AREA
		// Command 0xFE answers with the support mask above.
		monitor.dataByCommand.put((byte) 0xFE, supported);
		byte[] grayscale = new byte[258];
		// Grayscale reply: step i is the byte at offset 2 + i, giving 256 steps in a 258-byte
		// reply.
		for (int i = 0; i < 256; i++) {
			grayscale[i + 2] = (byte) i;
		}
		monitor.dataByCommand.put((byte) 0, grayscale);
		// Commands 1 and 2 use the three-slot layout of threeValues.
		monitor.dataByCommand.put((byte) 1, threeValues("1.50000000", "2.00000000", "0.50000000"));
		monitor.dataByCommand.put((byte) 2, threeValues("240.000000", "250.000000", "260.000000"));
		IntegratedFrontSensor sensor = sensorOf(monitor);

		// 256 steps, one for each byte of the grayscale reply.
		assertEquals(256, sensor.getMeasuredCorrelationTableSize());
		CorrelationTable table = sensor.getMeasuredCorrelationTable();
		assertEquals(5, table.getGrayscaleSteps()[5]);
		assertEquals(255, table.getGrayscaleSteps()[255]);
		// The maximum ratios come from command 1 (X 1.5, Z 0.5), and the maximum mY is the middle
		// value of command 2, 250.
		assertEquals(1.5, table.get_MaxRatioX(), 1e-9);
		assertEquals(0.5, table.get_MaxRatioZ(), 1e-9);
		assertEquals(250.0, table.get_Max_mY(), 1e-9);
		// the user area coefficients (command 3) are not supported, so they stay 0
		assertEquals(0.0, table.get_ratioX()[10], 0.0);
	}

	@Test
	void frontSensorWithoutAReadingFailsTheMeasurementAsAResourceError() {
		// a LaDis whose front sensor is not running yet: every sensor call answers nothing
		FrontSensor sensor = (FrontSensor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { FrontSensor.class }, (proxy, method, args) -> null);
		// Every LaDis call except getFrontSensor returns null.
		LaDis lcd = (LaDis) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { LaDis.class },
				(proxy, method, args) -> "getFrontSensor".equals(method.getName()) ? sensor : null);

		assertThrows(ResourceException.class, () -> new LaDisFrontSensorMeasurementProvider(lcd).measure());
	}

	/**
	 * Same layout as setMeasuredXYZ, but in a 258-byte reply, the size of the correlation data
	 * register replies.
	 */
	private static byte[] threeValues(String first, String second, String third) {
		byte[] data = new byte[258];
		System.arraycopy(first.getBytes(StandardCharsets.US_ASCII), 0, data, 2, first.length());
		System.arraycopy(second.getBytes(StandardCharsets.US_ASCII), 0, data, 14, second.length());
		System.arraycopy(third.getBytes(StandardCharsets.US_ASCII), 0, data, 26, third.length());
		return data;
	}
}
