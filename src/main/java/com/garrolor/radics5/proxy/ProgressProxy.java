package com.garrolor.radics5.proxy;

public class ProgressProxy {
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
