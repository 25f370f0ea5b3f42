/*
 * JNA binding for a sensor library in which each device is addressed by an integer id. Every
 * function returns an int status, and results come back through arrays that the caller allocates
 * and the native side writes into. Settings come in Set/Get pairs keyed by device id, plus an
 * index for correction tables.
 */
package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

public interface LibmSensorDLL extends Library {
	String path = System.getProperty("user.dir");

	/**
	 * The library is loaded when the interface is initialized; if it cannot be found, the first
	 * access to any member fails with an error.
	 */
	LibmSensorDLL LibSensor =  Native.loadLibrary((Platform.isWindows()?"libmSensor":"mSensor"), LibmSensorDLL.class);
	
	public int MSENSOR_Reset(int nDeviceID, int nDistance);

	/**
	 * Front and upper readings are available either in lux, through a double out-array, or in
	 * volts, through an int out-array.
	 */
	public int CSSG2H_MeasureFrontIlluminanceByLux(int nDeviceID, double[] fValue);

	public int CSSG2H_MeasureUpperIlluminanceByLux(int nDeviceID, double[] fValue);

	public int CSSG2H_MeasureFrontIlluminanceByVolt(int nDeviceID, int[] nValue);

	public int CSSG2H_MeasureUpperIlluminanceByVolt(int nDeviceID, int[] nValue);


	/**
	 * Front correction is keyed by gain and index and holds a gradient with an integer intercept;
	 * the getter returns both through pGradient and pIntercept.
	 */
	public int CSSG2H_SetFrontIlluminanceSensorCorrection(int nDeviceID,int nGain,int nIndex,double fGradient,int nIntercept);

	public int CSSG2H_GetFrontIlluminanceSensorCorrection(int nDeviceID, int nGain,int nIndex, double[] pGradient,int[] pIntercept);

	public int CSSG2H_SetUpperIlluminanceSensorCorrection(int nDeviceID, int nIndex, double fCorrection, int nNum);

	public int CSSG2H_GetUpperIlluminanceSensorCorrection(int nDeviceID, int nIndex, double[] pCorrection, int[] pNum);

	public int CSSG2H_SetFrontIlluminanceSensorRange(int nDeviceID, int nRange);

	public int CSSG2H_GetFrontIlluminanceSensorRange(int nDeviceID, int[] pnRange);


	public int CSSG2H_SetHumanDetectOnOff(int nDeviceID, int nOnOff);

	/**
	 * On/off states come back as boolean[] while the matching setter takes an int, except for auto
	 * transition, whose setter takes a boolean.
	 */
	public int CSSG2H_GetHumanDetectOnOff(int nDeviceID, boolean[] pOnOff);

	public int CSSG2H_SetHumanDetectMode(int nDeviceID, int nMode);

	public int CSSG2H_GetHumanDetectMode(int nDeviceID, int[] pMode);

	public int CSSG2H_GetHumanDetectStatus(int nDeviceID, int[] nValue);

	public int CSSG2H_MeasureHumanDetectVolt(int nDeviceID, int[] nValue);

	public int CSSG2H_MeasureHumanDetectDistance(int nDeviceID, int[] nValue);

	/**
	 * Each correction entry at nIndex pairs a voltage with a distance.
	 */
	public int CSSG2H_SetHumanDetectCorrectionData(int nDeviceID, int nIndex, int nVolt, int nDistance);

	public int CSSG2H_GetHumanDetectCorrectionData(int nDeviceID, int nIndex, int[] nVolt, int[] nDistance);

	public int CSSG2H_GetHumanDetectAutoTransitionOnOff(int nDeviceID, boolean[] pOnOff);

	public int CSSG2H_SetHumanDetectAutoTransitionOnOff(int nDeviceID, boolean bOnOff);

	public int CSSG2H_SetHumanDetectCorrectionOffset(int nDeviceID, int nOffset);

	public int CSSG2H_GetHumanDetectCorrectionOffset(int nDeviceID, int[] pOffset);

}
