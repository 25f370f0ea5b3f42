package com.garrolor.dt.monitor.api;

/**
 * 
 * This is an enum that indicates the thermal stability state of a monitor.
 * <table>
 * <tr>
 * <td>ASK_USER</td>
 * <td>The thermal stability state has been reset and the user should be asked if
 * the monitor is thermally stable enough.</td>
 * </tr>
 * <tr>
 * <td>NOT_REACHED</td>
 * <td>The monitor is not thermally stable.</td>
 * </tr>
 * <tr>
 * <td>REACHED</td>
 * <td>The monitor has reached thermal stability.</td>
 * </tr>
 * </table>
 * 
 * 
 */
public enum ThermalStabilityState {
	/**
	 * ThermalStabilityHelper only returns ASK_USER or REACHED; its assertion rejects NOT_REACHED.
	 */
	ASK_USER, NOT_REACHED, REACHED;
}
