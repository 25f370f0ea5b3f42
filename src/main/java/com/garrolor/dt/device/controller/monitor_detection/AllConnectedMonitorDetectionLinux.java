/*
 * Builds the Linux list of connected monitors straight from the EDIDs the operating system
 * reports. It marks every EDID as an independent screen and wraps it in an offline monitor whose
 * settings are filled from that EDID's vendor, monitor name, colour flag, serial number and
 * display number.
 */
package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.offline.OfflineMonitor;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.util.ArrayList;
import java.util.List;

public class AllConnectedMonitorDetectionLinux extends AllConnectedMonitorDetection {

    /**
     * Limit passed to the vendor-name lookup that fills the manufacturer field; the macOS detector
     * uses the same value.
     */
    private static final int MAX_VENDOR_NAME_LENGTH = 16;

    /**
     * Turns each EDID the OS reports into an OfflineMonitor on the screen of its display number.
     * Each display shows one independent screen, so removeInvalidEdid finds nothing to remove.
     */
    @Override
    protected List<Monitor> doGetAllConnectedMonitor(boolean removeInvalidEdid) {
        List<Monitor> connectedMonitorList = new ArrayList<Monitor>();
        for (EDIData edid : OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList()) {
            // The screen type is written into the EDID before the setting is filled, because the
            // setting copies its screen type back from the EDID instead of being given it
            // directly.
            edid.setMonitorType("Independent(Linux)");
            edid.setScreenType(ScreenType.INDEPENDENT);

            OfflineMonitorSetting monitorSetting = new OfflineMonitorSetting();
            String manufacturerName = EDIData.getVendorNameFromId(edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID),
                    MAX_VENDOR_NAME_LENGTH);
            monitorSetting.setManufacturer(manufacturerName);
            // Trimmed so padding around the EDID monitor name does not end up in the device type.
            monitorSetting.setDeviceType(edid.getMonitorName().trim());
            monitorSetting.setMonitorColorType(edid.isColorMonitor() ? ColorType.COLOR : ColorType.GRAYSCALE);
            monitorSetting.setSerialNumber(edid.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER));
            monitorSetting.setScreenIndex(edid.getDisplayNumber().getScreenIndex());
            monitorSetting.setScreenType(edid.getScreenType());
            // The same EDIData object that was marked above is stored, so the monitor carries
            // those changes with it.
            monitorSetting.setEdidData(edid);
            connectedMonitorList.add(new OfflineMonitor(monitorSetting));
        }
        return connectedMonitorList;
    }

}
