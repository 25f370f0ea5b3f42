package com.garrolor.dt.commons.nativec;

import java.io.IOException;

/** 
 * Abstract "native C" object. Used as a super class for "native C" object implementations in Java.
 * 
 * This super class ensures that final JNI types derived from this class shares functionality
 * like, throwing exceptions, construction and help for checking comparisons and calculations
 */
public abstract class AbstractNativeCObject {
    /**
     * Generated JNI code reads this field by the name "pointer" with signature "J" (long).
     * Renaming it or changing its type breaks JNI_OnLoad and native_cast.
     */
    private final long pointer;

    /**
     * Subclasses need a constructor taking one long, because generated code looks up "<init>" with
     * signature "(J)V" to wrap returned pointers.
     */
    protected AbstractNativeCObject(long pointer) {
        this.pointer=pointer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact runtime class must match, so two different subclasses holding the same pointer
        // are not equal.
        if (getClass() != obj.getClass())
            return false;
        AbstractNativeCObject other = (AbstractNativeCObject) obj;
        if (pointer != other.pointer)
            return false;
        return true;
    }
    

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // This folds the high and low 32 bits. For example, pointer 0x100000002 gives 0x100000002
        // ^ 0x1 = 0x100000003, which casts to int 3, so the result is 31 + 3 = 34.
        result = prime * result + (int) (pointer ^ (pointer >>> 32));
        return result;
    }



    /** Help method to handle error codes from the JNI Code. */
    protected final void throwIfError( int result ) throws IOException {
        // Only negative codes are errors. Zero and positive results pass.
        if ( result < 0 ) {
            throw new IOException(String.format("Native C Error %d", result));
        }
    }
    
    
    /** Help method to handle null references from JNI. */
    protected final <T> void throwIfNull( T result, String msg, Object... params ) throws IOException {
        if ( result == null ) {
            // msg is a String.format pattern filled with params.
            throw new IOException(String.format(msg, params));
        }
    }
    
}
