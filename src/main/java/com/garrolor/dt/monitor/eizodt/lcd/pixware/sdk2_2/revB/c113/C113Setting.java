/*
 * JPA entity that holds the settings for a C113 display and links to that display class through
 * the superclass constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.c113;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.api.AbstractRevBDisplaySetting;

import javax.persistence.Entity;

/**
 * The Class C113Setting.
 */
@Entity
public final class C113Setting extends AbstractRevBDisplaySetting {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new c113 setting.
	 */
	public C113Setting() {
		super(C113.class);
	}
}
