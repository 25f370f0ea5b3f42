package com.garrolor.dt.commons.valueobject;

import com.garrolor.dt.commons.math.Tolerance;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Double value object whose isEqual compares within a tolerance set by the subclass. The inherited
 * equals and hashCode still use the exact value.
 */
@MappedSuperclass
public abstract class AbstractDoubleValueObject extends AbstractNumberValueObject<Double> {

  /**
   * constant for Serialization.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param value is the value of this ValueObject.
   */
  protected AbstractDoubleValueObject(final Double value) {
    super(value);
  }

  @Override
  public final boolean isEqual(final Double otherValue) throws NullPointerException {
    // The tolerance is fetched on every call, so a subclass may return a different one each time.
    Tolerance tolerance = getToleranceForIsEqual();
    return tolerance.isValueInTolerance(getValue(), otherValue);
  }

  /**
   * @return the Double value of the ValueObject
   */
  @Deprecated
  protected double getDoubleValue() {
    return getValue();
  }

  /**
   * @param doubleValue the doubleValue to set.
   */
  @Deprecated
  protected void setDoubleValue(final double doubleValue) {
    setValue(doubleValue);
  }

  /**
   * The implementation of this method defines the tolerance with which {@link #isEqual(Double)} works.
   * 
   * @return the tolerance for {@link #isEqual(ValueObject)}
   */
  @Transient
  protected abstract Tolerance getToleranceForIsEqual();
}
