/*
 * Gets and sets an asset number string; either call may throw ResourceException.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

public interface AssetNumberAccess {

	String getAssetNumber() throws ResourceException;

	void setAssetNumber(String assetNumber) throws ResourceException;

}
