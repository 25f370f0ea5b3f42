/*
 * A serial-port setting whose port details come from another device's setting rather than from its
 * own fields. The constructor copies the provider's physical port id. Description, display-number
 * data and comm type are read from the provider's comm setting through the abstract
 * getPortProviderSetting. The port name is either a localized bus-connection label or the
 * provider's device name. Subclasses decide where getPortProviderSetting gets its value; the
 * stored field is exposed through doGetPortProviderSetting and setPortProviderSetting.
 */
package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.ProvidedPortSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.locale.MessageFormat;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public abstract class ProvidedSerialPortSetting extends SerialPortSetting implements ProvidedPortSetting {

    private static final long serialVersionUID = 1L;

    public ProvidedSerialPortSetting(Class<? extends Comm> commClass, CommDeviceSetting portProviderSetting) {
        // The port id is passed as null and set afterwards from the provider. That happens only
        // when both the provider and its comm setting are non-null; otherwise it stays null.
        super(commClass, null);

        if (portProviderSetting != null) {
            this.portProviderSetting = portProviderSetting;

            if (portProviderSetting.getCommSetting() != null) {
                setPhysicalPortId(portProviderSetting.getCommSetting().getPhysicalPortId());
            }
        }
    }

    public ProvidedSerialPortSetting(CommDeviceSetting portProviderSetting) {
        this(ProvidedSerialPort.class, portProviderSetting);
    }

    protected ProvidedSerialPortSetting() {
        // Passes a null provider, so the field stays null and no physical port id is copied.
        this(null);
    }

    @Override
    public ProvidedSerialPortSetting clone() {
        ProvidedSerialPortSetting portSetting = (ProvidedSerialPortSetting)super.clone();
        // The provider setting is cloned as well, so the copy does not share it with the original.
        // If getPortProviderSetting returns null, this call throws NullPointerException.
        portSetting.portProviderSetting = this.getPortProviderSetting().clone();

        return portSetting;
    }

    public CommDeviceSetting doGetPortProviderSetting() {
        return portProviderSetting;
    }

    @Transient
    public final String getPortDescription() {

        // This and the other delegating getters chain through getCommSetting, so they need a
        // provider whose comm setting is set.
        return getPortProviderSetting().getCommSetting().getPortDescription();
    }

    @Transient
    public final String getPortName() {
        // Bus mode takes precedence. When it is on, the name is the localized bus-connection
        // message instead of the provider's device name.
        if (getPortProviderSetting().isBusModeUsed())
            return MessageFormat.getMessage("preferences.serialBusConnection");
        else
            return getPortProviderSetting().getDeviceName();
    }

    @Transient
    public abstract CommDeviceSetting getPortProviderSetting();

    @Transient
    public DisplayNumber getSuppliedDisplayNumber() {
        return getPortProviderSetting().getCommSetting().getSuppliedDisplayNumber();
    }

    @Transient
    public boolean isDisplayNumberProvider() {
        return getPortProviderSetting().getCommSetting().isDisplayNumberProvider();
    }

    protected void setPortProviderSetting(CommDeviceSetting portProviderSetting) {
        this.portProviderSetting = portProviderSetting;
    }

    private CommDeviceSetting portProviderSetting;

    @Override
    @Transient
    public String getCommType() {
        return  getPortProviderSetting().getCommSetting().getCommType();
    }
}
