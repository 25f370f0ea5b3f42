package com.garrolor.dt.commons.verifier;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;

import java.util.Arrays;
import java.util.Collection;

/**
 * This class provides support methods to check arguments (e.g. not <code>null</code>) and similar.<br/>
 * The functions throw the requested exception type if a check fails.
 * Further a {@link NullPointerException} can be thrown if variables are <code>null</code> that must not be <code>null</code>.
 *
 */
public final class Verify {

  /**
   * Static-only utility; the private constructor blocks instantiation.
   */
  private Verify() {
  }

  /**
   * Checks if the given byte array is not <code>null</code> and has the expected length
   * 
   * @param varName name of the array variable, for output format if the array is null or has the wrong length
   * @param value array to check, may not be <code>null</code>
   * @param expectedLength length to check, error is thrown if array to check has another value, including 0
   * @param throwableClass Exception that will be thrown
   * @throws NullPointerException
   * @throws THROWABLETYPE
   */
  public static <THROWABLETYPE extends Throwable> void arrayLength(final String varName, final byte[] value,
      final int expectedLength, final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // The array resolves to the Object overload, so null gives a NullPointerException naming
    // varName, never throwableClass.
    notNull(varName, value);
    // A negative expectedLength can never match and always throws. The message carries the full
    // contents through Arrays.toString.
    if (value.length != expectedLength) {
      throw ExceptionFactory.createException(throwableClass,
          "The array %s=%s is expected to have a lenght of %s but has actual %s!", varName, Arrays.toString(value),
          expectedLength, value.length);
    }
  }

  /**
   * Checks if the given long array is not <code>null</code> and has the expected length
   * 
   * @param varName name of the array variable, for output format if the array is null or has the wrong length
   * @param value array to check, may not be <code>null</code>
   * @param expectedLength length to check, error is thrown if array to check has another value, including 0
   * @param throwableClass Exception that will be thrown
   * @throws NullPointerException
   * @throws THROWABLETYPE
   */
  public static <THROWABLETYPE extends Throwable> void arrayLength(final String varName, final long[] value,
      final int expectedLength, final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    notNull(varName, value);
    // Same rules as the byte[] form: a null array gives NullPointerException, and the full
    // contents appear in the message.
    if (value.length != expectedLength) {
      throw ExceptionFactory.createException(throwableClass,
          "The array %s=%s is expected to have a lenght of %s but has actual %s!", varName, Arrays.toString(value),
          expectedLength, value.length);
    }
  }

  /**
   * Checks if the given Object array is not <code>null</code> and has the expected length
   * 
   * @param varName name of the array variable, for output format if the array is null or has the wrong length
   * @param value array to check, may not be <code>null</code>
   * @param expectedLength length to check, error is thrown if array to check has another value, including 0
   * @param throwableClass Exception that will be thrown
   * @throws NullPointerException
   * @throws THROWABLETYPE
   */
  public static <THROWABLETYPE extends Throwable> void arrayLength(final String varName, final Object[] value,
      final int expectedLength, final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    notNull(varName, value);
    // Elements appear through their own toString in the message; length zero matches only an
    // expectedLength of 0.
    if (value.length != expectedLength) {
      throw ExceptionFactory.createException(throwableClass,
          "The array %s=%s is expected to have a lenght of %s but has actual %s!", varName, Arrays.toString(value),
          expectedLength, value.length);
    }
  }

  /**
   * Checks that collection is <code>not</code> <code>null</code> and contains <code>value</code>.
   *
   * @param <VALUETYPE>
   * @param <THROWABLETYPE>
   * @param collection may not be <code>null</code>
   * @param value may not be <code>null</code>
   * @throws THROWABLETYPE if collection does not contain value
   */
  public static <VALUETYPE, THROWABLETYPE extends Throwable> void collectionContains(
      final Collection<? super VALUETYPE> collection, final VALUETYPE value, final Class<THROWABLETYPE> throwableClass)
      throws THROWABLETYPE {
    // Null is rejected before contains, because some collections throw on contains(null).
    notNull("collection", collection);
    notNull("value", value);
    // Membership uses the collection's own contains, so a HashSet goes by equals and hashCode, a
    // TreeSet by its ordering.
    if (collection.contains(value)) {
      return;
    }
    throw ExceptionFactory.createException(throwableClass, "Collection %s must contain value %s!",
        collection, value);
  }

  /**
   * Throws {@link THROWABLETYPE} if the objects do not equal each other; two <code>null</code> values are equal.
   *
   * @param obj1
   * @param obj2
   * @throws THROWABLETYPE if <code>obj1</code> does not equal <code>obj2</code>
   */
  public static <VALUETYPE, THROWABLETYPE extends Throwable> void equals(final String varName1, final VALUETYPE obj1,
      final String varName2, final VALUETYPE obj2, final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // This treats both-null as equal and skips equals for the same instance.
    if (obj1 == obj2) {
      // same instance, ok
      return;
    }
    // Exactly one value is null here. Rejecting it keeps obj1.equals from being called on null.
    if (obj1 == null || obj2 == null) {
      // bad
      throw ExceptionFactory.createException(throwableClass, "%s=%s must be equal to %s=%s!",
          varName1, obj1, varName2, obj2);
    }
    if (obj1.equals(obj2)) {
      // good
      return;
    }
    throw ExceptionFactory.createException(throwableClass, "%s=%s must be equal to %s=%s!", varName1,
        obj1, varName2, obj2);
  }

  /**
   * Checks if value1 is higher than value2.<br/>
   * Throws a Exception of type THROWABLETYPE if <code>value1 &lt;= value2</code>.
   *
   * @param var1Name name of the input variable
   * @param value1 to check, may <b>not</b> be <code>null</code>
   * @param var2Name name of the input variable
   * @param value2 that value1 must be greater than.
   * @param throwableClass
   * @throws THROWABLETYPE
   */
  public static <COMPARABLE extends Comparable<COMPARABLE>, THROWABLETYPE extends Throwable> void greater(
      final String var1Name, final COMPARABLE value1, final String var2Name, final COMPARABLE value2,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // The null messages name "value1" and "value2" literally, not var1Name and var2Name.
    notNull("value1", value1);
    notNull("value2", value2);
    // Equal values fail: greater with 3 and 3 throws.
    if (value1.compareTo(value2) <= 0) {
      throw ExceptionFactory.createException(throwableClass, "%s=%s must be greater than %s=%s!",
          var1Name, value1, var2Name, value2);
    }
  }

  /**
   * This defaults to IllegalArgumentException, which range relies on when max < min.
   */
  public static <COMPARABLE extends Comparable<COMPARABLE>> void greaterOrEqual(final String var1Name,
      final COMPARABLE value1, final String var2Name, final COMPARABLE value2) throws IllegalArgumentException {
    greaterOrEqual(var1Name, value1, var2Name, value2, IllegalArgumentException.class);
  }

  /**
   * Throws a Exception of type THROWABLETYPE if <code>value1 &lt; value2</code>.<br/>
   * Throws a {@link NullPointerException} if a value is <code>null</code>.
   *
   * @param value1 to check, may <b>not</b> be <code>null</code>
   * @param value2 to check, may <b>not</b> be <code>null</code>
   * @throws THROWABLETYPE if <code>value1 &lt; value2</code>
   */
  public static <COMPARABLE extends Comparable<COMPARABLE>, THROWABLETYPE extends Throwable> void greaterOrEqual(
      final String var1Name, final COMPARABLE value1, final String var2Name, final COMPARABLE value2,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    notNull("value1", value1);
    notNull("value2", value2);
    // Equal values pass; only value1 strictly smaller throws.
    if (value1.compareTo(value2) >= 0) {
      // greater or equal, ok
      return;
    }
    throw ExceptionFactory.createException(throwableClass,
        "%s=%s must be greater than or equal to %s=%s!", var1Name, value1, var2Name, value2);
  }

  /**
   * Throws {@link ClassCastException} if Object can obviously not be assigned to the expected class.<br/>
   * throws {@link NullPointerException} if input is null.
   *
   * @param varName
   * @param object input object that should be of expected class. Must not be <code>null</code>!
   * @param expectedClass assignment compared with this object actual class
   * @throws ClassCastException if assignment is impossible
   * @throws NullPointerException if input is null
   */
  public static void instanceOf(final String varName, final Object object, final Class<?> expectedClass)
      throws NullPointerException, ClassCastException {
    instanceOf(varName, object, expectedClass, ClassCastException.class);

  }

  /**
   * Throws {@link NullPointerException} if input is null.<br/>
   * Throws {@link THROWABLETYPE} if Object can obviously not be assigned to the expected class.
   *
   * @param varName
   * @param object input object that should be of expected class. Must not be <code>null</code>!
   * @param expectedClass assignment compared with this object actual class
   * @param throwableClass
   * @throws THROWABLETYPE if assignment is impossible
   * @throws NullPointerException if input is null
   */
  public static <THROWABLETYPE extends Throwable> void instanceOf(final String varName, final Object object,
      final Class<?> expectedClass, final Class<THROWABLETYPE> throwableClass) throws NullPointerException,
      THROWABLETYPE {
    // Null fails with a NullPointerException naming "object", not varName, before isAssignableFrom
    // is reached.
    notNull("object", object);
    // This tests the runtime class, so subclasses and implementers pass. A primitive class such as
    // int.class never matches a boxed Integer.
    final boolean weCanAssignTo = expectedClass.isAssignableFrom(object.getClass());
    if (weCanAssignTo) {
      // great, ok
      return;
    }
    throw ExceptionFactory.createException(throwableClass,
        "The variable %s=%s is expected to be assigneable to %s!", varName, object, expectedClass.getName());
  }

  /**
   * Throws Exception if objects might be the same (according "==" or "equals").<br/>
   * Two <code>null</code> values count as the same.
   *
   * @param value1
   * @param value2
   * @param throwableClass exception thrown if objects are equal
   * @throws THROWABLETYPE if <code>value1</code> does equal <code>value2</code>
   */
  public static <VALUETYPE, THROWABLETYPE extends Throwable> void notEqual(final String var1Name,
      final VALUETYPE value1, final String var2Name, final VALUETYPE value2, final Class<THROWABLETYPE> throwableClass)
      throws THROWABLETYPE {
    // The same reference, including both values null, counts as equal and throws.
    if (value1 == value2) {
      // same references!
      throw ExceptionFactory.createException(throwableClass, "%s!=%s must not be equal to %s!=%s!",
          var1Name, value1, var2Name, value2);
    }

    // value2 is non-null here, since the both-null case was caught above.
    if (value1 == null) {
      // cannot be the same
      return;
    }

    // value2 may be null here. equals(null) returns false under the Object contract, so that case
    // passes.
    if (value1.equals(value2)) {
      throw ExceptionFactory.createException(throwableClass, "%s!=%s must not be equal to %s!=%s!",
          var1Name, value1, var2Name, value2);
    }
  }

  /**
   * A primitive double can never be <code>null</code>; this fails when assertions are enabled.
   *
   * @param varName name of the input variable
   * @param value value to check
   */
  @Deprecated
  public static void notNull(final String varName, final double value) {
    // This resolves to the double overload, not the Object one, because an exact primitive match
    // beats boxing.
    notNull(varName, value, IllegalArgumentException.class);
  }

  /**
   * A primitive double can never be <code>null</code>; this fails when assertions are enabled.
   *
   * @param varName name of the input variable
   * @param value value to check
   */
  @Deprecated
  public static <THROWABLETYPE extends Throwable> void notNull(final String varName, final double value,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // This throws AssertionError only when assertions are enabled; otherwise the call does
    // nothing. varName and throwableClass are never used.
    assert false;
  }

  /**
   * A primitive long can never be <code>null</code>; this fails when assertions are enabled.
   *
   * @param varName name of the input variable
   * @param value value to check
   */
  @Deprecated
  public static void notNull(final String varName, final long value) {
    // This resolves to the long overload, because an exact primitive match beats boxing to Object.
    notNull(varName, value, IllegalArgumentException.class);
  }

  /**
   * A primitive long can never be <code>null</code>; this fails when assertions are enabled.
   *
   * @param varName name of the input variable
   * @param value value to check
   */
  @Deprecated
  public static <THROWABLETYPE extends Throwable> void notNull(final String varName, final long value,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // Same as the double form: AssertionError only with assertions enabled, otherwise a no-op.
    assert false;
  }

  /**
   * Shortcut for {@link #notNull(String, Object, Class)} with {@link NullPointerException}.
   *
   * @param varName name of the input variable
   * @param value to check, may <b>not</b> be <code>null</code>
   * @throws NullPointerException if object is null
   */
  public static void notNull(final String varName, final Object value) throws NullPointerException {
    // This fixes the type to NullPointerException, so the message is "<varName> must not be
    // null!".
    notNull(varName, value, NullPointerException.class);
  }

  /**
   * Checks if the given object is <b>not</b> <code>null</code>.
   *
   * @param varName name of the input variable
   * @param value to check, may <b>not</b> be <code>null</code>
   * @throws THROWABLETYPE if object is null
   */
  public static <THROWABLETYPE extends Throwable> void notNull(final String varName, final Object value,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // Only null fails; empty strings, arrays and collections pass.
    if (value == null) {
      throw ExceptionFactory.createException(throwableClass, "%s must not be null!", varName);
    }
  }

  /**
   * Throws a {@link THROWABLETYPE} if the <code>actualValue</code> not inside the providen range [ minValue...maxValue ]
   *
   * @param varName name of the actualValue
   * @param minValue range min value
   * @param maxValue range max value
   * @param actualValue to check
   * @throws THROWABLETYPE if actualValue is outside of the range
   */
  public static <COMPARABLE extends Comparable<COMPARABLE>, THROWABLETYPE extends Throwable> void range(
      final String varName, final COMPARABLE minValue, final COMPARABLE maxValue, final COMPARABLE actualValue,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    notNull("minValue", minValue);
    notNull("maxValue", maxValue);
    notNull("actualValue", actualValue);
    // When max < min this throws IllegalArgumentException, not throwableClass. max == min allows
    // exactly one value.
    greaterOrEqual("maxValue", maxValue, "minValue", minValue);
    // Both bounds are inclusive. For [1 .. 10], the values 1 and 10 pass, 0 and 11 throw.
    if (actualValue.compareTo(minValue) >= 0 && actualValue.compareTo(maxValue) <= 0) {
      return;
    }
    throw ExceptionFactory.createException(throwableClass,
        "%s=%s must be between %s and %s!", varName, actualValue, minValue, maxValue);
  }

  /**
   * Throws a {@link THROWABLETYPE} if <code>value1 &gt;= value2</code>.
   *
   * @param value1 to check, may <b>not</b> be <code>null</code>
   * @param value2 that value1 must be smaller than.
   * @throws THROWABLETYPE if <code>value1 &gt;= value2</code>
   */
  public static <COMPARABLE extends Comparable<COMPARABLE>, THROWABLETYPE extends Throwable> void smaller(
      final String var1Name, final COMPARABLE value1, final String var2Name, final COMPARABLE value2,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    notNull("value1", value1);
    notNull("value2", value2);
    // Equal values fail: smaller with 3 and 3 throws.
    if (value1.compareTo(value2) < 0) {
      // lower than, ok
      return;
    }
    throw ExceptionFactory.createException(throwableClass, "%s=%s must be smaller than %s=%s!",
        var1Name, value1, var2Name, value2);

  }

  /**
   * Checks if a string is not null and nonEmpty (&quot;&quot;).<br/>
   * May still contain blanks, etc. but it is not empty.
   *
   * @param inputVariableName name of the input variable
   * @param inputString string to check, may <b>not</b> be <code>null</code>
   * @throws IllegalArgumentException if the string is null or empty.
   * @see #stringNotNullOrEmpty(String, String, Class)
   */
  public static void stringNotNullOrEmpty(final String inputVariableName, final String inputString)
      throws IllegalArgumentException {
    stringNotNullOrEmpty(inputVariableName, inputString, IllegalArgumentException.class);
  }

  /**
   * Checks if a string is not null and nonEmpty (&quot;&quot;).<br/>
   * May still contain blanks, etc. but it is not empty.
   *
   * @param inputVariableName name of the input variable
   * @param inputString string to check, may <b>not</b> be <code>null</code>
   * @param throwableClass type of the exception to throw
   * @throws THROWABLETYPE if the string is null or empty.
   * @see #stringNotNullOrEmpty(String, String)
   */
  public static <THROWABLETYPE extends Throwable> void stringNotNullOrEmpty(final String inputVariableName,
      final String inputString, final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    // Null also uses throwableClass, so the two-argument form throws IllegalArgumentException for
    // null, unlike notNull.
    notNull(inputVariableName, inputString, throwableClass);
    // now it is "not null", check that it is not ""
    if (!"".equals(inputString)) {
      // Only "" fails; a string of blanks such as " " passes.
      return;
    }
    throw ExceptionFactory.createException(throwableClass,
        "The variable %s must not be an empty string!", inputVariableName);
  }

  /**
   * Throws {@link THROWABLETYPE} if value is not part of a {@link Collection}.
   *
   * @param varName
   * @param value
   * @param collection
   * @param throwableClass
   * @throws THROWABLETYPE if there is no value that equals (according
   *           <code>value.equals(another)</code> to one from the given {@link Collection}
   * @throws NullPointerException if value or collection are null
   */
  public static <VALUETYPE, THROWABLETYPE extends Throwable> void valueIsOneOf(final String varName,
      final VALUETYPE value, final Collection<? super VALUETYPE> collection, final Class<THROWABLETYPE> throwableClass)
      throws THROWABLETYPE {
    // This behaves like collectionContains, with the value before the collection and a message
    // naming varName.
    notNull("collection", collection);
    notNull("value", value);
    if (collection.contains(value)) {
      return;
    }
    throw ExceptionFactory.createException(throwableClass, "%s=%s must be one of %s!", varName, value,
        collection);
  }

  /**
   * Throws {@link THROWABLETYPE} if value is not part of an array.
   *
   * @param varName
   * @param value
   * @param collection
   * @param throwableClass
   * @throws THROWABLETYPE if there is no element that equals (according
   *           <code>element.equals(value)</code>) the value
   * @throws NullPointerException if value or collection are null
   */
  public static <COLLECTIONTYPE, VALUETYPE extends COLLECTIONTYPE, THROWABLETYPE extends Throwable> void valueIsOneOf(
      final String varName, final VALUETYPE value, final COLLECTIONTYPE[] collection,
      final Class<THROWABLETYPE> throwableClass) throws THROWABLETYPE {
    notNull("collection", collection);
    notNull("value", value);
    // The test is element.equals(value), reversed from the Collection overload, so each element's
    // equals decides. An empty array always throws.
    for (final COLLECTIONTYPE o : collection) {
      if (o.equals(value)) {
        return;
      }
    }
    throw ExceptionFactory.createException(throwableClass, "%s=%s must be one of %s!", varName, value,
        collection);

  }
}
