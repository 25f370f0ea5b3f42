package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.function.Function;

/**
 * <p>
 * Default LutAccessCallback working for all HiRes LCDs.
 * </p>
 * 
 */
public class DefaultHiresLutAccessCallback extends AbstractHiresLutAccessCallback {
	
	/**
	 * the LUT size supported.
	 */
	private final int lutSize;
	/**
	 * <code>true</code> if this LCD handles three color channels, <code>false</code> if only one is
	 * available.
	 */
	private final boolean color;
	/**
	 * The function fixing the LUT size, or <code>null</code> if not used.
	 */
	private final Function<Word[][], Word[][]> fixLutSize;

	/**
	 * Default constructor taking the LUT size from the given format.
	 *
	 * @param gctFormatForProgramming
	 *            the expected format to write to the LUT.
	 * @param color
	 *            <code>true</code> if this LCD handles three color channels, <code>false</code> if only
	 *            one is available.
	 */
	public DefaultHiresLutAccessCallback(final GctFormat gctFormatForProgramming, final boolean color) {
		// This constructor takes the size from the format and sets no fixing function, so the LUT
		// passed in is used unchanged.
		super(gctFormatForProgramming);
		this.lutSize = gctFormatForProgramming.getSize();
		this.color = color;
		this.fixLutSize = null;
	}
	
	/**
	 * <p>
	 * Constructor setting the LUT size supported.
	 * </p>
	 *
	 * @param lutSize
	 *            the LUT size supported.
	 * @param color
	 *            <code>true</code> if this LCD handles three color channels, <code>false</code> if only
	 *            one is available.
	 * @param gctFormatForProgramming
	 *            the expected format to write to the LUT.
	 * 
	 */
	public DefaultHiresLutAccessCallback(final int lutSize, final boolean color,
			final GctFormat gctFormatForProgramming) {
		// The identity function makes fixLutSize non-null, but the LUT stays unchanged, as it does
		// with null.
		this(lutSize, color, gctFormatForProgramming, t -> t);
	}
	
	/**
	 * <p>
	 * Constructor setting the LUT size supported and a function fixing the LUT size.
	 * </p>
	 *
	 * @param lutSize
	 *            the LUT size supported.
	 * @param color
	 *            <code>true</code> if this LCD handles three color channels, <code>false</code> if only
	 *            one is available.
	 * @param gctFormatForProgramming
	 *            the expected format to write to the LUT.
	 * @param fixLutSize
	 *            a function taking the probed LUT and possibly fixing it to the given LUT size.
	 */
	protected DefaultHiresLutAccessCallback(final int lutSize, final boolean color,
			final GctFormat gctFormatForProgramming, final Function<Word[][], Word[][]> fixLutSize) {
		super(gctFormatForProgramming);
		this.lutSize = lutSize;
		this.color = color;
		this.fixLutSize = fixLutSize;
	}
	
	/**
	 * The size of the memory used for one complete LUT, two bytes per entry.
	 */
	@Override
	public final int getLutMemorySize() {
		// Two bytes per entry, times three channels in color mode. Example: lutSize 1024 gives
		// 6144 bytes in color and 2048 in mono.
		return 2 * (color ? lutSize * 3 : lutSize);
	}

	/**
	 * <p>
	 * Concatenates the three channels of the given LUT into one raw data array. A LUT with a single
	 * channel is used for all three channels.
	 * </p>
	 */
	@Override
	public final Word[] getRawDataFromColorLut(final Word[]... lut) {
		final Word[][] lutData = fixLutSize == null ? lut : fixLutSize.apply(lut);
		// The raw data always holds three channels, even on a mono LCD, so its length is lutSize *
		// 3 regardless of the color flag.
		final Word[] rawData = new Word[lutSize * 3];
		int[] channels;
		if (lutData.length == 3) {
			// normal mode for most LCDs
			channels = new int[] { 0, 1, 2 };
		} else {
			// Only one or three channels are accepted; any other count fails here with an
			// IllegalArgumentException.
			Verify.equals("lutData.length", lutData.length, "1", 1, IllegalArgumentException.class);
			channels = new int[3]; // just use the one channel for all, all are same anyway!
		}
		// The layout is channel 0 at [0, lutSize), channel 1 at [lutSize, 2*lutSize) and channel 2
		// after that. Each channel needs at least lutSize entries or arraycopy throws; extra
		// entries are ignored.
		System.arraycopy(lutData[channels[0]], 0, rawData, 0, lutSize);
		System.arraycopy(lutData[channels[1]], 0, rawData, lutSize, lutSize);
		System.arraycopy(lutData[channels[2]], 0, rawData, lutSize * 2, lutSize);
		return rawData;
	}

	/**
	 * Returns the fixed LUT size method.
	 *
	 * @return the fixed LUT size method, or <code>null</code> if not used.
	 */
	public Function<Word[][], Word[][]> getFixLutSize() {
		return fixLutSize;
	}

	/**
	 * Returns the size of a LUT channel, in words.
	 */
	@Override
	public final int getLutRamSize() {
		return lutSize;
	}
}
