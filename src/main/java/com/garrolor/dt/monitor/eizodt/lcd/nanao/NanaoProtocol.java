/*
 * Moves register data to and from a Nanao monitor as USB reports, using the register number as the
 * report ID and the register size as the report length. Each read or write first checks that the
 * number fits a signed byte and that the register is available. It then runs the transfer through
 * performOperation with the register's own read or write timeout.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.UsbReportDescriptor;

public class NanaoProtocol extends AbstractNanaoProtocol {

    public NanaoProtocol(Monitor monitor) {
        super(monitor);
    }

    /**
     * Does nothing; calls are accepted and ignored.
     */
    @Override
    public final void prog(Register<?> register) {
    }

    @Override
    public final byte[] read(final Register<?> register, ProgressListener... progressListener) throws ResourceException {
        verifyRegisterProperties(register);
        return performOperation(register.getReadTimeout(), new AbstractMonitorProtocol.CommOperation<byte[]>() {
            @Override
            public byte[] perform(Comm comm) throws ResourceException {
                return getCommAdapter().getReport(comm, register.getNumber().byteValue(), register.getSize(), false);
            }
        });
    }

    @Override
    public final void write(final Register<?> register, final byte[] data) throws ResourceException {
        verifyRegisterProperties(register);
        performOperation(register.getWriteTimeout(), new AbstractMonitorProtocol.CommOperation<Void>() {
            @Override
            public Void perform(Comm comm) throws ResourceException {
                getCommAdapter().setReport(comm, register.getNumber().byteValue(), register.getSize(), data, false);
                return null;
            }
        });
    }

    /**
     * A USB report descriptor held by the monitor answers without device traffic; only when it is
     * null is the device queried. The cast requires the monitor passed to the constructor to be a
     * NanaoLcd, or a ClassCastException follows.
     */
    @Override
    protected final UsbPortPeer.ReportProperties readReportProperties(final int uspage, final int ususage, Integer timeout) throws ResourceException,
            IllegalStateException {
        UsbReportDescriptor reportDescriptor = ((NanaoLcd) getMonitor()).getUsbReportDescriptor();
        if (reportDescriptor != null) {
            return reportDescriptor.getReportProperties(uspage, ususage);
        }
        return performOperation(timeout, new AbstractMonitorProtocol.CommOperation<UsbPortPeer.ReportProperties>() {
            @Override
            public UsbPortPeer.ReportProperties perform(Comm comm) throws ResourceException {
                return getCommAdapter().getReportProperties(comm, uspage, ususage, false);
            }
        });
    }

    /**
     * The range check matches the byteValue() narrowing in read and write; without it, register
     * 200 would silently become report ID -56.
     */
    private void verifyRegisterProperties(Register<?> register) throws OutOfRangeException, ResourceException {
        long registerNumber = register.getNumber();
        Verify.range("registerNumber", -128L, 127L, registerNumber, OutOfRangeException.class);
        // ResourceException may be thrown if register is not available.
        if (!register.isAvailable()) {
            throw new ResourceException("Register is not available: " + register.getRegisterIdent());
        }
    }
}
