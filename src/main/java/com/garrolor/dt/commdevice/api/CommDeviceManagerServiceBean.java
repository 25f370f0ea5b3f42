package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.comm.api.CascadingProvidedPortSetting;
import com.garrolor.dt.comm.serialport.CascadingProvidedSerialPortSetting;
import com.garrolor.dt.commons.dao.EntityEvent;
import com.garrolor.dt.commons.dao.EntityMetaData;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.event.LoggedInEvent;
import com.garrolor.dt.commons.event.LoggedOutEvent;
import com.garrolor.dt.commons.event.OverviewPageEnteredEvent;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.lang.InetAddressUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.persistence.TransactionRequiredException;

/**
 * The default implementation of the {@link CommDeviceManagerService}
 */
public class CommDeviceManagerServiceBean implements CommDeviceManagerService {

	private static CommDeviceManagerService instance;

	private CommDeviceSettingMap commDeviceSettingMap;

	private DatabaseMode databaseMode;

	/**
	 * Listens to database mode change events.
	 */
	private final EventListener<DatabaseModeChangeEvent> databaseModeChangeEventListener = new EventListener<DatabaseModeChangeEvent>() {

		@Override
		public void onEventFired(final DatabaseModeChangeEvent event) {

			// A repeated event for the mode already in force is ignored, so it cannot trigger a
			// second synchronization.
			if (getDatabaseMode().equals(event.getDatabaseMode())) {
				return;
			}

			// The mode is stored before synchronizing because fillCommDeviceSettingMap only reads
			// from the DAO while isOnlineMode() is true. Reversing these steps would leave the map
			// empty after a DATABASE sync.
			setDatabaseMode(event.getDatabaseMode());

			// Only a switch to ONLINE synchronizes, using the source carried by the event. Any
			// other mode is just recorded.
			if (event.getDatabaseMode().equals(DatabaseMode.ONLINE)) {
				synchronize(event.getSyncSource());
			}
		}
	};

	/**
	 * Listens if an entity will be removed to remove corresponding configuration
	 * entity mapping from CommDeviceSettingMap.
	 */
	private final EventListener<EntityEvent> entityEventListener = new EventListener<EntityEvent>() {
		@Override
		public void onEventFired(final EntityEvent event) {
			// Reacts only before removal, so the map drops the setting before the entity is gone
			// from storage.
			if (event.getType() != EntityEvent.Type.PRE_REMOVE) {
				return;
			}
			if (event.getEntity() instanceof CommDeviceSetting) {
				commDeviceSettingMap.remove((CommDeviceSetting) event.getEntity());
			}
		}
	};

	/**
	 * Filters out all dependent entities.
	 */
	private Filter<CommDeviceSetting> entityFilter;

	/**
	 * Listens to logged in event to set the comm device manager into online
	 * mode.
	 */
	private final EventListener<LoggedInEvent> loggedInEventListener = new EventListener<LoggedInEvent>() {
		@Override
		public void onEventFired(final LoggedInEvent event) {
			setOnlineMode();
		}
	};

	/**
	 * Listens to logged out event to set the comm device manager into online
	 * mode.
	 */
	private final EventListener<LoggedOutEvent> loggedOutEventListener = new EventListener<LoggedOutEvent>() {
		@Override
		public void onEventFired(final LoggedOutEvent event) {
			setOnlineMode();
		}
	};

	/**
	 * Listens to event if overview page is entered to set the comm device
	 * manager into online mode.
	 */
	private final EventListener<OverviewPageEnteredEvent> overviewPageEnteredEventListener = new EventListener<OverviewPageEnteredEvent>() {
		@Override
		public void onEventFired(final OverviewPageEnteredEvent event) {
			setOnlineMode();
		}
	};

	/**
	 * default constructor<br>
	 * use {@code instance()} to get the singleton instance of this service
	 */
	public CommDeviceManagerServiceBean() {
	}

	/**
	 * Gets the singleton instance of the comm device manager.
	 * 
	 * @return the comm device manager
	 */
	public static CommDeviceManagerService instance() {
		if (instance == null) {
			instance = new CommDeviceManagerServiceBean();
		}

		return instance;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends CommDevice<?>> T getDevice(final Class<T> commDeviceClass, final Long settingId) throws NoSuchElementException {
		final Map<Long, T> deviceMap = getDeviceMap(commDeviceClass);

		if (!deviceMap.containsKey(settingId)) {
			throw new NoSuchElementException("There is no device of type " + commDeviceClass.getName() + " with id " + settingId);
		}

		return deviceMap.get(settingId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends CommDevice<?>> List<T> getDeviceList(final Class<T> commDeviceBaseClass, final Comparator<T> comparator) {
		// A copy, so sorting does not touch the map and callers may change the list. A null
		// comparator keeps the map's iteration order.
		final List<T> list = new ArrayList<T>((Collection<? extends T>) getDeviceMap(commDeviceBaseClass).values());

		if (comparator != null) {
			Collections.sort(list, comparator);
		}

		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final <T extends CommDevice<?>> Map<Long, T> getDeviceMap(final Class<T> commDeviceBaseClass) {
		return getCommDeviceSettingMap().getDeviceMap(commDeviceBaseClass);
	}

	@Override
	public final <T extends CommDevice<?>> T getSelectedDevice(final Class<T> commDeviceBaseClass) {
		return getCommDeviceSettingMap().getSelectedDevice(commDeviceBaseClass);
	}

	@Override
	public final <T extends CommDeviceSetting> List<T> getSettings(final Class<T> commDeviceSettingBaseClass) {
		return getCommDeviceSettingMap().getBySettingBaseClass(commDeviceSettingBaseClass);
	}

	@Override
	public final boolean isOnlineMode() {
		return getDatabaseMode().equals(DatabaseMode.ONLINE);
	}

	@Override
	public final boolean isProvidedPortOfSettingUsed(final CommDeviceSetting setting) {
		// A setting counts as used as soon as any other setting depends on it.
		if (findDependentSettings(setting).size() > 0) {
			return true;
		}

		return false;
	}

	@Override
	public final <T extends CommDeviceSetting> List<T> merge(final Collection<T> deviceSettings) throws IllegalStateException, IllegalArgumentException,
	TransactionRequiredException {
		// Devices are cleaned up once before the batch. Each setting is merged without refilling
		// or an event, and both happen once afterwards.
		cleanUpDevices();

		final List<T> resultList = new ArrayList<T>();

		for (final T deviceSetting : deviceSettings) {
			resultList.add(merge(deviceSetting, false));
		}

		fillCommDeviceSettingMap();
		raiseConfiguredDevicesChangedEvent();

		return resultList;
	}

	@Override
	public final <T extends CommDeviceSetting> T merge(final T deviceSetting) throws IllegalArgumentException, IllegalStateException,
	TransactionRequiredException {
		return merge(deviceSetting, true);
	}

	@Override
	public final void onDeviceIdChanged(final CommDevice<?> device) {
		final CommDeviceSetting setting = device.getDeviceSetting();

		try {
			setting.setDeviceId(device.getDeviceId());
			// Only a setting already held in the map is merged. Otherwise the new device ID is
			// kept on the setting object alone.
			if (getCommDeviceSettingMap().get(setting.primaryKey()) != null) {
				merge(setting);
			}
		} catch (final ResourceException e) {
			throw new WrappedRuntimeException("Exception when getting deviceID from device " + device, e);
		}
	}

	@Override
	public final int remove(final Collection<? extends CommDeviceSetting> settings) {
		int removed = 0;
		for (final CommDeviceSetting setting : settings) {
			removed += remove(setting);
		}
		return removed;
	}

	@Override
	public final int remove(final CommDeviceSetting setting) {
		Verify.notNull("setting", setting);

		int removed = 0;

		// First of all we have to delete all settings that do depend on that
		// setting
		for (final CommDeviceSetting dependentSetting : findDependentSettings(setting)) {
			// Recursive, so the count includes every level of dependents. For example, a provider
			// with two dependents that have no dependents of their own returns 3.
			removed += remove(dependentSetting);
		}

		// This check and the next are independent. A comm setting matching both removes and counts
		// a provider in each branch.
		if (setting.getCommSetting() instanceof CascadingProvidedSerialPortSetting) {
			final CascadingProvidedSerialPortSetting commSetting = (CascadingProvidedSerialPortSetting) setting.getCommSetting();

			// Begin removal of provided serial port setting provider setting
			// (One level deeper)
			doRemove(commSetting.doGetPortProviderSetting());
			removed++;
		}

		if (setting.getCommSetting() instanceof CascadingProvidedPortSetting) {
			final CascadingProvidedPortSetting commSetting = (CascadingProvidedPortSetting) setting.getCommSetting();

			doRemove(commSetting.getPortProviderSetting());
			removed++;
		}

		doRemove(setting);
		removed++;

		return removed;
	}

	@Override
	public final int removeAll(final Class<? extends CommDeviceSetting> commDeviceSettingBaseClass) {
		// remove() raises no event, so one event follows all removals.
		final int count = remove(getSettings(commDeviceSettingBaseClass));
		raiseConfiguredDevicesChangedEvent();
		return count;
	}

	@Override
	public final <T extends CommDeviceSetting> List<T> replaceAll(final Class<T> commDeviceSettingBaseClass,
			final Collection<T> settings) throws IllegalStateException, IllegalArgumentException,
			TransactionRequiredException {
		final List<T> entitiesToRemove = getCommDeviceSettingMap().getBySettingBaseClass(commDeviceSettingBaseClass);

		/*
		 * Remove all old CommDeviceSettings of this type that are still in new
		 * list - they should not be removed
		 */
		Iterator<T> iter = entitiesToRemove.iterator();
		while (iter.hasNext()) {
			// Matching relies on CommDeviceSetting equality as used by settings.contains.
			if (settings.contains(iter.next())) {
				iter.remove();
			}
		}

		/* Now remove what was left in removal list */
		for (final CommDeviceSetting commDeviceSetting : entitiesToRemove) {
			remove(commDeviceSetting);
		}

		// The map always gets the new settings. The database of this host is only replaced while
		// online, and only with persistent, non-dependent settings.
		getCommDeviceSettingMap().replace(commDeviceSettingBaseClass, settings);

		if (isOnlineMode()) {
			getCommDeviceSettingDAO().replaceByLocalhost(commDeviceSettingBaseClass, getPersistentSettings(settings),
					new Filter<T>() {
				@Override
				public boolean accept(final T e) {
					final EntityMetaData annotation = e.getClass().getAnnotation(
							EntityMetaData.class);
					if ((annotation != null) && annotation.dependentEntity()) {
						return false;
					}
					return true;
				}
			});
		}
		// The result is read back from the map after replacement, not taken from the argument.
		final List<T> resultList = getCommDeviceSettingMap().getBySettingBaseClass(commDeviceSettingBaseClass);
		raiseConfiguredDevicesChangedEvent();

		return resultList;
	}

	@Override
	public final <T extends CommDevice<?>> T selectDevice(final Class<T> commDeviceBaseClass, final Long settingId)
			throws NoSuchElementException, IllegalArgumentException {
		// Unlike the overload taking a device, this one raises no SelectedCommDeviceChangedEvent.
		final T changedDevice = getCommDeviceSettingMap().selectDevice(commDeviceBaseClass, settingId);

		return changedDevice;
	}

	@Override
	public final <T extends CommDevice<?>> T selectDevice(final Class<T> commDeviceBaseClass, final T device)
			throws IllegalArgumentException {
		final T t = getCommDeviceSettingMap().selectDevice(commDeviceBaseClass, device);
		EventManagerBean.instance().raiseEvent(new SelectedCommDeviceChangedEvent(t));
		return t;
	}

	@Override
	public final void setTemporaryCommDeviceSetting(final CommDeviceSetting deviceSetting) {
		// A setting already in the map is left untouched and not replaced.
		if (!getCommDeviceSettingMap().contains(deviceSetting)) {
			getCommDeviceSettingMap().put(deviceSetting);
		}
	}

	@Override
	public final void start() {
		// Listeners are registered here; stop() only cleans up devices and registers nothing off.
		EventManagerBean.instance().addEventListener(EntityEvent.class, entityEventListener);
		EventManagerBean.instance().addEventListener(DatabaseModeChangeEvent.class, databaseModeChangeEventListener);
		EventManagerBean.instance().addEventListener(LoggedInEvent.class, loggedInEventListener);
		EventManagerBean.instance().addEventListener(LoggedOutEvent.class, loggedOutEventListener);
		EventManagerBean.instance().addEventListener(OverviewPageEnteredEvent.class, overviewPageEnteredEventListener);
	}

	@Override
	public final void stop() {
		cleanUpDevices();
	}

	/**
	 * Cleans up all registered comm devices.
	 */
	private void cleanUpDevices() {
		for (final CommDevice<?> commDevice : getDeviceList(CommDevice.class, null)) {
			try {
				// Failures are logged per device, so one failing device does not stop cleanup of
				// the rest.
				commDevice.cleanUp();
			} catch (final ResourceException e) {
				LogHelper.error(this, e, "cleanUp failed for commDevice %s", commDevice.getDeviceName());
			}
		}
	}

	/**
	 * Removes {@link CommDeviceSetting} from storage (depending on current
	 * connection mode) and from local map
	 * 
	 * @param setting
	 *            the setting to remove
	 */
	private void doRemove(final CommDeviceSetting setting) {
		// Reset CommDevice / close COMM connection
		setting.resetCommDevice();

		// The device is released first in every mode. Offline or for non-persistent settings only
		// the map is changed.
		if (isOnlineMode() && isPersistentEntity(setting)) {
			getCommDeviceSettingDAO().remove(setting);
		}

		getCommDeviceSettingMap().remove(setting);
	}

	/**
	 * Initializes the communication device setting map.
	 */
	private void fillCommDeviceSettingMap() {
		// Goes through the lazy getter, so the map exists before the field is read. Offline the
		// map is left as it is.
		Verify.notNull("commDeviceSettingMap", getCommDeviceSettingMap());
		if (isOnlineMode()) {
			commDeviceSettingMap.put(getCommDeviceSettingDAO().findByHostName(CommDeviceSetting.class,
					InetAddressUtils.getLocalHostName(), getEntityFilter()));
		}
	}

	/**
	 * Finds {@link CommDeviceSetting}s that depend on the specified setting.
	 * 
	 * @param setting
	 *            the provider comm. device setting - most probably a serial port
	 *            adapter
	 * @return the list of devices which does use the provider or an empty list
	 *         if no devices are using it.
	 */
	private List<CommDeviceSetting> findDependentSettings(final CommDeviceSetting setting) {
		final List<CommDeviceSetting> result = new ArrayList<CommDeviceSetting>();

		final List<CommDeviceSetting> deviceList = getSettings(CommDeviceSetting.class);
		for (final CommDeviceSetting commDeviceSetting : deviceList) {
			// The setting itself is skipped so it is never listed as its own dependent. Otherwise
			// remove() would recurse into the same setting.
			if (commDeviceSetting.equals(setting)) {
				continue;
			}

			if (commDeviceSetting.isDependingOn(setting)) {
				result.add(commDeviceSetting);
				continue;
			}
		}
		return result;
	}

	/**
	 * Convenience method to get the communcation device DAO.
	 * 
	 * @return the comm device DAO instance
	 */
	private CommDeviceSettingDAO getCommDeviceSettingDAO() {
		return CommDeviceSettingDAOBean.instance();
	}

	/**
	 * Lazy getter for {@link CommDeviceSettingMap}.
	 * 
	 * @return settingMap
	 */
	private CommDeviceSettingMap getCommDeviceSettingMap() {
		if (commDeviceSettingMap == null) {
			commDeviceSettingMap = new CommDeviceSettingMap();
		}
		return commDeviceSettingMap;
	}

	/**
	 * Gets the current active database mode.
	 * 
	 * @return the current database mode
	 */
	private DatabaseMode getDatabaseMode() {
		if (databaseMode == null) {
			// Without any mode change event the manager counts as online.
			databaseMode = DatabaseMode.ONLINE;
		}
		return databaseMode;
	}

	/**
	 * Gets an entity filter that does filter out all dependent entities.
	 * 
	 * @return an entity filter that filter out all dependent entities.
	 */
	private Filter<CommDeviceSetting> getEntityFilter() {
		if (entityFilter == null) {
			entityFilter = new Filter<CommDeviceSetting>() {
				@Override
				public boolean accept(final CommDeviceSetting e) {
					final EntityMetaData annotation = e.getClass().getAnnotation(
							EntityMetaData.class);
					if ((annotation != null) && annotation.dependentEntity()) {
						return false;
					}
					return true;
				}
			};
		}
		return entityFilter;
	}

	/**
	 * Filters the specified entities list to only return entities which are
	 * persistent.
	 * 
	 * @param entities
	 *            A collection containing entities to filter
	 * @return Returns all entities annotated with {@link EntityMetaData} using
	 *         {@link EntityMetaData#persistentEntity()} as accept criteria.
	 *         Entities that are not annotated with {@link EntityMetaData} are
	 *         accepted as well
	 */
	private <T> Collection<T> getPersistentSettings(final Collection<T> entities) {
		final Collection<T> persistentSettings = new ArrayList<T>();
		for (final T setting : entities) {
			if (isPersistentEntity(setting)) {
				persistentSettings.add(setting);
			}
		}
		return persistentSettings;
	}

	/**
	 * Tests if given entity is persistent (see {@link EntityMetaData}).
	 * 
	 * @param entity
	 *            The entity to test
	 * @return Returns <code>false</code> if entity has annotation
	 *         {@link EntityMetaData} with property
	 *         {@link EntityMetaData#persistentEntity()} set to
	 *         <code>false</code>, otherwise <code>true</code>.
	 */
	private <T> boolean isPersistentEntity(final T entity) {
		final EntityMetaData annotation = entity.getClass().getAnnotation(EntityMetaData.class);
		// Entities without the annotation count as persistent.
		if ((annotation != null) && !annotation.persistentEntity()) {
			return false;
		}
		return true;
	}

	/**
	 * Merges the comm device setting into local repository and raises event.
	 * 
	 * @param <T>
	 *            the type of the communication device settings
	 * @param deviceSetting
	 *            the device setting which should be merged.
	 * @param raiseEventAndReInitMap
	 *            indicates if the map should be refilled and the event should
	 *            be raised
	 * @return the result setting returned by the DAO.
	 * @throws IllegalStateException
	 *             if the entity manager has been closed.
	 * @throws TransactionRequiredException
	 *             if there is no transaction.
	 */
	@SuppressWarnings("unchecked")
	private <T extends CommDeviceSetting> T merge(final T deviceSetting, final boolean raiseEventAndReInitMap)
			throws IllegalArgumentException, IllegalStateException, TransactionRequiredException {
		// Non-persistent settings are returned as given: not stored, not put in the map, no event
		// raised.
		if (!isPersistentEntity(deviceSetting)) {
			return deviceSetting;
		}

		final T t;
		if (isOnlineMode()) {
			// Online, the DAO result is returned and may be a different instance from the
			// argument. Offline, the argument itself goes into the map.
			t = getCommDeviceSettingDAO().merge(deviceSetting);
		} else {
			getCommDeviceSettingMap().put(deviceSetting);
			t = deviceSetting;
		}

		// When false, the caller must refill the map and raise the event itself.
		if (raiseEventAndReInitMap) {
			// Initialize comm device setting map
			// => e.g. new settings can be added in map
			fillCommDeviceSettingMap();
			raiseConfiguredDevicesChangedEvent();
		}

		return t;
	}

	/**
	 * Raises event {@link ConfiguredCommDevicesChangedEvent}.
	 */
	private void raiseConfiguredDevicesChangedEvent() {
		EventManagerBean.instance().raiseEvent(
				new ConfiguredCommDevicesChangedEvent(getSettings(CommDeviceSetting.class)));
	}

	/**
	 * Sets the current database mode.
	 * 
	 * @param databaseMode
	 *            the current database mode
	 */
	private void setDatabaseMode(final DatabaseMode databaseMode) {
		this.databaseMode = databaseMode;
	}

	/**
	 * Sets the comm device manager into online mode and synchronizes from the
	 * database if it was not online before.
	 */
	private void setOnlineMode() {
		// Resyncs from the database only on a transition into online mode. If already online,
		// nothing happens.
		if (!isOnlineMode()) {
			setDatabaseMode(DatabaseMode.ONLINE);
			synchronize(CommDeviceManagerServiceSyncSource.DATABASE);
		}
	}

	/**
	 * Synchronizes the two data sources. E.g. the source from RDBMS or local
	 * hashmap as source. The map data will replace the entities in RDBMS. The
	 * RDBMS data will be used to fill the local map with data.
	 * 
	 * @param syncSource
	 *            the data source which should be used as master.
	 */
	private void synchronize(final CommDeviceManagerServiceSyncSource syncSource) {
		switch (syncSource) {
			case DATABASE:
				// The map is emptied of all settings before being refilled from the database, so
				// entries missing there are dropped.
				getCommDeviceSettingMap().removeBySettingBaseClass(CommDeviceSetting.class);
				fillCommDeviceSettingMap();
				break;
			case LOCAL_MAP:
				final List<CommDeviceSetting> localSettings = getCommDeviceSettingMap().getBySettingBaseClass(CommDeviceSetting.class);
				// Database rows of this host are replaced by the persistent map settings, then the
				// map is refilled from the database.
				getCommDeviceSettingDAO().replaceByLocalhost(CommDeviceSetting.class, getPersistentSettings(localSettings), getEntityFilter());
				fillCommDeviceSettingMap();
			// LOCAL_MAP falls through to default, which only breaks.
			default:
				break;
		}

		// Raised for every sync source, including the mode-change path.
		raiseConfiguredDevicesChangedEvent();
	}
}
