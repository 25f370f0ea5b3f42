/*
 * Named bundles of UserRight values, each fixed when its constant is created and read through
 * getRights.
 */
package com.garrolor.dt.commons.user;

/**
 * Defines groups of user rights.
 * 
 */
public enum UserRightGroup {
  ADVANCED(UserRight.FLASH, UserRight.MEASUREMENTS, UserRight.USER_MANAGEMENT, UserRight.DELETE_REPORTS),

  /**
   * values() gives MASTER every UserRight, including ones added later.
   */
  MASTER(UserRight.values()),

  PRODUCTION(UserRight.FLASH, UserRight.MEASUREMENTS, UserRight.PRODUCTION, UserRight.USER_MANAGEMENT,
      UserRight.DELETE_REPORTS),

  STANDARD(UserRight.FLASH, UserRight.USER_MANAGEMENT);

  private UserRight[] userRights;

  private UserRightGroup(final UserRight... userRights) {
    this.userRights = userRights;
  }

  /**
   * Returns the array held by the constant itself, not a copy.
   */
  public final UserRight[] getRights() {
    return this.userRights;
  }
}
