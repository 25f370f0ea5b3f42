/*
 * Declares read and write access to two EDID data sets, one landscape and one portrait, and is
 * serializable.
 */
package com.garrolor.dt.commons.edid;

import java.io.Serializable;

public interface SelectEdidHelper extends Serializable {

	public EDIData getLandscapeEdid();

	public EDIData getPortraitEdid();

	public void setLandscapeEdid(EDIData edid);

	public void setPortraitEdid(EDIData edid);
}
