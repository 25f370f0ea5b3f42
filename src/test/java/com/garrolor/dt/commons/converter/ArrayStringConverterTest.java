package com.garrolor.dt.commons.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ArrayStringConverterTest {

	@Test
	void byteArrayRoundTripsThroughItsTextForm() throws ConversionException {
		final ByteArrayStringConverter converter = ByteArrayStringConverter.instance();
		final Byte[] value = { 1, -2, 127 };
		assertArrayEquals(value, converter.createFromString(converter.convertToString(value)));
	}

	@Test
	void textThatIsNoNumberIsNoConversionError() {
		assertThrows(NumberFormatException.class, () -> ByteStringConverter.instance().createFromString("x1"));
	}
}
