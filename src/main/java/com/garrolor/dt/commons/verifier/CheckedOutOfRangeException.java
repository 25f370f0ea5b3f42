package com.garrolor.dt.commons.verifier;

/**
 * Checked exception that should be thrown if an {@link Comparable} value is outside of an allowed min-max range.
 * 
 */
public class CheckedOutOfRangeException extends CheckedVerifierException {
  /** serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * This exception is checked, so callers must catch or declare it. The no-argument form carries
   * no message.
   */
  public CheckedOutOfRangeException() {
    super();
  }

  /**
   * Constructor with pre-filled message that shows the min-max range and the actual value.
   */

  public CheckedOutOfRangeException(final Comparable<?> minValue, final Comparable<?> maxValue,
      final Comparable<?> actualValue) {
    // Null arguments format as "null". For example, min 1, max 10 and value 12 give "Value is out
    // of Range! Range[1 .. 10], Value=12".
    super(String.format("Value is out of Range! Range[%s .. %s], Value=%s", minValue, maxValue, actualValue));
  }

  public CheckedOutOfRangeException(final String message) {
    super(message);
  }

  public CheckedOutOfRangeException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public CheckedOutOfRangeException(final Throwable cause) {
    super(cause);
  }

}
