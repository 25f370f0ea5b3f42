package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.io.ReadWritable;
import com.garrolor.dt.commons.lang.ValueEquals;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;

/**
 * LutIdentifier contains all necessary data and methods for identifying a Lut of a monitor without
 * to know it the type or a specific interface. The constructors must be defined in the implementing
 * classes.
 */
public interface LutIdentifier extends ValueEquals {
    /**
     * activates this lut. It marks this LUT as active and erase previous active Lut that is placed
     * at same storage position
     * 
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public void activate() throws ResourceException;

    /**
     * Delete this Lut and notifies the interested application components
     * 
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public void delete() throws ResourceException;

    /**
     * Returns the backlight value this lut was optimized for.
     * 
     * @return the backlight register value
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public Long getBacklightRegisterValue() throws ResourceException;

    /**
     * returns Gamma transform data type (TGAM, WGAMMA, OFFSET..)
     * 
     * @return the gamma transform data type.
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    GammaModelData getGammaModelData() throws ResourceException;
    
    /**
     * Unlike most getters here, this declares no ResourceException, so implementations must answer
     * without a checked resource failure.
     */
    LuminanceCorrectionState getLuminanceCorrectionState();
    
    /**
     * @return false, if the LUT is disable they can't be enabled.
     */
    boolean isLuminanceCorrectionEnabled();

    /**
     * @return unique number of this GCT.
     */
    LutNumber getLutNumber();

    /**
     * @return the unique identifer of the monitor this LUT belongs to.
     */
    public String getMonitorDeviceId();

    /**
     * Returns a copy of the raw data of this LUT.
     * 
     * @return the raw data
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public byte[] getRawData() throws ResourceException;

    /**
     * returns the storage position of this LUT
     * 
     * @return the storage position of this LUT
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public Long getStoragePosition() throws ResourceException;

    /**
     * returns true: if this LUT is marked as active
     * 
     * @return true, if this LUT is marked as active
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public boolean isActive() throws ResourceException;

    /**
     * @return if this LUT can be calibrated depending on its type.
     */
    public boolean isCalibratable();

    /**
     * @return <code>true</code> if LUT can be locked, therefore
     *         {@link #setLocked(boolean)} will not throw
     *         an {@link UnsupportedOperationException}
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public boolean isLockable() throws ResourceException;

    /**
     * returns locking state of LUT
     * 
     * @return true: if this LUT is locked against modifications
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public boolean isLocked() throws ResourceException;
    
    /**
     * Returns a readwritable containing information about lock state.
     * If no support for readwritable is given null is returned
     * 
     * @return a readwritable to lock a LUT
     */
    public default ReadWritable<Boolean, Void> getLockReadWritable(){
        // This is the default for implementations without read-writable lock support, so callers
        // must handle null. Such callers can use isLockable, isLocked and setLocked instead.
        // Overriding implementations return a read-writable whose Boolean value is the lock state.
        return null;
    }

    /**
     * returns <code>true</code> if this LUTIdentifier supports stored LUT deletion
     * 
     * @return <code>true</code>: if this LUTIdentifier supports stored deletion
     */
    public boolean isLutDeletionSupported();

    /**
     * matches the data of this GCTIdentifier with the data that are set to the display hardware.
     * 
     * @return true: if this LUT was active while this method call
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public boolean isMatching(final GammaModelData gammaModelData) throws ResourceException;

    /**
     * @return true, if Lut can be programmed onto the hardware.
     */
    public boolean isValid() throws ResourceException;

    /**
     * programs this LUT on the display. It is on top to the programming the operation marks this LUT
     * as active and erase previous active Lut that is placed at same storage position
     * 
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public void prog() throws ResourceException;

    /**
     * Activates lut that is identified by this identifier. This action leads to a lut replacement at
     * monitor. Works only with monitors that support store operation.
     * 
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public void progActivation() throws ResourceException;

    /**
     * set the {@link GammaModelData} that contains parameters for gamma transformation.
     * 
     * @param gammaModelData
     *            the gamma model data
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public void setGammaModelData(final GammaModelData gammaModelData) throws ResourceException;

    /**
     * Locks or unlocks a LUT (some types actually only utilize locking). It should be kept in mind
     * that a LUTIdentifier may not support locking.
     * 
     * @param isLocked
     *            whether LUT shall be locked or not.
     * @throws ResourceException
     *             thrown when a problem occurs
     * @throws UnsupportedOperationException
     *             thrown if LUT does not support locking.
     */
    public void setLocked(final boolean isLocked) throws ResourceException, UnsupportedOperationException;

    /**
     * sets raw data for this Lut indentifier. The method parses the data and sets the underlying
     * implementation values. Therefore method it can be odd that some raw data are lost or changed!
     * 
     * @param rawData
     *            the data that is connected with this Lut by callng {@link #getRawData()} the data
     *            should be in Lut format api
     * @throws Exception
     *             error when parsing GCT data and LUT type is gamma.
     */
    public void setRawData(final byte[] rawData) throws Exception;

    /**
     * sets the LUT's storage place 
     * 
     * @param storagePosition Value that describes where a LUT is stored in the LUT storage memory
     * @throws OutOfRangeException
     *             thrown when position is negative
     * @throws ResourceException
     *             thrown when a problem occurs
     */
    public void setStoragePosition(final Long storagePosition) throws OutOfRangeException, ResourceException;

}
