package com.garrolor.dt.commons.lang;

/**
 * Provides methods to conveniently work with time
 *
 */
public final class Time {

	private Time() {
	}

	/**
	 * Returns the point in time which lies the given number of milliseconds in
	 * the future where points in time are specified by a value of type long
	 * holding the nanosecond tick timestamp of System.nanoTime()
	 *
	 * @param toMillis
	 * @return the point in time which lies the given number of milliseconds in
	 *         the future as a long that holds the nanosecond tick timestamp of
	 *         System.nanoTime()
	 */
	public static long getDeadline(final int toMillis) {
		// toMillis is widened to long before multiplying, so large ints do not overflow. Example:
		// 250 gives now plus 250,000,000 ns.
		return System.nanoTime() + toMillis * MILLITONANO;
	}

	/**
	 * Returns the point in time which lies the given number of milliseconds in
	 * the future where points in time are specified by a value of type long
	 * holding the nanosecond tick timestamp of System.nanoTime()
	 *
	 * @param toMillis
	 * @return the point in time which lies the given number of milliseconds in
	 *         the future as a long that holds the nanosecond tick timestamp of
	 *         System.nanoTime()
	 */
	public static long getDeadline(final long toMillis) {
		return System.nanoTime() + toMillis * MILLITONANO;
	}

	/**
	 * Returns the number of milliseconds elapsed since the given value of from
	 * was marked as a starting point
	 *
	 * @param from
	 *            the value to calculate the time difference from
	 * @return the duration in milliseconds between now and the given value, as
	 *         a long
	 */
	public static long getMillisSince(final long from) {
		// Division truncates toward zero: 1,999,999 ns elapsed reports 1 ms.
		return (System.nanoTime() - from) / MILLITONANO;
	}

	/**
	 * Returns the number of milliseconds left until the given point in time is
	 * reached
	 *
	 * @param toDeadline
	 *            the value to calculate the time difference to
	 * @return the number of milliseconds left until the given point in time is
	 *         reached as a long
	 */
	public static long getMillisToDeadline(final long toDeadline) {
		// Negative once the deadline passes. Truncation reports 0 until the deadline is more than
		// 1 ms past.
		return (toDeadline - System.nanoTime()) / MILLITONANO;
	}

	/**
	 * Returns the actual time in milliseconds as a long.
	 *
	 * @return the actual time in milliseconds as a long
	 */
	public static long getRealTimeMillis() {
		// Wall-clock epoch time, not comparable with the nanoTime-based values of the other
		// methods.
		return System.currentTimeMillis();
	}

	/**
	 * Returns a value marking a reference point in time. Thus points in time
	 * are represented by long values.
	 *
	 * @return a value marking a reference point in time.
	 */
	public static long getStartTime() {
		// Only differences between nanoTime values are meaningful, and only within the same JVM.
		return System.nanoTime();
	}

	/**
	 * Returns true if the current point in time is equal to or after a given
	 * deadline
	 *
	 * @param deadline
	 *            the deadline to check against
	 * @return true if the current point in time equal to or after a given
	 *         deadline
	 */
	public static boolean isAfterDeadline(final long deadline) {
		// Exact complement of isBeforeDeadline; a current time equal to the deadline counts as
		// after.
		if (System.nanoTime() >= deadline) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the current point in time is before a given deadline
	 *
	 * @param deadline
	 *            the deadline to check against
	 * @return true if the current point in time is before the given deadline
	 */
	public static boolean isBeforeDeadline(final long deadline) {
		if (System.nanoTime() < deadline) {
			return true;
		}
		return false;
	}

	/**
	 * Used to convert milliseconds to nanoseconds.
	 */
	private static final long MILLITONANO = 1000000;
}
