/*
 * Checks rules shared by the measurement devices without hardware. Each MDevId's setting class is
 * created by reflection and must produce a device of its declared class that holds that setting
 * and reports the expected type. MockMDev returns a given sequence of luminances, which makes
 * ringBufferMeasure's averaging and its failure traceable. setMonitorTechnology calls its change
 * hook only on a real change. Spot meter reply frames are parsed into luminance, error code and
 * display mode.
 */
package com.garrolor.dt.mdev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.device.controller.measurement_device.MDevId;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.mock.MockMDev;
import com.garrolor.dt.mdev.welli.api.MeasurementValue;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Rules shared by the measurement devices: which device each setting of the device controller creates, the
 * measurement sequence and averaging, technology changes and the spot meter's reply frames.
 */
class MeasurementDeviceTest {

	@Test
	void everySettingOfTheDeviceControllerCreatesItsDevice() throws Exception {
		// An EnumMap iterates in MDevId declaration order, so failures appear in a fixed order.
		Map<MDevId, MeasurementDeviceType> expected = new EnumMap<>(MDevId.class);
		expected.put(MDevId.MDEV_ID_ASLM, MeasurementDeviceType.LUMINANCEMETER);
		expected.put(MDevId.MDEV_ID_SSM, MeasurementDeviceType.SPOTMETER);
		expected.put(MDevId.MDEV_ID_LXPLUS, MeasurementDeviceType.SPOTMETER);
		expected.put(MDevId.MDEV_ID_LS100, MeasurementDeviceType.LS100_V2);
		expected.put(MDevId.MDEV_ID_CA210, MeasurementDeviceType.CA210);
		expected.put(MDevId.MDEV_ID_MAVOSPOT2, MeasurementDeviceType.MAVO_SPOT2);
		expected.put(MDevId.MDEV_ID_LXCAN, MeasurementDeviceType.LX_CAN);
		expected.put(MDevId.MDEV_ID_SWING_SENSOR_G2, MeasurementDeviceType.SWING_SENSOR_G2);
		expected.put(MDevId.MDEV_ID_CDMON, MeasurementDeviceType.CD_MON);
		expected.put(MDevId.MDEV_ID_CDLUX, MeasurementDeviceType.CD_LUX);
		expected.put(MDevId.MDEV_ID_UX2, MeasurementDeviceType.UX2);
		expected.put(MDevId.MDEV_ID_CHROMA5, MeasurementDeviceType.CHROMA5);
		expected.put(MDevId.MDEV_ID_BUILTIN_SWING_SENSOR_G1, MeasurementDeviceType.SWING_SENSOR_G1);
		expected.put(MDevId.MDEV_ID_X2LIGHT, MeasurementDeviceType.RAYSAFE_X2_LIGHT);

		for (Map.Entry<MDevId, MeasurementDeviceType> entry : expected.entrySet()) {
			// Each setting class needs a public or accessible no-argument constructor.
			MeasurementDeviceSetting setting = entry.getKey().getMDevSettingClass().getDeclaredConstructor().newInstance();
			MeasurementDevice device = setting.getMDev();
			assertSame(setting.getDeviceClass(), device.getClass(), entry.getKey().name());
			assertSame(setting, device.getDeviceSetting(), entry.getKey().name());
			assertEquals(entry.getValue(), device.getMeasurementDeviceType(), entry.getKey().name());
		}
		// valueOfId maps a known id to its type and returns UNKNOWN, not an exception, for an
		// unknown id or null.
		assertEquals(MeasurementDeviceType.INTEGRATED_FRONT_SENSOR, MeasurementDeviceType.valueOfId(15));
		assertEquals(MeasurementDeviceType.UNKNOWN, MeasurementDeviceType.valueOfId(999));
		assertEquals(MeasurementDeviceType.UNKNOWN, MeasurementDeviceType.valueOfId(null));
	}

	@Test
	void mockDeviceReturnsItsValuesInOrderAndRingBufferMeasureAveragesTheStableTail() throws Exception {
		MockMDev sequence = new MockMDev(10.0, 20.0);
		assertEquals(10.0, sequence.measure().getCandelas(), 0.0);
		// getMeasuredValue draws from the same sequence as measure, so it yields the second value,
		// 20.
		assertEquals(20.0, sequence.getMeasuredValue().getCandelas(), 0.0);
		// Once the given values are used up, every reading is 123.
		assertEquals(123.0, sequence.measure().getCandelas(), 0.0, "after the given values the default follows");

		// Trace with a buffer of 3 and tolerance 2.5: 50, 100, 102 spread 52 and are not stable.
		// 100, 102, 101 spread 2, so their mean 101 is returned and 500 is never read.
		MockMDev settling = new MockMDev(50.0, 100.0, 102.0, 101.0, 500.0);
		LuminanceRingBuffer ringBuffer = new LuminanceRingBuffer(3);
		double mean = settling.ringBufferMeasure(2000, 1, new AbsoluteTolerance(2.5), ringBuffer).getCandelas();
		assertEquals(101.0, mean, 1e-9);

		// Readings alternate 10 and 30, so no three ever lie within tolerance 1 and the call ends
		// with NoStableMeasurementException.
		double[] flickering = new double[1000];
		for (int i = 0; i < flickering.length; i++) {
			flickering[i] = i % 2 == 0 ? 10.0 : 30.0;
		}
		MockMDev flickeringDevice = new MockMDev(flickering);
		assertThrows(NoStableMeasurementException.class,
				() -> flickeringDevice.ringBufferMeasure(30, 1, new AbsoluteTolerance(1), new LuminanceRingBuffer(3)));
	}

	@Test
	void technologyChangeReachesTheDeviceOnlyWhenItChanges() {
		int[] changes = new int[1];
		// The overridden hook counts how often a change is reported.
		MockMDev device = new MockMDev() {
			@Override
			protected void onMonitorTechnologyChanged() {
				changes[0]++;
			}
		};
		device.setMonitorTechnology(MonitorTechnology.LCD);
		device.setMonitorTechnology(MonitorTechnology.LCD);
		device.setMonitorTechnology(MonitorTechnology.CRT);
		// LCD, LCD, CRT gives two changes: the repeated LCD is ignored, and the first LCD counts,
		// so the starting technology is not LCD.
		assertEquals(2, changes[0]);
		assertEquals(MonitorTechnology.CRT, device.getMonitorTechnology());
		// null is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> device.setMonitorTechnology(null));
	}

	@Test
	void spotMeterFramesGiveLuminanceAndStatus() throws Exception {
		// A standard frame with status "0" parses to success and HOLD mode, with the mantissa and
		// exponent read as 123.456.
		MeasurementValue standard = MeasurementValue.createStandardMeasurementValue(bytes("+1.23456E+02 0\n"));
		assertEquals(123.456, standard.getLuminanceValue().getCandelas(), 1e-9);
		assertEquals(MeasurementValue.ErrorCode.SUCCESS, standard.getErrorCode());
		assertEquals(MeasurementValue.DisplayMode.HOLD, standard.getDisplayMode());

		// A triggered frame with status "1AR" gives OVER_LOAD and RUN, and its negative value is
		// clamped to 0.
		MeasurementValue triggered = MeasurementValue.createTriggeredMeasurementValue(bytes("-2.50000E-01 1AR\n"));
		assertEquals(MeasurementValue.ErrorCode.OVER_LOAD, triggered.getErrorCode());
		assertEquals(MeasurementValue.DisplayMode.RUN, triggered.getDisplayMode());
		assertEquals(0.0, triggered.getLuminanceValue().getCandelas(), 0.0, "negative readings count as 0");

		assertEquals(MeasurementValue.ErrorCode.UNDER_LOAD, MeasurementValue.ErrorCode.fromByteCode(2));
		assertEquals(MeasurementValue.ErrorCode.BATTERY_LOW, MeasurementValue.ErrorCode.fromByteCode(8));

		assertEquals(true, MeasurementValue.isValidMeasurementArray(bytes("+5.00000E+00 0\n")));
		// The frame layout is fixed: a mantissa with fewer digits is rejected even though it is a
		// valid number.
		assertEquals(false, MeasurementValue.isValidMeasurementArray(bytes("+5.0E+00 0\n")));
		// A frame that cannot be parsed raises ResourceException.
		assertThrows(ResourceException.class, () -> MeasurementValue.createStandardMeasurementValue(bytes("garbage\n")));
	}

	private static byte[] bytes(String frame) {
		// Frames are plain ASCII text.
		return frame.getBytes(StandardCharsets.US_ASCII);
	}
}
