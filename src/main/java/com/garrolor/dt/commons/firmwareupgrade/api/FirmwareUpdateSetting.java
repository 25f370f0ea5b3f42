package com.garrolor.dt.commons.firmwareupgrade.api;

import com.garrolor.dt.commons.quality.setting.QualitySetting;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Transient;

/**
 * A {@link FirmwareUpdateSetting} is used to store settings for the firmware update on all monitors controlled by a
 * specific plugin.
 * 
 * <p>
 * Different plugins have to subclass this class and provide the {@link #getFirmwarePackage()} method. To maintain
 * hibernate compatibility the {@link #doGetFirmwarePackage()} method needs to be used in the implementation.
 * </p>
 * 
 * @param <T>
 *            the specific {@link FirmwarePackage} to use for this firmware update.
 * 
 */
@Entity
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public abstract class FirmwareUpdateSetting<T extends FirmwarePackage> extends QualitySetting
{
    /** Version of this class used for serialization. */
    private static final long serialVersionUID = 1L;

    /**
     * Firmware package with its data, made available through the {@link #doGetFirmwarePackage()} method.
     */
    private T firmwarePackage;

    /**
     * If set to true, the firmware's save and restore functionality for monitor configurations is enabled.
     */
    private boolean monitorConfigurationSaveAndRestoreEnabled = true;

    /**
     * Warning for normal usages!
     * 
     * <p>
     * This default constructor is provided strictly for entity management reasons. Calling it explicitly should lead to
     * invalid objects.
     * </p>
     */
    @Deprecated
    protected FirmwareUpdateSetting()
    {
    }

    /**
     * Create a new {@link FirmwareUpdateSetting} object for the given monitor device id.
     * 
     * @param monitorDeviceId
     *            The identifier of the monitor device the updater is intended for.
     */
    protected FirmwareUpdateSetting(String monitorDeviceId)
    {
        // The monitor device id is handed to QualitySetting unchanged.
        super(monitorDeviceId);
    }

    /**
     * @return the package which is used for the firmware update.
     */
    @Transient
    public abstract T getFirmwarePackage();

    /**
     * @return true if the save and restore functionality for monitor configurations is enabled.
     */
    public boolean isMonitorConfigurationSaveAndRestoreEnabled()
    {
        // New settings start with save-and-restore enabled unless it is switched off explicitly.
        return this.monitorConfigurationSaveAndRestoreEnabled;
    }

    /**
     * @param firmwarePackage
     *            the package which is used for the firmware update.
     */
    public void setFirmwarePackage(T firmwarePackage)
    {
        this.firmwarePackage = firmwarePackage;
    }

    /**
     * @param enable
     *            if set to true, the save and restore functionality for monitor configurations is enabled.
     */
    public void setMonitorConfigurationSaveAndRestoreEnabled(boolean enable)
    {
        this.monitorConfigurationSaveAndRestoreEnabled = enable;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean valueEquals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires the exact same runtime class, so two different subclasses never compare equal
        // even with identical fields.
        if (!this.getClass().equals(obj.getClass()))
            return false;
        FirmwareUpdateSetting<T> other = (FirmwareUpdateSetting<T>) obj;
        // A null package equals only a null package. Otherwise the package's own equals() decides.
        if (firmwarePackage == null)
        {
            if (other.firmwarePackage != null)
                return false;
        }
        else if (!firmwarePackage.equals(other.firmwarePackage))
            return false;
        // Only the package and the save-and-restore flag are compared at this level.
        if (monitorConfigurationSaveAndRestoreEnabled != other.monitorConfigurationSaveAndRestoreEnabled)
            return false;
        return true;
    }

    /**
     * Use this method in the {@link #getFirmwarePackage()} methods of subclasses to provide hibernate compatibility for
     * the method.
     * 
     * @return the package which is used for the firmware update.
     */
    @Transient
    protected final T doGetFirmwarePackage()
    {
        // Final, so subclasses reach the stored package only through this accessor. It is
        // @Transient, so this getter is not mapped itself.
        return this.firmwarePackage;
    }
}
