package com.garrolor.radics5.proxy;

import com.garrolor.dt.commons.io.JNILoader;

public class SensorProxy {

	// The native host registers the native method itself; in any other process it comes from
	// the library named after this class, when there is one.
	static {
		JNILoader.tryLoadLibrary(SensorProxy.class);
	}

	private Object calibrator;

	public SensorProxy(Object calibrator) {
		this.calibrator = calibrator;
	}

	/**
	 * The array comes from native code for the stored calibrator object.
	 */
	public double[] measure() {
		return measureNative(this.calibrator);
	}

	private native double[] measureNative(Object calibrator);
}
