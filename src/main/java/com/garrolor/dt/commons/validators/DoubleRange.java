package com.garrolor.dt.commons.validators;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.hibernate.validator.ValidatorClass;

/**
 * Marks a field or getter whose Double value must lie between min and max inclusive, checked by
 * DoubleRangeValidator.
 */
@Documented
@ValidatorClass(DoubleRangeValidator.class)
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DoubleRange {
	/**
	 * Size must be equals or less than max.
	 */
	double max() default Double.MAX_VALUE;

	/**
	 * Size must be equals or greater than min.
	 */
	double min() default -Double.MAX_VALUE;

	String message() default "{validator.range}";
}
