/*
 * Drives calibration operations on one monitor, found through EGD USB under the default
 * simulation, the same way the native host does. The tests run in a fixed @Order and share static
 * state. The monitor is opened once before all tests and closed after them. The calibration result
 * from test 13 is what test 14 flushes, and test 15 reads back what that flush stored. Backup and
 * restore, the calibration archive round trip and the missing-file error do not depend on that
 * chain.
 */
package com.garrolor.radics5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.environment.VideoSource;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.device.controller.monitor_device.CommId;
import com.garrolor.dt.device.controller.monitor_device.EizoMonitorDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdGammaModelTypeConverter;
import com.garrolor.radics5.egdBackupRestoreData.BackupRestoreException;
import com.garrolor.radics5.egdBackupRestoreData.EgdBackupDataAccess;
import com.garrolor.radics5.egdBackupRestoreData.EgdCreateBackup;
import com.garrolor.radics5.egdBackupRestoreData.EgdRestoreBackup;
import com.garrolor.radics5.egdCalibration.CalibrationResult;
import com.garrolor.radics5.egdCalibration.EgdCalibrationResult;
import com.garrolor.radics5.egdCalibration.EgdCalibrator;
import com.garrolor.radics5.egdCalibration.EgdFlushCalibrationDataAction;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.extractCalibrationData.EgdExtractCalibrationData;
import com.garrolor.stubs.Simulation;
import com.garrolor.stubs.host.PatchWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bridge called as the native calibration host calls it, with the host's side of
 * the proxies (colour patches, sensor, progress) from the stand-ins in stubs/native and the EGD
 * USB stand-in monitor, created for screen 0 as the host creates it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Radics5BridgeTest {

	/**
	 * Static, so one temporary directory serves every test in the class and is removed after the
	 * last one.
	 */
	@TempDir
	static Path dir;

	/**
	 * Shared by all tests, so register changes made in one test are still in effect in the later
	 * ones.
	 */
	private static Monitor monitor;

	/**
	 * Set only by test 13 and read by test 14. Running test 14 alone flushes a null result.
	 */
	private static CalibrationResult calibrationResult;

	@BeforeAll
	static void createMonitor() {
		// The simulation must be installed before the device search, or no EGD USB monitor would
		// be found.
		Simulation.install(Simulation.createDefault());
		final EizoMonitorDevice monitorDevice = new EizoMonitorDevice();
		// get(0) throws if the search finds nothing. The found monitor only provides the setting
		// class and physical port. The monitor is then created again for the screen index of the
		// first display.
		final Monitor found = monitorDevice.getEizoMonitor(CommId.COMM_ID_EGD_USB).get(0);
		monitor = monitorDevice.createUsbMonitor(found.getDeviceSetting().getClass(), found.getCommSetting().getPhysicalPortId(),
				PlatformFunctions.getDisplayNumbers()[0].getScreenIndex());
	}

	@AfterAll
	static void closeMonitor() throws Exception {
		// Closes the monitor, then the patch window, then uninstalls the simulation so later test
		// classes start without it.
		new EizoMonitorDevice().closeEizoMonitor(new java.util.ArrayList<>(List.of(monitor)));
		PatchWindow.close();
		Simulation.install(null);
	}

	@Test
	@Order(11)
	void createBackupWritesTheBackupFile() throws Exception {
		final Path file = dir.resolve("backup.ser");
		new EgdCreateBackup(monitor, file.toString(), "host backup", 11L).executeBackup();
		assertTrue(Files.size(file) > 0);
		final EgdBackupDataAccess access = new EgdBackupDataAccess(file.toString());
		// Model name and serial number come from the default simulated monitor and are read back
		// from the file without touching the monitor.
		assertEquals("DSC3012", access.getMonitorName());
		assertEquals("HXB1000778", access.getMonitorSerialNumber());
		assertEquals("host backup", access.getComment());
	}

	@Test
	@Order(12)
	void restoreBackupWritesTheBackupBackToTheMonitor() throws Exception {
		final Path file = dir.resolve("restore.ser");
		final NumberRegister backlight = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		// The sequence is: backup at 300, change to 700, restore. Only a restore that writes
		// registers can bring the value back to 300.
		backlight.setValue(300L);
		new EgdCreateBackup(monitor, file.toString(), "host restore", 12L).executeBackup();
		backlight.setValue(700L);

		final List<CalibrationHistoryInfo> luts = new EgdRestoreBackup(monitor, file.toString(), 12L).executeRestore();
		// Drops the cached 700, so the assertion checks the value the monitor now holds.
		backlight.resetCachedValue();
		assertEquals(300L, backlight.getValue().longValue());
		assertFalse(luts.isEmpty());
	}

	@Test
	@Order(13)
	void calibratorCalibratesWithTheHostSensor() throws Exception {
		final GammaModelSetting target = dicomTarget();
		// sensor id 19 is the host's UX2
		calibrationResult = new EgdCalibrator(monitor, 0, target, true, "UX2-0001", 19, 13L).execute();

		final MeasurementDeviceInfo sensor = ((EgdCalibrationResult) calibrationResult).calibrationData.getMeasurementDeviceInfo();
		assertEquals(MeasurementDeviceType.UX2, sensor.getMeasurementDeviceType());
		assertEquals("UX2-0001", sensor.getSerialNumberString());
		// The result carries the target maximum from dicomTarget, 400 cd/m².
		assertEquals(400.0, calibrationResult.getTargetMaxLuminance().getCandelas(), 1e-9);
	}

	@Test
	@Order(14)
	void flushWritesTheCalibrationResultToTheMonitor() throws Exception {
		// The tester and computer names written here are the values that test 15 expects in the
		// history of LUT 0.
		assertTrue(new EgdFlushCalibrationDataAction(monitor, "host tester", "host pc", calibrationResult).execute());
	}

	@Test
	@Order(15)
	void extractionReadsTheCalibrationHistory() throws Exception {
		final List<CalibrationHistoryInfo> history = new EgdExtractCalibrationData(monitor).getExtractCalibrationData();
		// get() throws if the history has no entry for LUT 0, which happens when the flush in test
		// 14 did not run.
		final CalibrationHistoryInfo lut0 = history.stream().filter(info -> info.getLutNumber() == 0).findFirst().get();
		assertEquals("host tester", lut0.getTester());
		assertEquals("host pc", lut0.getComputerName());
		// Sensor id 19 and serial UX2-0001 are the values passed to the calibrator in test 13, now
		// read back from the monitor.
		assertEquals(19, lut0.getSensor());
		assertEquals("UX2-0001", lut0.getSensorSerialNo());
		assertTrue(lut0.isUseExternalSensorFlg());
	}

	@Test
	@Order(16)
	void calibrationArchiveKeepsBacklightDataWithRegulationOff() throws Exception {
		final GammaModelSetting target = dicomTarget();
		final CalibrationDataArchive archive = new CalibrationDataArchive(new LutNumber(0));
		// The archive needs gamma model data and the fields below so that toArchive can serialise
		// a complete record.
		archive.setGammaModelData(new GammaModelData(target, new LuminanceValue(0.8), new LuminanceValue(400.0)));
		archive.setBacklightRegisterValue(500L);
		archive.setBacklightSensorValue(1000d);
		archive.setBacklightControlValue(600L);
		archive.setBacklightStableTimeInMillis(1234L);
		// With backlight regulation disabled, the control value and stable time must still survive
		// the round trip.
		archive.setBacklightRegulationEnabled(false);
		archive.setMdevType(MeasurementDeviceType.UX2);
		archive.setMdevSerialNumber("UX2-0001");
		archive.setCalibrationDate(new Date());
		archive.setOperatingSystem(OSType.LINUX);
		archive.setTiming(new Timing(VideoSource.DVI_DIGITAL, 2048, 1536, 60, 32));
		archive.setLocation("host pc");
		archive.setUser("host tester");
		final GammaModelTypeConverter converter = new EizoDtSingleModeLcdGammaModelTypeConverter();
		// The archive is written and read with the same converter and LUT number, so any
		// difference comes from the archive format alone.
		final CalibrationDataArchive read = CalibrationDataArchive.fromArchive(
				new CArchiveReader(archive.toArchive(converter).toByteArray()), new LutNumber(0), converter);
		assertEquals(Long.valueOf(600L), read.getBacklightControlValue());
		assertEquals(Long.valueOf(1234L), read.createLutQualityData().getBacklightStableTimeInMillis());
	}

	@Test
	@Order(17)
	void restoreFromAMissingBackupFileFailsWithFileAccess() {
		// This file is never created in the temporary directory, so the restore must fail to open
		// it.
		final String missing = dir.resolve("missing.ser").toString();
		final BackupRestoreException e = assertThrows(BackupRestoreException.class,
				() -> new EgdRestoreBackup(monitor, missing, 17L).executeRestore());
		assertEquals(BackupRestoreException.Reason.FILE_ACCESS, e.getReason());
	}

	/** DICOM from 0.8 to 400 cd/m². */
	private static GammaModelSetting dicomTarget() {
		// Used by test 13, which checks the 400 cd/m² maximum, and by the archive test.
		final GammaModelSetting target = new GammaModelSetting();
		target.setGammaModelType(GammaModelType.DICOM);
		target.setTargetMaxLuminance(new LuminanceValue(400.0));
		target.setTargetMinLuminance(new LuminanceValue(0.8));
		return target;
	}
}
