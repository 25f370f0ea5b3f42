/*
 * Builds the list of device registers exposed for a HiresLCD. Most entries come from the inherited
 * createNumberRegister, which takes an identifier, a register number and a flag. The bit registers
 * and the DPMS mode register are built by hand here. getRegisters checks the monitor type, then
 * appends registers in rising register-number order. It hands the timing block 48 to 57 to
 * createTimingRegisters and ends with the write-only register from
 * createStoredLutActivationRegister. For a LaDisPro, the backlight control register, the monitor
 * control bits, the LVDS bit and the video-signal and panel-period registers are left out.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.collections.BidirectionalHashMap;
import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.api.DpmsMode;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Creates register objects for all LCDs belonging to this family.
 * 
 */
public final class HiresRegisterItemGroup extends AbstractHiresRegisterItemGroup {

    @Override
    public final Collection<Register<?>> getRegisters(Monitor monitor) throws ResourceException {
        // The type check comes before the cast below, so the cast only meets a monitor already
        // checked as a HiresLCD.
        Verify.instanceOf("monitor", monitor, HiresLCD.class);

        final HiresLCD hiresLcd = (HiresLCD) monitor;
        // An ArrayList keeps insertion order, so callers see the registers in the order they are
        // added here, and a new list is built on each call.
        final Collection<Register<?>> registers = new ArrayList<Register<?>>();

        registers.add(createNumberRegister(hiresLcd, RegisterIdent.HARDWARE_SPECIFICATION, 2, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.WORKING_HOURS, 4, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_CYCLE_COUNTER, 5, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.MAX_TEMPERATURE, 6, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_SENSOR_VALUE, 7, false));

        // A LaDisPro gets no backlight control register. Every other register keeps its fixed
        // number, so skipping this entry does not shift any later register.
        if (!(hiresLcd instanceof LaDisPro)) {
            registers.add(getBacklightControlRegister(hiresLcd));
        }

        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_BRIGHTNESS, 9, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.SYNC_STATE, 10, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.DVI_DATA_TRANSFER_OK, 11, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_CONTROL_GAIN_MULT, 12, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_CONTROL_ENABLED, 13, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_CONTROL_GAIN_DIV, 14, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.LUT_SELECTOR, 17, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.TEMPERATURE_SENSOR_VALUE, 19, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY, 20, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_ON_HOURS_CURRENT, 21, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL, 22, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.FPGA_REVISIONS, 25, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.MAX_NUM_LUTS, 26, true));

        // The bidirectional map lets the DPMS register turn raw value 0 into BACKLIGHT_DIMMED and
        // 1 into BACKLIGHT_OFF, and each mode back into its raw value. Any other raw value has no
        // entry in the map.
        final BidirectionalMap<Integer, DpmsMode> dpmsModeMapping = new BidirectionalHashMap<Integer, DpmsMode>();
        dpmsModeMapping.put(0, DpmsMode.BACKLIGHT_DIMMED);
        dpmsModeMapping.put(1, DpmsMode.BACKLIGHT_OFF);

        // Unlike the number registers, this call takes the uncast monitor, the mapping and the
        // protocol class the DPMS register uses.
        registers.add(createDpmsModeRegister(monitor, 27, dpmsModeMapping, EizoDtHiResProtocol.class));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.TEMPERATURE_THRESHOLD, 28, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.SIZE_GP_EEPROM_RECORD, 32, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.BACKLIGHT_CONTROL_INTERVAL, 33, true));

        // Each BitInfo mask is a single bit from 1 to 256, so register 35 carries nine flags in
        // its low nine bits. For example, a value of 5 has both the 8 bit video input flag and the
        // backlight off flag set.
        if (!(hiresLcd instanceof LaDisPro)) {
            registers.add(new DefaultBitRegister(new HiresBitRegisterProperties(35, hiresLcd, true, new BitInfo(1,
                    "8 bit video input (otherwise 10)"), new BitInfo(2, "Write-enable EDID-EEPROM"), new BitInfo(4,
                    "Backlight off"), new BitInfo(8, "Load backup FPGA config at startup"), new BitInfo(16,
                    "Enable LED turning off after time specified in register 66"), new BitInfo(32, "LED Mode Red/Green"),
                    new BitInfo(64, "Dim keypad LED"), new BitInfo(128, "Disable FPGA Update"), new BitInfo(256,
                            "Compatible Mode")), RegisterIdent.MONITOR_CONTROL_BITS));
        }

        // Five numbered LUT_POSITION identifiers, 0 to 4, map onto consecutive registers 36 to 40.
        // For example, num 3 gives register 39, which leaves register 41 free for LAST_LUT just
        // below.
        for (int num = 0; num <= 4; num++) {
            registers.add(createNumberRegister(hiresLcd, RegisterIdent.getNumberedIdent(RegisterIdent.LUT_POSITION, num),
                    36 + num, true));
        }

        registers.add(createNumberRegister(hiresLcd, RegisterIdent.LAST_LUT, 41, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.LUMINANCE_CORRECTION_CONTROL, 42, true));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.NUM_PANEL_SENSOR_LINES, 45, false));

        // This tests monitor rather than hiresLcd, but both refer to the same object, so the
        // result matches the other LaDisPro checks.
        if (!(monitor instanceof LaDisPro)) {
            registers.add(new DefaultBitRegister(new HiresBitRegisterProperties(46, hiresLcd, true, new BitInfo(1,
                    "LVDS on")), RegisterIdent.LVDS_ENABLED));
        }
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.FPGA_VERSIONS, 47, false));
        // The timing registers 48 to 57 are built by a separate method and appended as one block,
        // which keeps the list ordered by register number.
        registers.addAll(createTimingRegisters(hiresLcd));

        // The hardware status bits are taken from HardwareStatus rather than from inline BitInfo
        // entries like the other bit registers.
        registers.add(new DefaultBitRegister(new HiresBitRegisterProperties(58, hiresLcd, false, HardwareStatus
                .getBitInfoList()), RegisterIdent.HARDWARE_STATUS));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.PANEL_ID, 59, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.HW_VARIANT, 60, true));

        // This register is appended last. Its register number and its protocol differ from every
        // other register built here.
        registers.add(createStoredLutActivationRegister(hiresLcd));

        return registers;
    }

    /**
     * Activate LUT by writing to the stored LUT area.
     * 
     * @return an instance for that operation
     */
    private NumberRegister createStoredLutActivationRegister(final HiresLCD monitor) {
        // This fixed number is only reported through getRegisterNumber. It lies far outside the
        // range used by the other registers in this class.
        final int registerNumber = 4711;

        // The anonymous properties answer every query with a constant, so this register never
        // reads limits, size or a write flag from the device the way HiresRegisterProperties does.
        final NumberRegisterProperties<HiresLutStorageSelectionProtocol> registerProperties = //
        new NumberRegisterProperties<HiresLutStorageSelectionProtocol>() {

            @Override
            public long getCacheRefreshInterval() {
                return 0;
            }

            @Override
            public HiresLutStorageSelectionProtocol getCommProtocol() {
                // The protocol is fetched from the monitor on each call rather than kept in a
                // field.
                return monitor.getCommProtocol(HiresLutStorageSelectionProtocol.class);
            }

            @Override
            public Long getMaxValue() throws ResourceException {
                // The register is one byte wide with limits 0 to 255, which covers every unsigned
                // byte value.
                return 255L;
            }

            @Override
            public Long getMinValue() throws ResourceException {
                return 0L;
            }

            @Override
            public Integer getReadTimeout() {
                return 0;
            }

            @Override
            public int getReadWriteRetryCount() {
                return 0;
            }

            @Override
            public int getRegisterNumber() {
                return registerNumber;
            }

            @Override
            public int getSize() {
                return 1;
            }

            @Override
            public Integer getWriteTimeout() {
                return null;
            }

            @Override
            public boolean isAvailable() {
                // The register is reported as available without any device query.
                return true;
            }

            @Override
            public boolean isBigEndian() {
                // Byte order makes no difference for a one-byte value.
                return false;
            }

            @Override
            public boolean isCacheable() {
                // The register is neither cacheable nor readable, because its value can only be
                // written and so there is nothing read back to cache.
                return false;
            }

            @Override
            public boolean isReadable() {
                return false;
            }

            @Override
            public boolean isWriteable() {
                return true;
            }

        };
        return new DefaultNumberRegister<>(registerProperties,
                RegisterIdent.STORED_LUT_ACTIVATION);

    }

    /**
     * Builds registers 48 to 57, or only 48 to 54 when the monitor is a LaDisPro.
     */
    private List<Register<?>> createTimingRegisters(final HiresLCD hiresLcd) {
        final List<Register<?>> registers = new ArrayList<Register<?>>();
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.PIXEL_FREQUENCY, 48, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.HORIZONTAL_RESOLUTION, 49, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.VERTICAL_RESOLUTION, 50, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.HORIZONTAL_PERIOD, 51, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.VERTICAL_PERIOD, 52, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.PIXELCLOCK_EXCEEDED, 53, false));
        registers.add(createNumberRegister(hiresLcd, RegisterIdent.DISPLAYTIMING_UNSUITABLE, 54, false));
        // VIDEOSIGNAL_VALID uses mask 1, so only bit 0 of register 55 is reported.
        if (!(hiresLcd instanceof LaDisPro)) {
            registers.add(new DefaultBitRegister(new HiresBitRegisterProperties(55, hiresLcd, false, new BitInfo(1,
                            "Valid videosignal detected")), RegisterIdent.VIDEOSIGNAL_VALID));
            registers.add(createNumberRegister(hiresLcd, RegisterIdent.PANEL_MIN_V_PERIOD, 56, false));
            registers.add(createNumberRegister(hiresLcd, RegisterIdent.PANEL_MAX_V_PERIOD, 57, false));

        }

        return registers;
    }

}
