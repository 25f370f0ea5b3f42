/*
 * Tracks a monitor's thermal stability with a sliding timeout: marking it reached stamps the time,
 * each read of a still-valid reached state renews the stamp, and a read after the timeout drops
 * back to ASK_USER.
 */
package com.garrolor.dt.monitor.api;

/**
 * 
 * This is an helper class that provides thermal stability stability related
 * methods.
 * 
 * 
 */
public class ThermalStabilityHelper {
	public static final long REACHED_STATE_TIMEOUT_MS = 600000L;
	private final Long reachedStateTimeout;
	private long stabilityReachedTimeStamp;
	private ThermalStabilityState thermalStabilityState;

	public ThermalStabilityHelper() {
		this(REACHED_STATE_TIMEOUT_MS);
	}

	protected ThermalStabilityHelper(long stabilityTimeout) {
		reachedStateTimeout = stabilityTimeout;
	}

	public final ThermalStabilityState getThermalStabilityState() {
		// An unset state reads as ASK_USER. With the default 600000 ms, a state reached at 0 and
		// read at 5 min is renewed to 5 min; a read at 16 min then sees 11 min elapsed and resets.
		if (thermalStabilityState == null)
			thermalStabilityState = ThermalStabilityState.ASK_USER;
		else if (thermalStabilityState.equals(ThermalStabilityState.REACHED))
			if (isStabilityStateExpired())
				thermalStabilityState = ThermalStabilityState.ASK_USER;
			else
				setStabilityReachedTimestamp();
		// Only REACHED and ASK_USER are ever assigned to the state, so this holds.
		assert !thermalStabilityState.equals(ThermalStabilityState.NOT_REACHED);
		return thermalStabilityState;
	}

	public final void setThermalStabilityStateReached() {
		thermalStabilityState = ThermalStabilityState.REACHED;
		setStabilityReachedTimestamp();
	}

	private Long getReachedStateTimeout() {
		return reachedStateTimeout;
	}

	private boolean isStabilityStateExpired() {
		if (System.currentTimeMillis() - stabilityReachedTimeStamp > (long) getReachedStateTimeout())
			return true;
		return false;
	}

	private void setStabilityReachedTimestamp() {
		stabilityReachedTimeStamp = System.currentTimeMillis();
	}
}
