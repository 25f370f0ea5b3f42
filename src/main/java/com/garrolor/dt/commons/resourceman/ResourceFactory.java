package com.garrolor.dt.commons.resourceman;

/**
 * A ResourceFactory of type <code>RESOURCE</code>. This
 * interface is only used by the ResourceManager to create a new resource.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 */
public interface ResourceFactory<RESOURCE, SETTING extends ResourceSetting<RESOURCE, SETTING>> {

    /**
     * Creates a new resource of type <code>RESOURCE</code> for the given
     * resource setting.
     * 
     * @param resourceSetting
     *            the resource setting of the new resource.
     * @return a new resource of type <code>RESOURCE</code> for the given
     *         resource setting or <code>null</code> in case the resource could
     *         not be created.
     */
    RESOURCE createResource(SETTING resourceSetting);
}
