/*
 * Checks rules of the device controller window without driving its user interface. Target setup
 * goes through a non-public method reached by reflection: it gets a CalibrationTarget_DBSetting
 * and a proxy Monitor, and the test then inspects the GammaModelSetting it fills. Serial-number
 * formatting goes through the public getSerialNumber with proxy monitors. One window instance
 * serves every test, and each target is created from it because CalibrationTarget_DBSetting is an
 * inner class.
 */
package com.garrolor.dt.device.controller.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.universal.linux.UniversalDDCLinuxSetting;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.InputRdlToOutputRdlValue;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5LcdCommandBytes;
import com.garrolor.radics5.extractCalibrationData.ExtractCalibrationHistoryDataProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the device controller window rests on: how its fixed calibration target is turned into
 * a gamma model setting per display function (and which display function number the calibration
 * history then stores for it), how a user-defined curve is converted, and how monitor serial
 * numbers are shown.
 */
class DeviceControllerRulesTest {

	/**
	 * Shared by all tests; every `app.new CalibrationTarget_DBSetting()` binds its target to this
	 * instance.
	 */
	private static DeviceControllerSampleApp app;

	@BeforeAll
	static void createWindow() {
		// Only constructed, never made visible; the rules under test need the instance, not a
		// shown window.
		app = new DeviceControllerSampleApp();
	}

	@AfterAll
	static void disposeWindow() {
		app.dispose();
	}

	@Test
	void displayFunctionsGiveTheirGammaModelAndHistoryNumber() throws Exception {
		// The three arrays run in parallel by index. EXP and LINEAR both expect GAMMA_FUNCTION but
		// history numbers 2 and 4, and LOG_LINEAR expects 3. So the history number does not follow
		// the order of this array.
		final String[] functions = { "DICOM", "CIE", "EXP", "LINEAR", "LOG_LINEAR", "NATIVE", "USER_DEFINE" };
		final GammaModelType[] types = { GammaModelType.DICOM, GammaModelType.CIE_1976, GammaModelType.GAMMA_FUNCTION,
				GammaModelType.GAMMA_FUNCTION, GammaModelType.LOGARITHMIC_LUMINANCE_LINEAR, GammaModelType.ORIGINAL,
				GammaModelType.USERDEFINED };
		final int[] historyNumbers = { 0, 1, 2, 4, 3, 5, 6 };
		// Every constructor argument is null; only convertGammaModelType is called on it here.
		final ExtractCalibrationHistoryDataProvider history = new ExtractCalibrationHistoryDataProvider(null, null, null, null, null, null);
		for (int i = 0; i < functions.length; i++) {
			// A fresh target per function, so no field set in an earlier round carries over.
			final DeviceControllerSampleApp.CalibrationTarget_DBSetting target = app.new CalibrationTarget_DBSetting();
			target.displayFunctionType = functions[i];
			// A two-point curve gives USER_DEFINE data to convert; the other functions get the
			// same array and are expected to ignore it for their type.
			target.userDefinedData = new double[] { 0, 255 };
			final GammaModelSetting setting = setTarget(target, false);
			assertEquals(types[i], setting.getGammaModelType(), functions[i]);
			// the display function number the calibration history stores for it
			assertEquals(historyNumbers[i], history.convertGammaModelType(new GammaModelData(setting)), functions[i]);
		}

		final DeviceControllerSampleApp.CalibrationTarget_DBSetting exp = app.new CalibrationTarget_DBSetting();
		exp.displayFunctionType = "EXP";
		exp.expValue = 1.8;
		// EXP passes expValue through as the gamma value, while LINEAR yields 1.0 without expValue
		// being set.
		assertEquals(1.8, setTarget(exp, false).getGammaValue(), 1e-9);
		final DeviceControllerSampleApp.CalibrationTarget_DBSetting linear = app.new CalibrationTarget_DBSetting();
		linear.displayFunctionType = "LINEAR";
		assertEquals(1.0, setTarget(linear, false).getGammaValue(), 1e-9);

		// an unknown display function leaves the gamma model type as it was
		final DeviceControllerSampleApp.CalibrationTarget_DBSetting unknown = app.new CalibrationTarget_DBSetting();
		unknown.displayFunctionType = "SRGB";
		// setTarget always starts from a new GammaModelSetting, so its default type is exactly
		// what an unmatched name must leave behind.
		assertEquals(new GammaModelSetting().getGammaModelType(), setTarget(unknown, false).getGammaModelType());
	}

	@Test
	void luminanceTargetsFollowColourAbilityAndLminChoice() throws Exception {
		final DeviceControllerSampleApp.CalibrationTarget_DBSetting target = app.new CalibrationTarget_DBSetting();
		// A default target on a colour-capable monitor: colour calibration on, 400 cd maximum
		// carrying chromaticity, technical Lmin on and ambient light 0.
		GammaModelSetting setting = setTarget(target, true);
		assertTrue(setting.isColorCalibrationEnabled());
		assertEquals(400.0, setting.getTargetMaxLuminance().getCandelas(), 1e-9);
		assertEquals(0.2991, setting.getTargetMaxLuminance().getX(), 1e-9);
		assertEquals(0.3150, setting.getTargetMinLuminance().getY(), 1e-9);
		assertTrue(setting.isTechnicalLumMinEnabled());
		assertEquals(0.0, setting.getAmbientLightValue().getCandelas(), 1e-9);

		// a grey-only monitor gets luminance targets without chromaticity
		setting = setTarget(target, false);
		assertFalse(setting.isColorCalibrationEnabled());
		assertFalse(setting.getTargetMaxLuminance().isColorValue());
		assertEquals(0.4, setting.getTargetMinLuminance().getCandelas(), 1e-9);

		// usedMeasurementLmin switches technical Lmin off. usedLamb makes ambientLuminance the
		// ambient light value (0.25 here instead of 0).
		target.usedMeasurementLmin = true;
		target.usedLamb = true;
		target.ambientLuminance = 0.25;
		setting = setTarget(target, false);
		assertFalse(setting.isTechnicalLumMinEnabled());
		assertEquals(0.25, setting.getAmbientLightValue().getCandelas(), 1e-9);
	}

	@Test
	void userDefinedCurveSpreadsInputsAndRescalesOutputs() throws Exception {
		// A 256-entry curve where output is half the index. Inputs spread over 0..100 and outputs
		// scale by 100/255. Index 51 gives input 51·100/255 = 20 and output 25.5·100/255 = 10.
		// Index 255 gives 100 and 127.5·100/255 = 50.
		final double[] curve = new double[256];
		for (int i = 0; i < curve.length; i++) {
			curve[i] = i / 2.0;
		}
		final DeviceControllerSampleApp.CalibrationTarget_DBSetting target = app.new CalibrationTarget_DBSetting();
		target.displayFunctionType = "USER_DEFINE";
		target.userDefinedData = curve;
		final List<InputRdlToOutputRdlValue> values = new ArrayList<>(setTarget(target, false).getInputToOutputValues());
		assertEquals(256, values.size());
		assertEquals(0.0, values.get(0).getInputRdlValue(), 1e-9);
		assertEquals(0.0, values.get(0).getOutputRdlValue(), 1e-9);
		assertEquals(20.0, values.get(51).getInputRdlValue(), 1e-9);
		assertEquals(10.0, values.get(51).getOutputRdlValue(), 1e-9);
		assertEquals(100.0, values.get(255).getInputRdlValue(), 1e-9);
		assertEquals(50.0, values.get(255).getOutputRdlValue(), 1e-9);

		// An empty curve produces an empty list rather than an exception.
		target.userDefinedData = new double[0];
		assertTrue(setTarget(target, false).getInputToOutputValues().isEmpty());
	}

	@Test
	void serialNumbersOfNanaoUsbAndG5DdcMonitorsArePaddedToEightDigits() {
		// A numeric serial on a NanaoUsbSetting is left-padded with zeros to eight digits: "12345"
		// becomes "00012345".
		assertEquals("00012345", app.getSerialNumber(monitor("12345", new NanaoUsbSetting("21030001"))));
		final UniversalDDCLinuxSetting g5Ddc = new UniversalDDCLinuxSetting("/dev/i2c-1");
		// The NanaoG5LcdCommandBytes are what make this DDC setting get the padding; the same
		// setting without them keeps "42".
		g5Ddc.setCommandBytes(new NanaoG5LcdCommandBytes());
		assertEquals("00000042", app.getSerialNumber(monitor("42", g5Ddc)));
		// other DDC monitors, other buses and serials that are no number keep their text
		assertEquals("42", app.getSerialNumber(monitor("42", new UniversalDDCLinuxSetting("/dev/i2c-1"))));
		assertEquals("123", app.getSerialNumber(monitor("123", new SerialPortSetting("/dev/ttyS0"))));
		assertEquals("HXB1000778", app.getSerialNumber(monitor("HXB1000778", new NanaoUsbSetting("x"))));
		// A ResourceException while reading the serial yields this fixed text, trailing space
		// included.
		assertEquals("serial missed. ", app.getSerialNumber(monitor(null, new NanaoUsbSetting("x"))));
	}

	/** A monitor answering only its serial number (null: reading it fails) and its comm setting. */
	private static Monitor monitor(final String serial, final CommSetting commSetting) {
		// The handler answers getSerialNumberString and getCommSetting and returns null for every
		// other method. Any other call the code under test made with a primitive return type would
		// therefore fail with a NullPointerException when the null is unboxed.
		return (Monitor) Proxy.newProxyInstance(Monitor.class.getClassLoader(), new Class<?>[] { Monitor.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getSerialNumberString")) {
						if (serial == null) {
							throw new ResourceException("no answer");
						}
						return serial;
					}
					return method.getName().equals("getCommSetting") ? commSetting : null;
				});
	}

	/** Runs the window's own target setup for a monitor that can or cannot calibrate colour. */
	private static GammaModelSetting setTarget(final DeviceControllerSampleApp.CalibrationTarget_DBSetting target,
			final boolean colorMonitor) throws Exception {
		final Monitor monitor = (Monitor) Proxy.newProxyInstance(Monitor.class.getClassLoader(), new Class<?>[] { Monitor.class },
				(proxy, method, args) -> method.getName().equals("isColorCalibrationPossible") ? colorMonitor : null);
		final GammaModelSetting setting = new GammaModelSetting();
		// The method is looked up by its exact parameter types. setAccessible lets it be called
		// whatever its access modifier. Anything it throws arrives wrapped in
		// InvocationTargetException, which the tests let propagate.
		final Method setCalibrationTarget = DeviceControllerSampleApp.class.getDeclaredMethod("setCalibrationTarget",
				GammaModelSetting.class, Monitor.class, DeviceControllerSampleApp.CalibrationTarget_DBSetting.class);
		setCalibrationTarget.setAccessible(true);
		setCalibrationTarget.invoke(app, setting, monitor, target);
		return setting;
	}
}
