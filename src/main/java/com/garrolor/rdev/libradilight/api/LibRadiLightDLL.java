package com.garrolor.rdev.libradilight.api;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

public interface LibRadiLightDLL extends Library {

	public String path = System.getProperty("user.dir");
	/**
	 * The library loads when this interface is first initialized, and a load failure surfaces
	 * there. It is named "libRadiLight" on Windows and "RadiLight" elsewhere.
	 */
	public LibRadiLightDLL LibRadiLight = Native.loadLibrary((Platform.isWindows()?"libRadiLight":"RadiLight"), LibRadiLightDLL.class);

	public int RlFind();
	public int RlRelease();
}
