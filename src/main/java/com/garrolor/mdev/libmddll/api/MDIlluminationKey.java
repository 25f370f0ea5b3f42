/*
 * Illuminant keys with no explicit codes; their only numeric identity is declaration order.
 */
package com.garrolor.mdev.libmddll.api;

public enum MDIlluminationKey {
	MD_IKEY_EMITTION,
	MD_IKEY_A,
	MD_IKEY_B,
	MD_IKEY_C,
	MD_IKEY_D50,
	MD_IKEY_D55,
	MD_IKEY_D65,
	MD_IKEY_D75,
	MD_IKEY_F2,
	MD_IKEY_F7,
	MD_IKEY_F11;
}
