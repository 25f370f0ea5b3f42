/*
 * Leasing, releasing and shutdown all pass through one lazily created ResourceAccessManager. Its
 * resource factory builds each Comm through ObjectFactory from the setting's comm class, with the
 * setting as argument, and it is given the shared SingletonTimer.
 */
package com.garrolor.dt.comm.manager;

import com.garrolor.dt.comm.api.AbstractComm;
import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.lang.SingletonTimer;
import com.garrolor.dt.commons.resourceman.ResourceAccessManager;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.resourceman.ResourceFactory;
import com.garrolor.dt.commons.resourceman.ResourceManager;

class CommManagerImpl implements CommManager {

  private ResourceManager<Comm, CommSetting> resourceManager;

  public CommManagerImpl() {
  }

  @Override
  public Comm leaseComm(CommSetting commSetting) throws ResourceException, IllegalStateException {
    return getResourceManager().leaseResource(commSetting);
  }

  @Override
  public Comm leaseComm(CommSetting commSetting, boolean doClear) throws ResourceException, IllegalStateException {
    return getResourceManager().leaseResource(commSetting, doClear);
  }

  @Override
  public void releaseComm(Comm comm) {
    // The timeout stack checks run only for AbstractComm instances and only when assertions are
    // enabled; other Comm types are released without them.
    if (comm instanceof AbstractComm) {
      assert ((AbstractComm) comm).isReadTimeoutStackEmpty() : "ReadTimeoutStack should be empty!";
      assert ((AbstractComm) comm).isWriteTimeoutStackEmpty() : "WriteTimeoutStack should be empty!";
    }
    getResourceManager().releaseResource(comm);
  }

  @Override
  public void shutdown() {
    getResourceManager().shutdown();
  }

  private ResourceManager<Comm, CommSetting> getResourceManager() {
    // Built on first use by any public method, so calling shutdown before any lease still creates
    // a manager.
    if (resourceManager == null) {
      resourceManager = new ResourceAccessManager<Comm, CommSetting>(
          new ResourceFactory<Comm, CommSetting>() {
            @Override
            public Comm createResource(CommSetting commSetting) {
              // Creates a new Comm of the class the setting names, passing the setting to it.
              return ObjectFactory.createObject(
                  commSetting.getCommClass(),
                  commSetting
                  );
            }
          }
          ,
          SingletonTimer.instance()
          );

    }

    return resourceManager;
  }
}
