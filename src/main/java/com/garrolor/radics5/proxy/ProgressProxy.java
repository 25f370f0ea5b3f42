package com.garrolor.radics5.proxy;

import com.garrolor.dt.commons.io.JNILoader;

public class ProgressProxy {
	// The native host registers the native method itself; in any other process it comes from
	// the library named after this class, when there is one.
	static {
		JNILoader.tryLoadLibrary(ProgressProxy.class);
	}

	private Object object;

	public ProgressProxy(Object calibrator) {
		this.object = calibrator;
	}

	/**
	 * The held object is passed back so native code knows which instance to update.
	 */
	public void progress(int value) {
		progressNative(value, this.object);
	}

	private native void progressNative(int value, Object object);
}
