/*
 * Parses the backup files of HiRes monitors on top of the base parser. It accepts only files whose
 * monitor type equals the monitor's device type and resolves registers through the HiRes protocol.
 * After the common sections it reads a version line. For version 1 it reads a general-purpose
 * block and up to five LUTs into the EizoDtLcdBackupData. Data-manager data is not read.
 */
package com.garrolor.dt.quality.monitorBackup.smfitActBackupData;

import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.quality.data.monitorBackup.EizoDtLcdBackupData;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupLutData;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.GeneralPurposeDataContainer;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManagerNotSupportedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Implementation for the SMfitAct data files of HiRes monitors.
 */
public class

HiResDataFileParser extends AbstractMonitorDataFileParser<EizoDtLcdBackupData> {

    /**
     * Idents that must start each field's first line; the LUT idents get the slot number appended,
     * such as "Lut_3".
     */
    private static final String LUMINANCE_CORRECTION_STRING = "LuminanceCorrection";
    private static final String LUT_FORMAT_STRING = "Lut_";
    private static final String LUT_IDENT_FORMAT_STRING = "LutIdent_";
    private static final String NATURAL_RESPONSE_WITH_LC_STRING = "NaturalResponseWithLuminanceCorrection";
    private static final String NATURAL_RESPONSE_WITHOUT_LC_STRING = "NaturalResponse";

    /**
     * Matches a whole line such as "Version 1".
     */
    private static final String VERSION_PATTERN_STRING = "Version (\\d+)";

    public HiResDataFileParser(
            final InputStream inputStream,
            final Monitor monitor) {
        super(inputStream, monitor);
    }

    @Override
    protected final EizoDtLcdBackupData createMonitorBackupData() throws ResourceException {
        return new EizoDtLcdBackupData(createMonitorInfo(), QualityDataType.CREATE_MONITOR_BACKUP);
    }

    @Override
    protected final Class<? extends CommProtocol> getCommProtocolClass() {
        return EizoDtHiResProtocol.class;
    }

    @Override
    protected final List<String> getPossibleMonitorTypeNames() throws ResourceException {
        // A single accepted name: the connected monitor's own device type.
        final List<String> possibleMonitorTypes = new ArrayList<>();
        possibleMonitorTypes.add(getMonitor().getDeviceType());
        return possibleMonitorTypes;
    }

    @Override
    protected final void parseDataManager(
            EizoDtLcdBackupData monitorBackupData,
            FileHeader fileHeader) throws
            ResourceException,
            DataManagerNotSupportedException,
            IOException,
            InvalidDataFormatException {
        // Does nothing when assertions are disabled, so parsing continues with parseFurtherData.
        assert (false) : "'parseDataManager' is not supported for HiRes";
    }

    @Override
    protected final void parseFurtherData(final EizoDtLcdBackupData monitorBackupData) throws
            IOException,
            ResourceException {

        // Any version other than 1 leaves general-purpose data and LUTs unset and reads no more
        // lines.
        int version = readVersion();
        if (version == 1) {
            // naturalResponse, naturalResponseWithLuminanceCorrection, luminanceCorrection, additionalStringsRawData, two zero bytes
            byte[] generalPurpose = parseGeneralPurpose();

            monitorBackupData.setGeneralPurposeRawData(generalPurpose);

            List<MonitorBackupLutData> monitorBackupLuts = parseMonitorBackupLutData();
            monitorBackupData.setMonitorBackupLutDataList(monitorBackupLuts);
        }
    }

    /**
     * Takes the luminance correction field including its two leading size bytes. The payload after
     * them goes as the third entry of a three-slot list, the first two being null, to
     * GeneralPurposeDataContainer. The method returns the container's additional strings raw data
     * prefixed by its length as a Word. With no payload (fewer than 3 bytes) an empty array is
     * returned.
     */
    private byte[] makeAdditionalStrings(ByteArrayOutputStream luminanceCorrectionWithNumberOfStrings) throws ResourceException, IOException {
        ByteArrayOutputStream additionalStrings = new ByteArrayOutputStream();
        if (luminanceCorrectionWithNumberOfStrings.size() < 3) {
            return additionalStrings.toByteArray();
        }
        additionalStrings.write(
                luminanceCorrectionWithNumberOfStrings.toByteArray(),
                2,
                luminanceCorrectionWithNumberOfStrings.size() - 2);
        List<byte[]> generalPurposeData = new ArrayList<>(3);
        generalPurposeData.add(null);
        generalPurposeData.add(null);
        generalPurposeData.add(additionalStrings.toByteArray());
        GeneralPurposeDataContainer generalPurposeRawBytes =
                GeneralPurposeDataContainer.fromByteArray(
                        generalPurposeData,
                        new Timing(),
                        getMonitor().getMonitorInfo());
        if (null != generalPurposeRawBytes.getLuminanceCorrectionData() &&
                generalPurposeRawBytes.getLuminanceCorrectionData().getSetting() != null) {
            // Sets the target deviation of the parsed luminance correction setting to 12.0 before
            // the raw data is read back.
            generalPurposeRawBytes.getLuminanceCorrectionData().getSetting().setTargetDeviation(12.0);
        }
        byte[] additionStringsRawdata = generalPurposeRawBytes.getAdditionalStringsRawData();
        // Reuses the stream to build the returned bytes.
        additionalStrings.reset();
        additionalStrings.write(new Word(additionStringsRawdata.length).toByteArray(true));
        additionalStrings.write(additionStringsRawdata);


        return additionalStrings.toByteArray();
    }

    /**
     * Builds the block in this order: three fields, each with its two size bytes and data, then
     * the rebuilt additional strings, then two zero bytes. The field reads must keep this order
     * because they consume lines from the shared reader.
     */
    private final byte[] parseGeneralPurpose() throws
            IOException,
            ResourceException {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        parseByteFieldItem(NATURAL_RESPONSE_WITHOUT_LC_STRING,
                           "Natural Response without Luminance Correction",
                           true).writeTo(result);
        parseByteFieldItem(NATURAL_RESPONSE_WITH_LC_STRING,
                           "Natural Response with Luminance Correction",
                           true).writeTo(result);
        ByteArrayOutputStream luminanceCorrection =
                parseByteFieldItem(LUMINANCE_CORRECTION_STRING,
                                   "Luminance Correction",
                                   true);
        // The luminance correction bytes are written here and are also passed on to build the
        // additional strings.
        luminanceCorrection.writeTo(result);
        result.write(makeAdditionalStrings(luminanceCorrection));
        result.write(0);
        result.write(0);
        return result.toByteArray();
    }

    private List<MonitorBackupLutData> parseMonitorBackupLutData() throws
            IOException,
            ResourceException {
        final List<MonitorBackupLutData> result = new ArrayList<>(5);

        // Only the first LUT actually present is marked current.
        boolean isCurrentLut = true;
        // Slots 0 to 4 are each tried, so the file must hold an ident line for all five.
        for (int i = 0; i < 5; i++) {
            MonitorBackupLutData monitorLutData = parseSingleMonitorBackupLutData(i, isCurrentLut);
            if (null != monitorLutData) {
                result.add(monitorLutData);
                isCurrentLut = false;
            }
        }
        return result;
    }

    private MonitorBackupLutData parseSingleMonitorBackupLutData(
            int lutNumber,
            boolean isCurrentLut) throws IOException, ResourceException {

        final ByteArrayOutputStream lutIdentStream =
                parseByteFieldItem(LUT_IDENT_FORMAT_STRING + lutNumber, "LutIDentifier " + lutNumber, false);
        // A zero-size ident marks an empty slot; no Lut line is read for it.
        if (lutIdentStream.size() == 0) {
            return null;
        }
        final byte[] lutRawData =
                parseByteFieldItem(LUT_FORMAT_STRING + lutNumber, "Lut " + lutNumber, false).toByteArray();

        // An odd byte count cannot form whole two-byte words.
        if ((lutRawData.length % 2) != 0) {
            throw new IOException("Can't parse LUT " + lutNumber);
        }
        // Requires the monitor to be an AbstractHiresLCD; otherwise a ClassCastException is
        // thrown.
        AbstractHiresLCD hiresLcd = (AbstractHiresLCD) this.getMonitor();
        int numberOfWordsInLut = hiresLcd.getLutAccess().getWordSizeOfLut();
        Word[] lutRawDataWords = new Word[numberOfWordsInLut];
        Verify.greaterOrEqual("lut", Integer.valueOf(lutRawData.length / 2), "LutSize", Integer.valueOf(lutRawDataWords.length));
        // Only the first numberOfWordsInLut words are used, and any further bytes are ignored.
        for (int i = 0; i < lutRawDataWords.length; i++) {
            // Each word takes byte 2i+1 as its first argument and byte 2i as its second; bytes
            // 0x34, 0x12 give Word(0x12, 0x34).
            lutRawDataWords[i] = new Word(lutRawData[2 * i + 1], lutRawData[2 * i]);
        }

        final MonitorBackupLutData monitorBackupLutData =
                new MonitorBackupLutData(lutIdentStream.toByteArray(), lutRawDataWords,
                                         Long.valueOf(lutNumber), new LutNumber(Integer.valueOf(lutNumber)), isCurrentLut);
        return monitorBackupLutData;
    }

    /**
     * Read the version from the BufferedReader.
     *
     * @return the version number
     * @throws IOException if the version string is not parseable
     */
    private int readVersion() throws IOException {
        // "Version 1" gives 1; a missing or different line throws IOException.
        String versionString = this.getBufferedReader().readLine();
        if (versionString == null) {
            throw new IOException("could not parse version");
        }
        final Matcher matcher = this.getMatcher(VERSION_PATTERN_STRING, versionString);
        if (!matcher.matches()) {
            throw new IOException("could not parse version");
        }
        String regCountString = matcher.group(1);
        return Integer.parseInt(regCountString);
    }
}
