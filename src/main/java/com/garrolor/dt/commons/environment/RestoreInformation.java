package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.math.Word;

import java.awt.Rectangle;

/**
 * Wrapper for any display settings that should be restored after a test action.
 */
public class RestoreInformation {

	/**
	 * Fields are stored and returned as given. Arrays and the Rectangle are kept by reference, so
	 * changes made through a getter affect this object.
	 */
	private DisplayNumber displayNumber;
	private String deviceString;
	private Rectangle rectangle;
	private DisplayNumber[] availableDisplayNumbers;
	/**
	 * Its dimensions are not checked or copied here.
	 */
	private Word[][] gammaRamp;
	private Timing timing;

	/**
	 * Default no-args constructor.
	 */
	public RestoreInformation(){

	}

	/**
	 * Constructor.
	 *
	 * @param displayNumber
	 *            display number
	 * @param deviceString
	 *            device string
	 * @param rectangle
	 *            screen rectangle
	 * @param availableDisplayNumbers
	 *            available display numbers
	 * @param gammaRamp
	 *            gamma ramp
	 * @param timing
	 *            timing
	 */
	public RestoreInformation(DisplayNumber displayNumber, String deviceString, Rectangle rectangle,
			DisplayNumber[] availableDisplayNumbers, Word[][] gammaRamp, Timing timing) {
		// Sets all six fields. With the no-args constructor every field stays null until its
		// setter is called.
		this.displayNumber = displayNumber;
		this.deviceString = deviceString;
		this.rectangle = rectangle;
		this.availableDisplayNumbers = availableDisplayNumbers;
		this.gammaRamp = gammaRamp;
		this.timing = timing;
	}

	/**
	 * Getter for displayNumber.
	 *
	 * @return the displayNumber
	 */
	public DisplayNumber getDisplayNumber() {
		return displayNumber;
	}

	/**
	 * Getter for deviceString.
	 *
	 * @return the deviceString
	 */
	public String getDeviceString() {
		return deviceString;
	}

	/**
	 * Getter for rectangle
	 *
	 * @return returns the rectangle
	 */
	public Rectangle getRectangle() {
		return rectangle;
	}

	/**
	 * Getter for availableDisplayNumbers.
	 *
	 * @return the availableDisplayNumbers
	 */
	public DisplayNumber[] getAvailableDisplayNumbers() {
		// Returns the stored array itself, not a copy.
		return availableDisplayNumbers;
	}

	/**
	 * Getter for gammaRamp.
	 *
	 * @return the gammaRamp
	 */
	public Word[][] getGammaRamp() {
		return gammaRamp;
	}

	/**
	 * Getter for timing.
	 *
	 * @return the timing
	 */
	public Timing getTiming() {
		return timing;
	}

	/**
	 * Setter for displayNumber.
	 *
	 * @param displayNumber
	 *            the displayNumber to set
	 */
	public void setDisplayNumber(DisplayNumber displayNumber) {
		this.displayNumber = displayNumber;
	}

	/**
	 * Setter for deviceString.
	 *
	 * @param deviceString
	 *            the deviceString to set
	 */
	public void setDeviceString(String deviceString) {
		this.deviceString = deviceString;
	}

	/**
	 * Setter for rectangle.
	 *
	 * @param rectangle
	 *            the rectangle to set
	 */
	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}

	/**
	 * Setter for availableDisplayNumbers.
	 *
	 * @param availableDisplayNumbers
	 *            the availableDisplayNumbers to set
	 */
	public void setAvailableDisplayNumbers(DisplayNumber[] availableDisplayNumbers) {
		this.availableDisplayNumbers = availableDisplayNumbers;
	}

	/**
	 * Setter for gammaRamp.
	 *
	 * @param gammaRamp
	 *            the gammaRamp to set
	 */
	public void setGammaRamp(Word[][] gammaRamp) {
		this.gammaRamp = gammaRamp;
	}

	/**
	 * Setter for timing.
	 *
	 * @param timing
	 *            the timing to set
	 */
	public void setTiming(Timing timing) {
		this.timing = timing;
	}

}
