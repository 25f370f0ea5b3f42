package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresSetting;

import java.util.Collections;
import java.util.List;

/** <p>Monitor setting for Realtek, connected via MCP2221 USB chip.</p>
 */
public final class RealtekMonitorSetting extends EizoDtMonitorSetting
{
    /**
     * Read by the lease handler at every lease and release, so a change applies from the next
     * USB-DDC switch on. The connection already in place is not affected.
     */
    private boolean usbConnectionAcknowledgeEnabled = true;

    public RealtekMonitorSetting()
    {
        super(RealtekMonitor.class);
    }

    @Override
    public List<Class<? extends CommSetting>> getSupportedCommSettingClasses()
    {
        // Only DDC is offered. adaptCommSetting relies on this, because it changes only DDCSetting
        // instances.
        return Collections.singletonList(DDCSetting.class);
    }

    @Override
    public boolean isBusModeUsed()
    {
        return false;
    }

    @Override
    protected CommSetting adaptCommSetting(CommSetting commSetting)
    {
        // Other setting types are returned unchanged. A DDCSetting is changed in place and the
        // same instance is returned.
        if (commSetting instanceof DDCSetting) {
            final DDCSetting ddcSetting = (DDCSetting)commSetting;
            ddcSetting.setBusAddress((byte)64);
            ddcSetting.setCommandBytes(AbstractHiresSetting.HIRES_COMMAND_BYTES);
            ddcSetting.setPollCommandSupported(false);
        }

        return commSetting;
    }

    @Override
    protected CommSetting createProvidedCommPortSetting()
    {
        // no provided comm port setting
        return null;
    }

    /**Enables or disables whether the "USB-DDC was set" acknowledge is checked while switching the USB-DDC
     * connection on or off.
     *
     * The default value is "enabled".
     *
     * @param usbConnectionAcknowledgeEnabled Whether to wait for the acknowledge signal while switching
     *                                        the USB-DDC connection.
     */
    public final void setUsbConnectionAcknowledgeEnabled(boolean usbConnectionAcknowledgeEnabled)
    {
        this.usbConnectionAcknowledgeEnabled = usbConnectionAcknowledgeEnabled;
    }

    /** Whether the "USB-DDC was set" acknowledge is checked while switching the USB-DDC connection on or off.
     *
     * The default value is "enabled".
     *
     * @return {@code true} if the acknowledge signal is checked, or not.
     *
     * @see #setUsbConnectionAcknowledgeEnabled(boolean)
     */
    public final boolean isUsbConnectionAcknowledgeEnabled()
    {
        return this.usbConnectionAcknowledgeEnabled;
    }
}
