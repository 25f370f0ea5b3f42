package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.monitor.api.Monitor;

import java.util.ArrayList;
import java.util.List;

public class AllConnectedMonitorDetectionLinux extends AllConnectedMonitorDetection {

    /**
     * Always returns a new empty list, whatever removeInvalidEdid is.
     */
    @Override
    protected List<Monitor> doGetAllConnectedMonitor(boolean removeInvalidEdid) {
        // TODO 未実装
        return new ArrayList<Monitor>();
    }

}
