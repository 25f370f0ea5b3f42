/*
 * Gives a single-call entry point for reading a monitor's stored calibration history: it builds an
 * ExtractCalibrationDataController for the monitor given at construction and runs its two steps in
 * the order they require.
 */
package com.garrolor.radics5.extractCalibrationData;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics5.egdCalibration.history.CalibrationHistoryInfo;

import java.util.List;

/**
 * モニタ毎のキャリブレーションデータ取得クラス
 */
public class EgdExtractCalibrationData {

    private final Monitor monitor;

    /**
     * コンストラクタ
     * @param monitor
     */
    public EgdExtractCalibrationData(Monitor monitor) {
        this.monitor = monitor;
    }

    /**
     * 保存されているキャリブレーション情報を取得する。
     * @return キャリブレーション情報
     * @throws OutOfRangeException
     * @throws ResourceException
     * @throws ExtractException
     */
    public List<CalibrationHistoryInfo> getExtractCalibrationData() throws OutOfRangeException, ResourceException, ExtractException {
        // A new controller per call means each call rereads the monitor's archives and nothing
        // read is kept between calls; a null or unsupported monitor surfaces as a
        // ResourceException from startExtraction.
        ExtractCalibrationDataController extractController = new ExtractCalibrationDataController(this.monitor);
        extractController.startExtraction();
        return extractController.getCalibrationHistoryInfoList();
    }
}
