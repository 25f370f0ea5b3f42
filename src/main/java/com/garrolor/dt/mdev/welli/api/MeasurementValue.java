/*
 * Parses the text replies a spotmeter sends as raw bytes into a luminance value, a status code and
 * a display mode. Each reply is read one byte per char and must match one of two regex formats in
 * full. The standard format has a signed number in scientific notation with five decimals, a
 * space, a status digit and a newline. The triggered format adds two mode letters before the
 * newline. The status digit is mapped to an ErrorCode by bit tests. The luminance object is built
 * on first request, with negative readings clamped to zero, and then cached.
 */
package com.garrolor.dt.mdev.welli.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasurementValue
{
  /**
   * Example: "+1.23450E+02 0\n" gives group 1 "+1.23450E+02" (123.45) and group 2 "0" (SUCCESS).
   */
  private static final String   STANDARD_MEASUREMENT_PATTERN  = "([\\+\\-]\\d\\.\\d{5}E[\\+\\-]\\d{2}) (\\d)\\n";
  /**
   * Group 3 (A, D or E) is matched but never read; only group 4 (R or H) is used, for the display
   * mode.
   */
  private static final String   TRIGGERED_MEASUREMENT_PATTERN = "([\\+\\-]\\d\\.\\d{5}E[\\+\\-]\\d{2}) (\\d)([ADE])([RH])\\n";

  private final DisplayMode     displayMode;

  private final ErrorCode       errorCode;

  /**
   * Not final because getLuminanceValue fills it on first use.
   */
  private LuminanceValue luminanceValue;

  private final Double          value;

  public enum DisplayMode
  {
    // @formatter:off
    HOLD('H'),
    RUN('R');
    // @formatter:on

    public static DisplayMode fromChar(final char displayModeChar)
    {
      for (final DisplayMode displayMode : values()) {
        if (displayModeChar == displayMode.getDisplayModeChar()) {
          return displayMode;
        }
      }

      LogHelper.warn(ErrorCode.class, "Unknown manualMode: %c - Assuming HOLD", displayModeChar);

      return HOLD;
    }

    private char displayModeChar;

    private DisplayMode(final char displayModeChar)
    {
      this.displayModeChar = displayModeChar;
    }

    public char getDisplayModeChar()
    {
      return displayModeChar;
    }
  }

  public enum ErrorCode
  {
    // @formatter:off
    BATTERY_LOW(8, "Warning: low battery in the serial spotmeter. Please replace the battery!"),
    FLASH_ERROR(4, "Flash error"),
    OVER_LOAD(1, "Overload"),
    RTC_ERROR(16, "RTC error"),
    SUCCESS(0, "Success"),
    UNDER_LOAD(2, "Underload");
    // @formatter:on

    public static ErrorCode fromByteCode(final long errorCode)
    {
      if (errorCode == 0) {
        return SUCCESS;
      }

      // SUCCESS has no flag bits and would match any code
      for (final ErrorCode code : values()) {
        if (code.getIndex() != 0 && (errorCode & code.getIndex()) == code.getIndex()) {
          return code;
        }
      }

      LogHelper.warn(ErrorCode.class, "Unknown eror code: %s - Assuming SUCCES", errorCode);

      return SUCCESS;
    }

    private int    index;
    private String message;

    private ErrorCode(final int index, final String message)
    {
      this.index = index;
      this.message = message;
    }

    int getIndex()
    {
      return index;
    }

    String getMessage()
    {
      return message;
    }
  };

  public static MeasurementValue createStandardMeasurementValue(final byte[] byteArray) throws ResourceException
  {
    // Each byte is widened straight to a char with no charset, so only ASCII bytes can satisfy the
    // pattern.
    final StringBuilder valueStringBuilder = new StringBuilder();
    for (final byte element : byteArray) {
      valueStringBuilder.append((char) element);
    }

    final Pattern pattern = Pattern.compile(STANDARD_MEASUREMENT_PATTERN);
    final Matcher matcher = pattern.matcher(valueStringBuilder.toString());

    // matches() needs the whole string, trailing newline included, so extra or missing bytes throw
    // ResourceException.
    if (matcher.matches()) {

      // A successful match always has both groups, so the catch only guards against edits to the
      // pattern.
      try {
        final double value = Double.valueOf(matcher.group(1));
        final ErrorCode errorCode = ErrorCode.fromByteCode(Long.parseLong(matcher.group(2)));

        // The standard reply carries no mode letter, so HOLD is assumed.
        return new MeasurementValue(value, errorCode, DisplayMode.HOLD);

      } catch (final IndexOutOfBoundsException exception) {
        throw new RuntimeException("Programming error - pattern '" + STANDARD_MEASUREMENT_PATTERN + "' must contain two matching groups!");
      }

    } else {
      throw new ResourceException("could not parse the measured byte array.");
    }
  }

  public static MeasurementValue createTriggeredMeasurementValue(final byte[] byteArray) throws ResourceException
  {
    final StringBuilder valueStringBuilder = new StringBuilder();
    for (final byte element : byteArray) {
      valueStringBuilder.append((char) element);
    }

    final Pattern pattern = Pattern.compile(TRIGGERED_MEASUREMENT_PATTERN);
    final Matcher matcher = pattern.matcher(valueStringBuilder.toString());

    if (matcher.matches()) {

      try {
        final double value = Double.valueOf(matcher.group(1));
        final ErrorCode errorCode = ErrorCode.fromByteCode(Long.parseLong(matcher.group(2)));
        // The pattern allows only R or H in group 4, so the fallback in fromChar is not reached
        // from here.
        final DisplayMode displayMode = DisplayMode.fromChar(matcher.group(4).charAt(0));

        return new MeasurementValue(value, errorCode, displayMode);

      } catch (final IndexOutOfBoundsException exception) {
        throw new RuntimeException("Programming error - pattern '" + TRIGGERED_MEASUREMENT_PATTERN + "' must contain four matching groups!");
      }

    } else {
      throw new ResourceException("could not parse the measured byte array.");
    }
  }

  /**
   * Only checks the format, with the triggered pattern tried first; nothing is parsed, so a true
   * result still allows the create methods to pick the wrong one.
   */
  public static boolean isValidMeasurementArray(final byte[] byteArray)
  {
    final StringBuilder stringBuilder = new StringBuilder();
    for (final byte element : byteArray) {
      stringBuilder.append((char) element);
    }
    final String valueString = stringBuilder.toString();

    if (valueString.matches(TRIGGERED_MEASUREMENT_PATTERN)) {
      return true;
    } else if (valueString.matches(STANDARD_MEASUREMENT_PATTERN)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The primitive is boxed into the Double field, which is never null.
   */
  public MeasurementValue(final double value, final ErrorCode errorCode, final DisplayMode displayMode)
  {
    this.value = value;
    this.errorCode = errorCode;
    this.displayMode = displayMode;
  }

  public final DisplayMode getDisplayMode()
  {
    return displayMode;
  }

  public final ErrorCode getErrorCode()
  {
    return errorCode;
  }

  /**
   * The first call creates and caches the object, and later calls return the same one. A reading
   * of -1.5 is logged once and becomes LuminanceValue(0.0).
   */
  public final LuminanceValue getLuminanceValue()
  {
    if (luminanceValue == null) {
      if (value < 0) {
        LogHelper.warn(this, "Measured value should not be < 0, but was %s. Setting to 0. ErrorCode is %s.", value, errorCode);
        luminanceValue = new LuminanceValue(0.0);

      } else {
        luminanceValue = new LuminanceValue(value.doubleValue());
      }
    }

    return luminanceValue;
  }

  @Override
  public final String toString()
  {
    return new StringBuilder("measured Luminance: ").append(value).append("  ErrorCode: ").append(errorCode).append("  DisplayMode: ").append(displayMode).toString();
  }
}
