/*
 * Reports malformed descriptor content as an IOException from the query methods.
 */
package com.garrolor.dt.comm.usb.hid;

import java.io.IOException;

public class ParseException extends IOException {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
