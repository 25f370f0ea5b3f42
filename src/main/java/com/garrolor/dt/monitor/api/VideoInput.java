package com.garrolor.dt.monitor.api;

/**
 * 
 * This is an enum that indicates the video input.
 * 
 * 
 */
public enum VideoInput {
	/**
	 * Each constant carries a human-readable label that getLabel returns.
	 */
	DPORT_1("Display Port 1"),
	DPORT_2("Display Port 2"),
	DVI_1("DVI 1"),
	DVI_2("DVI 2"),
	HDMI_1("HDMI 1"),
	HDMI_2("HDMI 2");

	private final String label;

	private VideoInput(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
