/*
 * Serves as the base for device-detection tasks that probe one communication setting for a
 * matching device. Subclasses implement doCall and usually pass candidate setting classes to
 * detectDeviceSetting. That method creates each candidate, skips those that do not support the
 * comm setting's class, binds the comm setting and probes it through checkAndSpecify. The first
 * success returns a one-element list and notifies the shared DetectionObserver, which other tasks
 * in the same detection group can query to stop probing. call wraps doCall so that the running
 * flag and the thread name always describe the current state.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.DummyCommDevice;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.MonitorSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDeviceDetectionCallable<T_COMMDEVICESETTING extends CommDeviceSetting>
		implements DeviceDetectionCallable {

	private final CommSettingContainer commSettingContainer;

	private final DetectionObserver observer;

	/**
	 * Candidate setting classes for this task; subclasses read them through
	 * getDeviceSettingClassList.
	 */
	private final Collection<? extends Class<? extends T_COMMDEVICESETTING>> possibleDeviceSettingClassList;

	/**
	 * True only while call is executing, including while doCall throws; isRunning reads it.
	 */
	private boolean running;

	public AbstractDeviceDetectionCallable(
			CommSettingContainer commSettingContainer,
			Collection<? extends Class<? extends T_COMMDEVICESETTING>> possibleDeviceSettingClassList,
			DetectionObserver detectionObserver) {
		this.commSettingContainer = commSettingContainer;
		this.possibleDeviceSettingClassList = possibleDeviceSettingClassList;
		this.observer = detectionObserver;
	}

	/**
	 * Returns true as soon as one class is MonitorSetting or a subtype of it; an empty collection
	 * gives false.
	 */
	static boolean containsMonitorSetting(
			Collection<? extends Class<? extends CommDeviceSetting>> knownDeviceSettingClasses) {

		for (Class<? extends CommDeviceSetting> knownDeviceSettingClass : knownDeviceSettingClasses) {
			if (MonitorSetting.class.isAssignableFrom(knownDeviceSettingClass)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final List<CommDeviceSetting> call() throws NoDeviceFoundException {
		running = true;
		try {
			return doCall();
		} finally {
			// The finally block resets the thread name and clears running whether doCall returns
			// or throws, so a reused thread does not keep a stale probe name.
			Thread.currentThread().setName("free");
			running = false;
		}
	}

	@Override
	public final boolean isRunning() {
		return running;
	}

	/**
	 * Throws when checkConnection reports no device; otherwise returns the given setting, or for a
	 * dummy device the setting that device detects.
	 */
	protected final CommDeviceSetting checkAndSpecify(final CommDeviceSetting deviceSetting)
			throws NoDeviceFoundException {
		boolean deviceFound;
		CommDevice<?> commDevice = deviceSetting.getDevice();

		deviceFound = commDevice.checkConnection();

		if (!deviceFound) {
			throw new NoDeviceFoundException("no " + deviceSetting.getDeviceName() + " found.");
		}

		CommDeviceSetting commDeviceSetting = deviceSetting;

		// a dummy device determines the concrete setting itself
		if (commDevice instanceof DummyCommDevice) {
			try {
				// The comm setting is read before detect so it can be attached to the newly
				// detected setting.
				CommSetting commSetting = commDevice.getCommSetting();
				commDeviceSetting =
						((DummyCommDevice) commDevice)
								.detect();
				commDeviceSetting.setCommSetting(commSetting);
			} catch (ResourceException e) {
				LogHelper.error(this, "Could not specify the dummySetting "
						+ commDevice.getDeviceName() + '!');
				throw
						new NoDeviceFoundException("Could not specify the dummySetting "
								+ commDevice.getDeviceName() + '!');
			}
		}

		return commDeviceSetting;
	}

	protected final List<CommDeviceSetting> detectDeviceSetting(
			final Collection<? extends Class<? extends CommDeviceSetting>> selectedDeviceSettingClassList,
			final CommSetting commSetting)
			throws NoDeviceFoundException {
		// Passes false, so the observer may end the scan early.
		return detectDeviceSetting(selectedDeviceSettingClassList, commSetting, false);
	}

	protected final List<CommDeviceSetting> detectDeviceSetting(
			final Collection<? extends Class<? extends CommDeviceSetting>> selectedDeviceSettingClassList,
			final CommSetting commSetting,
			final boolean ignoreBreakCondition)
			throws NoDeviceFoundException {

		List<CommDeviceSetting> detectedCommDeviceSettings = new ArrayList<CommDeviceSetting>();

		for (Class<? extends CommDeviceSetting> deviceSettingClass : selectedDeviceSettingClassList) {
			// Checked before every candidate: once the observer reports this group finished, the
			// scan stops with an exception instead of probing further.
			if (!ignoreBreakCondition && observer.isFinished(getCommDetectionGroup())) {
				LogHelper.debug(this, Thread.currentThread().getName() + ": interrupted by observer");
				throw new NoDeviceFoundException("no device found at comm " + commSetting
						+ " (interrupted by observer)");
			}

			CommDeviceSetting currentDeviceSettingInstance;

			try {
				currentDeviceSettingInstance = ObjectFactory.createObject(deviceSettingClass);
			} catch (WrappedRuntimeException e1) {
				LogHelper.warn(this, e1, "error creating object deviceSettingClass");
				continue;
			}

			if (!isCommSettingSupported(currentDeviceSettingInstance, commSetting)) {
				continue;
			}

			// The thread name uses the container's comm setting, while the probe itself uses the
			// commSetting argument.
			setThreadName(deviceSettingClass, getCommSetting());
			LogHelper.debug(this, Thread.currentThread().getName() + ": check for "
					+ currentDeviceSettingInstance.getClass().getSimpleName() + " at "
					+ commSetting.getPhysicalPortId());
			currentDeviceSettingInstance.setCommSetting(commSetting);

			try {
				CommDeviceSetting specifiedDeviceSetting =
						checkAndSpecify(currentDeviceSettingInstance);

				detectedCommDeviceSettings.add(specifiedDeviceSetting);
				LogHelper.debug(this, Thread.currentThread().getName() + ": device"
						+ currentDeviceSettingInstance.getClass().getSimpleName() + " at "
						+ commSetting.getPhysicalPortId() + " found !!");

				observer.notifyDetection(getCommDetectionGroup());

				// Returns on the first match, so the list never holds more than one setting.
				return detectedCommDeviceSettings;
			} catch (NoDeviceFoundException e) {
				// A failed probe yields the thread and moves on to the next candidate.
				Thread.yield();
			}
		}

		LogHelper.debug(this, Thread.currentThread().getName() + ": all checked");

		// Reached when the class list is empty or every candidate was skipped or failed.
		throw new NoDeviceFoundException("no device found at comm " + commSetting
				+ " (all devices checked)");
	}

	protected abstract List<CommDeviceSetting> doCall()
			throws NoDeviceFoundException;

	protected final CommDetectionGroup getCommDetectionGroup() {
		return commSettingContainer.getCommDetectionGroup();
	}

	protected final CommSetting getCommSetting() {
		return commSettingContainer.getCommSetting();
	}

	protected final
			Collection<? extends Class<? extends T_COMMDEVICESETTING>> getDeviceSettingClassList() {
		return possibleDeviceSettingClassList;
	}

	protected final DetectionObserver getObserver() {
		return observer;
	}

	protected final void setThreadName(Class<? extends CommDeviceSetting> deviceSettingClass,
			CommSetting commSetting) {
		// Gives names such as "SubclassName dev: SettingClassName  comm " followed by the port
		// name.
		String threadName =
				getClass().getSimpleName() + " dev: "
						+ deviceSettingClass.getSimpleName()
						+ "  comm " + commSetting.getPortName();
		Thread.currentThread().setName(threadName);
	}

	protected final void setThreadName(CommSetting commSetting) {
		String threadName = getClass().getSimpleName() + "  comm " + commSetting.getPortName();
		Thread.currentThread().setName(threadName);
	}

	/**
	 * True if any supported class is the comm setting's runtime class or one of its supertypes; an
	 * empty supported list gives false.
	 */
	private boolean isCommSettingSupported(CommDeviceSetting commDeviceSetting,
			CommSetting commSetting) {
		for (Class<? extends CommSetting> supportedCommSettingClass : commDeviceSetting
				.getSupportedCommSettingClasses()) {
			if (supportedCommSettingClass.isAssignableFrom(commSetting.getClass())) {
				return true;
			}
		}
		return false;
	}

}
