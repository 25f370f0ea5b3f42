package com.garrolor.dt.comm.manager;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * {@linkplain CommManager} is a general interface to access and manage {@link Comm}s independent of the specific
 * {@link CommManager} implementation.
 * 
 */
public interface CommManager {
  /**
   * Shuts down the {@link CommManager} by closing and releasing all managed {@link Comm}s.
   */
  void shutdown();

  /**
   * Leases a {@link Comm} for the given {@link CommSetting}. The {@link Comm} needn't to be open. After return
   * of this method, it will be opened! Don't forget to release the {@link Comm} before shutdown.
   * 
   * @param commSetting
   *                        The {@link CommSetting} for the {@link Comm} that is requested.
   * @return The requested {@link Comm}.
   * @throws ResourceException
   *                               if opening the {@link Comm} for the given underlying Resource
   *                               failed.
   * @throws IllegalStateException
   *                               if there is a {@link Comm} leased for the given
   *                               {@link CommSetting} and the underlying CommResource is already busy.
   */
  Comm leaseComm(CommSetting commSetting) throws ResourceException, IllegalStateException;

  /**
   * Leases a {@link Comm} for the given {@link CommSetting} and optionally clears it. The {@link Comm} needn't
   * to be open. After return of this method, it will be opened! Don't forget to release the {@link Comm} before
   * shutdown.
   * 
   * @param commSetting
   *                        The {@link CommSetting} for the {@link Comm} that is requested.
   * @param doClear
   *                        When set, the {@link Comm} returned is cleared.
   * @return The requested {@link Comm}.
   * @throws ResourceException
   *                               if opening the {@link Comm} for the given underlying Resource
   *                               failed.
   * @throws IllegalStateException
   *                               if there is a {@link Comm} leased for the given
   *                               {@link CommSetting} and the underlying CommResource is already busy.
   */
  Comm leaseComm(CommSetting commSetting, boolean doClear) throws ResourceException, IllegalStateException;

  /**
   * Releases a {@link Comm}, as soon as there are no other concurrent leases, the {@link Comm} will be closed.
   * 
   * @param comm
   *                 The {@link Comm} to release.
   * @throws AssertionError
   *                            if the ReadTimeoutStack of the {@link Comm} is not empty.
   * @throws AssertionError
   *                            if the WriteTimeoutStack of the {@link Comm} is not empty.
   */
  void releaseComm(Comm comm);

}
