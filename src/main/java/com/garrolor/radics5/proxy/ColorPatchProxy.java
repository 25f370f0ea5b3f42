package com.garrolor.radics5.proxy;

public class ColorPatchProxy {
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
