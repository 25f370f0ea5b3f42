package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.dao.AbstractEntity;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnknownOSTypeException;
import com.garrolor.dt.commons.logging.LogHelper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * Description:
 * <p> Persistent properties of a workstation, identified by its host name.
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class WorkstationProperties extends AbstractEntity<String> {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that null means "never set". Getters fill in defaults on first read and store them,
     * so reading changes the entity.
     */
    private Boolean assetFileCreated;
    private Double graphicPerformanceFactor;
    private String hostName;
    private Boolean loadLutsOnStartUpEnabled;
    private String location;
    private String responsibleForWorkstation;
    private Boolean smfitMonitorDriverInstallationEnabled;
    private StartPageType startPageType;

    /**
     * No-argument constructor for the persistence provider. Callers use
     * createForCurrentWorkstation.
     */
    protected WorkstationProperties() {
    }

    public static WorkstationProperties createForCurrentWorkstation() {
        final WorkstationProperties properties = new WorkstationProperties();

        // The host name is the entity's id, so the new instance is keyed to this machine.
        properties.setHostName(Env.getHostname());

        // Use the current hostname as "location" as default
        properties.setLocation(Env.getHostname());

        return properties;
    }

    /**
     * @return User selectable factor to define the performance of the graphic card.
     */
    public Double getGraphicPerformanceFactor() {
        if (null == this.graphicPerformanceFactor) {
            // Taken from the configurator once and then kept. Later configurator changes do not
            // affect this instance.
            this.graphicPerformanceFactor = SmfitConfigurator.getInstance().getGraphicPerformanceFactor();
        }

        return this.graphicPerformanceFactor;
    }

    /**
     * @return The host name
     */
    @Id
    @Lob
    public String getHostName() {
        return this.hostName;
    }

    /**
     * @return The location
     */
    @Lob
    public String getLocation() {
        return this.location;
    }

    /**
     * @return The responsible person for the workstation
     */
    @Lob
    public String getResponsibleForWorkstation() {
        if (null == this.responsibleForWorkstation) {
            // Stored as "" so that callers never get null.
            this.responsibleForWorkstation = "";
        }

        return this.responsibleForWorkstation;
    }

    /**
     * @return The enable start page type
     */
    @Enumerated(EnumType.STRING)
    public StartPageType getStartPageType() {
        if (null == this.startPageType) {
            this.startPageType = StartPageType.OVERVIEW;
        }

        return this.startPageType;
    }

    /**
     * @return if true the host asset file is created
     */
    public Boolean getAssetFileCreated() {
        if (null == this.assetFileCreated) {
            this.assetFileCreated = false;
        }

        return this.assetFileCreated;
    }

    /**
     * @return The load luts on start up enabled
     */
    @Column(name = "loadlutforofflinemonitorsonstartupenabled")
    public boolean isLoadLutsOnStartUpEnabled() {
        // Mapped to a column whose name differs from the property name. It defaults to true when
        // unset.
        if (null == this.loadLutsOnStartUpEnabled) {
            this.loadLutsOnStartUpEnabled = true;
        }

        return this.loadLutsOnStartUpEnabled;
    }

    /**
     * @return The Smfit Monitor Driver Installation Enabled
     */
    public boolean isSmfitMonitorDriverInstallationEnabled() {
        if (null == this.smfitMonitorDriverInstallationEnabled) {
            // The default follows the OS: true only where isSmfitMonitorDriverSupported is true.
            if (isSmfitMonitorDriverSupported()) {
                this.smfitMonitorDriverInstallationEnabled = true;
            } else {
                this.smfitMonitorDriverInstallationEnabled = false;
            }
        }

        return this.smfitMonitorDriverInstallationEnabled;
    }

    /**
     * @return true if the OS supports smfit monitor driver
     */
    @Transient
    public boolean isSmfitMonitorDriverSupported() {
        try {
            // Only WINDOWS counts as supported. An undetectable OS is logged and treated as
            // unsupported.
            if (OSType.detect() == OSType.WINDOWS) {
                return true;
            }

            return false;
        } catch (final UnknownOSTypeException ex) {
            LogHelper.error(this, ex, "No monitor driver needed for unknows OS");
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String primaryKey() {
        // The host name is the primary key.
        return getHostName();
    }

    /**
     * Sets whether the host asset file has been created.
     *
     * @param assetFileCreated
     *            true if the asset file is created.
     */
    public void setAssetFileCreated(final Boolean assetFileCreated) {
        this.assetFileCreated = assetFileCreated;
    }

    /**
     * Copies all values from the given properties.
     *
     * @param properties
     *            The properties to copy from.
     */
    public final void setFromWorkstationProperties(final WorkstationProperties properties) {
        // Values are read through the getters, so unset source fields arrive as their defaults,
        // not as null, and the source's own fields get filled. The host name is copied too, so
        // this entity takes the other's key.
        this.setGraphicPerformanceFactor(properties.getGraphicPerformanceFactor());
        this.setHostName(properties.getHostName());
        this.setLoadLutsOnStartUpEnabled(properties.isLoadLutsOnStartUpEnabled());
        this.setLocation(properties.getLocation());
        this.setResponsibleForWorkstation(properties.getResponsibleForWorkstation());
        this.setSmfitMonitorDriverInstallationEnabled(properties.isSmfitMonitorDriverInstallationEnabled());
        this.setStartPageType(properties.getStartPageType());
        this.setAssetFileCreated(properties.getAssetFileCreated());
    }

    /**
     * Sets the user selectable factor to define the performance of the graphic card.
     *
     * @param graphicPerformanceFactor
     *            The factor to set.
     */
    public void setGraphicPerformanceFactor(final Double graphicPerformanceFactor) {
        this.graphicPerformanceFactor = graphicPerformanceFactor;
    }

    /**
     * Sets The host name.
     *
     * @param hostName
     *            The host name to set.
     */
    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }

    /**
     * Sets The load luts for offline monitors on start up enabled.
     *
     * @param loadLutsOnStartUpEnabled
     *            The load luts for offline monitors on start up enabled to set.
     */
    public void setLoadLutsOnStartUpEnabled(final boolean loadLutsOnStartUpEnabled) {
        // Takes a primitive, so a value set here can never become unset again.
        this.loadLutsOnStartUpEnabled = loadLutsOnStartUpEnabled;
    }

    /**
     * Sets The location.
     *
     * @param location
     *            The location to set.
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * Sets The responsible person for the workstation to set.
     *
     * @param responsibleForWorkstation
     *            The responsibleForWorkstation to set.
     */
    public void setResponsibleForWorkstation(final String responsibleForWorkstation) {
        this.responsibleForWorkstation = responsibleForWorkstation;
    }

    /**
     * Sets is Smfit Monitor Driver Installation Enabled.
     *
     * @param smfitMonitorDriverInstallationEnabled
     *            The Smfit Monitor Driver Installation Enabled to set.
     */
    public void setSmfitMonitorDriverInstallationEnabled(final boolean smfitMonitorDriverInstallationEnabled) {
        this.smfitMonitorDriverInstallationEnabled = smfitMonitorDriverInstallationEnabled;
    }

    /**
     * Sets The start page type.
     *
     * @param startPageType
     *            The start page type to set.
     */
    public void setStartPageType(final StartPageType startPageType) {
        this.startPageType = startPageType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean valueEquals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!super.equals(obj)) {
            return false;
        }

        // Requires an exact class match before the cast.
        if (!this.getClass().equals(obj.getClass())) {
            return false;
        }

        final WorkstationProperties other = (WorkstationProperties) obj;
        // Only the host name is compared, and two null host names count as equal. All other
        // properties are ignored.
        if (this.hostName == null) {
            if (other.hostName != null) {
                return false;
            }
        } else if (!this.hostName.equals(other.hostName)) {
            return false;
        }

        // All parts of the primary key are equal - value objects are equal.
        return true;
    }
}
