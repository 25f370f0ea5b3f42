/*
 * Tests a Nanao G5 LCD reached over simulated USB. Before each test a default Simulation is
 * installed and the search must find exactly one serial number. A dummy-monitor probe then detects
 * the concrete monitor setting, and the monitor is taken from that setting. After each test the
 * simulation is removed, so no device state carries over. The tests read identity and sensor
 * support, and write one register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5Lcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5MonitorSetting;
import com.garrolor.stubs.Simulation;

import java.util.Collection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A Nanao G5 monitor on USB, as the search finds it, talking to the stand-in KNA monitor through
 * HID feature reports.
 */
class NanaoLcdTest {

	/**
	 * Built fresh in connect before every test. It is always a NanaoG5Lcd, reached only through
	 * the setting that detection returned.
	 */
	private NanaoLcd monitor;

	@BeforeEach
	void connect() throws Exception {
		// Installed before any USB call, so that the search below sees the simulated device and
		// reports exactly one serial number.
		Simulation.install(Simulation.createDefault());
		final Collection<String> ports = NanaoUsb.findNanaoSerialNumbers();
		assertEquals(1, ports.size());
		// the search probes with the dummy monitor, which tells a G5 by its two identify registers
		final NanaoUsbSetting usbSetting = new NanaoUsbSetting(ports.iterator().next());
		// The probe exists only for detection and is given the same USB setting as the real
		// monitor.
		final NanaoDummyMonitorSetting probe = new NanaoDummyMonitorSetting();
		probe.setCommSetting(usbSetting);
		// detect() returns the setting for the monitor type it recognised, here the G5 setting
		// that the next assertion requires.
		final MonitorSetting setting = (MonitorSetting) new NanaoDummyLcd(probe).detect();
		assertTrue(setting instanceof NanaoG5MonitorSetting);
		// The USB setting is attached to the detected setting as well, before getMonitor builds
		// the monitor from it.
		setting.setCommSetting(usbSetting);
		monitor = (NanaoLcd) setting.getMonitor();
	}

	@AfterEach
	void disconnect() {
		// Installing null removes the simulation, so the next connect starts from a fresh default
		// one.
		Simulation.install(null);
	}

	@Test
	void identityAndBacklightRegister() throws Exception {
		assertTrue(monitor instanceof NanaoG5Lcd);
		assertTrue(monitor.checkConnection());
		// eight characters of serial number, then the type
		assertEquals("21030001", monitor.getSerialNumberString());
		assertEquals("RX350", monitor.getDeviceType());
		assertFalse(monitor.isPhysicalMonitorExchanged());

		final NumberRegister backlight = monitor.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS);
		// 192 is the value the default simulation reports. The write and the following read check
		// that a value round-trips through the register.
		assertEquals(192L, backlight.read().longValue());
		backlight.write(100L);
		assertEquals(100L, backlight.read().longValue());
	}

	@Test
	void sensorUnitBits() throws Exception {
		// sensor device register: unit ready (bit 2), external sensor (bit 8), BioMetal (bit 10)
		assertTrue(monitor.isIntegratedFrontSensorSupported());
		// This check and the one above read bits of the same sensor device register.
		assertTrue(monitor.isBioMeatalSensorSupported());
		// a built-in swing sensor has a serial number other than eight zero bytes
		assertTrue(monitor.isBulitInSwingSensorSupported());
	}
}
