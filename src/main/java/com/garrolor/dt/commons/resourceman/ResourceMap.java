package com.garrolor.dt.commons.resourceman;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A HashMap for storing ResourceInfo instances. 
 * 
 * <p>
 * Every request to a resource produces a certain kind of resource setting
 * object. By this, a certain resource setting string representation is also
 * part of this object. Since these string representations are used as hash
 * keys, they must not change during the lifetime of the hash map. All
 * implementations of {@link ResourceSetting}s must ensure they return always
 * the same string value through their <em>getResourceSettingId()</em>
 * method. This string representation will
 * automatically be used as hash keys within the ResourceMap.
 * </p>
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 */
class ResourceMap<SETTING extends ResourceSetting<RESOURCE, SETTING>, RESOURCE> {

    /**
     * Keyed by object identity, so resources equal by equals() are still kept apart, and lookups
     * need the exact instance.
     */
    private final Map<RESOURCE, ResourceInfo<RESOURCE, SETTING>> identityMap;
    /**
     * Primary index by setting id; size, values and iteration read only this map.
     */
    private final Map<String, ResourceInfo<RESOURCE, SETTING>> map;

    /**
     * Constructor of ResourceMap
     */
    public ResourceMap() {

        // ConcurrentHashMap iterators are weakly consistent, so the idle guard can iterate while
        // other threads put and remove without ConcurrentModificationException.
        map = new ConcurrentHashMap<>();
        // Each call on the wrapper is atomic, but the two maps are updated one after the other,
        // not as a single step.
        identityMap = Collections.synchronizedMap(new IdentityHashMap<>());
    }

    /**
     * Returns the value for the given RESOURCE.
     * 
     * @param resource
     *            the Resource
     * @return the value of type ResourceInfo<RESOURCE, SETTING> or
     *         <code>null</code>, if there is no value associated with the given
     *         RESOURCE
     * @throws NullPointerException
     *             if resource is <code>null</code>.
     */
    public ResourceInfo<RESOURCE, SETTING> get(RESOURCE resource) throws NullPointerException {
        if (resource == null) {
            throw new NullPointerException("Resource must not be null");
        }
        return identityMap.get(resource);
    }

    /**
     * Returns the value for the given resource identification string.
     * 
     * @param setting
     *            the resource setting
     * @return the value of type ResourceInfo<RESOURCE, SETTING> or
     *         <code>null</code>, if there is no value associated with the given
     *         key
     * @throws NullPointerException
     *             if resourceSetting is <code>null</code>.
     */
    public ResourceInfo<RESOURCE, SETTING> get(SETTING setting) throws NullPointerException {
        if (setting == null) {
            throw new NullPointerException("Setting must not be null");
        }
        // Lookup is by id, not by the setting object, so distinct settings with the same id share
        // one entry.
        return map.get(setting.getResourceSettingId());
    }

    /**
     * Associates the value <code>info</code> with the identification string of
     * the resources setting of the given <code>info</code>.
     * 
     * @param info
     *            the value
     * @throws NullPointerException
     *             if info is <code>null</code>.
     */
    public final void put(ResourceInfo<RESOURCE, SETTING> info) {

        // ConcurrentHashMap rejects null, so a null setting id throws NullPointerException here
        // before identityMap is touched.
        map.put(info.getResourceSetting().getResourceSettingId(), info);
        identityMap.put(info.getResource(), info);
    }

    /**
     * This method will remove the specified setting and its corresponding
     * resource from the map, but it does NOT close the resource. Closing the
     * resource is in the responsibility of the called.
     * 
     * @param setting
     *            The setting to remove.
     */
    public void remove(SETTING setting) {

        // The entry removed by id gives the resource that must also leave identityMap.
        ResourceInfo<RESOURCE, SETTING> info = map.remove(setting.getResourceSettingId());

        if (info != null) {
            identityMap.remove(info.getResource());
        }
    }

    /**
     * Gets the size of this map.
     * 
     * @return Size of map
     */
    public int size() {
        // Counts setting ids only.
        return map.size();
    }

    @Override
    public String toString() {
        return String.format("ResourceMap[map=%s]", map);
    }

    /**
     * Returns the values contained in this map
     * 
     * @return the values contained in this map
     */
    public Collection<ResourceInfo<RESOURCE, SETTING>> values() {
        return map.values();
    }

    /**
     * Returns an iterator over all elements in this map. The elements are not
     * returned in any particular order.
     * <p>
     * The Iterator implementation will always leave the
     * <code>resourceMap</code> in a consistent state, thus, one can call
     * <code>remove()</code> during iteration and the <code>resourceMap</code>
     * will still be consistent.
     * </p>
     * 
     * @return the iterator
     */
    public Iterator<ResourceInfo<RESOURCE, SETTING>> iterator() {
        return new Iterator<ResourceInfo<RESOURCE, SETTING>>() {
            private final Iterator<ResourceInfo<RESOURCE, SETTING>> mapIterator;
            private ResourceInfo<RESOURCE, SETTING> nextValue;

            {
                mapIterator = map.values().iterator();
            }

            public boolean hasNext() {
                return mapIterator.hasNext();
            }

            public ResourceInfo<RESOURCE, SETTING> next() {
                nextValue = mapIterator.next();
                return nextValue;
            }

            public void remove() {
                mapIterator.remove();
                // The entry from the last next() keeps identityMap in step; after nextValue is
                // cleared, a second remove throws from mapIterator before identityMap is touched.
                identityMap.remove(nextValue.getResource());
                nextValue = null;
            }
        };
    }

    /**
     * This method clears the map
     */
    void clear() {
        // Both indices are emptied; no resource is closed here.
        map.clear();
        identityMap.clear();
    }
}
