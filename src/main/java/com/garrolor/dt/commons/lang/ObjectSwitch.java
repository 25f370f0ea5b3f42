package com.garrolor.dt.commons.lang;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Tool class that generates an object pointer providing runtime object switching.
 * <p>
 * The process of replacing an object by the object pointer is as follows.<br>
 * 1. The object pointer forwards calls to the object currently switched to <br>
 * 2. Switching to another object redirects the following calls <br>
 * The object pointer and the object to be switched must implement the same interface.
 *
 * @param <T> The type assigned as an object pointer
 * @see ObjectSwitch.ObjectSwitchHandler The InvocationHandler that is actually responsible for exchange of objects
 */
public class ObjectSwitch<T> {

	/**
	 * InvocationHandler responsible for object switching
	 */
	private class ObjectSwitchHandler implements InvocationHandler {

		/**
		 * Default constructor. Nothing is passed or set
		 */
		public ObjectSwitchHandler() {
			// nothing to do
		}

		/**
		 * Processing when an invocation handler is fired. The same method is invoked on the object being switched to.
		 *
		 * @param proxy The object that fired the invocation
		 * @param method Method to run invocation
		 * @param args Call parameters. null if not specified
		 * @return The same as what the object being switched to returns, {@code null} if no object is set
		 */
		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
			// Without a target, every call returns null. A method with a primitive return type,
			// such as hashCode, then fails with NullPointerException, because the proxy cannot
			// unbox null.
			if (ObjectSwitch.this.track == null) {
				return null;
			}
			// The target is read on every call, so switchTo also redirects proxies created
			// earlier. Exceptions from the target are passed on to the caller as thrown.
			try {
				return method.invoke(ObjectSwitch.this.track, args);
			} catch (final InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	// ****************************
	// fields
	// ****************************

	/**
	 * The type to assign to the object pointer. It must be an interface, because the object pointer is a proxy
	 */
	private final Class<T> type;

	/**
	 * Object to be switched
	 */
	private T track;

	// ****************************
	// methods
	// ****************************

	/**
	 * Generated. The assigned object pointer must implement the interface
	 *
	 * @param type The type to assign to the object pointer. The object pointer and the object to be switched must implement the same interface
	 */
	public ObjectSwitch(final Class<T> type) {
		// type must be an interface, otherwise createSwitch fails in Proxy.newProxyInstance with
		// IllegalArgumentException.
		this.type = type;
	}

	/**
	 * Generate an object pointer that forwards to the object being switched to
	 *
	 * @return Generated object pointer
	 */
	public final T createSwitch() {
		// Each call creates a new proxy. All proxies of this switch forward to the same track.
		return this.type.cast(Proxy.newProxyInstance(this.type.getClassLoader(), new Class[] { this.type },
				new ObjectSwitchHandler()));
	}

	/**
	 * Set the object to be switched
	 *
	 * @param track Object after switching
	 */
	public final void switchTo(final T track) {
		this.track = track;
	}
}
