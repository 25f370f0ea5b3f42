/*
 * Names the library's status codes: success and informational codes are small non-negative values,
 * and every error code has the top bit set.
 */
package com.garrolor.mdev.libmddll.api;

public enum EmError {
	/* Instruction | Data */
	EM_OK(0x00000000),
	EM_EXIST_MORE_DATA(0x00000001),
	EM_RUNNING(0x00000002),
	EM_UNCONFIRMED(0x00000003),
	EM_OK_BUT_DATA_IS_NOT_CORRECTED(0x00000004),

	/* Error : Failed to a call */
	EM_FAILED(0x80000000),

	/* Error : General errors */
	EM_INVALID_ARGUMENT(0x80000001),
	EM_INVALID_BUFFER(0x80000002),
	EM_INVALID_BUFFER_SIZE(0x80000003),
	EM_ALREADY_REGISTERED(0x80000004),
	EM_NOT_REGISTERED(0x80000005),
	EM_UNKNOWN(0x80000006),
	EM_UNSUPPORTED(0x80000007),
	EM_STALL(0x80000008),
	EM_UNIMPLEMENTED(0x80000009),
	/**
	 * 0x80000000 + 10 is 0x8000000A; as a Java int every error value here is negative, and
	 * EM_FAILED equals Integer.MIN_VALUE.
	 */
	EM_OUT_OF_RANGE(0x80000000 + 10),
	EM_NO_MORE_DATA(0x80000000 + 11),

	/* Error : Special errors */
	EM_CANCELED(0x80000000 + 12),
	EM_OUT_OF_DOMAIN(0x80000000 + 13),
	EM_LONGPROCLOCK_IS_WAIT(0x80000000 + 14),
	EM_SHORTPROCLOCK_IS_WAIT(0x80000000 + 15),

	/* Error for DLL usage */
	EM_DLL_IS_NOT_FOUND(0x80000000 + 16);

	private final int value;

	private EmError(int val) {
		this.value = val;
	}
	
	/**
	 * Returns the raw code for comparison with native return values.
	 */
	public int EmError() {
		return this.value;
	}

};
