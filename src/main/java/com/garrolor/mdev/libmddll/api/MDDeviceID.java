/*
 * Names the library's device identifiers with fixed numeric codes read through MDDeviceID(); the
 * codes are explicit, so declaration order does not affect them. Codes 100 and 200 are end tags
 * that separate the groups.
 */
package com.garrolor.mdev.libmddll.api;

public enum MDDeviceID
	{
		MD_DID_UNDEFINED(0),
		MD_DID_EYEONE(1),
		MD_DID_EYEONEDISPLAY(2),
		MD_DID_DTP94(3),
		MD_DID_SPYDER2(4),
		MD_DID_SPYDER3(5),
		MD_DID_COLORMUNK(6),
		MD_DID_EX1(7),
		MD_DID_CHROMA5(8),
		MD_DID_EIZOSENSOR(9),
		MD_DID_NORMAL_DEVICE_END_TAG(100),
		MD_DID_CS1000(101),
		MD_DID_CS200(102),
		MD_DID_CA210(103),
		MD_DID_CS2000(104),
		MD_DID_SR3(105),
		MD_DID_PM5639(106),
		MD_DID_LXCAN(107),
		MD_DID_MAVOSPOT(108),
		MD_DID_MONILUX(109),
		MD_DID_ALL_DEVICE_END_TAG(200),
		MD_DID_BUILTIN(201);

	private final int value;

	private MDDeviceID(int val) {
		this.value = val;
	}
	
	public int MDDeviceID() {
		
		return this.value;
	}

};
