/*
 * Contract for numeric value objects that compare against either another object of the same value
 * type or a raw value, within an absolute limit or a percental limit. Each check comes in a strict
 * smaller-than form and a smaller-or-equal form, giving eight combinations.
 */
package com.garrolor.dt.commons.valueobject;

public interface NumberValueObject<VALUE_TYPE extends Number> extends ValueObject<VALUE_TYPE> {

  boolean isAbsoluteDiffSmallerOrEqualThan(final NumberValueObject<VALUE_TYPE> otherValue, final double absoluteDifference);

  boolean isAbsoluteDiffSmallerOrEqualThan(final VALUE_TYPE otherValue, final double absoluteDifference);

  boolean isAbsoluteDiffSmallerThan(final NumberValueObject<VALUE_TYPE> otherValue, final double absoluteDifference);

  boolean isAbsoluteDiffSmallerThan(final VALUE_TYPE otherValue, final double absoluteDifference);

  boolean isPercentalDiffSmallerOrEqualThan(final NumberValueObject<VALUE_TYPE> otherValue, final double maxPercentalDifference);

  boolean isPercentalDiffSmallerOrEqualThan(final VALUE_TYPE otherValue, final double maxPercentalDifference);

  boolean isPercentalDiffSmallerThan(final NumberValueObject<VALUE_TYPE> otherValue, final double maxPercentalDifference);

  boolean isPercentalDiffSmallerThan(final VALUE_TYPE otherValue, final double maxPercentalDifference);

}
