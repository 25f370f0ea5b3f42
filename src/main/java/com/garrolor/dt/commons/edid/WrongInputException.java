package com.garrolor.dt.commons.edid;

/**
 * WrongInputException for EDID modifications
 */
public class WrongInputException extends Exception {

	/**
	 * generated serial UID
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * Constructor
	 */
	public WrongInputException() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param errortext
	 */
	public WrongInputException(final String errortext) {
		// The setters pass a fixed English message that describes the accepted range or format.
		super(errortext);
	}

}
