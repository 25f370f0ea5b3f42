/*
 * Holds one mutable value and routes both construction and setValue through the overridable
 * verifyValue hook, which by default accepts anything. equals and hashCode use only the value and
 * the exact runtime class, while isEqual with another value object checks the class and then
 * delegates to the subclass's raw-value isEqual, which may apply a looser rule such as a
 * tolerance.
 */
package com.garrolor.dt.commons.valueobject;

import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;

/**
 * <PRE>
 * AbstractValueObject<VALUE_TYPE> implements ValueObject.
 * </PRE>
 * 
 * @param <VALUE_TYPE> Data type of the ValueObject.
 */
public abstract class AbstractValueObject<VALUE_TYPE> implements ValueObject<VALUE_TYPE>, Serializable {

  /**
   * constant for Serialization.
   */
  private static final long serialVersionUID = 1L;

  /**
   * ValueObject value.
   */
  private VALUE_TYPE value;

  /**
   * Constructor.
   * 
   * @param value Initial value of the ValueObject.
   * 
   * @throws IllegalArgumentException
   */
  public AbstractValueObject(final VALUE_TYPE value) throws IllegalArgumentException {
    // verifyValue is called from the constructor, so an override runs before the subclass's own
    // fields are initialized.
    verifyValue(value);
    this.value = value;
  }

  @Override
  public final boolean equals(final Object obj) {
    // negligible cases
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Exact class match: a subclass instance holding the same value is not equal.
    if (obj.getClass() != getClass()) {
      return false;
    }

    // comparison within the same class
    final AbstractValueObject<?> other = (AbstractValueObject<?>)obj;
    // A null stored value makes equals and hashCode throw NullPointerException.
    return value.equals(other.value);
  }

  @Override
  public final VALUE_TYPE getValue() {
    return this.value;
  }

  @Override
  public final int hashCode() {
    return value.hashCode();
  }

  public abstract boolean isEqual(VALUE_TYPE valueObjectValue) throws NullPointerException;

  @Override
  public final boolean isEqual(final ValueObject<VALUE_TYPE> otherValueObject) throws NullPointerException {
    Verify.notNull("otherValueObject", otherValueObject);

    if (otherValueObject == this) {
      return true;
    }
    if (getClass() != otherValueObject.getClass()) {
      return false;
    }

    return isEqual(otherValueObject.getValue());
  }

  @Override
  public final void setValue(final VALUE_TYPE value) throws IllegalArgumentException {
    verifyValue(value);
    this.value = value;
  }

  @Override
  public String toString() {
    return String.format("%s[%s]", getClass().getSimpleName(), getValue());
  }

  protected void verifyValue(@SuppressWarnings("unused") final VALUE_TYPE givenValue) throws IllegalArgumentException {
    // the default is: everything allowed
  }

}
