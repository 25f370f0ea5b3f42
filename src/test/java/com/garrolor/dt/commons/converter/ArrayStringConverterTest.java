/*
 * Checks the string converters for arrays. Boxed and primitive byte arrays, int arrays and DWord
 * arrays must each come back equal after convertToString and then createFromString. A primitive
 * array must write the same text as its boxed form. A single byte given text that is not a number
 * raises NumberFormatException, not ConversionException.
 */
package com.garrolor.dt.commons.converter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garrolor.dt.commons.math.DWord;

import org.junit.jupiter.api.Test;

class ArrayStringConverterTest {

	@Test
	void byteArrayRoundTripsThroughItsTextForm() throws ConversionException {
		final ByteArrayStringConverter converter = ByteArrayStringConverter.instance();
		final Byte[] value = { 1, -2, 127 };
		assertArrayEquals(value, converter.createFromString(converter.convertToString(value)));
	}

	@Test
	void primitiveArraysUseTheTextOfTheirBoxedForm() throws ConversionException {
		final PrimitiveByteArrayStringConverter bytes = PrimitiveByteArrayStringConverter.instance();
		final byte[] value = { 1, -2, 127 };
		assertEquals(ByteArrayStringConverter.instance().convertToString(new Byte[] { 1, -2, 127 }), bytes.convertToString(value));
		assertArrayEquals(value, bytes.createFromString(bytes.convertToString(value)));
		// A null array converts to text that reads back as null, not as an empty array.
		assertNull(bytes.createFromString(bytes.convertToString(null)));
		final PrimitiveIntArrayStringConverter ints = new PrimitiveIntArrayStringConverter();
		assertArrayEquals(new int[] { 4, -5, 70000 }, ints.createFromString(ints.convertToString(new int[] { 4, -5, 70000 })));
	}

	@Test
	void nullElementsRoundTripAsNull() throws ConversionException {
		final DoubleWordArrayStringConverter converter = DoubleWordArrayStringConverter.instance();
		// The null second element checks that a null slot keeps its place through the text form.
		final DWord[] value = { new DWord(0x12345678L), null };
		assertArrayEquals(value, converter.createFromString(converter.convertToString(value)));
	}

	@Test
	void textThatIsNoNumberIsNoConversionError() {
		assertThrows(NumberFormatException.class, () -> ByteStringConverter.instance().createFromString("x1"));
	}
}
