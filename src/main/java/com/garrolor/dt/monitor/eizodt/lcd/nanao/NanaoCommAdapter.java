/*
 * Offers the same report operations as NanaoComm as methods that take the Comm to act on as their
 * first argument. It adds a clear operation for a given Comm.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.resourceman.ResourceException;

public interface NanaoCommAdapter {
    UsbPortPeer.ReportProperties getReportProperties(Comm comm, int reportType, int reportId, boolean hidMode)
            throws ResourceException;

    void setReport(Comm comm, byte reportID, int reportType, byte[] data, boolean sendBufferedFirst)
            throws ResourceException;

    byte[] getReport(Comm comm, byte reportID, int reportType, boolean sendBufferedFirst) throws ResourceException;

    byte[] getReportDescriptor(Comm comm) throws ResourceException;

    /**
     * Unlike the report methods, clear declares no checked exception.
     */
    void clear(Comm comm);
}
