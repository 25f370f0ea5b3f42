/*
 * Adapts a java.text.Format to the Formatter interface, rejecting a null format through
 * Verify.notNull and delegating each call to it.
 */
package com.garrolor.dt.commons.text;

import com.garrolor.dt.commons.verifier.Verify;

import java.text.Format;

public class DefaultFormatter<TYPE> implements Formatter<TYPE> {
  private final Format format;

  public DefaultFormatter(final Format format) throws NullPointerException {
    Verify.notNull("format", format);
    // The clone keeps later changes to the caller's Format from reaching this formatter.
    this.format = (Format) format.clone();
  }

  public final String format(final TYPE number) {
    return format.format(number);
  }
}
