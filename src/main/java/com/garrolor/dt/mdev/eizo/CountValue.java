package com.garrolor.dt.mdev.eizo;

/**
 * Result of a brightness count measurement (see {@link EizoMDevCapability#measureCountValue()}).
 * None of the devices here measures count values; they all return null for it.
 */
public final class CountValue {
}
