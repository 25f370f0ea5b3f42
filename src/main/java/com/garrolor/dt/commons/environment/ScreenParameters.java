package com.garrolor.dt.commons.environment;

import java.awt.Rectangle;

/**
 * The <code>ScreenParamters</code> class contains further information about the used screen, e.g. to
 * inform other UI classes about a screen selection.
 */
public class ScreenParameters {

  /**
   * The <code>screenRectangle</code> could be null.
   */
  private Rectangle screenRectangle;
  /**
   * The selected screen index.
   */
  private ScreenIndex screenIndex;


  /**
   * Constructor for the class.
   * 
   * @param screenIndex
   *          Selected screen.
   */
  public ScreenParameters(ScreenIndex screenIndex) {
    // The rectangle stays null. equals and hashCode treat null as an ordinary value.
    this(screenIndex, null);
  }

  /**
   * Constructor for the class.
   * 
   * @param screenIndex
   *          Selected screen.
   * @param screenRectangle
   *          Rectangle of the selected screen.
   */
  public ScreenParameters(ScreenIndex screenIndex, Rectangle screenRectangle) {
    this.screenIndex = screenIndex;
    this.screenRectangle = screenRectangle;
  }

  /**
   * Indicates whether some other object is "equal to" this one.
   * 
   * @param obj
   *          the reference object with which to compare.
   * @return {@code true} if this object is the same as the obj argument; {@code false} otherwise.
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    // getClass is compared rather than instanceof, so an instance of a subclass never equals a
    // ScreenParameters.
    if (getClass() != obj.getClass()) {
      return false;
    }

    ScreenParameters other = (ScreenParameters) obj;
    // Null-safe comparison: two null fields count as equal.
    if (screenIndex == null) {
      if (other.screenIndex != null) {
        return false;
      }
    } else if (!screenIndex.equals(other.screenIndex)) {
      return false;
    }

    if (screenRectangle == null) {
      if (other.screenRectangle != null) {
        return false;
      }
    } else if (!screenRectangle.equals(other.screenRectangle)) {
      return false;
    }
    return true;
  }

  /**
   * Getter for the screen index.
   * 
   * @return ScreenIndex
   */
  public final ScreenIndex getScreenIndex() {
    return screenIndex;
  }

  /**
   * Getter for the screen rectangle.
   * 
   * @return Rectangle
   */
  public final Rectangle getScreenRectangle() {
    return screenRectangle;
  }

  /**
   * Returns a hash code value for the object. This method is supported for the benefit of hash tables such as those provided by
   * HashMap.
   * 
   * @return a hash code value for this object
   */
  @Override
  public final int hashCode() {
    // Uses the same two fields as equals, so equal objects get equal hashes. E.g. with both fields
    // null: 31 * (31 * 1 + 0) + 0 = 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((screenIndex == null) ? 0 : screenIndex.hashCode());
    result = prime * result + ((screenRectangle == null) ? 0 : screenRectangle.hashCode());
    return result;
  }

  /**
   * Setter for screen index.
   * 
   * @param screenIndex
   *          the screenIndex to set
   */
  public final void setScreenIndex(ScreenIndex screenIndex) {
    // Both setters change fields read by equals and hashCode. An instance mutated while stored in
    // a hash set or used as a map key can no longer be found.
    this.screenIndex = screenIndex;
  }

  /**
   * Setter for scren rectangle.
   * 
   * @param screenRectangle
   *          the screenRectangle to set
   */
  public final void setScreenRectangle(Rectangle screenRectangle) {
    this.screenRectangle = screenRectangle;
  }

  /**
   * Returns the string representation of the object.
   * 
   * @return the string representation of the object
   */
  @Override
  public final String toString() {
    return String.format("ScreenParamters[screenRectangle=%s,screenIndex=%s]", screenRectangle, screenIndex);
  }
}
