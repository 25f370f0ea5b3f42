package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;

/**
 * represents all payload-commands and their byte-values to detect their type.
 * 
 */
public enum Sdk2PayloadType implements PayloadType {

	/**
	 * DIAG_XXX enums.
	 * -------------- </br>
	 * Diagnostic action commands. </br>
	 * </br>
	 * DIAG_READ (0x0A) </br>
	 * DIAG_RESULT (0x0C) </br>
	 * DIAG_WRITE (0x0B) </br>
	 * </br>
	 * -------------- </br>
	 *
	 * DM_XXX enums.
	 * ------------ </br>
	 * </br>
	 * DM_READ (0x11) </br>
	 * DM_READ_RESULT (0x13) </br>
	 * DM_WRITE (0x12) </br>
	 * </br>
	 *
	 * other enums.
	 * ------------ </br>
	 * </br>
	 * ERROR (0x0F) </br>
	 * EVENT (0x02) </br>
	 * FORCE_MODE (0x05) </br>
	 * FORCE_MODE_EX (0x14) </br>
	 * INVALID (0x00) </br>
	 * OEM (0x10) </br>
	 * OPERATION (0x03) </br>
	 * OPERATION_TURBO (0x73) </br>
	 * PWCMD (0x15) </br>
	 * SYSTEM (0x01) </br>
	 * TRACE (0x0D) </br>
	 * UI_STATE (0x04) </br>
	 * VARIABLE (0x0E) </br>
	 * </br>
	 * ------------ </br>
	 */
	DIAG_READ((byte) 0x0A),
	DIAG_RESULT(
			(byte) 0x0C),
	DIAG_WRITE(
			(byte) 0x0B),
	DM_READ(
			(byte) 0x11),
	DM_READ_RESULT(
			(byte) 0x13),
	DM_WRITE(
			(byte) 0x12),
	ERROR((byte) 0x0F),
	EVENT((byte) 0x02),
	FORCE_MODE((byte) 0x05),
	FORCE_MODE_EX(
			(byte) 0x14),
	/**
	 * INVALID holds code 0x00.
	 */
	INVALID((byte) 0x00),
	OEM((byte) 0x10),
	OPERATION((byte) 0x03),
	/**
	 * OPERATION_TURBO is the only code above 0x15, and it is the type SDK2OperationPayloadTurbo
	 * reports.
	 */
	OPERATION_TURBO((byte) 0x73),
	PWCMD((byte) 0x15),
	SYSTEM((byte) 0x01),
	TRACE((byte) 0x0D),
	UI_STATE((byte) 0x04),
	VARIABLE((byte) 0x0E);

	/**
	 * Code that identifies the payload type. The list in the class comment must be kept in step
	 * with the constants.
	 */
	private final byte byteValue;

	Sdk2PayloadType(final byte byteValue) {
		this.byteValue = byteValue;
	}

	@Override
	public final byte getByteValue() {
		return this.byteValue;
	}
}
