/*
 * Adds no state to QualitySetting; it only passes the monitor device id to the superclass and
 * offers a no-argument constructor for reflection.
 */
package com.garrolor.dt.commons.quality.setting;

/**
 * A quality setting without any values, for quality actions that need no configuration.
 */
public class EmptyQualitySetting extends QualitySetting {

	private static final long serialVersionUID = 1L;

	public EmptyQualitySetting(final String monitorDeviceId) {
		super(monitorDeviceId);
	}

	/** @deprecated only for Hibernate's usage via reflection */
	@Deprecated
	protected EmptyQualitySetting() {
	}
}
