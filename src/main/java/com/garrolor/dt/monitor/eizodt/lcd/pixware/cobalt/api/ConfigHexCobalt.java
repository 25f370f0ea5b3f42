/*
 * Handles a Cobalt configuration hex image whose segments are addressed with extended linear
 * address records, which every constructor passes to the base class. applyCalibrationData turns
 * each LUT's quality data into three blocks: a LUT identifier, a zero-padded calibration archive
 * and a computed gamma table. It writes them into the hex file at offsets derived from the LUT
 * number and the configured positions. The size reported to the base class for the general purpose
 * area is 0x800 bytes.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IntelHexLine;
import com.garrolor.dt.commons.math.function.FunctionException;
import com.garrolor.dt.commons.quality.data.LutQualityData;
import com.garrolor.dt.commons.quality.data.calibration.CalibrationData;
import com.garrolor.dt.commons.quality.lut.GammaModelBasedLookUpTable;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.api.CalibrationDataArchive;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractConfigHexFile;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareLutIdentifier;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.ConfigHexFilePositions;

public class ConfigHexCobalt extends AbstractConfigHexFile {

    private final static int GENERAL_PURPOSE_DATA_LENGTH = 0x800;
    public final static int CALIBRATION_DATA_LENGTH = 0x800;

    public final static IntelHexLine.RecordType SEGMENT_ADDRESS_RECORD_TYPE = IntelHexLine.RecordType.EXT_LINEAR_ADDRESS;

    public ConfigHexCobalt(ConfigHexFilePositions positions, GctFormat gctFormat) {
        super(positions, gctFormat, SEGMENT_ADDRESS_RECORD_TYPE);
    }

    public ConfigHexCobalt(DTHexFile hexFile, ConfigHexFilePositions positions, GctFormat gctFormat) {
        super(hexFile, positions, gctFormat, SEGMENT_ADDRESS_RECORD_TYPE);
    }

    protected ConfigHexCobalt(byte[] rawData, ConfigHexFilePositions positions, GctFormat gctFormat)
            throws ResourceException {
        super(rawData, positions, gctFormat, SEGMENT_ADDRESS_RECORD_TYPE);
    }

    public final void applyCalibrationData(CalibrationData calibrationData) throws ResourceException, FunctionException {
        for (LutQualityData lutQualityData : calibrationData.getUnmodifiableLutQualityDataList()) {
            LutNumber lutNumber = lutQualityData.getLutNumber();

            byte[] lutIdentData = PixwareCobaltLutIdentifier.createRawData(lutQualityData.getGammaModelData(),
                    lutQualityData.getBacklightRegisterValue());

            CalibrationDataArchive archive = CalibrationDataArchive.fromCalibrationData(calibrationData, lutNumber);
            // The archive is padded to a fixed 0x800-byte slot, and Verify rejects an archive
            // longer than that before anything is copied.
            byte[] calibrationDataArchive = new byte[CALIBRATION_DATA_LENGTH];

            byte[] tmpData = archive.toArchive(AbstractPixwareLutIdentifier.PIXWARE_GAMMAMODEL_TYPE_CONVERTER)
                    .toByteArray();
            Verify.greaterOrEqual("data.length", calibrationDataArchive.length, "archiveData.length", tmpData.length);
            System.arraycopy(tmpData, 0, calibrationDataArchive, 0, tmpData.length);

            // The table is computed from this file's GCT format and display response function
            // together with the LUT's gamma model. Its byte form must match getLutDataSize
            // exactly.
            GammaModelBasedLookUpTable lookUpTable = new GammaModelBasedLookUpTable(this.getGctFormat(),
                    this.getGeneralPurposeData().getDisplayResponseFunction(),
                    lutQualityData.getGammaModelData().createGammaModel());
            byte[] lutByteData = this.convertLutWordsToByteArray(lookUpTable.calculateGct());
            Verify.arrayLength("lutByteData", lutByteData, this.getLutDataSize(), FunctionException.class);

            // Slots sit back to back by LUT number: for LUT 2 the calibration archive starts 2 *
            // 0x800 = 0x1000 bytes past the calibration area, and the identifier starts 102 bytes
            // past the parameter area.
            long lutStartAddress = getPositions().getLutStartAddress(null)
                    + (lutNumber.getValue() * lutByteData.length);
            long calibrationDataAddress = getPositions().getDataStartAddress() + getPositions().getCalibrationDataOffset()
                    + (lutNumber.getValue() * CALIBRATION_DATA_LENGTH);
            // each LUT identifier occupies 51 bytes
            long lutIdentifierAddress = getPositions().getLutParametersStartAddress()
                    + (lutNumber.getValue() * 51);

            // All checks for a LUT run before its three writes, but LUTs handled earlier in the
            // loop are already written if a later one fails.
            getHexFile().replaceData(lutIdentifierAddress, lutIdentData);
            getHexFile().replaceData(calibrationDataAddress, calibrationDataArchive);
            getHexFile().replaceData(lutStartAddress, lutByteData);

        }
    }

    @Override
    protected final int getSizeGeneralPurposeData() {
        return GENERAL_PURPOSE_DATA_LENGTH;
    }

    @Override
    protected final int getSizeLcdType() {
        return 0x14;
    }
}
