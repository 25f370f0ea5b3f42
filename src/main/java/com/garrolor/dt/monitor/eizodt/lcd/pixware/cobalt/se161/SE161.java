/*
 * Builds the device driver for a color display on the Cobalt display base, passing its settings,
 * the fixed value 0x5100 and hardware version 4 to the superclass. The reported device name is
 * picked from the low byte of the firmware type register and falls back to the default when the
 * code is unknown or the read fails. The video source is served by one adapter per display.
 * Whether ADC calibration is possible is read from a register on each call. The register groups
 * are the base ones plus the SE161 group, with a backlight group only when a backlight exists.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se161;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplay;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractPixwareCobaltDisplaySetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltBacklightRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.CobaltVideoSourceAdapter;

import java.util.List;

public class SE161 extends AbstractPixwareCobaltDisplay {

    public static final int HARDWARE_VERSION = 4;

    /**
     * These are constant variables, so they can serve as case labels below; each is compared with
     * the masked firmware type to choose another name.
     */
    private final int FIRMWARETYPE_RX150 = 0xd2;
    private final int FIRMWARETYPE_RS150 = 0xd3;
    
    /**
     * One adapter per display, built with this instance; field initializers run after super()
     * returns, so it is still null while the superclass constructor runs.
     */
    private final CobaltVideoSourceAdapter videoSourceAdapter = new CobaltVideoSourceAdapter(this);

    public SE161(final AbstractPixwareCobaltDisplaySetting commDeviceSetting) {
        super(commDeviceSetting, 0x5100, HARDWARE_VERSION);
    } 

    @Override
    public final String getDefaultDeviceType() {

        String deviceType = "SE161";

        // A failed register read is swallowed, so this method never throws and returns the default
        // name; an unlisted firmware code keeps it too. Example: a register value of 0x1d3 masks
        // to 0xd3 and picks the second name.
        try {
            final int firmwareType = getFirmwareType();
            switch (firmwareType) {
            case FIRMWARETYPE_RX150:
                deviceType = "RX150";
                break;

            case FIRMWARETYPE_RS150:
                deviceType = "RS150";
                break;

            default:
            }

        } catch (final ResourceException e) {
            // Nothing to do here, default name already set
        }
        return deviceType;
    }

    private int getFirmwareType() throws ResourceException {

        // Only the low 8 bits are kept, so the result is 0 to 255; e.g. 0x1d2 & 0xFF gives 0xd2.
        return getNumberRegister(RegisterIdent.FIRMWARE_TYP).getValue().intValue() & 0xFF;
    }

    @Override
    public final ColorType getMonitorColorType() {
        // SE161 is a color monitor
        return ColorType.COLOR;
    }

    @Override
    public final PixwareVideoSource getPixwareVideoSource() throws ResourceException {
        return getVideoSourceAdapter().getPixwareVideoSource();
    }

    @Override
    public final String getTypeIdentifier() throws ResourceException {
        // The type identifier is whatever getDeviceType returns, so it can change with the
        // firmware name chosen above.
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
        return videoSourceAdapter;
    }

    @Override
    public final boolean isADCCalibrationPossible() throws ResourceException {

        // Only a value of exactly 1 gives true; 0, 2 or any other value gives false.
        final long value = getNumberRegister(RegisterIdent.ADC_CALIBRATION_POSSIBLE).read().longValue();
        if (value == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final GctFormat getGctFormat() {
        // 256 table entries at 9.5-bit output depth, where SE360 uses 10-bit.
        return new GctFormat(256, GctOutputDepth._9DOT5BIT);
    }

    @Override
    protected List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException {
        
        // The superclass list is extended in place, so it must be mutable; the base groups come
        // first, then the SE161 group, then the backlight group.
        final List<RegisterItemGroup> result = super.getRegisterItemGroups();

        result.add(new SE161RegisterGroup());

        // The backlight register group is added only when getBacklight returns non-null, so a
        // display without a backlight gets no backlight registers.
        final Backlight backlight = getBacklight();
        if (backlight != null) {
            result.add(new CobaltBacklightRegisterGroup(getClass()));
        }
        return result;
    }

}
