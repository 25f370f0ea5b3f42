/*
 * Packs a LUT's gamma-model data and backlight value into a fixed 51-byte record, reads such
 * records back, and lazily loads a calibration data archive from a separate byte register. Byte 0
 * holds the item count, and each Item names a fixed offset and length in the rest of the record.
 * createRawData and readGammaModelFromRawData use the same offsets and the same ten-thousandths
 * scaling, so a record round-trips. Instance state caches the raw record and the archive:
 * setGammaModelData drops the cached record so getRawData rebuilds it, while initFromRawData
 * adopts a record read from the device.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.DWord;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.CalibrationDataArchiveProvider;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareLutIdentifier;

/**
 * LUT identifier for Cobalt firmwares.
 * <p>
 * </p>
 * Needs a register for the Calibration data permanently.
 */
public class PixwareCobaltLutIdentifier extends AbstractPixwareLutIdentifier implements CalibrationDataArchiveProvider {

    /**
     * Layout of the record after the count byte; offsets run without gaps from 1 to 50, so the
     * last item, RESERVED at 46 with length 5, ends exactly at RAW_DATA_SIZE.
     */
    private enum Item {

        ALV(15, 4), BACKLIGHT(14, 1), COLOR_X(22, 2), COLOR_Y(24, 2), CURRENT_L_MAX(10, 4), CURRENT_L_MIN(8, 2), FLAGS(
                21, 1), GAMMA_VALUE(19, 2), MODEL_ID(1, 1), MODEL_NAME(26, 20), RESERVED(46, 5), TARGET_L_MAX(4, 4),
        TARGET_L_MIN(2, 2);

        private final int index;
        private final int length;

        Item(int index, int length) {
            this.index = index;
            this.length = length;
        }

        /**
         * Returns length bytes of the record starting at this item's index.
         */
        protected final byte[] get(byte[] rawData) {
            return ArrayUtils.subArray(rawData, index, length);
        }
    }

    public static final int RAW_DATA_SIZE = 51;
    /**
     * Written into byte 0 on creation; on read, a smaller non-zero count makes the record count as
     * unknown.
     */
    private static final int KNOWN_ITEM_COUNT = 13;
    private static final long serialVersionUID = 1L;
    /**
     * Built on first request from the calibration register and reused afterwards.
     */
    private CalibrationDataArchive calibrationDataArchive;

    private final Register<byte[]> calibrationDataRegister;
    /**
     * Cached record; null means it must be rebuilt from the current gamma-model data.
     */
    private byte[] rawData;

    /**
     * Initializes a new instance.
     *
     * @param monitorDeviceId
     *            The ID of the monitor this LUT-identifier is assigned to.
     */
    public PixwareCobaltLutIdentifier(final LutNumber lutNumber, final NumberRegister lutSelector,
            final Register<byte[]> dataRegister, final Register<byte[]> calibrationDataRegister,
            final NumberRegister backlightRegister, final NumberRegister backlightControlEnabledRegister,
            final String monitorDeviceId) throws NullPointerException {
        super(lutNumber, lutSelector, dataRegister, backlightRegister, backlightControlEnabledRegister, monitorDeviceId);
        this.calibrationDataRegister = calibrationDataRegister;
    }

    /**
     * Create the raw-data from the given gammaModelData and backlightRegisterValue.
     *
     * @param gammaModelData
     *            The gamma-model data to write into the raw-data.
     * @param backlightRegisterValue
     *            The backlight register value to write into the raw-data.
     * @return The created raw-data.
     * @throws NullPointerException
     *             Thrown if any of the parameters is <code>null</code>.
     * @throws ResourceException
     *             Thrown if the raw-data could not be created from the given model data.
     */
    public static byte[] createRawData(final GammaModelData gammaModelData, final Long backlightRegisterValue)
            throws ResourceException {
        Verify.notNull("gammaModelData", gammaModelData);
        Verify.notNull("backlightRegisterValue", backlightRegisterValue);

        // A new array is all zeros, so COLOR_X, COLOR_Y and RESERVED stay zero unless filled
        // below.
        byte[] rawData = new byte[RAW_DATA_SIZE];
        rawData[0] = (byte) KNOWN_ITEM_COUNT;

        rawData[Item.MODEL_ID.index] = (byte) PIXWARE_GAMMAMODEL_TYPE_CONVERTER.toInt(gammaModelData
                .getGammaModelType());

        // Luminances are stored in ten-thousandths of a candela: a minimum of 0.5 becomes 5000 in
        // a two-byte Word, while the maxima use four-byte DWords, so 350 becomes 3,500,000.
        System.arraycopy(
                new Word(gammaModelData.getTargetMinLuminance().getCandelas() * 10000).toByteArray(true), 0,
                rawData, Item.TARGET_L_MIN.index, Item.TARGET_L_MIN.length);

        System.arraycopy(
                new DWord((long) (gammaModelData.getTargetMaxLuminance().getCandelas() * 10000)).toByteArray(true),
                0, rawData, Item.TARGET_L_MAX.index, Item.TARGET_L_MAX.length);

        System.arraycopy(
                new Word(gammaModelData.getCurrentMinLuminance().getCandelas() * 10000).toByteArray(true), 0,
                rawData, Item.CURRENT_L_MIN.index, Item.CURRENT_L_MIN.length);

        System.arraycopy(
                new DWord((long) (gammaModelData.getCurrentMaxLuminance().getCandelas() * 10000)).toByteArray(true),
                0, rawData, Item.CURRENT_L_MAX.index, Item.CURRENT_L_MAX.length);

        // Only the low eight bits are kept; 200 is stored as 0xC8 and read back as 200 through the
        // mask in initFromRawData.
        rawData[Item.BACKLIGHT.index] = backlightRegisterValue.byteValue();

        System.arraycopy(
                new DWord((long) (gammaModelData.getAmbientLightValue().getCandelas() * 10000)).toByteArray(true),
                0, rawData, Item.ALV.index, Item.ALV.length);

        // Gamma uses the same scale, so 2.2 is stored as 22000.
        System.arraycopy(new Word(gammaModelData.getGammaValue() * 10000).toByteArray(true), 0, rawData,
                Item.GAMMA_VALUE.index, Item.GAMMA_VALUE.length);

        byte flags = 0;
        boolean color = gammaModelData.isColorCalibrationEnabled();
        // Bit 1 marks a non-empty model tag, so colour calibration together with a tag gives a
        // flag byte of 3.
        flags |= color ? 1 : 0; // a byte containing a bit containing a value-boolean on last position
        flags |= !StringHelper.isNullOrEmpty(gammaModelData.getModelTag()) ? 1 << 1 : 0;
        rawData[Item.FLAGS.index] = flags;

        // The chromaticity of the current maximum luminance is written only when colour
        // calibration is on; otherwise those four bytes stay zero and the reader ignores them.
        if (color) {
            System.arraycopy(
                    new Word(gammaModelData.getCurrentMaxLuminance().getX() * 10000).toByteArray(true), 0,
                    rawData, Item.COLOR_X.index, Item.COLOR_X.length);

            System.arraycopy(
                    new Word(gammaModelData.getCurrentMaxLuminance().getY() * 10000).toByteArray(true), 0,
                    rawData, Item.COLOR_Y.index, Item.COLOR_Y.length);
        }

        // The tag, or the model type's label when there is no tag, is brought to 20 characters
        // with NUL padding. Its bytes from getBytes, which uses the platform default charset, are
        // then copied into MODEL_NAME.
        System.arraycopy(StringHelper.ensureLength(createModelString(gammaModelData), Item.MODEL_NAME.length, '\0')
                .getBytes(), 0, rawData, Item.MODEL_NAME.index, Item.MODEL_NAME.length);

        return rawData;
    }

    /**
     * Read the gamma-model stored in the given raw-data.
     *
     * @param rawData
     *            The raw-data with images "identification-information" of the LUT-Images.
     * @return The read gamma-model data.
     */
    public static final GammaModelData readGammaModelFromRawData(final byte[] rawData) {
        // Masked so the count is read as 0 to 255 rather than as a signed byte.
        int numberOfStoredItems = rawData[0] & 0xFF;

        GammaModelData gammaModelData = new GammaModelData();
        // Counts 0 and 255 mark an unused slot, counts 1 to 12 are logged as unknown, and any
        // count of 13 or more is parsed with the layout below; both rejected cases only mark the
        // target luminances invalid.
        if (numberOfStoredItems == 0xFF || numberOfStoredItems == 0) {
            // empty 0- or free space 255 (0xFF) entry; inject invalid luminance values!
            gammaModelData.setTargetMaxLuminance(LuminanceValue.createInvalidValue());
            gammaModelData.setTargetMinLuminance(LuminanceValue.createInvalidValue());

        } else if (numberOfStoredItems < KNOWN_ITEM_COUNT) {
            LogHelper.error(PixwareCobaltLutIdentifier.class, "Unknown Item count %s",
                    Integer.valueOf(numberOfStoredItems));

            gammaModelData.setTargetMaxLuminance(LuminanceValue.createInvalidValue());
            gammaModelData.setTargetMinLuminance(LuminanceValue.createInvalidValue());

        } else {
            // The model ID byte is masked to 0 to 255 before the converter maps it to a
            // gamma-model type.
            gammaModelData.setGammaModelType(PIXWARE_GAMMAMODEL_TYPE_CONVERTER.fromInt(Item.MODEL_ID.get(rawData)[0] & 0xFF));

            // Each stored integer is divided by 10000, so 5000 reads back as 0.5 candela.
            gammaModelData.setTargetMinLuminance(new LuminanceValue(new Word(Item.TARGET_L_MIN.get(rawData), true)
                    .doubleValue() / 10000));
            gammaModelData.setTargetMaxLuminance(new LuminanceValue(
                    new DWord(Item.TARGET_L_MAX.get(rawData), true).doubleValue() / 10000));
            gammaModelData.setCurrentMinLuminance(new LuminanceValue(new Word(Item.CURRENT_L_MIN.get(rawData), true)
                    .doubleValue() / 10000));

            gammaModelData.setCurrentMaxLuminance(new LuminanceValue(new DWord(Item.CURRENT_L_MAX.get(rawData),
                    true).doubleValue() / 10000));

            gammaModelData.setAmbientLightValue(new LuminanceValue(new DWord(Item.ALV.get(rawData), true)
                    .doubleValue() / 10000));
            gammaModelData.setGammaValue(new Word(Item.GAMMA_VALUE.get(rawData), true).doubleValue() / 10000);

            // Flag bits mirror createRawData: bit 0 means colour calibration and bit 1 means a
            // model tag is present.
            byte flags = Item.FLAGS.get(rawData)[0];
            gammaModelData.setColorCalibrationEnabled((flags & 1) > 0);
            boolean hasModelTag = (flags & (1 << 1)) > 0;

            double colorX = 0;
            double colorY = 0;
            // With colour calibration, the current maximum is replaced by a value with the same
            // candelas plus the stored x and y.
            if (gammaModelData.isColorCalibrationEnabled()) {
                colorX = new Word(Item.COLOR_X.get(rawData), true).doubleValue() / 10000;
                colorY = new Word(Item.COLOR_Y.get(rawData), true).doubleValue() / 10000;

                gammaModelData.setCurrentMaxLuminance(new LuminanceValue(gammaModelData.getCurrentMaxLuminance()
                        .getCandelas(), colorX, colorY));
            }
            // Without bit 1 the MODEL_NAME bytes are ignored, so a name written from the type
            // label alone is never read back as a tag.
            if (hasModelTag) {
                gammaModelData.setModelTag(StringHelper.getValidStringFromStart(StringHelper.getString(Item.MODEL_NAME
                        .get(rawData))));
            }
        }
        return gammaModelData;
    }

    private static String createModelString(final GammaModelData gammaModelData) {
        String modelString;
        // Null and empty tags both fall back to the type label, matching the flag test in
        // createRawData.
        if (gammaModelData.getModelTag() == null || gammaModelData.getModelTag().length() == 0) {
            modelString = gammaModelData.getGammaModelType().getLabel();
        } else {
            modelString = gammaModelData.getModelTag();
        }
        return modelString;
    }

    @Override
    public final CalibrationDataArchive getCalibrationDataArchive() throws ResourceException, OutOfRangeException,
            ExtractException {
        // Reads and parses the register only once per instance; later calls return the cached
        // archive even if the register changes.
        if (calibrationDataArchive == null) {
            byte[] calibrationByteData = getCalibrationDataRegister().getValue();
            CArchiveReader archive = new CArchiveReader(calibrationByteData);
            calibrationDataArchive = CalibrationDataArchive.fromArchive(archive, getLutNumber(),
                    PIXWARE_GAMMAMODEL_TYPE_CONVERTER);
        }
        return calibrationDataArchive;
    }

    @Override
    public final byte[] getRawData() throws ResourceException {
        // Built lazily from the current gamma-model data and backlight value; setGammaModelData
        // clears it.
        if (rawData == null) {
            rawData = createRawData(getGammaModelData(), getBacklightRegisterValue());
        }
        return rawData;
    }

    @Override
    public final boolean isLockable() {
        // locking is not supported
        return false;
    }

    @Override
    public final boolean isLocked() {
        // locking is not supported
        return false;
    }

    @Override
    public final void setGammaModelData(GammaModelData gammaModelData) {
        setBufferedGammaModelData(gammaModelData);
        // Dropping the cached record forces getRawData to rebuild it with the new data.
        rawData = null;
    }

    @Override
    protected final void doSetLocked(boolean lockedValue) throws ResourceException {
        // noop
    }

    @Override
    protected final void initFromRawData(byte[] rawData) {
        // The record is cached as given, before the check below, so getRawData returns it even
        // when no model type could be read.
        this.rawData = rawData;
        GammaModelData gammaModelData = readGammaModelFromRawData(rawData);
        if (gammaModelData.getGammaModelType() != null) {
            // valid gamma-model-type read; the stored backlight value is capped at 200
            setBacklightRegisterValue(Math.min(200L, Integer.valueOf(Item.BACKLIGHT.get(rawData)[0] & 0xFF)));
            setBufferedGammaModelData(gammaModelData);
        }
    }

    private Register<byte[]> getCalibrationDataRegister() {
        return calibrationDataRegister;
    }

}
