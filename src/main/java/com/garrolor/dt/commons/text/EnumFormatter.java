/*
 * Turns an enum constant into localized text: getMessageId builds a bundle key and format looks it
 * up through MessageFormat.getMessage; one lazily created instance is shared.
 */
package com.garrolor.dt.commons.text;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.locale.MessageFormat;

public class EnumFormatter implements Formatter<Enum<?>> {
  private static EnumFormatter instance;

  public static synchronized EnumFormatter instance() {
    if (instance == null) {
      instance = new EnumFormatter();
    }
    return instance;
  }

  public final String format(final Enum<?> enumeratedValue) {
    return MessageFormat.getMessage(getMessageId(enumeratedValue));
  }

  public final String getMessageId(final Enum<?> enumeratedValue) {
    // A null value maps to the common.notAvailable key instead of failing.
    if (enumeratedValue == null) {
      return "common.notAvailable";
    }
    // The key is the simple class name passed through StringHelper.lowerInitialLetter, a dot, then
    // the constant name, so State.WARN gives a key ending in .WARN.
    final String keyPrefix = StringHelper.lowerInitialLetter(enumeratedValue.getClass()
        .getSimpleName());
    return new StringBuilder(String.valueOf(keyPrefix)).append(".").append(enumeratedValue.name()).toString();
  }
}
