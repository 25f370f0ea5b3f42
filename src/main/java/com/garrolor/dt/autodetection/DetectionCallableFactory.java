package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.usb.AbstractUsbSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import java.util.Collection;

/**
 * Returns a correct monitor detection instance depending on the actually supplied comm interface, namely DDC, DDC-CI or USB.
 * 
 */
public final class DetectionCallableFactory {

    /**
     * Initializes a new instance of this class. Not public since this is a utility class.
     */
    private DetectionCallableFactory() {
        // nothing to do here
    }

    /**
     * Returns a suitable call per CommSetting.
     * @param commSetting The CommSetting.
     * @param possibleDeviceSettingClassList A guide list for deciding the returned callable type.
     * @param detectionObserver The {@link DetectionObserver} to use.
     * @return A suitable callable instance.
     */
    public static DeviceDetectionCallable create(final CommSettingContainer commSetting,
            final Collection<? extends Class<? extends CommDeviceSetting>> possibleDeviceSettingClassList,
            final DetectionObserver detectionObserver) {

        if (AbstractDeviceDetectionCallable.containsMonitorSetting(possibleDeviceSettingClassList)) {
            if (commSetting.getCommSetting() instanceof DDCSetting) {
                return new DDCMonitorDetectionCallable(commSetting, possibleDeviceSettingClassList, detectionObserver);
            } else if (commSetting.getCommSetting() instanceof AbstractUsbSetting) {
                return new UsbDeviceDetectionCallable(commSetting, possibleDeviceSettingClassList, detectionObserver);
            }
        }
        return new CommonDeviceDetectionCallable(commSetting, possibleDeviceSettingClassList, detectionObserver);

    }

    /**
     * Returns a suitable call per CommSetting. For monitor detection on a DDC comm setting this returns a DDC-CI callable.
     * @param commSetting The CommSetting.
     * @param possibleDeviceSettingClassList A guide list for deciding the returned callable type.
     * @param detectionObserver The {@link DetectionObserver} to use.
     * @return A suitable callable instance.
     */
    public static DeviceDetectionCallable createDdcciCallable(final CommSettingContainer commSetting,
            final Collection<? extends Class<? extends CommDeviceSetting>> possibleDeviceSettingClassList,
            final DetectionObserver detectionObserver) {

        if (AbstractDeviceDetectionCallable.containsMonitorSetting(possibleDeviceSettingClassList)
                && commSetting.getCommSetting() instanceof DDCSetting) {
            return new DDCCIMonitorDetectionCallable(commSetting, possibleDeviceSettingClassList, detectionObserver);
        }
        return new CommonDeviceDetectionCallable(commSetting, possibleDeviceSettingClassList, detectionObserver);

    }
}
