package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.math.BigDecimalConverter;
import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * The {@link RingBuffer} holds a specified number of elements in a ring buffer.
 * The oldest value is replaced by adding a new value.
 * Thus, only the last (newest) values will be remembered.
 * 
 * <p>
 * The buffer can have as many elements as desired and can be compared using the
 * given {@link Comparator}.
 * 
 * <p>
 * When a value shall be added to the buffer, the next index is calculated and
 * the value added. If the maximum index is reached, the index is set back to 0
 * and the oldest element is therefore overwritten. So you can determine the
 * newest and the oldest element by looking at the index.
 */
public class RingBuffer<T> {
	/**
	 * Decides equality for areAllValuesEqual, the monotonic trend checks in isStable, and
	 * getMinValue and getMaxValue.
	 */
	private final Comparator<T> comparator;
	private final ToDoubleFunction<T> converter;
	private final BigDecimalConverter<T> bigDecimalConverter;

	/**
	 * Turns true when index first wraps back to 0, and stays true until clear().
	 */
	private boolean fullyInitialized;
	private boolean trendIgnored;

	private final List<T> dataList;

	/**
	 * Slot for the next write, always within 0..size-1. Once the buffer is full it also points at
	 * the oldest value.
	 */
	private int index;
	
	/**
	 * Creates a {@link RingBuffer} for the specified {@link ToDoubleFunction} and size.
	 */
	public RingBuffer(Comparator<T> comparator, ToDoubleFunction<T> converter,int size) {
		// This check runs only when assertions are enabled.
		assert size > 0;

		this.comparator = comparator;
		this.converter = converter;
		this.bigDecimalConverter = new BigDecimalConverter<T>() {
			@Override
			public BigDecimal toBigDecimal(T object) {
				return new BigDecimal(converter.applyAsDouble(object));
			}
		};
		dataList = new ArrayList<T>(size);

		// Pre-filled with nulls so set(index, ...) can reach every slot. An ArrayList built with
		// only a capacity has size 0.
		for (int i = 0; i < size; i++) {
			dataList.add(null);
		}
	}
	
	/**
	 * Creates a {@link RingBuffer} for the specified {@link BigDecimalConverter} and size.
	 */
	public RingBuffer(Comparator<T> comparator, BigDecimalConverter<T> bigDecimalConverter,int size) {
		Verify.greater("size", size, "0", 0, IllegalArgumentException.class);

		this.comparator = comparator;
		this.converter=null;
		this.bigDecimalConverter = bigDecimalConverter;
		dataList = new ArrayList<T>(size);

		for (int i = 0; i < size; i++) {
			dataList.add(null);
		}
	}
	
	/**
	 * Creates a {@link RingBuffer} for {@link Integer}s with the specified size.
	 * The {@link RingBuffer} cannot be filled concurrently from more than one
	 * thread without means of synchronization.
	 * 
	 */
	public static RingBuffer<Integer> integerBuffer(int size) {
		return new RingBuffer<Integer>(Integer::compare, new BigDecimalConverter<Integer>() {
			@Override
			public BigDecimal toBigDecimal(Integer object) {
				return new BigDecimal(object.doubleValue());
			}
		}, size);
	}

	/**
	 * Adds a new value to the ring buffer. If the end of the ring buffer is
	 * reached, restart at the beginning, overwriting the first value.
	 * 
	 */
	public final void add(T value) throws ClassCastException {
		// Values must implement Comparable, or Verify rejects them before any slot changes.
		Verify.instanceOf("value", value, Comparable.class);

		// Write first, then advance. With size 3, the third add moves index to 3, which wraps it
		// to 0 and marks the buffer full.
		dataList.set(index++, value);

		if (index >= dataList.size()) {
			index = 0;
			fullyInitialized = true;
		}
	}

	/**
	 * Adds the given values to the ring buffer. If the end of the ring buffer is
	 * reached, restart at the beginning, overwriting the first value.
	 * 
	 */
	public final void addAll(@SuppressWarnings("unchecked") T... values) throws ClassCastException {
		for (T value : values) {
			add(value);
		}
	}

	/**
	 * @return true if all values are equal to each other
	 */
	public final boolean areAllValuesEqual() {
		if (!isFullyInitialized()) {
			LogHelper.assertFalse(this, "Buffer is not fully initialized!");
			return false;
		}

		// Storage order is fine here: if every adjacent pair is equal, all values are equal.
		List<T> buffer = getUnsortedBuffer();
		
		for (int i = 0; i < buffer.size() - 1; i++)
			if (comparator.compare(buffer.get(i), buffer.get(i + 1)) != 0)
				return false;

		return true;
	}
	
	/**
	 * Determines whether all values are in tolerance to the mean value of the buffer.
	 * Please note that on initialization this method will always return false since
	 * the ringbuffer is then not fully initialized. 
	 * 
	 * @return true if all values are in tolerance to the mean value of the buffer.
	 */
	public final boolean areAllValuesInTolerance(Tolerance tolerance) throws IllegalStateException {
		if (!isFullyInitialized()) {
			LogHelper.assertFalse(this, "Buffer is not fully initialized!");
			return false;
		}

		BigDecimal mean = getMean();
		
		// Every slot holds a value at this point because the buffer is fully initialized.
		for (T value : dataList) {
			assert value != null : "value must not be null, since we are fully initialized!";
			
			if (!tolerance.isValueInTolerance(bigDecimalConverter.toBigDecimal(value), mean)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Removes all values from the buffer. Call this method to get ready for
	 * filling the buffer again.
	 *
	 */
	public final void clear() {
		for (int i = 0; i < dataList.size(); i++) {
			dataList.set(i, null);
		}
		this.index = 0;
		this.fullyInitialized = false;
	}

	/**
	 * @return the last added value, or {@literal null} if no value has been added yet.
	 */
	public final T getLastValue() {
		// index 0 on a buffer that is not full means nothing has been added since construction or
		// clear().
		if (index == 0 && !isFullyInitialized()) {
			return null;
		} else {
			// index points to the next free slot, so the last value is one position before it
			int currentIndex;
			// Example: with size 4 and index 0 after a wrap, the newest value is in slot 3.
			if (index == 0) {
				currentIndex = dataList.size() - 1;
			} else {
				currentIndex = index - 1;
			}
			return dataList.get(currentIndex);
		}
	}

	/**
	 * @return the maximum value of the currently added values. 
	 */
	public final T getMaxValue() throws IllegalStateException {
		return DTMath.max(comparator, getFailsafeBufferForCalculation("max"));
	}

	/**
	 * @param calculation for which the failsafe buffer should be returned
	 * 
	 * @return failsafe buffer to calculate a calculation function 
	 */
	protected final List<T> getFailsafeBufferForCalculation(String calculation) {
		if (!isFullyInitialized()) {
			LogHelper.warn(this,
					"%s not fully initialized yet! Will try to live with the existing data to calculate the %s value",
					this, calculation);
			// Before the first wrap only slots 0..index-1 are filled. With size 5 after 2 adds,
			// that is slots 0 and 1. The list is empty if nothing was added, and the assert
			// catches that only when assertions are enabled.
			List<T> list = getUnsortedBuffer().subList(0, index);
			assert !list.isEmpty() : "Expected at least one item in list";
			return list;
		} else {
			return getUnsortedBuffer(); 
		}
	}
	
	/**
	 * @return the mean of the currently added values. 
	 */
	public final BigDecimal getMean() throws IllegalStateException {
		return DTMath.mean(bigDecimalConverter, getFailsafeBufferForCalculation("mean"));
	}

	/**
	 * @return the minimum value of the currently added values. 
	 */
	public final T getMinValue() throws IllegalStateException {
		return DTMath.min(comparator, getFailsafeBufferForCalculation("min"));
	}
	
	/**
	 * @return the root mean square error of the currently added values. 
	 */
	public final BigDecimal getRootMeanSquareError() throws IllegalStateException {
		return DTMath.rmse(bigDecimalConverter, getFailsafeBufferForCalculation("RMSE"));
	}

	/**
	 * Returns the buffer as an sorted {@link List}, starting with the oldest value.
	 * 
	 * @return a sorted {@link List} of the buffer
	 *
	 */
	public final List<T> getSortedBuffer() {
		// Oldest first. Example: size 4, full, index 1 gives slots 1, 2, 3, 0. Before the first
		// wrap only slots 0..index-1 are returned.
		List<T> sortedList = new ArrayList<T>(dataList.size());

		if (isFullyInitialized()) {
			for (int i = index; i < dataList.size(); i++) {
				sortedList.add(dataList.get(i));
			}
		} 

		for (int i = 0; i < index; i++) {
			sortedList.add(dataList.get(i));
		}

		return sortedList; 
	}
	
	/**
	 * This method returns the buffer in its natural order. Use this method if you know what you are doing!
	 * 
	 * @return the {@link RingBuffer} in its natural order.
	 */ 
	public final List<T> getUnsortedBuffer() {
		// Read-only view of the live list, so later add and clear calls show through it. It also
		// includes unfilled null slots.
		return Collections.unmodifiableList(dataList);
	}

	/**
	 * @return {@literal true} if buffer is fully initialized, {@literal false} otherwise.
	 *         Full initialized means that the specified amount of values is within
	 *         the buffer.
	 *
	 */
	public final boolean isFullyInitialized() {
		return fullyInitialized;
	}

	/**
	 * Determine if the buffer is stable. A stable value is is a value with all
	 * buffer values equal or within the given tolerance to the mean value of the values.
	 * If trend is not ignored, it is not allowed to have a strictly rising or falling
	 * sequence of values, since this would lead to an unstable value. So this method
	 * will return {@literal false} if there is a tendency of the values being falling or
	 * rising.
	 * 
	 * @return {@literal true} if stable, {@literal false} otherwise or if the buffer
	 *         is not fully initialized yet.
	 */
	public final boolean isStable(Tolerance tolerance) throws IllegalStateException {
		if (!isFullyInitialized()) {
			return false;
		} else {
			List<T> sortedBuffer = getSortedBuffer();

			// Checked before the trend tests, so a buffer of equal values is stable whether or not
			// the trend is ignored.
			if (areAllValuesEqual()) {
				LogHelper.info(this, "%s stable because all values are equal", sortedBuffer);
				return true;
			} 
				
			if (!isTrendIgnored()) {
				// Uses the oldest-first list, because a trend depends on age order, not on slot
				// order.
				if (DTMath.isMonotonic(true, false, comparator, sortedBuffer)){
					LogHelper.info(this, "%s not stable because values are monotonic increasing", sortedBuffer);
					return false;
				}
				if (DTMath.isMonotonic(false, false, comparator, sortedBuffer)){
					LogHelper.info(this, "%s not stable because values are monotonic decreasing", sortedBuffer);
					return false;
				}
			}
			
			if (!areAllValuesInTolerance(tolerance)) {
				LogHelper.info(this, "%s not stable because values are not in tolerance %s", sortedBuffer,tolerance);
				return false;
			}
				
			LogHelper.info(this, "%s is stable", sortedBuffer);
			return true;
		}
	}

	public final boolean isTrendIgnored() {
		return trendIgnored;
	}

	public final void setTrendIgnored(boolean trendIgnored) {
		this.trendIgnored = trendIgnored;
	}
	
	/**
	 * @return the current size of the buffer.
	 */
	public final int size() {
		return dataList.size();
	}

	@Override
	public String toString() {
		return String.format("RingBuffer[dataList=%s, index=%s]", dataList, index);
	}

	/**
	 * Throws, whereas getFailsafeBufferForCalculation only warns and uses the partial data.
	 */
	protected final void verifyIsFullyInitialized() throws IllegalStateException {
		if (!isFullyInitialized())
			throw new IllegalStateException("The RingBuffer is not fully initialized yet! You have to add more data first!");
	}
}
