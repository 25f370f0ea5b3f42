/*
 * Builds the SDK2 operation registers for one monitor by pairing each RegisterIdent with a
 * register number and passing the pair to factory helpers inherited from
 * AbstractSdk2RegisterItemGroup. Most entries are plain number registers. Some use executable,
 * bit, temperature, video-source or DPMS-mode variants. Two of them are built from property
 * objects created here, which add getRegisterNumberOffset() explicitly. Backlight control is
 * assembled in getBacklightRegisters, which probes the monitor to choose between a composite
 * register and a plain one, and that result is merged into the main set at the end. Each call to
 * getRegisters builds a new collection.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.collections.BidirectionalHashMap;
import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DpmsModeRegister;
import com.garrolor.dt.monitor.api.DpmsModeRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.api.BacklightControlValueRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.DpmsMode;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareTemperatureRegister;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSourceRegister;

import java.util.Collection;
import java.util.HashSet;

public class DefaultSdk2RegisterItemGroup extends AbstractSdk2RegisterItemGroup {

    /**
     * Adds one register per line in a fixed sequence, then appends the backlight set. A
     * ResourceException from any factory call propagates out, so no partial collection is
     * returned. Declared final, so subclasses cannot replace this list.
     */
    @Override
    public final Collection<Register<?>> getRegisters(Monitor monitor) throws ResourceException {
        // A HashSet, so the returned collection has no defined order and callers must not rely on
        // the listing order below. Registers that compare equal would end up as a single entry.
        Collection<Register<?>> registers = new HashSet<Register<?>>();
        // Only brightness and contrast go through the ADC-depending factory. The other plain
        // number registers below use createOperationNumberRegister.
        registers.add(createAdcDependingOperationNumberRegister(monitor, RegisterIdent.BRIGHTNESS, 1));
        registers.add(createAdcDependingOperationNumberRegister(monitor, RegisterIdent.CONTRAST, 2));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.VIDEO_HUE, 3));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.VIDEO_SATURATION, 4));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.HORIZONTAL_POSITION, 5));
        // Executable registers use their own factory. Some later calls use overloads with an extra
        // argument, such as 90000 at 526 or true at 563, 709 and 710.
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.AUTOADJUST, 8));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.RGB_PHASE, 10));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.HORIZONTAL_RESOLUTION, 11));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.VERTICAL_RESOLUTION, 12));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.VERTICAL_FREQUENCY, 14));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.SCALE_MODE, 19));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.FILTER_SELECT, 23));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.REDTEMP, 29));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.GREENTEMP, 30));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BLUETEMP, 31));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.VERTICAL_SCALING, 68));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.HORIZONTAL_SCALING, 69));
        // The DPMS bit register declares a single bit, keyed by Integer 1 and labelled "DPMS On /
        // Off". Exposing another bit would need another BitInfo in this array.
        registers.add(createOperationBitRegister(monitor, RegisterIdent.DPMS, 505, false, new BitInfo[]{new BitInfo(Integer.valueOf(1), "DPMS On / Off")}));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_BRIGHTNESS, 510));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.LUT_SELECTOR, 516));
        // The trailing true selects a different overload of createOperationNumberRegister. The
        // same form is used for the firmware, revision, config-version, DM node-count and DM
        // format entries.
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.FIRMWARE_TYP, 517, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.FIRMWARE_STAND, 518, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.FIRMWARE_VERSION, 518, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.WORKING_HOURS, 521));
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.CALIBRATE_BACKLIGHT_SENSOR3, 526, 90000));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_SENSOR_VALUE, 527));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_MIN_VALUE, 528));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_MAX_VALUE, 529));
        // Wraps properties from createOperationRegisterProperties for 531 in a
        // PixwareTemperatureRegister. Its last argument is Boolean.FALSE, while the video-source
        // registers at 654 and 660 pass Boolean.TRUE.
        registers.add(new PixwareTemperatureRegister(createOperationRegisterProperties(monitor, 531, false, null, null, Boolean.FALSE), RegisterIdent.TEMPERATURE_SENSOR_VALUE));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.AMBIENTLIGHT_CALIBRATE, 533));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.AMBIENTLIGHT_CORRECTION, 534));
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.USERSETTINGS_RESET, 543));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.REVISION, 551, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.CONFIG_VERSION, 551, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.DISP_BRIGHT, 557));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.DISP_CONT, 558));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.TABLE_MODE, 559));
        // The only entry that uses the long overload. It passes 2 in the second-to-last slot and
        // leaves the other optional slots false or null.
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.COLOR_CALIBRATION, 562, false, null, 2, null));
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.WARMSTART, 563, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.SERIAL_SEND_BUFFER_SIZE, 590));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.SERIAL_RECEIVE_BUFFER_SIZE, 591));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.TOTAL_DM_NODE_SIZE, 592));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.MEM_DM_NODE, 593));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.NUMBER_DM_NODES, 594, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.DM_FORMAT_VERSION, 595, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.VOLATILE_DM_NODE_SIZE, 596));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.TEMPERATURE_THRESHOLD, 598));
        // Maps raw register values to DpmsMode constants: 0 is BACKLIGHT_OFF and 1 is
        // BACKLIGHT_DIMMED. The DpmsModeRegister receives this mapping through its properties.
        BidirectionalMap<Integer, DpmsMode> dpmsModeMapping = new BidirectionalHashMap<Integer, DpmsMode>();
        dpmsModeMapping.put(0, DpmsMode.BACKLIGHT_OFF);
        dpmsModeMapping.put(1, DpmsMode.BACKLIGHT_DIMMED);
        // The properties are built by hand, so the offset is added explicitly. With an offset of 0
        // the register number is 603; with an offset of 1000 it is 1603. The protocol is looked up
        // as SDK2OperationProtocol, the same class used for the bit register at 655.
        DpmsModeRegisterProperties<CommProtocol> dpmsModeRegisterProperties = new DpmsModeRegisterProperties<CommProtocol>(603 + getRegisterNumberOffset(), getCommProtocol(monitor, SDK2OperationProtocol.class), 1, false, true, dpmsModeMapping);
        // Set on the properties before they are passed to the DpmsModeRegister constructor on the
        // next line.
        dpmsModeRegisterProperties.setBigEndian(true);
        registers.add(new DpmsModeRegister(dpmsModeRegisterProperties, RegisterIdent.DPMS_MODE));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.MAX_TEMPERATURE, 633));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY, 642));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY_EEPROM, 643));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_CONTROL_ENABLED, 644));
        registers.add(new PixwareVideoSourceRegister(createOperationRegisterProperties(monitor, 654, false, null, null, Boolean.TRUE), RegisterIdent.EXTENDED_SOURCE));
        // Another hand-built property object, so 655 also gets getRegisterNumberOffset() added.
        // Its bits are whatever PixwareVideoSource.getAllBitInfos() returns.
        registers.add(new DefaultBitRegister(new OperationBitRegisterProperties(655 + getRegisterNumberOffset(), getCommProtocol(monitor, SDK2OperationProtocol.class), false,
                                                                               PixwareVideoSource.getAllBitInfos(), false), RegisterIdent.GET_AVAILABLE_SOURCES));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.COLOR_TEMPERATURE_NORMAL, 659));
        registers.add(new PixwareVideoSourceRegister(createOperationRegisterProperties(monitor, 660, false, null, null, Boolean.TRUE), RegisterIdent.EXTENDED_FORCE_SOURCE));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.CALIB_BACKLIGHT_MIN_VOLTAGE, 666));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.CALIB_BACKLIGHT_MAX_VOLTAGE, 667));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_REGULATION_AMPLIFIER, 668));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.RS232BUS_ENABLE, 676));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.RS232BUS_ADDRESS, 677));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.EDID_WRITE_PROTECTION, 684));
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.DISABLE_ALL_SOURCES, 709, true));
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.ENABLE_ALL_SOURCES, 710, true));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ALL_SOURCES_DISABLED, 711));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ON_TIME_HOURS_OVER_LIMIT, 724));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ON_TIME_MINUTES_OVER_LIMIT, 725));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ON_TIME_HOURS_UNDER_LIMIT, 726));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ON_TIME_MINUTES_UNDER_LIMIT, 727));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.BITMAP_DRAW_SELECT, 987));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.CURRENT_SOURCE, 999));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.FORCE_DPMS_STATE, 1008));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.FORCE_SOURCE, 1009));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.OSD_LOCK, 1013));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.HORIZONTAL_FREQUENCY_FRACTION, 1014));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.HORIZONTAL_FREQUENCY, 1015));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.TIMING_HORIZONTAL_TOTAL, 1017));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ENABLE_BACKLIGHT, 1023));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.LIGHT_ON_TIME_HOURS, 1024));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.LIGHT_ON_TIME_MIN, 1025));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.LIGHT_ON_TIME_RESET, 1026));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.INPUT_SOURCE, 1046));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.SOURCE_SCAN, 1053));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.UNIT_ON_TIME_MIN, 1061));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.UNIT_ON_TIME_RESET, 1062));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ADC_RED_OFFSET_CALIB, 1093));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ADC_GREEN_OFFSET_CALIB, 1094));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ADC_BLUE_OFFSET_CALIB, 1095));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ADC_RED_GAIN_CALIB, 1096));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ADC_GREEN_GAIN_CALIB, 1097));
        registers.add(createOperationNumberRegister(monitor, RegisterIdent.ADC_BLUE_GAIN_CALIB, 1098));
        registers.add(createOperationExecutableRegister(monitor, RegisterIdent.EXEC_SAVE_ADC_CALIB, 1100));
        // The backlight registers are added last. Numbers 532 and 645 appear nowhere above, so
        // either branch of getBacklightRegisters contributes exactly one BACKLIGHT_CONTROL_VALUE
        // entry.
        registers.addAll(getBacklightRegisters(monitor));
        return registers;
    }

    /**
     * Probes register 645 with isAvailable. If it is available, BACKLIGHT_CONTROL_VALUE becomes a
     * BacklightControlValueRegister that combines the registers at 532 and 645, and both of those
     * are also returned under their own idents. If not, BACKLIGHT_CONTROL_VALUE is a plain number
     * register on 532. The result holds three entries in the first case and one in the second.
     */
    private Collection<Register<?>> getBacklightRegisters(Monitor monitor) throws ResourceException {
        Collection<Register<?>> registers = new HashSet<Register<?>>();
        NumberRegister commandUnregulated = createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_COMMAND_UNREGULATED, 645);
        if (commandUnregulated.isAvailable()) {
            NumberRegister command = createOperationNumberRegister(monitor, RegisterIdent.BACK_COMMAND, 532);
            // Checked only when the JVM runs with assertions enabled. It states that the factory
            // returns a DefaultNumberRegister here.
            assert command instanceof DefaultNumberRegister;
            registers.add(new BacklightControlValueRegister(command, commandUnregulated, RegisterIdent.BACKLIGHT_CONTROL_VALUE));
            registers.add(command);
            registers.add(commandUnregulated);
        } else {
            // Fallback: the same register number 532 is exposed directly as
            // BACKLIGHT_CONTROL_VALUE instead of as BACK_COMMAND.
            registers.add(createOperationNumberRegister(monitor, RegisterIdent.BACKLIGHT_CONTROL_VALUE, 532));
        }
        return registers;
    }

}
