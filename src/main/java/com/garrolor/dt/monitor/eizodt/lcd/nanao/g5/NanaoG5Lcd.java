package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLutIdentifierAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.Page0xFF03NanaoItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.Page0xFF10NanaoItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.Page0xFF14NanaoItemGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Communication monitor and descriptor setting for NanaoG5Lcd monitor.
 */
public final class NanaoG5Lcd extends AbstractNanaoLcd {

    /**
     *  serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null when no valid descriptor was read, which includes every NanaoUsbSetting connection, so
     * callers of getUsbReportDescriptor must handle null.
     */
    private final UsbReportDescriptor usbReportDescriptor;

    /**
     * Creates a new Monitor Object for the specified setting.
     *
     * @param commDeviceSetting
     *            the communication device setting for which to create the new
     *            monitor object.
     * @throws NullPointerException
     *             if <code>commDeviceSetting</code> is <code>null</code>.
     */
    public NanaoG5Lcd(final NanaoG5MonitorSetting commDeviceSetting) {
        super(commDeviceSetting);

        // Load the USB ReportDescriptor
        UsbReportDescriptor descriptor = null;

        // skip loading the ReportDescriptor for a NanaoUsbSetting connection
        if (!(commDeviceSetting.getCommSetting() instanceof NanaoUsbSetting)) {
            // Only connections other than NanaoUsbSetting read the descriptor register. Any
            // failure below leaves the field null rather than aborting construction.
            try {
                // A ClassCastException here means the item registered under this ident is not a
                // NanaoUsbDescriptorRegister. It is treated the same as a missing descriptor.
                descriptor = this.getRegister(NanaoUsbDescriptorRegister.class,
                                                                            RegisterIdent.NANAO_USB_REPORT_DESCRIPTOR).getValue();

                // A descriptor that reads but fails isValid is discarded, so the field never holds
                // an invalid descriptor.
                if (!descriptor.isValid()) {
                    // set default if invalid
                    descriptor = null;
                }

            } catch (final ResourceException e) {
                // set default
                descriptor = null;
            } catch (final ClassCastException e) {
                // set default
                descriptor = null;
            }
        }

        // Assigned once from the local so the final field is set on every path.
        this.usbReportDescriptor = descriptor;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoLcd#getUsbReportDescriptor()
     */
    @Override
    public UsbReportDescriptor getUsbReportDescriptor() {
        return this.usbReportDescriptor;
    }

    @Override
    protected NanaoLutIdentifierAdapter createNanaoLutIdentifierAdapter() {
        return new NanaoG5LutIdentifierAdapter(this);
    }

    @Override
    protected List<RegisterItemGroup> getRegisterItemGroups() {
        // Parent groups come first, then the G5 page groups in this order.
        final List<RegisterItemGroup> itemGroups = new LinkedList<RegisterItemGroup>();
        itemGroups.addAll(super.getNanaoRegisterItemGroups());
        itemGroups.add(new Page0xFF01G5NanaoItemGroup());
        itemGroups.add(new Page0xFF02G5NanaoItemGroup());
        itemGroups.add(new Page0xFF03NanaoItemGroup());
        itemGroups.add(new Page0xFF10NanaoItemGroup());
        itemGroups.add(new Page0xFF14NanaoItemGroup());
        return itemGroups;
    }
}
