/*
 * In-memory registry of comm device settings keyed by their primary key, plus one selected setting
 * id per device base class. put and replace fill settingMap. selectDevice records a selection and
 * raises SelectedCommDeviceChangedEvent through EventManagerBean. remove and
 * removeBySettingBaseClass reset each setting's device, drop it, and clear any selection pointing
 * at it, so a selection never outlives its setting through these paths. getSelectedDevice resolves
 * the stored id back to the setting's device and checks its type.
 */
package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

class CommDeviceSettingMap {
	
	/**
	 * Deselecting stores null under the class key instead of removing it, so keys stay once a
	 * class has been selected.
	 */
	private final Map<Class<? extends CommDevice<?>>, Long> selectedDeviceMap = new HashMap<Class<? extends CommDevice<?>>, Long>();
	private final Map<Long, CommDeviceSetting> settingMap = new HashMap<Long, CommDeviceSetting>();
	
	
	public CommDeviceSettingMap() {
	}
	
	/**
	 * Each selectDevice call here puts into an existing key, which does not change the HashMap's
	 * structure, so the loop over keySet keeps running. The (Long) null cast picks the Long
	 * overload, which falls through to the device overload and raises an event with a null device.
	 */
	public final void deselectDevice(Long id) throws NullPointerException {
		Verify.notNull("id", id);
		for (Class<? extends CommDevice<?>> deviceBaseClass : selectedDeviceMap.keySet()) {
			Long settingId = selectedDeviceMap.get(deviceBaseClass);
			if (id.equals(settingId)) {
				selectDevice(deviceBaseClass, (Long) null);
			}
		}
	}
	
	/**
	 * Compares device ids rather than primary keys, so a different setting for the same device
	 * counts as contained.
	 */
	public final boolean contains(CommDeviceSetting commDeviceSetting) {
		for (CommDeviceSetting setting : settingMap.values()) {
			if (setting.getDeviceId().equals(commDeviceSetting.getDeviceId())) {
				return true;
			}
		}
		return false;
	}

	public CommDeviceSetting get(Long id) {
		return settingMap.get(id);
	}
	
	/**
	 * Tests the setting's device class, not the setting class, and returns a new list that is
	 * empty when nothing matches.
	 */
	public List<CommDeviceSetting> getByDeviceBaseClass(Class<? extends CommDevice<?>> commDeviceBaseClass) {
		Verify.notNull("commDeviceSettingBaseClass", commDeviceBaseClass);
		List<CommDeviceSetting> deviceSettingList = new ArrayList<CommDeviceSetting>();
		for (CommDeviceSetting setting : settingMap.values()) {
			if (commDeviceBaseClass.isAssignableFrom(setting.getDeviceClass())) {
				deviceSettingList.add(setting);
			}
		}
		return deviceSettingList;
	}
	
	public <T extends CommDeviceSetting>  List<T> getBySettingBaseClass(Class<T> commDeviceSettingBaseClass) {
		Verify.notNull("commDeviceSettingBaseClass", commDeviceSettingBaseClass);
		List<T> deviceSettingList = new ArrayList<T>();
		for (CommDeviceSetting setting : settingMap.values()) {
			// The unchecked cast below is backed by this runtime class check.
			if (commDeviceSettingBaseClass.isAssignableFrom(setting.getClass())) {
				deviceSettingList.add((T)setting);
			}
		}
		return deviceSettingList;
	}
	
	public final <T extends CommDevice<?>> Map<Long, T> getDeviceMap(Class<T> commDeviceBaseClass) {
		Verify.notNull("commDeviceBaseClass", commDeviceBaseClass);
		List<CommDeviceSetting> settings = getByDeviceBaseClass(commDeviceBaseClass);
		// Keys are setting primary keys, so two settings for one device type give two entries.
		Map<Long, T> deviceMap = new HashMap<Long, T>(settings.size());
		for (CommDeviceSetting setting : settings) {
			deviceMap.put(setting.primaryKey(), (T)setting.getDevice());
		}
		return deviceMap;
	}
	
	
	/**
	 * @throws IllegalArgumentException
	 */
	public <T extends CommDevice<?>> T getSelectedDevice(Class<T> commDeviceBaseClass) {
		Long settingId = selectedDeviceMap.get(commDeviceBaseClass);
		// Returns null when the class has no selection or the selected setting is no longer in
		// settingMap.
		if ((settingId != null) && (get(settingId) != null)) {			
			if (commDeviceBaseClass.isAssignableFrom(get(settingId).getDeviceClass())) {
				if (!settingMap.containsKey(settingId)) {
					LogHelper.warn(this, "The settings settingMap does not contain a setting with id %s. Probably the setting has been removed - Will return null", settingId);
					return null;
				}
				else {
					return (T) get(settingId).getDevice();
				}
			}
			else {
				// Reached when the id stored for this class refers to a device of an unrelated
				// type.
				throw new IllegalArgumentException("The device " + get(settingId).getDeviceClass() + " is not an instance of " + commDeviceBaseClass.getName());
			}
		}
		return null;
	}
	
	/**
	 * El setting es seleccionado o no?
	 */
	public boolean isSelected(Long id) {
		// Scans the selections of every class, and null entries from deselection never equal the
		// non-null id.
		for (Long settingId : selectedDeviceMap.values()) {	
			if (id.equals(settingId)){				
				return true;
			}
		}		
		return false;
	}
	
	public void put(Collection<? extends CommDeviceSetting> settings) {
		for (CommDeviceSetting setting : settings) {
			put(setting);
		}
	}
	
	/**
	 * @throws NullPointerException
	 */
	public void put(CommDeviceSetting setting) throws NullPointerException {
		// A setting whose key is already present replaces the earlier entry.
		Verify.notNull("setting", setting);
		Verify.notNull("setting.getId()", setting.primaryKey());
		settingMap.put(setting.primaryKey(), setting);
	}

	public void remove(CommDeviceSetting setting) {
			
		// resetCommDevice del setting
		setting.resetCommDevice();
		// Saco el setting de la settingMap
		settingMap.remove(setting.primaryKey());
		
		// Deselection runs after the removal, and it raises an event carrying a null device.
		if(isSelected(setting.primaryKey())){
			//si es "selected" hay que sacar esa asociación.
			deselectDevice(setting.primaryKey());
		}						
		
	}
	
	/**
	 * Removes all settings with the particular setting base class and returns the number of removed items.
	 * @param commDeviceSettingBaseClass
	 */
	public int removeBySettingBaseClass(Class<? extends CommDeviceSetting> commDeviceSettingBaseClass) {
		int removed = 0;
		// Removes through the iterator so settingMap can shrink during the scan, and
		// deselectDevice touches only selectedDeviceMap. For example, two matching settings with
		// one selected return 2 and raise a single event.
		Iterator<Long> iter = settingMap.keySet().iterator();
		while (iter.hasNext()) {
			Long id = iter.next();
			CommDeviceSetting setting = settingMap.get(id);				
				
			if (commDeviceSettingBaseClass.isAssignableFrom(setting.getClass())) {
										
				// resetCommDevice del setting
				setting.resetCommDevice();
				// Saco el setting de la settingMap
				iter.remove();
				
				removed++;
				
				if(isSelected(id)){
					//si es "selected" hay que sacar esa asociación.
					deselectDevice(id);
				}				
			}
		}
		return removed;
	}

	public <T extends CommDeviceSetting> void replace(Class<T> commDeviceSettingBaseClass, Collection<T> settings) {
		// Removal runs first so that settings of this class missing from the new collection
		// vanish. Their selections are cleared and are not restored by the put.
		removeBySettingBaseClass(commDeviceSettingBaseClass);
		put(settings);
		
	}

	public <T extends CommDevice> T selectDevice(Class<T> commDeviceBaseClass, Long id) throws NoSuchElementException, IllegalArgumentException {
		// A null id clears the selection for the class.
		if (id == null) {
			return selectDevice(commDeviceBaseClass, (T) null);
		}
		
		CommDeviceSetting setting = get(id);
		if (setting == null) {
			throw new NoSuchElementException("There is no CommDevice with id " + id);
		}			
		if (!commDeviceBaseClass.isAssignableFrom(setting.getDeviceClass())) {
			throw new IllegalArgumentException("The setting " + setting + " is not for type " + commDeviceBaseClass.getName());
		}	
		
		return selectDevice(commDeviceBaseClass, (T)setting.getDevice());
	}

	/**
	 * @throws IllegalArgumentException
	 */
	public final <T extends CommDevice<?>> T selectDevice(Class<T> commDeviceBaseClass, T device) throws IllegalArgumentException {
		Verify.notNull("commDeviceBaseClass", commDeviceBaseClass);
		// This is true both when the class has never been selected and when its entry holds null.
		final boolean previousDeviceWasNull = selectedDeviceMap.get(commDeviceBaseClass) == null;
		if ((device != null) && (!settingMap.containsKey(device.getSettingId()))) {
			throw new IllegalArgumentException("The device " + device + " is not in the list of settings");
		}
		// If the id is already mapped under any base class, nothing changes and no event is
		// raised, so one id is selected under at most one class.
		if ((device == null) || !selectedDeviceMap.containsValue(device.getSettingId())) {
			selectedDeviceMap.put(commDeviceBaseClass, device == null ? null : device.getSettingId());
			// An event is raised on a new selection or on clearing a real one. For example,
			// calling selectDevice(A, null) twice raises only one event.
			if ((device != null) || (!previousDeviceWasNull)) {
				EventManagerBean.instance().raiseEvent(new SelectedCommDeviceChangedEvent(device));
			}
		}
		// Returns the argument even when an existing selection left the map unchanged.
		return device;
	}

	@Override
	public String toString() {
		return String.format("CommDeviceSettingMap[settingMap=%s, selectedDeviceMap=%s]", settingMap, selectedDeviceMap);
	}

}
