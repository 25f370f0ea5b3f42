/*
 * Annotation that lists revision strings and is kept at run time, so code can read them through
 * reflection.
 */
package com.garrolor.dt.commons.lang;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Compatibility {

	public String[] revisions();

}
