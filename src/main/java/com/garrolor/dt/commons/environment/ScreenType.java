package com.garrolor.dt.commons.environment;

/**
 * The <code>ScreenType</code> contains possible screen types.
 */
public enum ScreenType {
  /**
   * Each id except UNKNWON's 0 is a distinct power of two and occupies its own bit. 0 sets no bit.
   */
  INDEPENDENT(1), WIDEVIEW(2), MIRRORING(4), PBYP_INDEPENDENT(8), PBYP_WIDEVIEW(16), PBYP_LEFT(32), PBYP_RIGHT(64), PBYP_TOP(128), PBYP_BOTTOM(
      256), PINP_SUB(512), UNKNWON(0);

  /**
   * Id of screen type.
   */
  private int screenTypeId;

  /**
   * Constructor for ScreenType.
   * 
   * @param screenTypeId
   *          ID.
   */
  private ScreenType(int screenTypeId) {
    this.screenTypeId = screenTypeId;
  }

  /**
   * Getter for id of screen type.
   * 
   * @return int
   */
  public int getScreenTypeId() {
    return screenTypeId;
  }
}
