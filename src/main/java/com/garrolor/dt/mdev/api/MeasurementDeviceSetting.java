/*
 * Persistent setting for a measurement device, adding a lazily set timestamp used to order
 * settings. It also builds a display name from the comm port or the offline state.
 */
package com.garrolor.dt.mdev.api;

import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.ProvidedSerialPortSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.logging.LogHelper;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public abstract class MeasurementDeviceSetting extends CommDeviceSetting {
   private static final long serialVersionUID = 1L;
   private Long timeStamp;

   protected MeasurementDeviceSetting( Class<? extends MeasurementDevice> commDeviceClass ) {
      super( commDeviceClass );
   }

   @Override
   public final ProvidedSerialPortSetting createProvidedCommPortSetting() {
      LogHelper.warn( this, "MeasurementDeviceSetting#createProvidedSerialPort returns null!" );
      // Logs a warning and always returns null; there is no serial port setting for this type.
      return null;
   }

   @Transient
   public final MeasurementDevice getMDev() {
      return (MeasurementDevice) super.getDevice();
   }

   public Long getTimeStamp() {
      // The first read stamps the current time, so a setting that was never stamped is dated by
      // when it is first read, not by when it was created.
      if (timeStamp == null) {
         timeStamp = System.currentTimeMillis();
      }
      return timeStamp;
   }

   @Override
   @Transient
   public final boolean isBusModeUsed() {
      return false;
   }

   @Override
   public String toString() {
      // Reads the field directly, so an unstamped setting prints null and toString does not set
      // the stamp.
      return String.format( "[%s, timeStamp=%s]", super.toString(), timeStamp );
   }

   public final void updateTimeStamp() {
      timeStamp = System.currentTimeMillis();
   }

   @Override
   protected final String generateDeviceName() {
      String commString = "";
      // A null comm setting and an offline one both give "(offline)". Otherwise the name reads
      // "<class simple name> at <port name>".
      if ((getCommSetting() != null) && !(getCommSetting() instanceof OfflineCommSetting)) {
         commString = "at " + getCommSetting().getPortName();
      } else {
         commString = "(offline)";
      }
      return String.format( "%s %s", getDeviceClass().getSimpleName(), commString );
   }

   protected void setTimeStamp( Long timeStamp ) {
      this.timeStamp = timeStamp;
   }
}
