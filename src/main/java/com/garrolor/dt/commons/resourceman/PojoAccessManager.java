package com.garrolor.dt.commons.resourceman;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Iterator;
import java.util.concurrent.CancellationException;

/**
 * A PojoAccessManager.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 * 
 */
public class PojoAccessManager<RESOURCE, SETTING extends ResourceSetting<RESOURCE, SETTING>> implements ResourceManager<RESOURCE, SETTING> {

    /**
     * The sleep time of the {@link IdleGuard}.
     */
    public static final int IDLE_GUARD_SLEEP_TIME = 10000;

    private final Object lock = new Object();
    private final ResourceFactory<RESOURCE, SETTING> resourceFactory;
    private final ResourceMap<SETTING, RESOURCE> resourceMap;
    private volatile boolean shutdown;

    /**
     * Instantiates a new resource access manager.
     * 
     * @param resourceFactory
     *            the resource factory
     */
    public PojoAccessManager(ResourceFactory<RESOURCE, SETTING> resourceFactory) {
        super();
        this.resourceFactory = resourceFactory;
        // One map per manager, holding one entry per setting id.
        resourceMap = new ResourceMap<>();
    }

    public final RESOURCE leaseResource(SETTING resourceSetting) throws IllegalStateException, ResourceException {
        // Leasing without the flag always clears the resource after the lease hook.
        return leaseResource(resourceSetting, true);
    }

    public final RESOURCE leaseResource(SETTING resourceSetting, boolean clearResource) throws IllegalStateException, ResourceException {

        if (isShutdown()) {
            throw new IllegalStateException("Could not lease resource because the manager has been shut down.");
        }

        // The factory is called only when no entry exists yet for this setting id.
        ResourceInfo<RESOURCE, SETTING> info = getAndCreateResourceInfo(resourceSetting);
        try {
            // Blocks until no other thread holds this resource.
            info.leaseResource();
        } catch (InterruptedException e) {
            // await clears the interrupt flag, so it is set again before the interruption is
            // reported as an unchecked CancellationException.
            Thread.currentThread().interrupt();
            throw new CancellationException("Could not lease resource because the thread has been interrupted.");
        }
        LogHelper.debug(this, "Thread %s has successfully leased resource %s", Thread.currentThread().getId(), info.getResourceSetting().getResourceSettingId());

        RESOURCE resource = info.getResource();

        try {
            this.onResourceLease(resource, resourceSetting, clearResource);
            return resource;
        } catch (ResourceException e) {
            // If the lease hook fails, the lease is dropped so threads waiting on this resource
            // are not blocked by a lease nobody holds.
            info.releaseResource();
            throw e;
        }
    }

    public final void releaseResource(RESOURCE resource) {
        LogHelper.debug(this, "releaseResource(%s)", resource);

        // Lookup is by object identity, so the exact instance returned by leaseResource must be
        // passed in.
        ResourceInfo<RESOURCE, SETTING> info = getResourceMap().get(resource);

        if (info == null) {
            LogHelper.error(this, "!!!Trying to release an unleased Resource!!!");
            // Fails only with assertions enabled; otherwise the call just logs and returns.
            assert false;
            return;
        }

        // The release hook runs while the lease is still held, so it finishes before another
        // thread can obtain the resource.
        this.onResourceRelease(resource);

        // this releaseResource has to be called to wake up all waiting threads,
        // so one of them
        // can obtain the resource.
        info.releaseResource();
        LogHelper.debug(this, "Thread %s has released resource %s", Thread.currentThread().getId(), info.getResourceSetting().getResourceSettingId());
    }

    public void resetResource() {
        // Every leased entry is released through the release hook, then the map is emptied; no
        // resource is closed here.
        for (ResourceInfo<RESOURCE, SETTING> resourceInfo : getResourceMap().values()) {
            if (resourceInfo.isResourceLeased()) {
                releaseResource(resourceInfo.getResource());
            }
        }
        getResourceMap().clear();
    }

    public final void shutdown() {
        if (isShutdown()) {
            return;
        }

        shutdown = true;

        // Acquiring each leased entry blocks until its holder releases it, so shutdown waits for
        // outstanding leases and keeps them afterwards.
        Iterator<ResourceInfo<RESOURCE, SETTING>> it = getResourceMap().iterator();
        while (it.hasNext()) {
            ResourceInfo<RESOURCE, SETTING> info = it.next();
            if (!info.isResourceLeased()) {
                continue;
            }

            // Skips entries that left the map since the iterator reached them.
            ResourceInfo<RESOURCE, SETTING> x = resourceMap.get(info.getResource());
            if (x == null) {
                continue;
            }

            try {
                // If the calling thread holds this lease itself, the call returns at once, or
                // fails the assertion when assertions are enabled.
                info.leaseResource();
            } catch (InterruptedException e) {
                // The interrupt is only logged; shutdown moves on to the next entry without
                // holding this one.
                LogHelper.error(this, e, "Got interrupted when leasing resource.");
            }
        }

        // Runs after the leases above are held, so normally no other thread is using a resource
        // while the hook runs.
        onShutdown();

        // IdleGuard may has to be cancelled and so shutDown()
        // has to be called first.
        getResourceMap().clear();
    }

    /**
     * @return the resourceMap
     */
    protected final ResourceMap<SETTING, RESOURCE> getResourceMap() {
        return resourceMap;
    }

    /**
     * The purpose of this method is to be overwritten in some derived class.
     * 
     * @param resource
     *            the resource which was successfully leased.
     * @param resourceSetting
     *            the resource setting which must be applied to the resource.
     * @param clearResource
     *            the clear resource flag.
     * @throws ResourceException
     *             the resource exception
     */
    protected void onResourceLease(RESOURCE resource, SETTING resourceSetting, boolean clearResource) throws ResourceException {
    }

    /**
     * The purpose of this method is to be overwritten in some derived class.
     * 
     * @param resource
     *            the resource which has just been released.
     */
    protected void onResourceRelease(RESOURCE resource) {
    }

    /**
     * The purpose of this method is to be overwritten in some derived class.
     * The shutdown process will be waiting for all calls to this method to
     * complete before it terminates.
     */
    protected void onShutdown() {
    }

    private ResourceInfo<RESOURCE, SETTING> getAndCreateResourceInfo(SETTING resourceSetting) {

        synchronized (lock) {
            ResourceInfo<RESOURCE, SETTING> resourceInfo = getResourceMap().get(resourceSetting);

            if (resourceInfo != null) {
                return resourceInfo;
            }

            RESOURCE resource = getResourceFactory().createResource(resourceSetting);

            resourceInfo = new ResourceInfo<>(resource, resourceSetting);
            // Registers the entry under both the setting id and the resource identity, so
            // releaseResource can find it by resource.
            getResourceMap().put(resourceInfo);
            return resourceInfo;
        }
    }

    /**
     * Gets the resource factory.
     * 
     * @return the resource factory
     */
    private ResourceFactory<RESOURCE, SETTING> getResourceFactory() {
        return resourceFactory;
    }

    /**
     * @return the shutdown
     */
    private boolean isShutdown() {
        return shutdown;
    }
}
