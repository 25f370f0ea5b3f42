/*
 * Immutable triple of doubles, set once in the constructor and read through plain getters; it
 * defines no equality of its own, so instances compare by identity.
 */
package com.garrolor.dt.mdev.eizo;

/**
 * R, G and B values of an RGB measurement (see {@link EizoMDevCapability#measureRGB()}).
 */
public final class ColorLuminescence {

	private final double r;
	private final double g;
	private final double b;

	public ColorLuminescence(double r, double g, double b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	public double getR() {
		return r;
	}

	public double getG() {
		return g;
	}

	public double getB() {
		return b;
	}
}
