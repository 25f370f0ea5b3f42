/*
 * Sets a tolerance band as percentages of a reference value, with separate limits above and below
 * it. The difference methods scale the reference value by percentage/100 and return the absolute
 * result, which Tolerance then uses for its min, max and in-tolerance checks. As a JPA embeddable,
 * it lets the persistence layer fill both fields through the protected no-argument constructor and
 * setters; the fields stay null until then.
 */
package com.garrolor.dt.commons.math;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * This is an implementation {@link Tolerance} that uses percental tolerance values.
 */
@Embeddable
public class PercentalTolerance extends Tolerance {

	private static final long serialVersionUID = 1L;

	private Double allowedNegativePercentage;

	private Double allowedPositivePercentage;

	public PercentalTolerance(final Number allowedPercentage) {
		// A single percentage sets both sides, so 5 allows 5% above and 5% below the reference.
		this(allowedPercentage, allowedPercentage);
	}

	public PercentalTolerance(final Number positiveAllowedPercentage, final Number negativeAllowedPercentage) {
		// Math.abs stores the magnitude, so a percentage of -5 gives the same band as 5.
		this.allowedPositivePercentage = Math.abs(positiveAllowedPercentage.doubleValue());
		this.allowedNegativePercentage = Math.abs(negativeAllowedPercentage.doubleValue());
	}

	protected PercentalTolerance() {
		// default constructor for JPA usage
	}

	@Override
	public PercentalTolerance clone() {
		return (PercentalTolerance) super.clone();
	}

	@Override
	@Transient
	public final BigDecimal getAllowedNegativeDifference(final Number referenceValue) {
		// The reference value is multiplied by percentage/100 and made absolute; with a reference
		// of -200 and 5%, -200 * 0.05 = -10 becomes 10, so the band width never turns negative.
		return BigDecimal.fromNumber(referenceValue).multiply(BigDecimal.fromNumber(this.allowedNegativePercentage).divide(Double.valueOf(100.0))).abs();
	}

	public Double getAllowedNegativePercentage() {
		return this.allowedNegativePercentage;
	}

	@Override
	@Transient
	public final BigDecimal getAllowedPositiveDifference(final Number referenceValue) {
		return BigDecimal.fromNumber(referenceValue).multiply(BigDecimal.fromNumber(this.allowedPositivePercentage).divide(Double.valueOf(100.0))).abs();
	}

	public Double getAllowedPositivePercentage() {
		return this.allowedPositivePercentage;
	}

	@Override
	public String toString() {
		return String.format("PercentalTolerance[allowedPositivePercentage=%s, allowedNegativePercentage=%s]", this.allowedPositivePercentage, this.allowedNegativePercentage);
	}

	protected void setAllowedNegativePercentage(Double allowedNegativePercentage) {
		this.allowedNegativePercentage = allowedNegativePercentage;
	}

	protected void setAllowedPositivePercentage(Double allowedPositivePercentage) {
		this.allowedPositivePercentage = allowedPositivePercentage;
	}

}
