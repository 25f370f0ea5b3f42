/*
 * Drives a monitor over DDC/CI but applies its calibration curve (gct) to the graphics board's
 * gamma ramp for the display, not to the monitor. The constructor reads the capabilities register
 * once and keeps the result, or null if it is unreadable or invalid. The identity getters (device
 * type, manufacturer, colour type, serial number) first try to fill the setting's EDID from the
 * operating system. They then read the values from DdcciMonitorSetting, and createDeviceId hashes
 * those values. Most luminance, backlight and LUT features are fixed or absent here: luminance
 * correction is always DISABLED, depth is 8 bit, and at most one LUT identifier exists.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.GammaRampException;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.NoMatchingDisplayFoundException;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.gammamodels.GammaModel;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LinearLookUpTable;
import com.garrolor.dt.commons.quality.lut.LookUpTable;
import com.garrolor.dt.commons.quality.lut.LutActivationEvent;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.security.MD5Hash;
import com.garrolor.dt.monitor.api.AbstractMonitor;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BusMonitor;
import com.garrolor.dt.monitor.api.BusMonitorSetting;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DisabledScreenMapper;
import com.garrolor.dt.monitor.api.EnableGctException;
import com.garrolor.dt.monitor.api.GraphicBoardStoredLutIdentifier;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterItemGroup;
import com.garrolor.dt.monitor.api.ScreenMapper;
import com.garrolor.dt.monitor.api.ThermalStabilityHelper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * {@link BusMonitor} accessed via DDC/CI, with the gct applied through the
 * graphic board's gamma ramp.
 */
@SuppressWarnings("deprecation")
public final class DdcciMonitor extends AbstractMonitor<GraphicBoardStoredLutIdentifier> implements BusMonitor {

    /**
     * The {@link DdcciCapabilities} of this monitor, or
     * <code>null</code> if no capabilities could be read.
     */
    private final DdcciCapabilities ddcciCapabilities;
    /**
     * Created on first use by getCommAdaptor and reused after that.
     */
    private DdcciCommAdaptor commAdaptor;
    /**
     * Overwritten with the setting's value on every getDeviceType call.
     */
    private String deviceType;
    /**
     * Passed into the LUT identifier built by createLutIdentifiers, so changing it goes through
     * setCalibratedGammaModelData, which resets the cached identifiers.
     */
    private GammaModelData calibratedGammaModelData;
    /**
     * May be null until getDisplayResponseFunctionMap creates it, so read it only through that
     * method. Each entry is keyed by the luminance correction state of its display response
     * function.
     */
    private Map<LuminanceCorrectionState, DisplayResponseFunction> displayResponseFunctionMap;
    /**
     * Created lazily by getThermalStabilityHelper.
     */
    private ThermalStabilityHelper thermalStabilityHelper;

    public DdcciMonitor(MonitorSetting commDeviceSetting) {
        super(commDeviceSetting);
        
        // A local variable collects the result so the final field is assigned exactly once, after
        // every failure path has set it to null.
        DdcciCapabilities ddcciCapabilities = null;
        try {
            // A ResourceException from the register lookup or read, or a ClassCastException from
            // the register's type, is caught below. Either failure leaves the capabilities null.
            DdcciCapabilitiesRegister ddcciRegister = getRegister(
                    DdcciCapabilitiesRegister.class,
                    RegisterIdent.DDCCI_CAPABILITY);
            
            ddcciCapabilities = ddcciRegister.getValue();
            // Invalid capabilities are treated like unreadable ones. As a result,
            // DdcciProtocol.readCapabilityProperties queries the device instead of using them.
            if (!ddcciCapabilities.isValid()) {
                ddcciCapabilities = null;
            }
        } catch (ResourceException e) {
            ddcciCapabilities = null;
            
        } catch (ClassCastException e) {
            ddcciCapabilities = null;
        }
        
        this.ddcciCapabilities = ddcciCapabilities;
    }

    /**
     * Disables correction by writing a linear 256-entry ramp. If that write fails with a
     * FunctionException, the error is only logged, and the active identifier is still marked
     * inactive and the event still raised. Always returns null.
     */
    @Override
    public final LutIdentifier disableGct() throws NoMatchingDisplayFoundException,
            ResourceException {
        try {
            enableGct(new LinearLookUpTable(getGctFormat()));
        } catch (FunctionException e) {
            LogHelper.error(this, e, "error during interpolation of the gct");
        }
        GraphicBoardStoredLutIdentifier activeId = getActiveLutIdentifier();
        
        if (activeId != null) {
            activeId.setActive(false);
        }
        
        // The event carries a null LUT, so listeners learn that no LUT is active on this device.
        EventManagerBean.instance().raiseEvent(new LutActivationEvent(null, getDeviceId()));
        
        return null;
    }

    /**
     * Only logs a warning; getColorDepth stays fixed at 8 bit whatever is requested.
     */
    @Override
    public final void doSetColorDepth(ColorDepth colorDepth) {
        LogHelper.warn(this, "ColorDepth can not be set on %s", getClass()
                .getName());
    }

    /**
     * Needs the display response function from the no-argument getDisplayResponseFunction(). The
     * gamma model is turned into a GammaModelBasedLookUpTable in getGctFormat() and written
     * through the LookUpTable overload.
     */
    @Override
    public final void enableGct(GammaModel gammaModel)
            throws NoMatchingDisplayFoundException, FunctionException,
            ResourceException, EnableGctException {
            
        // Fails before anything is written to the gamma ramp, so the current ramp stays in place.
        if (getDisplayResponseFunction() == null) {
            throw new EnableGctException("No drf available");
        }
        enableGct(new GammaModelBasedLookUpTable(getGctFormat(), getDisplayResponseFunction(), gammaModel));
    }

    /**
     * When the screen index is unavailable, it logs and returns without an exception, so callers
     * cannot tell that nothing was written. A GammaRampException from the platform is rethrown
     * wrapped in a FunctionException.
     */
    @Override
    public final void enableGct(LookUpTable lookUpTable)
            throws NoMatchingDisplayFoundException, FunctionException {
        try {
            ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
            
            if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
                LogHelper.warn(this, "Can't enable gct for ScreenIndex %s", screenIndex);
                return;
            }
            
            // The table computes the full ramp, and it is sent to the display number taken from
            // the screen index.
            Word[][] gammaRamp = lookUpTable.calculateGct();
            PlatformFunctions.setGammaRamp(screenIndex.getDisplayNumber(), gammaRamp);
        } catch (GammaRampException e) {
            throw new FunctionException(e); 
        }
    }

    /**
     * Only logs; isEraseAllLutsSupported reports false to match.
     */
    @Override
    public final void eraseAllLuts() {
        LogHelper.warn(this, "DdcciMonitor#eraseAllLuts is not implemented yet!");
    }

    /**
     * No backlight is exposed for this monitor.
     */
    @Override
    public final Backlight getBacklight() {
        return null;
    }

    /**
     * Returns the calibrated GammaModelData, or <code>null</code>, if not yet
     * calibrated.
     * 
     * @return The calibrated GammaModelData, or <code>null</code>, if not yet
     *         calibrated
     */
    public final GammaModelData getCalibratedGammaModelData() {
        return calibratedGammaModelData;
    }

    @Override
    public final ColorDepth getColorDepth() {
        return ColorDepth._8BIT;
    }

    /**
     * Returns a new list each call, holding only DISABLED, the one state
     * setLuminanceCorrectionState accepts.
     */
    @Override
    public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() {
        List<LuminanceCorrectionState> states = new ArrayList<LuminanceCorrectionState>();
        states.add(LuminanceCorrectionState.DISABLED);
        return states;
    }

    /**
     * Looks up the EDID only while the setting has none, so after a successful match later calls
     * skip the operating-system query.
     */
    @Override
    public final String getDeviceType() {
        try {
            // Any exception from the lookup is ignored. The setting then falls back to its own
            // default device type.
            if (getDdcciMonitorSetting().getEdidData() == null)
                setEdidData();
        }catch (Exception e) {
        }
        deviceType = getDdcciMonitorSetting().getDeviceType();
        return deviceType;
    }
    
    /**
     * On Windows, stores the operating system's EDID of the display matching
     * this monitor's display number in the monitor setting.
     */
    private void setEdidData() {
        // Does nothing unless the comm setting is a DDCSettingWindows and the running OS is
        // Windows.
        if (getDeviceSetting().getCommSetting() instanceof DDCSettingWindows) {
            final DDCSettingWindows comm = (DDCSettingWindows) getDeviceSetting().getCommSetting();
            OSType osType = OSType.detect();
            if (osType.isWindows()) {
                List<EDIData> edidLst = new ArrayList<EDIData>();
                // If the first query throws, it is called once more. A second failure propagates
                // to the caller, and each identity getter ignores it.
                try {
                    edidLst = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList();
                }catch (Exception e) {
                    edidLst = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdidList();
                }
                // Every entry whose display number matches is stored, so with several matches the
                // last one wins. With no match, the EDID stays null and the next getter call
                // queries again.
                if (edidLst.size()>0) {
                    for (int i=0;i<edidLst.size();i++){
                        EDIData ediData = edidLst.get(i); 
                        if (comm.getDisplayNumber().equals(ediData.getDisplayNumber())) {
                            getDdcciMonitorSetting().setEdidData(ediData);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null if no function has been stored for that state through
     * setDisplayResponseFunction.
     */
    @Override
    public final DisplayResponseFunction getDisplayResponseFunction(LuminanceCorrectionState luminanceCorrectionState) {
        return getDisplayResponseFunctionMap().get(luminanceCorrectionState);
    }

    /**
     * Returns an instance of {@link GctFormat} (size: 256, depth:
     * {@link GctOutputDepth#_16BIT}).
     * 
     * @return The gct format
     */
    public final GctFormat getGctFormat() {
        return new GctFormat(256, GctOutputDepth._16BIT);
    }

    /**
     * No luminance correction model is available, so the string is empty.
     */
    @Override
    public final String getLuminanceCorrectionModelString() {
        return "";
    }

    @Override
    public final LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
        return null;
    }

    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() {
        return LuminanceCorrectionState.DISABLED;
    }

    @Override
    public final LutHandler getLutHandler() {
        return null;
    }

    /**
     * Runs the same EDID lookup as getDeviceType before reading the manufacturer from the setting.
     * If it fails, the setting reports an empty name.
     */
    @Override
    public final String getManufacturer() {
        try {
            if (getDdcciMonitorSetting().getEdidData() == null)
                setEdidData();
        }catch (Exception e) {
        }
        return getDdcciMonitorSetting().getManufacturer();
    }

    /**
     * Runs the EDID lookup first. Without EDID, the setting reports COLOR.
     */
    @Override
    public final ColorType getMonitorColorType() {
        try {
            if (getDdcciMonitorSetting().getEdidData() == null)
                setEdidData();
        }catch (Exception e) {
        }
        return getDdcciMonitorSetting().getMonitorColorType();
    }

    /**
     * Unlike the other identity getters, it does no EDID lookup; the value comes straight from the
     * setting.
     */
    @Override
    public final MonitorTechnology getMonitorTechnology() {
        return getDdcciMonitorSetting().getMonitorTechnology();
    }

    @Override
    public final Integer getMonitorWarmUpTime() {
        return getDdcciMonitorSetting().getMonitorWarmUpTime();
    }

    /**
     * Casts the device setting, so this monitor must be built from a DdcciMonitorSetting; any
     * other setting type throws ClassCastException here.
     */
    public final DdcciMonitorSetting getDdcciMonitorSetting() {
        return (DdcciMonitorSetting) super.getDeviceSetting();
    }

    /**
     * No retry count is configured for register access.
     */
    @Override
    public final Integer getRegisterReadWriteRetryCount() {
        return null;
    }

    /**
     * Returns a new DisabledScreenMapper on each call.
     */
    @Override
    public final ScreenMapper getScreenMapper() {
        return new DisabledScreenMapper(this);
    }

    /**
     * Runs the EDID lookup first. Without EDID, the setting reports an empty serial number.
     */
    @Override
    public final String getSerialNumberString() {
        try {
            if (getDdcciMonitorSetting().getEdidData() == null)
                setEdidData();
        }catch (Exception e) {
        }
        return getDdcciMonitorSetting().getSerialNumber();
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        return Arrays.asList(ColorDepth._8BIT);
    }

    @Override
    public final ThermalStabilityState getThermalStabilityState() {
        return getThermalStabilityHelper().getThermalStabilityState();
    }

    /**
     * An unavailable screen index is logged and yields a default Timing rather than an error.
     */
    @Override
    public final Timing getTiming() {
        ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
        if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
            LogHelper.warn(this, "Can't determine timing for ScreenIndex %s", screenIndex);
            return new Timing();
        }
        
        return PlatformFunctions.getTiming(screenIndex.getDisplayNumber());
    }

    /**
     * Delegates to getDeviceType, so it can also trigger the EDID lookup.
     */
    @Override
    public final String getTypeIdentifier() {
        return getDeviceType();
    }

    /**
     * Working hours are not readable here, so an invalid duration is returned.
     */
    @Override
    public final Duration getWorkingHours() {
        return Duration.createInvalidValue();
    }

    @Override
    public final boolean isDimmedOut() {
        return false;
    }

    @Override
    public final boolean isDimOutSupported() {
        return false;
    }

    /**
     * Disabling is supported because disableGct only needs to write a linear ramp to the graphics
     * board.
     */
    @Override
    public final boolean isDisableGctSupported() {
        return true;
    }

    @Override
    public final boolean isEraseAllLutsSupported() {
        return false;
    }

    @Override
    public final boolean isPhysicalMonitorExchanged() {
        return false;
    }

    /**
     * Nothing is programmed, since the LUT is held in the graphics board's gamma ramp rather than
     * in the monitor.
     */
    @Override
    public final void programCurrentLutSelection() {
    }

    /**
     * Sets the calibrated GammaModelData.
     * 
     * @param calibratedGammaModelData
     *            the calibrated GammaModelData
     */
    public final void setCalibratedGammaModelData(
            GammaModelData calibratedGammaModelData) {
        this.calibratedGammaModelData = calibratedGammaModelData;
        // The cached identifiers hold the previous calibration data, so they are dropped to let
        // createLutIdentifiers rebuild them.
        resetCachedLutIdentifiers();
    }

    @Override
    public void setDimmedOut(boolean dimmedOut) {
    }

    /**
     * The function is stored under its own luminance correction state, so a second function for
     * the same state replaces the first. The cached LUT identifiers are then reset, because they
     * hold the function.
     */
    @Override
    public final void setDisplayResponseFunction(
            DisplayResponseFunction displayResponseFunction) {
        getDisplayResponseFunctionMap().put(
                displayResponseFunction.getLuminanceCorrectionState(),
                displayResponseFunction);
        resetCachedLutIdentifiers();
    }

    /**
     * Accepts only DISABLED, ignores the program flag, and stores nothing. Any other state throws
     * IllegalArgumentException.
     */
    @Override
    public final void setLuminanceCorrectionState(
            LuminanceCorrectionState luminanceCorrectionState, boolean program)
            throws IllegalArgumentException {
        if (luminanceCorrectionState != LuminanceCorrectionState.DISABLED) {
            throw new IllegalArgumentException(
                    "LuminanceCorrectionState " + luminanceCorrectionState + " is not supported!");
        }
    }

    @Override
    public final void setThermalStabilityStateReached() {
        getThermalStabilityHelper().setThermalStabilityStateReached();
    }

    /**
     * The id is an MD5 hash over device type, colour type, technology, serial number and inventory
     * number. The getters may trigger an EDID lookup, and without EDID their setting defaults go
     * into the hash instead.
     */
    @Override
    protected final String createDeviceId() {
        
        return MD5Hash.hash(
                getDeviceType(), 
                getMonitorColorType(), 
                getMonitorTechnology(), 
                getSerialNumberString(), 
                getDdcciMonitorSetting().getInventoryNumber());
    }

    /**
     * This monitor defines no hard-coded registers.
     */
    @Override
    protected final Collection<Register<?>> createHardCodedRegisters() {
        return new ArrayList<>();
    }

    /**
     * Builds at most one identifier, with LUT number 0, for the screen's display number, the
     * calibration data and the current display response function. An unavailable screen returns an
     * empty list. A ResourceException is logged and also leaves the list empty, because the add is
     * the last step.
     */
    @Override
    protected final List<GraphicBoardStoredLutIdentifier> createLutIdentifiers() {
        List<GraphicBoardStoredLutIdentifier> lutIdentifiers = new ArrayList<GraphicBoardStoredLutIdentifier>();
        try {
            ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
            
            if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
                return lutIdentifiers;
            }
            
            DisplayResponseFunction drf = getDisplayResponseFunction();
            lutIdentifiers.add(new GraphicBoardStoredLutIdentifier(
                    getCalibratedGammaModelData(), 
                    screenIndex.getDisplayNumber(), 
                    drf, 
                    getDeviceId(), 
                    new LutNumber(0)));
        } catch (ResourceException e) {
            LogHelper.error(this, e, "error the Id of this CommDevice occurs");
        }
        return lutIdentifiers;
    }

    /**
     * The provider reports a null version for every component.
     */
    @Override
    protected final VersionProvider createVersionProvider() {
        return new AbstractVersionProvider(this) {
            @Override
            protected Version doGetVersion(MonitorComponent type) throws ResourceException {
                return null;
            }
        };
    }

    /**
     * The connection counts as alive if reading the backlight brightness register succeeds. A
     * ResourceException means disconnected; other exceptions propagate.
     */
    @Override
    protected final boolean doCheckConnection() {
        try {
            getRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS).read(0, new ProgressListener[] {});
            return true;
        } catch (ResourceException e) {
            return false;
        }
    }

    /**
     * No default protocol class is given here.
     */
    @Override
    protected final Class<? extends CommProtocol> getDefaultCommProtocolClass() {
        return null;
    }

    /**
     * Returns the mapping from calibration type to DisplayResponseFunction.
     * 
     * @return The mapping from calibration type to DisplayResponseFunction
     */
    protected final Map<LuminanceCorrectionState, DisplayResponseFunction> getDisplayResponseFunctionMap() {
        if (displayResponseFunctionMap == null) {
            displayResponseFunctionMap = new HashMap<LuminanceCorrectionState, DisplayResponseFunction>();
        }
        return displayResponseFunctionMap;
    }

    /**
     * An empty set: no register ident is reported as affecting the device id.
     */
    @Override
    protected final Collection<RegisterIdent> getIdentsOfDeviceIdAffectingRegisters() {
        return new HashSet<>();
    }

    /**
     * Returns a single group, a DdcciRegisterItemGroup, in a new list.
     */
    @Override
    protected final List<RegisterItemGroup> getRegisterItemGroups() {
        List<RegisterItemGroup> classList = new LinkedList<RegisterItemGroup>();
        
        classList.add(new DdcciRegisterItemGroup());
        return classList;
    }


    @Override
    protected final boolean isLutIdentifierCompletionRequired() {
        return false;
    }

    @Override
    protected final void onLeaseComm() {
    }

    /**
     * Creates the helper on first use. Both getThermalStabilityState and
     * setThermalStabilityStateReached go through here, so they share one instance.
     */
    private ThermalStabilityHelper getThermalStabilityHelper() {
        if (thermalStabilityHelper == null) {
            thermalStabilityHelper = new ThermalStabilityHelper();
        }
        
        return thermalStabilityHelper;
    }

    /**
     * No firmware version access is available for this monitor.
     */
    @Override
    public FirmwareVersionAccess getFirmwareVersionAccess() {
        return null;
    }

    /**
     * Returns the {@link DdcciCapabilities} of this monitor, or
     * {@code null} if no capabilities could be read.
     *
     * @return The {@link DdcciCapabilities} of this monitor, or
     *         {@code null} if no capabilities could be read
     */
    public DdcciCapabilities getDdcciCapability() {
        // DdcciProtocol.readCapabilityProperties checks this value and queries the device only
        // when it is null.
        return ddcciCapabilities;
    }

    /**
     * Returns the {@link DdcciCommAdaptor}, creating it on first use from the
     * underlying DDC setting's bus address.
     *
     * @return A {@link DdcciCommAdaptor}
     *
     * @throws ResourceException
     *             Thrown if the comm setting is not a {@link DDCSetting}
     */
    protected final DdcciCommAdaptor getCommAdaptor() throws ResourceException {
        if (commAdaptor == null) {

            CommSetting commSetting = getCommSetting();
            // The type check runs only on the first call; after that the cached adaptor is
            // returned without consulting the comm setting again.
            if (!(commSetting instanceof DDCSetting)) {
                throw new ResourceException("unexpected CommSetting: " + commSetting);
            }

            // The bus address comes from the DDC setting, which
            // DdcciMonitorSetting.adaptCommSetting fills with its DDC/CI destination address.
            commAdaptor = new DdcciCommAdaptor(((DDCSetting) commSetting).getBusAddress());
        }
        return commAdaptor;
    }

    /**
     * Reads the address from the bus monitor setting rather than from the comm adaptor.
     */
    @Override
    public byte getBusAddress() {
        return getBusMonitorSetting().getBusAddress();
    }

    /**
     * Casts the same device setting as getDdcciMonitorSetting, viewed as its BusMonitorSetting
     * supertype.
     */
    public final BusMonitorSetting getBusMonitorSetting() {
        return (BusMonitorSetting) super.getDeviceSetting();
    }
}
