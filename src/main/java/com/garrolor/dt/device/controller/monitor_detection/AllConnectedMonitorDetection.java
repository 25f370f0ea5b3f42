/*
 * Picks, on first use, the monitor-detection subclass for the running operating system and caches
 * it in a static field for every later caller. Callers reach the OS-specific
 * doGetAllConnectedMonitor through getAllConnectedMonitor.
 */
package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.monitor.api.Monitor;

import java.util.List;

public abstract class AllConnectedMonitorDetection {

    private static AllConnectedMonitorDetection instance;

    /**
     *
     * @param removeInvalidEdid - trueの場合、サポート対象外のEDIDを除去する
     * @return 接続しているモニタの一覧
     * @throws UnsupportedOSTypeException サポート対象以外のOSの場合に発生
     */
    public List<Monitor> getAllConnectedMonitor(boolean removeInvalidEdid) {
        // Forwards to the cached OS-specific instance rather than to this object, so the detected
        // OS decides the result, not the subclass of the receiver.
        return getInstance().doGetAllConnectedMonitor(removeInvalidEdid);
    }

    protected abstract List<Monitor> doGetAllConnectedMonitor(boolean removeInvalidEdid);

    /**
     * OS detection runs only while nothing is cached. On an unlisted OS it throws and leaves the
     * field null, so the next call detects again.
     */
    public static AllConnectedMonitorDetection getInstance() throws UnsupportedOSTypeException {
        if (instance == null) {
            OSType osType = OSType.detect();
            switch (osType) {
                case LINUX:
                    instance = new AllConnectedMonitorDetectionLinux();
                    break;
                case MACOSX:
                    instance = new AllConnectedMonitorDetectionMacOsX();
                    break;
                case WINDOWS:
                    instance = new AllConnectedMonitorDetectionWindows();
                    break;
                default:
                    throw new UnsupportedOSTypeException(osType);
            }
        }
        return instance;
    }

}
