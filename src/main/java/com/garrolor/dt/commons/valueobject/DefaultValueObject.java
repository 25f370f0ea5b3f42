/*
 * General-purpose value object for any type: isEqual compares the raw value by equals after
 * rejecting a null argument, and clone exposes Object's shallow copy publicly, so the clone shares
 * the same value instance.
 */
package com.garrolor.dt.commons.valueobject;

import com.garrolor.dt.commons.verifier.Verify;

public class DefaultValueObject<VALUE_TYPE> extends AbstractValueObject<VALUE_TYPE> implements Cloneable {

  /**
   * constant for Serialization.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param value Initial value of the ValueObject.
   */
  public DefaultValueObject(final VALUE_TYPE value) {
    super(value);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public final boolean isEqual(final VALUE_TYPE otherValue) throws NullPointerException {
    Verify.notNull("otherValue", otherValue);
    return getValue().equals(otherValue);
  }

}
