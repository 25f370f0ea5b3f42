/*
 * Adds ordering, cloning and tolerance comparisons to value objects that wrap a Number. The
 * constructor rejects values that are not Comparable, which is what lets compareTo cast the
 * wrapped value. Each absolute and percental check passes the two raw values and the limit to
 * DTMath, and the overloads taking another value object first reject a null argument through
 * Verify.
 */
package com.garrolor.dt.commons.valueobject;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.verifier.Verify;

public abstract class AbstractNumberValueObject<VALUE_TYPE extends Number> extends AbstractValueObject<VALUE_TYPE> implements NumberValueObject<VALUE_TYPE>, Comparable<NumberValueObject<VALUE_TYPE>>, Cloneable {

  /**
   * constant for Serialization.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param value Initial value of the ValueObject.
   */
  public AbstractNumberValueObject(final VALUE_TYPE value) {
    // The superclass verifies and stores the value first; Integer, Double and the other standard
    // wrappers then pass this test, while a Number subclass without Comparable is rejected.
    super(value);
    if (!(value instanceof Comparable<?>)) {
      throw new IllegalArgumentException("VALUE_TYPE(=" + value.getClass().getName() + ") must implement Comparable!");
    }
  }

  @Override
  public NumberValueObject<VALUE_TYPE> clone() {
    try {
      // Object.clone copies the fields shallowly; setValue then stores the same value again
      // through verifyValue, so any subclass check still applies to the copy.
      NumberValueObject<VALUE_TYPE> clone = (NumberValueObject<VALUE_TYPE>)super.clone();
      clone.setValue(getValue());
      return clone;
    } catch (final CloneNotSupportedException e) {
      throw new WrappedRuntimeException(getClass().getName() + " is not cloneable", e);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public final int compareTo(final NumberValueObject<VALUE_TYPE> o) {
    // The cast relies on the constructor's Comparable check; ordering follows the wrapped type, so
    // with Integer values 3 and 7 this returns a negative number, and a null argument throws
    // NullPointerException.
    return ((Comparable<VALUE_TYPE>)getValue()).compareTo(o.getValue());
  }

  @Override
  public final boolean isAbsoluteDiffSmallerOrEqualThan(final NumberValueObject<VALUE_TYPE> otherValue, final double absoluteDifference) {
    // Unlike the raw-value overload, a null other object is rejected by Verify before DTMath is
    // called.
    Verify.notNull("otherValue", otherValue);
    return DTMath.isAbsDifferenceSmallerOrEqualThan(getValue(), otherValue.getValue(), absoluteDifference);
  }

  @Override
  public final boolean isAbsoluteDiffSmallerOrEqualThan(final VALUE_TYPE otherValue, final double absoluteDifference) {
    return DTMath.isAbsDifferenceSmallerOrEqualThan(getValue(), otherValue, absoluteDifference);
  }

  @Override
  public final boolean isAbsoluteDiffSmallerThan(final NumberValueObject<VALUE_TYPE> otherValue, final double absoluteDifference) {
    Verify.notNull("otherValue", otherValue);
    return DTMath.isAbsDifferenceSmallerThan(getValue(), otherValue.getValue(), absoluteDifference);
  }

  @Override
  public final boolean isAbsoluteDiffSmallerThan(final VALUE_TYPE otherValue, final double absoluteDifference) {
    return DTMath.isAbsDifferenceSmallerThan(getValue(), otherValue, absoluteDifference);
  }

  @Override
  public final boolean isPercentalDiffSmallerOrEqualThan(final NumberValueObject<VALUE_TYPE> otherValue, final double maxPercentalDifference) {
    Verify.notNull("otherValue", otherValue);
    return DTMath.isPercentalDifferenceSmallerOrEqualThan(getValue(), otherValue.getValue(), maxPercentalDifference);
  }

  @Override
  public final boolean isPercentalDiffSmallerOrEqualThan(final VALUE_TYPE otherValue, final double maxPercentalDifference) {
    return DTMath.isPercentalDifferenceSmallerOrEqualThan(getValue(), otherValue, maxPercentalDifference);
  }

  @Override
  public final boolean isPercentalDiffSmallerThan(final NumberValueObject<VALUE_TYPE> otherValue, final double maxPercentalDifference) {
    Verify.notNull("otherValue", otherValue);
    return DTMath.isPercentalDifferenceSmallerThan(getValue(), otherValue.getValue(), maxPercentalDifference);
  }

  @Override
  public final boolean isPercentalDiffSmallerThan(final VALUE_TYPE otherValue, final double maxPercentalDifference) {
    return DTMath.isPercentalDifferenceSmallerThan(getValue(), otherValue, maxPercentalDifference);
  }

}
