/*
 * Test helpers: contains throws the package's AssertionError from ExceptionFactory when a
 * substring is missing, while asssert logs a failed condition and returns it.
 */
package com.garrolor.dt.commons.test;

import com.garrolor.dt.commons.exceptions.ExceptionFactory;
import com.garrolor.dt.commons.logging.LogHelper;

public final class Assert {
  private Assert() {
  }

  public static void contains(final String expected, final String actual) throws AssertionError {
    // The message lists actual first, then expected, matching the format's placeholder order.
    if (!actual.contains(expected)) {
      throw ExceptionFactory.createException(AssertionError.class,
          "Expected that String <%s> contains String <%s>!", actual, expected);
    }
  }

  public static boolean asssert(final Object caller, boolean assertionFulfilled,
      final String msgFormat, final Object... args) {
    if (!assertionFulfilled) {
      LogHelper.error(caller, msgFormat, args);
      // This assert only fires when the JVM runs with assertions enabled; otherwise a failure is
      // just logged and false returned.
      assert false : String.format(msgFormat, args);
    }
    return assertionFulfilled;
  }
}
