package com.garrolor.dt.commons.io;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Represents getter and setter combined together to implement variable transformation between any two types.
 */
public interface GetterSetter<P, V> {
	
	/**
	 * This method converts given functional interfaces to {@link GetterSetter}.
	 */
	public static <P, V> GetterSetter<P, V> of(final Function<P, V> getter, final BiConsumer<P, V> setter) {
		// Each call delegates to the given functions; null pojos are passed through unchanged.
		return new GetterSetter<P, V>() {
			
			@Override
			public V get(final P pojo) {
				return getter.apply(pojo);
			}
			
			@Override
			public void set(final P pojo, final V value) {
				setter.accept(pojo, value);
			}
		};
	}
	
	/**
	 * Gets the current value.
	 */
	V get(P pojo);
	
	/**
	 * Creates the {@link GetSet} with given pojo binding. The returning object is just a projection or wrapper of this
	 * {@link GetterSetter} with given pojo passed to {@link #get(Object)} and {@link #set(Object, Object)} invocations.
	 */
	public default GetSet<V> projection(final P pojo) {
		// The pojo is captured once. The projection holds no value of its own, so every get and
		// set goes through to that pojo.
		return new GetSet<V>() {
			
			@Override
			public V get(final Void ignored) {
				return GetterSetter.this.get(pojo);
			}
			
			@Override
			public void set(final Void ignored, final V value) {
				GetterSetter.this.set(pojo, value);
			}
		};
	}
	
	/**
	 * Sets the new value.
	 */
	void set(P pojo, V value);
}
