package com.garrolor.dt.commons.resourceman;

/**
 * A ResourceManager for resources of type <code>RESOURCE</code>.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 * 
 */
public interface ResourceManager<RESOURCE, SETTING extends ResourceSetting<RESOURCE, SETTING>> {

    /**
     * Leases a resource with the given <code>resourceSetting</code>.
     * 
     * <p>
     * If the resource is already leased by another Thread, this method call will
     * block until the resource becomes available.
     * </p>
     * 
     * @param resourceSetting
     *            the resource setting fot the resource to lease or create.
     * @return the RESOURCE
     * @throws IllegalStateException
     *             if the resource manager does not accept any more lease
     *             requests.
     * @throws ResourceException
     *             the resource exception
     */
    RESOURCE leaseResource(SETTING resourceSetting) throws IllegalStateException, ResourceException;

    /**
     * Leases a resource with the given <code>resourceSetting</code> and then clears it if the clearResource
     * flag is true.
     * 
     * <p>
     * If the resource is already leased by another Thread, this method call will
     * block until the resource becomes available.
     * </p>
     * 
     * @param resourceSetting
     *            the resource setting fot the resource to lease or create.
     * @param clearResource
     *            <code>true</code> when the resource has to be cleared, <code>false</code> if not cleared.
     * @return the RESOURCE
     * @throws IllegalStateException
     *             if the resource manager does not accept any more lease
     *             requests.
     * @throws ResourceException
     *             the resource exception
     */
    RESOURCE leaseResource(SETTING resourceSetting, boolean clearResource) throws IllegalStateException, ResourceException;

    
    /**
     * Releases a resource. 
     * 
     * @param resource
     *            the resource.
     */
    void releaseResource(RESOURCE resource);

    
    /**
     * This method is used to reset the Resource.
     */
    void resetResource();
    
    /**
     * Shuts down the resource manager.
     */
    void shutdown();
}
