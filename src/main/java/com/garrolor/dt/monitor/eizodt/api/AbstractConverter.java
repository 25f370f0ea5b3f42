package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commdevice.api.AbstractCommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.security.MD5Hash;

/**
 * This is the base class for converter comm devices.
 *
 * @param <DEVICESETTING> The type of {@link CommDeviceSetting} that is required for instantiation
 * of this type of device.
 */
public abstract class AbstractConverter<DEVICESETTING extends CommDeviceSetting> extends AbstractCommDevice<DEVICESETTING> {

    public AbstractConverter(DEVICESETTING deviceSetting) {
        super(deviceSetting);
    }

    @Override
    public void cleanUp() throws ResourceException {
        // There is nothing to clean up by default
    }

    /**
     * The manufacturer is fixed and the serial number is always empty. As a result, createDeviceId
     * yields the same id for every converter of the same device type.
     */
    @Override
    public final String getManufacturer() {
        return "EizoDt";
    }

    @Override
    public final String getSerialNumberString() {
        return "";
    }

    /**
     * Releases this instance of {@link AbstractConverter}.
     */
    @Override
    public final void release() {
        // Nothing to be done here
    }

    @Override
    protected final String createDeviceId() throws ResourceException {
        return MD5Hash.hash(getDeviceType(), getSerialNumberString());
    }

    /**
     * Converters are not meant to have their connection checked this way. The call only logs a
     * warning and always reports no connection.
     */
    @Override
    protected final boolean doCheckConnection() {
        LogHelper.warn(this, "AbstractConverter#checkConnection should not be called directly!");
        return false;
    }

    @Override
    protected void onLeaseComm() {
        // There is nothing to do by default
    }
}
