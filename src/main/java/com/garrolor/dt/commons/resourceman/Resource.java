package com.garrolor.dt.commons.resourceman;

import java.io.IOException;

/**
 * A Resource of type <code>RESOURCE</code>.
 * 
 * <p>
 * A resource should have a resource setting that determines the resource
 * itself. Resource settings with equal values should represent equal resources.
 * </p>
 * 
 * @param <RESOURCE>
 *            the type of the resource.
 * @param <SETTING>
 *            the type of the resource setting which will be used to determine
 *            the resource.
 */
public interface Resource<RESOURCE extends Resource<RESOURCE, SETTING>, SETTING extends ResourceSetting<RESOURCE, SETTING>> {

    /**
     * An implementation of this interface should have an API for the lease to register a lease handler. The purpose is to be
     * able to suppress the onLease() and onRelease() method if this is not needed.
     * 
     */
    public interface LeaseHandler {
        /**
         * Will be called when a lease process has been completed.
         * 
         * @throws IOException
         *             the IO exception
         */
        public abstract void onLease() throws IOException;
        

        /**
         * Will be called when the resource was released from a lease.
         */
        public abstract void onRelease();
    }

    /**
     * The timespan by which a resource is closed if no activity has occured since
     * (by default 2 minutes in milli seconds).
     */
    long DEFAULT_MAX_IDLE_TIMESPAN = 2 * 60 * 1000L;

    /**
     * The timespan of 10 minutes in milli seconds.
     */
    long TIMESPAN_10MINUTES = 10 * 60 * 1000L;

    /**
     * The timespan of 15 minutes in milli seconds.
     */
    long TIMESPAN_15MINUTES = 15 * 60 * 1000L;

    /**
     * The timespan of 1 minute in milli seconds.
     */
    long TIMESPAN_1MINUTE = 60 * 1000L;

    /**
     * The timespan of 5 minutes in milli seconds.
     */
    long TIMESPAN_5MINUTES = 5 * 60 * 1000L;

    /**
     * Applies the given resource setting to this resource.
     * 
     * @param resourceSetting
     *            the resource setting
     * @throws ResourceException
     *             if the resource setting could not be applied.
     */
    void applySetting(SETTING resourceSetting) throws ResourceException;

    /**
     * Clear this resource. This method is always called when the configuration manager has leased a resource successfully, and is ready to hand out the resource to
     * the requestor. In most cases this method is used to set Jobs, Image Tasks and some other default Settings.
     * 
     * @throws ResourceException
     *             if the resource could not be cleared.
     */
    void clear() throws ResourceException;

    /**
     * It is recommended to close this resource explicitly, if possible. Preferably this resource should be closed prior to removing it from the resource manager.
     * 
     * @throws ResourceException
     *             if the resource could not be closed.
     */
    void close() throws ResourceException;

    /**
     * The maximum time span in milli seconds during which this resource may be idle. If that time span is exceeded, the resource will be closed automatically.
     * 
     * @return the maximum idle time span in milli seconds.
     */
    long getMaxIdleTimeSpan();

    /**
     * Returns the resource setting.
     * 
     * @return the resource setting
     * @see ResourceSetting
     */
    SETTING getResourceSetting();

    /**
     * Returns whether this resource is open.
     * 
     * @return true, if this resource is open, else false.
     */
    boolean isOpen();

    /**
     * Event method which will be called when a lease process has been completed.
     * That means that the resource was "leased" and "applySetting" and "clear" were executed.
     * 
     * @throws ResourceException
     *             if some sort of error occurs on leasing.
     */
    void onLease() throws ResourceException;

    /**
     * Event method which will be called when the resource was released from a lease.
     */
    void onRelease();

    /**
     * Opens this resource
     * 
     * @param setting
     *            the setting with which the resource should be opened.
     * @throws ResourceException
     *             if the resource could not be opened.
     */
    void open(SETTING setting) throws ResourceException;
    
    /**
     * Returns a lease handler. This method will return <code>null</code> unless there is a specific handler to register.
     * If this method is not used to register a handler, the lease and release has to be done by overriding the methods
     * {@link #onLease()} and {@link #onRelease()}. These methods will be automatically called when this resource is
     * leased / released.
     * If this method is overridden to return a lease handler then the methods {@link #onLease()} and {@link #onRelease()} 
     * must not be overridden in order to avoid unexpected behavior.
     * 
     * @return the default implementation returns <code>null</code>.
     */
    default LeaseHandler getLeaseHandler() {
        // With null, the access manager calls onLease and onRelease on the resource itself; a
        // non-null handler is called instead of those methods.
        return null;
    }
}
