/*
 * Adapts a first-generation grayscale LCD with one mode to the generic monitor API. It builds five
 * LUT identifiers from numbered registers, reports a fixed 8-bit colour depth and accepts only the
 * DISABLED luminance-correction state. General-purpose data lives in a separate LUT slot that is
 * reached by setting LUT_SELECTOR to 0. The selector is saved and restored around each read and
 * write of that slot. Calibration writes general-purpose data first and then programs one
 * DefaultLookUpTable per LUT through the Gen1LutAccess that a subclass supplies. Component
 * versions are decoded from single bytes of the VERSION_ID register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.ByteArrayConvertable;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.lut.DefaultLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.quality.lut.ProgrammableLookUpTable;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractVersionProvider;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegisterProperties;
import com.garrolor.dt.monitor.api.GeneralPurposeData;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.api.LutHandler;
import com.garrolor.dt.monitor.api.MonitorComponent;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterSaveSupport;
import com.garrolor.dt.monitor.api.ThermalStabilityHelper;
import com.garrolor.dt.monitor.api.ThermalStabilityState;
import com.garrolor.dt.monitor.api.Version;
import com.garrolor.dt.monitor.api.VersionProvider;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractEizoDtSingleModeLcd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Class for generation one monitors.
 *
 */
public abstract class AbstractGeneration1Monitor extends AbstractEizoDtSingleModeLcd<Gen1LutIdentifier> implements Generation1Monitor {

    /**
     * Storage position for general-purpose data, with LUT number -1 and LUT_IDENT register 0. It
     * is created on first use by getLutIdentifierForGeneralPurposeData and reused afterwards.
     */
    private Gen1LutIdentifier lutIdentifierForGeneralPurposeData;

    /**
     * Created on first use by getThermalStabilityHelper, so it must be read through that method
     * rather than directly.
     */
    private ThermalStabilityHelper thermalStabilityHelper;

    /**
     * Handler returned by getLutHandler. It repeats the enclosing monitor's identifier creation,
     * erase and GCT-disable logic, reaching the monitor's registers and LUT access through the
     * outer instance.
     */
    private final class Gen1LutHandler extends AbstractEizoDtSingleModeLcdLutHandler<Gen1LutIdentifier> {

        @Override
        public List<Gen1LutIdentifier> createLutIdentifiers() throws ResourceException {
            List<Gen1LutIdentifier> luts = new ArrayList<>();
            // LUT i reads LUT_IDENT register i+1, because LUT_IDENT 0 belongs to the
            // general-purpose data identifier. For example, LUT 4 uses LUT_IDENT 5 but LUT_LUM_MIN
            // 4 and LUT_AMBIENT_LIGHT_VALUE 4.
            for (int i = 0; i < 5; ++i) {
                luts.add(new Gen1LutIdentifier(new LutNumber(i),
                        AbstractGeneration1Monitor.this.getLutIdentRegister(i + 1),
                        AbstractGeneration1Monitor.this.getLutLumMinRegister(i),
                        AbstractGeneration1Monitor.this.getLutAmbientLightValueRegister(i),
                        AbstractGeneration1Monitor.this.getNumberRegister(RegisterIdent.LUT_SELECTOR),
                        AbstractGeneration1Monitor.this.getNumberRegister(RegisterIdent.MAX_NUM_LUTS),
                        AbstractGeneration1Monitor.this.getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS),
                        AbstractGeneration1Monitor.this.getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED),
                        AbstractGeneration1Monitor.this.getDeviceId()));
            }
            return luts;
        }

        @Override
        public void eraseAllLuts() throws ResourceException {
            // Erases the LUTs on the device first, then clears each identifier so that local state
            // matches the erased hardware.
            AbstractGeneration1Monitor.this.getLutAccess().eraseLuts();
            for (Gen1LutIdentifier lut : getLutIdentifiers()) {
                lut.erase();
            }
        }

        @Override
        protected void doDisableGct() throws ResourceException {
            // Writing 0xff to LUT_SELECTOR is how this class switches GCT off; the enclosing
            // doDisableGct writes the same value.
            AbstractGeneration1Monitor.this.getNumberRegister(RegisterIdent.LUT_SELECTOR).write((long) 0xff);
        }

        @Override
        protected boolean isLutIdentifierCompletionRequired() {
            return true;
        }

        @Override
        public GctFormat getGctFormat() throws ResourceException {
            LogHelper.warn(this, "getGctFormat non support");
            return null;
        }
    }

    /**
     * Created together with the monitor, so getLutHandler never returns a different instance.
     */
    private final Gen1LutHandler lutHandler = new Gen1LutHandler();

    /**
     * Constructor.
     * @param commDeviceSetting communication settings
     */
    public AbstractGeneration1Monitor(final AbstractGen1Setting commDeviceSetting) {
        super(commDeviceSetting);
    }

    @Override
    public final List<Gen1LutIdentifier> createLutIdentifiers() throws ResourceException {
        List<Gen1LutIdentifier> luts = new ArrayList<>();
        for (int i = 0; i < 5; ++i) {
            // Same construction as the inner handler: LUT_IDENT is offset by one, while the
            // minimum-luminance and ambient-light registers use i directly.
            luts.add(new Gen1LutIdentifier(new LutNumber(i), getLutIdentRegister(i + 1), getLutLumMinRegister(i),
                    getLutAmbientLightValueRegister(i), getNumberRegister(RegisterIdent.LUT_SELECTOR),
                    getNumberRegister(RegisterIdent.MAX_NUM_LUTS),
                    getNumberRegister(RegisterIdent.BACKLIGHT_BRIGHTNESS),
                    getNumberRegister(RegisterIdent.BACKLIGHT_CONTROL_ENABLED), getDeviceId()));
        }
        return luts;
    }

    @Override
    public final void doSetColorDepth(final ColorDepth colorDepth) {
        // Only logs a warning; the depth stays 8-bit, matching getColorDepth and
        // getSupportedColorDepths.
        LogHelper.warn(this, "ColorDepth can not be set on %s", getClass().getName());
    }

    @Override
    public final void eraseAllLuts() throws ResourceException {
        getLutAccess().eraseLuts();
        for (Gen1LutIdentifier lut : getLutIdentifiers()) {
            lut.erase();
        }
    }

    @Override
    public final ColorDepth getColorDepth() {
        return ColorDepth._8BIT;
    }

    /**
     * Luminance correction is not supported, so DISABLED is the only possible state.
     */
    @Override
    public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() {
        // Builds a new mutable one-element list on every call.
        List<LuminanceCorrectionState> result;
        result = new ArrayList<>();
        result.add(LuminanceCorrectionState.DISABLED);
        return result;
    }

    @Override
    public Backlight getBacklight() {
        LogHelper.warn(this, "getBacklight non support");
        return null;
    }

    @Override
    protected final VersionProvider createVersionProvider() {
        return new AbstractVersionProvider(this, MonitorComponent.FIRMWARE, MonitorComponent.FPGA_1,
                MonitorComponent.FPGA_2, MonitorComponent.HARDWARE) {

            @Override
            protected Version doGetVersion(final MonitorComponent monitorComponent) throws ResourceException {
                // The four bytes of VERSION_ID are split by component. For 0x12345678, firmware is
                // 0x12 (bits 24–31), FPGA_2 is 0x34 (bits 16–23), FPGA_1 is 0x56 (bits 8–15) and
                // hardware is 0x78 (bits 0–7). Minor and patch are always 0.
                Long versionValue = AbstractGeneration1Monitor.this.getNumberRegister(RegisterIdent.VERSION_ID)
                        .getValue();
                switch (monitorComponent) {
                    case FIRMWARE:
                        return new Version(monitorComponent, (int) ((versionValue & 0xFF000000L) >> 24), 0, 0);
                    case FPGA_1:
                        return new Version(monitorComponent, (int) ((versionValue & 0xFF00L) >> 8), 0, 0);
                    case FPGA_2:
                        return new Version(monitorComponent, (int) ((versionValue & 0xFF0000L) >> 16), 0, 0);
                    case HARDWARE:
                        return new Version(monitorComponent, (int) (versionValue & 0xFFL), 0, 0);
                    default:
                        return null;
                }
            }
        };
    }

    public final Long getHardwareVersion() throws NumberFormatException, NoSuchElementException, ResourceException {
        // Returns the same low byte as the HARDWARE version, so a register value of 0x12345678
        // yields 0x78.
        Long versionValue = getNumberRegister(RegisterIdent.VERSION_ID).getValue();
        return versionValue & 0xFFL;
    }

    @Override
    public final String getLuminanceCorrectionModelString() {
        return "";
    }

    @Override
    public LuminanceCorrectionHandler getLuminanceCorrectionHandler() {
        LogHelper.warn(this, "getLuminanceCorrectionHandler non support");
        return null;
    }

    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() {
        return LuminanceCorrectionState.DISABLED;
    }

    @Override
    public final ColorType getMonitorColorType() {
        return ColorType.GRAYSCALE;
    }

    @Override
    public final List<ColorDepth> getSupportedColorDepths() {
        return Arrays.asList(ColorDepth._8BIT);
    }

    @Override
    public final ThermalStabilityState getThermalStabilityState() {
        return getThermalStabilityHelper().getThermalStabilityState();
    }

    @Override
    public final boolean hasBacklightSensor4() {
        return false;
    }

    @Override
    public final boolean isDpmsModeActive() throws ResourceException {
        // No register gives the DPMS state, so the method logs an error and reports inactive.
        LogHelper.error(this, "Cannot determine DPMS mode for this monitor - returning not active.");
        return false;
    }

    @Override
    public final boolean isEdidWriteProtectionEnabled() throws ResourceException {
        return false;
    }

    @Override
    public final void programCalibrationData(final CalibrationData calibrationData) throws ResourceException,
    FunctionException, IllegalArgumentException {
        // Steps run in a fixed order: validate, switch GCT off, write general-purpose data,
        // require a display response function, prepare the LUTs, reset cached identifiers, then
        // program everything in one progLut call.
        validateGeneralPurposeData(calibrationData);
        List<ProgrammableLookUpTable> lutsToProgram = new ArrayList<>();
        setGctDisabled();
        // writeGeneralPurposeData serialises only the first element of this array, so only the
        // first entry from the map's value order reaches the monitor.
        GeneralPurposeData[] gpDataAsArray = getGeneralPurposeDataMap().values().toArray(new GeneralPurposeData[0]);
        writeGeneralPurposeData(gpDataAsArray);
        Verify.notNull("getDisplayResponseFunction()", getDisplayResponseFunction(), IllegalArgumentException.class);
        for (LutQualityData calibrationData4Lut : calibrationData.getUnmodifiableLutQualityDataList()) {
            // The backlight value and gamma model are stored on the identifier before the
            // DefaultLookUpTable is built. The table receives that identifier as its storage
            // position.
            Gen1LutIdentifier lutIdent = getLutIdentifier(calibrationData4Lut.getLutNumber());
            lutIdent.setBacklightRegisterValue(calibrationData4Lut.getBacklightRegisterValue());
            lutIdent.setGammaModelData(calibrationData4Lut.getGammaModelData());
            ProgrammableLookUpTable lutToProgram = new DefaultLookUpTable(lutIdent, getDisplayResponseFunction(),
                    getGctFormat());
            lutsToProgram.add(lutToProgram);
        }
        resetCachedLutIdentifiers();
        getLutAccess().progLut(lutsToProgram.toArray(new ProgrammableLookUpTable[lutsToProgram.size()]));
    }

    @Override
    public final GeneralPurposeData readGeneralPurposeData() throws ResourceException {
        // The current LUT_SELECTOR value is saved, and the selector is set to 0 so that readLUT
        // returns the general-purpose slot. The finally block restores the selector even when
        // reading fails.
        RegisterSaveSupport saveSupport = new RegisterSaveSupport(this);
        saveSupport.save(RegisterIdent.LUT_SELECTOR);
        getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(0L);
        try {
            ByteArrayConvertable[][] lutData = getLutAccess().readLUT();
            // Only lutData[0] is parsed. Its words are converted to bytes and decoded as a C
            // archive into GeneralPurposeData.
            Verify.arrayLength("lut0", lutData, 1, IllegalArgumentException.class);
            try {
                final CArchiveReader cArchiveReader = new CArchiveReader(Converter.toByteArray(true, lutData[0]));
                final GeneralPurposeData gpData = new GeneralPurposeData(cArchiveReader);
                return gpData;
            } catch (ExtractException e) {
                // A malformed archive is logged at info level only. The method then falls through
                // to return null after the selector is restored, and doGetGeneralPurposeData turns
                // that into an empty collection.
                LogHelper.info(this, e, "Error when reading data from monitor.");
            }
        } finally {
            saveSupport.restoreAll();
            saveSupport.removeAll();
        }
        return null;
    }

    @Override
    public void setEdidWriteProtectionEnabled(final boolean enabled) throws ResourceException {
        // not supported
    }

    @Override
    public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState,
            final boolean program) throws IllegalArgumentException {
        if (luminanceCorrectionState != LuminanceCorrectionState.DISABLED) {
            throw new IllegalArgumentException("LuminanceCorrectionState " + luminanceCorrectionState
                    + " is not supported!");
        }
    }

    @Override
    public final void setThermalStabilityStateReached() {
        getThermalStabilityHelper().setThermalStabilityStateReached();
    }

    @Override
    public final void writeGeneralPurposeData(final GeneralPurposeData... generalPurposeData) throws ResourceException,
    IllegalArgumentException {
        // Only generalPurposeData[0] is written, serialised as a VERSION_2 C archive.
        Verify.arrayLength("generalPurposeData", generalPurposeData, 1, IllegalArgumentException.class);
        RegisterSaveSupport saveSupport = new RegisterSaveSupport(this);
        saveSupport.save(RegisterIdent.LUT_SELECTOR);
        // Like readGeneralPurposeData, this selects slot 0 for the duration of the write and
        // restores the previous selector in finally.
        getNumberRegister(RegisterIdent.LUT_SELECTOR).setValue(0L);
        try {
            Word[] genericLut = generalPurposeData[0].toCArchive(GeneralPurposeData.DataVersion.VERSION_2)
                    .toWordArray(true);
            // Shorter archives are padded with Word(0) to the 256 words of a LUT; for example, a
            // 100-word archive gets zeros in positions 100 to 255. Longer arrays are passed on
            // unchanged.
            if (genericLut.length < 256) {
                Word[] genericLutTmp = new Word[256];
                System.arraycopy(genericLut, 0, genericLutTmp, 0, genericLut.length);
                for (int dummy = genericLut.length; dummy < genericLutTmp.length; ++dummy) {
                    genericLutTmp[dummy] = new Word(0);
                }
                genericLut = genericLutTmp;

            }
            // The data is programmed into the general-purpose identifier's position. The local
            // copy is updated only after programming returns without an exception.
            getLutAccess().progLutAndDetermineStoragePosition(genericLut, getLutIdentifierForGeneralPurposeData());
            setGeneralPurposeData(generalPurposeData);
        } finally {
            saveSupport.restoreAll();
            saveSupport.removeAll();
        }
    }

    /**
     * Subclasses will probably overwrite this method to provide registers to normal monitors.
     */
    @Override
    protected Collection<Register<?>> createHardCodedRegisters() {
        List<Register<?>> hardCodedRegisters = new ArrayList<>();
        hardCodedRegisters.addAll(super.createHardCodedRegisters());
        // Registers VERSION_ID as a hard-coded register on the bus protocol that the subclass
        // names in getDefaultCommProtocolClass. The version provider and getHardwareVersion depend
        // on this register.
        hardCodedRegisters.add(new DefaultNumberRegister(new DefaultNumberRegisterProperties(2,
                getCommProtocol(getDefaultCommProtocolClass()), 4, true, false), RegisterIdent.VERSION_ID));
        return hardCodedRegisters;
    }

    @Override
    protected final void doDisableGct() throws ResourceException {
        getNumberRegister(RegisterIdent.LUT_SELECTOR).write((long) 0xff);
    }

    @Override
    protected final Collection<GeneralPurposeData> doGetGeneralPurposeData() throws ResourceException {
        // Wraps the single stored record, or returns an empty list when readGeneralPurposeData
        // yields null.
        List<GeneralPurposeData> generalPurposeDatas = new ArrayList<>();
        GeneralPurposeData generalPurposeData = readGeneralPurposeData();
        if (generalPurposeData != null) {
            generalPurposeDatas.add(generalPurposeData);
        }
        return generalPurposeDatas;
    }

    @Override
    protected final Timing doGetTiming() {
        /*
         * not supported
         */
        return null;
    }

    /**
     * Not supported by LCDs.
     */
    @Override
    protected final void doResetCachedGeneralPurposeData() {
    }

    /**
     * Names the protocol class used to reach the VERSION_ID register added in
     * createHardCodedRegisters.
     */
    protected abstract Class<? extends AbstractEizoDtBusProtocol> getDefaultCommProtocolClass();

    @Override
    public abstract Gen1LutAccess getLutAccess() throws ResourceException;

    protected final Gen1LutIdentifier getLutIdentifierForGeneralPurposeData() throws ResourceException {
        if (lutIdentifierForGeneralPurposeData == null) {
            // Unlike the five numbered LUTs, this identifier uses the shorter constructor, without
            // minimum-luminance, ambient-light or backlight registers.
            lutIdentifierForGeneralPurposeData = new Gen1LutIdentifier(new LutNumber(-1), getLutIdentRegister(0),
                    getNumberRegister(RegisterIdent.LUT_SELECTOR),
                    getNumberRegister(RegisterIdent.MAX_NUM_LUTS), getDeviceId());
        }
        return lutIdentifierForGeneralPurposeData;
    }

    @Override
    public LutHandler getLutHandler() {
        LogHelper.warn(this, "getLutHandler non support");
        // Logs a warning, yet still returns the inner Gen1LutHandler rather than null.
        return lutHandler;
    }

    @Override
    protected final boolean isLutIdentifierCompletionRequired() {
        return true;
    }

    @Override
    protected final void onLeaseComm() {
        // nothing to do
    }

    /**
     * Each helper combines a register family with a LUT number to look up the numbered register.
     * The callers pass the raw index, except LUT_IDENT, where they pass index + 1.
     */
    private NumberRegister getLutAmbientLightValueRegister(final int lutNumber) throws ResourceException {
        return getNumberRegister(RegisterIdent.getNumberedIdent(RegisterIdent.LUT_AMBIENT_LIGHT_VALUE, lutNumber));
    }

    private NumberRegister getLutIdentRegister(final int lutNumber) throws ResourceException {
        return getNumberRegister(RegisterIdent.getNumberedIdent(RegisterIdent.LUT_IDENT, lutNumber));
    }

    private NumberRegister getLutLumMinRegister(final int lutNumber) throws ResourceException {
        return getNumberRegister(RegisterIdent.getNumberedIdent(RegisterIdent.LUT_LUM_MIN, lutNumber));
    }

    /**
     * Creates the helper on the first call, so thermal-stability state is kept in a single
     * instance per monitor.
     */
    private ThermalStabilityHelper getThermalStabilityHelper() {
        if (thermalStabilityHelper == null) {
            thermalStabilityHelper = new ThermalStabilityHelper();
        }
        return thermalStabilityHelper;
    }

}
