/*
 * Wraps a Long as a 4-byte number data type: the constructors take raw bytes (read through
 * Converter.fromByteArray, with bigEndian false unless given), a long, a Long or a Word's value,
 * and every Number accessor delegates to the stored Long. getHighWord and getLowWord split the low
 * 32 bits into two 16-bit Words.
 */
package com.garrolor.dt.commons.math;

/**
 * 
 * DWord: double word represent an 32 bit integer.
 * This class is an Adapter for {@link Long} and normally not used in 'usual' calculations or algorithm, but for transforming these values an data exchange.
 * 
 */
public class DWord extends AbstractNumberDataType implements Comparable<DWord> {

	private static final long serialVersionUID = 1L;

	public static final int DATA_SIZE_IN_BYTES = 4;

	public static final long MAX_VALUE = -1L;

	public static final long MIN_VALUE = 0L;

	private final Long value;

	public DWord(byte[] byteArray) {
		this(byteArray, false);
	}

	public DWord(byte[] byteArray, boolean bigEndian) {
		this(Converter.fromByteArray(byteArray, bigEndian));
	}

	public DWord(long value) {
		this.value = value;
	}

	public DWord(Long value) {
		this.value = value;
	}

	public DWord(Word value) {
		this.value = value.longValue();
	}

	public static DWord parseDWord(String s) {
		// The text is read with Integer.parseInt, so it must fit the int range or a
		// NumberFormatException is thrown.
		return new DWord(Integer.parseInt(s));
	}

	@Override
	public final byte byteValue() {
		return value.byteValue();
	}

	@Override
	public final int compareTo(DWord anotherDWord) {
		return value.compareTo(anotherDWord.value);
	}

	public final int compareTo(Long anotherLong) {
		return value.compareTo(anotherLong);
	}

	@Override
	public final double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public final float floatValue() {
		return value.floatValue();
	}

	@Override
	public final int getDataSizeInBytes() {
		return DATA_SIZE_IN_BYTES;
	}

	public final Word getHighWord() {
		// Keeps bits 16 to 31 and shifts them down; for 0x12345678 the high word is 0x1234 and the
		// low word is 0x5678.
		int highWord = (int) ((getValue() & 0xFFFF0000L) >> 16);
		return new Word(highWord);
	}

	public final Word getLowWord() {
		int lowWord = (int) (getValue() & 0x0000FFFF);
		return new Word(lowWord);
	}

	@Override
	public final Long getValue() {
		return value;
	}

	@Override
	public final int intValue() {
		return value.intValue();
	}

	@Override
	public final long longValue() {
		return value;
	}

	@Override
	public final short shortValue() {
		return value.shortValue();
	}

	@Override
	public final String toString() {
		return value.toString();
	}

}
