package com.garrolor.dt.commons.text;

import com.garrolor.dt.commons.locale.MessageFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeFormatter implements Formatter<Date> {
  private static DateTimeFormatter instance;
  private final SimpleDateFormat formatter;

  public DateTimeFormatter() {
    final String format = MessageFormat.getMessageFromBundle("messages", "common.dateFormat");
    formatter = new SimpleDateFormat(format);
  }

  /**
   * Created once on first use, reading the pattern from the bundle only then. SimpleDateFormat is
   * not thread-safe, so format calls on this shared instance are serialized on the formatter.
   */
  public static synchronized DateTimeFormatter instance() {
    if (instance == null) {
      instance = new DateTimeFormatter();
    }
    return instance;
  }

  public final String format(final Date toFormat) {
    synchronized (formatter) {
      return formatter.format(toFormat);
    }
  }
}
