/*
 * Maps each supported monitor component to a Version decoded from the monitor's number registers.
 * The constructor names the five components this provider serves. doGetVersion switches on the
 * component and reads firmware constants, packed FPGA fields or the hardware variant register. It
 * returns null for any other component.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.Version;

public class HiresVersionProvider extends AbstractVersionProvider {

    public HiresVersionProvider(final HiresLCD monitor) {
        super(monitor, MonitorComponent.BOOT_PROGRAM, //
                MonitorComponent.FIRMWARE, //
                MonitorComponent.FPGA_1, //
                MonitorComponent.FPGA_2, //
                MonitorComponent.HARDWARE);
    }

    @Override
    public final Version doGetVersion(final MonitorComponent monitorComponent) throws ResourceException {
        switch (monitorComponent) {

        case BOOT_PROGRAM:
            return createFirmwareVersion(monitorComponent, RegisterIdent.FIRMWARE_CONSTANTS_BOOT_PROGRAM);

        case FIRMWARE:
            return createFirmwareVersion(monitorComponent, RegisterIdent.FIRMWARE_CONSTANTS);

        case FPGA_1:
            return createFpgaVersion(monitorComponent, 0);

        case FPGA_2:
            return createFpgaVersion(monitorComponent, 16);

        case HARDWARE:
            // The hardware version is the HW_VARIANT value alone, with the other two version parts
            // set to zero.
            final int version = getMonitor().getNumberRegister(RegisterIdent.HW_VARIANT).getValue().intValue();
            return new Version(monitorComponent, version, 0, 0);

        default:
            break;
        }
        // This line is reached only for components that have no case in the switch.
        return null;
    }

    private Version createFirmwareVersion(
            final MonitorComponent monitorComponent, 
            final RegisterIdent registerIdent) throws ResourceException {
        final long value = getMonitor().getNumberRegister(registerIdent).getValue().longValue();
        // The low byte is the version and the next byte the revision, so 0x0312 gives version 18
        // and revision 3. Any bits above the second byte are dropped.
        final int version = (int) (value & 0xFF);
        final int revision = (int) ((value & 0xFF00) >> 8);
        return new Version(monitorComponent, version, revision, 3);
    }

    private Version createFpgaVersion(final MonitorComponent monitorComponent, final int shift)
            throws ResourceException {
        // Each FPGA register packs two 16-bit fields: shift 0 picks the low half for FPGA_1, and
        // shift 16 picks the high half for FPGA_2. For example, a versions value of 0x00050003
        // gives 3 for FPGA_1 and 5 for FPGA_2.
        final int version = (int) (getMonitor().getNumberRegister(RegisterIdent.FPGA_VERSIONS).getValue().longValue() >> shift) & 0xFFFF;
        final int revision = (int) (getMonitor().getNumberRegister(RegisterIdent.FPGA_REVISIONS).getValue().longValue() >> shift) & 0xFFFF;
        return new Version(monitorComponent, version, revision, 3);
    }
}
