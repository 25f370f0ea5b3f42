/*
 * Maps numeric model ids to single mode LCD models. A model may carry several ids, such as
 * SMD2130x with 109 and 112, while UNKNOWN carries none.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.api;

/**
 *
 * The different model types.
 *
 */
public enum EizoDtSingleModeLcdType {
	GX1030(17),
	DSC3012(19),
	DSC5515(22),
	HIRES_COMPATIBLE_8MP(20),
	LADISPRO_DSC6012(24),
	LADISPRO_RAPTOR(23),
	LL580W(34),
	OR_2MP(21),
	SCD21310(12),
	SCD56800(16),
	SMD19200(111),
	SMD2130x(109, 112),
	SMD21500(110),
	SMD21510(10),
	SMD21516(11),
	UNKNOWN;

	private final long[] id;

	private EizoDtSingleModeLcdType(long... id) {
		this.id = id;
	}

	/**
	 *
	 * @param currentId
	 * @return {@link EizoDtSingleModeLcdType EizoDtSingleModeLcdType}
	 */
	public static EizoDtSingleModeLcdType fromId(long currentId) {
		// Scans in declaration order and returns the first match, so 112 yields SMD2130x, and an
		// unlisted id yields UNKNOWN.
		for (EizoDtSingleModeLcdType type : values()) {
			for (long id : type.getId()) {
				if (id == currentId) {
					return type;
				}
			}
		}
		return UNKNOWN;
	}

	private long[] getId() {
		return id;
	}
}
