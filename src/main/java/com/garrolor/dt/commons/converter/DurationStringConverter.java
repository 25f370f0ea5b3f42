/*
 * Writes a Duration as its hours, optionally followed by a colon and the minutes, and parses that
 * form back; it has no shared instance and no "null" token.
 */
package com.garrolor.dt.commons.converter;

import com.garrolor.dt.commons.environment.Duration;

public class DurationStringConverter implements StringConverter<Duration> {
  private static final long serialVersionUID = 1L;

  @Override
  public final String convertToString(Duration duration) throws ConversionException {
    String result = duration.getHours().toString();
    if (duration.isMinutesSet()) {
      // Minutes are appended without padding, so 2 hours and 5 minutes become "2:5", which parses
      // back to the same values.
      result += ":" + duration.getMinutes();
    }
    return result;
  }

  @Override
  public final Duration createFromString(String string) throws ConversionException {
    String[] split = string.split(":");

    // More than one colon is rejected; "2:30" gives hours 2 and minutes 30, while "5" leaves
    // minutes null.
    if (split.length > 2) {
      throw new ConversionException("invalid string " + string);
    }
    Long hours = new Long(split[0]);
    Integer minutes =  null;

    if (split.length == 2) {
      minutes = new Integer(split[1]);
    }
    return new Duration(hours, minutes);
  }
}
