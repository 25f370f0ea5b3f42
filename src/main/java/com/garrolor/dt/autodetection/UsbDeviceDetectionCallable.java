package com.garrolor.dt.autodetection;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class provides a detection callable for the detection of devices which are connectable via USB.
 *
 * @see AbstractDeviceDetectionCallable
 */
public class UsbDeviceDetectionCallable extends AbstractDeviceDetectionCallable<CommDeviceSetting> {

   /** Serializes the USB detections of all instances. */
   private static Lock LOCK = new ReentrantLock();

   
   /**
    * Constructor for the detection callable.
    *
    * @param commSetting                    The container of the comm setting to detect the devices from.
    * @param possibleDeviceSettingList      The list of possible device {@link CommDeviceSetting} classes to detect.
    * @param observer                       The observer to report to.
    */
   public UsbDeviceDetectionCallable(CommSettingContainer commSetting, Collection<? extends Class<? extends CommDeviceSetting>> possibleDeviceSettingList, DetectionObserver observer) {
      super(commSetting, possibleDeviceSettingList, observer);
   }
   
   
   @Override
   protected final List<CommDeviceSetting> doCall() throws NoDeviceFoundException {
      // A static lock, so only one USB detection runs at a time across all instances; a second
      // caller blocks until the running detection finishes.
      LOCK.lock();
      try {
         return this.detectDeviceSetting(this.getDeviceSettingClassList(), this.getCommSetting());
      }
      finally {
         // Unlocked in finally so that a NoDeviceFoundException or runtime failure never leaves
         // the lock held, which would stall every later USB detection.
         LOCK.unlock();
      }
   }
   
}
