/*
 * Status codes with Long values; NOT_SUPPORT uses -1, outside the 0x00 to 0xff range of the
 * others.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

public enum TcStatus {
	DISABLE(0x00L), ENABLE(0x01L), STOP(0x02L), START(0x03L), INITIAL_STATUS_OR_UNKNWON_ERROR(0xffL), NOT_SUPPORT(-0x01L);

	private Long value;

	private TcStatus(final Long value) {
		this.value = value;
	}

	public Long getValue() {
		return this.value;
	}
}
