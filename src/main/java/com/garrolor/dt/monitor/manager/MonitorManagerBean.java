/*
 * Manages the program's monitors as a single shared instance built on the generic comm device
 * manager. It lists the supported monitor setting classes, filtered by a per-user blacklist,
 * orders monitors by screen index, and finds monitors by physical port and comm type. start() must
 * be called before any of this is wired up: it registers the event listeners and then runs
 * initMonitor. initMonitor resets the operating system gamma ramps, activates each connected
 * monitor's LUT, records the active LUT in the database and may write an asset file. The listeners
 * turn generic device, login and LUT events into monitor-specific events, using the cached last
 * technology and color type to skip repeated announcements.
 */
package com.garrolor.dt.monitor.manager;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.AbstractCommDeviceManager;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commdevice.api.CommDeviceCreatedEvent;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commdevice.api.ConfiguredCommDevicesChangedEvent;
import com.garrolor.dt.commdevice.api.SelectedCommDeviceChangedEvent;
import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.dao.DAOFactory;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.Env;
import com.garrolor.dt.commons.environment.GammaRampException;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.WorkstationProperties;
import com.garrolor.dt.commons.environment.WorkstationPropertiesDAO;
import com.garrolor.dt.commons.environment.WorkstationPropertiesDAOBean;
import com.garrolor.dt.commons.event.EventListener;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.event.LoggedInEvent;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.LuminanceValueMeasurementProvider;
import com.garrolor.dt.commons.measurement.MeasurementProviderAvailableEvent;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorColorTypeChangedEvent;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.monitor.MonitorTechnologyChangedEvent;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.LinearLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutActivationEvent;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.lut.LutState;
import com.garrolor.dt.commons.quality.lut.LutStateDAO;
import com.garrolor.dt.commons.quality.lut.LutStateDAOBean;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.user.User;
import com.garrolor.dt.commons.user.UserRight;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AssetManagementFile;
import com.garrolor.dt.monitor.api.LuminanceCorrectionAccessHelper;
import com.garrolor.dt.monitor.api.LutAccessHelper;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.LutIdentifierDataHelper;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.dummy.DummyDalSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2130x.SMD2130xSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x.SMD21500Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200.SMD19200Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy.DummyHiresLCDSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisFrontSensorMeasurementProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc5515.DSC5515Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ll580w.LL580WSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.scd21310.Scd21310Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21510.Smd21510Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21516.Smd21516Setting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g4.NanaoG4MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5MonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.dummy.DummyCobaltDisplaySetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se161.SE161Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se360.SE360Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361.SE361Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revB.c113.C113Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.dummy.DummyRevEDisplaySetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se215.SE215Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se216.SE216Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se217.SE217Setting;
import com.garrolor.dt.monitor.eizodt.lcd.rtd2486.RealtekMonitorSetting;
import com.garrolor.dt.monitor.offline.OfflineMonitor;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * monitorManager bean
 */
public class MonitorManagerBean extends AbstractCommDeviceManager<Monitor, MonitorSetting> implements MonitorManager {

    /**
     * singleton instance.
     */
    private static MonitorManager monitorManager;

    /**
     * Stays null until getBlacklist creates an empty list or a login rebuilds it through
     * initializeBlacklist; getKnownDeviceClasses consults it only when applyBlacklist is true.
     */
    private List<Class<? extends MonitorSetting>> blacklistedSettingClasses;

    /**
     * Field initializer, so it is built after the superclass constructor returns and before the
     * constructor body runs; it is registered only in start. It initializes created devices that
     * are Monitors, ignores other device kinds and ignores the boolean result of
     * initializeMonitor.
     */
    private final EventListener<CommDeviceCreatedEvent> commDeviceCreatedEventListener = new EventListener<CommDeviceCreatedEvent>() {

        @Override
        public void onEventFired(CommDeviceCreatedEvent event) {
            if (event.getCommDevice() instanceof Monitor) {
                Monitor monitor = (Monitor) event.getCommDevice();
                try {
                    initializeMonitor(monitor);
                } catch (ResourceException e) {
                    // Inside the anonymous class, this is the listener object and not the bean, so
                    // the warning is logged against the listener; a ResourceException ends
                    // initialization of this monitor only.
                    LogHelper.warn(this, e, "Error when initializing monitor.");
                }
            }
        }
    };

    /** {@link ConfiguredCommDevicesChangedEvent} listener */
    private final EventListener<ConfiguredCommDevicesChangedEvent> configuredCommDevicesChangedListener;

    /** {@link LoggedInEvent} listener */
    private final EventListener<LoggedInEvent> loggedInListener;

    /**
     * Turns each LutActivationEvent into a database write of the LUT state for the event's device
     * id.
     */
    private final EventListener<LutActivationEvent> lutActivationListener;

    /** {@link SelectedCommDeviceChangedEvent} listener */
    private final EventListener<SelectedCommDeviceChangedEvent> selectedCommDeviceChangedListener = createSelectedCommDeviceChangedListener();

    /**
     * Last technology and color type announced by raiseSelectedMonitorEvents; both start null, so
     * the first selected monitor with non-null values raises both change events.
     */
    private ColorType monitorColorType;
    private MonitorTechnology monitorTechnology;
    /**
     * Cached by getWorkstationProperties after the first lookup that returns a non-null object.
     */
    private WorkstationProperties workstationProperties;

    /**
     * Constructor
     */
    public MonitorManagerBean() {
        // The two class tokens tell the generic manager which device and setting types it handles.
        super(Monitor.class, MonitorSetting.class);

        // These three listeners are created here, while the other two are field initializers that
        // have already run by this point.
        this.configuredCommDevicesChangedListener = this.createConfiguredCommDevicesChangedListener();
        this.loggedInListener = this.createLoggedInListener();
        this.lutActivationListener = this.createLutActivationListener();
    }

    /**
     * @return singleton instance
     * 
     */
    public static final MonitorManager getInstance() {
        // The first caller constructs the bean and later callers get the same instance;
        // constructing it does not start it, so start must still be called.
        if (monitorManager == null) {
            monitorManager = new MonitorManagerBean();
        }

        return monitorManager;
    }

    /**
     * Creates a LuminanceValueMeasurementProvider for a GX1030 or LaDisPro monitor.
     * 
     * @param monitor
     * @return the front sensor measurement provider, or null for other monitors
     */
    private static LuminanceValueMeasurementProvider createMeasurementProvider(Monitor monitor) {
        // Returns null for every other monitor type, which initializeMeasurementProviders treats
        // as no provider.
        if (!(monitor instanceof GX1030) && !(monitor instanceof LaDisPro)) {
            return null;
        }

        // both monitor kinds are served by the LaDis front sensor implementation
        return new LaDisFrontSensorMeasurementProvider((LaDis) monitor);
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getBlacklist()
     */
    @Override
    public final List<Class<? extends MonitorSetting>> getBlacklist() {
        // Lazily creates an empty list, so callers always receive a non-null, mutable list that is
        // the same object stored in the field until the next login replaces it.
        if (this.blacklistedSettingClasses == null) {
            this.blacklistedSettingClasses = new ArrayList<Class<? extends MonitorSetting>>();
        }
        return this.blacklistedSettingClasses;
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getDeviceComparator()
     */
    @Override
    public final Comparator<Monitor> getDeviceComparator() {
        // A new stateless comparator object is returned on each call.
        return new Comparator<Monitor>() {
            public int compare(Monitor monitor1, Monitor monitor2) {

                // Both monitors are checked with Verify.notNull before their settings are read.
                Verify.notNull("monitor1", monitor1);
                Verify.notNull("monitor2", monitor2);

                ScreenIndex screenIndex1 = monitor1.getDeviceSetting().getScreenIndex();
                ScreenIndex screenIndex2 = monitor2.getDeviceSetting().getScreenIndex();

                // Monitors without a screen index sort after those with one. For example, with A
                // having an index and B none, compare(A, B) returns -1 and compare(B, A) returns
                // 1, so A comes first; two monitors without an index compare equal, and two with
                // indexes follow ScreenIndex.compareTo.
                if (screenIndex1 == null) {
                    if (screenIndex2 == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    if (screenIndex2 == null) {
                        return -1;
                    } else {
                        return screenIndex1.compareTo(screenIndex2);
                    }
                }
            }
        };
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getKnownDeviceClasses(boolean, boolean)
     */
    @Override
    public final List<Class<? extends MonitorSetting>> getKnownDeviceClasses(boolean distinctDevices,
            boolean applyBlacklist) {

        // A new list is built on each call, so callers may modify the result when no blacklist is
        // applied.
        List<Class<? extends MonitorSetting>> monitorSettingClasses = new ArrayList<Class<? extends MonitorSetting>>();

        // These three setting classes are included in both variants.
        monitorSettingClasses.add(SMD19200Setting.class);
        monitorSettingClasses.add(C113Setting.class);
        monitorSettingClasses.add(RealtekMonitorSetting.class);

        // True adds 18 real device setting classes, giving 21 in total; false adds 5 dummy setting
        // classes, giving 8 in total.
        if (distinctDevices) {
            monitorSettingClasses.add(OfflineMonitorSetting.class);
            monitorSettingClasses.add(SE215Setting.class);
            monitorSettingClasses.add(SE216Setting.class);
            monitorSettingClasses.add(SE217Setting.class);
            monitorSettingClasses.add(SMD21500Setting.class);
            monitorSettingClasses.add(SMD2130xSetting.class);
            monitorSettingClasses.add(Smd21516Setting.class);
            monitorSettingClasses.add(Smd21510Setting.class);
            monitorSettingClasses.add(Scd21310Setting.class);
            monitorSettingClasses.add(Scd56800Setting.class);
            monitorSettingClasses.add(LL580WSetting.class);
            monitorSettingClasses.add(GX1030Setting.class);
            monitorSettingClasses.add(SE360Setting.class);
            monitorSettingClasses.add(SE361Setting.class);
            monitorSettingClasses.add(SE161Setting.class);
            monitorSettingClasses.add(DSC5515Setting.class);

            monitorSettingClasses.add(NanaoG4MonitorSetting.class);
            monitorSettingClasses.add(NanaoG5MonitorSetting.class);

        } else {
            monitorSettingClasses.add(DummyDalSetting.class);
            monitorSettingClasses.add(DummyRevEDisplaySetting.class);
            monitorSettingClasses.add(DummyHiresLCDSetting.class);
            monitorSettingClasses.add(DummyCobaltDisplaySetting.class);

            monitorSettingClasses.add(NanaoDummyMonitorSetting.class);
        }

        // The full list and the blacklist go to CollectionHelper.getDifferenceList. The blacklist
        // built at login holds only SE217Setting and Smd21516Setting, which appear only in the
        // distinct list, so with distinctDevices false those entries have nothing to match.
        if (applyBlacklist) {
            return CollectionHelper.getDifferenceList(monitorSettingClasses, this.getBlacklist());
        } else {
            return monitorSettingClasses;
        }
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getMonitorById(java.lang.Long)
     */
    @Override
    public final Monitor getMonitorById(Long id) {
        // Lookup by id is delegated to the generic manager.
        return super.getDevice(id);
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getMonitors()
     */
    @Override
    public final List<Monitor> getMonitors() {
        return this.getDeviceList();
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getMonitorsByPhysicalCommPortIdAndType(java.lang.String,
     *      Class...)
     */
    @Override
    public final Collection<Monitor> getMonitorsByPhysicalCommPortIdAndType(String portName,
            @SuppressWarnings("unchecked") Class<? extends Comm>... commClasses) {
        List<Monitor> matchingMonitors = new ArrayList<Monitor>();

        // Walks the stored settings rather than the device list, and returns the monitor that each
        // matching setting refers to.
        for (MonitorSetting monitorSetting : this.getSettings()) {
            CommSetting commSetting = monitorSetting.getCommSetting();

            // Port ids are compared ignoring case, so "com1" matches "COM1".
            if (commSetting.getPhysicalPortId().equalsIgnoreCase(portName)) {
                for (Class<? extends Comm> commClass : commClasses) {
                    // A setting matches when its comm class equals, or is a subtype of, one of the
                    // requested classes. Passing Comm.class therefore matches every setting on the
                    // port, and passing no classes matches nothing.
                    if (commClass.isAssignableFrom(commSetting.getCommClass())) {
                        matchingMonitors.add(monitorSetting.getMonitor());
                        // Stops at the first matching class so each setting adds its monitor at
                        // most once.
                        break;
                    }
                }
            }
        }

        return matchingMonitors;
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#getSelectedMonitor()
     */
    @Override
    public final Monitor getSelectedMonitor() {
        return this.getSelectedDevice();
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#resetOperatingSystemLookUpTables()
     */
    @Override
    public final void resetOperatingSystemLookUpTables() {

        // Every configured screen gets a linear gamma ramp. Settings that are null, have no screen
        // index, or whose index the platform reports as unavailable are skipped, the last case
        // with an info log.
        for (MonitorSetting setting : this.getSettings()) {
            if (setting == null) {
                continue;
            }

            ScreenIndex screenIndex = setting.getScreenIndex();

            if (screenIndex == null) {
                continue;
            }

            if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
                LogHelper.info(this,
                        "Can't reset operating system LUT on screenIndex %s!",
                        screenIndex.getValue());
                continue;
            }

            DisplayNumber displayNumber = screenIndex.getDisplayNumber();

            // A GammaRampException is logged and the loop moves on, so one failing display does
            // not stop the reset of the others.
            try {
                PlatformFunctions.setGammaRamp(displayNumber,
                        new LinearLookUpTable(new GctFormat(256, GctOutputDepth._16BIT)).calculateGct());
            } catch (GammaRampException e) {
                LogHelper.warn(this, e, "Error when setting liniar LUT to system.");
            }

        }
    }

    /**
     * @see com.garrolor.dt.monitor.manager.MonitorManager#start()
     */
    @Override
    public final void start() {
        // The superclass hook runs first, then the five listeners are registered, and only then
        // does initMonitor run, so registration is complete before any monitor is initialized.
        this.onStart();

        EventManagerBean.instance().addEventListener(SelectedCommDeviceChangedEvent.class,
                this.selectedCommDeviceChangedListener);

        EventManagerBean.instance().addEventListener(ConfiguredCommDevicesChangedEvent.class,
                this.configuredCommDevicesChangedListener);

        EventManagerBean.instance().addEventListener(LoggedInEvent.class, this.loggedInListener);

        EventManagerBean.instance().addEventListener(LutActivationEvent.class, this.lutActivationListener);

        EventManagerBean.instance().addEventListener(CommDeviceCreatedEvent.class, this.commDeviceCreatedEventListener);

        // Besides activating LUTs, initMonitor resets the operating system LUTs and may write the
        // asset management file.
        this.initMonitor();
    }

    /**
     * @see com.garrolor.dt.commdevice.api.AbstractCommDeviceManager#adaptDevice(com.garrolor.dt.commdevice.api.CommDevice)
     */
    @Override
    protected final void adaptDevice(Monitor device) {
        // there is no need to adapt monitors, that's why we do nothing here.
    }

    /**
     * This method creates a {@link EventListener} for {@link ConfiguredCommDevicesChangedEvent}
     * 
     * @return {@link EventListener} for {@link ConfiguredCommDevicesChangedEvent}
     */
    private EventListener<ConfiguredCommDevicesChangedEvent> createConfiguredCommDevicesChangedListener() {
        return new EventListener<ConfiguredCommDevicesChangedEvent>() {
            @Override
            public void onEventFired(ConfiguredCommDevicesChangedEvent event) {
                // Only the settings in the event that are monitor settings are forwarded.
                List<MonitorSetting> monitors = new ArrayList<MonitorSetting>();
                for (CommDeviceSetting commDeviceSetting : event.getChangedCommDeviceSettings()) {
                    if (commDeviceSetting instanceof MonitorSetting) {
                        monitors.add((MonitorSetting) commDeviceSetting);
                    }
                }

                // Raised when at least one monitor setting changed, or when the manager holds no
                // devices. For example, a change affecting only non-monitor devices raises nothing
                // while monitors exist, but raises ConfiguredMonitorsChangedEvent with an empty
                // list when none exist.
                if (monitors.size() > 0 || MonitorManagerBean.this.getDeviceList().size() == 0) {
                    EventManagerBean.instance().raiseEvent(new ConfiguredMonitorsChangedEvent(monitors));
                }
            }
        };

    }

    /**
     * This method creates a {@link EventListener} for {@link LoggedInEvent}
     * 
     * @return {@link EventListener} for {@link LoggedInEvent}
     */
    private EventListener<LoggedInEvent> createLoggedInListener() {
        return new EventListener<LoggedInEvent>() {
            @Override
            public void onEventFired(LoggedInEvent event) {
                // On each login the blacklist is rebuilt for the new user's rights before the
                // superclass validity check runs. The events for the current selection are then
                // raised again; a null selection raises nothing.
                MonitorManagerBean.this.initializeBlacklist();
                MonitorManagerBean.this.checkDeviceValidity();
                MonitorManagerBean.this.raiseSelectedMonitorEvents(MonitorManagerBean.this.getSelectedMonitor());
            }
        };

    }

    /**
     * This methods creates a {@link EventListener} for {@link LutActivationEvent}
     * 
     * @return {@link EventListener} for {@link LutActivationEvent}
     */
    private EventListener<LutActivationEvent> createLutActivationListener() {
        return new EventListener<LutActivationEvent>() {
            @Override
            public void onEventFired(LutActivationEvent event) {
                // An event without a LUT identifier stores a null active LUT number for the
                // device.
                LutNumber lutNumber = null;

                if (event.getLutIdentifier() != null) {
                    lutNumber = event.getLutIdentifier().getLutNumber();
                }

                MonitorManagerBean.this.updateLutStateInDataBase(event.getDeviceId(), lutNumber);
            }
        };

    }

    /**
     * This method creates a {@link EventListener} for {@link SelectedCommDeviceChangedEvent}
     * 
     * @return {@link EventListener} for {@link SelectedCommDeviceChangedEvent}
     */
    private EventListener<SelectedCommDeviceChangedEvent> createSelectedCommDeviceChangedListener() {
        return new EventListener<SelectedCommDeviceChangedEvent>() {
            @Override
            public void onEventFired(SelectedCommDeviceChangedEvent event) {
                CommDevice<?> commDevice = event.getCommDevice();

                // Non-monitor devices are ignored here; for a monitor the selection, technology
                // and color type events are raised.
                if (commDevice instanceof Monitor) {
                    Monitor monitor = (Monitor) commDevice;

                    MonitorManagerBean.this.raiseSelectedMonitorEvents(monitor);
                }

                // A null selection becomes SelectedMonitorChangedEvent(null) only when the manager
                // has no devices at all; with devices present it raises nothing.
                if (commDevice == null) {
                    if (MonitorManagerBean.this.getDeviceList().size() == 0) {
                        EventManagerBean.instance().raiseEvent(new SelectedMonitorChangedEvent(null));
                    }
                }
            }
        };
    }

    /**
     * @return workstationProperties
     */
    private WorkstationProperties getWorkstationProperties() {
        // The DAO is queried by the current host name only while nothing is cached; a null result
        // is not cached, so the next call queries again.
        if (this.workstationProperties == null) {
            WorkstationPropertiesDAO propertiesDAO = DAOFactory.getDAO(WorkstationPropertiesDAO.class);
            this.workstationProperties = propertiesDAO.findByCurrentHostname();
        }
        return this.workstationProperties;
    }

    /**
     * This method initializes the blacklist according to the logged in user
     */
    private void initializeBlacklist() {
        // A fresh list replaces any previous one, so the rights of an earlier user do not carry
        // over. For example, a MASTER user gets an empty blacklist, a PRODUCTION user without
        // MASTER gets only SE217Setting, and a user with neither right gets both classes.
        this.blacklistedSettingClasses = new ArrayList<Class<? extends MonitorSetting>>();

        if (!User.hasCurrentlyRole(UserRight.MASTER)) {
            this.blacklistedSettingClasses.add(SE217Setting.class);
        }

        if (!User.hasCurrentlyOneOfRoles(UserRight.MASTER, UserRight.PRODUCTION)) {
            this.blacklistedSettingClasses.add(Smd21516Setting.class);
        }
    }

    /**
     * Raises MeasurementProviderAvailableEvent only for monitors that createMeasurementProvider
     * supports; for any other monitor it does nothing.
     */
    private void initializeMeasurementProviders(Monitor monitor) {

        LuminanceValueMeasurementProvider measurementProvider = createMeasurementProvider(monitor);

        if (measurementProvider != null) {
            EventManagerBean.instance().raiseEvent(new MeasurementProviderAvailableEvent(measurementProvider));
        }
    }

    /**
     * This method initializes a {@link Monitor}
     * 
     * @param monitor
     *            to be initialized
     * @throws ResourceException
     *             if a device exception occurs
     */
    private boolean initializeMonitor(Monitor monitor) throws ResourceException {
        // Measurement providers are offered for every monitor before the type-specific setup.
        // Returns true after an offline or Nanao initialization and false for any other type,
        // whose only setup is the measurement provider step; exceptions from the type-specific
        // steps propagate to the caller.
        this.initializeMeasurementProviders(monitor);

        if (monitor instanceof OfflineMonitor) {
            this.initOfflineMonitor((OfflineMonitor) monitor);
        } else if (monitor instanceof NanaoLcd) {
            this.initNanaoLcd((NanaoLcd) monitor);
        } else {
            return false;
        }
        return true;
    }

    /**
     * This method initializes the connected hardware {@link Monitor}s: activates their LUTs, creates their pattern
     * generator providers and stores their LUT state.
     */
    private void initMonitor() {
        // Start time of the whole initialization; the elapsed time is logged only when the asset
        // file is written.
        long startMonitors = System.currentTimeMillis();

        // The monitor manager should reset all LUTs of the system when loaded to provide a neutral system state
        this.resetOperatingSystemLookUpTables();

        // Skips offline monitors, monitors whose connection check fails, and monitors whose device
        // id cannot be read. Each later step has its own catch, so a failed LUT activation does
        // not prevent pattern generator creation or the database update.
        for (Monitor monitor : this.getMonitors()) {
            // skip processing if this is not an hardware monitor!
            if (monitor instanceof OfflineMonitor) {
                continue;
            }

            if (!monitor.checkConnection()) {
                LogHelper.info(this, "InitMonitor - CheckConnection failed for Monitor " + monitor.toString());
                continue;
            }

            String deviceId;
            try {
                // The device id is read before any LUT step because the database update below
                // needs it.
                deviceId = monitor.getDeviceId();
            } catch (ResourceException e) {
                LogHelper.warn(this, e, "Error when reading device ID.");
                continue;
            }

            try {
                // Nanao monitors first run their own active LUT identifier check; the active LUT
                // read afterwards is activated only when present.
                if (monitor instanceof NanaoLcd) {
                    NanaoLcd nanaoLcd = (NanaoLcd) monitor;
                    nanaoLcd.checkActiveLutIdentifier();
                }

                LutIdentifier activeLut = LutAccessHelper.getActiveLutIdentifier(monitor);
                if (activeLut != null) {
                    activeLut.activate();
                }
            } catch (ResourceException e) {
                LogHelper.warn(this, e, "Error when activating LUT.");
            }

            // The returned provider is not kept; a ResourceException is logged and the remaining
            // steps still run.
            try {
                // create the PatternGeneratorProvider of the monitor
                monitor.getPatternGeneratorProvider();
            } catch (ResourceException e) {
                LogHelper.warn(this, e, "Error when creating the PatternGeneratorProvider.");
            }

            // Reset the lut state within the database
            try {
                // The active LUT number read from the monitor is written to the database first and
                // then set back on the monitor through setActiveLutNumber, with false as the third
                // argument.
                LutNumber lutNumber = LutAccessHelper.getActiveLutNumber(monitor);
                this.updateLutStateInDataBase(deviceId, lutNumber);

                if (lutNumber != null) {
                    LutAccessHelper.setActiveLutNumber(monitor, lutNumber, false);
                } else {
                    LogHelper.warn(this, "lutNumber shouldn't be null");
                    // With assertions enabled, a null LUT number ends here in an AssertionError
                    // after the warning; with assertions disabled only the warning remains.
                    assert false;
                }
            } catch (ResourceException e) {
                LogHelper.warn(this, e, "Error when re-setting active LUT.");
            }
        }

        // if assetmanagent file option is set, write it.
        if (this.getWorkstationProperties().getAssetFileCreated()) {
            long startAsset = System.currentTimeMillis();

            // The file covers all monitors returned by getMonitors, including offline ones and
            // those skipped in the loop.
            AssetManagementFile.writeFile(this.getMonitors());

            long finish = System.currentTimeMillis();
            // This duration runs from the start of initMonitor to the start of the asset write, so
            // it covers the operating system LUT reset and the monitor loop.
            LogHelper.info(this, "Initializing monitors took %sms.", startAsset - startMonitors);

            LogHelper.info(this, "Writing asset file took %sms.", finish - startAsset);
        }
    }

    private void initNanaoLcd(NanaoLcd monitor) throws ResourceException {
        // A failed connection check returns without an exception, leaving the monitor without
        // storage positions or quality data.
        if (!monitor.checkConnection()) {
            LogHelper.warn(this, "connection check failed - Nanao LCD could not been initialized.");
            return;
        }

        MonitorSetting setting = monitor.getDeviceSetting();

        // Storage positions are collected only when the setting has none yet; an existing list is
        // kept. Each identifier's storage position is narrowed to a byte with byteValue.
        if (((AbstractNanaoMonitorSetting) setting).getAvailableLutStoragePositions() == null) {
            List<Byte> availableLuts = new ArrayList<Byte>();
            for (LutIdentifier lutIdentifier : LutAccessHelper.getLutIdentifiers(monitor)) {
                availableLuts.add(Byte.valueOf(lutIdentifier.getStoragePosition().byteValue()));
            }
            ((AbstractNanaoMonitorSetting) setting).setAvailableLutStoragePositions(availableLuts);
        }

        // Quality data is gathered only for calibratable LUTs, and LUTs without stored data are
        // skipped, so the list handed to the monitor may be empty.
        List<LutQualityData> lutQualityDataList = new ArrayList<LutQualityData>();
        for (LutIdentifier lutIdentifier : LutAccessHelper.getLutIdentifiers(monitor)) {
            if (!lutIdentifier.isCalibratable()) {
                continue;
            }

            LutQualityData data = LutIdentifierDataHelper.getInstance().getLutQualityData(
                    lutIdentifier.getMonitorDeviceId(),
                    lutIdentifier.getLutNumber());
            if (data != null) {
                lutQualityDataList.add(data);
            }
        }
        monitor.addLutQualityDataList(lutQualityDataList);
    }

    private void initOfflineMonitor(OfflineMonitor monitor) throws ResourceException {

        // Looks up the newest CalibrationData for this host and the monitor's device id.
        CalibrationData calibrationData = QualityDataDAOBean.instance().findNewestQualityData(CalibrationData.class,
                Env.getHostname(),
                monitor.getDeviceId());

        if (calibrationData == null) {
            LogHelper.warn(this, "No LutCalibrationData found for %s", monitor);
        } else {
            // The natural response function is chosen for the monitor's current luminance
            // correction state, and the object returned by clone, not drf itself, is set on the
            // monitor.
            DisplayResponseFunction drf = calibrationData.getNaturalResponseFunction(LuminanceCorrectionAccessHelper
                    .getLuminanceCorrectionState(monitor));
            DisplayResponseFunction cloned = drf.clone();

            monitor.setDisplayResponseFunction(cloned);

            // Only the first entry of the quality data list supplies the calibrated gamma model
            // data.
            if (calibrationData.getUnmodifiableLutQualityDataList().size() > 0) {
                monitor.setCalibratedGammaModelData(calibrationData.getUnmodifiableLutQualityDataList().iterator()
                        .next()
                        .getGammaModelData());

                // Reads workstation properties through WorkstationPropertiesDAOBean on each call
                // rather than through the cached getWorkstationProperties value. When loading LUTs
                // at startup is enabled, the handler's first LUT identifier is activated.
                if (WorkstationPropertiesDAOBean.instance().findByCurrentHostname().isLoadLutsOnStartUpEnabled()) {
                    LutHandler lutHandler;

                    try {
                        lutHandler = monitor.getLutHandler();

                        if (lutHandler != null) {
                            assert lutHandler.getLutIdentifiers().get(0) != null;

                            lutHandler.getLutIdentifiers().get(0).activate();
                        } else {
                            LogHelper.warn(this, "No LutHelper available for %s.", monitor);
                        }
                    } catch (ResourceException e) {
                        LogHelper.warn(this, e, "Error when activating LUT.");
                        return;
                    }
                }
            } else {
                LogHelper.warn(this, "No LutCalibrationData found for %s", monitor);
            }
        }
    }

    /**
     * This method raises the event for the selected monitor
     * 
     * @param monitor
     *            selectedMonitor
     */
    private void raiseSelectedMonitorEvents(Monitor monitor) {
        // A null monitor raises nothing. For a non-null monitor the selection event is always
        // raised, while the technology and color type events are raised only when the value
        // differs by reference from the last one announced. For example, selecting two monitors of
        // the same technology in a row raises MonitorTechnologyChangedEvent once.
        if (monitor != null) {
            EventManagerBean.instance().raiseEvent(new SelectedMonitorChangedEvent(monitor.getDeviceSetting()));
            MonitorTechnology newMonitorTechnology = monitor.getMonitorTechnology();
            if (newMonitorTechnology != this.monitorTechnology) {
                this.monitorTechnology = newMonitorTechnology;
                EventManagerBean.instance().raiseEvent(new MonitorTechnologyChangedEvent(this.monitorTechnology));
            }
            ColorType newMonitorColorType = monitor.getMonitorColorType();
            if (newMonitorColorType != this.monitorColorType) {
                this.monitorColorType = newMonitorColorType;
                EventManagerBean.instance().raiseEvent(new MonitorColorTypeChangedEvent(this.monitorColorType));
            }
        }
    }

    /**
     * This method updates the {@link LutState} in the {@link LutStateDAO}
     * 
     * @param monitorDeviceID
     *            the monitorDeviceID
     * @param lutNumber
     *            {@link LutNumber}
     */
    private void updateLutStateInDataBase(String monitorDeviceID, LutNumber lutNumber) {
        // Find or create: an existing state for the device id is updated, otherwise a new LutState
        // is made for it. The LUT number, which may be null, and the current time are set and the
        // object is merged; initMonitor and the LUT activation listener both use this method.
        LutStateDAO lutStatusDAO = LutStateDAOBean.instance();
        LutState lutStatus = lutStatusDAO.findByDeviceId(monitorDeviceID);
        if (lutStatus == null) {
            lutStatus = new LutState();
            lutStatus.setDeviceId(monitorDeviceID);
        }

        lutStatus.setActiveLutNumber(lutNumber);
        lutStatus.setLastModificationTimeStamp(System.currentTimeMillis());

        lutStatusDAO.merge(lutStatus);

    }
}
