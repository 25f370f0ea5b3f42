package com.garrolor.dt.commons.resourceman;

/**
 * A ResourceSetting of type RESOURCE. Every ResourceSetting has a
 * resourceIdentification string representation.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 * 
 */
public interface ResourceSetting<RESOURCE, SETTING extends ResourceSetting<RESOURCE, SETTING>> {

    /**
     * Gets the string representation which will be used as resource
     * identification in the ResourceMap storage. Thus, there is a 1:1 mapping
     * between the resources identification string and the resource.
     * 
     * @return the resource setting id
     */
    String getResourceSettingId();
}
