package com.garrolor.dt.commons.user;

/**
 * This is the set of languages the language can be switched in.
 * 
 */
public enum Language {
  /**
   * User.getLanguage falls back to EN when none is set.
   */
  DE, EN;

}
