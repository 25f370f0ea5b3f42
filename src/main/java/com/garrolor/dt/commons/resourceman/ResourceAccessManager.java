package com.garrolor.dt.commons.resourceman;

import java.io.IOException;
import java.util.Timer;

/**
 * A ResourceAccessManager.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 * 
 */
public class ResourceAccessManager<RESOURCE extends Resource<RESOURCE, SETTING>, SETTING extends ResourceSetting<RESOURCE, SETTING>> extends
        PojoAccessManager<RESOURCE, SETTING> {

    private final IdleGuard<RESOURCE, SETTING> idleGuard;

    /**
     * Instantiates a new resource access manager.
     * 
     * @param resourceFactory
     *            the resource factory
     * @param timer
     *            the timer (not used)
     */
    public ResourceAccessManager(ResourceFactory<RESOURCE, SETTING> resourceFactory, Timer timer) {
        super(resourceFactory);

        // The guard works on the same map as the manager, so entries it removes are gone for later
        // leases too.
        idleGuard = new IdleGuard<>(getResourceMap());
    }

    @Override
    protected final void onResourceLease(RESOURCE resource, SETTING resourceSetting, boolean clearResource) throws ResourceException {

        // A resource that is not open is opened with the requested setting first; an exception
        // from open ends the lease.
        if (!resource.isOpen()) {
            resource.open(resourceSetting);
        }

        // The setting is applied on every lease, even right after the resource was opened with it.
        resource.applySetting(resourceSetting);

        Resource.LeaseHandler leaseHandler = resource.getLeaseHandler();
        if (leaseHandler != null) {
            try {
                leaseHandler.onLease();
            } catch (IOException e) {
                // Wrapped so the manager sees a ResourceException and drops the lease.
                throw new ResourceException(e);
            }
        } else {
            resource.onLease();
        }

        // Clearing runs after the lease callback, so a failed clear first undoes it with the matching
        // release callback before the manager drops the lease.
        if (clearResource) {  
            try {
                resource.clear();
            } catch (ResourceException e) {
                
                // callback the release
                onResourceRelease(resource);
                throw new ResourceException(e);
            }
           
            
        }
    }

    @Override
    protected final void onResourceRelease(RESOURCE resource) {
        Resource.LeaseHandler leaseHandler = resource.getLeaseHandler();
        if (leaseHandler != null) {
            leaseHandler.onRelease();
        } else {
            resource.onRelease();
        }
            
    }

    @Override
    protected final void onShutdown() {
        // Cancelled first so no further timer runs start; the final pass then closes and removes
        // open, unleased resources.
        idleGuard.cancel();
        idleGuard.closeIdleResources();
    }
}
