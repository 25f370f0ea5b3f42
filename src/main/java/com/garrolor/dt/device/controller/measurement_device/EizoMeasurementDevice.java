/*
 * Finds which measurement sensor is attached and returns device objects ready for use, or closes
 * them again when only presence is being checked. Both public entry points take a static lock and
 * run the private scan, which calls setMDevList once per sensor type. setMDevList calls
 * addMeasurementDevice, which picks a detection strategy in detectMdevSettings (serial-port
 * probing, LibMD settings, or sensors built into a monitor) and then opens and validates the
 * device in getMeasurementDevice. The instance fields measurementDeviceList and mdevSetting are
 * rebuilt for each type scanned. The static lock and flags are shared by all instances, so a
 * foreground scan can cut short a connection check running on another thread.
 */
package com.garrolor.dt.device.controller.measurement_device;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.comm.serialport.AbstractSerialPortFactory;
import com.garrolor.dt.comm.serialport.SerialPortSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.eizo.BioMetalSensorSetting;
import com.garrolor.dt.mdev.eizo.IntegratedFrontSensorSetting;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5MonitorSetting;
import com.garrolor.dt.monitor.manager.MonitorManager;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.mdev.libmddll.api.AbstractLibMDDevice;
import com.garrolor.mdev.libmddll.api.LibMDDLL;
import com.garrolor.mdev.libmddll.eizo.BuiltInSwingSensorG1;
import com.garrolor.mdev.libmddll.minolta.CA210;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EizoMeasurementDevice {

	/** 測定機器リスト */
	private List<MeasurementDevice> measurementDeviceList;

	/** 測定機器設定クラス */
	private MeasurementDeviceSetting mdevSetting;

	/** ロック Object */
	private static Object lock = new Object();

	/** Interrupt用フラグ */
	private static boolean interrupt = false;

	/** CheckConnection実行中用フラグ */
	private static boolean checkingConnection = false;

	/**
	 * 測定機器をクローズする。
	 * 
	 * @param measurementDevice
	 *            測定機器インスタンス
	 * @return 成功(確認)したら true
	 * @throws ResourceException
	 */
	public boolean closeEizoMeasurementDevice(MeasurementDevice measurementDevice) throws ResourceException {
		// A null device skips every branch and reaches the warning at the end, so it returns
		// false; a non-null device whose leased Comm is null ends the same way.
		if (measurementDevice != null) {
			// A device with no comm setting has no port to close, so cleanup alone counts as
			// success.
			if (measurementDevice.getCommSetting() == null) {
				measurementDevice.cleanUp();
				return true;
			}
			try {
				Comm comm = measurementDevice.leaseComm();
				if (comm != null) {
					try {
						comm.close();
						measurementDevice.cleanUp();
					} finally {
						// Releasing in finally returns the lease even when close or cleanUp
						// throws.
						measurementDevice.releaseComm(comm);
					}
					return true;
				}
			} catch (NullPointerException e) {
				System.err.println(e.getClass().getSimpleName() + " occured. May be we're talking to a wrong measurement device: " + e.getMessage());
				return false;
			} catch (ResourceException e) {
				System.err.println(e.getClass().getSimpleName() + " occured.  " + e.getMessage());
				return false;
			}
		}
		LogHelper.warn(this, "Invalid MeasurementDevice was specified.");
		return false;
	}

	/**
	 * 測定機器の状態確認を行い、接続されているデバイスの一覧を取得する。
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されているMonitorのリスト
	 * @return 測定機器リスト
	 * @throws ResourceException
	 */
	public List<MeasurementDevice> getEizoMeasurementDevice(MDevId mDevId, List<Monitor> monitorList) throws ResourceException {
		// Setting the flag before waiting for the lock makes a connection check that holds the
		// lock stop at its next needInterrupt poll, so this call does not wait for a full check.
		interrupt = true;
		List<MeasurementDevice> mdevList = new ArrayList<MeasurementDevice>();
		synchronized (lock) {
			// Cleared once the lock is held, so the foreground scan itself is never treated as
			// interrupted.
			interrupt = false;
			mdevList = getEizoMeasurementDevice(mDevId, monitorList, false);
		}
		return mdevList;
	}

	/**
	 * 測定機器の状態確認を行い、接続されているデバイスの一覧を取得する。
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されているMonitorのリスト
	 * @param isCheckConnection
	 *            CheckConnectionメソッドからの呼び出しのとき trueを設定する
	 * @return 測定機器リスト
	 * @throws ResourceException
	 */
	private List<MeasurementDevice> getEizoMeasurementDevice(MDevId mDevId, List<Monitor> monitorList, boolean isCheckConnection) throws ResourceException {
		// needInterrupt only returns true while this flag is set, so only scans started by
		// isConnected can be cut short.
		checkingConnection = isCheckConnection;
		try {
			if (mDevId == MDevId.MDEV_ID_EIZO) {
				// The types are tried in this order and the first one that yields a device wins.
				// For example, if no UX2 is found but a CHROMA5 is, ASLM and SSM are never probed.
				MDevId[] mdevIdList = { MDevId.MDEV_ID_UX2, MDevId.MDEV_ID_CHROMA5, MDevId.MDEV_ID_ASLM, MDevId.MDEV_ID_SSM };
				for (MDevId eizoId : mdevIdList) {
					setMDevList(eizoId, monitorList);
					if (measurementDeviceList.size() != 0 || needInterrupt()) {
						break;
					}
				}
			} else if (mDevId == null) {
				// The null case does not rescan; the return below hands back whatever list the
				// previous scan left in the field, which is null before any scan.
				System.err.println("MDevId equals null!");
			} else {
				setMDevList(mDevId, monitorList);
			}
			return measurementDeviceList;
		} finally {
			// A connection check leaves the interrupt flag set, so isConnected can still see it;
			// the waiting foreground scan clears it once it holds the lock.
			if (!isCheckConnection) {
				interrupt = false;
			}
			checkingConnection = false;
		}
	}

	/**
	 * 測定機器の接続確認を行う
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されているMonitorのリスト
	 * @return 接続成功したらTrue
	 * @throws ResourceException
	 * @throws InterruptedException
	 */
	public boolean isConnected(MDevId mDevId, List<Monitor> monitorList) throws ResourceException, InterruptedException {
		boolean isConnected = false;
		if (mDevId == null) {
			throw new ResourceException("Invalid MDevId is specified.");
		}

		// This type is scanned under the lock with isCheckConnection false, so it cannot be
		// interrupted. A null monitor list is passed on, but getPossibleMonitorList swaps it for
		// an empty list for this type.
		if (mDevId.equals(MDevId.MDEV_ID_SWING_SENSOR_G2)) {
			synchronized (lock) {
				isConnected = closeFound(getEizoMeasurementDevice(MDevId.MDEV_ID_SWING_SENSOR_G2, null, false));
			}
			return isConnected;
		}

		synchronized (lock) {
			// The scan works on a copy, so the caller can change its own list while the check
			// runs.
			List<Monitor> tempMonitorList = (monitorList != null) ? new ArrayList<Monitor>(monitorList) : null;
			// Found devices are closed by closeFound before returning, because this call only
			// reports presence.
			isConnected = closeFound(getEizoMeasurementDevice(mDevId, tempMonitorList, true));
			// If a foreground scan raised the flag during this check, the result may be
			// incomplete, so it is reported as an interruption rather than as false.
			if (interrupt) {
				throw new InterruptedException("Interrupted during confirmation of sensor connection");
			}
		}
		return isConnected;
	}

	/**
	 * Returns true when the list is non-empty. Every device in it is closed, and a failed close is
	 * only logged, so one bad device does not stop the rest from closing.
	 */
	private boolean closeFound(List<MeasurementDevice> mdevList) {
		boolean found = false;
		for (MeasurementDevice mdev : mdevList) {
			found = true;
			try {
				closeEizoMeasurementDevice(mdev);
			} catch (ResourceException e) {
				System.err.println("Close process failed");
			}
		}
		return found;
	}

	/**
	 * 測定機器リストにデバイスを格納する。DeviceSettingもこの設定に関連する設定が保存される。
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されているMonitorのリスト
	 * @param individualId
	 * @throws ResourceException
	 */
	protected void addMeasurementDevice(MDevId mDevId, List<Monitor> monitorList, int individualId) throws ResourceException {

		// The detect step stores the chosen setting in mdevSetting, which getMeasurementDevice
		// then reads. That is why the interrupt check sits between the two calls: a setting found
		// just before an interrupt is never turned into an open device.
		if (detectMdevSettings(mDevId, monitorList, individualId)) {
			if (needInterrupt()) {
				return;
			}
			MeasurementDevice mdev = getMeasurementDevice(monitorList);
			if (mdev != null) {
				measurementDeviceList.add(mdev);
			}
		}
	}

	/**
	 * ASLM,SSM,LXPLUS,LS100用MeasurementDeviceSettingインスタンスを判別する
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されている Monitor Object List
	 * @return 成功時 true
	 */
	protected boolean detectSMFitSupportSensorSetting(MDevId mDevId, List<Monitor> monitorList) {
		boolean foundSetting = false;
		// The setting whose device is tested on each port; setSelectedCommSetting needs it.
		getMdevSetting(mDevId, monitorList);
		// The first port whose device answers keeps its setting. Every later port is still
		// visited, but only so that closeOpenedPort can close it; no further probing is done.
		List<SerialPortSetting> serialPortCheckList = getAvailableSerialPortSetting();
		for (SerialPortSetting serialPortSetting : serialPortCheckList) {
			if (!foundSetting) {
				if (setSelectedCommSetting(new SerialPortSetting(serialPortSetting.getPhysicalPortId()))) {
					foundSetting = true;
				}
			} else {
				closeOpenedPort(new SerialPortSetting(serialPortSetting.getPhysicalPortId()), mDevId);
			}
		}
		if (needInterrupt()) {
			return false;
		}
		// Falls back to the comm port each checked monitor provides. setMDevList always passes a
		// non-null list. For LS100 that list is empty because getPossibleMonitorList gives that
		// type no monitors, so this fallback does nothing for it.
		if (!foundSetting && monitorList.size() != 0) {
			for (Monitor monitor : monitorList) {
				if (needInterrupt()) {
					return false;
				}
				if (setSelectedCommSetting(monitor.getDeviceSetting().getProvidedCommPortSetting())) {
					foundSetting = true;
					break;
				}
			}
		}
		return foundSetting;
	}

	/**
	 * LibMDDll用MeasurementDeviceSettingインスタンスを生成する。
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param individualId
	 *            複数の同じ機種がつながれている場合にIDを設定する。
	 * @return 成功時 true
	 */
	protected boolean detectLibMDDllSensorSetting(MDevId mDevId, int individualId) {
		MeasurementDeviceSetting mdevSetting = null;
		try {
			// A fresh setting per call, so several devices of the same type found in one
			// enumeration each keep their own setting.
			mdevSetting = mDevId.getMDevSettingClass().newInstance();
			mdevSetting.setDeviceName(mdevSetting.getDeviceClass().getSimpleName());
			// The individual id from enumeration becomes the device id as a decimal string; for
			// example, 3 becomes "3", and the default path passes 0.
			mdevSetting.setDeviceId(new Integer(individualId).toString());

		} catch (InstantiationException e) {
			System.err.println(e.getMessage());
			return false;
		} catch (IllegalAccessException e) {
			System.err.println(e.getMessage());
			return false;
		}
		this.mdevSetting = mdevSetting;
		return (this.mdevSetting != null) ? true : false;
	}

	/**
	 * IntegratedFrontSensor,BioMetalSensor用MeasurementDeviceSettingインスタンスを生成する
	 * 
	 * @param monitorList
	 *            接続されているMonitor Object List
	 * @param mDevId
	 *            MDevId Enum
	 * @return 成功時 true
	 * @throws ResourceException
	 */
	protected boolean detectIntegratedFrontSensorSetting(List<Monitor> monitorList, final MDevId mDevId) throws ResourceException {
		boolean foundSetting = false;
		for (Monitor monitor : monitorList) {

			
			// A failed monitor check is only logged; the monitor is still examined below.
			if (!monitor.checkConnection()) {
				try {
					System.err.println("Can't communicate to " + monitor.getDeviceType());
				} catch (ResourceException e) {
					System.err.println("Can't get Device Type:" + e.getMessage());
				}
			}

			// Only monitors whose setting is a NanaoG5MonitorSetting are considered, and the cast
			// to NanaoLcd relies on that pairing.
			if (monitor.getDeviceSetting() instanceof NanaoG5MonitorSetting) {
				final NanaoLcd nanaoLcd = (NanaoLcd) monitor;
				MeasurementDeviceSetting mdevSetting = null;

				if (mDevId == MDevId.MDEV_ID_INTEGRATED_FRONT_SENSOR) {
					if (nanaoLcd.isIntegratedFrontSensorSupported()) {
						mdevSetting = new IntegratedFrontSensorSetting(nanaoLcd);
					}
				} else if (mDevId == MDevId.MDEV_ID_BIO_METAL_SENSOR) {
					if (nanaoLcd.isBioMeatalSensorSupported()) {
						mdevSetting = new BioMetalSensorSetting(nanaoLcd);
					}
				}

				// The device created from the setting must answer before the setting is kept. The
				// first monitor that passes wins and ends the loop.
				if (mdevSetting != null && mdevSetting.createDevice().checkConnection()) {
					this.mdevSetting = mdevSetting;
					foundSetting = true;
					break;
				}
			}
		}
		return foundSetting;
	}

	protected final List<SerialPortSetting> getAvailableSerialPortSetting() {
		return AbstractSerialPortFactory.create().getAvailableCommSettings();
	}

	protected final MonitorManager getMonitorManager() {
		return MonitorManagerBean.getInstance();
	}

	/**
	 * Called at the start of each type's scan. Nulling the setting makes getMdevSetting build a
	 * new one instead of reusing one from an earlier type.
	 */
	protected void resetMdevSettings() {
		measurementDeviceList = new ArrayList<MeasurementDevice>();
		mdevSetting = null;
	}

	/**
	 * 測定機器設定クラス のインスタンスを取得する
	 * 
	 * @param mdevSettingClass
	 * @param mDevId
	 * @param monitorList
	 */
	private void createMdevSetting(Class<? extends MeasurementDeviceSetting> mdevSettingClass, MDevId mDevId, List<Monitor> monitorList) {
		try {
			// If reflection fails, the errors are only printed and mdevSetting stays null.
			mdevSetting = mdevSettingClass.newInstance();
			// The setting starts offline; setSelectedCommSetting later replaces this with the port
			// being probed.
			mdevSetting.setCommSetting(new OfflineCommSetting());
		} catch (InstantiationException e) {
			System.err.println(e.getClass().getSimpleName() + " occured.  " + e.getMessage());
		} catch (IllegalAccessException e) {
			System.err.println(e.getClass().getSimpleName() + " occured.  " + e.getMessage());
		}
	}

	/**
	 * 接続されている測定機器のDeviceSettingインスタンスを作成する
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されているMonitor Object List
	 * @param individualId
	 * @return
	 * @throws ResourceException
	 */
	private boolean detectMdevSettings(final MDevId mDevId, final List<Monitor> monitorList, final int individualId) throws ResourceException {

		boolean foundSetting = false;
		// Other ids match no case and report nothing found, so no device is added for them.
		switch (mDevId) {
		case MDEV_ID_ASLM:
		case MDEV_ID_SSM:
		case MDEV_ID_LXPLUS:
		case MDEV_ID_LS100:
			foundSetting = detectSMFitSupportSensorSetting(mDevId, monitorList);
			break;
		case MDEV_ID_CA210:
		case MDEV_ID_MAVOSPOT2:
		case MDEV_ID_LXCAN:
		case MDEV_ID_SWING_SENSOR_G2:
		case MDEV_ID_CDMON:
		case MDEV_ID_CDLUX:
		case MDEV_ID_UX2:
		case MDEV_ID_CHROMA5:
		case MDEV_ID_BUILTIN_SWING_SENSOR_G1:
		case MDEV_ID_X2LIGHT:
			foundSetting = detectLibMDDllSensorSetting(mDevId, individualId);
			break;
		case MDEV_ID_INTEGRATED_FRONT_SENSOR:
		case MDEV_ID_BIO_METAL_SENSOR:
			foundSetting = detectIntegratedFrontSensorSetting(monitorList, mDevId);
			break;
		default:
			break;

		}
		return foundSetting;
	}

	private MeasurementDeviceSetting getMdevSetting(final MDevId mDevId, List<Monitor> monitorList) {
		// Lazily created, so the serial-port probe reuses one setting for every port it tries
		// within a type scan.
		if (mdevSetting == null) {
			createMdevSetting(mDevId.getMDevSettingClass(), mDevId, monitorList);
		}
		return mdevSetting;
	}

	/**
	 * Setting Class のインスタンスから測定機器を設定する
	 * 
	 * @param monitorList
	 * @return
	 */
	private MeasurementDevice getMeasurementDevice(final List<Monitor> monitorList) {
		if (mdevSetting.getDevice() != null) {
			MeasurementDevice measurementDevice = (MeasurementDevice) mdevSetting.getDevice();
			// Only LibMD devices are opened and validated here; other devices are returned without
			// further checks.
			if (measurementDevice instanceof AbstractLibMDDevice) {
				try {
					if (!((AbstractLibMDDevice) measurementDevice).doOpen()) {
						return null;
					}
					// A built-in G1 sensor is kept only if some checked monitor reports the same
					// serial number; otherwise the opened device is cleaned up and dropped.
					if (measurementDevice instanceof BuiltInSwingSensorG1 && isNoConnectedBuiltInSwingSensorG1(monitorList, measurementDevice.getSerialNumberString())) {
						measurementDevice.cleanUp();
						return null;
					}
					if (!measurementDevice.checkConnection()) {
						// Only CA210 is cleaned up after a failed check; other LibMD devices are
						// returned as null with no cleanup.
						if (measurementDevice instanceof CA210) {
							measurementDevice.cleanUp();
						}
						return null;
					}
				} catch (ResourceException e) {
					System.err.println(e.getMessage());
					return null;
				}
			}

			measurementDevice.setMonitorTechnology(MonitorTechnology.LCD);
			measurementDevice.setMonitorColorType(ColorType.COLOR);
			// Called for its effect on the device; the returned modes are discarded.
			measurementDevice.getSupportedDistanceModes();
			return measurementDevice;
		} else {
			return null;
		}
	}

	private List<MonitorSetting> getMonitorSettingList(List<Monitor> monitorList) {
		List<MonitorSetting> monitorSettings = new ArrayList<MonitorSetting>();
		for (Monitor monitor : monitorList) {
			monitorSettings.add(monitor.getDeviceSetting());
		}
		return monitorSettings;
	}

	private boolean isNoConnectedBuiltInSwingSensorG1(List<Monitor> monitorList, String serialNumber) {
		// Starts as "not connected" and flips only on an exact serial match. A null serial or an
		// empty monitor list therefore leaves the result true.
		boolean result = true;
		if (serialNumber == null) {
			return true;
		}
		for (Monitor monitor : monitorList) {
			try {
				if (monitor != null && monitor.hasRegister(RegisterIdent.NANAO_SENSOR_SN)) {
					// The register bytes are turned into a String with the platform default
					// charset before comparing.
					String serialFromMonitor = new String(monitor.getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_SENSOR_SN).getValue());
					if (serialNumber.equals(serialFromMonitor)) {
						result = false;
						break;
					}
				}
			} catch (ResourceException e) {
				// A monitor whose register read fails is skipped, and the loop goes on to the next
				// one.
				System.err.println("The specified monitor object may be invalid.");
			}
		}
		
		return result;
	}

	/**
	 * 接続されているMDevをmeasurementDeviceListに格納します。
	 * 
	 * @param mDevId
	 *            MDevId Enum
	 * @param monitorList
	 *            接続されているMonitor Object List
	 * @throws ResourceException
	 */
	private void setMDevList(final MDevId mDevId, List<Monitor> monitorList) throws ResourceException {

		resetMdevSettings();
		List<Monitor> checkedMonitorList = new ArrayList<Monitor>();

		List<Monitor> possibleMonitorList = getPossibleMonitorList(mDevId, monitorList);

		if (possibleMonitorList != null && possibleMonitorList.size() != 0) {
			for (Monitor monitor : possibleMonitorList) {
				// Only monitors that answer now are passed on to detection.
				if (monitor != null && monitor.checkConnection()) {
					checkedMonitorList.add(monitor);
				}
			}
		}

		switch (mDevId) {
		case MDEV_ID_INTEGRATED_FRONT_SENSOR:
		case MDEV_ID_BIO_METAL_SENSOR:
			// Each supporting monitor is scanned on its own with a one-element list, so one device
			// can be added per monitor.
			for (Monitor monitor : checkedMonitorList) {
				if (monitor instanceof NanaoLcd) {
					if (((NanaoLcd) monitor).isIntegratedFrontSensorSupported() || ((NanaoLcd) monitor).isBioMeatalSensorSupported()) {
						List<Monitor> monList = new ArrayList<Monitor>();
						monList.add(monitor);
						addMeasurementDevice(mDevId, monList, 0);
					}
				}
			}
			break;
		case MDEV_ID_SWING_SENSOR_G2:
		case MDEV_ID_BUILTIN_SWING_SENSOR_G1:
			int[] deviceID = new int[1];
			int[] individualID = new int[1];
			// 列挙が終了コードを返すまで接続デバイスを走査する
			for (int index = 0; LibMDDLL.LibMD.MDEnumConnectedDevices(index, deviceID, individualID) != -2147483637; index++) {
				if (mDevId == MDevId.MDEV_ID_SWING_SENSOR_G2) {
					// Enumeration entries are filtered by device id: 9 is taken for G2 and 10 for
					// the built-in G1. Each match is added with its own individual id, so several
					// sensors of one type can be listed.
					if (deviceID[0] == 9) {
						addMeasurementDevice(mDevId, checkedMonitorList, individualID[0]);
					}
				} else {
					if (deviceID[0] == 10) {
						addMeasurementDevice(mDevId, checkedMonitorList, individualID[0]);
					}
				}
			}
			break;
		default:
			// Every other type is probed once, with individual id 0.
			addMeasurementDevice(mDevId, checkedMonitorList, 0);
		}
	}

	/**
	 * CommSetting を設定して接続確認を行う
	 * 成功時にはdeviceIdを設定する。
	 * 
	 * @param commSetting
	 *            接続確認するポート情報
	 * @return 成功時 True
	 */
	private boolean setSelectedCommSetting(CommSetting commSetting) {
		boolean blConnectSuccess = false;
		if (commSetting != null) {
			// All probes share the current mdevSetting, so each call overwrites the port set by
			// the previous one. A null setting, such as a monitor with no provided port, is
			// reported as not found without touching the device.
			mdevSetting.setCommSetting(commSetting);
			prepareMdev((MeasurementDevice) mdevSetting.getDevice());
			// The connection is checked a second time, after the check and 200 ms pause in
			// prepareMdev.
			if (mdevSetting.getDevice().checkConnection()) {
				try {
					// Name and id are refreshed from the device that answered.
					mdevSetting.resetDeviceName();
					mdevSetting.setDeviceId(mdevSetting.getDevice().getDeviceId());
					blConnectSuccess = true;
				} catch (ResourceException e) {
					LogHelper.error(this, e, "error getting deviceId or deviceName");
					return false;
				}
			} else {
				MeasurementDevice measurementDevice = (MeasurementDevice) mdevSetting.getDevice();
				try {
					// A failed probe closes the port it leased and cleans up the device, so the
					// next port or monitor starts from a closed state.
					Comm comm = measurementDevice.leaseComm();
					if (comm != null) {
						try {
							comm.close();
							measurementDevice.cleanUp();
						} finally {
							measurementDevice.releaseComm(comm);
						}
					}
				} catch (NullPointerException e) {
					System.err.println(e.getClass().getSimpleName() + " occured. May be we're talking to a wrong measurement device: " + e.getMessage());
				} catch (ResourceException e) {
					System.err.println(e.getClass().getSimpleName() + " occured.  " + e.getMessage());
				}
			}
		}
		return blConnectSuccess;
	}

	/**
	 * 測定機器の接続確認を行い、Waitする
	 * 
	 * @param measurementDevice
	 *            測定機器
	 */
	private void prepareMdev(MeasurementDevice measurementDevice) {
		if (measurementDevice != null) {
			measurementDevice.checkConnection();
			// Uses a sleep that cannot be interrupted, so the pause between the two connection
			// checks is not cut short.
			ThreadHelper.uninterruptableSleep(200L);
		}
	}

	/**
	 * 測定機器のポートを閉じる。
	 * 
	 * @param commSetting
	 *            接続されている測定機器のCommSetting
	 * @param mDevId
	 *            MDevId Enum
	 */
	private void closeOpenedPort(CommSetting commSetting, MDevId mDevId) {
		try {
			// Builds a throwaway setting and device for this type, separate from the shared
			// mdevSetting, only to clean the device up.
			MeasurementDeviceSetting mdevSetting = mDevId.getMDevSettingClass().newInstance();
			MeasurementDevice measurementDevice = (MeasurementDevice) mdevSetting.getDevice();
			Comm comm = CommManagerFactory.getCommManager().leaseComm(commSetting);
			// The lease is returned at once, and the Comm obtained is then closed. Any failure is
			// printed and ignored, so closing a spare port never stops the scan.
			CommManagerFactory.getCommManager().releaseComm(comm);
			if (comm != null) {
				comm.close();
				measurementDevice.cleanUp();
			}
		} catch (Exception e) {
			System.err.println(e.getClass().getSimpleName() + " occured.  " + e.getMessage());
		}
	}

	/**
	 * 接続されているMonitorオブジェクトのリストからMDevIdに対応するMonitorリストのみ獲得する。
	 * 
	 * @param mDevId
	 * @param monitorList
	 * @return
	 */
	private List<Monitor> getPossibleMonitorList(final MDevId mDevId, final List<Monitor> monitorList) {
		switch (mDevId) {
		case MDEV_ID_ASLM:
		case MDEV_ID_SSM:
		case MDEV_ID_LXPLUS:
		case MDEV_ID_INTEGRATED_FRONT_SENSOR:
		case MDEV_ID_BIO_METAL_SENSOR:
		case MDEV_ID_BUILTIN_SWING_SENSOR_G1:
			// Only these types may use monitors. The others get a new empty list, so no monitor
			// connection checks or monitor-port fallbacks run for them.
			return monitorList;
		default:
			return new ArrayList<Monitor>();
		}
	}

	/**
	 * 測定機器の状態確認にInterruptがかかっているかどうか
	 * 
	 * @return 繰り返し処理を抜ける場合はTrueを返す。
	 */
	private boolean needInterrupt() {
		// Both flags must be set: only a connection check that a foreground scan has asked to stop
		// returns true here.
		if (checkingConnection && interrupt) {
			return true;
		} else {
			return false;
		}
	}
}
