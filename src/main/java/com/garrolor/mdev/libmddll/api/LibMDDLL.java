package com.garrolor.mdev.libmddll.api;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.ptr.ByteByReference;

/**
 * JNA binding to the native measurement device library. Each parameter's type must match its
 * native counterpart.
 */
public interface LibMDDLL extends Library {
	String path = System.getProperty("user.dir");
		
	/**
	 * The library loads during interface initialization, named "libmeasurementdevice" on Windows
	 * and "measurementdevice" elsewhere. If loading fails, the first access throws
	 * ExceptionInInitializerError and later accesses throw NoClassDefFoundError.
	 */
	LibMDDLL LibMD =  Native.loadLibrary((Platform.isWindows()?"libmeasurementdevice":"measurementdevice"), LibMDDLL.class);
	
	/**
	 * 
	 * MDVersion 
	 * 
	 */
	public int MDVersion();

	
	//
	//Init
	//
	/**
	 * 
	 * MDInitDeviceLibrariesDirectoryPath 
	 * 
	 * @return int
	 */
	public int MDInitDeviceLibrariesDirectoryPath (
			//@In
			 byte[] dirPath		//const bInt8* dirPath,
			);
	
	//
	//Detect
	//
	/**
	 * 
	 * MDEnumConnectedDevices 
	 * 
	 * @param numberOfDevices
	 * @param deviceIDs
	 * @param numberOfDevicesId
	 * @return int
	 */
	public int MDEnumConnectedDevices(
			//@In
				int 	 numberOfDevices, 	//bInt32			  numberDevices,
			//@Out
				int[] 	 deviceIDs,					//MDDeviceID 		 * const deviceIds, 
			//@In, @out		
				int[]	 numberOfDevicesId			//bInt32			* const numberDevices 
				);
	
	/**
	 * 
	 * MDIsConnected 
	 * 
	 * @param deviceId
	 * @return bool
	 */
	public boolean MDIsConnected(
			//@In
				int 		deviceId 	//MDDeviceID
				);

	/**
	 * 
	 * MDGetDeviceID 
	 * 
	 * @param deviceHandle
	 * @return int MDDeviceID
	 * 
	 */
	public int MDGetDeviceID(
			//@In			  	
					NativeLong /*MDDeviceHandle*/ deviceHandle
					);
	
	/**
	 * 
	 * MDOpen 
	 * 
	 * @param deviceId MDDeviceID
	 * @param deviceHandle NativeLong
	 * @return int 
	 */
	public int MDOpen(
		//@In
				int 		 	deviceId,			//MDDeviceID			deviceId,
		//@Out      					
				NativeLong[] 			deviceHandle		//MDDeviceHandle **

				) ;

	/**
	*
	* MDOpenWithIndividualID
	*
	* @param individualId MDIndividualDeviceID
	* @param deviceHandle NativeLong
	* @return int
	*/
	public int MDOpenWithIndividualID(
			//@In
				int 		 	individualId,			//MDIndividualDeviceID			deviceId,
			//@Out
				NativeLong[] 			deviceHandle		//MDDeviceHandle **

	) ;

	/**
	*
	* External setting of HID handle
	*
	* @param hidHandle NativeLong
	* @param deviceHandle NativeLong
	* @return int
	*/
	public int MDOpenWithHIDHandle(
			//@In
				NativeLong 		 	hidHandle,			//MDHIDHandle handle this deviceHandle uses
			//@Out
				NativeLong[]			deviceHandle		//Acquired MDDeviceHandle * *

	) ;


	/**
	 * 
	 * MDClose 
	 * 
	 * @param deviceHandle
	 * @return int 
	 */
	public int MDClose(
			//@In
				final NativeLong[] deviceHandle

			);
	
	/**
	 * 
	 * MDGetHIDHandle 
	 * 
	 * @param deviceHandle NativeLong
	 * @return int 
	 */

	public int MDGetHIDHandle(
					final NativeLong /*MDDeviceHandle*/ deviceHandle
	);

	/**
	 * This returns a pointer to native bytes, not a Java String. The caller has to read the name
	 * out of that memory.
	 */
	public    ByteByReference 			MDGetName(
					//@In
					NativeLong 		/*MDHandle*/			deviceHandle						// const MDDeviceHandle deviceHandle, 		
					);

	/**
	 * Like MDGetName, but keyed by MDDeviceID, so no open handle is needed.
	 */
	public    ByteByReference 			MDGetNameFromDeviceID(
					//@In
					int 		/*MDDeviceID*/			deviceId						// const MDDeviceID deviceId, 		
	);

	/**
	 *
	 * MDGetSerialNumber
	 *
	 * @param deviceHandle NativeLong
	 * @return String
	 */
	public String MDGetSerialNumber(
									final NativeLong 		deviceHandle 	// const MDDeviceHandle deviceHandle,
	);

	/**
	 * sensor selects the probe, and AbstractLibMDDevice always passes 0. The result may be null,
	 * which callers turn into "".
	 */
	public String MDGetProbeName(
			//@In
		NativeLong 		deviceHandle,
			NativeLong		sensor
	);

		/**
		 * sensor selects the probe, and AbstractLibMDDevice always passes 0. The result may be
		 * null, which callers turn into "".
		 */
		public String MDGetProbeSerialNumber(
			//@In
		NativeLong 		deviceHandle,
		NativeLong		sensor
		);
	
	/**
	 * 
	 * MDsetMode 
	 * 
	 * @param deviceHandle
	 * @param mode
	 * @param angle
	 * @return int 
	 */
	public int MDSetMode(
			//@In
				 NativeLong /*MDHandle*/	deviceHandle, 	// const MDDeviceHandle deviceHandle, 	
			 
				 MDMeasurementMode  mode,		//const    MDMeasurementMode   mode,
				 MDObserverKey      angle		//MDObserverKey       * const  observerKey
		);
	
	/**
	 * ON_OFF takes an MDExteriorLightingState ordinal, where 0 is off and 1 is on.
	 */
	public int MDSetExteriorLightingState(NativeLong /*MDHandle*/ deviceHandle, int ON_OFF);
	
	/**
	 * 
	 * MDIsCalibrationNecessary 
	 * 
	 * @param deviceHandle
	 * @return boolean 
	 */
	public boolean MDIsCalibrationNecessary (
			 // @In
			 NativeLong /*MDHandle*/	deviceHandle  	//const MDDeviceHandle deviceHandle
			);
	
	/**
	 * 
	 * MDCalibrate 
	 * 
	 * @param deviceHandle
	 * @return int
	 */
	public int MDCalibrate (
			// @In
			 NativeLong /*MDHandle*/	deviceHandle  	// const MDDeviceHandle deviceHandle
			);
	
	/**
	 * 
	 * MDHasArm 
	 * 
	 * @param deviceHandle
	 * @return boolean
	 */
	public boolean MDHasArm (
			 // @In
			 NativeLong /*MDHandle*/	deviceHandle  	//const MDDeviceHandle deviceHandle
			 );
	
	
	/**
	 * 
	 * MDTakeOutArm 
	 * 
	 * @param deviceHandle
	 * @return int 
	 */
	public int MDTakeOutArm (
			 // @In
			 NativeLong /*MDHandle*/	deviceHandle  	//const MDDeviceHandle deviceHandle
			 );
	
	/**
	 * 
	 * MDTakeInArm 
	 * 
	 * @param deviceHandle
	 * @return int 
	 */
	public int MDTakeInArm (
			 // @In
			 NativeLong /*MDHandle*/	deviceHandle  	//const MDDeviceHandle deviceHandle
			 );
	
	/**
	 * 
	 * MDMeasureXYZ 
	 * 
	 * @param deviceHandle
	 * @param xyzValue
	 * @return
	 */

	// Don't change deviceHandle
	public int MDMeasureXYZ (
			//@In
				final 	NativeLong /*MDHandle*/ 		deviceHandle, 		// const MDDeviceHandle deviceHandle,
			//@Out
					colour[] xyzValue
			
			);
	
	/**
	 * 
	 * MDMeasureRaw 
	 * 
	 * @param deviceHandle
	 * @param meas
	 * @return
	 */

	// Don't change deviceHandle
	public int MDMeasureRaw (
			//@In
				final 	NativeLong /*MDHandle*/ 		deviceHandle, 		// const MDDeviceHandle deviceHandle,
			//@Out
				final  MDMeasurementData[] 	meas
			);

	/**
	 *
	 * MDSetDeviceOption
	 *
	 * @param deviceHandle
	 * @param key
	 * @param parameter
	 * @return int
	 */
	public int MDSetDeviceOption(
			//@In
			final 	NativeLong /*MDHandle*/ 		deviceHandle, 			// const MDDeviceHandle deviceHandle,
			final  String key,			//bInt8*				key,
			final byte[] parameter  	//const bInt8*		parameter
	);

	/**
	 *
	 * MDSetDeviceOptionValue
	 *
	 * @param deviceHandle
	 * @param key
	 * @param value
	 * @return int
	 */
	public int MDSetDeviceOptionValue(
			//@In
			final 	NativeLong /*MDHandle*/ 		deviceHandle, 			// const MDDeviceHandle deviceHandle,
			final  String key,			//const bInt8*	key,
			final long  value  	    //MUint64 value
	);

	/**
	 *
	 * MDGetDeviceOptionValue
	 *
	 * @param deviceHandle
	 * @param key
	 * @param value
	 * @return int
	 */
	public int MDGetDeviceOptionValue(
			//@In
			final 	NativeLong /*MDHandle*/ 		deviceHandle, 			// const MDDeviceHandle deviceHandle,
			final  String key,			//const bInt8*	key,
			//@InOut
			final long []  value  	    //MUint64 value
	);

	/**
	 * MDGetParameterDescription
	 * @param deviceHandle
	 * @param description
	 * @return
	 */
	public int MDGetParameterDescription(
			//@In
			final 	NativeLong /*MDHandle*/ 		deviceHandle, 			// const MDDeviceHandle deviceHandle
			final  MDParameterDescription[] description			//MDParameterDescription*

	);
	
	/**
	 * doCheckConnection passes deviceHandle[0] here.
	 */
	public boolean MDIsValidConnection(NativeLong /* MDSensorHandle* */ deviceHandle);

}
