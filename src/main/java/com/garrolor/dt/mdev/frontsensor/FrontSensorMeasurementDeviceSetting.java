/*
 * Builds the device setting for a front sensor around a luminance measurement provider. Its comm
 * setting is a private CommSetting on the offline comm class. In that comm setting the port name,
 * physical id, description and comm type all equal the provider's name, and it supplies no display
 * number or screen rectangle. The entity metadata marks the setting as non-persistent. It lists no
 * supported comm setting classes, passes comm settings through unchanged, and depends on a comm
 * device exactly when the provider reports a dependency on that device's id.
 */
package com.garrolor.dt.mdev.frontsensor;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineComm;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.dao.EntityMetaData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.measurement.LuminanceValueMeasurementProvider;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Transient;

@EntityMetaData(persistentEntity = false)
public class FrontSensorMeasurementDeviceSetting extends MeasurementDeviceSetting {
    
    /**
     * Every port attribute returns the single name given at construction.
     */
    private static class FrontSensorCommSetting extends CommSetting {
        
        private final String portName;

        
        protected FrontSensorCommSetting(String portName) {
            super(OfflineComm.class);
            this.portName = portName;
        }
        
        @Override
        public final String getPhysicalPortId() {
            return portName;
        }
        
        @Override
        public String getPortDescription() {
            return getPortName();
        }
        
        @Override
        public final String getPortName() {
            return portName;
        }
        
        @Override
        public final DisplayNumber getSuppliedDisplayNumber() {
            return null;
        }
        
        @Override
        public final Rectangle getSuppliedScreenRectangle() {
            return null;
        }
        
        @Override
        public final boolean isDisplayNumberProvider() {
            return false;
        }
        
        /**
         * Returns the port name as the comm type.
         */
        @Override
        public String getCommType() {
            return portName;
        }
    }

    private final LuminanceValueMeasurementProvider measurementProvider;


    /**
     * @param measurementProvider A measurementProvider
     */
    public FrontSensorMeasurementDeviceSetting(LuminanceValueMeasurementProvider measurementProvider) {
        super(FrontSensorMeasurementDevice.class);
        this.measurementProvider = measurementProvider;
        // The comm setting is created during construction from the provider name, so a null
        // provider fails at this call.
        setCommSetting(new FrontSensorCommSetting(measurementProvider.getProviderName()));
    }
    
    public final LuminanceValueMeasurementProvider getMeasurementProvider() {
        return measurementProvider;
    
    }

    @Override
    @Transient
    public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
        // A new empty list on each call.
        List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
        return resultList;
    }


    @Override
    @Transient
    public boolean isDependingOn(CommDeviceSetting commDeviceSetting) {
        // The decision is left to the provider, which is given only the comm device's id.
        return getMeasurementProvider().isDependingOn(commDeviceSetting.getDeviceId());
    }

    @Override
    protected final CommSetting adaptCommSetting(CommSetting setting) {
        return setting;
    }

}
