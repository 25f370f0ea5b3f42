/*
 * Device class for the SMD21516 model, built on AbstractSmd2151x. It reports a fixed device type
 * and the single LCD type it expects to the base class. It has no flash access and ignores
 * requests to program LUT calculation data.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21516;

import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.api.AbstractSmd2151x;

/**
 * The Smd21516.
 * 
 * 
 */
public class Smd21516 extends AbstractSmd2151x {
    
    /**
     * Standard constructor.
     * 
     * @param commDeviceSetting
     *            the PersitenceManager Snapshot.
     */
    public Smd21516(final Smd21516Setting commDeviceSetting) {
        // The setting object is handed unchanged to the base class.
        super(commDeviceSetting);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getDeviceType() {
        // Fixed type string, independent of any data read from the device.
        return "SMD21516";
    }

    /**
     * One-element array, so only the SMD21516 type is expected.
     */
    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
        return new EizoDtSingleModeLcdType[] { EizoDtSingleModeLcdType.SMD21516 };
    }

    /**
     * Always null, so this model has no FlashAccess object.
     */
    @Override
    protected FlashAccess createFlashAccess() throws ResourceException {
        return null;
    }
    
    /**
     * Empty body: the calibration data is accepted and ignored, and no exception is thrown.
     */
    @Override
    protected void programLutCalculationData(CalibrationData calibrationData) throws ResourceException {
    }

}
