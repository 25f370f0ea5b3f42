/*
 * Hibernate Validator implementation behind the DoubleRange annotation: initialize copies the
 * annotation's max and min into the inherited range, and isValid then checks Double values against
 * them inclusively.
 */
package com.garrolor.dt.commons.validators;

import java.lang.annotation.Annotation;

import org.hibernate.validator.Validator;

public class DoubleRangeValidator extends AbstractNumberRangeValidator<Double> implements
		Validator<DoubleRange>, Annotation {

	private static final long	serialVersionUID	= 1L;

	public DoubleRangeValidator() {
		super(Double.class);
	}

	@Override
	public final void initialize(final DoubleRange parameters) {
		this.setMax(parameters.max());
		this.setMin(parameters.min());
	}

	@Override
	public Class<? extends Annotation> annotationType() {
		return DoubleRange.class;
	}
}
