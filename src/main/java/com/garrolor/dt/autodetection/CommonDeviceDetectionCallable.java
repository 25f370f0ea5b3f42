package com.garrolor.dt.autodetection;

import com.garrolor.dt.commdevice.api.CommDeviceSetting;

import java.util.Collection;
import java.util.List;

/**
 * Callable for default device detection.
 *
 */
public class CommonDeviceDetectionCallable extends AbstractDeviceDetectionCallable<CommDeviceSetting> {

	/**
	 * Initializes a new instance of this class.
	 * 
	 * @param someCommSetting
	 *            The comm setting to be used with this instance.
	 * @param someDeviceSettingClasses
	 *            A cross section of the found device details.
	 * @param someDetectionObserver
	 *            The detection observer instance to be notified.
	 */
	public CommonDeviceDetectionCallable(final CommSettingContainer someCommSetting,
	        final Collection<? extends Class<? extends CommDeviceSetting>> someDeviceSettingClasses,
	        final DetectionObserver someDetectionObserver) {
		// Unlike the monitor callables, this one takes no lock and sets no screen bounds. doCall
		// tries the given device setting classes on the wrapped comm setting through the
		// superclass.
		super(someCommSetting, someDeviceSettingClasses, someDetectionObserver);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<CommDeviceSetting> doCall() throws NoDeviceFoundException {

		// just use the superclass method
		return detectDeviceSetting(getDeviceSettingClassList(), getCommSetting());

	}

}
