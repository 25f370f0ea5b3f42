package com.garrolor.stubs.host;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.device.controller.monitor_device.CommId;
import com.garrolor.dt.device.controller.monitor_device.EizoMonitorDevice;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics5.egdBackupRestoreData.EgdCreateBackup;
import com.garrolor.radics5.egdBackupRestoreData.EgdRestoreBackup;
import com.garrolor.radics5.egdCalibration.CalibrationResult;
import com.garrolor.radics5.egdCalibration.EgdCalibrator;
import com.garrolor.radics5.egdCalibration.EgdFlushCalibrationDataAction;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.extractCalibrationData.EgdExtractCalibrationData;

import java.util.List;

/**
 * Stand-in for the native calibration host: the few calls it makes into the radics5 bridge, in its
 * order. The host's side of the proxies (colour patches, sensor, progress) is in
 * stubs/native/ColorPatchProxy.x86_64.c, SensorProxy.x86_64.c and ProgressProxy.x86_64.c.
 * <p>
 * Arguments: BACKUPFILE (default: the path DeviceControllerSampleApp restores from).
 */
public final class Radics5HostExample {

	private Radics5HostExample() {
	}

	public static void main(final String[] args) throws Exception {
		final String backupFile = args.length > 0 ? args[0] : "C:/Users/Public/egdBackupFile.ser";

		// The host knows which screen its monitor shows: it creates the monitor for that screen.
		final EizoMonitorDevice monitorDevice = new EizoMonitorDevice();
		final List<Monitor> found = monitorDevice.getEizoMonitor(CommId.COMM_ID_EGD_USB);
		if (found.isEmpty()) {
			System.out.println("no EGD USB monitor found");
			return;
		}
		final ScreenIndex screen = PlatformFunctions.getDisplayNumbers()[0].getScreenIndex();
		final Monitor monitor = monitorDevice.createUsbMonitor(found.get(0).getDeviceSetting().getClass(),
				found.get(0).getCommSetting().getPhysicalPortId(), screen);
		System.out.println("monitor: " + monitor.getDeviceType() + " " + monitor.getSerialNumberString() + " on " + screen);

		new EgdCreateBackup(monitor, backupFile, "host example", 11L).executeBackup();
		System.out.println("backup written to " + backupFile);

		final List<CalibrationHistoryInfo> restored = new EgdRestoreBackup(monitor, backupFile, 12L).executeRestore();
		System.out.println("restored, " + restored.size() + " LUT records");

		// calibrate LUT 0 to DICOM with the host's sensor, a UX2 (sensor id 19)
		final GammaModelSetting target = new GammaModelSetting();
		target.setGammaModelType(GammaModelType.DICOM);
		target.setTargetMaxLuminance(new LuminanceValue(400.0));
		target.setTargetMinLuminance(new LuminanceValue(0.8));
		target.setTechnicalLumMinEnabled(true);
		final EgdCalibrator calibrator = new EgdCalibrator(monitor, 0, target, true, "UX2-0001", 19, 13L);
		final CalibrationResult result = calibrator.execute();
		System.out.println("calibrated, backlight sensor value " + result.getADValue());

		// write the result to the monitor
		new EgdFlushCalibrationDataAction(monitor, "host example", "host", result).execute();
		System.out.println("calibration data written");

		// calibration history
		for (final CalibrationHistoryInfo info : new EgdExtractCalibrationData(monitor).getExtractCalibrationData()) {
			System.out.println("history: LUT " + info.getLutNumber() + " " + info.getExecuteDate() + " by " + info.getTester()
					+ ", sensor " + info.getSensor() + " " + info.getSensorSerialNo());
		}
		PatchWindow.close();
		System.exit(0);
	}
}
