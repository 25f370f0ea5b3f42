/*
 * Enumerates exactly two orientation values, portrait and landscape, with no extra data.
 */
package com.garrolor.dt.commons.edid;

public enum Orientation {

  PORTRAIT,
  LANDSCAPE
}
