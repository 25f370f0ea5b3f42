/*
 * Holds the fixed size and flash placement of a high-resolution test pattern, and turns the pixel
 * bytes a subclass makes into one image or into an odd/even pair. Subclasses supply only
 * doGetBaseData and getTestpatternInfo. createData returns the base bytes unchanged, while
 * createSplittedData splits every row into a left half and a right half. All fields are set once
 * in the constructors and read through final getters.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen;

import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;

public abstract class AbstractHiresTestpattern implements HiresTestpattern {

	private final int baseHeight;
	private final int baseWidth;
	private final int evenAddress;
	private final FlashSector flashSector;
	private final int flashStructureVersion;
	private final int oddAddress;

	protected AbstractHiresTestpattern(final int baseHeight, final int baseWidth, final FlashSector flashSector,
			final int flashStructureVersion, final int oddAddress, final int evenAddress) {
		this.baseHeight = baseHeight;
		this.baseWidth = baseWidth;
		this.evenAddress = evenAddress;
		this.flashSector = flashSector;
		this.flashStructureVersion = flashStructureVersion;
		this.oddAddress = oddAddress;
	}

	protected AbstractHiresTestpattern(final int baseHeight, final int baseWidth, final int flashStructureVersion,
			final int oddAddress) {
		// Passing oddAddress in the even slot makes both addresses equal, so
		// isSeparateEvenImageAvailable returns false for patterns built this way.
		this(baseHeight, baseWidth, oddAddress, flashStructureVersion, oddAddress);
	}

	protected AbstractHiresTestpattern(final int baseHeight, final int baseWidth, final int evenAddress,
			final int flashStructureVersion, final int oddAddress) {
		// Patterns built through this chain land in FlashSector.TEST_PATTERN_1.
		this(baseHeight, baseWidth, FlashSector.TEST_PATTERN_1, flashStructureVersion, oddAddress, evenAddress);
	}

	/**
	 * creates the basedata (height x width --> uncompressed data)
	 */
	protected abstract byte[] doGetBaseData();

	@Override
	public final byte[][] createSplittedData() {
		final byte[] baseData = doGetBaseData();
		final byte[] oddData = new byte[baseData.length / 2];
		final byte[] evenData = new byte[baseData.length / 2];
		int oddIndex = 0;
		int evenIndex = 0;
		for (int i = 0; i < getBaseHeight(); i++) {
			for (int j = 0; j < getBaseWidth(); j++) {
				// oddIndex + evenIndex counts the bytes copied so far, which is i * width + j, so
				// the base data must be height * width bytes in row order.
				final byte value = baseData[(oddIndex + evenIndex)];
				// In a 16-wide row, columns 0 to 7 go to the odd array and columns 8 to 15 to the
				// even one.
				if (j < getBaseWidth() / 2) {
					oddData[(oddIndex++)] = value;
				} else {
					evenData[(evenIndex++)] = value;
				}
			}
		}

		return new byte[][] { oddData, evenData };
	}

	@Override
	public final int getBaseHeight() {
		return baseHeight;
	}

	@Override
	public final int getBaseWidth() {
		return baseWidth;
	}

	@Override
	public final byte[] createData() {
		return doGetBaseData();
	}

	@Override
	public final int getEvenAddress() {
		return evenAddress;
	}

	@Override
	public final FlashSector getFlashSector() {
		return flashSector;
	}

	@Override
	public final int getFlashStructureVersion() {
		return flashStructureVersion;
	}

	@Override
	public final int getAddress() {
		return oddAddress;
	}

	@Override
	public final boolean isSeparateEvenImageAvailable() {
		return getAddress() != getEvenAddress();
	}

}
