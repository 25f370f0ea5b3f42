package com.garrolor.dt.commdevice.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceNameHelper {

	
	/**
	 * The base must end in a word character, so trailing spaces are never part of it.
	 */
	private static final String NAME_PATTERN 	 = "(.*\\w)";
	/**
	 * The brackets are quoted literally, so "Printer[2]" without a space is not numbered.
	 */
	private static final String NUMBER_PATTERN   = "\\Q[\\E(\\d+)\\Q]\\E";

	private String baseName;
	private int number;
	private boolean numbered;
	private String deviceName;

	
	public DeviceNameHelper(String deviceName) {
		setDeviceName(deviceName);
		// A numbered name is rebuilt by setNumber, so "Printer [007]" is stored as "Printer [7]";
		// a null name throws in the matcher.
		parseDeviceName(deviceName);
	}
	
	public final boolean baseNamesEqual(DeviceNameHelper deviceNameHelper) {
		return getBaseName().equals(deviceNameHelper.getBaseName());
	}

	/**
	 * @return the baseName
	 */
	public final String getBaseName() {
		return this.baseName;
	}

	/**
	 * @return the deviceName
	 */
	public final String getDeviceName() {
		return this.deviceName;
	}

	/**
	 * @return the number
	 */
	public final int getNumber() {
		return this.number;
	}
	
	/**
	 * @return the numbered
	 */
	public final boolean isNumbered() {
		return this.numbered;
	}
	
	public final void removeNumber() {
		// The old number stays readable through getNumber.
		setDeviceName(getBaseName());
		setNumbered(false);
	}

	/**
	 * @param number the number to set
	 */
	public final void setNumber(int number) {
		this.number = number;
		// Base "Printer" with 3 gives "Printer [3]".
		this.deviceName = String.format("%s [%d]", getBaseName(), number);
		setNumbered(true);
	}
	
	/**
	 * Splits a name of the form "base [n]" into base name and number.
	 */
	private void parseDeviceName(String givenDeviceName) {
		Pattern pattern = Pattern.compile(NAME_PATTERN + " " + NUMBER_PATTERN);
		Matcher matcher = pattern.matcher(givenDeviceName);
		if (matcher.matches() && (matcher.groupCount() == 2)) {
			setNumbered(true);
			setBaseName(matcher.group(1));
			// Digits beyond the int range throw NumberFormatException.
			setNumber(Integer.parseInt(matcher.group(2)));
		}
		else {
			setBaseName(givenDeviceName);
			setNumbered(false);
		}
	}

	/**
	 * @param shortName the baseName to set
	 */
	private void setBaseName(String shortName) {
		this.baseName = shortName;
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	private void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * @param numbered the numbered to set
	 */
	private void setNumbered(boolean numbered) {
		this.numbered = numbered;
	}
}
