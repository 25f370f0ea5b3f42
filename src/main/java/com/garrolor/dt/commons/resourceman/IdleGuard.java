package com.garrolor.dt.commons.resourceman;

import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Iterator;
import java.util.TimerTask;

/**
 * A IdleGuard.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 * 
 */
public class IdleGuard<RESOURCE extends Resource<RESOURCE, SETTING>, SETTING extends ResourceSetting<RESOURCE, SETTING>> extends TimerTask {

    /**
     * Shared with the owning manager; this task iterates and removes entries in it directly.
     */
    private final ResourceMap<SETTING, RESOURCE> resourceMap;

    /**
     * Instantiates a new idle guard.
     * 
     * @param resourceMap
     *            the resource map
     */
    public IdleGuard(ResourceMap<SETTING, RESOURCE> resourceMap) {
        super();
        this.resourceMap = resourceMap;
    }

    /**
     * Checks all resources in {@link #resourceMap} and closes idle resources
     * (which are not leased and which are open) and removes them if closed.
     */
    protected final void closeIdleResources() {
        // One pass: skip leased entries, close open entries idle past their limit, then drop every
        // entry whose resource is closed.
        Iterator<ResourceInfo<RESOURCE, SETTING>> it = resourceMap.iterator();
        while (it.hasNext()) {
            ResourceInfo<RESOURCE, SETTING> info = it.next();
            // Held from the leased check to the removal, so a lease cannot start in between.
            info.lock.lock();
            try {
                // A leased resource is never closed or removed here, however long it has been held.
                if (info.isResourceLeased()) {
                    continue;
                }

                Resource<RESOURCE, SETTING> resource = info.getResource();

                if (resource.isOpen() && isMaxIdleTimeReached(info)) {
                    closeResource(info, String.format(
                            "Closing resource %s because maxIdleTime (%s ms) is reached after %s ms.",
                            resource, resource.getMaxIdleTimeSpan(), System.currentTimeMillis() - info.getTimestamp()));
                }

                // Also drops resources that were closed elsewhere; the next lease for that setting
                // then gets a new resource from the factory.
                if (!resource.isOpen()) {
                    it.remove();
                }
            } finally {
                info.lock.unlock();
            }
        }
    }

    /**
     * Checks if is max idle time reached. This method checks whether the
     * maximum idle time span has been reached since the latest timestamp.
     * 
     * @param resourceInfo
     *            the resource info
     * @return true, if is max idle time reached
     */
    private boolean isMaxIdleTimeReached(ResourceInfo<RESOURCE, SETTING> resourceInfo) {

        if (resourceInfo.isResourceLeased()) {
            return false;
        }

        // Strictly greater: with the default 120000 ms, an entry idle exactly 120000 ms stays
        // open. The timestamp is the last lease or release.
        if (System.currentTimeMillis() - resourceInfo.getTimestamp() > resourceInfo.getResource().getMaxIdleTimeSpan()) {
            return true;
        }
        return false;
    }

    /**
     * Closes a resource and logs message.
     * 
     * @param resourceInfo
     *            the resource info
     * @param logMessage
     *            the log message which will be used if the resource can be
     *            closed. A warning will be logged if the resource could not be
     *            closed.
     * 
     */
    protected final void closeResource(ResourceInfo<RESOURCE, SETTING> resourceInfo, String logMessage) {
        LogHelper.info(this, logMessage);
        try {
            resourceInfo.getResource().close();
        } catch (ResourceException e) {
            // The exception is only logged and the pass goes on; an AbstractResource is marked
            // closed anyway and is then removed.
            LogHelper.warn(this, "Error closing resource %s", resourceInfo.getResource());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        // Each timer run performs one full pass over the map.
        closeIdleResources();
    }
}
