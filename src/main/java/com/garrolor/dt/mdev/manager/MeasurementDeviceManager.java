package com.garrolor.dt.mdev.manager;

import com.garrolor.dt.commdevice.api.CommDeviceManager;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;

import java.util.NoSuchElementException;

/**
 * Manages {@link MeasurementDevice} objects.
 * There is one <b>current</b> {@link MeasurementDevice} used by default obtained via {@link #getMeasurementDevice()}.
 * {@link MeasurementDevice}s are external devices like an LXPlus or CA210.
 * They can be configured to communicate with the computer via a {@link CommDevice}.
 */
public interface MeasurementDeviceManager extends CommDeviceManager<MeasurementDevice, MeasurementDeviceSetting> {

    /**
     * 
     * Returns the {@link MeasurementDevice} which was selected as the default by the user.
     * Can be null if no {@link MeasurementDevice} is present.
     * @return the default {@link MeasurementDevice}.
     */
    MeasurementDevice getMeasurementDevice();
    
    
    
    /**
     * Returns a {@link MeasurementDevice} by the specified id. 
     * @param id The id of requested {@link MeasurementDevice}.
     * @return A {@link MeasurementDevice}.
     * @throws NoSuchElementException If no {@link MeasurementDevice} by the specified id is available.
     */
    MeasurementDevice getMeasurementDeviceById(Long id) throws NoSuchElementException;
        

    /**
     * Starts the manager.
     */
    void start();

}
