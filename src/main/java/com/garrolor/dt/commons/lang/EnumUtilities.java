/*
 * Converts enums whose constants carry an int from getValue() to and from that int, and to and
 * from an int bit mask in which each constant owns bit getValue().
 */
package com.garrolor.dt.commons.lang;

import java.util.EnumSet;

/**
 * Some help for being cleaner on Enums
 * 
 * 
 */
public final class EnumUtilities {

	private EnumUtilities() {
		// not needed here
	}

	/**
	 * Scans the constants in declaration order and returns the first match, so duplicate values
	 * resolve to the earliest constant.
	 */
	public static <T extends Enum<T> & Valueable> T valueOf(
			final Class<T> enumType, final int value) {
		EnumSet<T> allOf = EnumSet.allOf(enumType);
		for (T t : allOf) {
			if (t.getValue() == value) {
				return t;
			}
		}
		throw new IllegalArgumentException(enumType + " has no value of "
				+ value);
	}

	public static <T extends Enum<T> & Valueable> String toString(
			final Class<T> enumType, final int value) {
		T t;
		try {
			t = valueOf(enumType, value);
		} catch (IllegalArgumentException e) {
			t = null;
		}
		return t == null ? Integer.toHexString(value) : t.toString();
	}

	public static <T extends Enum<T> & Valueable> int toMask(
			final EnumSet<T> options) {
		int mask = 0;
		for (final T d : options)
			mask |= 1 << d.getValue();
		return mask;
	}

	public static <T extends Enum<T> & Valueable> EnumSet<T> toSet(
			final Class<T> enumType, final int mask) {
		final EnumSet<T> set = EnumSet.noneOf(enumType);
		for (final T d : EnumSet.allOf(enumType)) {
			if ((mask & (1 << d.getValue())) != 0)
				set.add(d);
		}
		return set;
	}
}
