package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Callable class for monitor detection.
 * 
 */
public class DDCCIMonitorDetectionCallable extends AbstractDeviceDetectionCallable<CommDeviceSetting> {

    /**
     * The lock is static and shared by all instances, so at most one DDC/CI detection runs at a
     * time. It is separate from the lock in DDCMonitorDetectionCallable.
     */
    private static Lock ddcciFindlock = new ReentrantLock();

    /**
     * Initializes a new instance of this class.
     * @param someCommSettingContainer The comm setting container to be used with this instance.
     * @param somePossibleDeviceSettingClasses A cross section of the found device settings.
     * @param someDetectionObserver The detection observer instance to be notified.
     */
    public DDCCIMonitorDetectionCallable(final CommSettingContainer someCommSettingContainer,
            final Collection<? extends Class<? extends CommDeviceSetting>> somePossibleDeviceSettingClasses,
            final DetectionObserver someDetectionObserver) {
        super(someCommSettingContainer, somePossibleDeviceSettingClasses, someDetectionObserver);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<CommDeviceSetting> doCall() throws NoDeviceFoundException {

        // uses detectDDCCIDeviceSettings instead of detectDeviceSetting in order to
        // have the monitor's screen bounds set
        return detectDDCCIDeviceSettings(getCommSetting());

    }

    /**
     * Detects DDC/CI device settings.
     * @param commSetting The comm setting to be used.
     * @return Set of detected device settings.
     * @throws NoDeviceFoundException if no device could be found.
     */
    protected final List<CommDeviceSetting> detectDDCCIDeviceSettings(final CommSetting commSetting)
            throws NoDeviceFoundException {

        // makes sure only one DDCCIMonitorDetectionCallable instance is running at a time
        ddcciFindlock.lock();

        try {
            // The candidate classes come from the factory, not from the classes given to the
            // constructor.
            List<Class<? extends MonitorSetting>> deviceSettingClassList = MonitorSettingFactory.createDdcciMonitorSetting();
            List<CommDeviceSetting> resultList = detectDeviceSetting(deviceSettingClassList, commSetting, true);
            for (CommDeviceSetting commDeviceSetting : resultList) {
                // Every monitor result gets the screen rectangle supplied with the comm setting.
                // Non-monitor results are caught only when assertions are enabled.
                if (commDeviceSetting instanceof MonitorSetting) {
                    ((MonitorSetting) commDeviceSetting).setScreenBounds(commSetting.getSuppliedScreenRectangle());
                } else {
                    assert (false) : "DDCCIMonitorDetectionCallable found a " + commDeviceSetting;
                }
            }
            return resultList;
        } finally {
            // Unlocking in finally also releases the lock when detection throws. The thread is
            // then renamed "free".
            ddcciFindlock.unlock();
            Thread.currentThread().setName("free");
        }

    }

}
