package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.dao.HostDependentDAO;

import java.util.List;

/**
 * This interface is extending the host dependent DAO interface specifically for
 * comm device settings and provides methods for the configured communication
 * device settings.
 */
public interface CommDeviceSettingDAO extends HostDependentDAO<CommDeviceSetting, Long> {

	/**
	 * Gets all {@link CommDeviceSetting} entities that does use the same
	 * provider setting.
	 * 
	 * @param providerSetting
	 *            the provider setting. Most probably a serial port adapter
	 *            setting
	 * @return the list of users of the specified adapter
	 */
	public List<CommDeviceSetting> findProvidedSerialPortUsers(CommDeviceSetting providerSetting);
}
