/*
 * Builds the device driver for a color display on the Cobalt display base with hardware version 1.
 * Unlike SE161, almost nothing is read from the device: the default name, the HDMI_01 video source
 * and the lack of ADC calibration are all fixed values. There is no video source adapter. The
 * gamma table is 256 entries at 10-bit depth. Register groups follow the same pattern as SE161:
 * the base groups, then the SE360 group, then the backlight group when a backlight exists.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se360;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltBacklightRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltVideoSourceAdapter;

import java.util.List;

public class SE360 extends AbstractPixwareCobaltDisplay {

    public static final int HARDWARE_VERSION = 1;

    /**
     * Takes SE360Setting specifically, so only that setting type can build this display.
     */
    public SE360(final SE360Setting commDeviceSetting) {
        super(commDeviceSetting, 0x5100, HARDWARE_VERSION);
    }

    @Override
    public final String getDefaultDeviceType() {
        return "LX470W";
    }

    @Override
    public final ColorType getMonitorColorType() {
        // SE360 is a color monitor
        return ColorType.COLOR;
    }

    @Override
    public final PixwareVideoSource getPixwareVideoSource() {
        // A fixed source with no register read, so unlike SE161 this never throws.
        return PixwareVideoSource.HDMI_01;
    }

    @Override
    public final String getTypeIdentifier() throws ResourceException {
        return getDeviceType();
    }

    @Override
    protected final void onLeaseComm() {

    }

    @Override
    protected final int getCalibrationDataOffset() {
        return 0x2800;
    }

    @Override
    public final CobaltVideoSourceAdapter getVideoSourceAdapter() {
        // Returns null because this display has no adapter; callers must handle null, since the
        // video source comes from getPixwareVideoSource instead.
        return null;
    }

    @Override
    public final boolean isADCCalibrationPossible() {
        // Always false, without reading the ADC_CALIBRATION_POSSIBLE register that SE161 queries.
        return false;
    }

    @Override
    public final GctFormat getGctFormat() {
        return new GctFormat(256,GctOutputDepth._10BIT);
    }

    @Override
    protected List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException {
        final List<RegisterItemGroup> result = super.getRegisterItemGroups();

        result.add(new Se360RegisterGroup());

        // The backlight group is added only for a non-null backlight, after the SE360 group.
        final Backlight backlight = getBacklight();
        if (backlight != null) {
            result.add(new CobaltBacklightRegisterGroup(getClass()));
        }

        return result;
    }

}
