package com.garrolor.dt.comm.api;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;

/**
 * A setting for a connections to a non-cascading provided port.
 * 
 * A non-cascading provided port would provide the port provided by the specified {@link CommDeviceSetting} and in addition
 * it has its own port name. This allows addressing this port by name and replacing it's CommDeviceSetting with another.
 */
@Entity
public class NonCascadingProvidedPortSetting extends AbstractProvidedPortSetting {
    private static final long serialVersionUID = 1L;

    /**
     * @param commClass The class that implements the communication.
     * @param portProviderSetting The CommDeviceSetting for the port provided by the {@link NonCascadingProvidedPort}.
     */
    public NonCascadingProvidedPortSetting(final Class<? extends Comm> commClass, final CommDeviceSetting portProviderSetting) {
        super(commClass, portProviderSetting);
    }

    /**
     * @param portProviderSetting The CommDeviceSetting for the port provided by the {@link NonCascadingProvidedPort}.
     */
    public NonCascadingProvidedPortSetting(final CommDeviceSetting portProviderSetting) {
        super(portProviderSetting);
    }

    /**
     * For persistence only
     */
    protected NonCascadingProvidedPortSetting() {
        // nop
    }

    /**
     * The mapping sits on the getter. The provider setting is persisted, merged and refreshed
     * together with this setting, but removal is not cascaded, so deleting this setting leaves the
     * CommDeviceSetting in place. It is loaded eagerly with its owner.
     */
    @OneToOne(cascade = { CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH },
              fetch = FetchType.EAGER)
    @Override
    public CommDeviceSetting getPortProviderSetting() {
        return doGetPortProviderSetting();
    }
}
