/*
 * Data access for CommDeviceSetting entities keyed by Long, built on a host-dependent generic DAO
 * base. The finders pass JPQL strings with a %s placeholder to doGetResultList together with the
 * entity class. merge is overridden so that a changed physical port first deletes the stored
 * CommSetting and then lets the base merge write the new state.
 */
package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.dao.AbstractHostDependentDAOBean;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.dao.QueryParameter;
import com.garrolor.dt.commons.dao.UntypedDAO;

import java.util.ArrayList;
import java.util.List;

public class CommDeviceSettingDAOBean extends AbstractHostDependentDAOBean<CommDeviceSetting, Long> implements CommDeviceSettingDAO {

	private static final long serialVersionUID = 1L;

	@Deprecated
	public CommDeviceSettingDAOBean() {
		// Passes a null UntypedDAO to the base constructor.
		this(null);
	}

	public CommDeviceSettingDAOBean(UntypedDAO untypedDAO) {
		super(CommDeviceSetting.class, untypedDAO);
	}

	/**
	 * Obtains the registered CommDeviceSettingDAO through DAOFactory rather than constructing this
	 * bean.
	 */
	public static CommDeviceSettingDAO instance() throws NullPointerException {
		return DAOFactory.getDAO(CommDeviceSettingDAO.class);
	}
	
	/**
	 * Matches on the port name of the linked commSetting, so the result holds every device setting
	 * bound to that port.
	 */
	public final List<CommDeviceSetting> findByCommPortName(String portName) {
		return super.doGetResultList(
				CommDeviceSetting.class, 
				"SELECT s FROM %s AS s WHERE s.commSetting.portName=:portName", 
				CommDeviceSetting.class, 
				new QueryParameter("portName", portName));
	}
	
	
	@Override
	public final List<CommDeviceSetting> findProvidedSerialPortUsers(CommDeviceSetting setting) {
		CommSetting providedSerialPortSetting = setting.getProvidedCommPortSetting();
		// A setting that provides no port has no users, so an empty mutable list is returned
		// without querying.
		if (providedSerialPortSetting == null) {
			return new ArrayList<CommDeviceSetting>();
		}
		// The subquery collects ProvidedSerialPortSetting ids whose provider is this setting's own
		// key, not the provided setting's key.
		return doGetResultList(
				CommDeviceSetting.class, 
				"SELECT s FROM %s AS s WHERE s.commSetting.id IN ( SELECT e.id FROM ProvidedSerialPortSetting AS e WHERE e.portProviderSetting.id=:settingId )", 
				CommDeviceSetting.class, 
				new QueryParameter("settingId", setting.primaryKey()));
	}
	

	@Override
	public final <TYPE extends CommDeviceSetting> TYPE merge(TYPE deviceSetting) {
		// If the device setting exists on the database and its physical port has changed,
		// the old CommSetting is removed before the setting is merged.
		if (deviceSetting.primaryKey() != null) {
			// The stored copy is looked up by the runtime class, so subclasses resolve to their
			// own table.
			CommDeviceSetting storedDeviceSetting = findByPrimaryKey(deviceSetting.getClass(), deviceSetting.primaryKey());
			if (storedDeviceSetting != null) {
				CommSetting storedCommSetting = storedDeviceSetting.getCommSetting();
				if (storedCommSetting != null) {
					// Both settings must carry a CommSetting with a physical port id here. For
					// example, stored port A against incoming port B removes the old CommSetting
					// row.
					if (!storedCommSetting.getPhysicalPortId().equals(deviceSetting.getCommSetting().getPhysicalPortId())) {
						super.doRemove(storedCommSetting);
					}
				}
			}
		}
		// Settings without a primary key skip the port check and go straight to the base merge.
		return super.merge(deviceSetting);
	}
	
	
}
