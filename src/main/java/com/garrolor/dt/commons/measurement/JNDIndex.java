package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.valueobject.AbstractNumberValueObject;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * A value object that represents the index of a standardized Just Noticeable Difference (JND) table.
 * 
 * <p>Valid JND index ranges are 0-1023.
 */
public class JNDIndex extends AbstractNumberValueObject<Double> {
	private static final long serialVersionUID = 1L;
	
	public static final double MIN_JND_INDEX_VALUE = 0.0;
	public static final double MAX_JND_INDEX_VALUE = 1023.0;
	
	/**
	 * Creates a new object of type {@code JNDIndex} and initializes it with specified value.
	 * 
	 * @param jndIndex value to initialize this {@code JNDIndex} object with. Valid values are 0-1023.
	 */
	public JNDIndex(double jndIndex) {
		// An index outside 0..1023 is rejected with OutOfRangeException before the object exists.
		super(Double.valueOf(JNDIndex.validateJNDIndex(jndIndex)));
	}
	
	public static double validateJNDIndex(double jndIndex) throws OutOfRangeException {
		Verify.range("index", MIN_JND_INDEX_VALUE, MAX_JND_INDEX_VALUE, jndIndex, OutOfRangeException.class);
		return jndIndex;
	}
	
	/**
	 * Rounds to the nearest index, so 12.4 gives 12 and 12.5 gives 13.
	 */
	public final int intValue() {
		return (int) Math.round(getValue());
	}
	
	@Override
	public final boolean isEqual(Double compareValue) {
		int indexA = intValue();
		// A compareValue outside 0..1023 throws OutOfRangeException instead of returning false. A
		// null compareValue fails on unboxing.
		int indexB = new JNDIndex(compareValue).intValue();
		if (indexA == indexB) return true;
		else return false;
	}
	
}
