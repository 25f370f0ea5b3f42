/*
 * Reads and writes SDK2 monitor configuration inside an Intel hex image held by the base class, at
 * addresses taken from ConfigHexFilePositions. LUT tables and their 8-byte parameter blocks are
 * stored in consecutive slots indexed by LUT number. Each slot address is the start address plus
 * the LUT number times the slot size. applyDataFromFile copies serial number, general-purpose
 * data, LUTs 0 to 4, LCD type and backlight data from another image into this one through the base
 * getters and setters. Sizes fixed here are 768 bytes of general-purpose data and 10 bytes of LCD
 * type.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IntelHexLine;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractConfigHexFile;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.ConfigHexFilePositions;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.SingleLutFlashDataWrapper;

public class ConfigHexSdk2 extends AbstractConfigHexFile {

    /**
     * The type of the Intel hex file record which indicates a new segment address.
     */
    public static final IntelHexLine.RecordType SEGMENT_ADDRESS_RECORD_TYPE = IntelHexLine.RecordType.EXTENDED_ADDRESS;

    private final static int LENGTH_GENERAL_PURPOSE_DATA_MAX = 768;

    public ConfigHexSdk2(byte[] content, ConfigHexFilePositions positions,
                         GctFormat gctFormat) throws ResourceException {
        super(content, positions, gctFormat, SEGMENT_ADDRESS_RECORD_TYPE);
    }

    public ConfigHexSdk2(ConfigHexFilePositions positions, GctFormat gctFormat) {
        super(positions, gctFormat, SEGMENT_ADDRESS_RECORD_TYPE);
    }

    public ConfigHexSdk2(DTHexFile hexFile, ConfigHexFilePositions positions,
                         GctFormat gctFormat) {
        super(hexFile, positions, gctFormat, SEGMENT_ADDRESS_RECORD_TYPE);
    }

    /**
     * Copies from the other image field by field, and any setter can throw on data of the wrong
     * size. If a LUT read returns null because its parameter block is short, setSingleLutData only
     * logs a warning and that LUT is left unchanged.
     */
    public void applyDataFromFile(ConfigHexSdk2 configHexSdk2)
            throws ResourceException, InvalidDataFormatException {
        setSerialNumber(configHexSdk2.getSerialNumber());
        setGeneralPurposeData(configHexSdk2.getGeneralPurposeData());
        for (int i = 0; i < 5; i++) {
            setSingleLutData(configHexSdk2.getSingleLutData(new LutNumber(i)));
        }
        setLcdType(configHexSdk2.getLcdType());
        setBacklightMarginParameters(configHexSdk2.getBacklightMarginParameters());
        setBacklightMinMaxLuminances(configHexSdk2.getBacklightMinMaxLuminances());
    }

    public final SingleLutFlashDataWrapper getSingleLutData(LutNumber lutNumber)
            throws ResourceException {
        // Worked example: for LUT 2 with a LUT data size of N bytes, data is read from the LUT
        // start plus 2N, and parameters from the parameter start plus 16.
        long address = getPositions().getLutStartAddress(getHexFile().getIntelHexLines());
        address += lutNumber.getValue() * getLutDataSize();

        byte[] rawLutDataByteArray = getHexFile().getIntelHexLines().getRawData(address, getLutDataSize());

        Word[][] lutData = convertByteArrayToLutWords(rawLutDataByteArray);

        long absoluteLutParametersStart = getPositions().getLutParametersStartAddress() +
                lutNumber.getValue() * 8;

        byte[] rawParamDataByteArray = getHexFile().getIntelHexLines().getRawData(absoluteLutParametersStart, 8);

        // A short parameter read yields null instead of an exception, so callers must handle a
        // null wrapper.
        if (rawParamDataByteArray.length < 8) {
            LogHelper.warn(this, String.format(
                    "needed %d bytes for creating PixwareLutIdentifier, but only %d bytes found",
                    8, rawParamDataByteArray.length));
            return null;
        }

        return new SingleLutFlashDataWrapper(lutData, rawParamDataByteArray, lutNumber);
    }

    public final void setSingleLutData(SingleLutFlashDataWrapper lutFlashDataWrapper)
            throws InvalidDataFormatException, ResourceException {
        // A null wrapper is ignored after a warning and nothing in the image changes.
        if (lutFlashDataWrapper == null) {
            LogHelper.warn(this, "dataWrapper is null");
            return;
        }
        byte[] rawLutData = convertLutWordsToByteArray(lutFlashDataWrapper.getLutData());

        // All size and number checks run before any write, so a rejected wrapper leaves the image
        // untouched.
        Verify.arrayLength("lutByteData", rawLutData, getLutDataSize(), InvalidDataFormatException.class);
        Verify.arrayLength("lutParametersData", lutFlashDataWrapper.getLutIdentifierData(), 8,
                InvalidDataFormatException.class);

        Verify.range("lutNumber", 0, 5, lutFlashDataWrapper.getLutNumber().getValue(),
                InvalidDataFormatException.class);

        // rawLutData.length equals getLutDataSize once the check above passes, so this offset
        // matches the one used when reading.
        long absoluteLutStart = getPositions().getLutStartAddress(getHexFile().getIntelHexLines()) +
                lutFlashDataWrapper.getLutNumber().getValue() * rawLutData.length;
        long absoluteParameterLutStart = getPositions().getLutParametersStartAddress() +
                lutFlashDataWrapper.getLutNumber().getValue() * 8;

        // LUT data is written before its parameters. If the second replacement throws, the first
        // has already changed the image.
        getHexFile().replaceData(absoluteLutStart, rawLutData);
        getHexFile().replaceData(absoluteParameterLutStart, lutFlashDataWrapper.getLutIdentifierData());
    }

    @Override
    protected final int getSizeGeneralPurposeData() {
        // Maximum general-purpose data length that the base class uses for that field.
        return LENGTH_GENERAL_PURPOSE_DATA_MAX;
    }

    @Override
    protected final int getSizeLcdType() {
        // Must agree with the 10-byte LCD type size that the memory register group uses for the
        // same field.
        return 10;
    }
}
