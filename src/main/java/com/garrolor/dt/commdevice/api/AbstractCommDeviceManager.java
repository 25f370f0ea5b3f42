package com.garrolor.dt.commdevice.api;

import com.garrolor.dt.commons.event.AutodetectionPerformedEvent;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.lang.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.persistence.TransactionRequiredException;

/**
 * Abstract base class for {@link CommDeviceManager} implementations.
 *
 * @param <COMMDEVICE>        the {@link CommDevice} subclass implemented by the respective subclass
 * @param <COMMDEVICESETTING> the {@link CommDeviceSetting} subclass implemented by the respective subclass
 */
public abstract class AbstractCommDeviceManager<COMMDEVICE extends CommDevice<COMMDEVICESETTING>, COMMDEVICESETTING extends CommDeviceSetting>
   implements CommDeviceManager<COMMDEVICE, COMMDEVICESETTING> {

  /**
   * The {@link AutodetectionPerformedEvent} listener instance.
   * <hr>
   * <ul>
   * <li>This {@link EventListener} instance is always set via the {@link #createAutodetectionPerformedListener()} method at construction time.</li>
   * </ul>
   */
  private final EventListener<AutodetectionPerformedEvent> autodetectionPerformedListener;

  /**
   * The base class of {@link CommDevice} objects to be managed by {@link CommDeviceManagerService}.
   * <hr>
   * <ul>
   * <li>This attribute is set by the constructor.</li>
   * </ul>
   * 
   * @see #getDeviceList()
   * @see #getDeviceMap()
   */
  private final Class<COMMDEVICE> commDeviceBaseClass;

  /**
   * The base class of {@link CommDeviceSetting} objects to be managed by {@link CommDeviceManagerService}.
   * <hr>
   * <ul>
   * <li>This attribute is set by the constructor.</li>
   * </ul>
   * 
   * @see #getSettings()
   * @see #removeAll()
   */
  private final Class<COMMDEVICESETTING> commDeviceSettingBaseClass;

  /**
   * The flag used as information to the user if the device reconfiguration is needed.
   * <hr>
   * <ul>
   * <li>This attribute is set by {@link #setDeviceReconfigurationNeeded(boolean)}.</li>
   * </ul>
   *
   * @see #isDeviceReconfigurationNeeded()
   */
  private boolean deviceReconfigurationNeeded;

  /**
   * Creates a new {@link AbstractCommDeviceManager} instance configured for the specified {@link CommDevice} subclass and initializes the {@link EventListener} instance.
   * <hr>
   * <ul>
   * <li>The initialization of the {@link EventListener} instance is performed by the {@link #createAutodetectionPerformedListener()} method.</li>
   * </ul>
   * 
   * @param commDeviceBaseClass the initial value of the corresponding {@code commDeviceBaseClass} attribute
   * @param commDeviceSettingBaseClass the initial value of the corresponding {@code commDeviceSettingBaseClass} attribute
   * 
   * @see #getDeviceList()
   * @see #getDeviceMap()
   */
  protected AbstractCommDeviceManager(Class<COMMDEVICE> commDeviceBaseClass, Class<COMMDEVICESETTING> commDeviceSettingBaseClass) {
    super();

    this.commDeviceBaseClass = commDeviceBaseClass;
    this.commDeviceSettingBaseClass = commDeviceSettingBaseClass;

    // The listener is only created here. It is registered in onStart, so autodetection events do
    // not clear the reconfiguration flag until then.
    this.autodetectionPerformedListener = createAutodetectionPerformedListener();
  }

  @Override
  public final List<COMMDEVICE> getDeviceList() {
    return getCommDeviceManagerService().getDeviceList(commDeviceBaseClass, getDeviceComparator());
  }

  @Override
  public final <T extends COMMDEVICE> List<T> getDeviceList(Class<T> deviceBaseClass) {
    // No comparator is passed, so the order is whatever the service returns, unlike
    // getDeviceList().
    return getCommDeviceManagerService().getDeviceList(deviceBaseClass, null);
  }

  @Override
  public final <T extends COMMDEVICE> List<T> getDeviceList(Class<T> deviceBaseClass, List<Filter<T>> filters) {
    // This class-based list is unsorted. Only the lists for commDeviceBaseClass are sorted with
    // getDeviceComparator.
    List<T> devices = getCommDeviceManagerService().getDeviceList(deviceBaseClass, null);
    devices = applyFilters(devices, filters);

    return devices;
  }

  @Override
  public final List<COMMDEVICE> getDeviceList(List<Filter<COMMDEVICE>> filters) {
    // The list is sorted first and filtered after, so the filtered result keeps the comparator's
    // order.
    List<COMMDEVICE> devices = getCommDeviceManagerService().getDeviceList(commDeviceBaseClass, getDeviceComparator());
    devices = applyFilters(devices, filters);

    return devices;
  }

  @Override
  public final Map<Long, COMMDEVICE> getDeviceMap() {
    return getCommDeviceManagerService().getDeviceMap(commDeviceBaseClass);
  }

  @Override
  public final <T extends COMMDEVICE> Map<Long, T> getDeviceMap(Class<T> deviceBaseClass) {
    return getCommDeviceManagerService().getDeviceMap(deviceBaseClass);
  }

  @Override
  public final COMMDEVICE getSelectedDevice() {
    COMMDEVICE commDevice = getCommDeviceManagerService().getSelectedDevice(commDeviceBaseClass);

    // if no COMMDEVICE has been selected, select the first one (if any):
    if(commDevice == null && getDeviceList().size() > 0) {
      // With no selection yet, the first entry of the sorted list is selected through the service.
      // Later calls then get it back from the service instead of selecting again.
      commDevice = selectDevice(getDeviceList().get(0));
    }

    if(commDevice != null) {
      // adaptDevice runs on every call, not only when a device is first selected, so
      // implementations must tolerate repeated calls on the same device.
      adaptDevice(commDevice);
    }

    return commDevice;
  }

  @Override
  public final List<COMMDEVICESETTING> getSettings() {
    return getCommDeviceManagerService().getSettings(commDeviceSettingBaseClass);
  }

  @Override
  public final <T extends COMMDEVICESETTING> List<T> getSettings(Class<T> deviceSettingBaseClass) {
    return getCommDeviceManagerService().getSettings(deviceSettingBaseClass);
  }

  /**
   * Initializes the manager by determining (and, if needed, selecting) the selected device.
   * 
   * @see #getSelectedDevice()
   */
  public final void init() {
    // This is called only for the side effect of auto-selecting the first device when none is
    // selected. The return value is discarded.
    getSelectedDevice();
  }

  /**
   * Returns {@code true} if the reconfiguration of device or the manager itself is needed.
   * 
   * @return {@code true} the reconfiguration of device or the manager itself is needed.
   */
  public final boolean isDeviceReconfigurationNeeded() {
    return deviceReconfigurationNeeded;
  }

  @Override
  public final boolean isProvidedPortUsed(CommDeviceSetting setting) {
    return getCommDeviceManagerService().isProvidedPortOfSettingUsed(setting);
  }

  @Override
  public final <T extends COMMDEVICESETTING> List<T> merge(Collection<T> deviceSettings) throws IllegalStateException, IllegalArgumentException, TransactionRequiredException {
    return getCommDeviceManagerService().merge(deviceSettings);
  }

  @Override
  public final <T extends COMMDEVICESETTING> T merge(T deviceSetting) throws IllegalArgumentException, IllegalStateException, TransactionRequiredException {
    return getCommDeviceManagerService().merge(deviceSetting);
  }

  @Override
  public final int remove(Collection<? extends COMMDEVICESETTING> settings) {
    return getCommDeviceManagerService().remove(settings);
  }

  @Override
  public final int remove(COMMDEVICESETTING setting) {
    return getCommDeviceManagerService().remove(setting);
  }

  @Override
  public final int removeAll() {
    return getCommDeviceManagerService().removeAll(commDeviceSettingBaseClass);
  }

  @Override
  public final int removeAll(Class<? extends COMMDEVICESETTING> deviceSettingBaseClass) {
    return getCommDeviceManagerService().removeAll(deviceSettingBaseClass);
  }

  @Override
  public final List<COMMDEVICESETTING> replaceAll(Collection<COMMDEVICESETTING> settings) {
    return getCommDeviceManagerService().replaceAll(commDeviceSettingBaseClass, settings);
  }

  @Override
  public final COMMDEVICE selectDevice(COMMDEVICE device) {
    return getCommDeviceManagerService().selectDevice(commDeviceBaseClass, device);
  }

  @Override
  public final COMMDEVICE selectDevice(Long settingId) throws NoSuchElementException, IllegalArgumentException {
    return getCommDeviceManagerService().selectDevice(commDeviceBaseClass, settingId);
  }

  /**
   * Sets the reconfiguration of the device or manager as needed.
   * 
   * @param deviceReconfigurationNeeded {@code true} if the reconfiguration of device or manager itself is needed.
   */
  public final void setDeviceReconfigurationNeeded(boolean deviceReconfigurationNeeded) {
    this.deviceReconfigurationNeeded = deviceReconfigurationNeeded;
  }

  /**
   * Makes the specified {@link CommDevice} ready for use.
   * <hr>
   * This method is invoked by the {@link #getSelectedDevice()} method with the selected device before returning it to the caller.
   * 
   * @param device the {@link CommDevice} to be modified
   */
  protected abstract void adaptDevice(COMMDEVICE device);

  /**
   * Removes all {@link CommDeviceSetting}s whose class is contained in the current blacklist.
   * <hr>
   * If a blacklisted setting is removed, the device reconfiguration is flagged as needed.
   */
  protected final void checkDeviceValidity() {
    // Blacklisted settings are collected first and removed afterwards, so no setting is removed
    // while getSettings is still being iterated.
    List<COMMDEVICESETTING> list = new ArrayList<COMMDEVICESETTING>();
    for(COMMDEVICESETTING commDeviceSetting : getSettings()) {
      // Class membership is checked by exact runtime class. A subclass of a blacklisted class is
      // not matched.
      if(getBlacklist().contains(commDeviceSetting.getClass())) {// blacklisted
        list.add(commDeviceSetting);
      }
    }

    for(COMMDEVICESETTING commDeviceSetting : list) {
      remove(commDeviceSetting);
      // The flag is set only when at least one setting is removed. This method never clears it;
      // only the autodetection listener does.
      setDeviceReconfigurationNeeded(true);
    }
  }

  /**
   * Returns the {@link CommDeviceManagerService} implementation.
   * 
   * @return the {@link CommDeviceManagerService} implementation
   */
  protected final CommDeviceManagerService getCommDeviceManagerService() {
    // The singleton is fetched on every call. Apart from the reconfiguration flag, all device and
    // setting state lives in the service.
    return CommDeviceManagerServiceBean.instance();
  }

  /**
   * Returns the {@link CommDevice} object with the specified {@code settingId} attribute.
   * <hr>
   * This method delegates to the {@link CommDeviceManagerService#getDevice(Class, Long)} method.
   * 
   * @param settingId the ID of the {@link CommDeviceSetting} object used to identify the corresponding {@link CommDevice}
   * @return the {@link CommDevice} object with the specified {@code settingId} attribute
   * @throws NoSuchElementException if an unknown ID is specified
   */
  protected final COMMDEVICE getDevice(Long settingId) throws NoSuchElementException {
    return getCommDeviceManagerService().getDevice(commDeviceBaseClass, settingId);
  }

  /**
   * Returns the {@link Comparator} instance to be used to sort the {@link CommDevice} list.
   * <hr>
   * This method is used by the {@link #getDeviceList()} and {@link #getDeviceList(List)} methods.
   * 
   * @return the {@link Comparator} instance to be used to sort the {@link CommDevice} list
   * 
   * @see #getDeviceList()
   */
  protected abstract Comparator<COMMDEVICE> getDeviceComparator();

  /**
   * Enables the {@link AutodetectionPerformedEvent} processing by registering the listener.
   * 
   * @see #init()
   */
  protected final void onStart() {
    // Until this runs, AutodetectionPerformedEvent does not reset deviceReconfigurationNeeded.
    EventManagerBean.instance().addEventListener(AutodetectionPerformedEvent.class, autodetectionPerformedListener);
  }

  /**
   * Applies the given list of {@link Filter}s to the list of {@link CommDevice}s and returns the filtered list.
   * 
   * @param devices the list of {@link CommDevice}s
   * @param filters the list of {@link Filter}s which are applied to the list of {@link CommDevice}s
   * @return the filtered list (each element of the list accepts ALL filters)
   */
  private <T extends COMMDEVICE> List<T> applyFilters(List<T> devices, List<Filter<T>> filters) {
    // For null or empty filters the input list itself is returned, not a copy.
    if(filters != null && !filters.isEmpty()) {
      List<T> filteredList = new LinkedList<T>();

      for(T commDevice : devices) {
        boolean accept = true;

        for(Filter<T> filter : filters) {
          // A device must pass every filter. The first rejecting filter ends the check, and later
          // filters are not evaluated for that device.
          if(!filter.accept(commDevice)) {
            accept = false;
            break;
          }
        }

        if(accept) {
          filteredList.add(commDevice);
        }
      }

      // This is a new list in the input order. Index access on it costs linear time.
      return filteredList;
    }

    return devices;
  }

  /**
   * Creates and returns the {@link EventListener} instance to be invoked if autodetection of devices has occured.
   * 
   * @return the AutodetectionPerformedEvent listener
   */
  private EventListener<AutodetectionPerformedEvent> createAutodetectionPerformedListener() {
    return new EventListener<AutodetectionPerformedEvent>() {
      /**
       * Clears the device reconfiguration flag after autodetection has been performed.
       */
      @Override
      public void onEventFired(AutodetectionPerformedEvent event) {
        // The flag is cleared on any autodetection event, whatever the event carries.
        setDeviceReconfigurationNeeded(false);
      }
    };
  }

}
