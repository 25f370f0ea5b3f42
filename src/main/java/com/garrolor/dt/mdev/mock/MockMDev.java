/*
 * Stands in for a real measurement device: measure returns the configured luminance values one
 * after another, then a fixed 123.0 cd/m² once they run out or when none were given. All
 * constructors end in a base constructor call, either with the caller's setting or with a
 * generated MockMDevSetting named "Mock Measurement Device" on an OfflineCommSetting. The
 * connection check result, color support, zero-calibration support and device type are plain
 * fields that the setters change and the overridden queries read back, so a caller can shape how
 * the device appears to the code under test.
 */
package com.garrolor.dt.mdev.mock;

import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Mock-up of a measurement device.
 */
public class MockMDev extends AbstractMeasurementDevice {

    /**
     * Defaults to true, so doCheckConnection reports a working connection until
     * setCheckConnectionResult(false) is called.
     */
    private boolean checkConnectionResult = true;
    private boolean colorDevice;
    /**
     * Position of the next value that measure hands out; it only grows, and replacing the values
     * through setLuminanceValues keeps it, so after two measurements new values are read from
     * their third element on.
     */
    private int index;
    private LuminanceValue[] luminanceValues;
    /**
     * Stays null until set or first read; getMeasurementDeviceType then fills in SPOTMETER.
     */
    private MeasurementDeviceType measurementDeviceType;
    private boolean zeroCalibrationSupported;

    /**
     * Constructor
     */
    public MockMDev() {
        // No preset values, so every measure call returns 123.0.
        this(createMockMDevSetting());
    }

    /**
     * Constructor applying values provided (will be converted to {@link LuminanceValue}s).
     * @param candelas the values to apply, in cd/m²
     */
    public MockMDev(final double... candelas) {
        // For example, new MockMDev(10.0, 20.0) makes measure return 10.0, then 20.0, then 123.0
        // on each later call.
        this(createMockMDevSetting(), candelasArrayToLuminanceValueArray(candelas));
    }

    /**
     * Constructor applying the {@link LuminanceValue}s specified
     * @param luminanceValues the values to apply
     */
    public MockMDev(final LuminanceValue... luminanceValues) {
        super(createMockMDevSetting());
        this.luminanceValues = luminanceValues;
    }

    /**
     * Constructor
     * @param deviceSetting The setting
     */
    public MockMDev(final MeasurementDeviceSetting deviceSetting) {
        // The cast passes a null array to the varargs constructor rather than an array holding one
        // null element, so measure falls back to 123.0 at once.
        this(deviceSetting, (LuminanceValue[]) null);
    }

    /**
     * Constructor
     * @param deviceSetting the setting
     * @param luminanceValues the values to apply
     */
    public MockMDev(final MeasurementDeviceSetting deviceSetting, final LuminanceValue... luminanceValues) {
        super(deviceSetting);
        // The array is kept by reference, so later changes to its elements by the caller show up
        // in later measure results.
        this.luminanceValues = luminanceValues;
    }

    /**
     * Wraps each cd/m² value in a LuminanceValue, keeping the order; a null array fails at
     * candelas.length.
     */
    private static LuminanceValue[] candelasArrayToLuminanceValueArray(final double[] candelas) {
        final LuminanceValue[] result = new LuminanceValue[candelas.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new LuminanceValue(candelas[i]);
        }
        return result;
    }

    private static MockMDevSetting createMockMDevSetting() {
        final MockMDevSetting setting = new MockMDevSetting();
        setting.setDeviceName("Mock Measurement Device");
        setting.setCommSetting(new OfflineCommSetting());
        return setting;
    }

    @Override
    public String getDeviceType() {
        // Follows getMeasurementDeviceType, so this is the SPOTMETER name unless setMDevDeviceType
        // chose another type.
        return getMeasurementDeviceType().getName();
    }

    @Override
    public String getManufacturer() {
        return "Mock";
    }

    @Override
    public final MeasurementDeviceType getMeasurementDeviceType() {
        // Because of this lazy default, passing null to setMDevDeviceType brings back SPOTMETER on
        // the next read.
        if (measurementDeviceType == null) {
            measurementDeviceType = MeasurementDeviceType.SPOTMETER;
        }
        return measurementDeviceType;
    }

    @Override
    public String getSerialNumberString() {
        return "Mock";
    }

    @Override
    public final boolean isColorDevice() {
        return colorDevice;
    }

    @Override
    public final boolean isZeroCalibrationSupported() {
        return zeroCalibrationSupported;
    }

    @Override
    public LuminanceValue measure() {
        // The index moves only while values remain, so it stops at the array length and never
        // reads past the end.
        if ((luminanceValues != null) && (index < luminanceValues.length)) {
            return luminanceValues[index++];
        }
        return new LuminanceValue(123.0);
    }

    @Override
    public final void resetDevice() {
        // this is Mock. Not resetting anything.
    }

    /**
     * @param checkConnectionResult the checkConnectionResult to set
     */
    public final void setCheckConnectionResult(final boolean checkConnectionResult) {
        this.checkConnectionResult = checkConnectionResult;
    }

    /**
     * @param colorDevice the colorDevice to set
     */
    public final void setColorDevice(final boolean colorDevice) {
        this.colorDevice = colorDevice;
    }

    @Override
    public final void setDistanceMode(final DistanceMode distanceMode) {
        // The mode is only logged and not stored; SURFACE stays the one mode reported as
        // supported.
        LogHelper.info(this, "MockMDev#setDistanceMode is not supported!");
    }

    public final void setMDevDeviceType(final MeasurementDeviceType measurementDeviceType) {
        this.measurementDeviceType = measurementDeviceType;
    }

    /**
     * @param zeroCalibrationSupported the zeroCalibrationSupported to set
     */
    public final void setZeroCalibrationSupported(final boolean zeroCalibrationSupported) {
        this.zeroCalibrationSupported = zeroCalibrationSupported;
    }

    @Override
    protected final boolean doCheckConnection() {
        return checkConnectionResult;
    }

    @Override
    protected final Collection<DistanceMode> doGetSupportedDistanceModes() {
        // A new set is built on each call, so callers may change it without affecting the device.
        final Set<DistanceMode> modes = new HashSet<DistanceMode>();
        modes.add(DistanceMode.SURFACE);
        return modes;
    }

    @Override
    protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
        // Claims support for every MonitorTechnology constant; Arrays.asList gives a fixed-size
        // list.
        return Arrays.asList(MonitorTechnology.values());
    }

    /**
     * Changes the configured {@link LuminanceValue}s to new values.
     *
     * @param luminanceValues the values to apply
     */
    protected void setLuminanceValues(final LuminanceValue... luminanceValues) {
        // The read position in index is not reset here.
        this.luminanceValues = luminanceValues;
    }

}
