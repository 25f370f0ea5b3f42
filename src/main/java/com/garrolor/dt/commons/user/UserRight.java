/*
 * User roles; ROLE_COMPARATOR orders them by name, and getLabelId builds message keys such as
 * role.FLASH.
 */
package com.garrolor.dt.commons.user;

import java.util.Comparator;

/**
 * Enumeration, which holds the roles a user can have.
 * 
 */
public enum UserRight {
  USER_MANAGEMENT, MEASUREMENTS, MASTER, PRODUCTION, FLASH, DELETE_REPORTS;

  /**
   * Alphabetical, unlike declaration order: DELETE_REPORTS sorts before FLASH though it is
   * declared last.
   */
  public static final Comparator<UserRight> ROLE_COMPARATOR = new Comparator<UserRight>() {
    public int compare(final UserRight role1, final UserRight role2) {
      return role1.name().compareTo(role2.name());
    }
  };

  public String getLabelId() {
    return new StringBuilder("role.").append(name()).toString();
  }
}
