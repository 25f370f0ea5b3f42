/*
 * Shared Formatter constants: three DecimalFormat-backed number formatters with at most one, two
 * or three fraction digits, plus the shared EnumFormatter.
 */
package com.garrolor.dt.commons.text;

import java.text.DecimalFormat;

public final class Formatters {
  /**
   * The # digits drop trailing zeros, so DF1 shows 3.0 as 3 and 2.46 as 2.5.
   */
  public static final Formatter<Number> DF1_FORMATTER = new DefaultFormatter<Number>(
      new DecimalFormat("#.#"));
  public static final Formatter<Number> DF2_FORMATTER = new DefaultFormatter<Number>(
      new DecimalFormat("#.##"));
  public static final Formatter<Number> DF3_FORMATTER = new DefaultFormatter<Number>(
      new DecimalFormat("#.###"));
  public static final Formatter<? extends Enum<?>> ENUM_FORMATTER = EnumFormatter.instance();

  private Formatters() {
  }
}
