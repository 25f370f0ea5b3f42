package com.garrolor.dt.commons.quality.data.calibration;

import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Transient;

/**
 * The purpose of this class is to represent the values of the minimum and maximum
 * backlight luminances.
 * 
 */
@Embeddable
public class BacklightMinMaxLuminances implements Serializable, Externalizable,
		Cloneable {

	public static final boolean BIG_ENDIAN = true;

	/**
	 * Two big-endian bytes for the minimum candelas, then two for the maximum.
	 */
	public static final Integer RAW_DATA_BYTE_SIZE = 4;

	private static final long serialVersionUID = 1L;

	/**
	 * This method reads the data from the given byte array and generates a new
	 * {@link #BacklightMinMaxLuminances} instance from it.
	 * 
	 * @param byteArray
	 *            the data to be converted to a {@link #BacklightMinMaxLuminances} instance
	 * 
	 * @return the converted data
	 * 
	 * @throws InvalidDataFormatException
	 *             if the argument {code}byteArray{code} contains invalid data
	 *             and cannot be parsed
	 */
	public static final BacklightMinMaxLuminances fromByteArray(byte[] byteArray)
			throws InvalidDataFormatException {

		// Only an array of exactly four bytes is parsed; the offsets below assume it.
		Verify.arrayLength("byteArray", //$NON-NLS-1$
				byteArray, RAW_DATA_BYTE_SIZE, InvalidDataFormatException.class);

		int index = 0;

		try {

			// Bytes 0 and 1 give the minimum. For example, 0x01 0x2C gives 300 candelas.
			LuminanceValue backlightMinLuminance = new LuminanceValue(
					new Word(ArrayUtils.subArray(byteArray, index, 2), BIG_ENDIAN)
							.doubleValue());

			// The maximum starts at byte 2.
			index += 2;

			LuminanceValue backlightMaxLuminance = new LuminanceValue(
					new LuminanceValue(
							new Word(ArrayUtils.subArray(byteArray, index, 2),
									BIG_ENDIAN).doubleValue()));

			return new BacklightMinMaxLuminances( backlightMinLuminance,
				 backlightMaxLuminance);

		} catch (OutOfRangeException e) {

			// An OutOfRangeException from building the values is passed on as
			// InvalidDataFormatException with only its message.
			throw new InvalidDataFormatException(e.getMessage());
		}
	}

	private LuminanceValue backlightMaxLuminance;

	private LuminanceValue backlightMinLuminance;

	/**
	 * This constructor is required by the {@link Externalizable} interface and
	 * for persistence. Do not use this constructor for other purposes !!
	 */
	@Deprecated
	public BacklightMinMaxLuminances(){

		// Do not call...needed for Externalizable and Hibernate
	}

	/**
	 * @param backlightMinLuminance the minimum backlight luminance
	 * @param backlightMaxLuminance the maximum backlight luminance
	 */
	public BacklightMinMaxLuminances(LuminanceValue backlightMinLuminance, LuminanceValue backlightMaxLuminance) {
		
		// Both values are checked before either field is assigned.
		this();
		
		Verify.notNull("backlightMinLuminance", backlightMinLuminance);
		Verify.notNull("backlightMaxLuminance", backlightMaxLuminance);
		
		this.backlightMinLuminance = backlightMinLuminance;
		this.backlightMaxLuminance = backlightMaxLuminance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BacklightMinMaxLuminances clone()
			throws CloneNotSupportedException {

		BacklightMinMaxLuminances clone = (BacklightMinMaxLuminances) super
				.clone();

		// super.clone copies only the references, so each luminance is replaced with the result of
		// ReflectionUtils.clone instead of being shared.
		clone.backlightMaxLuminance = ReflectionUtils
				.clone(this.backlightMaxLuminance);

		clone.backlightMinLuminance = ReflectionUtils
				.clone(this.backlightMinLuminance);

		return clone;
	}

	@Embedded
	@AttributeOverrides({
			// Minimum and maximum embed the same LuminanceValue type. These overrides give each
			// one its own candelas, x and y columns so they do not clash in one table.
			@AttributeOverride(name = "candelas", column = @Column(name = "BL_MAX_LUM_CANDELAS")),
			@AttributeOverride(name = "x", column = @Column(name = "BL_MAX_LUM_X")),
			@AttributeOverride(name = "y", column = @Column(name = "BL_MAX_LUM_Y")) })
	public LuminanceValue getBacklightMaxLuminance() {

		if (backlightMaxLuminance == null) {

			// A missing value is replaced by LuminanceValue.createInvalidValue() and kept in the
			// field. The getters therefore never return null, and isValid needs no null check.
			backlightMaxLuminance = LuminanceValue.createInvalidValue();
		}

		return backlightMaxLuminance;
	}

	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "candelas", column = @Column(name = "BL_MIN_LUM_CANDELAS")),
		@AttributeOverride(name = "x", column = @Column(name = "BL_MIN_LUM_X")),
		@AttributeOverride(name = "y", column = @Column(name = "BL_MIN_LUM_Y")) })
	public LuminanceValue getBacklightMinLuminance() {

		if (backlightMinLuminance == null) {

			backlightMinLuminance = LuminanceValue.createInvalidValue();
		}

		return backlightMinLuminance;
	}

	/**
	 * Simple getter for the validity flag
	 * 
	 * @return true if the instance contains valid luminance values
	 */
	@Transient
	public final boolean isValid() {
		
		return getBacklightMaxLuminance().isValid() && getBacklightMinLuminance().isValid();
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		// read and check the serial version UID
		ExternalizableWrapper.readAndValidateSerialVersionUID(in,
				BacklightMinMaxLuminances.serialVersionUID);

		// Must match writeExternal: version id, maximum, then minimum. This is the reverse of the
		// byte array layout, which puts the minimum first.
		this.backlightMaxLuminance = (LuminanceValue) in.readObject();

		this.backlightMinLuminance = (LuminanceValue) in.readObject();
	}

	public void setBacklightMaxLuminance(LuminanceValue backlightMaxLuminance) {
		this.backlightMaxLuminance = backlightMaxLuminance;
	}

	public void setBacklightMinLuminance(LuminanceValue backlightMinLuminance) {
		this.backlightMinLuminance = backlightMinLuminance;
	}
	
	/**
	 * This method will convert the current instance.
	 * 
	 * @return the converted array
	 */
	public final byte[] toByteArray() {

		byte[] byteArray = new byte[RAW_DATA_BYTE_SIZE];

		int index = 0;

		// Only candelas is written, cast to int, so x and y are dropped and fractions are cut off.
		// For example, 120.7 becomes 120.
		byte[] lMin = Converter.toByteArray(
				BIG_ENDIAN,
				new Word(Integer.valueOf((int) getBacklightMinLuminance().getCandelas())));

		assert lMin.length == 2;
		
		System.arraycopy(lMin, 0, byteArray, index, 2);
		
		// The maximum goes right after the two minimum bytes, at offset 2.
		index += lMin.length;
		
		byte[] lMax = Converter.toByteArray(
				BIG_ENDIAN,
				new Word(Integer.valueOf((int) getBacklightMaxLuminance().getCandelas())));
		
		System.arraycopy(lMax, 0, byteArray, index, 2);	

		return byteArray;
	}

	public final boolean valueEquals(Object obj) {

		if (this == obj)
			return true;
		if (!getClass().equals(obj.getClass()))
			return false;
		BacklightMinMaxLuminances other = (BacklightMinMaxLuminances) obj;
		// Compares the fields directly, so a null field differs from one already filled in by its
		// getter.
		if (backlightMaxLuminance == null) {
			if (other.backlightMaxLuminance != null)
				return false;
		} else if (!backlightMaxLuminance.equals(other.backlightMaxLuminance))
			return false;

		if (backlightMinLuminance == null) {
			if (other.backlightMinLuminance != null)
				return false;
		} else if (!backlightMinLuminance.equals(other.backlightMinLuminance))
			return false;

		return true;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// write the serial version UID
		ExternalizableWrapper.writeSerialVersionUID(out,
				BacklightMinMaxLuminances.serialVersionUID);

		out.writeObject(this.backlightMaxLuminance);
		out.writeObject(this.backlightMinLuminance);
	}
}
