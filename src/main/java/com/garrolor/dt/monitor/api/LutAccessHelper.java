package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This is a very small helper class to preserve our system from codebase-infections ;)
 */
public final class LutAccessHelper
{
	/**
	 * Private constructor: the class only holds static helpers and is never instantiated.
	 */
	private LutAccessHelper()
	{
	}
	
	/**
	 * Disables the monitor hardware-gamma.<br>
	 * No-op if the monitor doesn't support GCT.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return the LUT identifier of the active LUT, <code>null</code> if the monitor has no <code>LutHandler</code>.
	 * 
	 * @throws ResourceException if something went wrong on device level.
	 * @see LutHandler#disableGct()
	 */
	public static final LutIdentifier disableGct( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// Returns null when there is no handler, so callers that keep the identifier for a later
		// setActiveLutNumber must check for null first.
		return ( lutHandler == null ) ? null : lutHandler.disableGct();
	}
	
	/**
	 * Use the specified gamma model to calculate a LUT and program it into the first
	 * virtual LUT.<br>
	 * The first LUT will also be activated immediately.<br>
	 * No-op if the monitor doesn't support GCT.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * @param gammaModel the gamma model to use
	 * 
	 * @throws ResourceException if something went wrong on device level.
	 * @throws FunctionException if calculating the LUT failed.
	 * @throws EnableGctException if something went wrong programming the LUT.
	 * @see LutHandler#enableGct(GammaModel)
	 */
	public static final void enableGct( Monitor monitor, GammaModel gammaModel ) throws ResourceException, FunctionException, EnableGctException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// Without a handler this returns silently: the gamma model is never evaluated, so neither
		// FunctionException nor EnableGctException can occur.
		if( lutHandler == null )
			return;
		
		lutHandler.enableGct( gammaModel );
	}
	
	/**
	 * Programs the specified LUT into the first virtual LUT.<br>
	 * The first LUT will also be activated immediately.<br>
	 * No-op if the monitor doesn't support GCT.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * @param lut the <code>LookUpTable</code> to be used
	 * 
	 * @throws ResourceException if something went wrong on device level
	 * @throws FunctionException if creating the hardware-LUT failed.
	 * @see LutHandler#enableGct(LookUpTable)
	 */
	public static final void enableGct( Monitor monitor, LookUpTable lut ) throws ResourceException, FunctionException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// Without a handler the LUT is ignored and no FunctionException can occur.
		if( lutHandler == null )
			return;
		
		lutHandler.enableGct( lut );
	}
	
	/**
	 * This either erases all currently supported LUTs at once with a proprietary method.<br>
	 * This has the advantage that multiple LUTs can be erased simultaneously.<br>
	 * <br>
	 * If this method is not supported by the device, then this methods does a no-op.<br>
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @throws ResourceException if communication with the monitor fails.
	 * 
	 * @see #isEraseAllLutsSupported(Monitor)
	 * @see LutHandler#eraseAllLuts()
	 */
	public static final void eraseAllLuts( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// No handler means no-op, the same outcome as a handler that does not support erasing all
		// LUTs.
		if( lutHandler == null )
			return;
		
		lutHandler.eraseAllLuts();
	}
	
	/**
	 * Returns the active <code>LutIdentifier</code>.<br>
	 * This method uses <code>LutHandler.getActiveLutIdentifier()</code> internally.<br>
	 * This means that values of this <code>LutIdentifier</code> can be outdated (for example the measures if the gray backlight generator is activated or not!), so DON'T rely on it completely!<br>
	 * This method should be only for convenience and should never replace a careful check of the monitor states!<br>
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return the active <code>LutIdentifier</code>, <code>null</code> if the monitor has no <code>LutHandler</code>.<br>
	 *    If gamma correction is disabled the returned <code>LutIdentifier</code> refers to the last active LUT, anyway.
	 * 
	 * @throws ResourceException if communication to monitor failed.
	 * 
	 * @see LutHandler#getActiveLutIdentifier()
	 */
	public static final LutIdentifier getActiveLutIdentifier( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// Null when there is no handler; the handler's own result may still refer to the last
		// active LUT while gamma correction is disabled.
		return ( lutHandler == null ) ? null : lutHandler.getActiveLutIdentifier();
	}
	
	/**
	 * Returns the active <code>LutNumber</code>.<br>
	 * Returns <code>LutNumber.DISABLED_LUTNUMBER</code> if the monitor has no <code>LutHandler</code> or no active <code>LutIdentifier</code>.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return the currently active <code>LutNumber</code>
	 * 
	 * @throws ResourceException if communication to monitor failed.
	 * 
	 * @see #getActiveLutIdentifier(Monitor)
	 * @see LutIdentifier#getLutNumber()
	 */
	public static final LutNumber getActiveLutNumber( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// No handler and a handler without an active identifier both give DISABLED_LUTNUMBER, so
		// callers cannot tell the two cases apart.
		if( lutHandler == null )
			return LutNumber.DISABLED_LUTNUMBER;
		
		LutIdentifier	activeLutIdentifier	= lutHandler.getActiveLutIdentifier();
		
		return ( activeLutIdentifier != null ) ? activeLutIdentifier.getLutNumber() : LutNumber.DISABLED_LUTNUMBER;
	}
	
	/**
	 * Returns the <code>LutIdentifier</code> for the specified <code>LutNumber</code>.<br>
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @param lutNumber the number of the LUT the <code>LutIdentifier</code> must be returned for.
	 * 
	 * @return the actual <code>LutIdentifier</code> for the specified <code>LutNumber</code>.<br>
	 *    If you want to get a list of all <code>LutIdentifier</code>s, use <code>getLutIdentifiers()</code>.
	 *    
	 * @throws ResourceException if communication to monitor failed.
	 * @throws NoSuchElementException if the monitor supports no LUTs
	 * 
	 * @see #getLutIdentifiers(Monitor)
	 * @see LutHandler#getLutIdentifier(LutNumber)
	 */
	public static final LutIdentifier getLutIdentifier( Monitor monitor, LutNumber lutNumber ) throws ResourceException, NoSuchElementException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// Unlike the other helpers, this one throws instead of returning a fallback, because there
		// is no identifier that could stand for a missing LUT.
		if( lutHandler == null )
			throw new NoSuchElementException( "No LUTs are supported." );
		
		return lutHandler.getLutIdentifier( lutNumber );
	}
	
	/**
	 * Returns all <code>LutIdentifier</code>s.<br>
	 * Never <code>null</code>, but an empty <code>List</code> if no GCT is supported.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return all <code>LutIdentifier</code>s.<br>
	 *    Never <code>null</code>, but an empty <code>List</code> if no GCT is supported.
	 * 
	 * @throws ResourceException if communication to monitor failed.
	 * 
	 * @see #getLutIdentifier(Monitor, LutNumber)
	 * @see LutHandler#getLutIdentifiers()
	 */
	public static final List<? extends LutIdentifier> getLutIdentifiers( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// The explicit type argument keeps both branches of the conditional assignable to List<?
		// extends LutIdentifier>. The empty list is immutable.
		return ( lutHandler == null ) ? Collections.<LutIdentifier> emptyList() : lutHandler.getLutIdentifiers();
	}
	
	/**
	 * Returns <code>true</code> if the monitor supports disabling the internal GCT ({@link #disableGct(Monitor)}).<br>
	 * If this method returns <code>false</code>, then {@link #disableGct(Monitor)} is a no-op.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return <code>true</code> if the monitor supports disabling the internal GCT ({@link #disableGct(Monitor)}).
	 * 
	 * @see LutHandler#isDisableGctSupported()
	 */
	public static final boolean isDisableGctSupported( Monitor monitor )
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// False when there is no handler, which matches disableGct(Monitor) being a no-op in that
		// case.
		if( lutHandler == null )
			return false;
		
		return lutHandler.isDisableGctSupported();
	}
	
	/**
	 * Eventually returns true if the monitor supports erasing all of it's LUT data at once ({@link #eraseAllLuts(Monitor)}).<br>
	 * If this method returns <code>false</code>, then {@link #eraseAllLuts(Monitor)} is a no-op.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return <code>true</code> if the monitor supports erasing all of it's LUT data at once
	 * 
	 * @throws ResourceException if something went wrong on device level
	 * @see #eraseAllLuts(Monitor)
	 * @see LutHandler#isEraseAllLutsSupported()
	 */
	public static final boolean isEraseAllLutsSupported( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// False when there is no handler, which matches eraseAllLuts(Monitor) being a no-op in
		// that case.
		if( lutHandler == null )
			return false;
		
		return lutHandler.isEraseAllLutsSupported();
	}
	
	/**
	 * Programs the current LUT selection of the monitor.<br>
	 * No-op if the monitor has no <code>LutHandler</code>.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * @throws ResourceException if something went wrong on device level
	 * @see LutHandler#programCurrentLutSelection()
	 */
	public static final void programCurrentLutSelection( Monitor monitor ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// No handler means there is no selection to program, so nothing is sent.
		if( lutHandler == null )
			return;
		
		lutHandler.programCurrentLutSelection();
	}
	
	/**
	 * Resets cached {@link LutIdentifier}s and calculates them again if {@link Monitor#getLutHandler()}<code>.</code>{@link LutHandler#getLutIdentifiers() getLutIdentifiers()} is called.<br>
	 * This makes {@link LutHandler#getLutIdentifiers() getLutIdentifiers()} a quite expensive method. We recommend to call it only upon user request or once when it's needed.<br>
	 * No-op if the monitor has no <code>LutHandler</code>.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @see LutHandler#resetCachedLutIdentifiers()
	 */
	public static final void resetCachedLutIdentifiers( Monitor monitor )
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// No handler means there is no cache to clear.
		if( lutHandler == null )
			return;
		
		lutHandler.resetCachedLutIdentifiers();
	}
	
	/**
	 * Sets the <code>LutNumber</code> for future calculation and display and if specified also stores it permanently.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @param lutNumber the <code>LutNumber</code> to be activated
	 * 
	 * @param progActivation <code>true</code> if the new selection should be set as default.
	 * 
	 * @throws IllegalArgumentException if the specified LutNumber is not supported by the monitor
	 * @throws ResourceException if communication to monitor failed.
	 * 
	 * @see LutHandler#setActiveLutNumber(LutNumber, boolean)
	 */
	public static final void setActiveLutNumber( Monitor monitor, LutNumber lutNumber, boolean progActivation ) throws ResourceException
	{
		LutHandler	lutHandler	= monitor.getLutHandler();
		// Without a handler this returns silently, so the IllegalArgumentException documented for
		// unsupported numbers is not thrown.
		if( lutHandler == null )
			return;
		
		lutHandler.setActiveLutNumber( lutNumber, progActivation );
	}
	
}
