package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.lut.LutActivationEvent;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.security.MD5Hash;
import com.garrolor.dt.monitor.api.AbstractMonitor;
import com.garrolor.dt.monitor.api.BusMonitorSetting;

/**
 * The base class for all Eizo-Monitors that support the EizoDt adjustment protocol.
 *
 * @param <LUTIDENTIFIER> The subtype of LutIdentifier used by the implementing class.
 *
 */
public abstract class AbstractEizoDtMonitor<LUTIDENTIFIER extends LutIdentifier> extends AbstractMonitor<LUTIDENTIFIER> implements EizoDtMonitor {

    protected static final String MANUFACTURER_DT = "EIZO Display Technologies";

    public AbstractEizoDtMonitor(EizoDtMonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
    }

    /**
     * The abstract base class that implements the handling of LUTs for all monitors that support
     * the EizoDt protocol.
     *
     */
    public abstract class AbstractEizoDtMonitorLutHandler<LUTIDENTIFIER extends LutIdentifier> extends AbstractMonitor<LUTIDENTIFIER>.AbstractLutHandler<LUTIDENTIFIER> {

        protected AbstractEizoDtMonitorLutHandler() {
            // Nothing to implement here
        }

        @Override
        public final LutIdentifier disableGct() throws ResourceException, UnsupportedOperationException {
            LutIdentifier retVal = getActiveLutIdentifier();
            if (!this.isDisableGctSupported()) {
                throw new UnsupportedOperationException("disableGCT is not supported on Monitor " + this.getClass().getName());
            }
            this.doDisableGct();
            // A null LUT identifier in the event announces that no LUT is active for the outer
            // monitor's device id.
            EventManagerBean.instance().raiseEvent(new LutActivationEvent(null, AbstractEizoDtMonitor.this.getDeviceId()));
            return retVal;
        }

        protected abstract void doDisableGct() throws ResourceException;
    }

    @Override
    public final LutIdentifier disableGct() throws ResourceException, UnsupportedOperationException {
        LutIdentifier retVal = getActiveLutIdentifier();
        if (!this.isDisableGctSupported()) {
            throw new UnsupportedOperationException("disableGCT is not supported on Monitor " + this.getClass().getName());
        }
        this.doDisableGct();
        EventManagerBean.instance().raiseEvent(new LutActivationEvent(null, getDeviceId()));
        return retVal;
    }

    @Override
    public final byte getBusAddress() {
        return getBusMonitorSetting().getBusAddress();
    }

    /**
     * Convenience method which is used by methods of this class. An equivalent of
     * getDeviceSetting.
     *
     * @return The {@link BusMonitorSetting} that was used upon instantiation of this
     * {@link AbstractEizoDtMonitor}.
     */
    public final BusMonitorSetting getBusMonitorSetting() {
        return (BusMonitorSetting) super.getDeviceSetting();
    }

    @Override
    public final Timing getTiming() {
        try {
            Timing rVal = this.doGetTiming();
            if (rVal == null) {
                return this.getPlatformTiming();
            } else if (!rVal.isFullyInitialized()) {
                Timing pTiming = this.getPlatformTiming();

                if (!rVal.isColorDepthInitialized()) {
                    if (pTiming.isColorDepthInitialized()) {
                        rVal.setColorDepth(pTiming.getColorDepth());
                    } else {
                        // Neither the monitor nor the platform knows the color depth, so 32 is
                        // used.
                        rVal.setColorDepth(32);
                    }
                }
                if (!rVal.isHorizontalResolutionInitialized()) {
                    rVal.setHorizontalResolution(this.getPlatformTiming().getHorizontalResolution());
                }
                if (!rVal.isVerticalFrequencyInitialized()) {
                    rVal.setVerticalFrequency(this.getPlatformTiming().getVerticalFrequency());
                }
                if (!rVal.isVerticalResolutionInitialized()) {
                    rVal.setVerticalResolution(this.getPlatformTiming().getVerticalResolution());
                }
            }
            return rVal;
        } catch (ResourceException ex) {
            // A failed read from the monitor is logged only at debug level, and the platform
            // timing is returned below.
            LogHelper.debug(this, ex, "error getting timing from the monitor ");
        }
        return this.getPlatformTiming();
    }

    @Override
    protected final String createDeviceId() throws ResourceException {
        return MD5Hash.hash(getDeviceType(), getSerialNumberString());
    }

    /**
     * Executes the disabling of the GCT. Called by {@link #disableGct()}.
     */
    protected abstract void doDisableGct()
            throws ResourceException;

    /**
     * Reads the timing from the monitor for {@link #getTiming()}. May return <code>null</code>.
     */
    protected abstract Timing doGetTiming() throws ResourceException;

    /**
     * Tells whether the physical monitor behind this device has been replaced. It is true when the
     * last connection check was not successful or when reading the serial number fails. It is
     * false when there is no serial number register or it is not cacheable. Otherwise it is the
     * result of comparing the cached serial number with the current one.
     */
    protected final boolean doIsPhysicalMonitorExchangedForHxSerialNumber() throws ResourceException {
        // A null result of the last connection check also counts as exchanged.
        if (!Boolean.TRUE.equals(this.isLastConnectionCheckSuccessful())) {
            return true;
        }

        SerialNumberHxRegister snRegister
                = getRegister(SerialNumberHxRegister.class, RegisterIdent.SERIAL_NUMBER);
        if (snRegister == null) {
            return false;
        } else {
            // The comparison below needs getValue to return a held value from earlier. Without
            // caching there is nothing to compare against, so false is returned.
            if (!snRegister.isCacheable()) {
                LogHelper.error(this,
                        "The serial number register of a %s monitor should be cacheable.\n"
                        + "Because it is not cacheable, we cannot decide if the physical monitor has been exchanged -> Will return false",
                        this.getDeviceType());
                return false;
            }

            try {
                // getValue supplies the held serial number and read asks the monitor for the
                // current one. Any difference means a different unit is attached.
                String cachedSn = snRegister.getValue().asString();
                String actualSn = snRegister.read().asString();
                return !cachedSn.equals(actualSn);
            } catch (ResourceException ex) {
                LogHelper.error(this, ex, "The ResourceException may be a result of an exchange of the monitor -> will return true");
                return true;
            }
        }
    }

    /**
     * Evaluates the timing of the platform screen assigned to this device. If that screen is not
     * available, a default timing is returned.
     *
     * @return The evaluated timing of the screen that is hopefully running the monitor represented
     * by this
     * {@link AbstractEizoDtMonitor} instance.
     */
    private Timing getPlatformTiming() {
        ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
        if (PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
            return PlatformFunctions.getTiming(screenIndex.getDisplayNumber());
        }
        LogHelper.warn(this, "ScreenIndex " + screenIndex + " is not available!");
        return new Timing();
    }
}
