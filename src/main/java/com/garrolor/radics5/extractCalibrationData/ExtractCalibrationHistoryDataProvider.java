/*
 * Answers the history-record questions of AbstractHistoryDataProvider from one already-extracted
 * CalibrationData and one LUT identifier, without querying the monitor again. Per-LUT values such
 * as the backlight sensor value, the gamma model and the internal sensor data come from the LUT
 * quality record matching the identifier's LUT number. Date, user, location and measurement device
 * info come from the CalibrationData as a whole, and resolution, color depth and frequencies come
 * from the Timing held in its MonitorInfo.
 */
package com.garrolor.radics5.extractCalibrationData;

import com.garrolor.dt.commons.environment.GraphicboardInfo;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.InternalCalibrationSensorData;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics5.egdCalibration.history.AbstractHistoryDataProvider;
import com.garrolor.radics5.share.SensorKit;

import java.util.Date;

public class ExtractCalibrationHistoryDataProvider extends AbstractHistoryDataProvider{
    private final CalibrationData calibrationData;
    private final LutIdentifier lutIdentifier;

    public ExtractCalibrationHistoryDataProvider(Monitor monitor, String manufacturer, String monitorName, String serialNumber, LutIdentifier lutIdentifier, CalibrationData calibrationData) {
        super(monitor, manufacturer, monitorName, serialNumber);
        this.calibrationData = calibrationData;
        this.lutIdentifier = lutIdentifier;
    }

    @Override
    public Long getBacklightSensorValue() {
        // Relies on calibrationData holding a record for this LUT number, which it does when the
        // identifier was looked up from one of that data's own records.
        return this.calibrationData.getLutQualityData(lutIdentifier.getLutNumber()).getBacklightSensorValue();
    }

    @Override
    public Date getExecuteDate() {
        return this.calibrationData.getDate();
    }

    @Override
    public GammaModelData getGammaModelData() throws ResourceException {
        return this.calibrationData.getLutQualityData(lutIdentifier.getLutNumber()).getGammaModelData();
    }

    @Override
    public InternalCalibrationSensorData getInternalCalibrationSensorData() {
        return this.calibrationData.getLutQualityData(lutIdentifier.getLutNumber()).getInternalCalibrationSensorData();
    }

    @Override
    public String getMeasurementDeviceName() {
        return null;
    }

    /**
     * Returns 0 when no device info is stored; otherwise SensorKit maps the device type to an ID.
     */
    public int getMeasurementDeviceId() {
        MeasurementDeviceInfo mdevInfo = this.calibrationData.getMeasurementDeviceInfo();
        if (mdevInfo != null) {
            return SensorKit.convertToDeviceId(mdevInfo.getMeasurementDeviceType());
        }
        return 0;
    }

    @Override
    public String getMeasurementDeviceSerialNumber() {
        MeasurementDeviceInfo mdevInfo = this.calibrationData.getMeasurementDeviceInfo();
        if (mdevInfo != null) {
            return mdevInfo.getSerialNumberString();
        }
        return null;
    }

    @Override
    public long getOperatingTime() {
        return this.calibrationData.getMonitorInfo().getWorkingHours();
    }

    @Override
    public Timing getTiming() {
        return this.calibrationData.getMonitorInfo().getTiming();
    }

    @Override
    public String getUser() {
        // A null performer falls back to a fixed default name, so this getter never returns null.
        String user = this.calibrationData.getPerformedBy();
        if (user != null) {
            return user;
        }
        return "RadiCS";
    }

    @Override
    public boolean isMeasurementDeviceUsed() {
        // True only when device info exists and its type is not NONE; a NONE type is what the
        // extraction controller maps to the built-in backlight sensor.
        if (isMeasurementDeviceInfoAvailable()) {
            MeasurementDeviceType mdevType =  this.calibrationData.getMeasurementDeviceInfo().getMeasurementDeviceType();
            if (mdevType != MeasurementDeviceType.NONE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMeasurementDeviceInfoAvailable() {
        return this.calibrationData.isMeasurementDeviceInfoAvailable();
    }

    @Override
    public String getCardDriverName() {
        // Each graphics-board getter returns null when the calibration data holds no
        // GraphicboardInfo.
        GraphicboardInfo boardInfo = this.calibrationData.getGraphicboardInfo();
        if (boardInfo != null) {
            return boardInfo.getGraphicBoardDriverName();
        }
        return null;
    }

    @Override
    public String getCardDriverVersion() {
        GraphicboardInfo boardInfo = this.calibrationData.getGraphicboardInfo();
        if (boardInfo != null) {
            return boardInfo.getGraphicBoardDriverVersion();
        }
        return null;
    }

    /**
     * This getter and getMeasurementDeviceName always return null, because this provider reads no
     * source for either value.
     */
    @Override
    public String getCardSerialNo() {
        return null;
    }

    @Override
    public String getCardMaker() {
        GraphicboardInfo boardInfo = this.calibrationData.getGraphicboardInfo();
        if (boardInfo != null) {
            return boardInfo.getGraphicBoardManufacturerID();
        }
        return null;
    }

    @Override
    public String getCardName() {
        GraphicboardInfo boardInfo = this.calibrationData.getGraphicboardInfo();
        if (boardInfo != null) {
            return boardInfo.getGraphicBoardDescription();
        }
        return null;
    }

    @Override
    public Integer getColorDepth() {
        // The timing-based getters read the Timing that extraction set on MonitorInfo from the
        // archive.
        return this.getTiming().getColorDepth();
    }

    /**
     * The location recorded in the archive is reported as the computer name.
     */
    @Override
    public String getComputerName() {
        return this.calibrationData.getLocation();
    }

    @Override
    public Integer getHorizonralFrequency() {
        // Multiplies by 1000 and truncates toward zero: 67.5 becomes 67500, and 31.4699 becomes
        // 31469.
        return Double.valueOf(this.getTiming().getHorizontalFrequency() * 1000.0).intValue();
    }

    @Override
    public Integer getMonitorHeight() {
        return this.getTiming().getVerticalResolution();
    }

    @Override
    public Integer getMonitorWidth() {
        return this.getTiming().getHorizontalResolution();
    }

    @Override
    public Integer getVerticalFrequency() {
        return this.getTiming().getVerticalFrequency();
    }
}
