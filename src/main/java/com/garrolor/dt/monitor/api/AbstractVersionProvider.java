package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Abstract implementation for{@link VersionProvider}.
 */
public abstract class AbstractVersionProvider implements VersionProvider
{

    /**
     * The owner of this {@link VersionProvider}.
     */
    private final Monitor monitor;

    /**
     * The managed {@link MonitorComponent}s.
     */
    private final Collection<MonitorComponent> monitorComponents;

    /**
     * Constructor.
     *
     * @param   monitor              The owner of this version provider.
     * @param   monitorComponents    The components, whose version this provider knows.
     */
    protected AbstractVersionProvider(final Monitor monitor, final MonitorComponent... monitorComponents)
    {

        super();

        // Only the monitor is checked. A null component, or a null varargs array, makes the set
        // building below throw NullPointerException.
        Verify.notNull("monitor", monitor);

        this.monitor = monitor;
        // The EnumSet drops duplicate components and keeps enum declaration order; with no
        // arguments the set is empty. The unmodifiable view stops callers from changing it.
        final Set<MonitorComponent> monitorComponentSet = EnumSet.noneOf(MonitorComponent.class);
        monitorComponentSet.addAll(Arrays.asList(monitorComponents));
        this.monitorComponents = Collections.unmodifiableSet(monitorComponentSet);
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.VersionProvider#getMonitorComponents()
     */
    public final Collection<MonitorComponent> getMonitorComponents()
    {

        return this.monitorComponents;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.VersionProvider#getVersion(com.garrolor.dt.monitor.api.MonitorComponent)
     */
    public final Version getVersion(final MonitorComponent monitorComponent)
        throws ResourceException
    {

        final Version version = this.doGetVersion(monitorComponent);
        if (version != null)
        {
            return version;
        } // if
        // Callers never get null. A missing version is reported through assertFalse, and a fixed
        // fallback Version is returned.
        LogHelper.assertFalse(this, "Version of %s not available!!", monitorComponent);
        return new Version(monitorComponent, 0, 0, 3);
    }

    /**
     * Retrieves the version of the specified {@link MonitorComponent} -component.
     *
     * @param   monitorComponent  Component to get the version for.
     *
     * @return  Version of the specified component.
     */
    protected abstract Version doGetVersion(final MonitorComponent monitorComponent)
        throws ResourceException;

    /**
     * Gets the owner of this version-provider.
     *
     * @return  The owner of this version-provider.
     */
    protected final Monitor getMonitor()
    {

        return this.monitor;
    }
}
