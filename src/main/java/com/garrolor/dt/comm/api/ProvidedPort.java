package com.garrolor.dt.comm.api;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * A ProvidedPort provides a given {@link Comm} on its port name.
 * 
 * @see NonCascadingProvidedPort
 * @see CascadingProvidedPort
 */
public class ProvidedPort extends AbstractProvidedPort {
    public ProvidedPort(final CommSetting commSetting) {
        super(commSetting);
    }

    /**
     * Final, so subclasses cannot change clearing. The provided comm's clear result is not passed
     * on by this port.
     */
    @Override
    public final void clear() throws ResourceException {
        // TODO
        // as there is CascadingProvidedPort we should to the clearance recursivly down to the leaf
        // this prevents loosing PORTMON data when PORTMON is chained to this port (but we might
        // not use CascadingProvidedPort to chain the PORTMON...)
        getProvidedComm().clear();
        // instead of result of getProvidedComm().clear(), it should be be set via
        // setLastClearedBytes(result);
    }

    @Override
    protected final void doAdaptCommSetting(final CommSetting commSetting) {
        // we keep the portProviderSetting so no adaption needed (if changes should happen later
        // it should be possible to respect here)
    }

    @Override
    protected final CommSetting getAdaptedCommSetting() {
        // The port always uses the provider's own comm setting unchanged, which is why
        // doAdaptCommSetting has nothing to do.
        return getPortProviderSetting().getCommSetting();
    }

    @Override
    protected final CommDeviceSetting getPortProviderSetting() {
        // Assumes this port's comm setting implements ProvidedPortSetting; any other setting fails
        // with a ClassCastException.
        return ((ProvidedPortSetting) getCommSetting()).getPortProviderSetting();
    }

    @Override
    protected final void onApplySetting() {
        // nothing to do here
    }
}
