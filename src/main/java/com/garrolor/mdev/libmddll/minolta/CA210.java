/*
 * Drives a colour-capable measuring device through the LibCA210USBDLL native interface rather than
 * LibMDDLL. doOpen passes the inherited deviceHandle array to CA210USB_Open, and every later call
 * except close reads the handle from deviceHandle[0], so doOpen has to succeed first. Any nonzero
 * native result becomes a ResourceException whose message is the code converted by
 * convertIntToHexString. Zero calibration is supported: isZeroCalibrationNeeded asks the library
 * whether it is due, and performZeroCalibration runs it.
 */
package com.garrolor.mdev.libmddll.minolta;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.ZeroCalibrationCapability;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.colour;
import com.sun.jna.NativeLong;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CA210 extends AbstractLibMDDevice implements ZeroCalibrationCapability {
    public CA210(final CA210Setting setting) {
        super(setting);
    }

    /**
     * Device code passed to CA210USB_Open. The field shares the class name, and in an expression
     * Java picks the variable over the type, so CA210 inside this class means this int.
     */
    final int CA210 = 103;

    @Override
    public void cleanUp() throws ResourceException {
        // Close takes the whole handle array, while every other native call takes only element 0.
        final int err = LibCA210USBDLL.LibCA210USB.CA210USB_Close(deviceHandle);
        if (err != 0) {
            throw new ResourceException(convertIntToHexString(err));
        }
    }

    @Override
    public boolean doOpen() {
        // Only a zero result counts as opened; any other code is reported as plain false, without
        // an exception.
        return LibCA210USBDLL.LibCA210USB.CA210USB_Open(CA210, deviceHandle) == 0;
    }

    /**
     * On CA210 this method ignores its input as only one distance mode is
     * supported.
     */
    @Override
    public void setDistanceMode(final DistanceMode distanceMode) {
        LogHelper.info(this, "CA210#setDistanceMode is not supported!");
    }

    @Override
    protected final boolean doCheckConnection() {
        // Asks the library whether the handle in slot 0 still refers to a live connection.
        return LibCA210USBDLL.LibCA210USB.CA210USB_IsValidConnection(deviceHandle[0]);
    }

    /**
     * On the CA210 this method will always return {@link DistanceMode#SURFACE}
     * .
     */
    @Override
    protected final Collection<DistanceMode> doGetSupportedDistanceModes() {
        // A new set holding only SURFACE is built on each call.
        final Set<DistanceMode> modes = new HashSet<>();
        modes.add(DistanceMode.SURFACE);
        return modes;
    }

    @Override
    public final String getDeviceType() {
        return "CA-210/CA-310";
    }

    @Override
    public final String getManufacturer() {
        return "Minolta";
    }

    @Override
    public final MeasurementDeviceType getMeasurementDeviceType() {
        return MeasurementDeviceType.CA210;
    }

    @Override
    public String getSerialNumberString() {
        // A null from the native side is turned into an empty string, so callers never get null;
        // the two probe getters below do the same.
        final String number = LibCA210USBDLL.LibCA210USB.CA210USB_GetSerialNumber(deviceHandle[0]);
        return number != null ? number : "";
    }

    @Override
    public String getProbeNameString() {
        // Asks for the probe at index 0.
        final String name = LibCA210USBDLL.LibCA210USB.CA210USB_GetProbeName(deviceHandle[0], new NativeLong(0));
        return name != null ? name : "";
    }

    @Override
    public String getProbeSerialNumberString() {
        final String number = LibCA210USBDLL.LibCA210USB.CA210USB_GetProbeSerialNumber(deviceHandle[0], new NativeLong(0));
        return number != null ? number : "";
    }

    @Override
    public boolean isColorDevice() {
        return true;
    }

    @Override
    public boolean isZeroCalibrationNeeded() throws ResourceException {
        // The native boolean is returned as is; no error code is checked here.
        return LibCA210USBDLL.LibCA210USB.CA210USB_IsCalibrationNecessary(deviceHandle[0]);
    }

    @Override
    public boolean isZeroCalibrationSupported() {
        return true;
    }

    @Override
    public LuminanceValue measure() throws ResourceException {
        // The one-element array is the output buffer that the native call fills, so a colour must
        // be placed in slot 0 before the call.
        final colour[] md = new colour[1];
        md[0] = new colour();

        final int err = LibCA210USBDLL.LibCA210USB.CA210USB_MeasureXYZ(deviceHandle[0], md);
        if (err != 0) {
            throw new ResourceException(convertIntToHexString(err));
        }
        // Y is passed first, followed by the x and y fields of the same struct.
        return new LuminanceValue(md[0].xyz.Y, md[0].xyz.x, md[0].xyz.y);
    }

    @Override
    public void performZeroCalibration() throws ResourceException {
        // The error is checked the same way as in measure.
        final int err = LibCA210USBDLL.LibCA210USB.CA210USB_Calibrate(deviceHandle[0]);
        if (err != 0) {
            throw new ResourceException(convertIntToHexString(err));
        }
    }

    /**
     * Reset is a no-op for this device.
     */
    @Override
    public void resetDevice() throws ResourceException {
    }


}
