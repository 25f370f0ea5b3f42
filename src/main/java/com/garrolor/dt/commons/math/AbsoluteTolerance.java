/*
 * Holds a fixed allowed deviation below and a fixed allowed deviation above a reference value, as
 * an embeddable persistence value. The public constructors store the absolute value of each Number
 * as a Double. The reference-value overloads ignore the reference and turn the stored Double into
 * the package's BigDecimal through its decimal text. The plain getters and the protected setters
 * expose the raw fields for mapping.
 */
package com.garrolor.dt.commons.math;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Provides a tolerance specification that allows a negative and a positive deviation of the measured value from a
 * specified reference value.
 */
@Embeddable
public class AbsoluteTolerance extends Tolerance {
    private static final long serialVersionUID = 1L;

    // ---------------------------------------------------
    // Fields
    private Double allowedNegativeDifference;
    /**
     * The constructors always store non-negative values, but the setters store whatever they
     * receive, sign included; both fields stay null after the protected no-argument constructor.
     */
    private Double allowedPositiveDifference;
    // ---------------------------------------------------


    // ---------------------------------------------------
    // Construction
    public AbsoluteTolerance(Number allowedDifference) {
        // Symmetric case: new AbsoluteTolerance(-0.5) allows 0.5 below and 0.5 above the
        // reference.
        this(allowedDifference, allowedDifference);
    }

    /**
     * The positive difference comes first and the negative second, the reverse of the field order.
     */
    public AbsoluteTolerance(Number positiveAllowedDifference, Number negativeAllowedDifference) {
        this.allowedPositiveDifference = Math.abs(positiveAllowedDifference.doubleValue());
        this.allowedNegativeDifference = Math.abs(negativeAllowedDifference.doubleValue());
    }

    /**
     * Default constructor.
     */
    protected AbsoluteTolerance() {
    }
    // ---------------------------------------------------


    // ---------------------------------------------------
    // Methods (overrides)
    @Override public AbsoluteTolerance clone() {
        return (AbsoluteTolerance) super.clone();
    }

    public Double getAllowedNegativeDifference() {
        return allowedNegativeDifference;
    }

    @Transient
    @Override public final BigDecimal getAllowedNegativeDifference(Number referenceValue) {
        // The result is the same for any referenceValue; a null field becomes the text "null",
        // which java.math.BigDecimal cannot parse.
        return BigDecimal.fromNumber(allowedNegativeDifference);
    }

    public Double getAllowedPositiveDifference() {
        return allowedPositiveDifference;
    }

    @Transient
    @Override public final BigDecimal getAllowedPositiveDifference(Number referenceValue) {
        return BigDecimal.fromNumber(allowedPositiveDifference);
    }

    @Override public String toString() {
        return String
                .format("AbsoluteTolerance[" + "allowedNegativeDifference=%s, allowedPossitiveDifference=%s]",
                        allowedNegativeDifference, allowedPositiveDifference);
    }
    // ---------------------------------------------------

    protected void setAllowedNegativeDifference(Double allowedNegativeDifference) {
        // No absolute value is taken here, unlike in the constructors.
        this.allowedNegativeDifference = allowedNegativeDifference;
    }

    protected void setAllowedPositiveDifference(Double allowedPositiveDifference) {
        this.allowedPositiveDifference = allowedPositiveDifference;
    }
}
