package com.garrolor.dt.commons.io;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Represents getter and setter combined together to implement single variable transformation to any other type.
 */
public interface GetSet<V> extends GetterSetter<Void, V> {
	
	/**
	 * Gets the value represented by this {@link GetSet}.
	 */
	default V get() {
		// The Void parameter is always null; implementations must ignore it.
		return get(null);
	}
	
	/**
	 * Sets the value represented by this {@link GetSet}.
	 */
	default void set(final V value) {
		set(null, value);
	}
	
	/**
	 * Creates the {@link GetSet} which keeps the reference of given variable of type V.
	 */
	public static <V> GetSet<V> reference(final V initialValue) {
		// The value is held only in the returned object, without synchronization.
		return new GetSet<V>() {
			
			private V value = initialValue;
			
			@Override
			public V get(final Void unused) {
				return value;
			}
			
			@Override
			public void set(final Void unused, final V value) {
				this.value = value;
			}
		};
	}
	
	/**
	 * Every get and set delegates to the functions; nothing is cached.
	 */
	public static <V> GetSet<V> of(final Supplier<V> getter, final Consumer<V> setter) {
		return new GetSet<V>() {
			
			@Override
			public V get(final Void unused) {
				return getter.get();
			}
			
			@Override
			public void set(final Void unused, final V value) {
				setter.accept(value);
			}
		};
	}
}
