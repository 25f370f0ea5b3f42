package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.environment.TimingSwitchFailedException;
import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaPackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaConfigSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.util.Map;

/**
 * Implementation for a {@link HiresFpgaUpgrader}. 
 *
 */
public abstract class AbstractHiresFpgaUpgrader implements HiresFpgaUpgrader {

	/**
	 * Read once in the constructor, so a later change on the monitor is not seen by this upgrader.
	 */
	private final boolean fillDataPicturesNeeded;

	private final HiresLCD hires;

	/**
	 * Constructor.
	 * @param hires {@link HiresLCD}
	 */
	AbstractHiresFpgaUpgrader(final HiresLCD hires) {
		this.hires = hires;
		// Queried only here; isFillDataPicturesNeeded returns this cached value for the lifetime
		// of the instance.
		this.fillDataPicturesNeeded = hires.isFillDataPicturesNeededForFpgaUpgrader();
	}
	
	@Override
	public final void flashFpga(final HiresFpgaPackage fpgaPackage, final FpgaConfigSector configSector, final boolean resetAndValidate, final ProgressListener... listeners) throws ResourceException, FpgaUpgradeFailedException, TimingSwitchFailedException, InvalidDataFormatException {
		// getFpgaData runs before programData, so an invalid package throws
		// InvalidDataFormatException before anything is erased or programmed.
		this.programData(this.getFpgaData(fpgaPackage), configSector, resetAndValidate, listeners);
		// Reached only when programData returns normally; if programming throws, the cached
		// register values are not reset.
		this.getHires().resetCachedRegisterValues(false); // some register values may have changed...
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public final void flashFpga(final HiresFpgaPackage fpgaPackage, final ProgressListener... listeners) throws ResourceException, FpgaUpgradeFailedException, TimingSwitchFailedException, InvalidDataFormatException {
		// Uses the DEFAULT sector and always resets and validates after programming.
		this.flashFpga(fpgaPackage, FpgaConfigSector.DEFAULT, true, listeners);
	}

	/**
	 * Erases and programs the FPGA data.
	 * @param fpgaData a {@link Map} with the FPGAs to program
	 * @param configSector sector in ROM to identify the configuration set
	 * @param resetAndValidate whether to automatically reset and validate the monitor
	 * @param progressListeners the {@link ProgressListener}s which notify about the progress
	 * @throws ResourceException thrown if communication failed
	 * @throws VerifierException thrown if FPGA configuration is wrong
	 * @throws FpgaUpgradeFailedException thrown if the upgrade failed
	 * @throws TimingSwitchFailedException thrown if changing of the timing is not possible
	 */
	protected abstract void programData(Map<AbstractHiresLCD.FPGA, byte[]> fpgaData, FpgaConfigSector configSector, final boolean resetAndValidate, final ProgressListener... progressListeners)
			throws ResourceException, VerifierException, FpgaUpgradeFailedException, TimingSwitchFailedException;

	/**
	 * This signals the monitor to start with the desired FPGA configuration.
	 * The monitor is reset afterwards.<br>
	 * Then the HARDWARE_STATUS register is checked to tell whether 
	 * the monitor started with backup FPGA or not.
	 * 
	 * @param configSector the configSector which must have been selected before 
	 * @throws ResourceException thrown if communication failed 
	 * @throws FpgaUpgradeFailedException thrown if the monitor did not start with the desired configuration
	 */
	protected final void resetDisplayAndVerifySuccessfulFlashing(final FpgaConfigSector configSector) throws ResourceException, FpgaUpgradeFailedException {
		// The restart-from-backup flag must be set before the reset below, or the monitor would
		// boot from the normal configuration. Clearing it again is left to checkBackupOK.
		if (configSector == FpgaConfigSector.BACKUP) {
			this.enableRestartFromBackup(true);
		}
		final HiresLCD monitor = this.getHires();
		// reset monitor in order to let the processors starts from the selected FPGA config
        monitor.resetMonitor();
        // now check, if the backup was taken
        if (configSector.equals(FpgaConfigSector.BACKUP)) {
			checkBackupOK();
        } else {
            // The cast throws ClassCastException if HARDWARE_STATUS is not a BitRegister.
            BitRegister statusRegister = (BitRegister)monitor.getRegister(RegisterIdent.HARDWARE_STATUS);
            // A clear bit 4 is taken as a start from the backup configuration, so flashing the
            // non-backup sector counts as failed.
            if (!statusRegister.getValue(4)){
            	throw new FpgaUpgradeFailedException("Monitor started with backup configuration!");
            }                				
        }				
	}

	/**
	 * Checks that the monitor started with the backup FPGA configuration.
	 * @throws FpgaUpgradeFailedException if the monitor didn't start with backup FPGA configuration
	 * @throws ResourceException if any other critical error happened
	 */
	protected abstract void checkBackupOK() throws FpgaUpgradeFailedException, ResourceException;
		
	/**
	 * Enables or disables the flag that FPGAs start from backup configuration.
	 * @param value the value
	 * @throws ResourceException thrown if communication failed
	 */
	protected abstract void enableRestartFromBackup(boolean value) throws ResourceException;
	
	/**
	 * This {@link HiresFpgaPackage} is split into blocks which are written to FPGA {@link AbstractHiresLCD.FPGA}.
	 * @param fpgaPackage package which is flashed to FLASH memory
	 * @return {@link Map} containing raw data data of the firmware package
	 * @throws InvalidDataFormatException thrown if the {@link HiresFpgaPackage} is invalid
	 */
	protected abstract Map<AbstractHiresLCD.FPGA, byte[]> getFpgaData(final HiresFpgaPackage fpgaPackage) throws InvalidDataFormatException;
	
	/**
	 * Read from the current timing on every call rather than cached, so the value follows timing
	 * switches.
	 */
	protected final int getHeight() {
		return this.getHires().getTiming().getVerticalResolution();
	}

	/**
	 * @return the monitor
	 */
	protected final HiresLCD getHires() {
		return this.hires;
	}
	
	/**
	 * Read from the current timing on every call rather than cached, so the value follows timing
	 * switches.
	 */
	protected final int getWidth() {
		return this.getHires().getTiming().getHorizontalResolution();
	}
	
	/**
	 * @return whether filling pictures must be generated
	 */
	protected final boolean isFillDataPicturesNeeded() {
		return this.fillDataPicturesNeeded;
	}
	
}
