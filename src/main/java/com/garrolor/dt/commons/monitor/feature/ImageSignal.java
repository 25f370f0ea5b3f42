package com.garrolor.dt.commons.monitor.feature;

import java.awt.Point;

/**
 * <p>
 * A representation of an image signal depending on its values for channels one, two and three.
 * </p>
 * <p>
 * The signal representation can be mapped to the mathematic expression <code>(R,G,B)</code> where R signals <em>Red</em>, G signals <em>Green</em> and B signals <em>Blue</em>
 * values
 * </p>
 */
public class ImageSignal {

  /**
   * A null position means the signal applies to the whole screen or is not in 2D mode.
   */
  private final Point position;

  private final int value1;

  private final int value2;

  private final int value3;

  public ImageSignal(int gray) {
    this(gray, null);
  }

  public ImageSignal(int value1, int value2, int value3) {
    this(value1, value2, value3, null);
  }

  /**
   * Creates a new instance of this ImageSignal providing a position and value for <em>3</em> levels.
   *
   * @param value1
   *          a signal level value greater than or equal to zero.
   * @param value2
   *          the second signal level.
   * @param value3
   *          the third signal value.
   * @param position
   *          the position of this signal or <code>null</code> if position is not touched
   */
  public ImageSignal(int value1, int value2, int value3, Point position) {
    super();
    this.value1 = value1;
    this.value2 = value2;
    this.value3 = value3;
    this.position = position;
  }

  /**
   * Provides a ColorLevel with the same <code>value</code> for level1, level 2 and level3. It is commonly used to get real grey values.
   *
   * @param gray
   *          the signal level value
   * @param position
   *          the position of this signal or <code>null</code> if position is not touched
   */
  public ImageSignal(int gray, Point position) {
    this(gray, gray, gray, position);
  }

  /**
   * Shift the given value by the given number of bits.
   * <ul>
   * <li>value of shift < 0: the signal is moved to the right.</li>
   * <li>value of shift > 0: the signal is moved to the left.</li>
   * <li>value of shift == 0: nothing happens</li>
   * </ul>
   *
   * @param value
   *          the value to be modified
   * @param shift
   *          the number of bits to shift by
   * @return the shifted value
   */
  public static int shift(int value, int shift) {
    // Left shifts can overflow int, and right shifts are unsigned, so a negative value becomes a
    // large positive one. Example: shift(0x3FF, -2) is 0xFF and shift(0xFF, 2) is 0x3FC.
    if (shift >= 0) {
      return value << shift;
    }
    return value >>> Math.abs(shift);
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    // All three values and the position take part in equality; hashCode combines the same fields.
    ImageSignal other = (ImageSignal) obj;
    if (this.value3 != other.value3) {
      return false;
    }
    if (this.value2 != other.value2) {
      return false;
    }
    if (this.position == null) {
      if (other.position != null) {
        return false;
      }
    } else if (!this.position.equals(other.position)) {
      return false;
    }
    if (this.value1 != other.value1) {
      return false;
    }
    return true;
  }

  /**
   * The position of this signal level.
   *
   * @return the position of this signal level. Null means that this level is valid for whole screen or it is not in 2D-mode.
   */
  public final Point getPosition() {
    return this.position;
  }

  public final int getValue1() {
    return this.value1;
  }

  public final int getValue2() {
    return this.value2;
  }

  public final int getValue3() {
    return this.value3;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + this.value3;
    result = prime * result + this.value2;
    result = prime * result + (this.position == null ? 0 : this.position.hashCode());
    result = prime * result + this.value1;
    return result;
  }

  /**
   * Calls {@link #shift(int, int)} for <strong>all</strong> level-values and returns the result as reference of a new {@link ImageSignal} instance.
   *
   * @param shift
   *          the number of bits to shift by
   * @return a new signal with the shifted values
   */
  public final ImageSignal shift(int shift) {
    // Each channel is shifted on its own and the position is kept; this instance is not changed.
    int r = shift(getValue1(), shift);
    int g = shift(getValue2(), shift);
    int b = shift(getValue3(), shift);

    return new ImageSignal(r, g, b, getPosition());
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return new StringBuilder("ImageSignal [value1=").append(this.value1).append(", value2=").append(this.value2).append(", value3=").append(this.value3).append(", position=").append(this.position).append("]").toString();
  }

}
