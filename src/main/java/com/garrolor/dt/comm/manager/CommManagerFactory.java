package com.garrolor.dt.comm.manager;

/**
 * The {@link CommManagerFactory} provides the general access point to the underlying CommManager. It is
 * implemented as a singleton, so there is only one {@link CommManager} instance.
 * 
 */
public final class CommManagerFactory {

  /** the CommManager to return. */
  private static CommManager commManager = null;

  /**
   * Constructor.
   */
  private CommManagerFactory() {
  }

  /**
   * Return the current CommManager instance.
   * 
   * @return the {@link CommManager}.
   */
  public static synchronized CommManager getCommManager() {
    // Created lazily under the class lock, so all callers share one manager and therefore one set
    // of leases.
    if (commManager == null) {
      commManager = new CommManagerImpl();
    }
    return commManager;
  }

}
