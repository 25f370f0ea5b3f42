package com.garrolor.dt.commons.nativec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to create native object in NativeC code.
 * Annotate classes that may need to pass trough functions in NativeC code.
 * The annotated classes will result in passing a NativeCType variable as a long 
 * value.
 */
@Target( {ElementType.TYPE} )
@Retention(RetentionPolicy.SOURCE)
public @interface NativeCType {
    // This C type name is used both for the cast of incoming arguments and for the declared
    // "result" local.
    String value();
}
