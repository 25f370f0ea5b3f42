/*
 * Bridges primitive and wrapper types: a fixed table maps each primitive class, void included, to
 * its wrapper, and the box and unbox methods copy int and byte arrays element by element.
 */
package com.garrolor.dt.commons.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps primitive types to their boxing classes and boxes or unboxes primitive arrays.
 */
public final class PrimitiveHelper {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<Class<?>, Class<?>> BOXING_CLASSES = new HashMap<Class<?>, Class<?>>();

    static {
        BOXING_CLASSES.put(boolean.class, Boolean.class);
        BOXING_CLASSES.put(byte.class, Byte.class);
        BOXING_CLASSES.put(char.class, Character.class);
        BOXING_CLASSES.put(short.class, Short.class);
        BOXING_CLASSES.put(int.class, Integer.class);
        BOXING_CLASSES.put(long.class, Long.class);
        BOXING_CLASSES.put(float.class, Float.class);
        BOXING_CLASSES.put(double.class, Double.class);
        // void counts too, so getBoxingClass(void.class) gives Void.class and
        // isBoxingClass(Void.class) is true.
        BOXING_CLASSES.put(void.class, Void.class);
    }

    private PrimitiveHelper() {
    }

    /**
     * @return the boxing class of a primitive type, e.g. Integer for int; any other class is
     *         returned as it is
     */
    public static Class<?> getBoxingClass(final Class<?> primitiveClass) {
        // A non-primitive class is returned unchanged: String.class gives String.class and
        // Integer.class gives Integer.class.
        final Class<?> boxingClass = BOXING_CLASSES.get(primitiveClass);
        return boxingClass == null ? primitiveClass : boxingClass;
    }

    /**
     * @return true if the class is the boxing class of a primitive type (Integer, Byte, ...)
     */
    public static boolean isBoxingClass(final Class<?> c) {
        // Scans the nine map values, so a primitive class such as int.class gives false.
        return BOXING_CLASSES.containsValue(c);
    }

    public static Integer[] box(final int[] array) {
        // The result has the same length, so an empty array gives an empty one.
        final Integer[] result = new Integer[array.length];
        for (int i = 0; i < array.length; i++) {
            // Autoboxing goes through Integer.valueOf.
            result[i] = array[i];
        }
        return result;
    }

    public static Byte[] box(final byte[] array) {
        final Byte[] result = new Byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }

    /**
     * @throws NullPointerException
     *             if an element is null
     */
    public static int[] unbox(final Integer[] array) {
        final int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            // Auto-unboxing a null element is what throws the NullPointerException.
            result[i] = array[i];
        }
        return result;
    }

    /**
     * @throws NullPointerException
     *             if an element is null
     */
    public static byte[] unbox(final Byte[] array) {
        final byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i];
        }
        return result;
    }
}
