package com.garrolor.dt.mdev.minolta.ls100;

/**
 * Mode numbers sent with the mode set command (MDS).
 */
public enum LS100Mode {

	/**
	 * The two-digit number is appended to "MDS,". For example, CONT is sent as "MDS,09\r\n".
	 */
	ABS("04"),
	CONT("09"),
	FAST("06"),
	PEAK("08"),
	PERCENT("05"),
	PRESET("00"),
	SLOW("07"),
	VARI_CCF("01"),
	VARI_CCF_LUMI("03"),
	VARI_LUMI("02");

	private final String modeNumber;

	private LS100Mode(final String modeNumber) {
		this.modeNumber = modeNumber;
	}

	String getModeNumber() {
		return modeNumber;
	}
}
