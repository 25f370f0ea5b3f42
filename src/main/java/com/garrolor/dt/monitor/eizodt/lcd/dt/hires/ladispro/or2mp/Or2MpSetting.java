/*
 * Setting tied to Or2Mp: createDevice builds an Or2Mp on this setting, and the class is final.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.or2mp;

import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.AbstractLaDisProSetting;

public final class Or2MpSetting extends AbstractLaDisProSetting {

	public Or2MpSetting() {
		super(Or2Mp.class);
	}

	@Override
	public final CommDevice<?> createDevice() {
		return new Or2Mp(this);
	}
}
