/*
 * Builds the list of registers a LaDisPro monitor exposes, each bound to a numeric register
 * address and to the monitor (or, in the static helper, to a protocol) through
 * HiresRegisterProperties. getRegisters first reads three flags from the monitor, and these decide
 * which pixel-analyser error registers are included. An Or2Mp monitor gets a different backlight
 * duty-cycle register type and a different window-layout address. A new collection is built on
 * each call and handed to the caller.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.BitInfo;
import com.garrolor.dt.monitor.api.DefaultBitRegister;
import com.garrolor.dt.monitor.api.DefaultIntegerValueRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.InvertedNumberRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.api.BacklightControlValueRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresRegisterItemGroup;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresRegisterProperties;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisLutLuminanceCorrectionState;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.or2mp.Or2Mp;

import java.util.ArrayList;
import java.util.Collection;

public class LaDisProRegisterItemGroup extends AbstractHiresRegisterItemGroup {

	/**
	 * Bit masks for reading the FPGA status value; LUMINANCE_CORRECTION_12BIT tests the lowest
	 * bit, 0x01.
	 */
	public enum LaDisProFpgaStatusMask {

		LUMINANCE_CORRECTION_12BIT(0x01);

		private final int mask;

		private LaDisProFpgaStatusMask(final int mask) {
			this.mask = mask;
		}

		public final int getMask() {
			return this.mask;
		}
	}

	/**
	 * The returned collection keeps the order of the add calls below, from the backlight control
	 * value down to the correction value offset.
	 */
	@Override
	public final Collection<Register<?>> getRegisters(final Monitor monitor) throws ResourceException {
		Verify.instanceOf("monitor", monitor, LaDisPro.class);

		NumberRegister reg;
		// The three flags default to true, so a monitor that is not a LaDisPro would get every
		// optional error register; they are overwritten only when the monitor is a LaDisPro.
		boolean evenE = true;
		boolean oddE = true;
		boolean scndCycle = true;

		if (monitor instanceof LaDisPro) {
			evenE = ((LaDisPro) monitor).isRegisterEvenError();
			oddE = ((LaDisPro) monitor).isRegisterOddError();
			scndCycle = ((LaDisPro) monitor).isRegisterSecondCycle();
		}

		HiresLCD scrcHiresLcd = (HiresLCD) monitor;

		final Collection<Register<?>> result = new ArrayList<Register<?>>();

		// Address 116 holds the current backlight PWM duty cycle. Or2Mp reads it as a plain
		// number, and other monitors read it through InvertedNumberRegister.
		if (monitor instanceof Or2Mp) {
			reg = new DefaultNumberRegister<>(new HiresRegisterProperties(116, scrcHiresLcd, false),
					RegisterIdent.CURRENT_BACKLIGHT_PWM_DUTY_CYCLE);
		} else {
			reg = new InvertedNumberRegister<>(new HiresRegisterProperties(116, scrcHiresLcd, false),
					RegisterIdent.CURRENT_BACKLIGHT_PWM_DUTY_CYCLE);
		}

		// The duty-cycle register is not added on its own. It is combined with the backlight
		// control register into one BacklightControlValueRegister.
		final NumberRegister bklCtrlReg = getBacklightControlRegister(scrcHiresLcd);
		result.add(new BacklightControlValueRegister(reg, bklCtrlReg, RegisterIdent.BACKLIGHT_CONTROL_VALUE));

		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.VIDEO_SYNC_STATE, 10, false));
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.CURRENT_BL_SENSOR_SET_POINT, 11, false));
		// Each BitInfo value is a single power of two, from 1 up to 64, so each flag maps to
		// exactly one bit of register 35.
		result.add(new DefaultBitRegister(new HiresBitRegisterProperties(
				35, scrcHiresLcd, true,
				new BitInfo(1, "Enable monitor fans (default)"),
				new BitInfo(2, "Write-enable EDID-EEPROM"),
				new BitInfo(4, "Power down panel"),
				new BitInfo(8, "DSC3012 with reduced OSD function"),
				new BitInfo(16, "Enable green showing LED to turn off after time specified in register 66"),
				new BitInfo(32, "Show 'AXCS comm.lost' blink sequence on LED"),
				new BitInfo(64, "Dim keypad-LED")),
				RegisterIdent.MONITOR_CONTROL_BITS));
		result.add(new LaDisProWindowConfigRegister(new HiresRegisterProperties(130, scrcHiresLcd, true), RegisterIdent.WINDOW_0_CONFIG));

		// Even-pixel error counters at addresses 69 to 71 (blue, green, red) are listed only when
		// the monitor reports even errors.
		if (evenE) {
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.EVEN_PIXEL_ANALYSER_BLUE_ERRORS, 69, false));
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.EVEN_PIXEL_ANALYSER_GREEN_ERRORS, 70, false));
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.EVEN_PIXEL_ANALYSER_RED_ERRORS, 71, false));
		}

		// Odd-pixel error counters at addresses 72 to 74 (blue, green, red) depend only on the
		// odd-error flag.
		if (oddE) {
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.ODD_PIXEL_ANALYSER_BLUE_ERRORS, 72, false));
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.ODD_PIXEL_ANALYSER_GREEN_ERRORS, 73, false));
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.ODD_PIXEL_ANALYSER_RED_ERRORS, 74, false));
		}

		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DEVICE_TYPE, 77, true));

		// The second-cycle counters at 118 to 123 and the control register at 117 need the
		// second-cycle flag, and inside it the even and odd groups still depend on their own
		// flags. For example, scndCycle true with evenE false yields only 121 to 123 plus 117.
		if (scndCycle) {
			if (evenE) {
				result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.EVEN_PIXEL_ANALYSER_2_BLUE_ERRORS, 118, false));
				result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.EVEN_PIXEL_ANALYSER_2_GREEN_ERRORS, 119, false));
				result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.EVEN_PIXEL_ANALYSER_2_RED_ERRORS, 120, false));
			}

			if (oddE) {
				result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.ODD_PIXEL_ANALYSER_2_BLUE_ERRORS, 121, false));
				result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.ODD_PIXEL_ANALYSER_2_GREEN_ERRORS, 122, false));
				result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.ODD_PIXEL_ANALYSER_2_RED_ERRORS, 123, false));
			}

			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.PIXEL_ANALYSER_2_CTRL, 117, false));
		}

		result.add(new DefaultBitRegister(new HiresBitRegisterProperties(
				103, scrcHiresLcd, true,
				LaDisLutLuminanceCorrectionState.getBitInfoList()),
				RegisterIdent.LUT_LUMINANCE_CORRECTION_STATE));

		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.VIDEO_SOURCE_OR_DISPLAY_WINDOW, 110, true));

		// Or2Mp uses window-layout address 56, the same address getWindowsRegisters uses, while
		// other monitors use 112.
		if (monitor instanceof Or2Mp) {
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.WINDOW_LAYOUT, 56, true));
		} else {
			result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.WINDOW_LAYOUT, 112, true));
		}

		// DUE color levels 0 to 5 sit at consecutive addresses 124 to 129.
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DUE_COLOR_LEVEL_0, 124, true));
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DUE_COLOR_LEVEL_1, 125, true));
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DUE_COLOR_LEVEL_2, 126, true));
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DUE_COLOR_LEVEL_3, 127, true));
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DUE_COLOR_LEVEL_4, 128, true));
		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.DUE_COLOR_LEVEL_5, 129, true));

		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.TEMPERATURE_THRESHOLD_WO_FANS, 115, true));
		result.add(new DefaultBitRegister(new HiresBitRegisterProperties(
				59, scrcHiresLcd, true,
				new BitInfo(1, "New DUE handling")),
				RegisterIdent.FPGA_STATUS));

		// Window configs 1 to 3 follow window 0 (address 130) at consecutive addresses 131 to 133.
		result.add(new LaDisProWindowConfigRegister(new HiresRegisterProperties(131, scrcHiresLcd, true), RegisterIdent.WINDOW_1_CONFIG));
		result.add(new LaDisProWindowConfigRegister(new HiresRegisterProperties(132, scrcHiresLcd, true), RegisterIdent.WINDOW_2_CONFIG));
		result.add(new LaDisProWindowConfigRegister(new HiresRegisterProperties(133, scrcHiresLcd, true), RegisterIdent.WINDOW_3_CONFIG));

		result.add(new DefaultIntegerValueRegister<>(new HiresRegisterProperties(140, scrcHiresLcd, false),
				RegisterIdent.FLASH_PROGRAMMER_STATUS));

		result.add(createNumberRegister(scrcHiresLcd, RegisterIdent.CORRECTION_VALUE_OFFSET, 104, true));
		
		return result;
	}

	/**
	 * Returns window related register.
	 *
	 * @return List of all registers related to windows.
	 */
	public static final Collection<Register<?>> getWindowsRegisters(final EizoDtHiResProtocol protocol) {
		// This method is built from a protocol rather than a monitor and always returns exactly
		// one register, the window layout at address 56, whatever the monitor type.
		final Collection<Register<?>> windowRegs = new ArrayList<Register<?>>();
		windowRegs.add(new DefaultNumberRegister<>(new HiresRegisterProperties(56, protocol, true),
				RegisterIdent.WINDOW_LAYOUT));

		return windowRegs;
	}
}
