package com.garrolor.dt.commons.lang.equals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * If using the corresponding {@link EqualsAndHashCodeCallback} implementations in combination with the
 * {@link EqualsAndHashCodeDelegate#equals(Object, Object)} and {@link EqualsAndHashCodeDelegate#hashCode(Object)}
 * methods then this annotation can be used to make fields of a class definition accessable to the appropriate
 * {@link EqualsAndHashCodeCallback}s.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UseForEqualsAndHashCode {
    // no members intended - this annotation serves as a marker
}
