package com.garrolor.radics5.proxy;

import com.garrolor.dt.commons.io.JNILoader;

public class ColorPatchProxy {
	// The native host registers the native method itself; in any other process it comes from
	// the library named after this class, when there is one.
	static {
		JNILoader.tryLoadLibrary(ColorPatchProxy.class);
	}

	private Object calibrator;

	public ColorPatchProxy(Object calibrator) {
		this.calibrator = calibrator;
	}

	/**
	 * The stored calibrator is passed back so native code knows which instance to use.
	 */
	public void show(int r, int g, int b) {
		showNative(r, g, b, this.calibrator);
	}

	private native void showNative(int r, int g, int b, Object calibrator);
}
