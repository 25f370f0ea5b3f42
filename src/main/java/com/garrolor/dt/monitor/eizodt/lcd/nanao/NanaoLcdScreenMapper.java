/*
 * Decides whether a given screen shows this Nanao monitor. It matches the monitor's serial number
 * and device type against the operating system's EDID records for that screen's display number.
 * The EDID map is loaded on first use and kept in the mapper. Each successful match removes its
 * entry, so this mapper cannot match the same record again.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.ScreenMapper;

import java.awt.Rectangle;
import java.util.List;
import java.util.Map;

/**
 * Implements the mapping of the given display number to the given monitors.
 * 
 */
public class NanaoLcdScreenMapper implements ScreenMapper {

    private final NanaoLcd monitor;
    private Map<EDIData, DisplayNumber> systemEdidDataMap;

    /**
     * constructor.
     * 
     * @param pMonitor monitor
     */
    public NanaoLcdScreenMapper(final NanaoLcd pMonitor) {
        this.monitor = pMonitor;
    }

    @Override
    public final boolean checkForMapping(final ScreenIndex index, final Rectangle screenRectangle,
                                         final List<Monitor> allConnectedMonitorList) {

        DisplayNumber displayNumber;
        // The screen index takes priority, and the rectangle is used only when no index is given.
        if (index != null) {
            displayNumber = PlatformFunctions.getDisplayNumberForScreenIndex(index);
        } else {
            if (screenRectangle != null) {
                displayNumber = PlatformFunctions.getDisplayNumberForRectangle(screenRectangle);
            } else {
                return false;
            }
        }

        if (displayNumber == null) {
            return false;
        }

        if (this.getMonitor() == null) {
            return false;
        }

        final String serialNumber;
        final String type;
        // A failure while reading the serial number or type counts as no match rather than an
        // error.
        try {
            serialNumber = this.getMonitor().getSerialNumberString();
            type = this.getMonitor().getDeviceType();
        } catch (ResourceException e) {
            return false;
        }

        for (Map.Entry<EDIData, DisplayNumber> entry : this.getSystemEdidDataMap().entrySet()) {
            if (displayNumber.equals(entry.getValue())) {
                final EDIData ed = entry.getKey();

                if (ed == null) {
                    continue;
                }

                String vendor = ed.getStringFromEDIDItem(EDIDItem.VENDOR_ID);
                // Only records whose vendor ID is "ENC", or that have no vendor ID, go on to the
                // serial number check.
                if (vendor != null && !vendor.equals("ENC")) {
                    continue;
                }

                if (serialNumber.equals(ed.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER))) {
                    String name = ed.getMonitorName().trim();
                    // Accepts the match when either the EDID monitor name or the device type
                    // contains the other, for example name "AB12" inside type "XY AB12".
                    if (name != null && ((type.indexOf(name) != -1) || (name.indexOf(type) != -1))) {
                        // The method returns right after the removal, so the loop's iterator is
                        // never advanced over the changed map.
                        this.getSystemEdidDataMap().remove(ed);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private NanaoLcd getMonitor() {
        return this.monitor;
    }

    private Map<EDIData, DisplayNumber> getSystemEdidDataMap() {
        if (this.systemEdidDataMap == null) {
            // Loaded only on the first call. Later calls, and the removals above, all work on this
            // same map.
            this.systemEdidDataMap = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdid();
        }
        return this.systemEdidDataMap;
    }
}
