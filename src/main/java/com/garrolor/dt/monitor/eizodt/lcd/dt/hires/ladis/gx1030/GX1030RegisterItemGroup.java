/*
 * Assembles the register list for a GX1030 monitor. Four registers go through the monitor's
 * HiresFpgaRegisterProtocol. Two number registers and one bit register for the LUT luminance
 * correction state are created for the LCD. The video input mode register uses a
 * LaDisVideoInputModeProtocol obtained for the LCD. Each entry pairs its properties with a
 * RegisterIdent, which is how callers tell the registers apart.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.DefaultRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FpgaRegisterImpl;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresFpgaRegisterProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisLutLuminanceCorrectionState;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisVideoInputModeProtocol;

import java.util.ArrayList;
import java.util.Collection;

public class GX1030RegisterItemGroup extends AbstractHiresRegisterItemGroup {

	@Override
	public final Collection<Register<?>> getRegisters(Monitor monitor) throws ResourceException {
		// Fails before the cast if the monitor is not a GX1030; the cast to HiresLCD then relies
		// on GX1030 being one.
		Verify.instanceOf("monitor", monitor, GX1030.class);

		HiresLCD hiresLCD = (HiresLCD) monitor;
		Collection<Register<?>> registers = new ArrayList<>();

		// The four FPGA registers below share this single protocol instance.
		HiresFpgaRegisterProtocol fpgaRegisterProtocol = monitor
				.getCommProtocol(HiresFpgaRegisterProtocol.class);

		registers.add(new FpgaRegisterImpl(new DefaultRegisterProperties<>(
				539, fpgaRegisterProtocol, 0x04, false,
				true), RegisterIdent.FLASH_OFFSET));

		registers.add(new FpgaRegisterImpl(new DefaultRegisterProperties<>(
				540, fpgaRegisterProtocol, 0x04, false, true),
				RegisterIdent.NO_LINES));

		registers.add(new FpgaRegisterImpl(new DefaultRegisterProperties<>(
				541, fpgaRegisterProtocol, 0x04,
				false,
				true), RegisterIdent.PARAMETER_TRANSFER_CHECKSUM));

		registers.add(new FpgaRegisterImpl(new DefaultRegisterProperties<>(
				575, fpgaRegisterProtocol,
				0x04,
				false, true), RegisterIdent.LUMINANCE_CORRECTION_CONTROL_FPGA));

		// These helpers from the superclass receive the LCD, not fpgaRegisterProtocol.
		registers.add(createNumberRegister(hiresLCD, RegisterIdent.LUM_WINDOW_MODE,
				102, false));

		// LaDisLutLuminanceCorrectionState supplies the bit layout for this register.
		registers.add(new DefaultBitRegister(
				new HiresBitRegisterProperties(
						103,
						hiresLCD, true, LaDisLutLuminanceCorrectionState.getBitInfoList()),
				RegisterIdent.LUT_LUMINANCE_CORRECTION_STATE));

		registers.add(createNumberRegister(hiresLCD, RegisterIdent.INPUT_SIGNAL,
				43, false));

		// The only register here whose protocol is looked up by getCommProtocol with
		// LaDisVideoInputModeProtocol.
		registers.add(new DefaultNumberRegister<>(new DefaultNumberRegisterProperties(
				104,
				getCommProtocol(hiresLCD, LaDisVideoInputModeProtocol.class),
				0L, 0x04L, 1, false, true),
				RegisterIdent.VIDEO_INPUT_MODE));

		// Every call builds a fresh list of new register objects, in the order added.
		return registers;
	}

}
