package com.garrolor.rdev.libradilight.api;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface LibRadiLightDLL extends Library {

	public String path = System.getProperty("user.dir");
	/**
	 * The library loads when this interface is first initialized, and a load failure surfaces
	 * there.
	 */
	public LibRadiLightDLL LibRadiLight = (LibRadiLightDLL) Native.loadLibrary("libRadiLight", LibRadiLightDLL.class);

	public int RlFind();
	public int RlRelease();
}
