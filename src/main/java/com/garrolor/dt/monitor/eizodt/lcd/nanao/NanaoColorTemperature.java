/*
 * Lists selectable colour temperature settings. Each one pairs a kelvin value, a one-byte position
 * code and a display label. Positions run from 0 to 26 in declaration order, and
 * getCorrespondingColorTemperature maps a position byte back to its constant. Three constants
 * carry 0 kelvin, so the kelvin value alone does not identify a setting, while the position and
 * the label do.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

public enum NanaoColorTemperature {


	/**
	 * This constant shares 0 kelvin with the last two constants, so callers that need to tell them
	 * apart must use the position or the label.
	 */
	COLORTEMPERATURE_0_OFF(0, (byte)0, "OFF"),
	COLORTEMPERATURE_4000K(4000, (byte)1, "4000K"),
	COLORTEMPERATURE_4500K(4500, (byte)2, "4500K"),
	COLORTEMPERATURE_5000K(5000, (byte)3, "5000K"),
	COLORTEMPERATURE_5500K(5500, (byte)4, "5500K"),
	COLORTEMPERATURE_6000K(6000, (byte)5, "6000K"),
	COLORTEMPERATURE_6500K(6500, (byte)6, "6500K"),
	COLORTEMPERATURE_7000K(7000, (byte)7, "7000K"),
	COLORTEMPERATURE_7500K(7500, (byte)8, "7500K"),
	COLORTEMPERATURE_8000K(8000, (byte)9, "8000K"),
	COLORTEMPERATURE_8500K(8500, (byte)10, "8500K"),
	COLORTEMPERATURE_9000K(9000, (byte)11, "9000K"),
	COLORTEMPERATURE_9300K(9300, (byte)12, "9300K"),
	COLORTEMPERATURE_9500K(9500, (byte)13, "9500K"),
	COLORTEMPERATURE_10000K(10000, (byte)14, "10000K"),
	COLORTEMPERATURE_10500K(10500, (byte)15, "10500K"),
	COLORTEMPERATURE_11000K(11000, (byte)16, "11000K"),
	COLORTEMPERATURE_11500K(11500, (byte)17, "11500K"),
	COLORTEMPERATURE_12000K(12000, (byte)18, "12000K"),
	COLORTEMPERATURE_12500K(12500, (byte)19, "12500K"),
	COLORTEMPERATURE_13000K(13000, (byte)20, "13000K"),
	COLORTEMPERATURE_13500K(13500, (byte)21, "13500K"),
	COLORTEMPERATURE_14000K(14000, (byte)22, "14000K"),
	COLORTEMPERATURE_14500K(14500, (byte)23, "14500K"),
	COLORTEMPERATURE_15000K(15000, (byte)24, "15000K"),
	/**
	 * Positions 25 and 26 follow the 15000K step and name no temperature, so their kelvin value is
	 * 0.
	 */
	COLORTEMPERATURE_OFF_USER(0, (byte)25, "OFF or USER"),
	COLORTEMPERATURE_STANDARD(0, (byte)26, "STANDARD");

	/**
	 * These fields are assigned only in the constructor and never change afterwards.
	 */
	private int colorTemperature;
	private byte colorTemperaturePosition;
	private String colorTemperatureString;

	private NanaoColorTemperature(int colorTemperature, byte colorTemperaturePosition, String colorTemperatureString) {
		this.colorTemperature = colorTemperature;
		this.colorTemperaturePosition = colorTemperaturePosition;
		this.colorTemperatureString = colorTemperatureString;
	}

	public int getColorTemperature() {
		return colorTemperature;
	}

	/**
	 * For every constant the position equals ordinal(). For example, 5000K is declared fourth and
	 * has code 3.
	 */
	public byte getNanaoColorTemperaturePosition() {
		return colorTemperaturePosition;
	}

	public String getNanaoColorTemperatureString() {
		return colorTemperatureString;
	}

	/**
	 * Maps a position byte to its constant through an explicit switch rather than an index into
	 * values(). A new constant therefore needs its own case here. Example: byte 12 returns 9300K.
	 */
	public static NanaoColorTemperature getCorrespondingColorTemperature(byte colorTemperaturePosition) {
		switch(colorTemperaturePosition) {
        case 0: return NanaoColorTemperature.COLORTEMPERATURE_0_OFF;
        case 1: return NanaoColorTemperature.COLORTEMPERATURE_4000K;
        case 2: return NanaoColorTemperature.COLORTEMPERATURE_4500K;
        case 3: return NanaoColorTemperature.COLORTEMPERATURE_5000K;
        case 4: return NanaoColorTemperature.COLORTEMPERATURE_5500K;
        case 5: return NanaoColorTemperature.COLORTEMPERATURE_6000K;
        case 6: return NanaoColorTemperature.COLORTEMPERATURE_6500K;
        case 7: return NanaoColorTemperature.COLORTEMPERATURE_7000K;
        case 8: return NanaoColorTemperature.COLORTEMPERATURE_7500K;
        case 9: return NanaoColorTemperature.COLORTEMPERATURE_8000K;
        case 10: return NanaoColorTemperature.COLORTEMPERATURE_8500K;
        case 11: return NanaoColorTemperature.COLORTEMPERATURE_9000K;
        case 12: return NanaoColorTemperature.COLORTEMPERATURE_9300K;
        case 13: return NanaoColorTemperature.COLORTEMPERATURE_9500K;
        case 14: return NanaoColorTemperature.COLORTEMPERATURE_10000K;
        case 15: return NanaoColorTemperature.COLORTEMPERATURE_10500K;
        case 16: return NanaoColorTemperature.COLORTEMPERATURE_11000K;
        case 17: return NanaoColorTemperature.COLORTEMPERATURE_11500K;
        case 18: return NanaoColorTemperature.COLORTEMPERATURE_12000K;
        case 19: return NanaoColorTemperature.COLORTEMPERATURE_12500K;
        case 20: return NanaoColorTemperature.COLORTEMPERATURE_13000K;
        case 21: return NanaoColorTemperature.COLORTEMPERATURE_13500K;
        case 22: return NanaoColorTemperature.COLORTEMPERATURE_14000K;
        case 23: return NanaoColorTemperature.COLORTEMPERATURE_14500K;
        case 24: return NanaoColorTemperature.COLORTEMPERATURE_15000K;
        case 25: return NanaoColorTemperature.COLORTEMPERATURE_OFF_USER;
        case 26: return NanaoColorTemperature.COLORTEMPERATURE_STANDARD;
        // Any byte outside 0 to 26, including a negative byte such as -1, prints a message to
        // standard error and returns null. Callers must check for null.
        default: System.err.println("There is no NanaoColorTemperature!"); return null;
		}
	}
}
