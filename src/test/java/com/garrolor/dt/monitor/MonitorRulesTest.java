/*
 * Checks monitor rules that run without any device. These cover serial frame building, Nanao
 * serial number text, LCD ID lookup, flash pattern data, SelfQC schedule values and the offline
 * monitor's behaviour. Each test builds its objects directly and checks their outputs, so no state
 * is shared between tests.
 */
package com.garrolor.dt.monitor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProSerialCommAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresTestpattern;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresTpGrayRamp;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.patgen.HiresTpPixelOnOffHorizontal;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoSerialNumberAndType;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoSerialNumberAndTypeStringConverter;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.SelfQCSchedule;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.SelfQCSchedule.ScheduleFrequency;
import com.garrolor.dt.monitor.offline.OfflineMonitor;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Rules the monitors rest on that need no device: frames, serial number formats, pattern data,
 * schedules and the offline monitor.
 */
class MonitorRulesTest {

	@Test
	void serialFrameCarriesMagicLengthChecksumAndCommand() {
		// The data bytes sum to 16 − 128 + 127 = 15, and the command byte 1 adds 1, giving 16. The
		// checksum byte at index 4 must therefore be −16, which is 0xF0.
		final byte[] data = { 0x10, (byte) 0x80, 0x7F };
		final byte[] frame = new LaDisProSerialCommAdapter().appendHeader(data);

		assertEquals(data.length + 6, frame.length);
		assertArrayEquals(new byte[] { 0x47, 0x11, 0x00, 0x04 }, Arrays.copyOfRange(frame, 0, 4));
		assertEquals(0x01, frame[5]);
		assertArrayEquals(data, Arrays.copyOfRange(frame, 6, frame.length));
		// the checksum byte makes checksum, command and data add up to zero
		int sum = 0;
		for (int i = 4; i < frame.length; i++) {
			sum += frame[i];
		}
		assertEquals(0, sum & 0xFF);
	}

	@Test
	void nanaoSerialNumberAndTypeText() throws ConversionException {
		final NanaoSerialNumberAndTypeStringConverter converter = new NanaoSerialNumberAndTypeStringConverter();
		// The serial number is padded to eight characters before the type, so "AB12" is followed
		// by four spaces.
		final String text = converter.convertToString(new NanaoSerialNumberAndType("AB12", "RX350"));
		assertEquals("AB12    RX350", text);
		final NanaoSerialNumberAndType value = converter.createFromString(text);
		assertEquals("AB12", value.getSerialNumber());
		assertEquals("RX350", value.getType());
		assertEquals(new NanaoSerialNumberAndType("AB12", "RX350"), value);
		// Eight characters with no type part after them cannot be parsed.
		assertThrows(ConversionException.class, () -> converter.createFromString("12345678"));
	}

	@Test
	void lcdIdsNameTheirModels() {
		assertEquals(EizoDtSingleModeLcdType.GX1030, EizoDtSingleModeLcdType.fromId(17));
		assertEquals(EizoDtSingleModeLcdType.DSC3012, EizoDtSingleModeLcdType.fromId(19));
		assertEquals(EizoDtSingleModeLcdType.SMD2130x, EizoDtSingleModeLcdType.fromId(112));
	}

	@Test
	void flashPatternsFitTheirPanels() {
		// The base pattern is a single row as wide as the panel. It is then split into two halves
		// of 1024 bytes each.
		final HiresTestpattern pixels = new HiresTpPixelOnOffHorizontal(new Rectangle(0, 0, 2048, 1536));
		assertEquals(2048, pixels.getBaseWidth());
		assertEquals(1, pixels.getBaseHeight());
		final byte[] row = pixels.createData();
		assertEquals((byte) 0xFF, row[0]);
		assertEquals(0, row[1]);
		assertEquals(0, row[2047]);
		// the odd image gets the left half of the row, the even image the right half
		final byte[][] halves = pixels.createSplittedData();
		assertArrayEquals(Arrays.copyOfRange(row, 0, 1024), halves[0]);
		assertArrayEquals(Arrays.copyOfRange(row, 1024, 2048), halves[1]);

		// The gray ramp is 512 bytes. Index 1 holds 0, index 2 holds 1, and the last index holds
		// 255.
		final byte[] ramp = new HiresTpGrayRamp().createData();
		assertEquals(512, ramp.length);
		assertEquals(0, ramp[1]);
		assertEquals(1, ramp[2]);
		assertEquals((byte) 255, ramp[511]);
	}

	@Test
	void selfQcScheduleGroupsAndRanges() {
		// The value is read together with a position. 0x23 at position 2 is the third quarterly
		// slot, 0x24 at position 0 is the first half-year slot, and 0x25 maps to nothing.
		assertEquals(ScheduleFrequency.FREQ_QUATER3, SelfQCSchedule.convertValueToScheduleFrequency(0x23, 2));
		assertEquals(ScheduleFrequency.FREQ_HALFYEAR1, SelfQCSchedule.convertValueToScheduleFrequency(0x24, 0));
		assertNull(SelfQCSchedule.convertValueToScheduleFrequency(0x25, 0));
		// 23:55 has minutes that are a multiple of five, so it is accepted, whereas 10:37 below is
		// refused.
		final SelfQCSchedule yearly = new SelfQCSchedule(SelfQCSchedule.SchedulePolicy.POLICY_OFF,
				ScheduleFrequency.FREQ_YEAR12, new GregorianCalendar(2024, 0, 31, 23, 55));
		assertEquals(12, yearly.getFrequencyValue());
		// minutes run in steps of five
		assertThrows(IllegalArgumentException.class, () -> new SelfQCSchedule(SelfQCSchedule.SchedulePolicy.POLICY_OFF,
				ScheduleFrequency.FREQ_DAY, new GregorianCalendar(2024, 0, 1, 10, 37)));
	}

	@Test
	void offlineMonitorIsDescribedByItsSetting() throws Exception {
		// The serial number and screen 0 are all the setting needs to build the monitor.
		final OfflineMonitorSetting setting = new OfflineMonitorSetting();
		setting.setSerialNumber("4711");
		setting.setScreenIndex(new ScreenIndex(0));
		final OfflineMonitor monitor = (OfflineMonitor) setting.getMonitor();

		// An offline monitor never reports a connection.
		assertFalse(monitor.checkConnection());
		assertEquals("Offline Monitor", monitor.getDeviceType());
		assertEquals("4711", monitor.getSerialNumberString());
		assertEquals(Arrays.asList(LuminanceCorrectionState.DISABLED), monitor.getCurrentPossibleLuminanceCorrectionStates());
		// DISABLED is the only state it offers, so setting it is accepted and ENABLED is refused.
		monitor.setLuminanceCorrectionState(LuminanceCorrectionState.DISABLED, false);
		assertThrows(IllegalArgumentException.class,
				() -> monitor.setLuminanceCorrectionState(LuminanceCorrectionState.ENABLED, false));
		// the first screen is there, so its graphic board LUT is the monitor's only LUT
		assertEquals(1, monitor.getLutIdentifiers().size());
		// the device id hashes type, colour, technology, serial and inventory number
		final OfflineMonitorSetting other = new OfflineMonitorSetting();
		// The second setting differs only in its serial number, yet its device ID already differs.
		other.setSerialNumber("4712");
		assertFalse(monitor.getDeviceId().equals(other.getMonitor().getDeviceId()));
	}
}
