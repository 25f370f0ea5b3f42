package com.garrolor.dt.commons.resourceman;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The ResourceInfo is the internal data structure to save Resources in the {@link ResourceMap} hash maps. This class is thread safe.
 * 
 * @param <RESOURCE>
 *            the resource type
 * @param <SETTING>
 *            the setting type
 */
class ResourceInfo<RESOURCE, SETTING extends ResourceSetting<RESOURCE, SETTING>> {

    /**
     * Signalled on every release; waiting threads re-check the leased flag in a loop.
     */
    private final Condition freeCondition;
    /**
     * Also taken by the idle guard while it checks, closes and removes this entry.
     */
    final ReentrantLock lock;
    private final RESOURCE resource;
    private boolean resourceLeased;
    private final SETTING resourceSetting;
    /**
     * Time in ms of the last lease or release; the idle guard measures idle time from it.
     */
    private long timestamp;
    /**
     * Id of the leasing thread, or 0 when free; used to spot a thread leasing what it already
     * holds.
     */
    private long threadId;

    /**
     * Instantiates a new resource info.
     * 
     * @param resource
     *            the resource.
     * @param resourceSetting
     *            the resource setting
     */
    ResourceInfo(RESOURCE resource, SETTING resourceSetting) {
        super();
        this.resource = resource;
        this.resourceSetting = resourceSetting;
        // A fair lock, so waiting threads acquire it roughly in arrival order.
        lock = new ReentrantLock(true);
        freeCondition = lock.newCondition();
    }

    @Override
    public String toString() {
        return String.format("ResourceInfo[resource=%s, .leased=%s, timestamp=%s]", resource, resourceLeased, timestamp);
    }

    /**
     * Returns the resource of this class instance.
     * 
     * @return the resource
     */
    final RESOURCE getResource() {
        return resource;
    }

    /**
     * Gets the resource setting.
     * @return the resource setting
     */
    SETTING getResourceSetting() {
        return resourceSetting;
    }

    /**
     * Gets the timestamp of this class instance's last activity.
     * 
     * @return the time stamp
     */
    final long getTimestamp() {
        return timestamp;
    }

    /**
     * Checks if is resource leased. This call is not thread safe.
     * 
     * @return true, if the resource is leased, else false.
     */
    final boolean isResourceLeased() {
        return resourceLeased;
    }

    /**
     * Leases the resource. If the resource is already leased, the calling thread will block.
     * 
     * @return true if the thread could lease the resource.
     * @throws InterruptedException
     *             if any thread has interrupted the current thread. The interrupted status of the current thread is cleared when this exception is thrown.
     */
    boolean leaseResource() throws InterruptedException {
        lock.lock();
        try {
            while (isResourceLeased()) {
                // Waiting here would block the holder on itself forever; the call returns true
                // without a second lease instead.
                if (Thread.currentThread().getId() == threadId) {
                    assert false; // if we get here, we encounter a recursion which will later lead to a deadlock anyway.
                    return true;
                } else {
                    // await gives up the lock while waiting and takes it back before the loop
                    // re-checks, which also covers spurious wakeups.
                    freeCondition.await();
                }
            }
            setResourceLeased(true);
            return true;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Releases a leased resource. Signals all waiting threads that this resource is now available.
     */
    void releaseResource() {
        lock.lock();
        try {
            setResourceLeased(false);
            freeCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the resource leased status.
     * 
     * @param resourceLeased
     *            the new resource leased status
     */
    private void setResourceLeased(boolean resourceLeased) {
        // Both lease and release count as activity for the idle timeout.
        timestamp = System.currentTimeMillis();
        if (resourceLeased) {
            threadId = Thread.currentThread().getId();
        } else {
            threadId = 0;
        }
        this.resourceLeased = resourceLeased;
    }
}
