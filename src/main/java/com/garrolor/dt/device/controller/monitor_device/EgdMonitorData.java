package com.garrolor.dt.device.controller.monitor_device;

import com.garrolor.dt.monitor.api.Monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * holds all the data from the detection for reuse
 *
 */
public class EgdMonitorData {


    private static final  EgdMonitorData instance = new EgdMonitorData();

    private Map<String, Monitor> mapMonitor; 

    /**
     * The constructor is public, so instances other than the one from getInstance can exist. Each
     * has its own map.
     */
    public EgdMonitorData()
    {
        mapMonitor = new HashMap<String, Monitor>();
    }

    /**
     * retrieve unique instance
     * @return unique instance
     */
    public static EgdMonitorData getInstance()
    {
        return instance;
    }

    /**
     * set the list of monitors
     * @param list of monitors
     */
    public void setMonitorList(List<Monitor> list)
    {
        // Clearing happens before the list is read. The previous monitors are dropped even for an
        // empty list, and a null list throws after the map has already been emptied.
        mapMonitor.clear();
        Iterator<Monitor> it = list.iterator();
        while (it.hasNext())
        {
            Monitor monitor = it.next();


            try {

                // Key is deviceType + "_" + serial, e.g. "A" and "1" give "A_1". A later monitor
                // with the same key replaces the earlier one.
                final String monitorKey = createMonitorKey(monitor.getDeviceType(), monitor.getSerialNumberString());
                mapMonitor.put(monitorKey, monitor);
            }
            catch (Exception e) {
                // monitors whose data cannot be read are skipped
            }

        }

    }
    /**
     * retrieve single monitor
     * @param deviceType of the monitor
     * @param serial of the monitor
     * @return the correct monitor or null
     */
    public Monitor retrieveMonitor(String deviceType, String serial)
    {
        final String monitorKey = createMonitorKey(deviceType, serial);
        // Returns null when no monitor has that key.
        Monitor monitor = mapMonitor.get(monitorKey);
        return monitor;
    }

    /**
     * get all monitors
     * @return list of all stored monitors
     */
    public  List<Monitor> getMonitorList()
    {
        // Returns a new list each time. Its order follows HashMap iteration and is unspecified.
        List<Monitor> list = new ArrayList<Monitor> (mapMonitor.values());
        return list;
    }

    private final String createMonitorKey(final String deviceType, final String serial) {
        return new StringBuilder().append(deviceType).append("_").append(serial).toString();
    }
}
