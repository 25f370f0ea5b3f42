/*
 * Reads and writes monitor registers as USB reports by running each transfer through
 * performOperation with the register's own read or write timeout, passing the register number as a
 * byte together with the register size. Before any transfer, read and write check that the
 * register number fits a signed byte and that the register is available. Report properties come
 * from the monitor's USB report descriptor when it has one; otherwise they are asked for over the
 * link. prog does nothing.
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

/**
 * The BIOS protection command class.
 * <div>
 * <br>
 * [前提条件] <br>
 * 前提条件の検証は、各メソッドごとに行います。 <br>
 * モニターオブジェクトに置いて、NanaoLcdだけの機能です<br>
 * </div>
 *
 * @see NanaoLcd
 */
public class NanaoBiosFreezeProtocol
        extends AbstractNanaoProtocol
{
    /**
     * コンストラクタ
     * 
     * @param monitor NanaoLcd クラス
     */
    public NanaoBiosFreezeProtocol( Monitor monitor )
    {
        // readReportProperties later casts this monitor to NanaoLcd, so any other Monitor type
        // fails there with a ClassCastException.
        super( monitor );
    }
    
    /**
     * Prog not to use.
     *
     * @param obj never used
     * 
     */
    @Override
    public final void prog(Register<?> obj)
    {
        // 使用しない
    }

    @Override
    public final byte[] read(final Register<?> register, ProgressListener... listeners) throws ResourceException
    {
        // The check runs before any communication, so a bad register fails without touching the
        // device.
        verifyRegisterProperties(register);
        return this.performOperation(
                register.getReadTimeout(),
                new AbstractMonitorProtocol.CommOperation<byte[]>()
                {
                    @Override
                    public byte[] perform(Comm comm) throws ResourceException
                    {
                        // byteValue cannot wrap here because the range check already limited the
                        // number to -128..127. For example, 127 stays 127, while 200 is rejected
                        // instead of becoming -56.
                        return NanaoBiosFreezeProtocol.this.getCommAdapter().getReport(comm, register.getNumber().byteValue(), register.getSize(), true);
                    }
                });
    }

    @Override
    public final void write(final Register<?> register, final byte[] data) throws ResourceException
    {
        // The same check as in read runs first, so an invalid register never reaches setReport.
        verifyRegisterProperties(register);
        this.performOperation(
                register.getWriteTimeout(),
                new AbstractMonitorProtocol.CommOperation<Void>()
                {
                    @Override
                    public Void perform(Comm comm) throws ResourceException
                    {
                        NanaoBiosFreezeProtocol.this.getCommAdapter().setReport(comm, register.getNumber().byteValue(), register.getSize(), data, true);
                        // CommOperation<Void> still needs a return value, so null is returned.
                        return null;
                    }
                });
    }

    @Override
    protected final UsbPortPeer.ReportProperties readReportProperties(
            final int uspage,
            final int ususage,
            Integer timeout)
            throws ResourceException, IllegalStateException
    {
        UsbReportDescriptor usbReportDescriptor = ((NanaoLcd)getMonitor()).getUsbReportDescriptor();
        // With a descriptor, the answer is computed locally with no transfer. A null descriptor
        // falls back to querying the device with the given timeout.
        if (usbReportDescriptor != null)
        {
            return usbReportDescriptor.getReportProperties(uspage, ususage);
        }
        else
        {
            return this.performOperation(
                    timeout,
                    new AbstractMonitorProtocol.CommOperation<UsbPortPeer.ReportProperties>()
                    {
                        @Override
                        public UsbPortPeer.ReportProperties perform(Comm comm) throws ResourceException
                        {
                            return NanaoBiosFreezeProtocol.this.getCommAdapter().getReportProperties(comm, uspage, ususage, true);
                        }
                    });
        }
    }

    private void verifyRegisterProperties(final Register<?> registerProperties) throws OutOfRangeException, ResourceException
    {
        long registerNumber = registerProperties.getNumber();
        // The bounds are exactly the range of a Java byte.
        Verify.range("registerNumber", -128L, 0x7FL, registerNumber, OutOfRangeException.class);
        if (!registerProperties.isAvailable())
        {
            // The exception message includes the register ident so the failing register can be
            // identified.
            throw new ResourceException("Register is not available: " + registerProperties.getRegisterIdent());
        }
    }
}
