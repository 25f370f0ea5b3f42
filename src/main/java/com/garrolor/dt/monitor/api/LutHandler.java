package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * This interface provides methods which are necessary to handle LUT's.
 * Gamma correction tables (GCT's) are normally implemented as <em>LUT's</em>.
 * For this reason gamma tables and <em>LUT's</em> are used synonymously within the
 * source code.
 *
 * @see Monitor
 * @see #enableGct(LookUpTable)
 * @see #enableGct(GammaModel)
 * @see #disableGct()
 */
public interface LutHandler {

	/**
	 * Sets the <code>LutNumber</code> for future calculation and display and if specified also stores it permanently.
	 * 
	 * @param lutNumber the <code>LutNumber</code> to be activated
	 * @param progActivation <code>true</code> if the new selection should be set as default.
	 * 
	 * @throws IllegalArgumentException if the specified LutNumber is not supported by the monitor
	 * @throws ResourceException if communication to monitor failed.
	 */
	void setActiveLutNumber(LutNumber lutNumber, boolean progActivation) throws ResourceException;

	/**
	 * Disables the monitor hardware-gamma.
	 * Turns off the local monitor hardware gamma correction.
	 * This has the side effect that any monitor hardware gamma correction table (GCT)
	 * which is eventually active will be disabled. The disable action is
	 * not stored into the monitor persistent memory.
	 * The returned identifier can be stored somewhere to be used in
	 * combination with the <code>setActiveLutNumber()</code> method.
	 * 
	 * @return the active digital gamma correction identifier
	 * 
	 * @throws ResourceException if something went wrong on device level.
	 * @see LutIdentifier
	 * @see LutHandler#setActiveLutNumber(LutNumber, boolean)
	 */
	LutIdentifier disableGct() throws ResourceException;

	/**
	 * Use the specified gamma model to calculate a LUT and program it into the first
	 * virtual LUT.<br>
	 * The first LUT will also be activated immediately.
	 * 
	 * @param gammaModel the gamma model to use
	 * 
	 * @throws ResourceException if something went wrong on device level.
	 * @throws FunctionException if calculating the LUT failed.
	 * @throws EnableGctException if the LUT could not be programmed.
	 * 
	 * @see GammaModel
	 * @see LutHandler#setActiveLutNumber(LutNumber, boolean)
	 * @see LutIdentifier#isCalibratable()
	 */
	void enableGct(GammaModel gammaModel) throws ResourceException, FunctionException, EnableGctException;

	/**
	 * Programs the specified LUT into the first virtual LUT.<br>
	 * The first LUT will also be activated immediately.
	 * 
	 * @param lut the <code>LookUpTable</code> to be used
	 * 
	 * @throws ResourceException if something went wrong on device level
	 * @throws FunctionException if creating the hardware-LUT failed.
	 * @see LutHandler#setActiveLutNumber(LutNumber, boolean)
	 */
	void enableGct(LookUpTable lut) throws ResourceException, FunctionException;

	/**
	 * This either erases all currently supported LUTs at once with a proprietary method.<br>
	 * This has the advantage that multiple LUTs can be erased simultaneously or as fast as possible.<br>
	 * <br>
	 * If this method is not supported by the device, then this methods does a no-op.<br>
	 * 
	 * @throws ResourceException if communication with the monitor fails.
	 * 
	 * @see #isEraseAllLutsSupported()
	 */
	void eraseAllLuts() throws ResourceException;

	/**
	 * Returns the monitor GCT format.
	 * 
	 * @return the monitor GCT format
	 * @throws ResourceException if retrieving the GCT format from the hardware
	 *  failed
	 *  
	 * @see GctFormat
	 */
	GctFormat getGctFormat() throws ResourceException;

	/**
	 * Returns the active <code>LutIdentifier</code>.
	 * 
	 * @return the active <code>LutIdentifier</code>.
	 *    If gamma correction is disabled the returned <code>LutIdentifier</code> refers to the last active LUT, anyway.
	 * 
	 * @throws ResourceException if communication to monitor failed.
	 */
	LutIdentifier getActiveLutIdentifier() throws ResourceException;

	/**
	 * Returns all defined <code>LutIdentifier</code>s.
	 * 
	 * @return all defined <code>LutIdentifier</code>s.
	 *    If you want to get a list of only all <em>valid</em> <code>LutIdentifier</code>s, use <code>getValidLutIdentifiers()</code> instead.
	 *    
	 * @throws ResourceException if communication to monitor failed.
	 * @see #getValidLutIdentifiers()
	 */
	List<? extends LutIdentifier> getLutIdentifiers() throws ResourceException;

	/**
	 * Returns <code>LutIdentifier</code>s which this monitor has currently programmed into its hardware LUTs.
	 * The returned list will contain exactly one <code>LutIdentifier</code> for every hardware LUT that is currently programmed in the monitor.
	 * The LutIdentifiers in this List is assumed to be stable while the monitor is operating.
	 * 
	 * @return A <code>List</code> of all <em>valid</em> (and defined) <code>LutIdentifier</code>s.
	 *    If you want to get a list of all defined <code>LutIdentifier</code>s, use <code>getLutIdentifiers()</code> instead.
	 * 
	 * @throws ResourceException if communication to monitor failed.
	 * 
	 * @see #getLutIdentifiers()
	 */
	List<? extends LutIdentifier> getValidLutIdentifiers() throws ResourceException;

	/**
	 * Returns the <code>LutIdentifier</code> for the specified
	 * <code>LutNumber</code>.
	 * 
	 * @param lutNumber the number of the LUT the <code>LutIdentifier</code> must be returned for.
	 * 
	 * @return the actual <code>LutIdentifier</code> for the specified <code>LutNumber</code>.<br>
	 *    If you want to get a list of all <code>LutIdentifier</code>s, use <code>getLutIdentifiers()</code>.
	 *    
	 * @throws ResourceException if communication to monitor failed.
	 * 
	 * @see #getLutIdentifiers()
	 */
	LutIdentifier getLutIdentifier(LutNumber lutNumber) throws ResourceException, NoSuchElementException;

	/**
	 * Returns <code>true</code> if the monitor supports disabling the internal GCT ({@link #disableGct()}).<br>
	 * If this method returns <code>false</code>, then {@link #disableGct()} is a no-op.
	 * 
	 * @return <code>true</code> if the monitor supports disabling the internal GCT ({@link #disableGct()}).
	 */
	boolean isDisableGctSupported();

	/**
	 * Eventually returns true if the monitor supports erasing all of it's LUT data at once ({@link #eraseAllLuts()}).<br>
	 * If this method returns <code>false</code>, then {@link #eraseAllLuts()} is a no-op or can be simulated with {@link #enableGct(LookUpTable)} using an unitary LUT.
	 * 
	 * @return <code>true</code> if the monitor supports erasing all of it's LUT data at once
	 * 
	 * @throws ResourceException if something went wrong on device level
	 * 
	 * @see #enableGct(LookUpTable)
	 * @see #eraseAllLuts()
	 */
	boolean isEraseAllLutsSupported() throws ResourceException;

	/**
	 * Programs the current LUT selection into the monitor.
	 * 
	 * @throws ResourceException if something went wrong on device level
	 * @see #setActiveLutNumber(LutNumber, boolean)
	 */
	void programCurrentLutSelection() throws ResourceException;

	/**
	 * Resets the cached {@link LutIdentifier}s, so they are calculated again on the next call of {@link #getLutIdentifiers()}.
	 */
	void resetCachedLutIdentifiers();

}
