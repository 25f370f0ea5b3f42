/*
 * Turns RgbMinMaxValues into an integer list string and back, using a shared collection converter.
 * The list order puts all three minimums first and then the three maximums. This differs from both
 * the register byte layout and the argument order of the RgbMinMaxValues constructor.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.converter.CollectionStringConverter;
import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.IntegerStringConverter;
import com.garrolor.dt.commons.converter.StringConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * StringConverter implementation for {@link RgbMinMaxValues}.<br>
 * The values are stored as one list string in the order min red, min green, min blue, max red, max green, max blue.
 */
public class RgbMinMaxValuesStringConverter implements StringConverter<RgbMinMaxValues> {

	private static RgbMinMaxValuesStringConverter instance;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Lazily creates one shared instance under the class lock. The public constructor still allows
	 * separate instances.
	 */
	public static synchronized RgbMinMaxValuesStringConverter instance() {
		if (instance == null) {
			instance = new RgbMinMaxValuesStringConverter();
		}
		return instance;
	}

	private final CollectionStringConverter<Integer> collectionConverter;

	public RgbMinMaxValuesStringConverter() {
		collectionConverter = new CollectionStringConverter<>(IntegerStringConverter.instance());
	}

	@Override
	public final String convertToString(final RgbMinMaxValues e) throws ConversionException {
		final List<Integer> list = new ArrayList<>(6);
		list.add(e.getMinRed());
		list.add(e.getMinGreen());
		list.add(e.getMinBlue());
		list.add(e.getMaxRed());
		list.add(e.getMaxGreen());
		list.add(e.getMaxBlue());
		return collectionConverter.convertToString(list);
	}

	@Override
	public final RgbMinMaxValues createFromString(final String string) throws ConversionException {
		// The unchecked cast assumes the collection converter returns a List. Fewer than six
		// elements make list.get throw IndexOutOfBoundsException.
		final List<Integer> list = (List<Integer>) collectionConverter.createFromString(string);
		// Indexes 0, 3, 1, 4, 2, 5 reorder the list into the constructor's min/max pairs.
		// byteValue keeps only the low 8 bits, so 255 becomes -1 and is then masked back to 255,
		// while 300 ends up as 44.
		return new RgbMinMaxValues(
				list.get(0).byteValue(),
				list.get(3).byteValue(),
				list.get(1).byteValue(),
				list.get(4).byteValue(), 
				list.get(2).byteValue(),
				list.get(5).byteValue());
	}

	public final CollectionStringConverter<Integer> getCollectionConverter() {
		return this.collectionConverter;
	}
}
