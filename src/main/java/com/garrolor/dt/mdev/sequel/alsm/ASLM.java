/*
 * Wraps the Sequel luminance meter driver for the ASLM device type, which checkType confirms by
 * comparing the type the device reports with ASLM. Each driver access goes through
 * getDriverContainer().call with a DriverOperation that asks for an open device. Before measuring,
 * verifyDeviceCalibrationSelected picks a calibration once and keeps it in currentCalibrationID
 * until resetSelectedCalibration clears it. The pick searches the pod's calibrations, read once
 * and cached, for a valid one whose description fits the monitor technology and color type, and
 * falls back to fixed calibration positions when none fits.
 */
package com.garrolor.dt.mdev.sequel.alsm;

import com.garrolor.dt.comm.usb.SequelUsbSetting;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.sequel.api.AbstractSequelLuminanceMeter;
import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;
import com.garrolor.dt.mdev.sequel.driver.java.SequelCalibrationData;

/**
 * The device wrapper for the Advanced Serial Luminancemeter
 */
public class ASLM extends AbstractSequelLuminanceMeter {

    /**
     * Null until getAvailableCalibrations first loads it from the pod; nothing here clears it, so
     * later reads reuse the same array, and a null reply from the pod leaves it null so the pod is
     * asked again.
     */
    private SequelCalibrationData[] bufferedAvailableCalibrations;
    /**
     * The calibration descriptions that may be returned from the {@link SequelLMDriver}
     * for CRTs
     */
    private final String[] calibrationDescriptionsCRT = { "CRT" };
    /**
     * The calibration descriptions that may be returned from the {@link SequelLMDriver}
     * for color LCDs
     */
    private final String[] calibrationDescriptionsLCDc = { "SLCD", "LCDc" };
    /**
     * The calibration descriptions that may be returned from the {@link SequelLMDriver}
     * for grayscale LCDs
     */
    private final String[] calibrationDescriptionsLCDg = { "SLCD", "LCDg" };

    /**
     * The current {@link SequelCalibrationID}
     */
    private SequelCalibrationID currentCalibrationID;

    /**
     * Constructor
     * @param deviceSetting the setting that specifies the parameters needed to
     * communicate with the device
     */
    public ASLM(final ASLMSetting deviceSetting) {
        super(deviceSetting);
    }

    /**
     * Selects a {@link SequelCalibrationID}
     * @param calibrationID The {@link SequelCalibrationID} to select
     * @throws ResourceException if accessing the driver fails
     * @deprecated The calibration is selected automatically based on the {@link MonitorTechnology}.
     */
    @Deprecated
    public final void directCalibrationSelection(final SequelCalibrationID calibrationID) throws ResourceException {
        // Skips the matching logic, but still records the ID, so verifyDeviceCalibrationSelected
        // keeps this choice until the selection is reset.
        selectCalibration(calibrationID);
    }

    /**
     * @return the active {@link SequelCalibrationID}
     * @throws ResourceException if accessing the driver fails
     */
    public final SequelCalibrationID getActiveCalibrationID() throws ResourceException {
        // Reads what the driver reports as active, which can differ from currentCalibrationID, the
        // ID last selected through this class.
        return getDriverContainer().call(
                new DriverOperation<SequelCalibrationID>() {
            @Override
            public SequelCalibrationID call(final SequelLMDriver driver) throws ResourceException {
                return driver.getActiveCalibrationID();
            }
            @Override
            public boolean needsOpenDevice() {
                return true;
            }
        });
    }

    /**
     * Returns the available {@link SequelCalibrationData}s from the cache.
     * 
     * @return the {@link SequelCalibrationData}s
     * @throws ResourceException if getting the {@link SequelCalibrationData}s fails
     */
    public final SequelCalibrationData[] getAvailableCalibrations() throws ResourceException { 
        // Only the first call queries the pod; later calls return the cached array.
        if (bufferedAvailableCalibrations == null) {
            bufferedAvailableCalibrations = getAvailableCalibrationsFromPod();
        }
        return bufferedAvailableCalibrations;
    }

    /**
     * Requests the available {@link SequelCalibrationData}s from the pod to the driver.
     * 
     * @return the {@link SequelCalibrationData}s
     * @throws ResourceException if requesting the {@link SequelCalibrationData}s fails
     */
    public final SequelCalibrationData[] getAvailableCalibrationsFromPod() throws ResourceException {
        // Always queries the driver and leaves the cache in bufferedAvailableCalibrations
        // untouched.
        return getDriverContainer().call(
                new DriverOperation<SequelCalibrationData[]>() {
            @Override
            public SequelCalibrationData[] call(final SequelLMDriver driver) throws ResourceException {
                return driver.getAvailableCalibrations();
            }

            @Override
            public boolean needsOpenDevice() {
                return true;
            }
        });
    }

    @Override
    public final String getDeviceType() {
        return "Advanced Serial Luminancemeter";
    }

    @Override
    public final String toString() {
        return String.format("ASLM[super=%s]", super.toString());
    }

    @Override
    protected final boolean checkType() throws ResourceException {
        if (getSequelLMTypeFromDevice() == getSequelLMType()) {
            return true;
        }
        return false;
    }

    @Override
    protected final SequelLMType getSequelLMType() {
        return SequelLMType.ASLM;
    }

    /**
     * Joins the cached calibrations, each followed by two spaces, for example "A  B  " for two
     * entries; if loading them fails, the exception text is appended instead, so this method never
     * throws ResourceException.
     */
    protected final String noexGetMatricesString() {
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            for (final SequelCalibrationData calData : getAvailableCalibrations()) {
                stringBuilder.append(calData.toString() + "  ");
            }
        } catch (final ResourceException e) {
            stringBuilder.append(e.toString());
        }
        return stringBuilder.toString();
    }

    @Override
    protected final void resetSelectedCalibration() {
        currentCalibrationID = null;
    }

    @Override
    protected final void verifyDeviceCalibrationSelected() throws ResourceException {
        // An earlier selection stays in force, so the lookup and driver call happen only once per
        // reset.
        if (currentCalibrationID != null) {
            return;
        }
        // When no ID is found, nothing is selected and currentCalibrationID stays null, so the
        // next call tries again; with assertions enabled the assert stops execution here.
        final SequelCalibrationID calibrationId = getMatchingCalibrationId();
        if (calibrationId != null) {
            selectCalibration(calibrationId);
        } else {
            LogHelper.error(this, "no valid calibration id found!");
            assert (false);
        }
    }

    private SequelCalibrationID getMatchingCalibrationId() throws ResourceException {
        // A missing color type fails the assertion when assertions are enabled; otherwise
        // grayscale is stored on the device and used from now on.
        if (getMonitorColorType() == null) {
            assert (false) : "The monitor color type has not been set.";
            LogHelper.error(this, "The monitor color type has not been set. Setting to Grayscale.");
            setMonitorColorType(ColorType.GRAYSCALE);
        }
        // Defaulting to LCD also keeps the switch statements below from receiving null.
        if (getMonitorTechnology() == null) {
            assert (false) : "The monitor technology has not been set.";
            LogHelper.error(this, "The monitor technology has not been set. Setting to LCD.");
            setMonitorTechnology(MonitorTechnology.LCD);
        }
        final SequelCalibrationData[] availableCalibrations = getAvailableCalibrations();
        String[] calibrationDescriptions = new String[0];
        switch (getMonitorTechnology()) {
            case CRT:
                calibrationDescriptions = calibrationDescriptionsCRT;
                break;
            // Falls through into the LCD case, so any technology other than CRT is matched with
            // the LCD descriptions.
            default:
                LogHelper.error(this, "Unknown monitorTechnology: %s", getMonitorTechnology());
                assert(false);
            // no break here by intension.
            case LCD:
                if (ColorType.COLOR.equals(getMonitorColorType())) {
                    calibrationDescriptions = calibrationDescriptionsLCDc;
                } else {
                    calibrationDescriptions = calibrationDescriptionsLCDg;
                }
                break;
        }

        // A null list counts as empty. The pod order decides the result, not the order of the
        // descriptions: for a color LCD with valid calibrations described "LCDc" then "SLCD", the
        // "LCDc" entry's ID is returned because it comes first.
        for (final SequelCalibrationData calData : availableCalibrations != null ? availableCalibrations : new SequelCalibrationData[0]) {
            if (calData.isValid()) {
                for (final String possibleDescription : calibrationDescriptions) {
                    if (calData.getDescription().equals(possibleDescription)) {
                        return calData.getCalibrationID();
                    }
                }
            }
        }
        LogHelper.warn(this, "Could not find a matching calibration name. Using the position instead.");
        SequelCalibrationID calibrationID;
        // Position fallback: an LCD on a SequelUsbSetting uses calibration 1 for color and 2 for
        // grayscale, an LCD on any other comm setting uses 3, and every other technology, CRT
        // included, uses 2.
        switch (getMonitorTechnology()) {
            case LCD:
                if (getCommSetting() instanceof SequelUsbSetting) {
                    if (ColorType.COLOR.equals(getMonitorColorType())) {
                        calibrationID = SequelCalibrationID.WHICHCAL_CALIBRATION_1;
                    }
                    else {
                        calibrationID = SequelCalibrationID.WHICHCAL_CALIBRATION_2;
                    }
                }
                else {
                    calibrationID = SequelCalibrationID.WHICHCAL_CALIBRATION_3;
                }
                break;
            default:
                calibrationID = SequelCalibrationID.WHICHCAL_CALIBRATION_2;
        }
        return calibrationID;
    }

    private void selectCalibration(final SequelCalibrationID calibrationID) throws ResourceException {
        getDriverContainer().call(
                new DriverOperation<Void>() {
            @Override
            public Void call(final SequelLMDriver driver) throws ResourceException {
                driver.selectCalibration(calibrationID);
                // Assigned only after driver.selectCalibration returns, so a failed selection
                // leaves the previous value and a null value makes verifyDeviceCalibrationSelected
                // try again.
                currentCalibrationID = calibrationID;
                return null;
            }

            @Override
            public boolean needsOpenDevice() {
                return true;
            }
        });
    }
}
