package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.valueobject.AbstractIntegerValueObject;

import java.awt.Rectangle;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Screen index starting at 0.
 * 
 * For simple systems, this equals the display number. For more complex systems, it is a mapping
 * to the display numbers.
 * 
 */
@Embeddable
@AttributeOverride(name = "intValue", column = @Column(name = "screenIndex"))
public class ScreenIndex extends AbstractIntegerValueObject {

  /** the serialVersionUID. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   * 
   * @param screenIndex
   *          the value of the screen index
   */
  public ScreenIndex(Integer screenIndex) {
    super(screenIndex);
  }

  /**
   * Copy constructor.
   * 
   * @param source
   *          the other object to constructor from
   */
  public ScreenIndex(ScreenIndex source) {
    // source must be non-null.
    this(source.getValue());
  }

  /**
   * Empty constructor.
   */
  protected ScreenIndex() {
    // -1 can never be a real index, since indices start at 0. JPA requires a no-arg constructor
    // for an embeddable.
    super(-1);
  }

  /**
   * This method returns the display number for this screen index. This may raise an
   * exception if the configuration changes.
   * 
   * @return the corresponding displayNumber
   */
  @Transient
  public final DisplayNumber getDisplayNumber() throws NoMatchingDisplayFoundException {
    // Resolved on every call rather than cached, so the result follows the current display
    // configuration.
    return PlatformFunctions.getDisplayNumberForScreenIndex(this);
  }

  /**
   * Derived from the current display configuration and not persisted. Throws when no display
   * matches this index.
   */
  @Transient
  public final Rectangle getScreenRectangle() throws NoMatchingDisplayFoundException {
    return getDisplayNumber().getRectangle();
  }

}
