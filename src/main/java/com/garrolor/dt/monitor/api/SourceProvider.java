package com.garrolor.dt.monitor.api;

import java.io.IOException;

/**
 * 
 * This is an interface that is used to read input source parameters.
 * 
 * 
 */
public interface SourceProvider {

	/**
	 * Every query declares IOException, so callers must handle a failed read on each call.
	 */
	String getVideoSourceString() throws IOException;

	boolean isDisplayPort1dot2() throws IOException;

	boolean isDvi() throws IOException;

	boolean isHdmi() throws IOException;

	boolean isSdi() throws IOException;

}
