/*
 * Array helpers that create an array of a component type known only at run time through
 * reflection, and copy ranges out of byte and object arrays.
 */
package com.garrolor.dt.commons.lang;

import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> T[] createGenericArray(final Class<T> objClass, final int length)
            throws OutOfRangeException {
        Verify.range("length", 0, Integer.MAX_VALUE, length, OutOfRangeException.class);

        // A primitive class cannot be the component of a T[], so the boxed type is used instead:
        // int.class with length 3 yields an Integer[3] of nulls.
        if (objClass.isPrimitive()) {
            @SuppressWarnings("unchecked")
            final T[] result = (T[]) Array.newInstance(PrimitiveHelper
                    .getBoxingClass(objClass), length);
            return result;
        } else {
            @SuppressWarnings("unchecked")
            final T[] result = (T[]) Array.newInstance(objClass, length);
            return result;
        }
    }

    @Deprecated
    public static byte[] subArray(final byte[] b, final int index, final int length) {
        byte[] returnValue = new byte[0];

        // An index at or past the end yields an empty array, and the length is clipped to what
        // remains: 10 bytes, index 8 and length 5 give 2 bytes.
        if (index < b.length) {
            returnValue = new byte[Math.min(length, b.length - index)];
            System.arraycopy(b, index, returnValue, 0, returnValue.length);
        }

        return returnValue;
    }

    @Deprecated
    public static <T> T[] subArray(final T[] obj, final int index, final int length) {
        final List<T> tmpList = Arrays.asList(obj);
        @SuppressWarnings("unchecked")
        final T[] test = (T[]) createGenericArray(obj.getClass().getComponentType(), length);

        return tmpList.subList(index, index + length).toArray(test);

    }
}
