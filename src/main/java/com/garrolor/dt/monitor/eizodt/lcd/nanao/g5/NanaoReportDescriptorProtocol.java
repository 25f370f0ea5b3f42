/*
 * Read-only protocol that fetches a monitor's USB report descriptor as raw bytes through the comm
 * adapter. Programming, writing and report-property reads are refused by logging a warning: prog
 * and write return without effect, and readReportProperties returns null. The 0xFF01 G5 item group
 * pairs this protocol with the USB descriptor register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoProtocol;

/**
 * Protocol used for Nanao Monitors to read/write USB Report Descriptor.
 */
public class NanaoReportDescriptorProtocol extends AbstractNanaoProtocol {

    /**
     * the constructor.
     *
     * @param monitor
     *            the Monitor the USB ReportDescriptor belongs to.
     */
    protected NanaoReportDescriptorProtocol(Monitor monitor) {
        // The constructor is protected, so instances come from this package or from subclasses, as
        // in the 0xFF01 G5 item group.
        super(monitor);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.api.CommProtocol#prog(com.garrolor.dt.monitor.api.Register)
     */
    @Override
    public final void prog(Register<?> register) {
        LogHelper.warn(this, "NanaoUsbDescriptorProtocoll#prog is not supported");
    }

    /*
     * (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.CommProtocol#read(com.garrolor.dt.monitor.api.Register, com.garrolor.dt.commons.progress.ProgressListener[])
     */
    @Override
    public final byte[] read(final Register<?> register, ProgressListener... aProgressListeners) throws ResourceException {

        // The register's read timeout is passed to performOperation together with the callback
        // that fetches the descriptor.
        return performOperation(register.getReadTimeout(),
                                new AbstractMonitorProtocol.CommOperation<byte[]>() {
                                    @Override
                                    public byte[] perform(final Comm comm) throws ResourceException {
                                        // The register is used only for its timeout; the whole
                                        // descriptor comes from the comm adapter for the given
                                        // channel.
                                        return getCommAdapter().getReportDescriptor(comm);
                                    }
                                });
    }

    /*
     * (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.CommProtocol#readReportProperties(int, int, java.lang.Integer)
     */
    @Override
    public final UsbPortPeer.ReportProperties readReportProperties(final int uspage, final int ususage, final Integer readTimeout) {
        LogHelper.warn(this, "AbstractNanaoProtocol#readReportProperties is not supported!");
        // Callers must handle null here, because no report properties are read by this protocol.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.garrolor.dt.monitor.api.CommProtocol#write(com.garrolor.dt.monitor.api.Register, byte[])
     */
    @Override
    public final void write(Register<?> register, byte[] data) {
        LogHelper.warn(this, "NanaoUsbDescriptorProtocoll#write is not supported");
    }


}
