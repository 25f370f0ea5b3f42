package com.garrolor.dt.commons.lang.equals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Using this annotation tells the delegate to not use this field for it's hashCode and
 * equals implementation. This can be used for undefined fields like file writers and the such.
 * Note that this annotation has no effect for {@link ReflectionBasedCallback}s which were created using
 * {@link ReflectionBasedCallback#ReflectionBasedCallback(Class, boolean)} with second parameter set to
 * <code>false</code>.<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IgnoreForEqualsAndHashCode {
    // no members intended - this annotation serves as a marker
}
