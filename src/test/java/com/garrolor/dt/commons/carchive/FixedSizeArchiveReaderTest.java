package com.garrolor.dt.commons.carchive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * Reading the aligned fixed-size layout, where data that runs out is an ExtractException.
 */
class FixedSizeArchiveReaderTest {

	@Test
	void dataEndingInTheAlignmentPaddingIsAnExtractError() throws ExtractException {
		// the data ends in the padding before the int at offset 4
		final FixedSizeArchiveReader reader = new FixedSizeArchiveReader(new byte[] { 7, 0 }, ByteOrder.LITTLE_ENDIAN, 8, 4);
		assertEquals(7, reader.readByte());
		assertThrows(ExtractException.class, reader::readInteger);

		final FixedSizeArchiveReader word = new FixedSizeArchiveReader(new byte[] { 7 }, ByteOrder.LITTLE_ENDIAN, 8, 4);
		word.readByte();
		assertThrows(ExtractException.class, word::readWord);
	}
}
