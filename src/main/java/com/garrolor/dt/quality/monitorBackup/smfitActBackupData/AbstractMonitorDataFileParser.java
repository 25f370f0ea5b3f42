/*
 * Reads a line-based text backup file for a monitor and turns it into a backup data object, with
 * subclasses supplying the monitor-specific steps. getMonitorBackupData has the subclass create
 * the empty result. It then reads and checks the header for serial number and monitor type, and
 * reads either a register block or data-manager data depending on the header's save data type.
 * Subclass-specific further data comes last. Every step reads from one shared BufferedReader, so
 * each one consumes lines in file order and the steps must run in exactly this sequence. On
 * failure an error message key is stored for getErrorMessageId, and a successful result is cached.
 */
package com.garrolor.dt.quality.monitorBackup.smfitActBackupData;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager.DataManagerNotSupportedException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract implementation.
 *
 * @param <BACKUPDATA> extension of {@code MonitorBackupData}
 */
public abstract class

AbstractMonitorDataFileParser<BACKUPDATA extends MonitorBackupData> implements

MonitorDataFileParser<BACKUPDATA> {

    /**
     * Exact line that must follow the last register entry of a register block.
     */
    static final String REGISTER_END_STRING = "Register End";

    /**
     * Matches a whole line such as "12 Registers", where group 1 is the count.
     */
    private static final String REGISTER_COUNT_FORMAT_STRING = "(\\d+) Registers";
    /**
     * Register line: register number, byte length, then the hex bytes found on that line. For
     * example "17 4 0AH 00H" gives register 17, length 4 and two bytes, so two more bytes must
     * come from following lines.
     */
    private static final String REGISTER_FORMAT_STRING = "\\s*(\\d+)\\s*(\\d+)\\s*(.*)";

    private final BufferedReader bufferedReader;
    /**
     * Message key, empty until a failure sets it; it is never cleared again.
     */
    private String errorMsg = "";
    private final Monitor monitor;
    /**
     * Cached result; stays null until a complete parse succeeds.
     */
    private BACKUPDATA monitorBackupData;
    /**
     * Register number to Register lookup, loaded lazily by getNumberRegisterMap.
     */
    private Map<Long, Register<?>> numberRegisterMap;

    public AbstractMonitorDataFileParser(
            final InputStream smfitActBackupInputStream,
            final Monitor monitor) {
        // Only checked when assertions are enabled.
        assert (null != smfitActBackupInputStream);
        // Decodes with the platform default charset; the stream is not closed by this class.
        this.bufferedReader = new BufferedReader(new InputStreamReader(smfitActBackupInputStream));
        this.monitor = monitor;
    }

    /**
     * Factory method which creates a concrete MonitorDataFileParser based on the given monitor.
     *
     * @param dataFile    the data file to parse
     * @param monitor     the monitor the data file belongs to
     * @return the MonitorDataFileParser
     */
    public static MonitorDataFileParser<? extends MonitorBackupData> createMonitorDataFileParser(
            final InputStream dataFile,
            final Monitor monitor) {
        // HiresLCD is tested first, so a monitor that is both gets the HiRes parser; any other
        // monitor ends in a RuntimeException.
        if (monitor instanceof HiresLCD) {
            return new HiResDataFileParser(dataFile, monitor);
        } else if (monitor instanceof PixwareMonitor){
            return new PixwareDataFileParser(dataFile, monitor);
        }
        throw(new RuntimeException(monitor.getMonitorName() + " does not support SMfitAct data file parsing."));
    }

    @Override
    public final String getErrorMessageId() {
        return errorMsg;
    }

    @Override
    public final BACKUPDATA getMonitorBackupData() throws
            IOException,
            ResourceException,
            DataManagerNotSupportedException,
            InvalidDataFormatException {

        // After a failed parse the field is still null, so a later call parses again from wherever
        // the reader stopped, not from the file start.
        if (null == this.monitorBackupData) {
            BACKUPDATA monitorBackupData = createMonitorBackupData();
            parseMonitorBackupData(monitorBackupData);
            // Stored only after parsing finished without an exception.
            this.monitorBackupData = monitorBackupData;
        }
        return this.monitorBackupData;
    }

    protected abstract BACKUPDATA createMonitorBackupData() throws IOException, ResourceException;

    protected final MonitorInfo createMonitorInfo() throws ResourceException {
        final MonitorInfo monitorInfo = new MonitorInfo();
        monitorInfo.setType(getMonitor().getDeviceType());
        monitorInfo.setSerialNumber(getMonitor().getSerialNumberString());
        monitorInfo.setDeviceId(getMonitor().getDeviceId());
        monitorInfo.setName(getMonitor().getDeviceName());
        return monitorInfo;
    }

    protected final BufferedReader getBufferedReader() {
        return this.bufferedReader;
    }

    protected abstract Class<? extends CommProtocol> getCommProtocolClass();

    /**
     * Compiles the pattern anew on each call.
     */
    protected final Matcher getMatcher(String patternString, String data) {
        Pattern pattern = Pattern.compile(patternString);
        return pattern.matcher(data);
    }

    protected final Monitor getMonitor() {
        return this.monitor;
    }

    protected abstract List<String> getPossibleMonitorTypeNames() throws ResourceException;

    /**
     * Must be the first read, since FileHeader.parse consumes the leading header lines. The serial
     * number must equal the monitor's exactly and the monitor type must equal one of the
     * subclass's names, otherwise an IOException is thrown.
     */
    protected final FileHeader parseAndVerifyFileHeader() throws
            IOException,
            ResourceException {

        final FileHeader fileHeader = FileHeader.parse(getBufferedReader());
        final String currentMonitorSerialNumber = getMonitor().getSerialNumberString();
        if (!fileHeader.getSerialNumber().equals(currentMonitorSerialNumber)) {
            // Both mismatch cases store the same key before throwing.
            setErrorMsg("fileUpload.notFromThisMonitor");
            throw new IOException("data file does not match the current monitor");
        }
        for (String correctMonitorTypeName : getPossibleMonitorTypeNames()) {
            if (fileHeader.getMonitorType().equals(correctMonitorTypeName)) {
                return fileHeader;
            }
        }
        setErrorMsg("fileUpload.notFromThisMonitor");
        throw new IOException("data file does not match the current monitor");
    }

    /**
     * Turns a line of hex tokens into bytes: every "H" is removed, then the line is trimmed and
     * split on single spaces. For example "0AH FFH" gives 0x0A and 0xFF. A null line leaves the
     * stream unchanged, while an empty token from a blank line or double space makes
     * Integer.parseInt throw NumberFormatException.
     */
    protected final ByteArrayOutputStream parseByteDataString(
            ByteArrayOutputStream byteDataArrayStream,
            String interpretedDataLine) {
        if (interpretedDataLine == null) {
            return byteDataArrayStream;
        }
        String[] bytes = interpretedDataLine.replaceAll("H", "").trim().split(" ");
        for (String currentByte : bytes) {
            // The cast keeps only the low 8 bits, so "1FF" becomes 0xFF.
            byte integerValue = (byte) Integer.parseInt(currentByte, 16);
            byteDataArrayStream.write(integerValue);
        }
        return byteDataArrayStream;
    }

    /**
     * Reads a field whose first line is "ident size bytes...", with size a hex token of at least
     * four characters. Following lines are read until the byte count is reached. A wrong ident, a
     * short size token or an early end of stream throws IOException. Extra bytes on the last line
     * are kept, so the result may be longer than the size.
     */
    protected final ByteArrayOutputStream parseByteFieldItem(
            final String ident,
            final String displayName,
            boolean isAdditionalStringField) throws IOException {

        final String firstLine = this.getBufferedReader().readLine();
        if (firstLine == null) {
            throw new IOException("Could not parse " + displayName);
        }

        String[] dataArrayFirstLine = firstLine.split(" ");
        if (dataArrayFirstLine.length < 2 || !dataArrayFirstLine[0].equals(ident)
                || dataArrayFirstLine[1].length() < 4) {
            throw new IOException("Could not parse " + displayName);
        }
        // For example "0012H" becomes "0012", which is 18.
        Integer numberOfBytes = parseIntegerFromHexString(dataArrayFirstLine[1]);

        ByteArrayOutputStream returnValue = new ByteArrayOutputStream();
        int signatureByteIncluded = 0;
        // write the two size bytes first, low byte first
        if (isAdditionalStringField) {
            // With the flag set, the two size bytes are part of the output, so the loop target
            // below grows by 2.
            signatureByteIncluded = 2;
            // For size "0012H", substring(2,4) "12" and then substring(0,2) "00" write 0x12 and
            // 0x00. Only the first four characters are used here.
            parseByteDataString(returnValue, dataArrayFirstLine[1].substring(2, 4));
            parseByteDataString(returnValue, dataArrayFirstLine[1].substring(0, 2));
        }

        // put the rest of the first line in the returnValue
        for (int i = 2; i < dataArrayFirstLine.length; i++) {
            parseByteDataString(returnValue, dataArrayFirstLine[i]);
        }

        // read and append the following lines until all bytes are present
        while (returnValue.size() < (numberOfBytes + signatureByteIncluded)) {
            String nextLine = this.getBufferedReader().readLine();
            if (nextLine == null) {
                throw new IOException("Could not parse " + displayName);
            }
            parseByteDataString(returnValue, nextLine);
        }
        return returnValue;
    }

    protected abstract void parseDataManager(
            BACKUPDATA monitorBackupData,
            FileHeader fileHeader) throws
            ResourceException,
            DataManagerNotSupportedException,
            IOException,
            InvalidDataFormatException;

    protected abstract void parseFurtherData(final BACKUPDATA monitorBackupData) throws
            IOException,
            ResourceException;

    /**
     * Removes every "H" and parses hex, so "0100H" gives 256; a non-hex token throws
     * NumberFormatException.
     */
    protected final Integer parseIntegerFromHexString(String dataLine) {
        dataLine = dataLine.replace("H", "").trim();
        return Integer.parseInt(dataLine, 16);
    }

    /**
     * Expects the count line, then each register's line plus its continuation lines, then the end
     * line.
     */
    protected final RegisterValueMap parseRegisters() throws IOException, ResourceException {
        RegisterValueMap registerValueMap = new RegisterValueMap();

        int numRegisters = readRegisterCount();
        for (int i = 0; i < numRegisters; ++i) {
            String registerCountLine1 = this.getBufferedReader().readLine();
            if (registerCountLine1 == null) {
                throw new IOException("could not parse register #" + i);
            }
            final Matcher matcher = this.getMatcher(REGISTER_FORMAT_STRING, registerCountLine1);
            if (!matcher.matches()) {
                throw new IOException("could not parse register #" + i);
            }
            String regNumberString = matcher.group(1);
            int registerNumber = Integer.parseInt(regNumberString);
            int regByteLength = Integer.parseInt(matcher.group(2));
            String regByteString = matcher.group(3);
            ByteArrayOutputStream regByteList = new ByteArrayOutputStream();
            parseByteDataString(regByteList, regByteString);
            // Continuation lines are appended until the declared byte length is reached.
            while (regByteList.size() < regByteLength) {
                String nextLine = this.getBufferedReader().readLine();
                if (nextLine == null) {
                    throw new IOException("could not parse register #" + i);
                }
                parseByteDataString(regByteList, nextLine);
            }
            RegisterValue<?> registerValue = createRegisterValue(registerNumber, regByteList);
            // Register numbers unknown to this monitor's protocol are skipped with a warning, so
            // the map may hold fewer entries than the count.
            if (null == registerValue) {
                LogHelper.warn(this, "could not create a RegisterValue for register #" + registerNumber + ". - Ommitting this value.");
            } else {
                registerValueMap.put(registerValue);
            }
        }

        // End of stream here is only warned about (and asserted when assertions are on), but any
        // other line than the end string throws.
        String regEndString = this.getBufferedReader().readLine();
        if (regEndString == null) {
            LogHelper.warn(this, "getBufferedReader().readLine(): no lines to read.");
            assert (false) : "could not readLine()";
            return registerValueMap;
        }
        if (!regEndString.equals(REGISTER_END_STRING)) {
            throw new IOException("expected " + REGISTER_END_STRING + " but read " + regEndString);
        }
        return registerValueMap;
    }

    /**
     * A line like "12 Registers" gives 12; matches() requires the whole line to fit.
     */
    protected final int readRegisterCount() throws IOException {
        String registerCountLine = this.getBufferedReader().readLine();
        if (registerCountLine == null) {
            throw new IOException("could not parse register count");
        }
        final Matcher matcher = this.getMatcher(REGISTER_COUNT_FORMAT_STRING, registerCountLine);

        if (!matcher.matches()) {
            throw new IOException("could not parse register count");
        }

        String regCountString = matcher.group(1);
        return Integer.parseInt(regCountString);
    }

    protected final void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    /**
     * Returns null when the register number has no Register in the map.
     */
    private RegisterValue<?> createRegisterValue(
            final long registerNumber,
            final ByteArrayOutputStream byteArrayOutputStream) throws ResourceException {
        final Register<?> register = getNumberRegisterMap().get(registerNumber);
        if (null == register) {
            return null;
        }
        return register.createRegisterValueFromByteArray(byteArrayOutputStream.toByteArray());
    }

    /**
     * Fetched once from the monitor through the subclass's protocol class, then reused for every
     * register.
     */
    private Map<Long, Register<?>> getNumberRegisterMap() throws ResourceException {
        if (null == this.numberRegisterMap) {
            final CommProtocol commProtocol = getMonitor().getCommProtocol(getCommProtocolClass());
            this.numberRegisterMap = getMonitor().getNumberRegisterMap(commProtocol);
        }
        return this.numberRegisterMap;
    }

    private void parseMonitorBackupData(
            BACKUPDATA monitorBackupData) throws
            IOException,
            ResourceException,
            DataManagerNotSupportedException,
            InvalidDataFormatException {

        // Kept outside the try, so its "notFromThisMonitor" key is not overwritten by
        // "uploadError".
        FileHeader fileHeader = parseAndVerifyFileHeader();
        try {
            monitorBackupData.setDate(fileHeader.getDate());
            monitorBackupData.setNotes(fileHeader.getStrText());
            monitorBackupData.setPerformedBy("SMfitAct");

            // Any other save data type reads neither block and goes straight to parseFurtherData.
            if (fileHeader.getSaveDataType().equals(SMfitACTSaveDataType.REGISTER_DATA)) {
                RegisterValueMap registerValueMap = parseRegisters();
                monitorBackupData.setRegisterValueMap(registerValueMap);
            } else if (fileHeader.getSaveDataType().equals(SMfitACTSaveDataType.DATAMANAGER_DATA)) {
                parseDataManager(monitorBackupData, fileHeader);
            }

            // Runs after either block, continuing from the reader's current line.
            parseFurtherData(monitorBackupData);
        } catch (IOException ioException) {
            // Only IOException and InvalidDataFormatException set this key; ResourceException and
            // DataManagerNotSupportedException pass through without one.
            setErrorMsg("fileUpload.uploadError");
            throw ioException;
        } catch (InvalidDataFormatException invalidDataFormatException) {
            setErrorMsg("fileUpload.uploadError");
            throw invalidDataFormatException;
        }
    }

}
