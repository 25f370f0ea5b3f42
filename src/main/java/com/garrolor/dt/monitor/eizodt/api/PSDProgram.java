/*
 * Describes the firmware images that can be flashed, each with an internal number, an image length
 * in bytes and a display name, and checks Intel HEX files against them before flashing.
 * checkFlashFiles compares the file count with the target code banks. verifyChecksum then rebuilds
 * each image's checksum from its data records and compares it with the byte stored at the image's
 * last address.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commons.io.IntelHexLine;
import com.garrolor.dt.commons.io.IntelHexLines;
import com.garrolor.dt.commons.io.InvalidDataFormatException;

public enum PSDProgram {

	BOOT(0, 32 * 1024, "Boot Program"),

	BOOT_CRT(0, 16 * 1024, "Boot Program"),

	MONITOR(1, 64 * 1024, "Monitor Program") {

	};

	/**
	 * Only 0 maps to BOOT; every other number, negative ones included, gives MONITOR, so BOOT_CRT
	 * is never returned.
	 */
	public static PSDProgram fromInternalNumber(final int internalNumber) {
		if (internalNumber == 0) {
			return BOOT;
		} else {
			return MONITOR;
		}
	}

	private final byte internalNumber;

	private final int programLength;

	private final String name;

	PSDProgram(final int internalNumber, final int programLength, final String name) {
		this.internalNumber = (byte) internalNumber;
		this.programLength = programLength;
		this.name = name;
	}

	public final void checkFlashFiles(final IntelHexLines[] hexlines,
			final CodeBank[] targetCodeBanks) throws InvalidDataFormatException {
		// A null targetCodeBanks skips the count check, but hexlines is dereferenced either way.
		if (targetCodeBanks != null && hexlines.length != targetCodeBanks.length) {
			throw new InvalidDataFormatException("wrong number of hexfiles");
		}

		for (final IntelHexLines lines : hexlines) {
			this.verifyChecksum(lines);
		}
	}

	public byte getInternalNumber() {
		return this.internalNumber;
	}

	public int getProgramLength() {
		return this.programLength;
	}

	@Override
	public String toString() {
		return this.name;
	}

	private void verifyChecksum(final IntelHexLines hexLines) throws InvalidDataFormatException {
		boolean checksumFound = false;
		byte readChecksum = 0;
		byte computedChecksum = 0;
		int dataByteCount = 0;

		for (int row = 0; row < hexLines.size(); row++) {
			final IntelHexLine currentLine = hexLines.get(row);
			if (currentLine.getRecordType() == IntelHexLine.RecordType.DATA) {
				final Integer baseAddress = currentLine.getAddress();
				final int size = currentLine.getDataSize();
				for (int dataIndex = 0; dataIndex < size; dataIndex++) {
					// The image's last address, programLength - 1, holds the stored checksum.
					// Every lower address is counted and added into computedChecksum modulo 256,
					// and addresses at or beyond programLength are ignored.
					if (baseAddress + dataIndex == this.getProgramLength() - 1) {
						checksumFound = true;
						readChecksum = currentLine.getDataAt(dataIndex);
					} else if (baseAddress + dataIndex < this.getProgramLength()) {
						dataByteCount++;
						computedChecksum = (byte) (computedChecksum + currentLine
								.getDataAt(dataIndex));
					}
				}
			}
		}
		this.verifyDataCount(dataByteCount);
		// Addresses that no record supplied count as 0xFF. For BOOT_CRT with 100 data bytes,
		// another 16283 bytes of 0xFF are added, so exactly 16383 bytes go into the sum.
		for (int i = dataByteCount; i < this.getProgramLength() - 1; i++) {
			computedChecksum = (byte) (computedChecksum + 0xFF);
		}

		// Two's complement negation: a summed byte of 0x10 gives 0xF0, so the image plus its
		// checksum adds up to zero modulo 256.
		computedChecksum = (byte) (~computedChecksum + 1);

		if (checksumFound) {
			if (readChecksum == computedChecksum) {
				return;
			} else {
				throw new InvalidDataFormatException("checksum does not match.");
			}
		} else {
			throw new InvalidDataFormatException("checksum not found.");
		}

	}

	private void verifyDataCount(final int byteCount) throws InvalidDataFormatException {
		if (this.equals(PSDProgram.MONITOR)) {
			// MONITOR files need at least 35000 counted data bytes; the boot programs have no
			// lower bound.
			if (byteCount < 35000) {
				throw new InvalidDataFormatException("File is too small for a " + this.toString()
						+ ".");
			} else if (byteCount > this.getProgramLength()) {
				throw new InvalidDataFormatException("File is too big for a " + this.toString()
						+ ".");
			}
		} else {
			if (byteCount > this.getProgramLength()) {
				throw new InvalidDataFormatException("File is too big for a " + this.toString()
						+ ".");
			}
		}
	}

}
