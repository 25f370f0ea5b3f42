/*
 * Manages measurement devices on top of the generic comm device manager. It offers a fixed set of
 * known device setting classes, filters them through a role-based blacklist, and pushes the
 * current monitor technology and color type into each device it adapts. start must be called to
 * run the base start-up and register five event listeners. After that, monitor events update the
 * stored technology and color type, and a login rebuilds the blacklist, rechecks the device and
 * fetches the selection. A change of selected device raises an event telling whether a front
 * sensor is selected, and each announced measurement provider is wrapped in a temporary front
 * sensor setting. getInstance lazily creates one shared instance.
 */
package com.garrolor.dt.mdev.manager;

import com.garrolor.dt.commdevice.api.AbstractCommDeviceManager;
import com.garrolor.dt.commdevice.api.SelectedCommDeviceChangedEvent;
import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.event.LoggedInEvent;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.FrontSensorMeasurementDeviceSelectionChangedEvent;
import com.garrolor.dt.commons.measurement.LuminanceValueMeasurementProvider;
import com.garrolor.dt.commons.measurement.MeasurementProviderAvailableEvent;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorColorTypeChangedEvent;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.monitor.MonitorTechnologyChangedEvent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.user.User;
import com.garrolor.dt.commons.user.UserRight;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.frontsensor.FrontSensorMeasurementDevice;
import com.garrolor.dt.mdev.frontsensor.FrontSensorMeasurementDeviceSetting;
import com.garrolor.dt.mdev.minolta.ls100.LS100Setting;
import com.garrolor.dt.mdev.minolta.ls100.LS100TwoWaySetting;
import com.garrolor.dt.mdev.sequel.alsm.ASLMSetting;
import com.garrolor.dt.mdev.sequel.dummy.DummySequelSetting;
import com.garrolor.dt.mdev.sequel.slm.SLMSetting;
import com.garrolor.dt.mdev.sequel.uslm.USLMSetting;
import com.garrolor.dt.mdev.welli.eizodt.SpotmeterSetting;
import com.garrolor.dt.mdev.welli.lxplus.LXPlusSetting;
import com.garrolor.mdev.libmddll.minolta.CA210Setting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

public class MeasurementDeviceManagerBean 
                    extends AbstractCommDeviceManager<MeasurementDevice, MeasurementDeviceSetting> 
		    implements MeasurementDeviceManager {
    
    /**
     * Singleton instance of the <code>MeasurementDeviceManagerBean</code>.
     */ 
    private static MeasurementDeviceManager measurementDeviceManager;
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Null until getBlacklist or initializeBlacklist creates it; before the first login event,
     * getBlacklist yields an empty list, so nothing is filtered.
     */
    private List<Class<? extends MeasurementDeviceSetting>> blacklistedSettingClasses;
    
    private final EventListener<SelectedCommDeviceChangedEvent> commDeviceChangedEventListener =
	new EventListener<SelectedCommDeviceChangedEvent>() {
        public void onEventFired(SelectedCommDeviceChangedEvent event) {
	    // Selections of devices that are not measurement devices raise nothing. Otherwise the new
	    // event carries true for a front sensor device and false for any other measurement device.
	    if (event.getCommDevice() instanceof MeasurementDevice) {
		boolean frontSensorMDevSelected =
		    event.getCommDevice() instanceof FrontSensorMeasurementDevice;
		EventManagerBean.instance().raiseEvent(
		    new FrontSensorMeasurementDeviceSelectionChangedEvent(frontSensorMDevSelected));
	    }
        }
    };
    
    /**
     * The blacklist is rebuilt first so that the following device check and selection see the
     * rights of the user who just logged in.
     */
    private final EventListener<LoggedInEvent> loggedInListener = new EventListener<LoggedInEvent>() {
        public void onEventFired(LoggedInEvent event) {
            
            // -> Update the blacklist since the current permission set could be changed.
            initializeBlacklist();
            
            // -> Check whether the device could be refused.
            checkDeviceValidity();
            
            // -> Get selected measurement device.
            // -> Device type can be restricted.
            getSelectedDevice();
            
        }
    };
    
    private final EventListener<MeasurementProviderAvailableEvent> measurementProviderAvailableEventListener =
	new EventListener<MeasurementProviderAvailableEvent>() {
	    public void onEventFired(MeasurementProviderAvailableEvent event) {
		// Each announcement adds one temporary front sensor setting; failures are only logged
		// inside addFrontSensorMeasurementDevice.
		addFrontSensorMeasurementDevice(event.getMeasurementProvider());
	    }
    };
    
    /**
     * The current color type for which the device is configured.
     */
    private ColorType monitorColorType;
    
    private final EventListener<MonitorColorTypeChangedEvent> monitorColorTypeChangedListener =
	new EventListener<MonitorColorTypeChangedEvent>() {
	    public void onEventFired(MonitorColorTypeChangedEvent event) {
		onMonitorColorTypeChanged(event.getMonitorColorType());
	    }
    };
  
    
    
    private final EventListener<MonitorTechnologyChangedEvent> monitorTechnologyChangedListener =
	new EventListener<MonitorTechnologyChangedEvent>() {
	    public void onEventFired(MonitorTechnologyChangedEvent event) {
		onMonitorTechnologyChanged(event.getMonitorTechnology());
	    }
    };
    
    /**
     * The current monitor technology for which the device is configured. 
     */
    private MonitorTechnology monitorTechnology;
    
    
    /**
     * Returns the singleton instance.
     * @return The singleton instance.
     */
    public static synchronized MeasurementDeviceManager getInstance() {
        // Synchronized, so concurrent first calls create a single instance; the public constructor
        // can still create further instances outside this accessor.
        if (measurementDeviceManager == null) {
            measurementDeviceManager = new MeasurementDeviceManagerBean();
        }
        return measurementDeviceManager;
    }

    
    /**
     * Constructs a new measurement device manager bean.
     */
    public MeasurementDeviceManagerBean() {
        super(MeasurementDevice.class, MeasurementDeviceSetting.class);
    }
    
    @Override
    public final List<Class<? extends MeasurementDeviceSetting>> getBlacklist() {
        if (blacklistedSettingClasses == null) {
            blacklistedSettingClasses = new ArrayList<Class<? extends MeasurementDeviceSetting>>();
        }
        return blacklistedSettingClasses;
    }

    @Override
    public final List<Class<? extends MeasurementDeviceSetting>> getKnownDeviceClasses(boolean distinctDevices, boolean applyBlacklist) {
    
	// Built anew on each call. With distinctDevices=true it holds the five common classes plus
	// ASLM, USLM and SLM (eight in all); with false it holds the five plus DummySequelSetting
	// (six). With applyBlacklist, the blacklisted classes are removed, so a user with neither
	// PRODUCTION nor MASTER gets no CA210, LS100, LS100TwoWay or LXPlus.
	List<Class<? extends MeasurementDeviceSetting>> mdevSettingClasses = new ArrayList<Class<? extends MeasurementDeviceSetting>>();
	
	mdevSettingClasses.add(LXPlusSetting.class);
	mdevSettingClasses.add(SpotmeterSetting.class);
        mdevSettingClasses.add(CA210Setting.class);
	mdevSettingClasses.add(LS100Setting.class);
	mdevSettingClasses.add(LS100TwoWaySetting.class);
	
	
	if (distinctDevices) {
	    
            mdevSettingClasses.add(ASLMSetting.class);
            mdevSettingClasses.add(USLMSetting.class);
            mdevSettingClasses.add(SLMSetting.class);
	}
        else {
            mdevSettingClasses.add(DummySequelSetting.class);
        }
	
	if (applyBlacklist) {
	    return CollectionHelper.getDifferenceList(mdevSettingClasses, getBlacklist());
	}
	else {
	    return mdevSettingClasses;
	}

    }

    
    @Override
    public final MeasurementDevice getMeasurementDevice() {
        return getSelectedDevice();
    }
    
    
    @Override
    public final MeasurementDevice getMeasurementDeviceById(Long id) throws NoSuchElementException {
        return super.getDevice(id);
    }
    
    
    @Override
    public final void start() {
        
        // The base start-up runs before any listener is registered, so events raised during it do
        // not reach these listeners.
        onStart();
        
	// -> Listen to events that notify the monitor technology and color type change.
	EventManagerBean.instance().addEventListener(MonitorTechnologyChangedEvent.class, monitorTechnologyChangedListener);
	EventManagerBean.instance().addEventListener(MonitorColorTypeChangedEvent.class, monitorColorTypeChangedListener);
	EventManagerBean.instance().addEventListener(LoggedInEvent.class, loggedInListener);
	EventManagerBean.instance().addEventListener(SelectedCommDeviceChangedEvent.class, commDeviceChangedEventListener);
	EventManagerBean.instance().addEventListener(MeasurementProviderAvailableEvent.class, measurementProviderAvailableEventListener);
	
    }

    @Override
    protected final void adaptDevice(MeasurementDevice device) {
                
        // Null devices are skipped. A missing technology or color type is logged and replaced with
        // LCD or GRAYSCALE. The default is stored in the field, so later devices get it without
        // another warning until a monitor event replaces it.
        if (device != null) {
    
            if (this.monitorTechnology == null) {
                LogHelper.warn(MeasurementDeviceManagerBean.class, "this.monitorTechnology == null");
                monitorTechnology = MonitorTechnology.LCD; // -> No specific technology selected per default.
            }
            
            if (this.monitorColorType == null) {
                LogHelper.warn(MeasurementDeviceManagerBean.class, "this.monitorColorType == null");
                monitorColorType = ColorType.GRAYSCALE;
            }
            
            device.setMonitorTechnology(monitorTechnology);
            device.setMonitorColorType(monitorColorType);
            
        }


        
    }
    
    @Override
    protected final Comparator<MeasurementDevice> getDeviceComparator() {
        // A null comparator means no custom device ordering is supplied to the base class.
        return null;
    }
    
    /**
     * @param measurementProvider A measurement provider.
     */
    private void addFrontSensorMeasurementDevice(LuminanceValueMeasurementProvider measurementProvider) {
	try {
	    // The setting's device is asked for its id, which the setting then takes as its own before
	    // its name is reset. The setting is then registered as temporary with the comm device
	    // manager service. A ResourceException in any of these steps is logged, and the provider
	    // is not added.
	    FrontSensorMeasurementDeviceSetting setting = new FrontSensorMeasurementDeviceSetting(measurementProvider);
	
	    setting.setDeviceId( setting.getDevice().getDeviceId());
	    setting.resetDeviceName();
	    
	    getCommDeviceManagerService().setTemporaryCommDeviceSetting(setting);
	}
	catch (ResourceException e) {
	    LogHelper.error(this, "Could not add the FrontSensorMeasurementDevice because a communitcation error occured.\n%s", e);
	}
    }
    
    
    private void initializeBlacklist() {
        
        // Rebuilt from scratch on each login, so entries from a previous user do not remain; a
        // user with both the PRODUCTION and MASTER roles ends up with an empty blacklist.
        blacklistedSettingClasses = new ArrayList<Class<? extends MeasurementDeviceSetting>>();
        
        // -> Remove CA210 and LS100 devices if not Production role logged in.
        if (!User.hasCurrentlyRole(UserRight.PRODUCTION)) {
            blacklistedSettingClasses.add(CA210Setting.class);
	    blacklistedSettingClasses.add(LS100Setting.class);
	    blacklistedSettingClasses.add(LS100TwoWaySetting.class);
        }
        
        // -> Remove LXPlus if not Master role logged in.
        if (!User.hasCurrentlyRole(UserRight.MASTER)  ) {
            blacklistedSettingClasses.add(LXPlusSetting.class);
        }


    }

    
    private void onMonitorColorTypeChanged(ColorType newMonitorColorType) {
        // Null is rejected, so the field stays non-null once set; the new value reaches devices
        // only when adaptDevice next runs.
        Verify.notNull("newMonitorColorType", newMonitorColorType);
        this.monitorColorType = newMonitorColorType;
    }

    
    private void onMonitorTechnologyChanged(MonitorTechnology newMonitorTechnology) {
        // Null is rejected; as with the color type, devices that are already adapted are not
        // updated here.
        Verify.notNull("newMonitorTechnology", newMonitorTechnology);
        this.monitorTechnology = newMonitorTechnology;
    }



}
