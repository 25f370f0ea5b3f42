/*
 * Immutable pair of read timeout and retry count, stored exactly as given with no range checks.
 */
package com.garrolor.dt.commdevice.api;

public class RushModeParameters {
    
	private final int readTimeout;
	private final int retryCount;
	
	public RushModeParameters(int readTimeout, int retryCount) {
		this.readTimeout = readTimeout;
		this.retryCount = retryCount;
	}
	
	public final int getReadTimeout() {
		return this.readTimeout;
	}
	
	public final int getRetryCount() {
		return this.retryCount;
	}
	
}
