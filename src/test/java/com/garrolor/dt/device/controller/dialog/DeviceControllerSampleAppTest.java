/*
 * Drives the device controller window end to end against the Simulation installed before all
 * tests. Each step selects combo box entries or fires an action command through actionPerformed,
 * using invokeAndWait so the window handles it on the Swing thread and the test waits for it.
 * Outcomes are read from the result text field, the monitor and sensor lists, or monitor
 * registers. The tests share one window and its open devices, so they run in a fixed @Order: order
 * 5 uses the monitors left open by the ALL search at the end of order 4, and later tests search
 * again before use.
 */
package com.garrolor.dt.device.controller.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.radics5.egdBackupRestoreData.EgdCreateBackup;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.extractCalibrationData.EgdExtractCalibrationData;
import com.garrolor.stubs.Simulation;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The device controller window's commands, each driven through the window's own action and
 * adjustment handling on the Swing thread, against the stand-in monitors and sensors of stubs/.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceControllerSampleAppTest {

	private static DeviceControllerSampleApp app;

	@BeforeAll
	static void openWindow() throws Exception {
		// Installed before the window exists, so every search the window runs finds the simulated
		// devices.
		Simulation.install(Simulation.createDefault());
		SwingUtilities.invokeAndWait(() -> {
			app = new DeviceControllerSampleApp();
			app.setSize(480, 350);
			app.setVisible(true);
		});
	}

	@AfterAll
	static void closeWindow() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Closes any monitors the last test left open before the window goes away; only then
			// is the simulation removed.
			app.libMon.closeEizoMonitor(app.monitorList);
			app.dispose();
		});
		Simulation.install(null);
	}

	@Test
	@Order(1)
	void getMdevFindsEachConnectedSensorType() throws Exception {
		// monitors first: the built-in and BioMetal sensors sit in the KNA monitor
		search(1);
		// Walks every sensor entry in the combo box. The serial-port sensors are skipped because
		// the default simulation has no serial device; order 11 covers them.
		for (int sensor = 0; sensor < app.cmb_selectSensor.getItemCount(); sensor++) {
			final String type = (String) app.cmb_selectSensor.getItemAt(sensor);
			if (type.equals("ASLM") || type.equals("SSM") || type.equals("LX-Plus") || type.equals("LS100")) {
				continue; // serial sensors: below
			}
			selectSensor(sensor);
			click("GetMdev");
			// Exactly one found sensor: "Found : " plus a name and a parenthesised part without
			// nested parentheses, then ", ".
			assertTrue(result().matches("Found : \\w+\\([^()]*\\), "), type + ": " + result());
			// Closing after each sensor leaves the list empty for the next round.
			click("CloseMdev");
		}
	}

	@Test
	@Order(2)
	void measureShowsLuminanceAndChromaticityOfEachFoundSensor() throws Exception {
		selectSensor(16); // UX2
		click("GetMdev");
		click("Measure");
		// Luminance with two decimals in cd/sqm, then x and y as fractions below 1, ending with "
		// | ".
		assertTrue(result().matches("\\d+\\.\\d\\dcd/sqm, x = 0\\.\\d+, y = 0\\.\\d+ \\| "), result());
		click("CloseMdev");
	}

	@Test
	@Order(3)
	void closeMdevClosesAndEmptiesTheList() throws Exception {
		selectSensor(16);
		click("GetMdev");
		click("CloseMdev");
		assertEquals("Close success.", result());
		assertTrue(app.mdevList.isEmpty());
		// After the close, Measure finds no device and reports it with leading spaces.
		click("Measure");
		assertEquals("   MeasurementDevice is null or empty.", result());
	}

	@Test
	@Order(4)
	void searchMonitorFindsTheMonitorsOfEachCommChoice() throws Exception {
		// DDC and RS-232 are searched only while a screen has no monitor: for EGD_ALL the EGD USB
		// monitor already covers the one screen, for ALL the KNA monitor is not mapped to it
		final int[] comms = { 1, 2, 3, 4, 5, 0 };
		final String[] found = { "RX350 : 21030001 - USB, ", "DSC3012 : HXC1000778 - DDC, ", "DSC3012 : HXB1000778 - USB, ",
				"DSC3012 : HXB1000778 - USB, ", "DSC3012 : HXD1000778 - RS232C, ",
				"DSC3012 : HXB1000778 - USB, RX350 : 21030001 - USB, DSC3012 : HXC1000778 - DDC, DSC3012 : HXD1000778 - RS232C, " };
		for (int i = 0; i < comms.length; i++) {
			search(comms[i]);
			// \Q…\E matches the expected text literally; only the elapsed milliseconds may vary.
			assertTrue(result().matches("Found \\Q" + found[i] + "\\E in \\d+ms"), app.cmb_selectComm.getItemAt(comms[i]) + ": " + result());
			// The combo box must list exactly the monitors in monitorList.
			assertEquals(app.monitorList.size(), app.cmb_monitorList.getItemCount());
			if (comms[i] != 0) {
				click("CloseMonitor");
			}
		}
	}

	@Test
	@Order(5)
	void selectingAMonitorShowsItAndSetsTheBarFromItsBacklight() throws Exception {
		// the monitors of the ALL search above
		final Monitor kna = app.monitorList.get(1);
		final NumberRegister backlight = kna.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		backlight.setValue(153L); // 60 % of 255
		// Selecting the entry runs the window's selection handling, which reads the backlight
		// register; 153 of 255 shows as 60 on the bar.
		SwingUtilities.invokeAndWait(() -> app.cmb_monitorList.setSelectedIndex(1));
		assertEquals("Selected monitor is RX350-21030001", result());
		assertEquals(60, app.bar_brightness.getValue());
		// Closes every monitor from the ALL search, so order 6 starts clean.
		click("CloseMonitor");
	}

	@Test
	@Order(6)
	void movingTheBarWritesTheBacklightRegister() throws Exception {
		search(4);
		// Setting the bar fires the window's adjustment handling, which writes the register.
		SwingUtilities.invokeAndWait(() -> app.bar_brightness.setValue(50));
		assertEquals("Brightness 50 %", result());
		final NumberRegister backlight = app.monitorList.get(0).getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		// Drops the cached value so getValue reads from the monitor. The expected value uses long
		// integer division, e.g. a maximum of 255 gives 255·50/100 = 127.
		backlight.resetCachedValue();
		assertEquals(backlight.getMaxValue() * 50 / 100, backlight.getValue().longValue());
	}

	@Test
	@Order(7)
	void closeMonitorClosesThemAll() throws Exception {
		// Any search works here; closing must then empty the combo box.
		search(1);
		click("CloseMonitor");
		assertEquals("Close succeeded", result());
		assertEquals(0, app.cmb_monitorList.getItemCount());
	}

	@Test
	@Order(8)
	void egdCalibrationCalibratesTheFirstMonitorAndWritesTheResult() throws Exception {
		search(4);
		// Runs on the test thread; see clickOutsideTheSwingThread.
		clickOutsideTheSwingThread("Calibration");
		// Reads the history back from the monitor and looks for the entry the window wrote, with
		// LUT 4 and its tester and computer name.
		final List<CalibrationHistoryInfo> history = new EgdExtractCalibrationData(app.monitorList.get(0)).getExtractCalibrationData();
		assertTrue(history.stream().anyMatch(info -> info.getLutNumber() == 4 && info.getTester().equals("あかさ田名")
				&& info.getComputerName().equals("PCNAME")), history.toString());
	}

	@Test
	@Order(9)
	void backupReadsTheCalibrationHistoryOfTheFirstMonitor() throws Exception {
		search(4);
		// Backup counts as successful when nothing containing "Exception" reaches System.err and
		// the result field stays empty.
		final String errors = errorsOf(() -> click("Backup"));
		assertFalse(errors.contains("Exception"), errors);
		assertEquals("", result());
	}

	@Test
	@Order(10)
	void restoreWritesTheBackupFileBackToTheFirstMonitor() throws Exception {
		// the window restores from its own path, relative to the working directory here
		final File backupFile = new File("C:/Users/Public/egdBackupFile.ser");
		try {
			search(4);
			final Monitor monitor = app.monitorList.get(0);
			final NumberRegister backlight = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
			backupFile.getParentFile().mkdirs();
			new EgdCreateBackup(monitor, backupFile.getPath(), "controller backup", 0L).executeBackup();
			// Changed after the backup, so the check below only passes if the restore writes the
			// register again.
			backlight.setValue(700L);

			final String errors = errorsOf(() -> clickOutsideTheSwingThread("Restore"));
			assertFalse(errors.contains("Exception"), errors);
			backlight.resetCachedValue();
			// the restored active LUT sets its own backlight again
			assertEquals(monitor.getActiveLutIdentifier().getBacklightRegisterValue(), backlight.getValue());
		} finally {
			// Removes the directory tree created for the backup file, also when the test fails.
			FileUtils.deleteDirectory(new File("C:"));
		}
	}

	@Test
	@Order(11)
	void getMdevFindsTheSensorOnTheSerialPort() throws Exception {
		// Each pair holds the sensor's combo box index and the name passed to createSerialDevice.
		final String[][] sensors = { { "0", "aslm" }, { "1", "ssm" }, { "2", "lxplus" }, { "3", "ls100" } };
		for (final String[] sensor : sensors) {
			// A fresh simulation per sensor, so the port carries only that sensor; it replaces the
			// one the window was opened with.
			final Simulation simulation = Simulation.createDefault();
			simulation.addSerialDevice("/dev/ttyS0", simulation.createSerialDevice(sensor[1]));
			Simulation.install(simulation);
			selectSensor(Integer.parseInt(sensor[0]));
			click("GetMdev");
			assertTrue(result().matches("Found : .* at Serial Port \\(/dev/ttyS0\\)\\([^()]*\\), "), sensor[1] + ": " + result());
			click("CloseMdev");
		}
	}

	private static void search(final int comm) throws Exception {
		SwingUtilities.invokeAndWait(() -> app.cmb_selectComm.setSelectedIndex(comm));
		click("SearchMonitor");
	}

	private static void selectSensor(final int sensor) throws Exception {
		SwingUtilities.invokeAndWait(() -> app.cmb_selectSensor.setSelectedIndex(sensor));
	}

	private static void click(final String command) throws Exception {
		// Builds an ACTION_PERFORMED event with the command string and hands it to the window's
		// handler on the Swing thread, waiting until it returns.
		SwingUtilities.invokeAndWait(() -> app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, command)));
	}

	/**
	 * The window runs calibration and restore on the Swing thread; the monitor's Swing pattern
	 * generator asserts that it is not driven from there, and the tests run with assertions on.
	 */
	private static void clickOutsideTheSwingThread(final String command) {
		// Called directly on the test thread, unlike click.
		app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, command));
	}

	private static String result() {
		return app.tf_result.getText();
	}

	/** What the action printed on System.err. */
	private static String errorsOf(final Action action) throws Exception {
		// The previous stream is restored in finally even if the action throws, and the capture is
		// decoded with the same UTF-8 it was written with.
		final PrintStream err = System.err;
		final ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true, "UTF-8"));
		try {
			action.run();
		} finally {
			System.setErr(err);
		}
		return captured.toString("UTF-8");
	}

	/**
	 * Unlike Runnable, this lets the lambdas passed to errorsOf throw checked exceptions.
	 */
	private interface Action {
		void run() throws Exception;
	}
}
