/*
 * Stands in for a monitor of this DDC family without hardware and is built from a
 * NanaoDummyMonitorSetting. detect answers with a new G5 or G4 setting according to isG5. The
 * register groups are the inherited ones followed by the page 0xFF01 group.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLutIdentifierAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g4.NanaoG4MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.Page0xFF01G5NanaoItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.UsbReportDescriptor;

import java.util.LinkedList;
import java.util.List;

/**
 * A dummy monitor implementation for Nanao DDC protocol. This dummy monitor creates a dummy communication port/device.
 */
public final class NanaoDummyLcd extends AbstractNanaoLcd implements DummyCommDevice {

    /**
     * Constructor.
     *
     * @param commDeviceSetting Setting of the service.
     */
    public NanaoDummyLcd(final NanaoDummyMonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public CommDeviceSetting detect()
            throws ResourceException {
        // Builds a new default setting object for whichever generation isG5 reports.
        if (isG5()) {
            return new NanaoG5MonitorSetting();
        } else {
            return new NanaoG4MonitorSetting();
        }
    }

    @Override
    public UsbReportDescriptor getUsbReportDescriptor() {
        // The dummy has no USB report descriptor, so callers receive null.
        return null;
    }

    @Override
    public boolean isReplacementFor(final Class<? extends CommDevice<?>> commDeviceClass) {
        // True for AbstractNanaoLcd and every subclass of it, including this class; any other
        // device class gives false.
        return AbstractNanaoLcd.class.isAssignableFrom(commDeviceClass);
    }

    @Override
    protected NanaoLutIdentifierAdapter createNanaoLutIdentifierAdapter() {
        // No LUT identifier adapter is created for the dummy, so this yields null.
        return null;
    }

    @Override
    protected List<RegisterItemGroup> getRegisterItemGroups() {
        // A new list on each call, with the groups from getNanaoRegisterItemGroups first and
        // Page0xFF01G5NanaoItemGroup appended last.
        final List<RegisterItemGroup> result = new LinkedList<RegisterItemGroup>();
        result.addAll(getNanaoRegisterItemGroups());
        result.add(new Page0xFF01G5NanaoItemGroup());
        return result;
    }
}
