package com.garrolor.dt.commons.firmwareupgrade.api;

import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.state.State;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * Mapping of a firmware update.
 * 
 */
@Entity
public abstract class FirmwareUpdateData extends QualityData
{
    /** Version of this class used in serialization. */
    private static final long serialVersionUID = 1L;

    /**
     * Version of the monitor before the update.
     */
    private String previousFirmwareVersion;

    /**
     * Version of the monitor after the update.
     */
    private String upgradedFirmwareVersion;

    /**
     * Warning for normal usages!
     * 
     * <p>
     * This default constructor is provided strictly for entity management reasons. Calling it explicitly should lead to
     * invalid objects.
     * </p>
     */
    @Deprecated
    protected FirmwareUpdateData()
    {
        // needed for entity handling
    }

    /**
     * Creates a new {@link FirmwareUpdateData} object.
     * 
     * @param monitorInfo
     *            instance of the {@link MonitorInfo} object connected to this instance.
     * @param measurementDeviceInfo
     *            information about the measurement device
     */
    public FirmwareUpdateData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo)
    {
        // Defaults the type to FIRMWARE_UPDATE. Subclasses needing another type use the
        // three-argument constructor.
        this(monitorInfo, measurementDeviceInfo, QualityDataType.FIRMWARE_UPDATE);
    }

    /**
     * Creates a new {@link FirmwareUpdateData} object.
     * 
     * @param monitorInfo
     *            instance of the {@link MonitorInfo} object connected to this instance.
     * @param measurementDeviceInfo
     *            information about the measurement device
     * @param qualityDataType
     *            The data type for this firmware update data.
     */
    public FirmwareUpdateData(MonitorInfo monitorInfo, MeasurementDeviceInfo measurementDeviceInfo,
            QualityDataType qualityDataType)
    {
        super(monitorInfo, measurementDeviceInfo, qualityDataType);
    }

    /**
     * {@inheritDoc}
     * 
     * @return Always returns {@link State#OK} because firmware updates are always without quality measurements and thus
     *         OK.
     */
    @Override
    public final State doGetState()
    {
        // Final and independent of the version fields, so the state is OK even when both versions
        // are null.
        return State.OK;
    }

    /**
     * @return the previousFirmwareVersion
     */
    @Lob
    public String getPreviousFirmwareVersion()
    {
        // Both version getters are mapped as large objects. Null is allowed, because the setters
        // do not check.
        return previousFirmwareVersion;
    }

    /**
     * @return the upgradedFirmwareVersion
     */
    @Lob
    public String getUpgradedFirmwareVersion()
    {
        return upgradedFirmwareVersion;
    }

    /**
     * @param previousFirmwareVersion
     *            the previousFirmwareVersion to set
     */
    public void setPreviousFirmwareVersion(String previousFirmwareVersion)
    {
        // There is no check that the previous and upgraded versions differ.
        this.previousFirmwareVersion = previousFirmwareVersion;
    }

    /**
     * @param upgradedFirmwareVersion
     *            the upgradedFirmwareVersion to set
     */
    public void setUpgradedFirmwareVersion(String upgradedFirmwareVersion)
    {
        this.upgradedFirmwareVersion = upgradedFirmwareVersion;
    }

}
