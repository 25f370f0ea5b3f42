package com.garrolor.dt.commons.math;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * <p>
 * This class is an object representation for a one- word internal data type.
 * </p>
 * 
 */
public class Word extends AbstractNumberDataType implements Comparable<Word>, Externalizable {

	private static final long serialVersionUID = 1L;

	public static final int DATA_SIZE_IN_BYTES = 2;

	/**
	 * A constant holding the minimum value a Word can have, 0.
	 */
	public static final int MIN_VALUE = 0;

	/**
	 * A constant holding the maximum value a Word can have, 2^16-1.
	 */
	public static final int MAX_VALUE = 0xFFFF;

	/**
	 * Not final because readExternal assigns it after the no-argument constructor.
	 */
	private Integer value;

	/**
	 * For {@link Externalizable} use only!
	 * 
	 * @deprecated Use another constructor instead.
	 */
	@Deprecated
	public Word() {
		// Placeholder until readExternal overwrites it.
		this.value = MAX_VALUE;
	}

	/**
	 * Creates a new Word from the given <code>byteArray</code> (little endian) and interprets those bytes as unsigned value.
	 * 
	 * @param byteArray
	 *            raw byte data
	 * @throws NullPointerException
	 *             if <code>byteArray</code> is <code>null</code>
	 * @throws IllegalArgumentException
	 *             if the the size of the <code>byteArray</code> is not equal to the size of this wrapper class <em>or</em> if at least one <code>byte</code> within the <code>byteArray</code> is invalid
	 * @see Converter#fromByteArray(byte[], boolean)
	 */
	public Word(final byte... byteArray) throws NullPointerException, IllegalArgumentException {
		this(byteArray, false);
	}

	/**
	 * Creates a new Word from the given <code>byteArray</code> and interprets those bytes as unsigned value.
	 * 
	 * @param byteArray
	 *            raw byte data
	 * @param bigEndian
	 *            specifies endianness
	 * @throws NullPointerException
	 *             if <code>byteArray</code> is <code>null</code>
	 * @throws IllegalArgumentException
	 *             if the the size of the <code>byteArray</code> is not equal to the size of this wrapper class <em>or</em> if at least one <code>byte</code> within the <code>byteArray</code> is invalid
	 * @see Converter#fromByteArray(byte[], boolean)
	 */
	public Word(final byte[] byteArray, final boolean bigEndian) throws NullPointerException, IllegalArgumentException {
		// The converted value is narrowed to int before it is stored.
		this(Converter.fromByteArray(byteArray, bigEndian).intValue());
	}

	/**
	 * Creates a new Word with the given <code>value</code>.
	 * 
	 * @param value
	 *            the initial value
	 */
	public Word(final Integer value) {
		// An int argument binds here (boxing picks Integer over Number), so new Word(int) in
		// parseWord, convertWordData and DWord gets only this null check, not the range check of
		// Word(Number).
		Verify.notNull("value", value);
		this.value = value;
	}

	public Word(Number value) {
		// The range is checked on intValue(), so a long is narrowed first; e.g. 0x100000005L
		// becomes 5 and passes.
		Verify.range("value", MIN_VALUE, MAX_VALUE, value.intValue(), OutOfRangeException.class);
		this.value = value.intValue();
	}

	public static Word parseWord(String s) {
		return new Word(Integer.parseInt(s));
	}

	public static int[] convertIntData(Word[] datas) {
		int[] result = new int[datas.length];
		int index = 0;
		for (Word value : datas) {
			result[index] = value.intValue();
			index++;
		}
		return result;
	}

	public static int[][] convertIntData(Word[][] datas) {
		// Allocates one row per input row, each as wide as the matching input row.
		int[][] result = new int[datas.length][];
		int row = 0, col = 0;
		for (Word[] rowValues : datas) {
			result[row] = new int[rowValues.length];
			for (Word value : rowValues) {
				result[row][col] = value.intValue();
				col++;
			}
			col = 0;
			row++;
		}
		return result;
	}

	public static Word[][] convertWordDataFromIntData(int[][] datas) {
		// One row per input row, each as wide as the matching input row.
		Word[][] result = new Word[datas.length][];
		int row = 0, col = 0;
		for (int[] rowValues : datas) {
			result[row] = new Word[rowValues.length];
			for (int value : rowValues) {
				result[row][col] = new Word(value);
				col++;
			}
			col = 0;
			row++;
		}
		return result;
	}

	public static Word[] convertWordData(int[] datas) {
		Word[] result = new Word[datas.length];
		int index = 0;
		for (int value : datas) {
			result[index] = new Word(value);
			index++;
		}
		return result;
	}

	@Override
	public final byte byteValue() {
		return this.value.byteValue();
	}

	public final int compareTo(Integer anotherInteger) {
		return this.value.compareTo(anotherInteger);
	}

	@Override
	public final int compareTo(Word anotherWord) {
		return this.getValue().compareTo(anotherWord.getValue());
	}

	@Override
	public final double doubleValue() {
		return this.value.doubleValue();
	}

	@Override
	public final float floatValue() {
		return this.value.floatValue();
	}

	@Override
	public final int getDataSizeInBytes() {
		return DATA_SIZE_IN_BYTES;
	}

	/**
	 * @return the high {@link Byte} of this {@link Word}
	 */
	public final byte getHighByte() {
		// E.g. 0xABCD gives 0xAB, which as a signed byte is -85.
		return (byte) ((intValue() & 0xFF00) >> 8);
	}

	/**
	 * @return the low {@link Byte} of this {@link Word}
	 */
	public final byte getLowByte() {
		// E.g. 0xABCD gives 0xCD, which as a signed byte is -51.
		return (byte) (intValue() & 0x00FF);
	}

	@Override
	public final Integer getValue() {
		return this.value;
	}

	@Override
	public final int intValue() {
		return this.value.intValue();
	}

	@Override
	public final long longValue() {
		return this.value.longValue();
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		// The version marker is read before the value, in the same order writeExternal writes
		// them; changing either side alone breaks reading.
		ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);
		this.value = (Integer) in.readObject();
	}

	@Override
	public final short shortValue() {
		return this.value.shortValue();
	}

	@Override
	public final String toString() {
		return this.value.toString();
	}

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);
		out.writeObject(this.value);
	}

}
