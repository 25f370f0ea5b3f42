/*
 * Models the G4 monitor. It reuses the base monitor's register groups and adds two G4 page groups.
 * Slot locking and naming go through a G4 LUT adapter, and the monitor reports no USB report
 * descriptor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g4;

import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLutIdentifierAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.UsbReportDescriptor;

import java.util.LinkedList;
import java.util.List;

/**
 * Class for NANAO G4 {@link com.garrolor.dt.monitor.api.Monitor} objects.
 */
public final class NanaoG4Lcd extends AbstractNanaoLcd {

    /**
     * Creates a new instance of this class.
     *
     * @param commDeviceSetting the setting
     */
    public NanaoG4Lcd(NanaoG4MonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public UsbReportDescriptor getUsbReportDescriptor() {
        // Returns null, so callers have to treat a missing descriptor as normal for this model.
        return null;
    }

    @Override
    protected NanaoLutIdentifierAdapter createNanaoLutIdentifierAdapter() {
        return new NanaoG4LutIdentifierAdapter(this);
    }

    @Override
    protected List<RegisterItemGroup> getRegisterItemGroups() {
        // A LinkedList keeps insertion order: the inherited groups come first, followed by the
        // page 0xFF00 group and then the page 0xFF01 group.
        final List<RegisterItemGroup> classList = new LinkedList<>();
        classList.addAll(this.getNanaoRegisterItemGroups());
        classList.add(new Page0xFF00G4NanaoItemGroup());
        classList.add(new Page0xFF01G4NanaoItemGroup());
        return classList;
    }
}
