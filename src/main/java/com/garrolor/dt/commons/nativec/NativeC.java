/*
 * Source-only marker whose strings are C lines copied into generated files: class-level ones after
 * the include, method-level ones as bodies.
 */
package com.garrolor.dt.commons.nativec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( {ElementType.METHOD, ElementType.TYPE} )
@Retention(RetentionPolicy.SOURCE)
public @interface NativeC {
    String[] value();
}
