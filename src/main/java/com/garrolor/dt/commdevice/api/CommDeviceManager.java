package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.lang.Filter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * This is a holder for objects with {@link CommDevice} interface implemented and their
 * {@link CommDeviceSetting}s.
 *
 * @param <COMMDEVICE> the CommDevice implementation class maintained by the respective CommDeviceManager
 * @param <COMMDEVICESETTING> the CommDeviceSetting implementation class maintained by the respective CommDeviceManager
 */
public interface CommDeviceManager<COMMDEVICE extends CommDevice<?>, COMMDEVICESETTING extends CommDeviceSetting> {

  /**
   * Returns the list of blacklisted {@link CommDeviceSetting} classes.
   *
   * @return the blacklisted {@link CommDeviceSetting} classes
   */
  List<Class<? extends COMMDEVICESETTING>> getBlacklist();

  /**
   * Returns a list with all available {@link CommDevice} instances of classes that aren't blacklisted.
   * The returned list is ordered according to the implementation's order.
   * <hr>
   * <ul>
   * <li>This is more or less the same method as {@link #getDeviceList(List)} with only an empty list of {@link Filter}s is passed.</li>
   * </ul>
   *
   * @return the list of {@link CommDevice} instances (which are not contained in the current blacklist)
   *
   * @see #getSelectedDevice()
   */
  List<COMMDEVICE> getDeviceList();

  /**
   * Returns the list of devices of a particular device class.
   *
   * @param deviceClass          the device class
   * @return List of devices.
   */
  <T extends COMMDEVICE> List<T> getDeviceList(Class<T> deviceClass);

  /**
   * Returns the list of devices of a particular device class which are accepted by all given filters.
   *
   * @param deviceClass          the device class
   * @param filters the list of filters to be applied to the resulting list
   * @return List of devices.
   */
  public <T extends COMMDEVICE> List<T> getDeviceList(Class<T> deviceClass, List<Filter<T>> filters);

  /**
   * Returns a list with all available {@link CommDevice} instances of classes that aren't blacklisted.
   * The returned list is ordered according to the implementation's order.
   * <hr>
   * See {@link #getDeviceList()} as well.
   *
   * @param filters The list of {@link Filter}s to be applied to the resulting list.
   *
   * @return The list of {@link CommDevice} instances (which are not contained in the current blacklist).
   *
   * @see #getSelectedDevice()
   */
  public List<COMMDEVICE> getDeviceList(List<Filter<COMMDEVICE>> filters);

  /**
   * Returns a map with all {@link CommDevice} instances (of classes that aren't blacklisted).
   *
   * @return a map with all {@link CommDevice} instances (of classes that aren't blacklisted)
   */
  public Map<Long, COMMDEVICE> getDeviceMap();

  /**
   * Returns a mapping of the devices of a particular device class by their IDs.
   *
   * @param deviceClass          the device class
   * @return a map with all {@link CommDevice} instances assignable to the given class.
   */
  public <T extends COMMDEVICE> Map<Long, T> getDeviceMap(Class<T> deviceClass);

  /**
   * Returns the classes of {@link CommDeviceSetting}s known by this manager.
   *
   * @param ignoreBlacklist {@code true} if blacklisted classes should be included as well
   * @param checkAvailability {@code true} if classes that aren't available shouldn't be included.
   *
   * @return the classes of {@link CommDeviceSetting}s known by this manager
   */
  public List<Class<? extends COMMDEVICESETTING>> getKnownDeviceClasses(boolean ignoreBlacklist, boolean checkAvailability);

  /**
   * Returns the {@link CommDevice} that has been set via {@link #selectDevice(CommDevice)} before.
   * <hr>
   * If NO {@link CommDevice} has been set before, this method returns the first element (if any) of the ordered device list.
   * The method returns {@code null} if no {@link CommDevice} element at all is available.
   * 
   * @return the selected device (either the first entry of the list or the previously set one) or {@code null} if no {@link CommDevice} element at all is available
   */
  public COMMDEVICE getSelectedDevice();

  /**
   * Returns a list with all available {@link CommDeviceSetting}.
   *
   * @return the list of {@link CommDeviceSetting} instances
   */
  public List<COMMDEVICESETTING> getSettings();

  /**
   * Returns the list of {@link CommDeviceSetting}s of a particular class.
   *
   * @param deviceSettingClass the {@link CommDeviceSetting} implementation class
   * 
   * @return list of settings.
   */
  public <T extends COMMDEVICESETTING> List<T> getSettings(Class<T> deviceSettingClass);

  /**
   * Tests if any of the devices in the system is currently using the port separately provided
   * in given device settings.
   *
   * @param deviceSetting the {@link CommDeviceSetting} to be checked
   * @return {@code true} if provided port from specified settings is used by any of devices in devices' collection
   */
  public boolean isProvidedPortUsed(CommDeviceSetting deviceSetting);

  /**
   * Merges all given {@link CommDeviceSetting} objects and returns the resulting {@link CommDeviceSetting}s.
   *
   * @param deviceSettings set of settings to be merged
   * @return Set of merged settings exactly the same size as deviceSettings, but containing new object references.
   */
  public <T extends COMMDEVICESETTING> List<T> merge(Collection<T> deviceSettings) throws IllegalStateException, IllegalArgumentException;

  /**
   * Merges the given {@link CommDeviceSetting} object and returns it.
   *
   * @param deviceSetting the {@link CommDeviceSetting} to be merged
   *
   * @return the merged {@link CommDeviceSetting}
   */
  public <T extends COMMDEVICESETTING> T merge(T deviceSetting) throws IllegalArgumentException, IllegalStateException;

  /**
   * Removes the specified {@link CommDeviceSetting} objects.
   *
   * @param deviceSettings the {@link CommDeviceSetting} objects to be removed
   *
   * @return the number of deleted database entries
   */
  public int remove(Collection<? extends COMMDEVICESETTING> deviceSettings);

  /**
   * Removes the specified {@link CommDeviceSetting}.
   *
   * @param deviceSetting the {@link CommDeviceSetting} to be removed
   *
   * @return the number of deleted database entries
   */
  public int remove(COMMDEVICESETTING deviceSetting);

  /**
   * Removes all currently specified {@link CommDeviceSetting} objects.
   *
   * @return the number of deleted database entries
   */
  public int removeAll();

  /**
   * Removes all currently specified {@link CommDeviceSetting} objects of the specified class.
   *
   * @param deviceSettingBaseClass the implementation class to be affected
   *
   * @return the number of deleted database entries
   */
  public int removeAll(Class<? extends COMMDEVICESETTING> deviceSettingBaseClass);

  /**
   * Replaces the currently stored {@link CommDeviceSetting} objects with the specified ones.
   *
   * @param deviceSettings the {@link CommDeviceSetting} objects to be stored from now on
   *
   * @return the list of merged {@link CommDeviceSetting} objects contained in the given list
   */
  public List<COMMDEVICESETTING> replaceAll(Collection<COMMDEVICESETTING> deviceSettings);

  /**
   * Sets the given {@link CommDevice} as the (selected) active device which is returned by the {@link #getSelectedDevice()} method.
   *
   * @param commDevice the {@link CommDevice} to be used as new active device
   *
   * @return the {@link CommDevice} returned by the service
   */
  public COMMDEVICE selectDevice(COMMDEVICE commDevice);

  /**
   * Sets the {@link CommDevice} with the specified {@link CommDeviceSetting} ID as the (selected) active device which is returned by the {@link #getSelectedDevice()} method.
   *
   * @param deviceSettingId the ID of the {@link CommDeviceSetting} which should be used as new active device
   *
   * @return the {@link CommDevice} returned by the service
   *
   * @throws NoSuchElementException if no matching {@link CommDevice} exists
   * @throws IllegalArgumentException if the argument is invalid
   */
  public COMMDEVICE selectDevice(Long deviceSettingId) throws NoSuchElementException, IllegalArgumentException;

}
