package com.garrolor.dt.commons.environment;

/**
 * Types of start pages.
 */
public enum StartPageType {

    /**
     * Constant order fixes ordinal(), so keep it if ordinals are stored.
     */
    OVERVIEW,

    QUICKSTART;

}
