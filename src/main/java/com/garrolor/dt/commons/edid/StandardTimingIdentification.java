package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.verifier.Verify;

import java.math.MathContext;

/**
 * StandardTimingIdentification for EDID
 * <p>
 * 
 */
public class StandardTimingIdentification extends AbstractEDIDComponent {

	public StandardTimingIdentification(EDIData edid) {
		super(edid);
	}

	/**
	 * This writes 0x01 0x01, which getStandardTimings treats as an empty slot; each of the 8 slots
	 * is two bytes.
	 */
	public final void clearStandardTiming(int index) throws WrongInputException {
		if (index < 0 || index > 7) {
			throw new WrongInputException("The standard timing index must be between 0 and 7");
		}

		getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + index * 2, (byte) 0x01);
		getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + index * 2 + 1, (byte) 0x01);
	}

	public final Timing[] getStandardTimings() {
		// There is one entry per two-byte slot. Empty slots stay null, and
		// getStandardTimingStrings shows them as "empty".
		final Timing[] timings = new Timing[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getLength() / 2];
		for (int i = 0; i < EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getLength(); i = i + 2) {
			// when both bytes are 01, then the timing is empty
			if (getEdid().getRawData()[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + i] == 0x01
					&& getEdid().getRawData()[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + i + 1] == 0x01) {
				timings[i / 2] = null;
			}
			else {
				// The first byte is width / 8 - 31, so 0x81 (129) gives (129 + 31) * 8 = 1280.
				final int horizontal =
						((getEdid().getRawData()[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + i] & 0xFF) + 31)
								* 8;
				int vertical;
				final short[] bitvalues = getEdid().getBitvalues(
						getEdid().getRawData()[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + i + 1]);

				// bitvalues[0] is the 0x80 bit and bitvalues[1] the 0x40 bit of the second byte,
				// matching the table in setStandardTiming.
				if (bitvalues[0] == 0) {
					if (bitvalues[1] == 0) {
						// Integer division truncates here; for 4:3, 1280 * 3 / 4 = 960.
						vertical = horizontal * 10 / 16;// 16:10
					}
					else {
						vertical = horizontal * 3 / 4;// 4:3
					}
				}
				else {
					if (bitvalues[1] == 0) {
						vertical = horizontal * 4 / 5;// 5:4
					}
					else {
						vertical = horizontal * 9 / 16;// 16:9
					}
				}

				// The low six bits hold the rate minus 60, so 0x4F is 4:3 at 75 Hz.
				final int rate =
						(getEdid().getRawData()[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + i + 1] & 0x3F) + 60;

				timings[i / 2] = new Timing(horizontal, vertical, rate, 32);
			}
		}
		return timings;
	}

	public final String[] getStandardTimingsStringLines(int index) {
		// index must be from 0 to 7.
		return new String[] { getStandardTimingStrings()[index] };
	}

	public final String[] getStandardTimingStrings() {
		final Timing[] timingsMap = getStandardTimings();
		final String[] timings = new String[timingsMap.length];
		for (int i = 0; i < timingsMap.length; i++) {
			if (timingsMap[i] == null) {
				timings[i] = "empty";
			}
			else {
				timings[i] = timingsMap[i].getHorizontalResolution() + "x" + timingsMap[i].getVerticalResolution() + "@"
						+ timingsMap[i].getVerticalFrequency() + "Hz";
			}
		}
		return timings;
	}

	public final void setStandardTiming(int index, int horizontalPixels, int verticalPixels, int refreshRate)
			throws WrongInputException {
		// 256 and 2288 are the widths that bytes 1 and 255 encode, and 123 is 60 plus the six-bit
		// maximum of 63.
		Verify.range("horizontalPixels", 256, 2288, horizontalPixels, WrongInputException.class); //$NON-NLS-1$
		Verify.range("verticalPixels", 144, 1830, verticalPixels, WrongInputException.class); //$NON-NLS-1$
		Verify.range("refreshRate", 60, 123, refreshRate, WrongInputException.class); //$NON-NLS-1$
		Verify.range("index", 0, 7, index, WrongInputException.class); //$NON-NLS-1$

		// The order matters: the rate byte is written first, so the bits read back below already
		// carry the rate, and only the ratio bits get changed.
		final int writeIndex = index * 2;

		// 2 byte for each standard timing, write the refresh rate always
		getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + writeIndex + 1,
				(byte) (refreshRate - 60));

		// the first byte is different
		// the formula is (horizontal resolution / 8) - 31

		// the second byte has the ratio and refresh rate encoded
		// bits value
		// 16:10 0x00
		// 4:3 0x40
		// 5:4 0x80
		// 16:9 0xC0
		// in order to combine the values, I'm using an array of bits, and set
		// the bits
		// and than return the new value of the byte
		final short[] bitvalues =
				getEdid().getBitvalues(
						getEdid().getRawData()[EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + writeIndex + 1]);
		// evaluate ratio
		// BigDecimal is used to avoid floating point rounding problems
		BigDecimal div = new BigDecimal("" + horizontalPixels);
		// The quotient is rounded with DECIMAL32 so that, for example, 1280/1024 = 1.25 matches
		// the rounded 5:4 constant.
		div = div.divide(Integer.valueOf(verticalPixels));
		// round the value to avoid 1.5999999999999 and things like that
		div = div.round(MathContext.DECIMAL32);
		if (div.equals(new BigDecimal("16.0").divide(Double.valueOf(10)).round(MathContext.DECIMAL32))) {
			bitvalues[0] = 0;
			bitvalues[1] = 0;
		}
		else if (div.equals(new BigDecimal(4.0).divide(Double.valueOf(3)).round(MathContext.DECIMAL32))) {
			bitvalues[0] = 0;
			bitvalues[1] = 1;
		}
		else if (div.equals(new BigDecimal("5.0").divide(Double.valueOf(4)).round(MathContext.DECIMAL32))) {
			bitvalues[0] = 1;
			bitvalues[1] = 0;
		}
		else if (div.equals(new BigDecimal("16.0").divide(Double.valueOf(9)).round(MathContext.DECIMAL32))) {
			bitvalues[0] = 1;
			bitvalues[1] = 1;
		}
		else {
			// mark the timing as empty, because it is not a standard one
			getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + writeIndex, (byte) 0x01);
			// Together with the byte above, this overwrites the rate written earlier, so the slot
			// reads as empty.
			getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + writeIndex + 1,
					(byte) 0x01);
			return;
		}

		// Widths that are not a multiple of 8 are truncated: 1366 stores 139 and reads back as
		// 1360.
		getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + writeIndex,
				(byte) (horizontalPixels / 8 - 31));

		getEdid().setRawDataByIndex(EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getPosition() + writeIndex + 1,
				getEdid().getByteValue(bitvalues));
	}

	@Override
	public final String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		for (final EDIDItem item : EDIDItemGroup.STANDARD_TIMING_IDENTIFICATION.getEdidItems()) {
			stringBuilder.append(item.toString() + ": " + getEdid().getStringFromEDIDItem(item) + "\n");
		}

		return stringBuilder.toString();

	}

}
