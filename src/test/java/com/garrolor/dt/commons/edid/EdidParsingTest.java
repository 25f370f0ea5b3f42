package com.garrolor.dt.commons.edid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Reading and changing the 128-byte EDID block as the monitor jobs do (serial number, production
 * date and vendor written into the EDIDs of a monitor).
 */
class EdidParsingTest {

	/** An EDID of vendor "ENC", model 0x1234, serial 1234, week 10 of 2005, named "RX250". */
	private static byte[] edid() {
		final byte[] data = new byte[128];
		final byte[] header = { 0, -1, -1, -1, -1, -1, -1, 0 };
		System.arraycopy(header, 0, data, 0, header.length);
		// "ENC": E=5, N=14, C=3 packed as 0 00101 01110 00011
		data[8] = 0x15;
		data[9] = (byte) 0xC3;
		data[10] = 0x34;
		data[11] = 0x12;
		data[12] = (byte) 0xD2;
		data[13] = 0x04;
		data[16] = 10;
		data[17] = 15;
		// monitor name descriptor in the second descriptor slot (bytes 72..89)
		data[72 + 3] = (byte) 0xFC;
		final byte[] name = "RX250\n       ".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(name, 0, data, 72 + 5, 13);
		fixChecksum(data);
		return data;
	}

	private static void fixChecksum(final byte[] data) {
		int sum = 0;
		for (int i = 0; i < 127; i++) {
			sum += data[i];
		}
		data[127] = (byte) -sum;
	}

	@Test
	void readsTheProductIdentificationAndName() {
		final EDIData data = new EDIData(edid());
		assertTrue(data.isHeaderOK());
		assertTrue(data.isChecksumOK());
		final ProductIdentification id = data.getProductIdentification();
		assertEquals("ENC", id.getVendorID());
		assertEquals("1234", id.getModelNumber());
		assertEquals("00001234", id.getSerialNumber());
		assertEquals(10, id.getProductionWeek());
		assertEquals(2005, id.getProductionYear());
		assertEquals("RX250", data.getMonitorName());
		assertThrows(IllegalArgumentException.class, () -> new EDIData(new byte[127]));
	}

	@Test
	void writesValuesBackAndRepairsTheChecksum() throws WrongInputException {
		final EDIData data = new EDIData(edid());
		final ProductIdentification id = data.getProductIdentification();
		id.setVendorID("eiz");
		id.setSerialNumber(4711);
		id.setProductionYear(2010);
		assertEquals("EIZ", id.getVendorID());
		assertEquals("00004711", id.getSerialNumber());
		// every write repairs the checksum
		assertTrue(data.isChecksumOK());
		final byte[] raw = data.getRawData();
		raw[20]++;
		final EDIData changed = new EDIData(raw);
		assertFalse(changed.isChecksumOK());
		changed.changeChecksum();
		assertTrue(changed.isChecksumOK());
		assertThrows(WrongInputException.class, () -> id.setProductionWeek(53));
		assertThrows(WrongInputException.class, () -> id.setVendorID("E1Z"));
	}

	@Test
	void theMonthOfTheSerialNumberBecomesTheWeekOfItsMiddle() throws WrongInputException {
		final EDIData data = new EDIData(edid());
		data.setMonth(Month.getMonthFromIndex(5));
		final Calendar june = new GregorianCalendar(2005, Calendar.JUNE, 15);
		assertEquals(june.get(Calendar.WEEK_OF_YEAR), data.getProductionWeek());
		assertEquals(Month.JUNE, Month.getMonthFromIndex(Calendar.JUNE));
		assertThrows(IllegalArgumentException.class, () -> Month.getMonthFromIndex(12));
	}

	@Test
	void chromaticityIsATenBitFractionAndTheSerialIsUnsigned() throws WrongInputException {
		final byte[] raw = edid();
		raw[27] = (byte) 154; // red x high byte
		raw[25] = (byte) 0x80; // red x low bits 1,0 -> 154*4+2 = 618
		raw[15] = (byte) 0x80; // serial bytes D2 04 00 80
		fixChecksum(raw);
		final EDIData data = new EDIData(raw);
		assertEquals(618 / 1024f, data.getColorCharacteristics().getRedX(), 1e-6);
		assertEquals("2147484882", data.getProductIdentification().getSerialNumber());
	}
}
