package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.firmwareupgrade.hires.HiresFpgaPackage;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaUpgradeFailedException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

import java.util.EnumMap;
import java.util.Map;

/**
 * Implementation for a {@link HiresFpgaUpgrader} with 2 FPGAs (odd and even). 
 *
 */
public abstract class AbstractOddEvenHiresFpgaUpgrader extends AbstractHiresFpgaUpgrader {

	/**
	 * Constructor.
	 * @param hires {@link HiresLCD}
	 */
	AbstractOddEvenHiresFpgaUpgrader(final HiresLCD hires) {
		super(hires);
	}

    /**
     * Disables the restart from backup, checks the hardware status register
     * for the backup start up and resets the monitor.
     * 
     * @throws FpgaUpgradeFailedException if the monitor didn't start with backup FPGA configuration
     * @throws ResourceException if any other critical error happened
     */
    @Override
    protected final void checkBackupOK() throws FpgaUpgradeFailedException, ResourceException{
    	// The flag is cleared before the check, so it stays off even when the check throws. The
    	// next reset then starts from the selected configuration.
    	this.enableRestartFromBackup(false);
        
        final BitRegister statusRegister = (BitRegister)this.getHires().getRegister(RegisterIdent.HARDWARE_STATUS);
        // The whole register must equal this exact value. Any other bit pattern, including extra
        // set bits, counts as a failed backup start.
        if (statusRegister.getValue().longValue() != (long)0x0000FFFB){
        	throw new FpgaUpgradeFailedException("Monitor didn't start with backup configuration!");
        }
        
        // The final reset happens only after the check passes.
        this.getHires().resetMonitor();
	}

	/**
	 * Enables or disables the flag that FPGAs start from backup configuration.
	 * @param value the value
	 * @throws ResourceException thrown if communication failed
 	 */
	@Override
	protected final void enableRestartFromBackup(final boolean value) throws ResourceException {
		// Called with true before a reset to boot from backup, and with false by checkBackupOK so
		// the flag does not outlive the check.
		final BitRegister controlBits = (BitRegister)this.getHires().getRegister(RegisterIdent.MONITOR_CONTROL_BITS);
		//Set config start from backup flash sector bit in the MONITOR_CONTROL_BITS register
		controlBits.setValue(8, value);
		controlBits.prog();
	}
	
	@Override
	protected final Map<AbstractHiresLCD.FPGA, byte[]> getFpgaData(final HiresFpgaPackage fpgaPackage) throws InvalidDataFormatException {
		final Map<AbstractHiresLCD.FPGA, byte[]> fpgaData = new EnumMap<AbstractHiresLCD.FPGA, byte[]>(AbstractHiresLCD.FPGA.class);
		final byte[][] fpgaBlocks = fpgaPackage.getFpgaBlocks();
		// The package must hold exactly two blocks; any other count throws VerifierException.
		Verify.equals("fpgaBlocks.length", fpgaBlocks.length, "2", 2, VerifierException.class);
		// Block 0 goes to EVEN and block 1 to ODD. EnumMap iterates in enum order, not in
		// insertion order.
		fpgaData.put(AbstractHiresLCD.FPGA.EVEN, fpgaBlocks[0]);
		fpgaData.put(AbstractHiresLCD.FPGA.ODD, fpgaBlocks[1]);
		return fpgaData;
	}
	
}
