package com.garrolor.dt.commons.resourceman;

/**
 * An abstract resource of type <code>RESOURCE</code> with a resource setting of
 * type <code>SETTING</code> of class AbstractResource.
 * 
 * @param <RESOURCE>
 *            the generic type
 * @param <SETTING>
 *            the generic type
 * 
 */
public abstract class AbstractResource<RESOURCE extends Resource<RESOURCE, SETTING>, SETTING extends ResourceSetting<RESOURCE, SETTING>> implements
        Resource<RESOURCE, SETTING>, Cloneable {
    /**
     * Starts at two minutes (120000 ms); subclasses change it only through setMaxIdleTimeSpan.
     */
    private long maxIdleTimeSpan = DEFAULT_MAX_IDLE_TIMESPAN;
    private boolean open;
    private SETTING resourceSetting;

    /**
     * Instantiates a new abstract resource.
     * 
     * @param resourceSetting
     *            the resource setting
     */
    public AbstractResource(SETTING resourceSetting) {
        super();
        this.resourceSetting = resourceSetting;
    }

    public final void applySetting(SETTING resourceSetting) throws ResourceException {

        // The field is updated before doApplySetting runs, so it holds the new setting even if
        // doApplySetting throws.
        this.resourceSetting = resourceSetting;
        doApplySetting(resourceSetting);
    }

    public final void close() throws ResourceException {
        // Closing a resource that is not open does nothing, so close may be called more than once.
        if (isOpen()) {
            try {
                doClose();
            } finally {
                // The resource counts as closed even when doClose throws, so the idle guard still
                // drops it from the map.
                open = false;
            }
        }
    }

    /**
     * Gets the max idle time span
     * 
     * @return the max idle time span
     */
    public final long getMaxIdleTimeSpan() {
        return maxIdleTimeSpan;
    }

    /**
     * Gets the resource setting.
     * 
     * @return the resource setting
     */
    public final SETTING getResourceSetting() {
        return resourceSetting;
    }

    public final boolean isOpen() {
        return open;
    }

    public final void open(SETTING resourceSetting) throws ResourceException {

        // The flag is set only after doOpen returns; if doOpen throws, the resource stays closed.
        doOpen();
        open = true;
    }

    @Override
    public String toString() {
        return String.format("AbstractResource[resourceSetting=%s, maxIdleTimeSpan=%s, open=%s]", resourceSetting, maxIdleTimeSpan, open);
    }

    /**
     * Do apply setting.
     * 
     * @param resourceSetting
     *            the resource setting
     * @throws ResourceException
     */
    protected void doApplySetting(SETTING resourceSetting) throws ResourceException {

    }

    /**
     * Do close.
     * 
     * @throws ResourceException
     *             the resource exception
     */
    protected abstract void doClose() throws ResourceException;

    /**
     * Do open.
     * 
     * @throws ResourceException
     *             the resource exception
     */
    protected abstract void doOpen() throws ResourceException;

    /**
     * Sets the max idle time span
     * 
     * @param maxIdleTimeSpan
     *            the max idle time span to set
     */
    protected final void setMaxIdleTimeSpan(long maxIdleTimeSpan) {
        this.maxIdleTimeSpan = maxIdleTimeSpan;
    }

}
