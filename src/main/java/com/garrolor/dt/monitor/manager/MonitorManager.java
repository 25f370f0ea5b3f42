package com.garrolor.dt.monitor.manager;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commdevice.api.CommDeviceManager;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.Collection;
import java.util.List;

/**
 * Specialises CommDeviceManager with Monitor as the device type and MonitorSetting as its setting
 * type.
 */
public interface MonitorManager extends CommDeviceManager<Monitor, MonitorSetting> {
    void start();

    List<Monitor> getMonitors();

    Monitor getSelectedMonitor();

    Monitor getMonitorById(Long id);

    /**
     * Get all Monitors available via given PhysicalCommPortId and CommTypes
     */
    @SuppressWarnings("unchecked")
    Collection<Monitor> getMonitorsByPhysicalCommPortIdAndType(String physicalCommPortId, Class<? extends Comm>... commTypes);

    /**
     * Resets the operating system lookup tables (gamma curves) for all monitors.
     */
    void resetOperatingSystemLookUpTables();

}
