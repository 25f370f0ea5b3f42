package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>
 * Separate register group for dual input pixel analyzer registers.
 * </p>
 * 
 */
public class DualInputPixelAnalyzerRegisterGroup extends AbstractHiresRegisterItemGroup {

	@Override
	public final Collection<Register<?>> getRegisters(final Monitor monitor) {
		// The type check must come before the cast below, so a wrong monitor fails with a verifier
		// error instead of a ClassCastException.
		Verify.instanceOf("monitor", monitor, HiresLCD.class);
		/*
		 * first find out which registers are to be included
		 */
		boolean evenError = true;
		// Monitors other than LaDisPro always get both the even and the odd set; only LaDisPro can
		// leave either out.
		boolean oddError = true;
		if (monitor instanceof LaDisPro) {
			final LaDisPro laDisPro = (LaDisPro) monitor;
			evenError = laDisPro.isRegisterEvenError();
			oddError = laDisPro.isRegisterOddError();
		}
		final HiresLCD hiresLCD = (HiresLCD) monitor;
		/*
		 * create registers
		 */
		final Collection<Register<?>> registers = new ArrayList<>();
		// Each set uses three consecutive register numbers in blue, green, red order: 0x45 to 0x47
		// for even pixels and 0x48 to 0x4a for odd.
		if (evenError) {
			registers.add(this.createErrorRegister(hiresLCD, RegisterIdent.EVEN_PIXEL_ANALYSER_BLUE_ERRORS, 0x45));
			registers.add(this.createErrorRegister(hiresLCD, RegisterIdent.EVEN_PIXEL_ANALYSER_GREEN_ERRORS, 0x46));
			registers.add(this.createErrorRegister(hiresLCD, RegisterIdent.EVEN_PIXEL_ANALYSER_RED_ERRORS, 0x47));
		}
		if (oddError) {
			registers.add(this.createErrorRegister(hiresLCD, RegisterIdent.ODD_PIXEL_ANALYSER_BLUE_ERRORS, 0x48));
			registers.add(this.createErrorRegister(hiresLCD, RegisterIdent.ODD_PIXEL_ANALYSER_GREEN_ERRORS, 0x49));
			registers.add(this.createErrorRegister(hiresLCD, RegisterIdent.ODD_PIXEL_ANALYSER_RED_ERRORS, 0x4a));
		}
		return registers;
	}
	
	/**
	 * <p>
	 * Helper method for creating an error register covering two longs.
	 * </p>
	 *
	 * @param monitor
	 *            the {@link HiresLCD} as source of the new Register
	 * @param ident
	 *            the register ident function
	 * @param registerNumber
	 *            register number to create.
	 * @return the new Register
	 */
	private DefaultTwoLongValuesRegister createErrorRegister(final HiresLCD monitor, final RegisterIdent ident, final int registerNumber) {
		// Error counts change on the device, so these registers are created non-cacheable to force
		// a fresh read.
		return new DefaultTwoLongValuesRegister(new HiresRegisterProperties(registerNumber, monitor, false),
				ident);
	}

}
