/*
 * Base class for a monitor reached through a communication device: it resolves registers, LUT
 * identifiers, communication protocols, a version provider and a pattern generator provider, and
 * caches each of them lazily. Registers come from two maps. The hard-coded map is filled once in
 * the constructor, and the register map is built on demand from the subclass's register groups.
 * Lookups try the hard-coded map first. Registers whose writes change the device id get a listener
 * on first lookup, and that listener rereads the id. getMonitorInfo reads each value through an
 * access action that retries once after a connection check. LUT resets and colour depth changes
 * raise events on EventManagerBean.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commdevice.api.AbstractCommDevice;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GraphicboardInfo;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.lang.IteratorChain;
import com.garrolor.dt.commons.lang.IteratorWrapper;
import com.garrolor.dt.commons.lang.ObjectFactory;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLog;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLogProvider;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.quality.lut.LutIdentifiersChangedEvent;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.patgen.api.PatternGeneratorProvider;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.swing.SwingPatternGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The type parameter fixes the concrete LUT identifier type returned by the LUT methods.
 * Subclasses supply the registers, LUT identifiers, version provider and colour depth setter.
 */
public abstract class AbstractMonitor<LUTIDENTIFIER extends LutIdentifier> extends
        AbstractCommDevice<MonitorSetting> implements Monitor {
    /**
     * Filled only in the constructor. Its entries take precedence over same-ident entries of
     * registerMap in doGetRegister, and resetCachedRegisterValues never rebuilds it.
     */
    protected final RegisterMap hardCodedRegisterMap;
    /**
     * Holds one protocol instance per requested class, so repeated getCommProtocol calls for the
     * same class return the same object.
     */
    private final Map<Class<? extends CommProtocol>, CommProtocol> commProtocolMap;
    /**
     * The same instance is handed to the hard-coded map and to every register map
     * createRegisterMap builds.
     */
    private final RegisterValueChangeListenerMap registerValueChangeListenerMap = new RegisterValueChangeListenerMap();
    /**
     * Keys come from getIdentsOfDeviceIdAffectingRegisters. A null value means no listener has
     * been attached to that register yet.
     */
    private Map<RegisterIdent, RegisterValueChangedListener> deviceIdAffectingRegisterIdents;
    /**
     * Null means not loaded. Once set, it holds the unmodifiable sorted list until
     * resetCachedLutIdentifiers clears it.
     */
    private List<LUTIDENTIFIER> lutIdentifiers;
    private PatternGeneratorProvider patternGeneratorProvider;
    /**
     * Null or empty makes getRegisterMap rebuild it from the register item groups.
     */
    private RegisterMap registerMap;
    private VersionProvider versionProvider;

    /**
     * The abstract createHardCodedRegisters runs inside this constructor, before the subclass
     * constructor body. Subclass implementations must therefore not depend on subclass fields set
     * there.
     */
    public AbstractMonitor(MonitorSetting commDeviceSetting) {
        super(commDeviceSetting);

        // Field initializers run before this body, so the listener map is already non-null here.
        hardCodedRegisterMap = new RegisterMap(getRegisterValueChangeListenerMap());
        commProtocolMap = new HashMap<Class<? extends CommProtocol>, CommProtocol>();

        hardCodedRegisterMap.putAll(createHardCodedRegisters());
    }

    @Override
    public final void cleanUp() throws ResourceException {
        if (patternGeneratorProvider != null) {
            patternGeneratorProvider.disposeAllPatternGenerators();
            patternGeneratorProvider = null;
        }
    }

    @Override
    public final int compareTo(Monitor obj) {
        if (obj == null) {
            throw new NullPointerException("obj must not be null!");
        }

        return this.getDeviceName().compareTo(obj.getDeviceName());
    }

    @Override
    public final LUTIDENTIFIER getActiveLutIdentifier() throws ResourceException {
        List<LUTIDENTIFIER> lutIdentifiers = getLutIdentifiers();

        for (LUTIDENTIFIER lutIdentifier: lutIdentifiers) {
            if (lutIdentifier.isActive()) {
                return lutIdentifier;
            }
        }

        return null;
    }

    @Override
    public final LutNumber getActiveLutNumber() throws ResourceException {
        if (getActiveLutIdentifier() != null) {
            return getActiveLutIdentifier().getLutNumber();
        } else {
            return LutNumber.DISABLED_LUTNUMBER;
        }
    }

    @Override
    public AssetNumberAccess getAssetNumberAccess() throws ResourceException {
        return null;
    }

    /**
     * Type inference casts the generic result to BitRegister, so a register of another type fails
     * here with ClassCastException.
     */
    public final BitRegister getBitRegister(RegisterIdent ident) throws ResourceException {
        return getRegister(ident);
    }

    @Override
    public final <TYPE extends CommProtocol> TYPE getCommProtocol(Class<TYPE> commProtocolClass) {
        Verify.notNull("commProtocolClass", commProtocolClass);

        if (!commProtocolMap.containsKey(commProtocolClass)) {
            commProtocolMap.put(commProtocolClass, this.<TYPE>createCommProtocol(commProtocolClass));
        }
        assert commProtocolMap.containsKey(commProtocolClass);

        return (TYPE) commProtocolMap.get(commProtocolClass);
    }

    @Override
    public final DisplayResponseFunction getDisplayResponseFunction() throws ResourceException {
        return getDisplayResponseFunction(getLuminanceCorrectionState());
    }

    @Override
    public final GraphicboardInfo getGraphicboardInfo() {
        ScreenIndex screenIndex = getDeviceSetting().getScreenIndex();
        if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
            return null;
        }

        OperatingSystemDeviceInfo deviceInfo = OperatingSystemDeviceInfo.getInstance();
        OperatingSystemDeviceInfo.OperatingSystemDeviceInfoItem item = deviceInfo.getInfoItem(
                screenIndex.getDisplayNumber());
        return (item != null) ? item.getGraphicboardInfo() : null;
    }

    @Override
    public final LUTIDENTIFIER getLutIdentifier(LutNumber lutNumber) throws
            ResourceException, NoSuchElementException {
        Verify.notNull("lutNumber", lutNumber);

        for (LUTIDENTIFIER lutIdentifier: getLutIdentifiers()) {
            if (lutNumber.equals(lutIdentifier.getLutNumber())) {
                return lutIdentifier;
            }
        }

        throw new NoSuchElementException("No LutIdentifier available for " + lutNumber);
    }

    @Override
    public final List<LUTIDENTIFIER> getLutIdentifiers() throws ResourceException {
        if (lutIdentifiers == null) {
            List<LUTIDENTIFIER> list = createLutIdentifiers();
            // Sorts by LUT number, so a created order 3, 1, 2 becomes 1, 2, 3; every lookup relies
            // on that order.
            Collections.sort(list, new Comparator<LutIdentifier>() {
                @Override
                public int compare(LutIdentifier lut1, LutIdentifier lut2) {
                    return lut1.getLutNumber().compareTo(lut2.getLutNumber());
                }
            });

            if (isLutIdentifierCompletionRequired()) {
                for (LUTIDENTIFIER lut: list) {
                    GammaModelData data = LutIdentifierDataHelper.getInstance().getGammaModelData(lut);
                    if (data != null) {
                        lut.setGammaModelData(data.clone());
                    }
                }
            }

            // Wrapping prevents callers from changing the cached list.
            lutIdentifiers = Collections.unmodifiableList(list);
        }

        return lutIdentifiers;
    }

    @Override
    public final MonitorInfo getMonitorInfo() throws ResourceException {
        String deviceId = new AbstractMonitorAccessAction<String>() {
            @Override
            protected final String accessValue() throws ResourceException {
                return getDeviceId();
            }
        }.getValue();

        String serialNumberString = new AbstractMonitorAccessAction<String>() {
            @Override
            protected final String accessValue() throws ResourceException {
                return getSerialNumberString();
            }
        }.getValue();

        String deviceType = new AbstractMonitorAccessAction<String>() {
            @Override
            protected final String accessValue() throws ResourceException {
                return getDeviceType();
            }
        }.getValue();

        Long workingHours = new AbstractMonitorAccessAction<Long>() {
            @Override
            protected final Long accessValue() throws ResourceException {
                return getWorkingHours().getHours();
            }
        }.getValue();

        Double monitorTemperature = new AbstractMonitorAccessAction<Double>() {
            @Override
            protected final Double accessValue() throws ResourceException {
                // Temperature stays null on monitors without a temperature sensor register. The
                // register value is read as a Number.
                if (hasRegister(RegisterIdent.TEMPERATURE_SENSOR_VALUE)) {
                    Register<?> register = getRegister(RegisterIdent.TEMPERATURE_SENSOR_VALUE);
                    return ((Number) register.getValue()).doubleValue();
                }
                else {
                    return getDefaultValue();
                }
            }
        }.getValue();

        ColorDepth colorDepth = new AbstractMonitorAccessAction<ColorDepth>() {
            @Override
            protected final ColorDepth accessValue() throws ResourceException {
                return getColorDepth();
            }
        }.getValue();

        ErrorLog errorLog = new AbstractMonitorAccessAction<ErrorLog>() {
            @Override
            protected final ErrorLog accessValue() throws ResourceException {
                // Only monitors that also implement ErrorLogProvider report an error log; others
                // get the default null.
                if (AbstractMonitor.this instanceof ErrorLogProvider) {
                    return ((ErrorLogProvider) AbstractMonitor.this).getErrorLog();
                }
                else {
                    return getDefaultValue();
                }
            }
        }.getValue();

        LuminanceCorrectionState state = new AbstractMonitorAccessAction<LuminanceCorrectionState>() {
            @Override
            protected final LuminanceCorrectionState accessValue() throws ResourceException {
                return getLuminanceCorrectionState();
            }
        }.getValue();

        return new MonitorInfo(deviceId, getDeviceName(), serialNumberString, getTiming(),
                deviceType, getManufacturer(), workingHours, monitorTemperature,
                getMonitorTechnology(), getMonitorColorType(), colorDepth, errorLog, state);
    }

    @Override
    public final String getMonitorName() {
        return MessageFormat.getMessage("monitorName." + getClass().getSimpleName());
    }

    @Override
    public final NumberRegister getNumberRegister(RegisterIdent ident) throws ResourceException {
        return (NumberRegister) getRegister(ident);
    }

    @Override
    public final Map<Long, Register<?>> getNumberRegisterMap(final CommProtocol commProtocol) throws ResourceException {
        Map<Long, Register<?>> result = new HashMap<Long, Register<?>>();

        Filter<Register<?>> filter = new Filter<Register<?>>() {
            @Override
            public boolean accept(Register<?> item) {
                return item.getCommProtocol().getClass().equals(commProtocol.getClass());
            }
        };

        Iterator<Register<?>> registerIterator = getRegisterIterator(false, false, filter);
        while (registerIterator.hasNext()) {
            Register<?> register = registerIterator.next();
            result.put(register.getNumber(), register);
        }

        return result;
    }

    @Override
    public final PatternGenerator getPatternGenerator() throws ResourceException {
        return getPatternGeneratorProvider().getSelectedPatternGenerator();
    }

    /**
     * Before the cached provider is returned, a Swing generator whose screen is gone is hidden and
     * disposed, and the provider is dropped. A new one is created whenever the field is null.
     */
    @Override
    public final PatternGeneratorProvider getPatternGeneratorProvider() throws ResourceException {
        // test, if PatternGeneratorProvider needs to get disposed
        if ((patternGeneratorProvider != null) && (patternGeneratorProvider.getSelectedPatternGenerator() instanceof SwingPatternGenerator)
                && !PlatformFunctions.isScreenIndexAvailable(getDeviceSetting().getScreenIndex())) {
            // hiding pattern before disposing to get the pattern to vanish
            patternGeneratorProvider.getSelectedPatternGenerator().setPatternGeneratorState(PatternGeneratorState.HIDDEN);
            // now disposing
            patternGeneratorProvider.getSelectedPatternGenerator().dispose();
            // Clearing the field makes the block below build a replacement provider for the
            // current setting.
            patternGeneratorProvider = null;
        }

        if (patternGeneratorProvider == null) {
            patternGeneratorProvider = createPatternGeneratorProvider();
        }
        return patternGeneratorProvider;
    }

    @Override
    public final <T extends Register<?>> T getRegister(Class<T> expectedRegisterClass,
            RegisterIdent registerIdent) throws ClassCastException, ResourceException {
        Register<?> register = getRegister(registerIdent);

        try {
            return expectedRegisterClass.cast(register);
        } catch (ClassCastException e) {
            throw new ClassCastException("Register " + registerIdent +
                    " is not an instance of " + expectedRegisterClass.getName() + " but " +
                    register.getClass().getName());
        }
    }

    @Override
    public final <T extends Register<?>> T getRegister(RegisterIdent registerIdent) throws ResourceException,
            NoSuchRegisterException {
        T result = (T) doGetRegister(registerIdent);
        if (result == null) {
            throw new NoSuchRegisterException("Monitor " + getDeviceName() +
                " does not have the Register" + registerIdent);
        }
        if (!result.isAvailable()) {
            throw new NoSuchRegisterException(
                    "Register " + registerIdent + " is not available on monitor " + getDeviceName());
        }

        // Every successful lookup passes through here, but each device-id-affecting register gets
        // its listener only once.
        handleDeviceIdAffectingRegister(result);

        return result;
    }

    @Override
    public final int getRegisterCount() throws ResourceException {
        return getHardCodedRegisterMap().size() + getRegisterMap().size();
    }

    @Override
    public final Iterator<RegisterIdent> getRegisterIdentIterator(
        final boolean registerMustBeWriteable,
        final boolean registerMustBeReadable, Filter<RegisterIdent> additionalFilter) throws ResourceException {
        // we create a RegisterFilter which will remove registers that will
        // throw an exception and the additionalFilter
        Filter<RegisterIdent> realFilter = new Filter<RegisterIdent>() {
            @Override
            public boolean accept(RegisterIdent registerIdent) {
                // A ResourceException while probing an ident makes it count as unusable, with a
                // warning, instead of aborting iteration.
                try {
                    if (!AbstractMonitor.this.hasRegister(registerIdent)) {
                        return false;
                    }

                    // Using getRegister here also attaches the device id listener to matching
                    // registers as a side effect of iteration.
                    Register<?> register = AbstractMonitor.this.getRegister(registerIdent);
                    assert (register != null);

                    if ((registerMustBeReadable) && (!register.isReadable())) {
                        return false;
                    }

                    if ((registerMustBeWriteable) && (!register.isWriteable())) {
                        return false;
                    }
                } catch (ResourceException e) {
                    LogHelper.warn(this, e, "Exception occured - register %s probably not usable -> will return false", registerIdent);
                    return false;
                }

                return true;
            }
        };

        IteratorWrapper<RegisterIdent> hardCodedRegistersIterator;

        hardCodedRegistersIterator =
            new IteratorWrapper<RegisterIdent>(getHardCodedRegisterMap().
                keySet().iterator(), additionalFilter, realFilter);

        IteratorWrapper<RegisterIdent> registerMapIterator =
            new IteratorWrapper<RegisterIdent>(getRegisterMap().
                keySet().iterator(), additionalFilter, realFilter);

        // Yields hard-coded idents first, then those of the register map.
        return new IteratorChain<RegisterIdent>(hardCodedRegistersIterator,
            registerMapIterator);
    }

    @Override
    public final Iterator<Register<?>> getRegisterIterator(
        final boolean registerMustBeReadable,
        final boolean registerMustBeWriteable, Filter<Register<?>> additionalFilter) throws ResourceException {
        // we create a RegisterFilter which will remove registers that will
        // throw an exception and the additionalFilter
        Filter<Register<?>> realFilter = new Filter<Register<?>>() {
            @Override
            public boolean accept(Register<?> register) {

                // Availability is checked separately so its failure can be logged and treated as
                // "skip" before the access checks.
                try {
                    if (!register.isAvailable()) {
                        return false;
                    }
                } catch (ResourceException e1) {
                    LogHelper.warn(this, "ResourceException when calling register.isAvailable(), returning 'false'");
                    return false;
                }

                try {
                    if ((registerMustBeReadable) && (!register.isReadable())) {
                        return false;
                    }

                    if ((registerMustBeWriteable)
                            && (!register.isWriteable())) {
                        return false;
                    }
                } catch (ResourceException e) {
                    LogHelper.warn(this, e, "Exception occured - register %s probably not usable -> will return false", register.getRegisterIdent());
                    return false;
                }

                return true;
            }

        };

        IteratorWrapper<Register<?>> hardCodedRegistersIterator = new IteratorWrapper<Register<?>>(getHardCodedRegisterMap().values().iterator(),
                additionalFilter, realFilter);

        IteratorWrapper<Register<?>> registerMapIterator = new IteratorWrapper<Register<?>>(getRegisterMap().values().iterator(), additionalFilter,
                realFilter);

        return new IteratorChain<Register<?>>(hardCodedRegistersIterator, registerMapIterator);
    }

    @Override
    public final List<? extends LutIdentifier> getValidLutIdentifiers() throws ResourceException {
        List<LUTIDENTIFIER> validLutIdentifiers = new ArrayList<LUTIDENTIFIER>();

        for (LUTIDENTIFIER lutIdentifier: getLutIdentifiers()) {
            if (lutIdentifier.isValid()) {
                validLutIdentifiers.add(lutIdentifier);
            }
        }

        return validLutIdentifiers;
    }

    @Override
    public final List<LutNumber> getValidLutNumbers() throws ResourceException {
        List<LutNumber> validLutNumbers = new ArrayList<LutNumber>();

        for (LutIdentifier lutIdentifier: getValidLutIdentifiers()) {
            validLutNumbers.add(lutIdentifier.getLutNumber());
        }

        return validLutNumbers;
    }

    @Override
    public final VersionProvider getVersionProvider() {
        if (versionProvider == null) {
            versionProvider = createVersionProvider();
        }

        return versionProvider;
    }

    @Override
    public final Integer getWarmUpTime() {
        return getDeviceSetting().getMonitorWarmUpTime();
    }

    @Override
    public final boolean hasRegister(RegisterIdent registerIdent) throws ResourceException {
        Register<?> register = doGetRegister(registerIdent);
        return (register != null) ? register.isAvailable() : false;
    }

    @Override
    public final boolean isColorCalibrationPossible() {
        switch (getMonitorColorType()) {
            case COLOR:
                return true;
            case GRAYSCALE:
                return false;
            default:
                throw new IllegalArgumentException("Unknown MonitorColorType: " + getMonitorColorType());
        }
    }

    @Override
    public final boolean isRegisterAvailableInRegisterList(RegisterIdent registerIdent) throws ResourceException {
        return getRegisterMap().containsKey(registerIdent);
    }

    @Override
    public void programAllRegisterValuesToEeprom() throws ResourceException {
        Iterator<Register<?>> registerIterator = getRegisterIterator(false, false, null);
        while (registerIterator.hasNext()) {
            Register<?> register = registerIterator.next();
            try {
                register.prog();
            } catch (ResourceException e) {
                if (registerIterator.hasNext() && checkConnection()) {
                    LogHelper.warn(this, e, "Error programming register %s.", register.getRegisterIdent());
                }
            }
        }
    }

    @Override
    public final void release() {
        try {
            if (patternGeneratorProvider != null) {
                getPatternGeneratorProvider().disposeAllPatternGenerators();
                patternGeneratorProvider = null;
            }
        } catch (ResourceException e) {
            LogHelper.warn(this, e, "could not dispose patternGenerator");
        }
    }

    @Override
    public final void resetCachedLutIdentifiers() {
        lutIdentifiers = null;

        String deviceId = null;
        try {
            deviceId = getDeviceId();
        } catch (ResourceException e) {
            LogHelper.warn(this, e, "could not get device id");
        }
        EventManagerBean.instance().raiseEvent(new LutIdentifiersChangedEvent(deviceId));
    }

    @Override
    public final void resetCachedRegisterValues(boolean deleteMap) throws ResourceException {
        if (hardCodedRegisterMap != null) {
            hardCodedRegisterMap.resetCachedValues();
        }
        if (deleteMap) {
            registerMap = null;
        } else if (registerMap != null) {
            if (deleteMap) {
                registerMap = null;
            } else {
                registerMap.resetCachedValues();
            }
        }
    }

    @Override
    public final void setActiveLutNumber(LutNumber lutNumber, boolean progActivation) throws ResourceException,
            NullPointerException {
        Verify.notNull("lutNumber", lutNumber);

        if (lutNumber.equals(LutNumber.DISABLED_LUTNUMBER)) {
            if (isDisableGctSupported()) {
                disableGct();
            } else {
                LogHelper.warn(this, "DisableGCT is not supported");
                // Fails only when assertions are enabled; otherwise execution continues after the
                // warning.
                assert false;
            }
        } else {
            LUTIDENTIFIER lutIdentifier = getLutIdentifier(lutNumber);

            lutIdentifier.activate();
            assert (getActiveLutIdentifier() != null)
                && getActiveLutIdentifier().getLutNumber().equals(lutNumber);
        }

        if (progActivation) {
            programCurrentLutSelection();
        }
    }

    @Override
    public final void setColorDepth(ColorDepth colorDepth) throws ResourceException {
        if (!getSupportedColorDepths().contains(colorDepth)) {
            throw new IllegalArgumentException("Illegal colorDepth: " + colorDepth);
        }

        doSetColorDepth(colorDepth);

        EventManagerBean.instance().raiseEvent(new ColorDepthChangedEvent(getDeviceId(), colorDepth));
    }

    @Override
    public final ScreenType getScreentype() {
        return getDeviceSetting().getScreentype();
    }

    @Override
    public final void setScreenType(ScreenType screentype) {
        getDeviceSetting().setScreenType(screentype);
    }

    /**
     * The monitor is passed to the factory alongside the class, so each protocol instance is
     * created for this monitor.
     */
    protected final CommProtocol createCommProtocol(Class<? extends CommProtocol> commProtocolClass) {
        return ObjectFactory.createObject(commProtocolClass, this);
    }

    /**
     * The null default stands for no error register providers.
     */
    protected Collection<ErrorRegisterProvider> createErrorRegisterProvider() throws ResourceException {
        return null;
    }

    /**
     * Called from the constructor; see the constructor note.
     */
    protected abstract Collection<Register<?>> createHardCodedRegisters();

    /**
     * The returned list is sorted in place by getLutIdentifiers, so it must be mutable.
     */
    protected abstract List<LUTIDENTIFIER> createLutIdentifiers() throws ResourceException;

    /**
     * Builds the default provider from the device setting and the current colour depth; reading
     * the depth may throw ResourceException.
     */
    protected PatternGeneratorProvider createPatternGeneratorProvider() throws ResourceException {
        return new DefaultPatternGeneratorProvider(getDeviceSetting(), getColorDepth());
    }

    protected abstract VersionProvider createVersionProvider();

    /**
     * Hard-coded registers win. Otherwise the register map is consulted, and built if needed. Null
     * means neither map has the ident, and availability is not checked here.
     */
    protected final Register<?> doGetRegister(RegisterIdent registerIdent) throws ResourceException {
        Register<?> register = getHardCodedRegisterMap().get(registerIdent);
        return (register != null) ? register : getRegisterMap().get(registerIdent);
    }

    protected abstract void doSetColorDepth(ColorDepth colorDepth) throws VerifierException, ResourceException;

    protected abstract Class<? extends CommProtocol> getDefaultCommProtocolClass();

    /**
     * Idents whose written values change the device id; handleDeviceIdAffectingRegister attaches
     * the rereading listener to them.
     */
    protected abstract Collection<RegisterIdent> getIdentsOfDeviceIdAffectingRegisters();

    protected abstract List<RegisterItemGroup> getRegisterItemGroups() throws ResourceException;

    protected final RegisterValueChangeListenerMap getRegisterValueChangeListenerMap() {
        return registerValueChangeListenerMap;
    }

    /**
     * When true, getLutIdentifiers attaches gamma model data from LutIdentifierDataHelper.
     */
    protected abstract boolean isLutIdentifierCompletionRequired();

    protected void onCreatePatternGenerator() {
        // empty
    }

    protected void onCreateRegisterMap() throws ResourceException {
        // empty
    }

    private RegisterMap createRegisterMap() throws ResourceException {
        // Each group contributes registers built for this monitor. The new map shares the
        // monitor's listener map.
        RegisterMap result = new RegisterMap(getRegisterValueChangeListenerMap());
        for (RegisterItemGroup registerItemGroup: getRegisterItemGroups()) {
            result.putAll(registerItemGroup.getRegisters(this));
        }
        return result;
    }

    private Map<RegisterIdent, RegisterValueChangedListener> getDeviceIdAffectingRegisterIdents() {
        // Built once from the subclass list, with each ident mapped to null until its listener is
        // attached.
        if (deviceIdAffectingRegisterIdents == null) {
            deviceIdAffectingRegisterIdents = new HashMap<RegisterIdent, RegisterValueChangedListener>();
            Collection<RegisterIdent> identsOfRegisters = getIdentsOfDeviceIdAffectingRegisters();
            for (RegisterIdent ident : identsOfRegisters) {
                deviceIdAffectingRegisterIdents.put(ident, null);
            }
        }
        return deviceIdAffectingRegisterIdents;
    }


    private RegisterMap getHardCodedRegisterMap() {
        return hardCodedRegisterMap;
    }

    private RegisterMap getRegisterMap() throws ResourceException {
        // An empty map counts as missing, so a monitor whose groups yield no registers rebuilds
        // the map on every call.
        if ((registerMap == null) || (registerMap.size() == 0)) {
            registerMap = createRegisterMap();
        }
        return registerMap;
    }

    private void handleDeviceIdAffectingRegister(Register<?> register) {
        // registers that affect the device id get a listener once,
        // which re-reads the device id after a value was written
        RegisterIdent registerIdent = register.getRegisterIdent();
        if (getDeviceIdAffectingRegisterIdents().containsKey(registerIdent)) {
            // The listener is stored in the map before being added to the register, so later
            // lookups of the same ident find it non-null and skip attaching.
            if (getDeviceIdAffectingRegisterIdents().get(registerIdent) == null) {
                getDeviceIdAffectingRegisterIdents().put(registerIdent,
                        new RegisterValueChangedListener() {
                            @Override
                            public void preReadValue(Register<?> registerThis) {
                            }

                            @Override
                            public void preWriteValue(Register<?> registerThis) {
                            }

                            @Override
                            public void preProgValue(Register<?> registerThis) {
                            }

                            @Override
                            public void postWriteValue(Register<?> registerThis) {
                                try {
                                    // Only writes trigger the reread; reads and prog calls leave
                                    // the device id alone.
                                    getDeviceId(true);
                                } catch (ResourceException e) {
                                    LogHelper.warn(this, e, "When trying to read new device ID.");
                                }
                            }

                            @Override
                            public void postProgValue(Register<?> registerThis) {
                            }
                        });

                register.addRegisterValueChangedListener(
                    getDeviceIdAffectingRegisterIdents().get(registerIdent));
            }
        }
    }

    @Override
    public void rewriteNumberRegister(NumberRegister numberRegister) {
        try {
            getRegisterMap().put(numberRegister);
        } catch (NullPointerException | IllegalArgumentException | ResourceException e) {
            // failures are ignored
        }
    }

    /**
     * Wraps one value read. On ResourceException the connection is checked: if it passes, the read
     * is retried once and a second failure gives the default value. If it fails, the original
     * exception is rethrown.
     */
    private abstract class AbstractMonitorAccessAction<VALUE_TYPE> {
        public final VALUE_TYPE getValue() throws ResourceException {
            try {
                return accessValue();
            } catch (ResourceException e) {
                if (checkConnection()) {
                    try {
                        return accessValue();
                    } catch (ResourceException ex) {
                        return getDefaultValue();
                    }
                }

                throw e;
            }
        }

        /**
         * Null by default; access actions also return it directly when a value does not apply to
         * this monitor.
         */
        protected VALUE_TYPE getDefaultValue() {
            return null;
        }

        protected abstract VALUE_TYPE accessValue() throws ResourceException;
    }

    /**
     * Inner class with its own LUT cache, separate from the monitor's lutIdentifiers. It declares
     * its own type parameter and repeats the monitor's sort, completion and activation steps over
     * its own createLutIdentifiers.
     */
    public abstract class AbstractLutHandler<LUTIDENTIFIER extends LutIdentifier> implements LutHandler {
        private List<LUTIDENTIFIER> lutIdentifiers;

        protected AbstractLutHandler() {
            // empty
        }

        @Override
        public final LUTIDENTIFIER getActiveLutIdentifier() throws ResourceException {
            List<LUTIDENTIFIER> lutIdentifiers = getLutIdentifiers();

            for (LUTIDENTIFIER lutIdentifier: lutIdentifiers) {
                if (lutIdentifier.isActive()) {
                    return lutIdentifier;
                }
            }

            return null;
        }

        @Override
        public final LUTIDENTIFIER getLutIdentifier(LutNumber lutNumber) throws ResourceException, NoSuchElementException {
            for (LUTIDENTIFIER lutIdentifier: getLutIdentifiers()) {
                if (lutNumber.equals(lutIdentifier.getLutNumber())) {
                    return lutIdentifier;
                }
            }

            throw new NoSuchElementException("No LutIdentifier available for " + lutNumber);
        }

        @Override
        public final List<LUTIDENTIFIER> getLutIdentifiers() throws ResourceException {
            // Same build steps as the monitor's getLutIdentifiers: sort in place by LUT number,
            // optional gamma data completion, then an unmodifiable wrapper.
            if (lutIdentifiers == null) {
                List<LUTIDENTIFIER> list = createLutIdentifiers();
                Collections.sort(list, new Comparator<LutIdentifier>() {
                    @Override
                    public int compare(LutIdentifier lut1, LutIdentifier lut2) {
                        return lut1.getLutNumber().compareTo(lut2.getLutNumber());
                    }
                });

                if (isLutIdentifierCompletionRequired()) {
                    for (LUTIDENTIFIER lut: list) {
                        GammaModelData data = LutIdentifierDataHelper.getInstance().getGammaModelData(lut);
                        if (data != null) {
                            lut.setGammaModelData(data.clone());
                        }
                    }
                }

                lutIdentifiers = Collections.unmodifiableList(list);
            }

            return lutIdentifiers;
        }

        @Override
        public final List<? extends LutIdentifier> getValidLutIdentifiers() throws ResourceException {
            List<LUTIDENTIFIER> validLutIdentifiers = new ArrayList<LUTIDENTIFIER>();

            for (LUTIDENTIFIER lutIdentifier: getLutIdentifiers()) {
                if (lutIdentifier.isValid()) {
                    validLutIdentifiers.add(lutIdentifier);
                }
            }

            return validLutIdentifiers;
        }

        @Override
        public final void resetCachedLutIdentifiers() {
            lutIdentifiers = null;

            String deviceId = null;
            try {
                deviceId = AbstractMonitor.this.getDeviceId();
            } catch (ResourceException e) {
                LogHelper.debug(this, e, "could not get device id");
            }
            EventManagerBean.instance().raiseEvent(new LutIdentifiersChangedEvent(deviceId));
        }

        @Override
        public final void setActiveLutNumber(LutNumber lutNumber, boolean progActivation) throws ResourceException {
            assert (lutNumber != null);

            if ((lutNumber != null) && !lutNumber.equals(LutNumber.DISABLED_LUTNUMBER)) {
                LUTIDENTIFIER lutIdentifier = getLutIdentifier(lutNumber);

                lutIdentifier.activate();
                assert (getActiveLutIdentifier() != null)
                        && getActiveLutIdentifier().getLutNumber().equals(lutNumber);
            } else {
                if (isDisableGctSupported()) {
                    disableGct();
                } else {
                    LogHelper.warn(this, "DisableGCT is not supported");
                    assert false;
                }
            }

            if (progActivation) {
                programCurrentLutSelection();
            }
        }

        protected abstract List<LUTIDENTIFIER> createLutIdentifiers() throws ResourceException;

        protected abstract boolean isLutIdentifierCompletionRequired();
    }
}
