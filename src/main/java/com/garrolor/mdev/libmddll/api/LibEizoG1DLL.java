/*
 * JNA binding for a separate illuminance library whose base name differs on Windows; the reading
 * is written into the caller's lux array.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

public interface LibEizoG1DLL extends Library {
	String path = System.getProperty("user.dir");

	LibEizoG1DLL LibG1 =  Native.loadLibrary((Platform.isWindows()?"libG1ctrl":"G1ctrl"), LibEizoG1DLL.class);
	
	public int BISSG1_MeasureIlluminance(int sensor, double[] lux);
	
	public int BISSG1_Release();
}
