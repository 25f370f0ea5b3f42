/*
 * Persisted JPA setting tied to SE361 through its constructor; the DDC byte delay of 1 is computed
 * and marked @Transient, so it is not stored.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplaySetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class SE361Setting extends AbstractPixwareCobaltDisplaySetting {

	private static final long serialVersionUID = 1L;
	
	public SE361Setting() {
		super(SE361.class);
	}

	@Transient
	@Override
	protected final int getDdcByteDelay() {
		return 1;
	}
	
}
