package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * The monitor display function definition class.<br>
 * You can acquire or set the display function of monitor.<br>
 *
 */
public enum DisplayFunc
{
    /**
     * DICOM function.
     */
    DICOM( 0, "DICOM" ),
    
    /**
     * CIE function.
     */
    CIE( 1, "CIE" ),
    
    /**
     * Exp function.
     */
    EXP( 2, "Exp" ),

    /**
     * Log Linear function.
     */
    LOG_LINEAR( 3, "Log Linear" ),

    /**
     * Linear function.
     */
    LINEAR( 4, "Linear" ),

    /**
     * User function.
     */
    USER_FUNCTION( 5, "User Function" ),
    
    /**
     * User Function from RadiNETPro.
     */
    USER_FUNCTION_FROM_RADINETPRO( 6, "User Function from RadiNETPro" );

    
    /** Function position. */
    private int funcNamePosition;
    
    /** Function name string. */
    private String funcNameString;

    
    /**
     * Constructor to set the display function.
     *
     * @param funcNamePosition Function position
     * @param funcNameString  Function name string
     */
    DisplayFunc( int funcNamePosition ,String funcNameString )
    {
        // The position is the code that getCorrespondingFuncName maps back to a constant, so it
        // must stay equal to that method's case labels.
        this.funcNamePosition = funcNamePosition;
        this.funcNameString = funcNameString;
    }
    
    /**
     * To obtain the function position.
     *
     * @return Function position
     */
    public int getFuncNamePosition()
    {
        return funcNamePosition;
    }
    
    /**
     * To obtain the function name string.
     *
     * @return Function name string
     */
    public String getFuncNameString()
    {
    	return funcNameString;
    }
    
    /**
     * Method to get the corresponding display function name.<br>
     * method to get the corresponding function name from the function position.
     *
     * @param funcNamePosition Function position
     * @return Display function
     */
    public static DisplayFunc getCorrespondingFuncName(int funcNamePosition){
    	
    	// Only positions 0 to 6 are mapped; any other value returns null, which callers must
    	// handle. Adding a constant also needs a new case here, or the new constant can never be
    	// looked up.
    	switch(funcNamePosition){
    	case 0:
    		return DICOM;
    	case 1:
    		return CIE;
    	case 2:
    		return EXP;
    	case 3:
    		return LOG_LINEAR;
    	case 4:
    		return LINEAR;
    	case 5:
    		return USER_FUNCTION;
    	case 6:
    		return USER_FUNCTION_FROM_RADINETPRO;
    	default:
    		return null;
    	}
    }
}
