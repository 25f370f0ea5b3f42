package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.List;

/**
 * Interface for handling luminance correction functionalities.
 * 
 * <h3>NOTE</h3>This is an advanced LUT handling API. So u should be careful when using it!<br>
 * For advanced users only: NEVER EVER use it in a non-CG monitor. You probably won't get the result you want and
 * maybe you could seriously damage your monitor if u use this API for non-CG monitors!
 * 
 * @see Monitor
 */
public interface LuminanceCorrectionHandler
{
	

	/**
	 * Returns a String representing the states of the capability if luminance correction is supported.
	 * Returns an empty String otherwise.<br>
	 * 
	 * @return a String describing the current state of changeable parameters of the luminance correction function.
	 *   <br>An empty String indicates that luminance correction is not supported.
	 *   The string returned in case of EIZO CG monitors contains the luminance correction gamma value and whether the used LUT should be ajustable/lockable, e.g.:<br>
	 *   ".45 unlock", ".3 lock", ".2 unlock"
	 *   
	 * @throws ResourceException if an internal exception occurs.
	 */
	String getLuminanceCorrectionModelString() throws ResourceException;

	/**
	 * Returns the current possible states the Luminance Correction capability of the monitor can be in.
	 * 
	 * @return list of possible states in which the Luminance Correction of the monitor can be in. Do not alter!
	 * 
	 * @throws ResourceException if an internal exception occurs.
	 */
	List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException;
	
	/**
	 * Returns the current state of the Luminance Correction capability of the monitor.
	 * 
	 * @return the current state in which the Luminance Correction of the monitor is in.
	 * 
	 * @throws ResourceException if an internal exception occurs.
	 */
	LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException;

	
	/**
	 * Set Luminance Correction ({@link LuminanceCorrectionState enum})
	 * 
	 * @param luminanceCorrectionState new state of the Luminance Correction capability
	 * @param program must the new state programed (= stored permanently) as well?
	 *   
	 * @throws ResourceException if an internal exception occurs.
	 * @throws IllegalArgumentException if the state is unknown
	 */
	void setLuminanceCorrectionState( LuminanceCorrectionState luminanceCorrectionState, boolean program ) 
		throws ResourceException, IllegalArgumentException;

}
