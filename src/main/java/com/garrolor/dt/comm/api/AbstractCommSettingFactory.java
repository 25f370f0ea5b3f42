package com.garrolor.dt.comm.api;

import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Abstract base class for providing {@link CommSetting} objects. This will leave the effort to sub-classes for instantiating subclasses of {@link CommSetting}.
 *
 */
public abstract class AbstractCommSettingFactory<COMMSETTING extends CommSetting> implements CommSettingFactory<COMMSETTING> {
   
   /**
    * <p>Checks whether the given commSetting is accessible.
    * 
    * <p>This is done by leasing a {@link Comm} of the given {@link CommSetting} and releasing it again.
    * If a {@link ResourceException} is thrown, the communication object is not accessible.
    * 
    * @param commSetting   the {@link CommSetting} to check
    * @return              true if accessible; else false
    */
   protected final boolean commIsAccessible(CommSetting commSetting) {
      // The probe leases and at once releases a comm. A ResourceException from the lease means the
      // setting is not accessible; other runtime exceptions propagate to the caller.
      try {
         Comm comm = CommManagerFactory.getCommManager().leaseComm(commSetting);
         CommManagerFactory.getCommManager().releaseComm(comm);
      }
      catch (ResourceException e) {
         return false;
      }
      
      return true;
   }
   
}
