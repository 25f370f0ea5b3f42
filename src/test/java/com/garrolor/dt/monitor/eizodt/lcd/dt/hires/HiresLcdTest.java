package com.garrolor.dt.monitor.eizodt.lcd.dt.hires;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsb;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy.DummyHiResLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy.DummyHiresLCDSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012.DSC3012;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012.DSC3012Setting;
import com.garrolor.stubs.Simulation;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A high resolution monitor on EGD USB as the search joins it: the dummy setting probes the stand-in,
 * its LCD ID names the model, and the model's own class serves the registers and LUTs.
 */
class HiresLcdTest {

	private DummyHiresLCDSetting probe;

	private HiresLCD monitor;

	@BeforeEach
	void detect() throws Exception {
		Simulation.install(Simulation.createDefault());
		probe = new DummyHiresLCDSetting();
		probe.setCommSetting(new HiResUsbSetting(HiResUsb.findHiResSerialNumbers().iterator().next()));
		final DummyHiResLCD dummy = (DummyHiResLCD) probe.getMonitor();
		assertTrue(dummy.checkConnection());
		final MonitorSetting detected = (MonitorSetting) dummy.detect();
		assertTrue(detected instanceof DSC3012Setting);
		assertSame(probe.getCommSetting(), detected.getCommSetting());
		monitor = (HiresLCD) detected.getMonitor();
	}

	@AfterEach
	void disconnect() {
		Simulation.install(null);
	}

	@Test
	void modelSerialAndBacklight() throws Exception {
		assertTrue(monitor instanceof DSC3012);
		assertEquals("DSC3012", monitor.getDeviceType());
		// nothing in the general purpose flash data, so the serial number register names it
		assertEquals(monitor.getRegister(SerialNumberHxRegister.class, RegisterIdent.SERIAL_NUMBER).getValue().getValue(),
				monitor.getSerialNumberString());

		final NumberRegister backlight = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		assertEquals(1023L, backlight.getMaxValue().longValue());
		backlight.write(512L);
		assertEquals(512L, backlight.read().longValue());
	}

	@Test
	void lutIdentifiersFollowTheSelector() throws Exception {
		final List<? extends LutIdentifier> luts = monitor.getLutIdentifiers();
		assertEquals(5, luts.size());
		for (int i = 0; i < luts.size(); i++) {
			assertEquals(i, luts.get(i).getStoragePosition().intValue());
		}
		assertTrue(luts.get(0).isActive());

		// an uncalibrated LUT is not valid, so activating it leaves the selection alone
		assertFalse(luts.get(1).isValid());
		luts.get(1).activate();
		assertEquals(0L, monitor.getNumberRegister(RegisterIdent.LUT_SELECTOR).read().longValue());

		monitor.getNumberRegister(RegisterIdent.LUT_SELECTOR).write(3L);
		assertTrue(luts.get(3).isActive());
		assertFalse(luts.get(0).isActive());
		assertEquals(3, monitor.getActiveLutIdentifier().getLutNumber().getValue().intValue());
	}

	@Test
	void reversedBitRegisterReportsItsSetFlag() throws Exception {
		// the pixel value select register holds one byte in memory, its bits in reversed order, so
		// the top bit of the byte is its only flag (mask 1)
		final BitRegister select = monitor.getRegister(BitRegister.class, RegisterIdent.PIXEL_VALUE_SELECT);
		select.write(0x80L);
		assertEquals(List.of(true), new ArrayList<>(select.getBitValues().values()));
		select.write(0x01L);
		assertEquals(List.of(false), new ArrayList<>(select.getBitValues().values()));
	}
}
