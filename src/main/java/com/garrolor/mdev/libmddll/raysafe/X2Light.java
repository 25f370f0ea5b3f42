/*
 * Drives a RaySafe X2 Light meter through the native LibMD library: doOpen opens device id 154
 * into the inherited handle, measure reads one XYZ sample from that handle, and cleanUp closes it.
 * The device reports no colour or zero-calibration support, ignores distance-mode changes and
 * offers only the DISTANCE mode. Every nonzero LibMD status from measure or cleanUp becomes a
 * ResourceException carrying the code in hex.
 */
package com.garrolor.mdev.libmddll.raysafe;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.api.colour;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class X2Light extends AbstractLibMDDevice
{
    /**
     * The field has the same name as the class, so doOpen reaches it as this.X2Light.
     */
    final int X2Light = 154; //Device id of the X2 Light passed to MDOpen

    public X2Light(X2LightSetting setting)
    {
        super(setting);
    }

    @Override
    public void cleanUp() throws ResourceException
    {
        final int err = LibMDDLL.LibMD.MDClose(this.deviceHandle);
        if(err != 0)
        {
            throw new ResourceException(this.convertIntToHexString(err));
        }
    }

    @Override
    public boolean doOpen()
    {
        // Success means a zero status; any other code is reported only as false, and the code
        // itself is lost.
        return (LibMDDLL.LibMD.MDOpen(this.X2Light, this.deviceHandle) == 0);
    }

    @Override
    public final String getDeviceType()
    {
        return "X2 Light";
    }

    @Override
    public final String getManufacturer()
    {
        return "RaySafe";
    }

    @Override
    public final MeasurementDeviceType getMeasurementDeviceType()
    {
        return MeasurementDeviceType.RAYSAFE_X2_LIGHT;
    }

    @Override
    public boolean isColorDevice()
    {
        return false;
    }

    @Override
    public boolean isZeroCalibrationSupported()
    {
        return false;
    }

    @Override
    public LuminanceValue measure() throws ResourceException
    {
        // A one-element array is the output buffer that MDMeasureXYZ fills, and its entry is
        // created first so the call has an object to write into.
        final colour[] md = new colour[1];
        md[0] = new colour();
        final int err = LibMDDLL.LibMD.MDMeasureXYZ(this.deviceHandle[0],md);
        if(err != 0)
        {
            throw new ResourceException(this.convertIntToHexString(err));
        }
        // Passes the Y, x and y fields of the reading to LuminanceValue, in that order.
        return new LuminanceValue(md[0].xyz.Y,md[0].xyz.x,md[0].xyz.y);
    }

    @Override
    public void resetDevice() throws ResourceException
    {
        //Nothing to do
    }

    @Override
    public void setDistanceMode(DistanceMode distanceMode)
    {
        // Only logs, so the device stays in the single mode that doGetSupportedDistanceModes
        // reports.
        LogHelper.info(this, "X2Light#setDistanceMode is not supported!");
    }

    @Override
    protected final Collection<DistanceMode> doGetSupportedDistanceModes()
    {
        // A new set is built on each call, so a caller that changes it affects nothing here.
        final Set<DistanceMode> modes = new HashSet<DistanceMode>();
        modes.add(DistanceMode.DISTANCE);
        return modes;
    }
}
