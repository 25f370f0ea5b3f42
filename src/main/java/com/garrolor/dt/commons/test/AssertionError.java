/*
 * Subclass of java.lang.AssertionError sharing its simple name, with one constructor per
 * primitive, Object and String detail type, each handing the value to the matching superclass
 * constructor.
 */
package com.garrolor.dt.commons.test;

/**
 * Silences the FindBugs check about reusing the superclass's simple name.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("NM_SAME_SIMPLE_NAME_AS_SUPERCLASS")
public class AssertionError extends java.lang.AssertionError {
  private static final long serialVersionUID = 1L;

  public AssertionError() {
  }

  public AssertionError(final boolean detailMessage) {
    super(detailMessage);
  }

  public AssertionError(final char detailMessage) {
    super(detailMessage);
  }

  public AssertionError(final double detailMessage) {
    super(detailMessage);
  }

  public AssertionError(final float detailMessage) {
    super(detailMessage);
  }

  public AssertionError(final int detailMessage) {
    super(detailMessage);
  }

  public AssertionError(final long detailMessage) {
    super(detailMessage);
  }

  /**
   * As in java.lang.AssertionError, a Throwable argument also becomes the cause.
   */
  public AssertionError(final Object detailMessage) {
    super(detailMessage);
  }

  public AssertionError(final String detailMessage) {
    super(detailMessage);
  }
}
