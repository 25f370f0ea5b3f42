package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.Collections;
import java.util.List;

/**
 * This is a very small helper class to preserve our system from codebase-infections ;)
 */
public final class LuminanceCorrectionAccessHelper
{

	/**
	 * Private constructor: the class only holds static helpers and is never instantiated.
	 */
	private LuminanceCorrectionAccessHelper()
	{
	}
	
	/**
	 * Returns the current state of the Luminance Correction capability of the monitor.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return the current state in which the Luminance Correction of the monitor is in.
	 * 
	 * @throws ResourceException if an internal exception occurs.
	 */
	public static final LuminanceCorrectionState getLuminanceCorrectionState( Monitor monitor ) throws ResourceException
	{
		LuminanceCorrectionHandler	luminanceCorrectionHandler	= monitor.getLuminanceCorrectionHandler();
		// A monitor without a handler reports DISABLED instead of null, so callers can compare the
		// result without a null check.
		return ( luminanceCorrectionHandler != null ) ? luminanceCorrectionHandler.getLuminanceCorrectionState() : LuminanceCorrectionState.DISABLED;
	}
	
	/**
	 * Returns the current possible states the Luminance Correction capability of the monitor can be in.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return list of possible states in which the Luminance Correction of the monitor can be in.
	 *          Returns a list containing only {@link LuminanceCorrectionState#DISABLED} if the monitor has no luminance correction handler.
	 * 
	 * @throws ResourceException if an internal exception occurs.
	 */
	public static final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates( Monitor monitor ) throws ResourceException
	{
		LuminanceCorrectionHandler luminanceCorrectionHandler = monitor.getLuminanceCorrectionHandler();
		// Without a handler the result is a one-element list holding DISABLED;
		// Collections.singletonList is immutable, so callers must not add to or remove from it.
		return ( luminanceCorrectionHandler != null ) ? luminanceCorrectionHandler.getCurrentPossibleLuminanceCorrectionStates() : Collections.singletonList( LuminanceCorrectionState.DISABLED );
	}
	
	/**
	 * Returns a String representing the states of the capability if luminance correction is supported.
	 * Returns an empty String otherwise.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @return a String describing the current state of changeable parameters of the luminance correction function.
	 *   <br>An empty String indicates that luminance correction is not supported.
	 *   The string returned in case of EIZO CG monitors contains the luminance correction gamma value and whether the used LUT should be ajustable/lockable, e.g.:<br>
	 *   ".45 unlock", ".3 lock", ".2 unlock"
	 *   
	 * @throws ResourceException if an internal exception occurs.
	 */
	public static final String getLuminanceCorrectionModelString( Monitor monitor ) throws ResourceException
	{
		LuminanceCorrectionHandler luminanceCorrectionHandler = monitor.getLuminanceCorrectionHandler();
		// No handler yields the empty string, the same value the handler uses to report that
		// luminance correction is not supported.
		return ( luminanceCorrectionHandler == null ) ? "" : luminanceCorrectionHandler.getLuminanceCorrectionModelString();
	}
	
	/**
	 * Sets the current state of the capability. Nice wrapper method to unify and centralize the code.
	 * 
	 * @param monitor the monitor on which this operation should be performed
	 * 
	 * @param luminanceCorrectionState new state of the Luminance Correction capability
	 * @param program must the new state programed (= stored permanently) as well?
	 * 
	 * @throws ResourceException if an internal exception occurs.
	 * @throws IllegalArgumentException if the state is unknown
	 */
	public static final void setLuminanceCorrectionState( Monitor monitor, LuminanceCorrectionState luminanceCorrectionState, boolean program ) throws ResourceException, IllegalArgumentException
	{
		LuminanceCorrectionHandler luminanceCorrectionHandler = monitor.getLuminanceCorrectionHandler();
		// Without a handler the request is silently dropped: nothing is programmed and no
		// IllegalArgumentException is raised, even for an unknown state.
		if( luminanceCorrectionHandler == null )
			return;
		
		luminanceCorrectionHandler.setLuminanceCorrectionState( luminanceCorrectionState, program );
	}
}
