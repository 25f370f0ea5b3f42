package com.garrolor.dt.commons.verifier;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;

/**
 * Offers several static (stateless) convenience methods to verify some values, conditions and such.<br/>
 * By default a {@link VerifierException} is thrown if a verification fails.<br/>
 * <br/>
 * <b>Note:</b> For each type of thrown Exception (including of type {@link VerifierException}) there are additionally methods
 * that allow to pass in a specific Exception-Class.
 */
@Deprecated
public final class OldVerify {

  /**
   * Static-only utility; the private constructor blocks instantiation.
   */
  private OldVerify() {
  }

  /**
   * Throws {@link VerifierException} (or sub-class) if the given objects do not equal each other.
   *
   * @param obj1
   * @param obj2
   * @throws VerifierException if <code>obj1</code> does not equal <code>obj2</code>
   */
  public static void equals(final Object obj1, final Object obj2) throws VerifierException {
    // The two objects serve both as the values compared and as the message arguments.
    equals(obj1, obj2, "obj1(=%s) and obj2(=%s) must be equal!", obj1, obj2);
  }

  /**
   * Throws {@link THROWABLE_CLASS} (or sub-class) if the given objects do not equal each other.
   *
   * @param obj1
   * @param obj2
   * @param throwableClass if <code>obj1</code> does not equal <code>obj2</code>
   * @throws THROWABLE_CLASS
   */
  public static <THROWABLE_CLASS extends Throwable> void equals(final Object obj1, final Object obj2,
      final Class<THROWABLE_CLASS> throwableClass, final String message, final Object... messageArgs)
      throws THROWABLE_CLASS {
    // Two nulls count as equal. This check must come before the next one, which would otherwise
    // reject them.
    if (obj1 == null && obj2 == null) {
      // good
      return;
    }
    if (obj1 == null || obj2 == null) {
      // bad
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
    // This is reached only when both values are non-null, so equals is never called on null.
    if (obj1.equals(obj2)) {
      // good
      return;
    }
    throw ExceptionFactory.createException(throwableClass, message, messageArgs);
  }

  /**
   * Shortcut for <code>OldVerify.equals(obj1, obj2, VerifierException.class, message, messageArgs);</code>
   *
   * @param obj1
   * @param obj2
   * @param message
   * @param messageArgs
   * @throws VerifierException
   * @see #equals(Object, Object, Class, String, Object...)
   */
  public static void equals(final Object obj1, final Object obj2, final String message, final Object... messageArgs)
      throws VerifierException {
    equals(obj1, obj2, VerifierException.class, message, messageArgs);
  }

  /**
   * Throws a {@link THROWABLE_CLASS} if the verification <b>fails</b>.
   *
   * @param object1
   * @param object2
   * @throws THROWABLE_CLASS if <code>object1 &lt; object2</code>
   */
  @SuppressWarnings("rawtypes")
  public static <THROWABLE_CLASS extends Throwable> void greaterOrEqualThan(
      final Comparable object1, final Comparable object2, final Class<THROWABLE_CLASS> throwableClass,
      final String message, final Object... messageArgs) throws THROWABLE_CLASS,
      NullPointerException {
    // compareTo is raw, so values of unrelated types fail with ClassCastException instead of the
    // requested type.
    OldVerify.notNull(object1, NullPointerException.class, "value1 must not be null!");
    OldVerify.notNull(object2, NullPointerException.class, "value2 must not be null!");
    //noinspection unchecked
    if (object1.compareTo(object2) < 0) {
      // Equal values pass; only object1 strictly smaller than object2 throws.
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
    // greater or equal, ok
  }

  /**
   * Shortcut for <code>OldVerify.greaterOrEqualThan(object1, object2, VerifierException.class, message, messageArgs);</code>
   *
   * @param object1
   * @param object2
   * @param message
   * @param messageArgs
   * @throws VerifierException
   * @throws NullPointerException
   * @see #greaterOrEqualThan(Comparable, Comparable, Class, String, Object...)
   */
  @SuppressWarnings("rawtypes")
  public static void greaterOrEqualThan(final Comparable object1, final Comparable object2, final String message,
      final Object... messageArgs) throws VerifierException, NullPointerException {
    greaterOrEqualThan(object1, object2, VerifierException.class, message, messageArgs);
  }

  /**
   * Shortcut for <code>OldVerify.greaterOrEqualThan(value1, value2, VerifierException.class, ...)</code> with a
   * pre-filled message.<br/>
   * Throws a {@link VerifierException} if <code>value1 &lt; value2</code>.
   *
   * @param value1
   * @param value2
   * @throws VerifierException
   * @throws NullPointerException
   * @see #greaterOrEqualThan(Comparable, Comparable, Class, String, Object...)
   */
  public static void greaterOrEqualThan(final Comparable<?> value1, final Comparable<?> value2)
      throws VerifierException, NullPointerException {
    greaterOrEqualThan(value1, value2, "value1(=%s) should be greater than value2(=%s)!", value1, value2);
  }

  /**
   * Throws a {@link THROWABLE_CLASS} if <code>value1 &lt;= value2</code>.
   *
   * @param value1
   * @param value2
   * @throws THROWABLE_CLASS if <code>value1 &lt;= value2</code>
   * @throws NullPointerException if a value is <code>null</code>
   */
  @SuppressWarnings("rawtypes")
  public static <THROWABLE_CLASS extends Throwable> void greaterThan(final Comparable value1,
      final Comparable value2, final Class<THROWABLE_CLASS> throwableClass, final String message,
      final Object... messageArgs) throws THROWABLE_CLASS, NullPointerException {
    OldVerify.notNull(value1, NullPointerException.class, "value1 must not be null!");
    OldVerify.notNull(value2, NullPointerException.class, "value2 must not be null!");
    //noinspection unchecked
    if (value1.compareTo(value2) <= 0) {
      // Equal values throw here, unlike greaterOrEqualThan.
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
  }

  /**
   * Shortcut for <code>OldVerify.greaterThan(value1, value2, VerifierException.class, message, messageArgs);</code>
   *
   * @param value1
   * @param value2
   * @param message
   * @param messageArgs
   * @throws VerifierException
   * @throws NullPointerException
   * @see #greaterThan(Comparable, Comparable, Class, String, Object...)
   */
  @SuppressWarnings("rawtypes")
  public static void greaterThan(final Comparable value1, final Comparable value2, final String message,
      final Object... messageArgs) throws VerifierException, NullPointerException {
    greaterThan(value1, value2, VerifierException.class, message, messageArgs);
  }

  /**
   * Throws a {@link VerifierException} with a pre-filled message if <code>value1 &lt;= value2</code>.
   *
   * @param value1
   * @param value2
   * @throws VerifierException
   * @throws NullPointerException
   */
  public static void greaterThan(final Comparable<?> value1, final Comparable<?> value2) throws VerifierException,
      NullPointerException {
    greaterThan(value1, value2, "value1(=%s) must be greater than value2(=%s)!", value1, value2);
  }

  /**
   * Throws a {@link VerifierException} with a pre-filled message if the arrays differ in length.
   *
   * @param array1 may not be <code>null</code>
   * @param array2 may not be <code>null</code>
   * @throws VerifierException
   * @throws NullPointerException
   */
  public static void identicalArrayLength(final Object[] array1, final Object[] array2) throws VerifierException,
      NullPointerException {
    // The nulls must be checked here, before reading length, or array1.length would throw a
    // NullPointerException without a message.
    OldVerify.notNull(array1, NullPointerException.class, "array1 must not be null!");
    OldVerify.notNull(array2, NullPointerException.class, "array2 must not be null!");
    // The lengths are boxed to fill the %s placeholders of the message.
    identicalArrayLength(array1, array2, "Arrays have different length! array1.length=%s, array2.length=%s.",
        Integer.valueOf(array1.length), Integer.valueOf(array2.length));
  }

  /**
   * Throws a {@link THROWABLE_CLASS} if the arrays differ in length.
   *
   * @param array1 may not be <code>null</code>
   * @param array2 may not be <code>null</code>
   * @throws THROWABLE_CLASS if the lengths differ
   * @throws NullPointerException if an array is <code>null</code>
   */
  public static <THROWABLE_CLASS extends Throwable> void identicalArrayLength(final Object[] array1,
      final Object[] array2, final Class<THROWABLE_CLASS> throwableClass, final String message,
      final Object... messageArgs) throws THROWABLE_CLASS, NullPointerException {
    OldVerify.notNull(array1, NullPointerException.class, "array1 must not be null!");
    OldVerify.notNull(array2, NullPointerException.class, "array2 must not be null!");
    // Two empty arrays pass, as does any pair of equal length regardless of contents.
    if (array1.length != array2.length) {
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
  }

  /**
   * Shortcut for
   * <code>OldVerify.identicalArrayLength(array1, array2, VerifierException.class, message, messageArgs);</code>
   *
   * @see #identicalArrayLength(Object[], Object[], Class, String, Object...)
   */
  public static void identicalArrayLength(final Object[] array1, final Object[] array2, final String message,
      final Object... messageArgs) throws VerifierException, NullPointerException {
    identicalArrayLength(array1, array2, VerifierException.class, message, messageArgs);
  }

  /**
   * Throws a {@link THROWABLE_CLASS} if <code>obj</code> is <code>null</code>.
   *
   * @param obj
   * @throws THROWABLE_CLASS if <code>obj</code> is <code>null</code>
   */
  public static <THROWABLE_CLASS extends Throwable> void notNull(final Object obj,
      final Class<THROWABLE_CLASS> throwableClass, final String message, final Object... messageArgs)
      throws THROWABLE_CLASS {
    // Only null fails; empty strings, arrays and collections pass.
    if (obj == null) {
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
  }

  /**
   * Shortcut for <code>OldVerify.notNull(obj, VerifierException.class, message, messageArgs);</code>
   *
   * @see #notNull(Object, Class, String, Object...)
   */
  public static void notNull(final Object obj, final String message, final Object... messageArgs)
      throws VerifierException {
    notNull(obj, VerifierException.class, message, messageArgs);
  }

  /**
   * Throws an {@link OutOfRangeException} with a pre-filled message if <code>actualValue</code> is outside of
   * [minValue .. maxValue].
   *
   * @throws OutOfRangeException
   * @throws IllegalArgumentException if <code>maxValue &lt; minValue</code>
   * @throws NullPointerException if a value is <code>null</code>
   */
  @SuppressWarnings("rawtypes")
  public static void range(final Comparable minValue, final Comparable maxValue, final Comparable actualValue)
      throws OutOfRangeException, IllegalArgumentException, NullPointerException {
    // Unlike the other shortcuts, this one defaults to OutOfRangeException, not VerifierException.
    range(minValue, maxValue, actualValue, OutOfRangeException.class,
        "Value is out of Range! Range[%s .. %s], Value=%s.", minValue, maxValue, actualValue);
  }

  /**
   * Throws a {@link THROWABLE_CLASS} if <code>actualValue</code> is outside of [minValue .. maxValue].
   *
   * @throws THROWABLE_CLASS if the value is out of range
   * @throws IllegalArgumentException if <code>maxValue &lt; minValue</code>
   * @throws NullPointerException if a value is <code>null</code>
   */
  @SuppressWarnings("rawtypes")
  public static <THROWABLE_CLASS extends Throwable> void range(final Comparable minValue, final Comparable maxValue,
      final Comparable actualValue, final Class<THROWABLE_CLASS> throwableClass, final String message,
      final Object... messageArgs) throws THROWABLE_CLASS, IllegalArgumentException, NullPointerException {
    // Nulls are rejected first, so a null bound gives a NullPointerException naming it instead of
    // failing inside compareTo.
    OldVerify.notNull(minValue, NullPointerException.class, "minValue must not be null!");
    OldVerify.notNull(maxValue, NullPointerException.class, "maxValue must not be null!");
    OldVerify.notNull(actualValue, NullPointerException.class, "actualValue must not be null!");
    // The arguments go as (max, min), so max equal to min is accepted and the range holds one
    // value. range(5, 5, 5) passes, while range(5, 4, 5) throws IllegalArgumentException before
    // actualValue is compared.
    greaterOrEqualThan(maxValue, minValue, IllegalArgumentException.class,
        "maxValue(=%s) must be greater than the minValue(=%s)!", maxValue, minValue);
    //noinspection unchecked
    if (actualValue.compareTo(minValue) < 0) {
      // Both bounds are inclusive. With Range[1 .. 10], the values 1 and 10 pass, 0 fails here and
      // 11 fails at the upper check.
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
    //noinspection unchecked
    if (actualValue.compareTo(maxValue) > 0) {
      throw ExceptionFactory.createException(throwableClass, message, messageArgs);
    }
  }

  /**
   * Shortcut for
   * <code>OldVerify.range(minValue, maxValue, actualValue, OutOfRangeException.class, message, messageArgs);</code>
   *
   * @see #range(Comparable, Comparable, Comparable, Class, String, Object...)
   */
  @SuppressWarnings("rawtypes")
  public static void range(final Comparable minValue, final Comparable maxValue, final Comparable actualValue,
      final String message, final Object... messageArgs) throws OutOfRangeException, IllegalArgumentException,
      NullPointerException {
    // This also defaults to OutOfRangeException; the message is used only when actualValue is out
    // of range.
    range(minValue, maxValue, actualValue, OutOfRangeException.class, message, messageArgs);
  }

}
