package com.garrolor.dt.mdev.sequel.driver.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.sequel.driver.java.SequelCalibrationData;

/**
 * Driver contract for a Sequel light-measuring device. Most calls declare ResourceException for
 * failed communication with the device.
 */
public interface SequelLMDriver {
        
    Comm getComm();
    void setComm(Comm comm);
    
    String getSerialNumber()  throws ResourceException;;
    
    /**
     * <p>Returns an array of available calibrations for the device.</p>
     * 
     * @return array of all available calibrations for the device
     * 
     * @throws ResourceException if communication to calibrator fails
     */
    SequelCalibrationData[] getAvailableCalibrations()  throws ResourceException;;
    
    /**
     * <p>Returns the currently active calibration.</p>
     * 
     * @return currently active calibration
     * 
     * @throws ResourceException if communication to calibrator fails
     */
    SequelCalibrationID getActiveCalibrationID()  throws ResourceException;;
    
    /**
     * <p>Selects one of the available calibrations as active calibration.</p>
     * 
     * @param sequelCalID the calibration to activate
     * 
     * @throws ResourceException if communication to calibrator fails
     */
    
    void selectCalibration(SequelCalibrationID sequelCalID) throws ResourceException;;
    
    /**
     * RuntimeException is unchecked, so listing it documents it but does not force callers to
     * catch it.
     */
    LuminanceValue measure(MonitorTechnology monitorTechnology) throws ResourceException, RuntimeException;
    
    /**
     * May throw, unlike isAnyCalibratorPresent, which declares no checked exception.
     */
    boolean isColorDevice() throws ResourceException;
    
    /**
     * <p>Checks if any supported device is connected that allows calibration.</p>
     * 
     * @return <code>true</code> if any supported device is connected
     */
    boolean isAnyCalibratorPresent();
    
    /**
     * Both verify calls return nothing, so a failed check can only be reported by throwing.
     */
    void verifyMDevIsOpen() throws ResourceException;
    
    void verifyMDevIsUnlocked() throws ResourceException;
    
    boolean isMonitorTechnologySupported(MonitorTechnology monitorTechnology) throws ResourceException;
    
    /**
     * Identifies the Sequel device.
     * 
     * @return the Sequel device type
     * @throws ResourceException if communication to calibrator fails
     */
    SequelLMType getSequelLMType() throws ResourceException;
    
    long getCalibrationTimeInMs() throws ResourceException;
    
    /**
     * Even this capability query declares ResourceException, so callers must handle it before
     * deciding whether to perform the calibration.
     */
    boolean isDarkCurrentCalibrationSupported() throws ResourceException;
    
    void performDarkCurrentCalibration() throws ResourceException;
    
    void setIntegrationTime(double integrationTime) throws ResourceException;
        
}
