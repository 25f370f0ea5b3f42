/*
 * Runs a one-LUT calibration of a monitor, with a native host object (calibrator) supplying the
 * progress display, pattern window and sensor. The constructor wraps calibrator in a
 * NativeProgress and a NativeSensor. call() installs the calibration window, builds the LUT
 * setting list, and picks a calibration class from the monitor's runtime type. It then wraps the
 * resulting data, the LUT number, the gamma setting and a fresh backlight sensor AD reading in an
 * EgdCalibrationResult. Any failure inside its try block clears the monitor's cached
 * general-purpose data before the exception leaves. setCalibrationWindow and setMeasurementDevice
 * only affect a call() made after them.
 */
package com.garrolor.radics5.egdCalibration;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.progress.Progress;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.setting.CalibrationSetting;
import com.garrolor.dt.commons.quality.setting.HiresLcdCalibrationSetting;
import com.garrolor.dt.commons.quality.setting.LutCalibrationSetting;
import com.garrolor.dt.commons.quality.setting.PixwareMonitorCalibrationSetting;
import com.garrolor.dt.commons.quality.setting.QualitySetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.monitor.api.ColorGamutHandler;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.DalMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitor;
import com.garrolor.dt.quality.calibration.Generation1MonitorCalibration;
import com.garrolor.dt.quality.calibration.HiresLcdCalibration;
import com.garrolor.dt.quality.calibration.PixwareMonitorCalibration;
import com.garrolor.dt.quality.calibration.RealtekMonitorCalibration;
import com.garrolor.radics.calibration.CalibrationWindow;
import com.garrolor.radics.calibration.CalibrationWindowBridge;
import com.garrolor.radics5.egdCalibration.measurementdevice.NativeSensor;
import com.garrolor.radics5.egdCalibration.patern.NativeCalibrationWindow;
import com.garrolor.radics5.progress.NativeProgress;
import com.garrolor.radics5.share.SensorKit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;

public class EgdCalibration implements Callable<CalibrationResult> {

	/**
	 * Inner (non-static) class, so it writes to the enclosing instance's nativeProgress. Log
	 * messages go to standard output, and percentages are rounded to int; for example, 42.5
	 * becomes 43 and 42.4 becomes 42.
	 */
	class EgdProgressListener implements ProgressListener {

		public EgdProgressListener() {
		}

		@Override
		public void onLogMessage( String logMessage) {
			System.out.println(logMessage);
		}

		@Override
		public void onProgressChanged( Progress progress) {
			nativeProgress.setProgress( (int) Math.round(
					progress.getPercentageComplete() ));
		}
	}

	private Monitor				monitor;
	private int 				lutNo;
	private MeasurementDevice	mdev;
	private GammaModelSetting	gammaModelSetting;
	private CalibrationWindow 	window;
	private boolean				useExternalSensor;
	private NativeProgress		nativeProgress;
	private boolean measureNaturalDisplayFunction;
	private int measurementPoints;
	private Object calibrator;



	public EgdCalibration( Monitor monitor,
							int lutNo,
							GammaModelSetting gammaModelSetting,
							boolean useExternalSensor,
							String sensorSerial,
							int sensorType,
							Object calibrator) {

		this.monitor = monitor;
		this.lutNo = lutNo;
		this.measureNaturalDisplayFunction	= false;
		this.gammaModelSetting = gammaModelSetting;
		this.useExternalSensor = useExternalSensor;
		this.calibrator = calibrator;
		this.nativeProgress = new NativeProgress(calibrator);
		MeasurementDeviceInfo deviceInfo;
		if(useExternalSensor){
			// With an external sensor, the device info takes "---" for its first three fields and
			// only the serial and the converted sensor type from the caller; otherwise invalid
			// device info is used. A NativeSensor over calibrator is built in both cases.
			deviceInfo = new MeasurementDeviceInfo("---", "---", "---", sensorSerial, SensorKit.convertToMeasurementDeviceType(sensorType));
		}else{
			deviceInfo = MeasurementDeviceInfo.createInvalidData();
		}
		mdev = new NativeSensor(calibrator, deviceInfo);
	}



	/**
	 * The window and setting list are prepared before the try, so exceptions from those two steps
	 * reach the caller unwrapped and without resetGeneralPurposeData.
	 */
	@Override
	public CalibrationResult call() throws Exception {

		List<LutCalibrationSetting> lutCalibrationSettingList = new ArrayList<>();

		setCalibrationWindow();
		setLutCalibrationSettingList(lutCalibrationSettingList);

		try {

			// Type checks run HiresLCD, PixwareMonitor, DalMonitor, RealtekMonitor in that order,
			// so a monitor matching several takes the first branch. getAdValue is evaluated after
			// call() returns, because Java evaluates arguments left to right, so the AD value
			// reflects the calibrated state.
			if (monitor instanceof HiresLCD) {
				return new EgdCalibrationResult(getHiresCalibration(
						lutCalibrationSettingList).call(), lutNo, gammaModelSetting, getAdValue());
			} else if (monitor instanceof PixwareMonitor) {
				return new EgdCalibrationResult(
						getPixwareMonitorCalibration(
								lutCalibrationSettingList)
								.call(), lutNo, gammaModelSetting, getAdValue());
			}
			if (monitor instanceof DalMonitor) {
				return new EgdCalibrationResult( getGeneration1MonitorCalibration(
						lutCalibrationSettingList).call(), lutNo, gammaModelSetting, getAdValue());
			} else if (monitor instanceof RealtekMonitor) {
				// The Realtek calibration object is kept in the result so callers can reach it
				// through getCalibration().
				RealtekMonitorCalibration calib = getRealtekMonitorCalibration(lutCalibrationSettingList);
				return new EgdCalibrationResult(
						calib.call(), lutNo, gammaModelSetting, calib, getAdValue());
			} else {
				// Thrown inside the try, this is caught by the CalibrationException handler below,
				// which resets cached data and rethrows it unchanged.
				throw new CalibrationException(CalibrationException.Reason.ERROR_EGD_SPECIFIC
						, new EgdCalibrationException(EgdCalibrationException.Reason.UNSUPPORTED_MODEL));
			}
		} catch(ResourceException e){
			resetGeneralPurposeData();
			for(StackTraceElement element : e.getStackTrace()){
				if(element.getClassName().contains(".mdev.")){
					e.annotate("Thrown from measurementdevice", true);
					break;
				}
			}
			throw e;
		} catch (InterruptedException e) {
			resetGeneralPurposeData();
			throw e;
		} catch(CalibrationException e){
			resetGeneralPurposeData();
			throw e;
		} catch (Exception e){
			resetGeneralPurposeData();
			if(e instanceof EgdCalibrationException){
				throw new CalibrationException(CalibrationException.Reason.ERROR_EGD_SPECIFIC, e);
			}else{
				throw new CalibrationException(CalibrationException.Reason.ERROR_EGD_SPECIFIC
						, new EgdCalibrationException(EgdCalibrationException.Reason.UNKNOWN, e));
			}
		}
	}



	/**
	 * Adds at most one setting, for lutNo. For Realtek monitors it first copies the model tag of
	 * that LUT's gamma model data into the shared gammaModelSetting, using "" when the data is
	 * null. Looking up the LUT can throw NoSuchElementException.
	 */
	private void setLutCalibrationSettingList(
			List<LutCalibrationSetting> lutCalibrationSettingList)
			throws ResourceException, NoSuchElementException,
			CalibrationException {
		if(!measureNaturalDisplayFunction){
			LutNumber lutnumber = new LutNumber(Integer.valueOf(lutNo));

			if(monitor instanceof RealtekMonitor){
				GammaModelData data = monitor.getLutIdentifier(lutnumber).getGammaModelData();
				String modelTag = data != null ? data.getModelTag() : "";
				gammaModelSetting.setModelTag(modelTag);
			}

			// The third argument is null, and register fine adjustment is enabled exactly when an
			// external sensor is used.
			LutCalibrationSetting  lutsetting = new LutCalibrationSetting(gammaModelSetting,lutnumber,null);
			lutsetting.setRegisterFineAdjustmentEnabled(useExternalSensor);
			lutsetting.setLuminanceCorrectionState(LuminanceCorrectionAccessHelper.getLuminanceCorrectionState(monitor));
			lutCalibrationSettingList.add( lutsetting);
		}
	}



	private HiresLcdCalibration getHiresCalibration(
			List<LutCalibrationSetting> lutCalibrationSettingList)
			throws ResourceException {
		ProgressListener prog = new EgdProgressListener();

		HiresLcdCalibrationSetting hiressetting = new HiresLcdCalibrationSetting(monitor.getDeviceId());
		hiressetting.setLutCalibrationSettings(lutCalibrationSettingList);
		if(measureNaturalDisplayFunction){
			hiressetting.setBacklightResponseFunctionMeasurementEnabled(true);
			hiressetting.setNaturalDisplayResponseFunctionMeasurementEnabled(true);
			hiressetting.setNumberOfMeasurementsForNaturalDisplayResponseFunction(measurementPoints);
		}

		// Color gamuts are set only when the monitor returns a handler; without one the setting
		// keeps its default gamuts.
		ColorGamutHandler h = monitor.getColorGamutMatrixHandler();
		if(h != null){
			hiressetting.setColorGamuts(h.getSupportedColorGamuts());
		}
		return new HiresLcdCalibration((HiresLCD)monitor, monitor.getPatternGenerator(), mdev, hiressetting, null, prog);
	}



	/**
	 * Same setup as the HiresLCD path but with a Pixware setting and no color gamut step.
	 */
	private PixwareMonitorCalibration getPixwareMonitorCalibration(final List<LutCalibrationSetting> lutCalibrationSettingList) throws ResourceException {
		ProgressListener prog = new EgdProgressListener();

		PixwareMonitorCalibrationSetting pwsetting = new PixwareMonitorCalibrationSetting(monitor.getDeviceId());
		pwsetting.setLutCalibrationSettings(lutCalibrationSettingList);
		if(measureNaturalDisplayFunction){
			pwsetting.setBacklightResponseFunctionMeasurementEnabled(true);
			pwsetting.setNaturalDisplayResponseFunctionMeasurementEnabled(true);
			pwsetting.setNumberOfMeasurementsForNaturalDisplayResponseFunction(measurementPoints);
		}

		return new PixwareMonitorCalibration((PixwareMonitor)monitor, monitor.getPatternGenerator(), mdev, pwsetting, null, prog);
	}



	private Generation1MonitorCalibration getGeneration1MonitorCalibration(
			List<LutCalibrationSetting> lutCalibrationSettingList)
			throws WrappedRuntimeException, ResourceException {
		ProgressListener prog = new EgdProgressListener();

		// Generation 1 and Realtek monitors both use a plain CalibrationSetting created through
		// QualitySetting.newInstance for the monitor's device ID.
		CalibrationSetting calibsetting = QualitySetting.newInstance(CalibrationSetting.class,monitor.getDeviceId());
		calibsetting.setLutCalibrationSettings(lutCalibrationSettingList);
		if(measureNaturalDisplayFunction){
			calibsetting.setBacklightResponseFunctionMeasurementEnabled(true);
			calibsetting.setNaturalDisplayResponseFunctionMeasurementEnabled(true);
			calibsetting.setNumberOfMeasurementsForNaturalDisplayResponseFunction(measurementPoints);
		}
		return new Generation1MonitorCalibration((DalMonitor)monitor, monitor.getPatternGenerator(), mdev, calibsetting, null, prog);
	}



	private RealtekMonitorCalibration getRealtekMonitorCalibration(
			List<LutCalibrationSetting> lutCalibrationSettingList)
			throws WrappedRuntimeException, IOException {
		ProgressListener prog = new EgdProgressListener();

		CalibrationSetting calibsetting = QualitySetting.newInstance(CalibrationSetting.class,monitor.getDeviceId());
		calibsetting.setLutCalibrationSettings(lutCalibrationSettingList);
		// Only the Realtek path marks backlight sensor calibration as possible.
		calibsetting.setBacklightSensorCalibrationPossible(true);
		if(measureNaturalDisplayFunction){
			calibsetting.setBacklightResponseFunctionMeasurementEnabled(true);
			calibsetting.setNaturalDisplayResponseFunctionMeasurementEnabled(true);
			calibsetting.setNumberOfMeasurementsForNaturalDisplayResponseFunction(measurementPoints);
		}
		return new RealtekMonitorCalibration((RealtekMonitor)monitor, monitor.getPatternGenerator(), mdev, calibsetting, null, prog);
	}



	/**
	 * Only EizoDtLcd monitors have cached data to clear; for other monitors this does nothing.
	 * call() runs it on every failure inside its try block.
	 */
	private void resetGeneralPurposeData(){
		if(monitor instanceof EizoDtLcd){
			((EizoDtLcd)monitor).resetCachedGeneralPurposeData();
		}
	}



	private void setCalibrationWindow() {
		// A window set through setCalibrationWindow(CalibrationWindow) is kept; without one the
		// native host's window is used.
		if (window == null) {
			window = new NativeCalibrationWindow(calibrator);
		}
		// The window is handed to the bridge on every call() run, even when setCalibrationWindow
		// already did so.
		CalibrationWindowBridge.setCalibrationWindow(window);
	}



	/**
	 * Returns 0 when the monitor has no backlight sensor value register; otherwise it reads the
	 * register's number value as an int.
	 */
	private int getAdValue() throws ResourceException {
		Integer ad_value = 0;
		RegisterIdent bl_ident = RegisterIdent.BACKLIGHT_SENSOR_VALUE;
		if(monitor.hasRegister(bl_ident)){
			ad_value = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_SENSOR_VALUE).getValue().intValue();
		}
		return ad_value;
	}



	/**
	 * call() uses the window set here in place of a NativeCalibrationWindow.
	 */
	public void setCalibrationWindow(CalibrationWindow window) {
		// Storing the window keeps call() from replacing it with a NativeCalibrationWindow, and
		// the bridge is updated right away as well.
		this.window = window;
		CalibrationWindowBridge.setCalibrationWindow(this.window);
	}



	/**
	 * Replaces the NativeSensor built in the constructor; it must be called before call() to
	 * affect the calibration classes built there.
	 */
	public void setMeasurementDevice(MeasurementDevice mdev) {
		this.mdev = mdev;
	}
}
