package com.garrolor.dt.commons.valueobject;

import javax.persistence.MappedSuperclass;

/**
 * Integer value object whose isEqual is exact Integer equality, with no tolerance.
 */
@MappedSuperclass
public class AbstractIntegerValueObject extends AbstractNumberValueObject<Integer> {

  /**
   * constant for Serialization.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param value is the value of this ValueObject.
   */
  protected AbstractIntegerValueObject(final Integer value) {
    super(value);
  }
  
  @Override
  public final boolean isEqual(final Integer otherValue) throws NullPointerException {
    // A null otherValue gives false here rather than an exception.
    return getValue().equals(otherValue);
  }

  /**
   * Widening to Long cannot overflow.
   */
  public final Long longValue() {
    return getValue().longValue();
  }
  
  /**
   * @return the Integer
   */
  @Deprecated
  protected int getIntValue() {
    return getValue();
  }

  /**
   * @param intValue the intValue to set.
   */
  @Deprecated
  protected void setIntValue(final int intValue) {
    setValue(intValue);
  }

}
