package com.garrolor.dt.commons.math;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The byte rules the device protocols rest on: byte order of the number types, their ranges, and the
 * CRCs and checksums of the transferred data.
 */
class NumberAndChecksumRulesTest {

	private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

	@Test
	void numberTypesWriteTheirSizeInTheOrderThatConverterReadsBack() {
		// The flag "true" puts the low byte first, and reading with the same flag gives the value back.
		assertArrayEquals(new byte[] { 0x34, 0x12 }, new Word(0x1234).toByteArray(true));
		assertArrayEquals(new byte[] { 0x12, 0x34 }, new Word(0x1234).toByteArray(false));
		assertArrayEquals(new byte[] { 0x12, 0x34 }, new Word(0x1234).toByteArray());
		assertArrayEquals(new byte[] { 0x78, 0x56, 0x34, 0x12 }, new DWord(0x12345678L).toByteArray(true));
		assertArrayEquals(new byte[] { (byte) 0xFE }, new Byte((byte) -2).toByteArray());
		assertEquals(0x1234, new Word(new byte[] { 0x34, 0x12 }, true).intValue());
		assertEquals(0xFFFE, new Word((byte) 0xFF, (byte) 0xFE).intValue());
		assertEquals(0xFFFFFFFFL, new DWord(new byte[] { -1, -1, -1, -1 }).longValue());

		// Several values are joined in argument order, each in its own size.
		assertArrayEquals(new byte[] { 0x01, 0x00, 0x02, 0x00, 0x00, 0x00 },
				Converter.toByteArray(true, new Word(1), new DWord(2L)));
		final Word[] words = Converter.toNumberDataTypeArray(new byte[] { 1, 0, 2, 0 }, Word.class, 2, true);
		assertArrayEquals(new Word[] { new Word(1), new Word(2) }, words);
	}

	@Test
	void numberTypesSplitAndCompareByValue() {
		final DWord dword = new DWord(0x12345678L);
		assertEquals(new Word(0x1234), dword.getHighWord());
		assertEquals(new Word(0x5678), dword.getLowWord());
		assertEquals((byte) 0xAB, new Word(0xABCD).getHighByte());
		assertEquals((byte) 0xCD, new Word(0xABCD).getLowByte());
		assertEquals(new Word(7).hashCode(), new Word(7).hashCode());
		assertNotEquals(new Word(7), new DWord(7L));

		// A Word built from a number other than an Integer is range checked.
		assertEquals(0xFFFF, new Word(Long.valueOf(0xFFFF)).intValue());
		assertThrows(RuntimeException.class, () -> new Word(Double.valueOf(70000)));
		assertThrows(IllegalArgumentException.class, () -> Converter.fromByteArray(new byte[9], true));
	}

	@Test
	void crcsMatchTheirStandardCheckValues() {
		// CRC-16/MODBUS (check value 0x4B37), returned with the byte sent first as the high byte.
		assertEquals((short) 0x374B, CRC.calcCRC16(CHECK));
		assertEquals((short) 0xBF40, CRC.calcCRC16(new byte[] { 0 }));
		assertEquals(CRC.calcCRC16(CHECK), CRC.calcCRC16(new byte[] { '1', '2', '3', '4' }, "56789".getBytes(StandardCharsets.US_ASCII)));
		final Word running = CRC.addValueToCRC16(CRC.addValueToCRC16(new Word((byte) 0xFF, (byte) 0xFF),
				"1234".getBytes(StandardCharsets.US_ASCII)), "56789".getBytes(StandardCharsets.US_ASCII));
		assertEquals(0x374B, running.intValue());
		// CRC-8 with polynomial 0x07 (check value 0xF4) and CRC-32 (check value 0xCBF43926).
		assertEquals((byte) 0xF4, CRC.calcCRC8(CHECK, 0, CHECK.length));
		assertEquals(CRC.calcCRC8(new byte[] { 1, 1 }, 0, 2), CRC.calcCRC8((byte) 1, 2));
		assertEquals(0xCBF43926L, CRC.calcCRC32(CHECK));
	}

	@Test
	void bufferCrcOfAHeaderIsTakenAfterTheWholeFrameWasPut() {
		final ByteBuffer frame = ByteBuffer.allocate(CHECK.length).put(CHECK);
		assertEquals(CRC.calcCRC16(new byte[] { '1', '2', '3', '4' }), CRC.calcCRC16(frame, 0, 4));
		// the position after the frame and the limit are kept
		assertEquals(CHECK.length, frame.position());
		assertEquals(CHECK.length, frame.limit());
	}

	@Test
	void checksumsMakeTheSumOfAllBytesZero() {
		final byte[] data = { 0x01, 0x02, (byte) 0xFF };
		assertEquals((byte) (0x100 - 0x02), CRC.calcCRC8(data));
		assertEquals(0, (byte) (CRC.sumUpBytes(data, 0xFF) + CRC.calcCRC8(data)));
		assertEquals(Checksum.complementOnTwo(data), CRC.calcCRC8(data));
		assertEquals(0x0102, Checksum.checksum16Bit(data).intValue());
		assertEquals((76500 & 0xFFFF), Checksum.checksum16Bit(filled(300, (byte) 0xFF)).intValue());
	}

	private static byte[] filled(final int length, final byte value) {
		final byte[] result = new byte[length];
		java.util.Arrays.fill(result, value);
		return result;
	}
}
