/*
 * Provides the shared luminance-meter behaviour for Sequel devices by routing each device query
 * through a driver container that wraps one SequelLMDriver. Every public query builds a
 * DriverOperation callback and hands it to the container. The constructor picks the container: one
 * leases a Comm around each callback (serial and other non-USB settings), the other calls the
 * driver directly after checking it is open (USB). The time of the last dark current calibration
 * is kept in memory and drives isZeroCalibrationNeeded, while calibration dates and serial numbers
 * are read from the driver on each call. Subclasses supply the type check and may hook calibration
 * selection.
 */
package com.garrolor.dt.mdev.sequel.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractSequelLuminanceMeter extends AbstractMeasurementDevice
implements SequelLuminanceMeter, ZeroCalibrationCapability {
    /**
     * Runs a callback against the meter's driver and takes care of any connection handling the
     * transport needs before and after it.
     */
    public interface DriverContainer {
        public abstract <T> T call(DriverOperation<T> callback)
        throws ResourceException;
    }
    /**
     * Owns the single driver instance, built once from the comm setting through the factory;
     * subclasses decide how a callback reaches it.
     */
    protected abstract class AbstractDriverContainer implements DriverContainer {
        private final SequelLMDriver driver;
        protected AbstractDriverContainer(CommSetting commSetting) {
            driver = SequeLMDriverFactory.createSequelLMDriver(commSetting);
        }
        @Override
        public abstract <T> T call(DriverOperation<T> callback)
        throws ResourceException;
        protected final SequelLMDriver getDriver() {
            return driver;
        }
    }
    /**
     * Container for non-USB settings: the driver holds no connection between calls, so each call
     * leases one and gives it back afterwards.
     */
    private class DriverContainerComm extends AbstractDriverContainer {
        protected DriverContainerComm(CommSetting commSetting) {
            super(commSetting);
        }
        @Override
        public <T> T call(DriverOperation<T> callback)
        throws ResourceException {
            // The lease comes first so that the open and unlocked checks already talk over a live
            // connection; the finally block returns it even when a check or the callback throws.
            slmLeaseComm();
            try {
                // Operations whose needsOpenDevice returns false, such as serial number,
                // calibrator presence and device type, run without the open and unlocked checks.
                if (callback.needsOpenDevice()) {
                    getDriver().verifyMDevIsOpen();
                    getDriver().verifyMDevIsUnlocked();
                }
                return callback.call(getDriver());
            } finally {
                slmReleaseComm();
            }
        }
        protected final void slmLeaseComm()
        throws ResourceException {
            final SequelLMDriver driver = getDriver();
            final Comm comm = leaseComm();
            // If attaching the comm to the driver fails, the lease already taken would leak, so it
            // is released and the failure is wrapped in a ResourceException.
            try {
                driver.setComm(comm);
            } catch (Throwable t) {
                // The lease was already done. Release it to clean up!!
                releaseComm(comm);
                throw new ResourceException(t);
            }
        }
        protected final void slmReleaseComm() {
            final SequelLMDriver driver = getDriver();
            final Comm comm = driver.getComm();
            // Timeouts are reset and the driver detached before the release; the finally still
            // hands the comm back if either step throws.
            try {
                comm.resetTimeouts();
                driver.setComm(null);
            } finally {
                releaseComm(comm);
            }
        }
    }
    /**
     * USB container: no comm is leased, and the open check runs for every callback whatever
     * needsOpenDevice returns.
     */
    private class DriverContainerUSB extends AbstractDriverContainer {
        public DriverContainerUSB(CommSetting commSetting) {
            super(commSetting);
        }
        @Override
        public <T> T call(DriverOperation<T> callback)
        throws ResourceException {
            final SequelLMDriver driver = getDriver();
            driver.verifyMDevIsOpen();
            return callback.call(driver);
        }
    }
    /**
     * A single device query; needsOpenDevice tells the comm container whether to verify the device
     * is open and unlocked before call runs.
     */
    public interface DriverOperation<T> {
        public abstract T call(SequelLMDriver seqLMDriver) throws ResourceException;
        public abstract boolean needsOpenDevice();
    }

    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000) after a dark current calibration
     * before another is reported as needed.
     */
    private final long darkCurrentInterval = 10 * 60 * 1000;
    private final DriverContainer driverContainer;
    /**
     * Kept only in memory and starts at zero, so the first isZeroCalibrationNeeded check on a new
     * instance reports true.
     */
    private long lastDarkCurrentCalibrationTime;
    protected AbstractSequelLuminanceMeter(SequelLuminanceMeterSetting deviceSetting) {
        super(deviceSetting);
        // The container kind is fixed here for the lifetime of the meter, chosen from the class of
        // the comm setting.
        this.driverContainer = createDriverContainer(deviceSetting.getCommSetting());
    }
    @Override
    public final String getManufacturer() {
        return "Sequel";
    }
    @Override
    public final MeasurementDeviceType getMeasurementDeviceType() {
        return MeasurementDeviceType.LUMINANCEMETER;
    }
    @Override
    public final Calendar getNextCalibrationDate() throws ResourceException {
        // The driver's last calibration time plus one year and then two months, fourteen months in
        // all; GregorianCalendar rolls the month over, so a calibration in November lands in
        // January two calendar years later.
        final long lastCalibrationMs = getLastCalibrationMilliSeconds();

        final Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(lastCalibrationMs);
        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.MONTH, 2);
        return cal;
    }
    @Override
    public final String getSerialNumberString() throws ResourceException {
        return driverContainer.call(new DriverOperation<String>() {
            @Override
            public boolean needsOpenDevice() {
                return false;
            }
            @Override
            public String call(SequelLMDriver seqLMDriver) throws ResourceException {
                return seqLMDriver.getSerialNumber();
            }
        });
    }
    @Override
    public final SequelLuminanceMeterSetting getUniversalSerialLuminanceMeterSetting() {
        return (SequelLuminanceMeterSetting) super.getDeviceSetting();
    }
    @Override
    public final boolean isAnyCalibratorPresent() throws ResourceException {
        return driverContainer.call(new DriverOperation<Boolean>() {
            @Override
            public boolean needsOpenDevice() {
                return false;
            }
            @Override
            public Boolean call(SequelLMDriver seqLMDriver) {
                return seqLMDriver.isAnyCalibratorPresent();
            }
        });
    }
    @Override
    public final boolean isColorDevice() throws ResourceException {
        return driverContainer.call(new DriverOperation<Boolean>() {
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
            @Override
            public Boolean call(SequelLMDriver seqLMDriver) throws ResourceException {
                return seqLMDriver.isColorDevice();
            }
        });
    }
    @Override
    public final boolean isMonitorTechnologySupported(final MonitorTechnology monitorTechnology)
    throws ResourceException {
        Verify.notNull("monitorTechnology", monitorTechnology);
        return driverContainer.call(new DriverOperation<Boolean>() {
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
            @Override
            public Boolean call(SequelLMDriver seqLMDriver) throws ResourceException {
                return seqLMDriver.isMonitorTechnologySupported(monitorTechnology);
            }
        });
    }
    @Override
    public final boolean isZeroCalibrationNeeded() throws ResourceException {
        if (!isZeroCalibrationSupported()) {
            // With assertions enabled a caller that skipped the support check fails here;
            // otherwise the method quietly reports false.
            assert false : "Internal Sequel type does not support Zero Calibration\n" +
            "The device must allways be tested for isZeroCalibrationSupported()\n" +
            "before calling this method.";
            return false;
        }
        // Worked example: with the last calibration at 1000000 ms, calibration is reported as
        // needed once the clock passes 1600000 ms.
        if (lastDarkCurrentCalibrationTime + darkCurrentInterval <
                System.currentTimeMillis()) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public final boolean isZeroCalibrationSupported()
    throws ResourceException {
        return driverContainer.call(new DriverOperation<Boolean>() {
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
            @Override
            public Boolean call(SequelLMDriver seqLMDriver)
                    throws ResourceException {
                return seqLMDriver.isDarkCurrentCalibrationSupported();
            }
        });
    }
    @Override
    public final LuminanceValue measure() throws ResourceException {
        // The subclass hook runs first; an overdue dark current calibration only logs a warning
        // and does not stop the measurement.
        verifyDeviceCalibrationSelected();
        if (isZeroCalibrationSupported() && isZeroCalibrationNeeded()) {
            LogHelper.warn(
                    this,
                    "Dark Current Calibration needed!");
        }

        final MonitorTechnology monitorTechnology = getMonitorTechnology();
        // An unsupported technology is reported as an unchecked RuntimeException rather than a
        // ResourceException.
        if (!isMonitorTechnologySupported(monitorTechnology)) {
            throw new RuntimeException(getDeviceType() +
                    " does not support monitor technology " +
                    monitorTechnology);
        }
        return driverContainer.call(new DriverOperation<LuminanceValue>() {
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
            @Override
            public LuminanceValue call(SequelLMDriver seqLMDriver)
            throws ResourceException {
                // Up to three attempts with a three-second sleep after each rejected one; a
                // reading is kept only below 5000 candelas with non-NaN x and y, and after three
                // rejections the callback returns null. On non-USB settings the comm lease is held
                // through all attempts and sleeps.
                for (int i=0; i<3; i++) {
                  LuminanceValue lum = seqLMDriver.
                      measure(monitorTechnology);

                  if(lum.getCandelas() < 5000 &&
                          !Double.isNaN(lum.getX()) &&
                          !Double.isNaN(lum.getY())){
                     return lum;
                  }
                  System.err.println("Measured value is invalid. Retrying...");
                  ThreadHelper.uninterruptableSleep(3*1000);
                }
                return null;
            }
        });
    }
    @Override
    public final void performZeroCalibration() throws ResourceException {
        // Same guard as isZeroCalibrationNeeded: an assertion failure when enabled, otherwise a
        // silent return without calibrating.
        if (!isZeroCalibrationSupported()) {
            assert false : "Internal Sequel type does not support Zero Calibration\n" +
            "The device must allways be tested for isZeroCalibrationSupported()\n" +
            "before calling this method.";
            return;
        }

        doPerformDarkCurrentCalibration();
        // The timestamp is set only after the driver call returns, so a calibration that throws
        // leaves isZeroCalibrationNeeded unchanged.
        lastDarkCurrentCalibrationTime = System.currentTimeMillis();
    }
    @Override
    public final void resetDevice() {
        // Nothing to do on measured Sequel Luminance Meter!
    }
    @Override
    public final void setDistanceMode(DistanceMode distanceMode) {
        LogHelper.info(this, "AbstractSequelLuminanceMeter#setDistanceMode is not supported!");
        // USLM does not support distance mode changes.
    }
    @Override
    public String toString() {
        return String.
                format("AbstractSequelLuminanceMeter[super=%s, class=%s]",
                        super.toString(), getClass().getSimpleName());
    }    

    /**
     * Subclass check on the attached device; doCheckConnection consults it only once a calibrator
     * is present.
     */
    protected abstract boolean checkType() throws ResourceException;
    
    @Override
    protected final boolean doCheckConnection() {
        // Any ResourceException from either query counts as no connection instead of propagating
        // to the caller.
        try {
            if (!isAnyCalibratorPresent()) {
                return false;
            }
            return checkType();
        } catch (ResourceException e) {
            return false;
        }
    }
    @Override
    protected final Collection<DistanceMode> doGetSupportedDistanceModes() {
        // Only surface mode is reported, in line with setDistanceMode ignoring every requested
        // change.
        final Set<DistanceMode> modes = new HashSet<DistanceMode>();
        modes.add(DistanceMode.SURFACE);
        return modes;
    }
    @Override
    protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies()
    throws ResourceException {
        final Collection<MonitorTechnology> result = new HashSet<MonitorTechnology>();
        // One driver call per MonitorTechnology constant, each with its own comm lease on non-USB
        // settings.
        for (final MonitorTechnology monitorTechnology : MonitorTechnology.values()) {
            if (isMonitorTechnologySupported(monitorTechnology)) {
                result.add(monitorTechnology);
            }
        }
        return result;
    }
    protected final void doPerformDarkCurrentCalibration() throws ResourceException {
        driverContainer.call(new DriverOperation<Void>() {
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
            @Override
            public Void call(SequelLMDriver seqLMDriver)
                    throws ResourceException {
                seqLMDriver.performDarkCurrentCalibration();
                return null;
            }
        });
    }
    protected final DriverContainer getDriverContainer() {
        return driverContainer;
    }
    protected final long getLastCalibrationMilliSeconds() throws ResourceException {
        return driverContainer.call(new DriverOperation<Long>() {
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
            @Override
            public Long call(SequelLMDriver seqLMDriver) throws ResourceException {
                return seqLMDriver.getCalibrationTimeInMs();
            }
        }).longValue();
    }
    protected abstract SequelLMType getSequelLMType();
    /**
     * Asks the device itself for its type, without the open and unlocked checks, as opposed to
     * getSequelLMType, which each subclass declares.
     */
    protected final SequelLMType getSequelLMTypeFromDevice()
    throws ResourceException {
        return driverContainer.call(new DriverOperation<SequelLMType>() {
            @Override
            public boolean needsOpenDevice() {
                return false;
            }
            @Override
            public SequelLMType call(SequelLMDriver seqLMDriver)
                    throws ResourceException {
                return seqLMDriver.getSequelLMType();
            }
        });
    }
    @Override
    protected final void onMonitorColorTypeChanged() {
        // A change of monitor colour type or technology drops the subclass's selected calibration
        // after the base class has handled the change.
        super.onMonitorColorTypeChanged();
        resetSelectedCalibration();
    }
    @Override
    protected final void onMonitorTechnologyChanged() {
        super.onMonitorTechnologyChanged();
        resetSelectedCalibration();
    }
    /**
     * Empty hooks for subclasses that keep a selected device calibration; measure calls
     * verifyDeviceCalibrationSelected before anything else.
     */
    protected void resetSelectedCalibration() {
        // Do nothing here!
    }
    protected void verifyDeviceCalibrationSelected()
    throws ResourceException {
        // Do nothing here!
    }
    private DriverContainer createDriverContainer(CommSetting commSetting) {
        // Only SequelUsbSetting gets the USB container; every other setting, including serial and
        // offline ones, goes through the comm-leasing container.
        if (commSetting instanceof SequelUsbSetting) {
            return new DriverContainerUSB(commSetting);
        } else {
            return new DriverContainerComm(commSetting);
        }
    }
}
