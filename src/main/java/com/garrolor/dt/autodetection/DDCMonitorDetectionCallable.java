package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Callable class for monitor detection.
 * 
 */
public class DDCMonitorDetectionCallable extends AbstractDeviceDetectionCallable<CommDeviceSetting> {

    /** A mutex lock for scanning monitoring devices. */
    private static Lock ddcFindlock = new ReentrantLock();

    /**
     * Initializes a new instance of this class.
     * @param someCommSettingContainer The comm setting container to be used with this instance.
     * @param somePossibleDeviceSettingClasses A cross section of the found device settings.
     * @param someDetectionObserver The detection observer instance to be notified.
     */
    public DDCMonitorDetectionCallable(final CommSettingContainer someCommSettingContainer,
            final Collection<? extends Class<? extends CommDeviceSetting>> somePossibleDeviceSettingClasses,
            final DetectionObserver someDetectionObserver) {
        super(someCommSettingContainer, somePossibleDeviceSettingClasses, someDetectionObserver);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final List<CommDeviceSetting> doCall() throws NoDeviceFoundException {

        return detectDDCDeviceSettings(getCommSetting());

    }

    /**
     * Detects DDC device settings.
     * @param commSetting The comm setting to be used.
     * @return Set of detected device settings.
     * @throws NoDeviceFoundException if no device could be found.
     */
    protected final List<CommDeviceSetting> detectDDCDeviceSettings(final CommSetting commSetting)
            throws NoDeviceFoundException {

        // makes sure only one DDCMonitorDetectionCallable instance is running at a time
        ddcFindlock.lock();

        try {

            // The thread carries the comm setting's name while detecting and is renamed "free" in
            // the finally block below.
            setThreadName(commSetting);

            EDIData edid;

            try {
                // probe for EDID
                DDC ddc = (DDC) CommManagerFactory.getCommManager().leaseComm(commSetting, false);
                try {
                    edid = new EDIData(ddc.readEdid((byte) -96));
                    LogHelper.debug(this, "Read EDID:\n%s", edid);
                } catch (ResourceException ex) {
                    // A failed EDID read and a failed lease both end as NoDeviceFoundException
                    // with the cause kept, so no device classes are tried.
                    throw new NoDeviceFoundException("No device found at comm " + commSetting, ex);
                } finally {
                    CommManagerFactory.getCommManager().releaseComm(ddc);
                }
            } catch (ResourceException ex) {
                throw new NoDeviceFoundException("Could not lease comm", ex);
            }

            // The candidate monitor classes are chosen from the EDID just read, not from the
            // classes passed to the constructor.
            List<Class<? extends MonitorSetting>> deviceSettingClassList = MonitorSettingFactory
                    .createMonitorSetting(edid);
            List<CommDeviceSetting> resultList = detectDeviceSetting(deviceSettingClassList, commSetting, true);
            for (CommDeviceSetting commDeviceSetting : resultList) {
                // Every monitor result gets the screen rectangle supplied with the comm setting.
                // Non-monitor results are caught only when assertions are enabled.
                if (commDeviceSetting instanceof MonitorSetting) {
                    ((MonitorSetting) commDeviceSetting).setScreenBounds(commSetting.getSuppliedScreenRectangle());
                } else {
                    assert (false) : "DDCMonitorDetectionCallable found a " + commDeviceSetting;
                }
            }
            return resultList;
        } finally {
            // Unlocking in finally means a thrown NoDeviceFoundException never leaves other DDC
            // detections blocked.
            ddcFindlock.unlock();
            Thread.currentThread().setName("free");
        }

    }

}
