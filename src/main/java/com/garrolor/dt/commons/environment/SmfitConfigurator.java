/*
 * Lazily created singleton that picks release-specific behaviour from Env.getReleaseType(). It
 * supplies the startup handler class to create by reflection, numeric defaults, UI flags, a
 * default user and a test-pattern consumer class name. Each method reads the release type when it
 * is called, so results follow the current value, and the singleton itself holds no other state.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.exceptions.ExceptionHelper;
import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.security.PasswordEncoder;
import com.garrolor.dt.commons.user.User;
import com.garrolor.dt.commons.user.UserRight;
import com.garrolor.dt.commons.user.UserRightGroup;

import java.util.Arrays;

/**
 * Use that class to configure smfit environment.
 */
public final class SmfitConfigurator {

  /**
   * Set on the first getInstance call; the synchronized getter makes sure concurrent first calls
   * still create only one instance.
   */
  private static SmfitConfigurator instance;

  private SmfitConfigurator() {
  }

  public static final synchronized SmfitConfigurator getInstance() {

    if (instance == null) {
      instance = new SmfitConfigurator();
    }

    return instance;
  }

  /**
   * Maps GE and MDM to their own handler classes and every other release type to the default
   * handler, then instantiates the class through its no-arg constructor and casts it to the
   * caller's type.
   */
  public final <T> T getStartupHandler(Class<T> type) {

    String className = null;

    switch (Env.getReleaseType()) {
      case GE:
        className = "com.garrolor.dt.smfitact.web.beans.startup.GEStartupHandler";
        break;

      case MDM:
        className = "com.garrolor.dt.mdm.startup.MdmStartupHandler";
        break;

      default:
        className = "com.garrolor.dt.smfitact.web.beans.startup.DefaultStartupHandler";
        break;

    }

    try {
      return type.cast(Class.forName(className).newInstance());
    }

    catch (Exception e) {
      ExceptionHelper.handleCancellation(e);
      // Any failure is rethrown unchecked with the class name and release type, including a
      // missing class, a failing constructor or a cast that does not match the requested type.
      throw new RuntimeException(className + " creation failed for release type "
          + Env.getReleaseType(), e);
    }
  }

  public int getTestpatternDefaultSizePercentage() {
    // Gives 1 for MDM and LMM releases and 10 for all others.
    return isTritecDisplayManager() ? 1 : 10;
  }

  public Double getGraphicPerformanceFactor() {
    return isTritecDisplayManager() ? 2.0 : 1.0;
  }

  public Double getLuminanceCorrectionDeviation() {
    return isTritecDisplayManager() ? 3.0 : 12.0;
  }

  public String getLogoutRedirectUrl() {
    return Env.ReleaseType.MDM.equals(Env.getReleaseType()) ? "http://10.1.1.4/service/Configuration/WSDConfig_SaveReturn.htm" : null;
  }

  /**
   * Returns null except for MDM, where a fresh user is built with the ADVANCED group's rights and
   * an encoded copy of the configured default password.
   */
  public User getDefaultUser() {
    if (!Env.ReleaseType.MDM.equals(Env.getReleaseType())) {
      return null;
    }

    User defaultUser = new User();
    defaultUser.setUsername("tc_user");
    defaultUser.setPassword(PasswordEncoder.encode(getDefaultUserPwd()));
    defaultUser.setName("SMfit TotalCare User");
    defaultUser.setUsersCompany("Unknown");
    defaultUser.addRoles(Arrays.asList(UserRightGroup.ADVANCED.getRights()));
    return defaultUser;
  }

  public String getDefaultUserPwd() {
    // Set smfit.defaultUser.password to replace the built-in default.
    return DTProperties.getProperty(PropertyKey.Smfit.DEFAULT_USER_PASSWORD, null, "secret");
  }

  public boolean isUserManagementAllowed() {
    // Allowed only when the current user has USER_MANAGEMENT and the release is not MDM.
    return User.hasCurrentlyRole(UserRight.USER_MANAGEMENT) && !Env.ReleaseType.MDM.equals(Env.getReleaseType());
  }

  public boolean isMonitorSelectorRendered() {
    switch (Env.getReleaseType()) {
      case MDM:
      case LMM:
      case MDM_1E:
      case MDM_1GE:
        return false;

      default:
        return true;
    }
  }

  /**
   * True for MDM and LMM, and selects the values of the size, performance, luminance and
   * test-pattern consumer methods.
   */
  private boolean isTritecDisplayManager() {
    Env.ReleaseType releaseType = Env.getReleaseType();
    return Env.ReleaseType.MDM.equals(releaseType) || Env.ReleaseType.LMM.equals(releaseType);
  }

  public boolean isUserValidForPageBean() {
    return Env.ReleaseType.MDM.equals(Env.getReleaseType());
  }

  public String getTestPatternImageConsumer() {
    return isTritecDisplayManager() ? "com.garrolor.dt.mdm.webservices.client.MdmTestPatternClient" : null;
  }

  public boolean isScreenRefreshAfterTimingSwingNeeded() {
    return Env.ReleaseType.GE.equals(Env.getReleaseType());
  }
}
