package com.garrolor.dt.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.comm.api.MonitorComComparator;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.api.DdcSettingsComparator;
import com.garrolor.dt.comm.ddc.ati.linux.AtiDDCLinuxSetting;
import com.garrolor.dt.comm.ddc.mdm.linux.MdmDDCLinuxSetting;
import com.garrolor.dt.comm.ddc.universal.linux.UniversalDDCLinuxSetting;
import com.garrolor.dt.comm.usb.UsbPortPeerSetting;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsb;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResUsbSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsb;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsbSetting;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rules by which duplicate monitors are resolved and devices are matched: the DDC setting order of this
 * system, the comparison of MCCS/EDID identities, and which enumerated USB devices a port accepts.
 */
class CommSettingRulesTest {

	/** An EDID with a monitor name block and the given numeric serial and production year byte. */
	private static EDIData edid(String monitorName, int serial, int yearByte) {
		byte[] data = new byte[128];
		byte[] header = { 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x00 };
		System.arraycopy(header, 0, data, 0, header.length);
		data[8] = 0x15;
		data[9] = (byte) 0xC3;
		for (int i = 0; i < 4; i++) {
			data[12 + i] = (byte) (serial >>> (8 * i));
		}
		data[16] = 1;
		data[17] = (byte) yearByte;
		data[18] = 1;
		data[19] = 4;
		byte[] nameBlock = { 0, 0, 0, (byte) 0xFC, 0 };
		System.arraycopy(nameBlock, 0, data, 54, nameBlock.length);
		byte[] name = Arrays.copyOf((monitorName + "\n            ").getBytes(StandardCharsets.US_ASCII), 13);
		System.arraycopy(name, 0, data, 59, name.length);
		int sum = 0;
		for (int i = 0; i < 127; i++) {
			sum += data[i] & 0xFF;
		}
		data[127] = (byte) (256 - sum % 256);
		return new EDIData(data);
	}

	@Test
	void ddcSettingsAreOrderedAtiMdmUniversalOnLinux() {
		DDCSetting ati = new AtiDDCLinuxSetting(null);
		DDCSetting mdm = new MdmDDCLinuxSetting("1B");
		DDCSetting universal = new UniversalDDCLinuxSetting("/dev/i2c-3");
		DdcSettingsComparator comparator = new DdcSettingsComparator();

		// compare(accepted, candidate) < 0 means the candidate replaces the accepted duplicate
		assertTrue(comparator.compare(universal, ati) < 0);
		assertTrue(comparator.compare(mdm, ati) < 0);
		assertTrue(comparator.compare(universal, mdm) < 0);
		assertTrue(comparator.compare(ati, universal) > 0);
		assertEquals(0, comparator.compare(mdm, new MdmDDCLinuxSetting("1A")));

		List<DDCSetting> settings = new ArrayList<>(List.of(ati, universal, mdm));
		settings.sort(comparator.reversed());
		assertEquals(List.of(ati, mdm, universal), settings);
	}

	@Test
	void monitorComComparatorMatchesNamesLooselyAndSerialsExactly() {
		MonitorComComparator comparator = MonitorComComparator.getInstance();
		assertTrue(comparator.isSameMonitor("RX 350", "RadiForce RX350", "2103 0001", "21030001"));
		assertTrue(comparator.isSameMonitor("radiforce rx350", "RX350", "21030001", "21030001"));
		assertFalse(comparator.isSameMonitor("RX350", "RX350", "21030001", "21030002"));
		assertFalse(comparator.isSameMonitor("RX350", "MX300", "21030001", "21030001"));
		assertFalse(comparator.isSameMonitor("RX350", null, "21030001", "21030001"));

		// not MCCS: name and numeric serial come from the EDID
		EDIData edid = edid("RX350", 21030001, 34);
		assertTrue(comparator.isSameMonitor("RX350", "21030001", "RadiForce RX350", edid, false));
		assertFalse(comparator.isSameMonitor("RX350", "21030002", "RadiForce RX350", edid, false));
		assertFalse(comparator.isSameMonitor("RX350", "21030001", "RadiForce RX350", null, false));

		// MCCS: year and running number of the HX serial against the EDID's year and serial; the type
		// may also be found through the package name
		EDIData mccs = edid("EV2450", 42, 34);
		assertTrue(comparator.isSameMonitor("EV-2450", "HXS1000042", "FlexScan EV2450", mccs, true));
		assertTrue(comparator.isSameMonitor("FlexScan", "HXS1000042", "FlexScan EV2450", mccs, true));
		assertFalse(comparator.isSameMonitor("EV2450", "HXS1000043", "FlexScan EV2450", mccs, true));
		assertFalse(comparator.isSameMonitor("EV2450", "HXR1000042", "FlexScan EV2450", mccs, true));
		assertFalse(comparator.isSameMonitor("MX300", "HXS1000042", "RadiForce MX300", mccs, true));
	}

	@Test
	void usbPortsAcceptOnlyTheirHidDevices() {
		HiResUsb hiRes = new HiResUsb(new HiResUsbSetting("0A030101"));
		assertTrue(hiRes.acceptUsbPeerSetting(new UsbPortPeerSetting(0, 0x0681, 0x0044, true)));
		assertFalse(hiRes.acceptUsbPeerSetting(new UsbPortPeerSetting(0, 0x0681, 0x0044, false)));
		assertFalse(hiRes.acceptUsbPeerSetting(new UsbPortPeerSetting(0, 0x0681, 0x0045, true)));
		assertFalse(hiRes.acceptUsbPeerSetting(new UsbPortPeerSetting(0, 0x056D, 0x0044, true)));

		NanaoUsb nanao = new NanaoUsb(new NanaoUsbSetting("21030001"));
		assertTrue(nanao.acceptUsbPeerSetting(new UsbPortPeerSetting(3, 0x056D, 0x4001, true)));
		assertTrue(nanao.acceptUsbPeerSetting(new UsbPortPeerSetting(4, 0x056D, 0x4065, true)));
		assertFalse(nanao.acceptUsbPeerSetting(new UsbPortPeerSetting(3, 0x056D, 0x4001, false)));
		assertFalse(nanao.acceptUsbPeerSetting(new UsbPortPeerSetting(3, 0x0681, 0x0044, true)));
	}
}
