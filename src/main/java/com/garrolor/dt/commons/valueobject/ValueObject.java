package com.garrolor.dt.commons.valueobject;

/**
 * <PRE>
 * ValueObject<VALUE_TYPE> is the data type interface for all small standard value objects.
 * Value Object comparison is including the value object type and it's value.
 * </PRE>
 * @param <VALUE_TYPE> Data type of the underlying value.
 */
public interface ValueObject<VALUE_TYPE> {

  /**
   * Returns the actual value of the ValueObject.
   * 
   * @return ValueObject value.
   */
  VALUE_TYPE getValue();

  /**
   * <PRE>
   * Compares two ValueObject<VALUE_TYPE>.
   * Attention1: The implementor must ensure, that the comparison of two different classes always return <code>false</code> !!!
   * Attention2: The implementor must ensure, that {@link #hashCode()} is overwritten consistent to this method, that means: if {@link #isEqual(ValueObject)} returns true for two objects, then so must {@link #hashCode()} return the same value for both objects!
   * </PRE>
   * 
   * @param otherValueObject the other ValueObject to compare with
   * @return true if both ValueObjects are of the SAME Class and
   * <ul>
   *   <li>have the same value</li>
   *   <li>are same object</li>
   * </ul>
   * @throws NullPointerException if otherValueObject is null
   */
  boolean isEqual(ValueObject<VALUE_TYPE> otherValueObject) throws NullPointerException;

  /**
   * <PRE>
   * Sets the value of the ValueObject.
   * </PRE>
   * 
   * @param value the value to set.
   * @throws IllegalArgumentException Gets thrown if given value is invalid
   */
  void setValue(VALUE_TYPE value) throws IllegalArgumentException;

}
