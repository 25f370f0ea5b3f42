/*
 * Stand-in for org.jboss.seam.annotations.Name of JBoss Seam, which Maven Central does not serve.
 * Only the member the project uses: the component name of a class. Kept at run time, so
 * BeanFactory can find it by reflection.
 */
package org.jboss.seam.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names a component.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Name {

	/**
	 * @return the component name
	 */
	String value();
}
