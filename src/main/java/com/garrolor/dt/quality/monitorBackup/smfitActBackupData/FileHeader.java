package com.garrolor.dt.quality.monitorBackup.smfitActBackupData;

import com.garrolor.dt.commons.logging.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents the header of the data file.
 */
public final class FileHeader {

    /**
     * Day first, 24-hour clock.
     */
    private static final String DATE_FORMAT_STRING = "dd.MM.yyyy HH:mm";

    private String applicationString;
    private Date date;
    private String monitorType;
    private SMfitACTSaveDataType saveDataType;
    private String serialNumber;
    private String strText;
    private String versionString;

    /**
     * Parse the header and create a object representation.
     * Parsed data is only valid if no exception is thrown.
     *
     * @param bufferedReader the BufferedReader positioned at the first line of the data file
     * @return the FileHeader object
     * @throws IOException if the data can not be read
     */
    public static FileHeader parse(BufferedReader bufferedReader) throws
            IOException {

        // The header line order is fixed: application, save data type, version, monitor type,
        // serial number, date line, notes. A stream that ends early leaves the remaining fields
        // null.
        FileHeader result = new FileHeader();
        result.setApplicationString(bufferedReader.readLine());
        result.setSaveDataType(SMfitACTSaveDataType.fromName(bufferedReader.readLine()));
        result.setVersionString(bufferedReader.readLine());
        result.setMonitorType(bufferedReader.readLine());
        result.setSerialNumber(bufferedReader.readLine());
        String dateStringLine = bufferedReader.readLine();
        // A stream ending before the date line leaves both the date and the notes null.
        if (dateStringLine == null) {
            return result;
        }
        try {
            // Only the text between the first and second comma is used; an unparseable date is
            // only logged, and the notes line is still read.
            String dateString = dateStringLine.split(",")[1].trim();
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STRING);
            // DateFormat.parse reads from the start of the string and ignores trailing text.
            result.setDate(dateFormat.parse(dateString));
        } catch (ParseException e) {
            LogHelper.warn(result,
                           "Could not parse the date. Expected format: '*, " + DATE_FORMAT_STRING + "' but the date string was '" + dateStringLine + "'");
        } catch (IndexOutOfBoundsException e) {
            // this happens if the line contains no comma
            LogHelper.warn(result,
                           "Could not parse the date. Expected format: '*, " + DATE_FORMAT_STRING + "' but the date string was '" + dateStringLine + "'");
        }
        result.setStrText(bufferedReader.readLine());
        return result;
    }

    /**
     * Private constructor.
     * Use the static parse method to create a FileHeader object.
     */
    private FileHeader() {
    }

    /**
     * Return the first line of the file.
     *
     * @return the application string
     */
    public final String getApplicationString() {
        return applicationString;
    }

    /**
     * Return the date from the file.
     * If no valid date string could be parsed from the file, the returned date is null.
     *
     * @return the date
     */
    public final Date getDate() {
        return date;
    }

    /**
     * Return the monitor type from which the data file was created.
     *
     * @return the monitor type
     */
    public final String getMonitorType() {
        return monitorType;
    }

    /**
     * Return the save data type of this file, which represent the stored data in this file.
     *
     * @return the SaveDataType
     */
    public final SMfitACTSaveDataType getSaveDataType() {
        return saveDataType;
    }

    /**
     * Return the serial number of the monitor from which the file was created.
     *
     * @return the serial number
     */
    public final String getSerialNumber() {
        return serialNumber;
    }


    /**
     * Return the notes of the file.
     *
     * @return the notes
     */
    public final String getStrText() {
        return strText;
    }

    /**
     * Return the version of the file.
     *
     * @return the version
     */
    public final String getVersionString() {
        return versionString;
    }

    /**
     * Set the first line of the file.
     *
     * @param applicationString the application string
     */
    private final void setApplicationString(String applicationString) {
        this.applicationString = applicationString;
    }

    private final void setDate(Date date) {
        this.date = date;
    }

    private final void setMonitorType(String monitorType) {
        this.monitorType = monitorType;
    }

    private final void setSaveDataType(SMfitACTSaveDataType saveDataType) {
        this.saveDataType = saveDataType;
    }

    private final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private final void setStrText(String strText) {
        this.strText = strText;
    }

    private final void setVersionString(String versionString) {
        this.versionString = versionString;
    }

}
