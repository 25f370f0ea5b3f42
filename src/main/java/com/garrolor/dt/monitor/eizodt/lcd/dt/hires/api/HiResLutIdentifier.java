package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.carchive.CArchiveAdapter;
import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelTypeConverter;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractMonitorStoredLutIdentifier;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.CalibrationDataArchiveProvider;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdGammaModelTypeConverter;

/**
 * Same as the standard LUT identifier, but stored on flash instead of an EEPROM. More information can be added to this
 * type of identifier, like for example a temperature value.
 */
public class HiResLutIdentifier extends AbstractMonitorStoredLutIdentifier implements CalibrationDataArchiveProvider {
    private static final GammaModelTypeConverter HIRES_GAMMAMODEL_TYPE_CONVERTER
            = new EizoDtSingleModeLcdGammaModelTypeConverter();
    private static final int MAX_LUT_IDENTIFIER_SIZE = 2048;

    private static final long serialVersionUID = 1L;

    private final HiresLutIdentifierAdapter adapter;
    private final NumberRegister backlightValueRegister;
    private CalibrationDataArchive calibrationDataArchive;
    private boolean externalAmbientLightSensorAvailable = false;
    private final NumberRegister lutSelectorRegister;
    private final NumberRegister maxNumLutsRegister;
    private boolean inSyncWithMonitor;
    private final NumberRegister positionRegister;

    /**
     * Creates a copy that shares the registers and the adapter of the given identifier.
     *
     * @param src
     */
    public HiResLutIdentifier(HiResLutIdentifier src) {
        // Only the LUT number, registers, adapter and device id are copied; the copy starts with
        // no calibration archive and is not in sync.
        this(src.getLutNumber(), src.positionRegister, src.maxNumLutsRegister, src.lutSelectorRegister,
                src.backlightValueRegister, src.adapter, src.getMonitorDeviceId());
    }

    /**
     * Creates a hi-res LUT identifier with the given attributes.
     */
    HiResLutIdentifier(LutNumber lutNumber, NumberRegister positionRegister,
            NumberRegister maxNumLutsRegister, NumberRegister lutSelectorRegister,
            NumberRegister backlightValueRegister, HiresLutIdentifierAdapter adapter, String monitorDeviceId) {
        super(lutNumber, maxNumLutsRegister, monitorDeviceId);
        this.positionRegister = positionRegister;
        this.maxNumLutsRegister = maxNumLutsRegister;
        this.lutSelectorRegister = lutSelectorRegister;
        this.backlightValueRegister = backlightValueRegister;
        this.adapter = adapter;
    }

    /**
     * Creates a hi-res LUT identifier from the given archive.
     */
    protected HiResLutIdentifier(CArchiveReader archive, String monitorDeviceId) throws ExtractException {
        // The registers and adapter are null here, so only archive-based methods can be used;
        // register access, prog and activation dereference null.
        this(new LutNumber(0), null, null, null, null, null, monitorDeviceId);
        fromArchive(archive);
    }

    /**
     * Creates a new hi-res LUT identifier with default values to fill it with data afterworks.
     */
    private HiResLutIdentifier() {
        this(new LutNumber(0), null, null, null, null, null, "monitorId");
    }

    /**
     * Create a LutIdentifier containing valid data for io-serialization testing.
     */
    public static HiResLutIdentifier createLutIdentifierForSerializationTest() {
        return new HiResLutIdentifier();
    }

    public final LutQualityData createLutQualityData() {
        return calibrationDataArchive.createLutQualityData();
    }

    @SuppressWarnings("PMD.UnusedFormalParameter")
    public final void fromArchive(CArchiveReader archive) throws ExtractException, OutOfRangeException {
        setCalibrationDataArchive(
                CalibrationDataArchive.fromArchive(archive, getLutNumber(), HIRES_GAMMAMODEL_TYPE_CONVERTER));
        // Data just loaded or set counts as matching the monitor; this is the only path besides
        // makeValid that sets the flag to true.
        setInSyncWithMonitor(true);
    }

    /** {@inheritDoc} */
    @Override
    public final Long getBacklightRegisterValue() {
        return getCalibrationDataArchive().getBacklightRegisterValue();
    }

    /**
     * Returns a string containing information about the given DT LUT identifier.
     */
    public final StringBuffer getInfoText() {
        StringBuffer buffer = new StringBuffer("<html></html>");
        // Each line is inserted before the closing tag, so the lines appear in the order they are
        // added.
        buffer.insert(buffer.indexOf("</html>"), "Working hours: "
                + getCalibrationDataArchive().getWorkingHours() + "<br>");
        buffer.insert(buffer.indexOf("</html>"), "Display temperature: "
                + getCalibrationDataArchive().getTemperature() + "<br>");
        buffer.insert(buffer.indexOf("</html>"), "Calibration Date: "
                + getCalibrationDataArchive().getCalibrationDate() + "<br>");
        buffer.insert(buffer.indexOf("</html>"), "Location: " + getCalibrationDataArchive().getLocation() + "<br>");
        buffer.insert(buffer.indexOf("</html>"), "Operating System: "
                + getCalibrationDataArchive().getOperatingSystem() + "<br>");
        buffer.insert(buffer.indexOf("</html>"), "User: " + getCalibrationDataArchive().getUser() + "<br>");

        return buffer;
    }

    /** {@inheritDoc} */
    @Override
    public final LuminanceCorrectionState getLuminanceCorrectionState() {
        return getCalibrationDataArchive().getLuminanceCorrectionState();
    }

    @Override
    public final byte[] getRawData() {
        return toArchive().toByteArray();
    }

    /** {@inheritDoc} */
    @Override
    public final Long getStoragePosition() throws ResourceException {
        Long position = getPositionRegister().getValue();
        // 255 is kept as is, otherwise the position-valid flag (0x80) is masked out
        if (position != 255L) {
            position &= 0x7fL;
        }
        return position;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isActive() throws ResourceException {
        // This compares the LUT number with the selector register, not the storage position.
        return getLutNumber().longValue() == getLutSelectorRegister().read();
    }

    public final boolean isExternalAmbientLightSensorAvailable() {
        return externalAmbientLightSensorAvailable;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isLockable() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isLocked() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isLuminanceCorrectionEnabled() {
        return getLuminanceCorrectionState().equals(LuminanceCorrectionState.ENABLED);
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isLutDeletionSupported() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isValid() throws ResourceException {
        if (!isProgrammed()) {
            return false;
        }
        if (!isStoragePositionValid()) {
            return false;
        }
        return isInSyncWithMonitor();
    }

    /**
     * Programs the monitor with the data of this LUT identifier.
     */
    @Override
    public final void prog() throws ResourceException, RuntimeException {
        // precondition: LUT not already programmed
        if (isProgrammed()) {
            throw new RuntimeException("HiresLutIdentifier may only be programmed once!!");
        }

        // precondition: storage position is valid
        if (!isStoragePositionValid()) {
            throw new RuntimeException(
                    "HiresLutIdentifier must contain a valid storage position before being programmed.");
        }

        // Both preconditions are checked before anything is written. The flash data and backlight
        // go first and makeValid runs last, so an exception part way leaves the slot marked as not
        // programmed.
        byte[] rawData = toArchive().toByteArray();
        Verify.smaller("LutIdentifier rawData[].length", rawData.length, "" + MAX_LUT_IDENTIFIER_SIZE,
                MAX_LUT_IDENTIFIER_SIZE, ResourceException.class);
        adapter.writeRawData(rawData, getFlashStorageAddress());
        // Without a backlight register only the flash data is written.
        if (backlightValueRegister != null) {
            backlightValueRegister.write(getBacklightRegisterValue());
            backlightValueRegister.prog();
        }
        makeValid();
    }

    /**
     * Programs the monitor with a LUT identifier represented as raw data.
     * (see {@link #setRawData(byte[])}).
     */
    protected final void prog(byte[] rawData) throws ResourceException {
        // precondition: LUT not already programmed
        if (isProgrammed()) {
            // Unlike prog(), a failed precondition here only logs and returns without throwing.
            LogHelper.assertFalse(this, "HiresLutIdentifier may only be programmed once!!");
            return;
        }

        // precondition: storage position is valid
        if (!isStoragePositionValid()) {
            LogHelper.assertFalse(this,
                    "HiresLutIdentifier must contain a valid storage position before being programmed.");
            return;
        }

        CalibrationDataArchive archive;
        try {
            // The bytes are parsed before anything is written, so data that cannot be read throws
            // ResourceException and the flash stays untouched. The archive held here is already
            // replaced when the size check below fails.
            CArchiveReader archiveReader = new CArchiveReader(rawData);
            archive =
                    CalibrationDataArchive.fromArchive(archiveReader, getLutNumber(), HIRES_GAMMAMODEL_TYPE_CONVERTER);
            setCalibrationDataArchive(archive);
        } catch (ExtractException e) {
            throw new ResourceException("Invalid LUT identifier data", e);
        }

        // Exactly 2048 bytes is accepted here; only larger data is rejected.
        if (rawData.length > MAX_LUT_IDENTIFIER_SIZE) {
            assert false;
            throw new ResourceException("LUT identifier is too large!");
        }
        int flashStart = getFlashStorageAddress();
        adapter.writeRawData(rawData, flashStart);

        if (backlightValueRegister != null) {
            backlightValueRegister.write(getBacklightRegisterValue());
            backlightValueRegister.prog();
        }
        makeValid();
    }

    /** {@inheritDoc} */
    @Override
    public final void setBacklightRegisterValue(Long backlightRegValue) {
        getCalibrationDataArchive().setBacklightRegisterValue(backlightRegValue);
    }

    /**
     * Stores the given calibration data archive data in the internal storage model.
     * When a calibration data archive contains more data, the additional data is accessible via the calibration data
     * archive called by this method.
     *
     * @param calibrationDataArchive
     */
    public final void setCalibrationDataArchive(CalibrationDataArchive calibrationDataArchive) {
        // An archive for a different LUT number throws IllegalArgumentException; an accepted
        // archive also replaces the buffered gamma model data.
        Verify.equals("getLutNumber()", getLutNumber(), "calibrationDataArchive.getLutNumber()",
                calibrationDataArchive.getLutNumber(), IllegalArgumentException.class);
        this.calibrationDataArchive = calibrationDataArchive;
        setGammaModelData(calibrationDataArchive.getGammaModelData());
    }

    /** {@inheritDoc} */
    @Override
    public final void setGammaModelData(GammaModelData gammaModelData) {
        setBufferedGammaModelData(gammaModelData);
    }

    /** {@inheritDoc} */
    @Override
    public final void setRawData(byte[] rawData) throws Exception {
        CArchiveReader archiveReader = new CArchiveReader(rawData);
        fromArchive(archiveReader);
    }

    /** {@inheritDoc} */
    @Override
    public final void setStoragePosition(Long storagePosition) throws OutOfRangeException, ResourceException {
        Verify.notNull("storagePosition", storagePosition);
        Verify.range("storagePosition", 0L, getMaxNumLutsRegister().getValue(),
                storagePosition, OutOfRangeException.class);
        // Setting 0x80 records the slot but leaves it marked as not programmed (5 is written as
        // 0x85); only makeValid clears the bit, after prog has written the flash.
        getPositionRegister().setValue(storagePosition | 0x80L);
        getPositionRegister().prog();
    }

    public final CArchiveAdapter toArchive() {
        // The buffered gamma model data, which setGammaModelData may have changed, is copied into
        // the archive first so it is included in the serialized bytes.
        getCalibrationDataArchive().setGammaModelData(doGetGammaModelData());
        return getCalibrationDataArchive().toArchive(HIRES_GAMMAMODEL_TYPE_CONVERTER);
    }

    @Override
    public final boolean valueEquals(Object obj) {
        if (!super.valueEquals(obj)) {
            return false;
        }
        // The superclass check is expected to reject objects of another class before this cast.
        assert getClass().equals(obj.getClass()) : "superclass should have already checked this";
        HiResLutIdentifier other = (HiResLutIdentifier) obj;
        return getCalibrationDataArchive().equals(other.getCalibrationDataArchive());
    }

    /**
     * Returns the hires position register for querying the monitor.
     */
    final NumberRegister getPositionRegister() {
        return positionRegister;
    }

    /**
     * Writes the given storage position to the hi-res hardware.
     *
     * @param position the new storage position.
     * @throws ResourceException
     */
    final void writeStoragePosition(int position) throws ResourceException {
        // The value is written as given, without setting the 0x80 bit.
        positionRegister.setValue((long) position);
        positionRegister.prog();
    }

    /**
     * makes the given lut the active one.
     *
     * @throws ResourceException
     */
    @Override
    protected final void doActivate() throws ResourceException {
        // This check runs only when Java assertions are enabled.
        assert isValid();
        adapter.activateLut(getStoragePosition(), getBacklightRegisterValue(), getLuminanceCorrectionState(),
                getLutNumber());
    }

    @Override
    protected final void doDelete() throws ResourceException {
        // setting the storage position as invalid deletes this LUT identifier.
        //  the LUT's data in the flash, however, is left intact.
        positionRegister.setValue(getStoragePosition() | 0x80L);
        positionRegister.prog();
    }

    @Override
    protected final GammaModelData doGetGammaModelData() {
        // The first access reads this LUT's data from flash; if that fails, the buffer may stay
        // null.
        if (getBufferedGammaModelData() == null) {
            init();
        }
        return getBufferedGammaModelData();
    }

    @Override
    protected final boolean doIsMatching(GammaModelData givenGammaModelData) throws ResourceException {
        GammaModelData ownGammaModelData = getGammaModelData();
        // Maximum luminance may differ by 1.5, ambient light and minimum luminance by 0.05.
        if (!givenGammaModelData.getTargetMaxLuminance().valueEquals(ownGammaModelData.getTargetMaxLuminance(), 1.5,
                true)) {
            return false;
        }
        if (!givenGammaModelData.getAmbientLightValue().valueEquals(ownGammaModelData.getAmbientLightValue(), 0.05,
                true)) {
            return false;
        }
        if (givenGammaModelData.isTechnicalLumMinEnabled() != ownGammaModelData.isTechnicalLumMinEnabled()) {
            return false;
        }
        // The minimum luminance is compared only when the technical minimum is enabled; the check
        // above has already required both flags to be equal.
        if (ownGammaModelData.isTechnicalLumMinEnabled()
                && !givenGammaModelData.getTargetMinLuminance().valueEquals(ownGammaModelData.getTargetMinLuminance(),
                    0.05, true)) {
            return false;
        }
        return true;
    }

    @Override
    protected final void doProgActivation() throws ResourceException {
        adapter.doProgActivation();
    }

    @Override
    protected final void doSetLocked(boolean locked) throws ResourceException {
        // locking is not supported
    }

    /**
     * Returns the lut selector register for querying the monitor.
     */
    protected final NumberRegister getLutSelectorRegister() {
        return lutSelectorRegister;
    }

    /**
     * Loads the identifier data stored in the monitor's flash.
     */
    protected final void init() {
        try {
            // With an invalid position nothing is read and the in-sync flag keeps its value.
            if (this.isStoragePositionValid()) {
                fromArchive(adapter.readRawData(getFlashStorageAddress()));
            }
        } catch (ResourceException ex) {
            // Every read or parse failure marks the identifier as out of sync, so isValid returns
            // false until fromArchive succeeds.
            LogHelper.error(this, ex,
                    "if a communication error occurs, or if there's an error getting the communication port.");
            setInSyncWithMonitor(false);
        } catch (ExtractException ex) {
            LogHelper.debug(this, ex, "if the data contained in the archive does not match the expected format/content");
            setInSyncWithMonitor(false);
        } catch (OutOfRangeException ex) {
            LogHelper.warn(this, ex, "thrown from constructor of LuminanceValue.");
            setInSyncWithMonitor(false);
        } catch (IllegalArgumentException ex) {
            LogHelper.warn(this, ex, "");
            setInSyncWithMonitor(false);
        }
    }

    /**
     * Flag indicating whether the storage position in this storage model is valid.
     *
     * @return true, if the storage position is valid, false if not.
     * @throws ResourceException if maximum number of LUTs could not be queried.
     */
    protected final boolean isStoragePositionValid() throws ResourceException {
        // The bound is exclusive, so a position equal to the maximum LUT count does not count as
        // valid.
        if (this.getStoragePosition() < this.getMaxNumLutsRegister().getValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public CalibrationDataArchive getCalibrationDataArchive() {
        // Creates an empty archive on first use, so getters never see a null archive.
        if (calibrationDataArchive == null) {
            calibrationDataArchive = new CalibrationDataArchive(getLutNumber());
        }
        return calibrationDataArchive;
    }

    private int getFlashStorageAddress() throws ResourceException {
        // Each slot gets an equal share of 131072 bytes, e.g. position 3 of 16 LUTs starts at 3 *
        // 131072 / 16 = 24576. Multiplying in long before dividing keeps the result exact without
        // int overflow; a maximum of zero throws ArithmeticException.
        return (int) ((getStoragePosition() * 131072L) / getMaxNumLutsRegister().getValue());
    }

    private boolean isInSyncWithMonitor() {
        return inSyncWithMonitor;
    }

    /**
     * Is the data in this identifier programmed onto the monitor?
     *
     * @return true if this lut is programmed on the monitor, false if not.
     */
    private boolean isProgrammed() throws ResourceException {
        // A clear 0x80 bit means programmed, so a slot written by setStoragePosition or doDelete
        // counts as not programmed.
        return ((positionRegister.getValue() & 0x80L) == 0x00L
                ? true : false);
    }

    /**
     * Make this lut identifier valid.
     */
    private void makeValid() throws ResourceException {
        // getStoragePosition has already masked out 0x80, so this write clears the bit, and
        // isProgrammed and isValid then report true.
        positionRegister.setValue(getStoragePosition());
        positionRegister.prog();
        setInSyncWithMonitor(true);
    }

    /**
     * Set a flag indicating whether the internal data is synchronized with that on the monitor or not.
     */
    private void setInSyncWithMonitor(boolean inSyncWithMonitor) {
        this.inSyncWithMonitor = inSyncWithMonitor;
    }
}
