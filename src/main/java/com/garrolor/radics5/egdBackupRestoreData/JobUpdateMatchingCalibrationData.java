/*
 * Builds one calibration history record for each LUT identifier of a monitor, filling it from a
 * BackupCalibrationHistoryDataProvider created for that LUT. When a backlight sensor map is given,
 * the value stored under the LUT's number is passed to the provider. After all records are built,
 * the monitor's cached LUT identifiers are reset.
 */
package com.garrolor.radics5.egdBackupRestoreData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;
import com.garrolor.radics5.share.SensorKit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class JobUpdateMatchingCalibrationData{

	private final Monitor monitor;
    /**
     * Keyed by LUT number; it is null when the single-argument constructor is used, and the
     * provider then always receives null.
     */
    private Map<Integer, Long> backlightSensorValueMap;

	public JobUpdateMatchingCalibrationData(Monitor monitor, Map<Integer, Long> backlightSensorValueMap) {
	   	 this.monitor = monitor;
	   	 this.backlightSensorValueMap = backlightSensorValueMap;
	}
	
	public JobUpdateMatchingCalibrationData(Monitor monitor) {
		this.monitor = monitor;
		this.backlightSensorValueMap = null;
	}

	public final List<CalibrationHistoryInfo> updateMatchingCalibrationData(Collection<? extends LutIdentifier> lutIdentifiers) throws ResourceException, ExtractException {
		
		List<CalibrationHistoryInfo> list = new ArrayList<CalibrationHistoryInfo>();
		// Monitor identity is read once and shared by the providers for all LUTs.
		String manufacturer = monitor.getManufacturer();
		String monitorName = monitor.getDeviceType();
		String serialNumber = monitor.getSerialNumberString();
		
		for (LutIdentifier lutIdentifier : lutIdentifiers) {

			CalibrationHistoryInfo record = new CalibrationHistoryInfo();

	    	// A missing key behaves like a missing map: with a map of {1 -> 500} and LUT number 2,
	    	// the provider receives null.
	    	BackupCalibrationHistoryDataProvider dataProvider = new BackupCalibrationHistoryDataProvider(monitor, manufacturer, monitorName, 
	    			                                                                  serialNumber, lutIdentifier, 
	    			                                                                  (backlightSensorValueMap==null) ? null : backlightSensorValueMap.get(lutIdentifier.getLutNumber().getValue())
	    			                              );
	    	
			record.setLutNumber(lutIdentifier.getLutNumber().getValue());
			record.setUseExternalSensorFlg(dataProvider.isMeasurementDeviceUsed());
			// Every record gets level 1.
			record.setLevel(1);
			record.setGammaModelData(dataProvider.getGammaModelData());
			record.setTester(dataProvider.getUser());
			record.setComputerName(dataProvider.getComputerName());
			record.setMonitorWidth(dataProvider.getMonitorWidth());
			record.setMonitorHeight(dataProvider.getMonitorHeight());
			record.setHorizontalFrequency(dataProvider.getHorizonralFrequency());
			record.setVerticalFrequency(dataProvider.getVerticalFrequency());
			record.setColorDepth(dataProvider.getColorDepth());
			// Sensor fields are chosen in this order: an external measurement device's id and
			// serial (an empty string when the serial is null); otherwise the backlight sensor id
			// with an empty serial when device info is available; otherwise they are left unset.
			if(dataProvider.isMeasurementDeviceUsed()){
				record.setSensor( dataProvider.getMeasurementDeviceId() );
				record.setSensorSerialNo((dataProvider.getMeasurementDeviceSerialNumber() != null) ? dataProvider.getMeasurementDeviceSerialNumber() : "" );
			}
			else if(dataProvider.isMeasurementDeviceInfoAvailable()){
				record.setSensor( SensorKit.convertToDeviceId( MeasurementDeviceType.BACKLIGHT_SENSOR ) );
				record.setSensorSerialNo( "" );
			}

			// The AD value is set only when the provider has a backlight value, and is narrowed
			// from Long to int.
			if(dataProvider.getBacklightSensorValue() != null){
				record.setAdValue(dataProvider.getBacklightSensorValue().intValue());
			}
			
			list.add(record);
		}
		
		// Runs after the loop, so an exception from a provider leaves the cache untouched; an
		// empty collection still resets it and returns an empty list.
		monitor.resetCachedLutIdentifiers();
		
		return list;
	}
	

}
