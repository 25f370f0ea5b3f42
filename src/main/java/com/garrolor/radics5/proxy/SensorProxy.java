package com.garrolor.radics5.proxy;

public class SensorProxy {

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
