package com.garrolor.dt.commdevice.api;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.persistence.TransactionRequiredException;

/**
 * Service providing CRUD operations for {@link CommDeviceSetting}s and access to the {@link CommDevice}s.
 */
public interface CommDeviceManagerService {

  /**
   * Returns the {@link CommDevice} object with the specified {@code settingId} attribute.
   *
   * @param <T> the {@link CommDevice} subtype to be returned
   * @param commDeviceBaseClass the {@link CommDevice} implementation class (subtype) to be searched
   * @param settingId the ID of the {@link CommDeviceSetting} object used to identify the corresponding {@link CommDevice}
   * @return the {@link CommDevice} object with the specified {@code settingId} attribute
   * @throws NoSuchElementException if an unknown ID is specified
   */
  public <T extends CommDevice<?>> T getDevice(Class<T> commDeviceBaseClass, Long settingId) throws NoSuchElementException;

  /**
   * Retrieves a list of objects that implement the given {@link CommDevice} interface.
   *
   * @param commDeviceBaseClass the {@link CommDevice} interface to be implemented by devices in the returned list
   * @param comparator the {@link Comparator} used to sort the list, may be {@code null}
   * @return the list of {@link CommDevice} objects
   */
  public <T extends CommDevice<?>> List<T> getDeviceList(Class<T> commDeviceBaseClass, Comparator<T> comparator);

  /**
   * Retrieves a mapping of objects that implement the given {@link CommDevice} interface by their IDs.
   *
   * @param commDeviceBaseClass the {@link CommDevice} interface to be implemented by devices in the returned map
   * @return the map with the {@link CommDevice} objects by referenced ID
   */
  public <T extends CommDevice<?>> Map<Long, T> getDeviceMap(Class<T> commDeviceBaseClass);

  /**
   * Get currently selected {@link CommDevice}.
   *
   * @param commDeviceBaseClass the base class of the {@link CommDevice} objects to be selected
   * @return the {@link CommDevice} object whose class is the base class or a sub class of the given one
   */
  public <T extends CommDevice<?>> T getSelectedDevice(Class<T> commDeviceBaseClass);

  /**
   * Retrieves a list of currently stored {@link CommDeviceSetting}s of the specified class.
   *
   * @param commDeviceSettingBaseClass the {@link CommDeviceSetting} implementation class to be searched
   * @return the list of {@link CommDeviceSetting} objects
   */
  public <T extends CommDeviceSetting> List<T> getSettings(Class<T> commDeviceSettingBaseClass);

  /**
   * Tests if the service is in <i>online mode</i>.
   *
   * @return <code>true</code> if the service is in online mode.
   */
  public boolean isOnlineMode();

  /**
   * Tests if any of the currently active devices uses the port that's provided with given settings object.
   *
   * @param deviceSetting the settings to be checked
   * @return <code>true</code> if it's known that any of devices is using that port, or <code>false</code> if port is not used.
   */
  public boolean isProvidedPortOfSettingUsed(CommDeviceSetting deviceSetting);

  /**
   * Merges all given {@link CommDeviceSetting}s and returns the resulting objects.
   *
   * @param deviceSettings list of objects to be merged
   *
   * @return Merged objects exactly the same size as deviceSettings, but containing new object references.
   *
   * @throws IllegalArgumentException If one passing parameter is invalid.
   * @throws IllegalStateException If an error occurred resulting in JPA being unable to fulfill the request.
   * @throws TransactionRequiredException If a lock mode that requires an active transaction is used but none exists.
   */
  public <T extends CommDeviceSetting> List<T> merge(Collection<T> deviceSettings) throws IllegalStateException, IllegalArgumentException, TransactionRequiredException;

  /**
   * Merges a {@link CommDeviceSetting} and returns the resulting object.
   *
   * @param deviceSetting the object to be merged
   *
   * @return the merged object
   *
   * @throws IllegalArgumentException If one passing parameter is invalid.
   * @throws IllegalStateException If an error occurred resulting in JPA being unable to fulfill the request.
   * @throws TransactionRequiredException If a lock mode that requires an active transaction is used but none exists.
   */
  public <T extends CommDeviceSetting> T merge(T deviceSetting) throws IllegalArgumentException, IllegalStateException, TransactionRequiredException;
  
  /**
   * This method performs actions that are needed if a device's identity string changes.
   */
  public void onDeviceIdChanged(CommDevice<?> definition);

  /**
   * Deletes a list of {@link CommDeviceSetting}s from the database.
   *
   * @param deviceSettings list that will be deleted
   *
   * @return number of deleted database entries
   */
  public int remove(Collection<? extends CommDeviceSetting> deviceSettings);

  /**
   * Deletes a {@link CommDeviceSetting} from the database.
   *
   * @return number of deleted database entries
   */
  public int remove(CommDeviceSetting deviceSetting);

  /**
   * Deletes all {@link CommDeviceSetting} objects of the specified class.
   *
   * @param commDeviceSettingBaseClass The {@link CommDeviceSetting} implementation class to be removed.
   *
   * @return The number of deleted database entries.
   */
  public int removeAll(Class<? extends CommDeviceSetting> commDeviceSettingBaseClass);

  /**
   * Replaces all {@link CommDeviceSetting} objects of the specified class by the given objects.
   *
   * @param commDeviceSettingBaseClass the {@link CommDeviceSetting} implementation class to be replaced
   * @param commDeviceSettings the {@link CommDeviceSetting} objects to become persisted
   * @return the persisted {@link CommDeviceSetting}s
   */
  public <T extends CommDeviceSetting> List<T> replaceAll(Class<T> commDeviceSettingBaseClass, Collection<T> commDeviceSettings);

  /**
   * Changes the reference to the selected {@link CommDevice} by the given one.
   *
   * @param commDeviceBaseClass the {@link CommDevice} implementation class to be searched
   * @param commDevice the {@link CommDevice} to be selected
   * @return the selected {@link CommDevice}
   *
   * @throws IllegalArgumentException If the argument is invalid.
   */
  public <T extends CommDevice<?>> T selectDevice(Class<T> commDeviceBaseClass, T commDevice) throws IllegalArgumentException;

  /**
   * Changes the reference to the selected {@link CommDevice} by the given setting ID.
   *
   * @param commDeviceBaseClass the {@link CommDevice} implementation class to be searched
   * @param settingId The ID of the {@link CommDeviceSetting} of the {@link CommDevice} to be selected.
   * @return the selected {@link CommDevice}
   *
   * @throws NoSuchElementException If no device with the given ID exists at the moment.
   * @throws IllegalArgumentException If the argument is invalid.
   */
  public <T extends CommDevice<?>> T selectDevice(Class<T> commDeviceBaseClass, Long settingId) throws NoSuchElementException, IllegalArgumentException;

  /**
   * Sets the specified setting as temporary selected device setting value.
   *
   * @param commDeviceSetting the {@link CommDeviceSetting} to be stored temporarily
   */
  public void setTemporaryCommDeviceSetting(CommDeviceSetting commDeviceSetting);

  /**
   * Starts the subsystem.
   */
  public void start();

  /**
   * Stops the subsystem.
   */
  public void stop();

}
