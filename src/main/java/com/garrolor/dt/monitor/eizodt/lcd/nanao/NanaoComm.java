/*
 * Extends the general Comm interface with USB HID report operations. It can query report
 * properties, send and receive a report by ID and type, and read the report descriptor. Each of
 * these may throw ResourceException.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.resourceman.ResourceException;

public interface NanaoComm extends Comm {

    UsbPortPeer.ReportProperties getReportProperties(int reportType, int reportId, boolean hidMode)
            throws ResourceException;

    void setReport(byte reportID, int reportType, byte[] data, boolean sendBufferedFirst) throws ResourceException;

    byte[] getReport(byte reportID, int reportType, boolean sendBufferedFirst) throws ResourceException;

    byte[] getReportDescriptor() throws ResourceException;
}
