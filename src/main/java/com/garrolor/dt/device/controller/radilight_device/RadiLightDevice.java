/*
 * Counts attached RadiLight devices through the native library, calling RlRelease after RlFind
 * only when at least one device was found.
 */
package com.garrolor.dt.device.controller.radilight_device;

import com.garrolor.rdev.libradilight.api.LibRadiLightDLL;

public class RadiLightDevice {
	private static RadiLightDevice instance;
	
	public int getRadiLightDeviceCount(){
		int count = 0;
		count = LibRadiLightDLL.LibRadiLight.RlFind();
		if(count > 0){
			LibRadiLightDLL.LibRadiLight.RlRelease();
		}
		return count;
	}
	
	/**
	 * Singleton用
	 * @return RadiLightDevice
	 */
	public static RadiLightDevice getInstance(){
		if(instance == null){
			instance = new RadiLightDevice();
		}
		return instance;
	}
}
