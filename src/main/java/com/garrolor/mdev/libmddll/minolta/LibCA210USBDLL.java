package com.garrolor.mdev.libmddll.minolta;

import com.garrolor.mdev.libmddll.api.colour;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;

/**
 * This interface provides access to the native Minolta library for the
 * CA210 luminance measurement device.
 */
public interface LibCA210USBDLL extends Library {
	/**
	 * The library is loaded when this interface is first initialised, named "libCA210USB" on
	 * Windows and "CA210USB" elsewhere; if it cannot be found, JNA throws UnsatisfiedLinkError.
	 */
	LibCA210USBDLL LibCA210USB = Native.loadLibrary((Platform.isWindows()?"libCA210USB":"CA210USB"), LibCA210USBDLL.class);
	
	int CA210USB_Version();
	
	/**
	 * The handle array works as an output: the opened handle is placed in element 0.
	 */
	int CA210USB_Open(int measurementDevice, NativeLong deviceHandle[]);
	
	int CA210USB_Close(NativeLong deviceHandle[]);
	
	String CA210USB_GetSerialNumber(NativeLong deviceHandle);
	
	/**
	 * The index selects which probe is queried.
	 */
	String CA210USB_GetProbeName(NativeLong deviceHandle, NativeLong index);
	
	String CA210USB_GetProbeSerialNumber(NativeLong deviceHandle, NativeLong index);
	
	boolean CA210USB_IsCalibrationNecessary(NativeLong deviceHandle);
	
	int CA210USB_Calibrate(NativeLong deviceHandle);
	
	int CA210USB_MeasureXYZ(NativeLong deviceHandle, colour measurement[]);
	
	boolean CA210USB_IsValidConnection(NativeLong libMDDeviceHandle);
}
