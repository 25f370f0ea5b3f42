/*
 * Holds the calibration data of a product whose backlight sensor is separate: internal sensor data
 * plus the measurements used to find front-sensor sensitivity ranges, tagged as
 * QualityDataType.BACKLIGHT_SENSOR_CALIBRATION. Unlike CalibrationData, both getters return the
 * stored field as is, with no lazily created defaults.
 */
package com.garrolor.dt.commons.quality.data.calibration;

import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.state.State;

import java.util.List;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

/**
 * バックライト・センサーを分割した製品におけるキャリブレーションのデータを保持する。
 */
@Entity
public class SeparateBacklightSensorCalibrationData extends QualityData {
    private static final long serialVersionUID = 1L;

    /**
     * 内部センサーデータ
     */
    private BacklightSensor4CalibrationData backlightSensor4CalibrationData;


    /** フロントセンサー感度範囲を検出するための測定データ */
    private List<FrontSensorSensitivityRange> frontSensorSensitivityRanges;

    /**
     * Leaves both fields null, and getters here do not fill them in.
     */
    @Deprecated
    public SeparateBacklightSensorCalibrationData() {

    }

    /**
     * 新しくインスタンスを作成する。
     *
     * @param monitorInfo 計測を行ったモニタ情報
     * @param deviceInfo 計測に使用した測定器
     */
    public SeparateBacklightSensorCalibrationData(MonitorInfo monitorInfo, MeasurementDeviceInfo deviceInfo) {
        super(monitorInfo, deviceInfo, QualityDataType.BACKLIGHT_SENSOR_CALIBRATION);
    }

    /**
     * 一切Validの検査をしていないので、状態は常にOK。
     */
    @Override
    public final State doGetState() {
        // Fixed result, so this data never contributes a warning or error state.
        return State.OK;
    }

    @Embedded
    public BacklightSensor4CalibrationData getBacklightSensor4CalibrationData() {
        // Can return null: this getter creates no placeholder, unlike the one in CalibrationData.
        return backlightSensor4CalibrationData;
    }

    /**
     * Kept in a join table of its own, separate from CalibrationData's, with list order saved in
     * the column named index.
     */
    @CollectionOfElements(fetch = FetchType.EAGER)
    @IndexColumn(name = "index")
    @JoinTable(name = "separatebacklightsensorcalibrationdata_frontsensorranges")
    public List<FrontSensorSensitivityRange> getFrontSensorSensitivityRanges() {
        return frontSensorSensitivityRanges;
    }

    public void setBacklightSensor4CalibrationData(BacklightSensor4CalibrationData backlightSensor4CalibrationData) {
        this.backlightSensor4CalibrationData = backlightSensor4CalibrationData;
    }

    public void setFrontSensorSensitivityRanges(List<FrontSensorSensitivityRange> frontSensorSensitivityRanges) {
        this.frontSensorSensitivityRanges = frontSensorSensitivityRanges;
    }
}
