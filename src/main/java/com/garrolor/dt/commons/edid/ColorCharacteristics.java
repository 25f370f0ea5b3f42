/*
 * Reads and writes the red, green, blue and white chromaticity coordinates of an EDID block as
 * 10-bit values scaled to floats from 0 up to just under 1. Each coordinate keeps its top eight
 * bits in a byte of its own and its bottom two bits in one of two shared bytes. Red and green use
 * RG_LOW_BITS, and blue and white use BW_LOW_BITS, each coordinate taking a fixed pair of
 * positions in the array from getBitvalues. Getters join the two parts and divide by 1024. Setters
 * check, scale and split the value, then write both parts back through the EDIData passed to the
 * constructor, so the block itself is the only state.
 */
package com.garrolor.dt.commons.edid;

public class ColorCharacteristics extends AbstractEDIDComponent {

	public ColorCharacteristics(EDIData edid) {
		super(edid);
	}

	/**
	 * The high byte is shifted left by two and its two low bits are OR-ed in, then the sum is
	 * divided by 1024. For example, a high byte of 154 with low bits 1,0 gives 154*4+2 = 618,
	 * which is about 0.604.
	 */
	public final float getBlueX() {
		// Positions 0 and 1 of the unpacked byte hold blue x here, while the same positions in
		// RG_LOW_BITS hold red x, so the choice of byte is what tells the two apart.
		short[] lowRBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);
		// The first position becomes the higher of the two low bits, giving a value from 0 to 3.
		short blueX = (short) (lowRBits[0] << 1 | lowRBits[1]);
		// The & 0xFF undoes sign extension of the Java byte, so a stored 0x9A counts as 154 rather
		// than -102. The result is at most 1023 and fits in 10 bits, so the short cast loses
		// nothing.
		blueX = (short) ((getEdid().getRawData()[EDIDItem.BLUE_X.getPosition()] & 0xFF) << 2 | blueX);
		// The largest value, 1023, gives about 0.999, so 1.0 itself is never returned.
		return (float) (blueX / 1024.0);
	}
	public final String[] getBlueXStringLines() {
		// Holds a single element: the float's decimal text.
		return new String[] {"" + getBlueX()};
	}


	public final float getBlueY() {
		short[] lowRBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);
		short blueY = (short) (lowRBits[2] << 1 | lowRBits[3]);
		blueY = (short) ((getEdid().getRawData()[EDIDItem.BLUE_Y.getPosition()] & 0xFF) << 2 | blueY);
		return (float) (blueY / 1024.0);
	}
	public final String[] getBlueYStringLines() {
		return new String[] {"" + getBlueY()};
	}


	public final float getGreenX() {
		short[] lowRBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);
		// Green uses positions 4 to 7 of RG_LOW_BITS: x takes 4 and 5, and y takes 6 and 7.
		short greenX = (short) (lowRBits[4] << 1 | lowRBits[5]);
		greenX = (short) ((getEdid().getRawData()[EDIDItem.GREEN_X.getPosition()] & 0xFF) << 2 | greenX);
		return (float) (greenX / 1024.0);
	}
	public final String[] getGreenXStringLines() {
		return new String[] {"" + getGreenX()};
	}


	public final float getGreenY() {
		short[] lowRBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);
		short greenY = (short) (lowRBits[6] << 1 | lowRBits[7]);
		greenY = (short) ((getEdid().getRawData()[EDIDItem.GREEN_Y.getPosition()] & 0xFF) << 2 | greenY);
		return (float) (greenY / 1024.0);
	}
	public final String[] getGreenYStringLines() {
		return new String[] {"" + getGreenY()};
	}

	public final float getRedX() {
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);
		// Red x reads positions 0 and 1 like blue x does, but from RG_LOW_BITS instead of
		// BW_LOW_BITS.
		short redX = (short) (lowBits[0] << 1 | lowBits[1]);
		redX = (short) ((getEdid().getRawData()[EDIDItem.RED_X.getPosition()] & 0xFF) << 2 | redX);
		return (float) (redX / 1024.0);
	}
	public final String[] getRedXStringLines() {
		return new String[] {"" + getRedX()};
	}


	public final float getRedY() {
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);
		short redY = (short) (lowBits[2] << 1 | lowBits[3]);
		redY = (short) ((getEdid().getRawData()[EDIDItem.RED_Y.getPosition()] & 0xFF) << 2 | redY);
		return (float) (redY / 1024.0);
	}
	public final String[] getRedYStringLines() {
		return new String[] {"" + getRedY()};
	}


	public final float getWhiteX() {
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);
		// White shares BW_LOW_BITS with blue and takes positions 4 to 7.
		short whiteX = (short) (lowBits[4] << 1 | lowBits[5]);
		whiteX = (short) ((getEdid().getRawData()[EDIDItem.WHITE_X.getPosition()] & 0xFF) << 2 | whiteX);
		return (float) (whiteX / 1024.0);
	}
	public final String[] getWhiteXStringLines() {
		return new String[] {"" + getWhiteX()};
	}


	public final float getWhiteY() {
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);
		short whiteY = (short) (lowBits[6] << 1 | lowBits[7]);
		whiteY = (short) ((getEdid().getRawData()[EDIDItem.WHITE_Y.getPosition()] & 0xFF) << 2 | whiteY);
		return (float) (whiteY / 1024.0);
	}
	public final String[] getWhiteYStringLines() {
		return new String[] {"" + getWhiteY()};
	}


	public final void setBlueX(float value) throws WrongInputException {
		// The negated form also rejects NaN, since every comparison with NaN is false. An
		// out-of-range value leaves the block unchanged because nothing has been written yet.
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of blueX must be between 0.0 and 1.0.");
		}
		// The whole shared byte is read first so that the rewrite below keeps the bits of blue y,
		// white x and white y.
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);

		// The cast truncates rather than rounds. The largest value, 1.0, gives 1024, which is capped
		// at 1023 so that it fits in the ten bits kept below.
		short blueX = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		// The top eight of the ten bits go to the coordinate's own byte. For example, 0.25 gives
		// 256, and 256 >> 2 = 64.
		byte high = (byte) ((blueX & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.BLUE_X.getPosition(), high);

		// The remaining two bits are split one per array position. For 256 the remainder is 0,
		// which gives the pair 0,0.
		blueX = (short) (blueX & 3);
		lowBits[0] = (short) ((blueX & 2) >> 1);
		lowBits[1] = (short) (blueX & 1);
		// Only positions 0 and 1 were changed, so packing the array back leaves the other six low
		// bits as they were.
		getEdid().setRawDataByIndex(EDIDItem.BW_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setBlueY(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of blueY must be between 0.0 and 1.0.");
		}
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);

		// Scaling works as in setBlueX. For example, 0.604 gives 618, stored as 154 in BLUE_Y and
		// the pair 1,0 in positions 2 and 3. Reading it back yields about 0.6035, so a round trip
		// can lose up to 1/1024.
		short blueY = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((blueY & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.BLUE_Y.getPosition(), high);

		blueY = (short) (blueY & 3);
		lowBits[2] = (short) ((blueY & 2) >> 1);
		lowBits[3] = (short) (blueY & 1);
		getEdid().setRawDataByIndex(EDIDItem.BW_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setGreenX(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of greenX must be between 0.0 and 1.0.");
		}
		// RG_LOW_BITS is shared with red, so it is read before the change to keep the red x and
		// red y bits intact.
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);

		short greenX = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((greenX & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.GREEN_X.getPosition(), high);

		greenX = (short) (greenX & 3);
		lowBits[4] = (short) ((greenX & 2) >> 1);
		lowBits[5] = (short) (greenX & 1);
		getEdid().setRawDataByIndex(EDIDItem.RG_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setGreenY(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of greenY must be between 0.0 and 1.0.");
		}
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);

		short greenY = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((greenY & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.GREEN_Y.getPosition(), high);

		greenY = (short) (greenY & 3);
		lowBits[6] = (short) ((greenY & 2) >> 1);
		lowBits[7] = (short) (greenY & 1);
		getEdid().setRawDataByIndex(EDIDItem.RG_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setRedX(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of redX must be between 0.0 and 1.0.");
		}
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);

		short redX = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((redX & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.RED_X.getPosition(), high);

		redX = (short) (redX & 3);
		lowBits[0] = (short) ((redX & 2) >> 1);
		lowBits[1] = (short) (redX & 1);
		getEdid().setRawDataByIndex(EDIDItem.RG_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setRedY(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of redY must be between 0.0 and 1.0.");
		}
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.RG_LOW_BITS.getPosition()]);

		short redY = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((redY & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.RED_Y.getPosition(), high);

		redY = (short) (redY & 3);
		lowBits[2] = (short) ((redY & 2) >> 1);
		lowBits[3] = (short) (redY & 1);
		getEdid().setRawDataByIndex(EDIDItem.RG_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setWhiteX(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of whiteX must be between 0.0 and 1.0.");
		}
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);

		short whiteX = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((whiteX & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.WHITE_X.getPosition(), high);

		whiteX = (short) (whiteX & 3);
		lowBits[4] = (short) ((whiteX & 2) >> 1);
		lowBits[5] = (short) (whiteX & 1);
		getEdid().setRawDataByIndex(EDIDItem.BW_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}


	public final void setWhiteY(float value) throws WrongInputException {
		if (!(value >= 0.0 && value <= 1.0)) {
			throw new WrongInputException("Value of whiteY must be between 0.0 and 1.0.");
		}
		short[] lowBits = getEdid().getBitvalues(getEdid().getRawData()[EDIDItem.BW_LOW_BITS.getPosition()]);

		short whiteY = (short) Math.min((int) (value * 1024.0f), 0x3FF);
		byte high = (byte) ((whiteY & 0x3FC) >> 2);
		getEdid().setRawDataByIndex(EDIDItem.WHITE_Y.getPosition(), high);

		whiteY = (short) (whiteY & 3);
		lowBits[6] = (short) ((whiteY & 2) >> 1);
		lowBits[7] = (short) (whiteY & 1);
		getEdid().setRawDataByIndex(EDIDItem.BW_LOW_BITS.getPosition(), getEdid().getByteValue(lowBits));
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		// Items come in the group's order. The two shared low-bit bytes are skipped, so only the
		// eight coordinate items are listed.
		for (EDIDItem item : EDIDItemGroup.COLOR_CHARACTERISTICS.getEdidItems()) {
			if (item == EDIDItem.RG_LOW_BITS || item == EDIDItem.BW_LOW_BITS) {
				continue;
			}
			// Each line starts with the enum constant's name, because EDIDItem does not override
			// toString, followed by the text from getStringFromEDIDItem.
			builder.append(item.toString() + ": " + getEdid().getStringFromEDIDItem(item) + "\n");
		}
		return builder.toString();
	}
}
