package com.garrolor.dt.commons.firmwareupgrade.pixware;

/**
 * Each constant is a distinct single bit in the low byte, so any combination ORs together without
 * overlap. All six flags together give 0x3F.
 */
public enum PixwareFlasherFlag {

	/**
	 * Prevent the execution of a downloaded code-block.
	 */
	DISABLE_CODE_EXECUTION(0x04),

	/**
	 * Erase Flash Country Variant (complete country variant flash block), several updates before
	 * verification
	 */
	ERASE_FLASH_ONLY(0x20),

	/**
	 * flash download and first verification - enabled
	 */
	FLASH_BOOT_WRITE_ENABLE(0x01),

	/**
	 * flash download and first verification - enabled
	 */
	FLASH_WRITE_ENABLE(0x02),

	/**
	 * Bit is set for the last segment of a set [Execute] segments, when only last segment sets this
	 * bit, the controller will execute and reset the operating system.
	 */
	RESET_AFTER_FILE_DOWNLOADED(0x08),

	/**
	 * Verify last flash image action, several updates before
	 */
	VERIFY_FLASH_ONLY(0x10);

	/**
	 * @param flagsToEnable
	 *            the flags to combine
	 * @return the byte representation of the given flags, that can be stored inside a
	 *         PixwareHexFile
	 */
	public static final byte getValueForEnabledFlags(PixwareFlasherFlag... flagsToEnable) {
		// With no flags passed, the result is 0x00.
		int groupByteValue = 0x00;
		for (PixwareFlasherFlag flag : flagsToEnable) {
			groupByteValue |= flag.bitMask;
		}
		// The cast keeps the low 8 bits. Every mask fits in them, so nothing is lost.
		return (byte) groupByteValue;
	}

	private final int bitMask;

	private PixwareFlasherFlag(int bitMask) {
		this.bitMask = bitMask;
	}
}
