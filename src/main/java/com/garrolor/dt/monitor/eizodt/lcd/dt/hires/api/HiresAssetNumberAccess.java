/*
 * Exposes an asset number as the string held in the one CombinedStringRegister given at
 * construction. getAssetNumber returns the register value, and setAssetNumber stores a new value
 * and then calls prog() on the register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.CombinedStringRegister;

public class HiresAssetNumberAccess implements AssetNumberAccess {
	private final CombinedStringRegister assetNumberRegister;

	public HiresAssetNumberAccess(CombinedStringRegister assetNumberRegister) {
		this.assetNumberRegister = assetNumberRegister;
	}

	private CombinedStringRegister getAssetNumberRegister() {
		return this.assetNumberRegister;
	}

	@Override
	public final String getAssetNumber() throws ResourceException {
		return getAssetNumberRegister().getValue();
	}

	@Override
	public final void setAssetNumber(String value) throws ResourceException {
		// The value is set before prog() runs, so prog() acts on the new string.
		getAssetNumberRegister().setValue(value);
		getAssetNumberRegister().prog();
	}
}
