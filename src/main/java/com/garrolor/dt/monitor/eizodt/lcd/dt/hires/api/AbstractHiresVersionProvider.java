package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.Version;

/**
 * <p>
 * Basic implementation for retrieving HiRes versions.
 * </p>
 * 
 */
public abstract class AbstractHiresVersionProvider extends AbstractVersionProvider {
	/**
	 * Constructor setting the monitor and component array, calling super.
	 * 
	 * @param monitor
	 *            the Monitor this instance works with.
	 * @param monitorComponents
	 *            the supported components.
	 */
	protected AbstractHiresVersionProvider(final HiresLCD monitor, final MonitorComponent... monitorComponents) {
		super(monitor, monitorComponents);
	}

	@Override
	public final Version doGetVersion(final MonitorComponent monitorComponent) throws ResourceException {
		// Components not listed below have no version on Hires LCDs and yield null, so callers
		// must handle a missing version.
		switch (monitorComponent) {
		case BOOT_PROGRAM: {
			/*
			 * firmware version of the boot program
			 */
			return createFirmwareVersion(monitorComponent, RegisterIdent.FIRMWARE_CONSTANTS_BOOT_PROGRAM);
		}
		case FIRMWARE: {
			/*
			 * firmware version
			 */
			return createFirmwareVersion(monitorComponent, RegisterIdent.FIRMWARE_CONSTANTS);
		}
		case HARDWARE: {
			/*
			 * HW variant register containing the HW version
			 */
			final int reg_hw = getMonitor().getNumberRegister(RegisterIdent.HW_VARIANT).getValue().intValue();
			return new Version(monitorComponent, reg_hw, 0, 0);
		}
		// FPGA and FPGA_1 both read the low 16 bits, so they always report the same version.
		case FPGA_1:
		case FPGA: {
			/*
			 * FPGA versions and revisions, lower words
			 */
			return createFpgaVersion(monitorComponent, 0);
		}
		case FPGA_2: {
			/*
			 * same as above, but higher words
			 */
			return createFpgaVersion(monitorComponent, 16);
		}
		// $CASES-OMITTED$
		default:
			return null;
		}
	}

	/**
	 * <p>
	 * Automatically creates a version instance for a register whose lowest byte holds the version
	 * and whose next byte holds the revision.
	 * </p>
	 *
	 * @param monitorComponent
	 *            the monitor component (e.g. <code>FIRMWARE</code> or <code>BOOT_PROGRAM</code>).
	 * @param registerIdent
	 *            the constant register ID.
	 * @return the version.
	 * @throws ResourceException
	 *             if probing resources fails, e.g. due to unavailable registers.
	 */
	private Version createFirmwareVersion(final MonitorComponent monitorComponent, final RegisterIdent registerIdent)
			throws ResourceException {
		// Only bits 0 to 15 are used; anything above them is ignored. Example: 0x0312 gives
		// version 0x12 (18) and revision 3.
		final long registerValue = getMonitor().getNumberRegister(registerIdent).getValue().longValue();
		final int version = (int) (registerValue & 0xff);
		final int revision = (int) ((registerValue & 0xff00) >> 8);
		return new Version(monitorComponent, version, revision, 3);
	}

	/**
	 * <p>
	 * Automatically creates a version instance for the FPGA_VERSIONS and FPGA_REVISIONS registers.
	 * </p>
	 *
	 * @param monitorComponent
	 *            the constant monitor identifier.
	 * @param shift
	 *            the desired index bit shift of where to start from the word. For
	 *            <code>FPGA_1</code> or <code>FPGA</code>, use zero.
	 * @return the version instance.
	 * @throws ResourceException
	 *             if probing resources fails, e.g. due to unavailable registers.
	 */
	private Version createFpgaVersion(final MonitorComponent monitorComponent, final int shift)
			throws ResourceException {
		// Each FPGA register packs two 16-bit words into one int. Example: FPGA_VERSIONS
		// 0x00020001 yields 1 for shift 0 and 2 for shift 16; the mask also removes sign bits that
		// the arithmetic shift copies in.
		final int reg_fpga_version = (getMonitor().getNumberRegister(RegisterIdent.FPGA_VERSIONS).getValue().intValue() >> shift) & 0xffff;
		final int reg_fpga_revision = (getMonitor().getNumberRegister(RegisterIdent.FPGA_REVISIONS).getValue().intValue() >> shift) & 0xffff;
		return new Version(monitorComponent, reg_fpga_version, reg_fpga_revision, 3);
	}

}
