package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.ManualResetRequiredException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareVideoSource;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.DisplayCapability;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.PixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.VideoInputException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

public final class DataManager {

    /**
     * Holds the DPMS value and video source captured before node access, so restoreMonitor can put
     * them back.
     */
    private static class StoredMonitorSettings {

        public StoredMonitorSettings(PixwareVideoSource pixwareVideoSource, Integer dpmsValue) {
            super();
            this.pixwareVideoSource = pixwareVideoSource;
            this.dpmsValue = dpmsValue;
        }

        private final Integer dpmsValue;
        private final PixwareVideoSource pixwareVideoSource;

        /**
         * @return the dpmsValue
         */
        public Integer getDpmsValue() {
            return dpmsValue;
        }

        /**
         * @return the pixwareVideoSource
         */
        public PixwareVideoSource getVideoSource() {
            return pixwareVideoSource;
        }
    }

    /**
     * The weekday is in English, so parsing does not depend on the default locale. No seconds are
     * kept, so a date read back is truncated to the minute.
     */
    private static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat("EEEE', 'dd.MM.yyyy HH:mm", Locale.ENGLISH);
    private static final String DATAMANAGER_FORMAT_VERSION = "DataManager format version";
    private static final String DATAFILE_FORMAT_VERSION = "File format version";

    /**
     * Separates name and value on each "name : value" line. readValue splits on it as a regex,
     * which works because it contains no metacharacters.
     */
    private static final String ASSIGNMENT = " : ";
    private static final String DEFAULT_MONITOR_NAME = "1MP/2MP EizoDt LCD";

    private static final String HEADER_SMFITACT = "SMfit ACT";
    private static final String HEADER_DATAMANAGER_DATA = "DataManager Data";
    private static final String HEADER_VERSION = "1.0";
    private static final String FIRMWARE_TYPE = "Firmware type";
    private static final String FIRMWARE_VERSION = "Firmware version";
    private static final String LCD_CONFIGURATION = "LCD configuration";
    private static final String NUM_DATAMANAGER_NODES = "Num DataManager nodes";
    /**
     * Line break for written data. DataManagerNode uses it too, and getAsStringList splits on it.
     */
    public static final String SEPERATOR = "\r\n";

    private static final int READ_WRITE_TIMEOUT = 10 * 1000;

    /**
     * A monitor read never sets this field, so it keeps the default 2; reading data overwrites it.
     */
    private long dataFileFormatVersion = 2; // data file format

    private Date date;

    private long displayCapabilities;

    private long dmFormatVersion = 1;

    private long firmwareType;

    private long firmwareVersion;
    private String monitorName;
    private SerialNumberHx monitorSerialNumber;
    private Map<Integer, DataManagerNode> nodes;
    private Integer numberOfDataManagerNodes;
    private Map<Integer, DataManagerNodeRegister> nodeRegisters;
    private PixwareSdk2Monitor monitor;

    public DataManager(final PixwareSdk2Monitor monitor) {
        this();
        this.monitor = monitor;
    }

    private DataManager() {
        super();
    }

    /**
     * Reads exactly one line of the form "name : value". For example, "Firmware version : 258"
     * gives 258 when name is "Firmware version", ignoring case. A missing line, or a line without
     * exactly one " : ", gives InvalidDataFormatException. A wrong name gives a plain IOException,
     * and a non-integer value gives NumberFormatException. Values outside the int range cannot be
     * read, even though the fields are long.
     */
    private static int readValue(String name, BufferedReader reader) throws InvalidDataFormatException, IOException {
        final String line = reader.readLine();
        if (line == null) {
            LogHelper.warn(DataManager.class, "reader.readLine(): no lines to read.");
            throw new InvalidDataFormatException("could not readLine()");
        }
        final String[] split = line.split(ASSIGNMENT);
        if (split.length != 2) {
            throw new InvalidDataFormatException();
        }
        final String id = split[0].trim();
        final int value = Integer.parseInt(split[1].trim());

        if (!id.equalsIgnoreCase(name)) {
            throw new IOException();
        }

        return value;
    }

    /**
     * Checks the compatibility of the data of a given file with the current display.<br>
     * The firmware version must be the same for both the monitor to which the file belongs
     * to and the display where the data should be downloaded to. The same has to be true
     * for display capabilities.
     * 
     * @throws DataManagerNotSupportedException
     *             if the current monitor does not support DataManager.
     * @throws IncompatibleDataManagerException
     *             if the data is not compatible.
     * @throws ResourceException
     *             if during data access the monitor is found to be unavailable
     */
    public void checkCompatibilityToMonitor() throws DataManagerNotSupportedException, IncompatibleDataManagerException,
            ResourceException {
        // Builds a second DataManager from the monitor, while this object holds the loaded data.
        // Passing false reads only register sizes, so the video input and DPMS are left alone and
        // no VideoInputException is expected.
        final DataManager dataManager = new DataManager(getMonitor());
        try {
            dataManager.readFromMonitor(false);
        } catch (final VideoInputException e) {
            assert (false) : "PixwareVideoSource should not be switched for compatibility check!";
            throw new ResourceException(e);
        }

        final BitRegister register = (BitRegister) getMonitor().getRegister(RegisterIdent.DISPLAY_CAPABILITIES);
        final List<DisplayCapability> thisCapabilities = register.getActiveValues(DisplayCapability.values(),
                getDisplayCapabilities());
        final List<DisplayCapability> otherCapabilities = register.getActiveValues(DisplayCapability.values(),
                dataManager.getDisplayCapabilities());

        final List<DisplayCapability> ignoredCapabilities = new ArrayList<DisplayCapability>();
        ignoredCapabilities.add(DisplayCapability.IS_SE215);
        ignoredCapabilities.add(DisplayCapability.IS_SE216);

        // Every capability set in the loaded data must also be set on the monitor, except IS_SE215
        // and IS_SE216. Capabilities present only on the monitor do not fail the check.
        for (final DisplayCapability capability : thisCapabilities) {
            if (ignoredCapabilities.contains(capability)) {
                continue;
            }
            if (!otherCapabilities.contains(capability)) {
                throw new IncompatibleDataManagerException(
                        "The selected file is NOT compatible to the type of the current display");
            }
        }

        // This object must already hold data, read from a file, a string or the monitor. Before
        // any read the nodes map is null and getNodes() throws.
        if (getNodes().size() != dataManager.getNodes().size()) {
            throw new IncompatibleDataManagerException(
                    "DataManager data of file is incompatible to LCD (number of nodes is different)");
        }

        // Only the firmware version is compared here; the firmware type is not.
        if (firmwareVersion != dataManager.firmwareVersion) {
            throw new IncompatibleDataManagerException(
                    "The selected file is NOT compatible to the firmware of the current display");
        }

        // Looks nodes up by keys 0 to size-1, so both maps must be keyed contiguously from zero.
        // Equal node counts were ensured above.
        for (int i = 0; i < getNodes().size(); i++) {
            if (getNodes().get(i).getNumberOfConstantBytes() != dataManager.getNodes().get(i).getNumberOfConstantBytes()) {
                throw new IncompatibleDataManagerException("The number of constant bytes of DataManager node " + i
                        + " is different in file and LCD.");
            }
        }
    }

    /**
     * Returns the dm data as a list of Strings where each entry represents one line from {@link #writeToString()}.
     * <p>
     *
     * @return a list of Strings, never <code>null</code>.
     */
    public List<String> getAsStringList() {
        // String.split drops trailing empty strings, so the final line break adds no empty entry.
        // Blank lines inside the text remain as empty entries.
        final List<String> list = new ArrayList<String>();
        for (final String string : writeToString().split(SEPERATOR)) {
            list.add(string);
        }
        return list;
    }

    /**
     * @return the dataFileFormatVersion
     */
    public long getDataFileFormatVersion() {
        return dataFileFormatVersion;
    }

    /**
     * @return the date
     */
    public Date getDate() {
        return date;
    }

    /**
     * @return the displayCapabilities
     */
    public long getDisplayCapabilities() {
        return displayCapabilities;
    }

    /**
     * @return the dmFormatVersion
     */
    public long getDmFormatVersion() {
        return dmFormatVersion;
    }

    /**
     * @return the firmwareType
     */
    public long getFirmwareType() {
        return firmwareType;
    }

    /**
     * @return the firmwareVersion
     */
    public long getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * @return the monitorSerialNumber
     */
    public SerialNumberHx getMonitorSerialNumber() {
        return monitorSerialNumber;
    }

    /**
     * @return the nodes
     */
    public Map<Integer, DataManagerNode> getNodes() {
        // A read-only view: callers cannot add or remove nodes, but the node objects and their
        // byte arrays stay shared.
        return Collections.unmodifiableMap(nodes);
    }

    /**
     * Retrieves the number of data manager nodes supported by the monitor.<br>
     * The value is read once and cached afterwards.
     * 
     * @throws ResourceException
     *             if during data access the monitor is found to be unavailable
     */
    public int getNumberOfDataManagerNodes() throws ResourceException {
        // Read once per instance; a later change of the register is not seen.
        if (numberOfDataManagerNodes == null) {
            numberOfDataManagerNodes = getMonitor().getNumberRegister(RegisterIdent.NUMBER_DM_NODES).getValue().intValue();
        }
        return numberOfDataManagerNodes;
    }

    /**
     * Returns whether the current monitor supports DataManager.
     * 
     * @return <code>true</code> if the current monitor supports DataManager.
     * @throws ResourceException
     *             if during data access the monitor is found to be unavailable
     */
    public boolean isDataManagerSupported() throws ResourceException {
        // hasRegister is checked first, so the node count is read only on monitors that have the
        // register. A count of zero also means unsupported.
        if (getMonitor().hasRegister(RegisterIdent.NUMBER_DM_NODES) && getNumberOfDataManagerNodes() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the data manager data from the given BufferedReader.
     * 
     * @param reader
     *            the BufferedReader to read the data from.
     * @throws IOException
     *             if reading the data fails.
     * @throws InvalidDataFormatException
     *             if the data is not formated as expected.
     */
    public void readFromBufferedReader(BufferedReader reader) throws IOException, InvalidDataFormatException {
        String headerSmfitAct = reader.readLine();
        String headerDatamanagerData = reader.readLine();
        String headerVersion = reader.readLine();

        // The three header lines must match exactly, ignoring case. A stream that ends early
        // yields null, which also fails the check.
        if (!(HEADER_SMFITACT.equalsIgnoreCase(headerSmfitAct) &&
                HEADER_DATAMANAGER_DATA.equalsIgnoreCase(headerDatamanagerData) && HEADER_VERSION
                    .equalsIgnoreCase(headerVersion))) {
            throw new InvalidDataFormatException();
        }

        String monitorType = reader.readLine();
        String monitorSerialNumber = reader.readLine();
        String dateStr = reader.readLine();
        // Name, serial number and date are each taken only if their line was present. On a stream
        // this short, readDataManagerData then fails.
        if (monitorType != null) {
            setMonitorName(monitorType);
        }
        if (monitorSerialNumber != null) {
            setMonitorSerialNumber(new SerialNumberHx(monitorSerialNumber));
        }
        try {
            if (dateStr != null) {
                // An unparsable date becomes InvalidDataFormatException.
                setDate(DATEFORMAT.parse(dateStr));
            }
        } catch (final ParseException e1) {
            throw new InvalidDataFormatException(e1);
        }

        /* Empty Line */
        reader.readLine();

        // The line after the date is consumed without checking its content.
        this.readDataManagerData(reader);

    }

    /**
     * Reads the data manager data from the given BufferedReader.
     * 
     * @param reader
     *            the BufferedReader to read the data from.
     * @param monitorType
     *            must not be null
     * @param serialNumber
     *            must not be null
     * @param date
     *            must not be null
     * @throws IOException
     *             if reading the data fails.
     * @throws InvalidDataFormatException
     *             if the data is not formated as expected.
     */
    public void readFromBufferedReader(BufferedReader reader, final String monitorType, final String serialNumber,
            final Date date) throws IOException, InvalidDataFormatException {
        // This overload is for data without the file header block: the reader must start directly
        // at the "File format version" line.
        Verify.notNull("monitorType", monitorType);
        Verify.notNull("serialNumber", serialNumber);
        Verify.notNull("date", date);
        setMonitorName(monitorType);
        setMonitorSerialNumber(new SerialNumberHx(serialNumber));
        setDate(date);

        this.readDataManagerData(reader);

    }

    /**
     * Reads the data manager data from the given {@link File}.
     * 
     * @param file
     *            a file.
     * @throws IOException
     *             if reading the data fails.
     * @throws InvalidDataFormatException
     *             if the data is not formated as expected.
     */
    public void readFromFile(File file) throws IOException, InvalidDataFormatException {
        // data file length = 0 means we have an empty file (just created and nothing written inside)
        if (file.length() <= 0) {
            // Also reached for a file that does not exist, since File.length() returns 0 for it.
            throw new InvalidDataFormatException("Empty File!");
        }
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            readFromBufferedReader(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Reads the data manager data from the current monitor.
     * Note: Before the node data is read, DPMS is turned off and the display
     * is switched to an unused video input. Afterwards the previous video
     * input and DPMS value are restored.
     * 
     * @param listeners
     *            may be used to track the progress.
     * @throws DataManagerNotSupportedException
     *             if the monitor used is not supporting DataManager.
     * @throws ResourceException
     *             if during data access the monitor is found to be unavailable
     * @throws VideoInputException
     *             if switching or restoring the video input fails.
     */
    public void readFromMonitor(ProgressListener... listeners) throws DataManagerNotSupportedException,
            ResourceException, VideoInputException {
        readFromMonitor(true, listeners);
    }

    /**
     * Reads the data manager data from the given String.
     * 
     * @param data
     *            A String containing the data manager data.
     * @throws IOException
     *             if reading the data fails.
     * @throws InvalidDataFormatException
     *             if the data is not formated as expected.
     */
    public void readFromString(String data) throws IOException, InvalidDataFormatException {
        // an empty String contains no data
        if (data.length() <= 0) {
            // A null string fails with NullPointerException before this check.
            throw new InvalidDataFormatException("Empty String!");
        }
        BufferedReader reader = new BufferedReader(new StringReader(data));
                
        readFromBufferedReader(reader);       
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // This is the body layout read back by readDataManagerData: six "name : value" lines in
        // the same order, a blank line, then each node followed by a blank line. The node count
        // written is the size of the node map.
        final StringBuilder sb = new StringBuilder();
        final String lb = SEPERATOR;
        sb.append(DATAFILE_FORMAT_VERSION).append(ASSIGNMENT).append(getDataFileFormatVersion()).append(lb);
        sb.append(FIRMWARE_TYPE).append(ASSIGNMENT).append(getFirmwareType()).append(lb);
        sb.append(FIRMWARE_VERSION).append(ASSIGNMENT).append(getFirmwareVersion()).append(lb);
        sb.append(LCD_CONFIGURATION).append(ASSIGNMENT).append(getDisplayCapabilities()).append(lb);
        sb.append(NUM_DATAMANAGER_NODES).append(ASSIGNMENT).append(getNodes().size()).append(lb);
        sb.append(DATAMANAGER_FORMAT_VERSION).append(ASSIGNMENT).append(getDmFormatVersion()).append(lb);
        sb.append(lb);
        for (final DataManagerNode node : getNodes().values()) {
            sb.append(node).append(lb);
            sb.append(lb);
        }
        return sb.toString();
    }

    /**
     * Writes the data manager data to the given {@link File}.
     * 
     * @param file
     *            the {@link File} to write the data to.
     * @throws IOException
     *             if writing fails.
     */
    public void writeToFile(File file) throws IOException {
        FileUtils.writeStringToFile(file, writeToString(), "UTF-8");
    }

    /**
     * Writes the node data set on this object.<br>
     * Note: Before the node data is written, DPMS is turned off and the display
     * is switched to an unused video input. Afterwards the previous video
     * input and DPMS value are restored and the display is reset.
     * 
     * @param listeners
     *            may be used to track the progress.
     * @throws InvalidDataFormatException
     *             if the node at the given index is set
     *             to invalid data.
     * @throws IncompatibleDataManagerException
     *             the current monitor contains a different amount of dm nodes
     *             then the loaded data. Usage of one data set for several monitor types not possible
     * @throws ManualResetRequiredException
     *             if a manual reset of the monitor is necessary, for example, because of a change
     *             in a data manager node which requires a reboot.
     * @throws ResourceException
     *             if during data access the monitor is found to be unavailable
     * @throws DataManagerNotSupportedException
     *             if the monitor used is not supporting DataManager.
     * @throws VideoInputException
     *             if switching or restoring the video input fails.
     */
    public void writeToMonitor(ProgressListener... listeners) throws InvalidDataFormatException,
            IncompatibleDataManagerException, ManualResetRequiredException, ResourceException,
            DataManagerNotSupportedException, VideoInputException {
        final String progressAction = "Writing DM node";

        // The node count of the loaded data must equal the monitor's register count.
        // getNodeRegisters also throws DataManagerNotSupportedException here, before the monitor
        // is changed.
        Verify.equals("getNodes().size()", getNodes().size(), "getNodeRegisters().size()", getNodeRegisters().size(),
                IncompatibleDataManagerException.class);
        ProgressSupport progressSupport = new ProgressSupport(getNodes().size(), listeners);
        progressSupport.progress(0, "Writing DM nodes");

        // DPMS and the video input are captured and changed before the first register write. The
        // finally block puts them back even when a size mismatch aborts the loop, but nodes
        // written before the failure keep their new content.
        StoredMonitorSettings settings = prepareNodeDataAccess();
        try {
            for (Integer nodeIndex : getNodes().keySet()) {
                DataManagerNode node = getNodes().get(nodeIndex);
                // The register is chosen by the index stored in the node, not by the map key.
                // Registers exist only for 0 to count-1.
                DataManagerNodeRegister register = getNodeRegisters().get(node.getIndex());
                // Sizes must match exactly; node data is never padded or truncated.
                if (register.getSize() == node.getSize()) {
                    register.setValue(node.getData());
                } else {
                    throw new InvalidDataFormatException("Can't write " + node.getSize() + " bytes of data to node "
                            + node.getIndex() + " with " + register.getSize() + "bytes of data!");
                }
                // Shows the index 1-based: node 0 of 3 nodes reads "Writing DM node 1/3".
                final String msg = String.format("%s %s/%s", "Writing DM node", (node.getIndex() + 1),
                        getNodes().size());
                progressSupport.increment(msg);
            }
        } finally {
            restoreMonitor(settings);
        }
        progressSupport.finish("Done");
        // Runs only after every node was written and after the video input and DPMS were restored.
        getMonitor().resetDisplay(true);
    }

    /**
     * Returns the node data as a String where each line ends with SEPERATOR.
     * <p>
     *
     * @return the data manager data as a String.
     */
    public String writeToString() {
        // The serial number and date must be set, which only a read does. "Register End" closes
        // the data, but readDataManagerData stops after the declared node count and never reads
        // it.
        final StringBuilder data = new StringBuilder();
        appendFileHeader(data, SEPERATOR);
        data.append(this);
        data.append("Register End").append(SEPERATOR);
        return data.toString();
    }

    /**
     * Line order must match readFromBufferedReader: three fixed header lines, monitor name, serial
     * number, date, then a blank line.
     */
    private void appendFileHeader(final StringBuilder sb, final String lb) {
        sb.append(HEADER_SMFITACT).append(lb);
        sb.append(HEADER_DATAMANAGER_DATA).append(lb);
        sb.append(HEADER_VERSION).append(lb);
        sb.append(getMonitorName()).append(lb);
        sb.append(monitorSerialNumber.getValue()).append(lb);
        sb.append(DATEFORMAT.format(getDate())).append(lb);
        sb.append(lb);
    }

    private PixwareSdk2Monitor getMonitor() {
        return monitor;
    }

    /**
     * Falls back to the default name and stores it, so written data always has a name line.
     */
    private String getMonitorName() {
        if (monitorName == null) {
            monitorName = DEFAULT_MONITOR_NAME;
        }
        return monitorName;
    }

    /**
     * @return the nodeRegisters
     * @throws DataManagerNotSupportedException
     *             if the monitor used does not support datamanager
     */
    private Map<Integer, DataManagerNodeRegister> getNodeRegisters() throws ResourceException,
            DataManagerNotSupportedException {
        // Support is checked on every call, even once registers are cached, so an unsupported
        // monitor always throws here.
        if (!isDataManagerSupported()) {
            throw new DataManagerNotSupportedException();
        }
        if (nodeRegisters == null) {
            Integer numberOfDataManagerNodes = getNumberOfDataManagerNodes();
            // A TreeMap keeps registers in ascending index order, which sets the order in which
            // nodes are read. Each register gets read and write timeouts of 10 * 1000 = 10000 ms.
            nodeRegisters = new TreeMap<Integer, DataManagerNodeRegister>();
            final DataManagerProtocol commProtocol = getMonitor().getCommProtocol(DataManagerProtocol.class);
            for (int i = 0; i < numberOfDataManagerNodes; i++) {
                nodeRegisters.put(i, new DataManagerNodeRegister(new DataManagerNodeRegisterProperties(i, commProtocol,
                        READ_WRITE_TIMEOUT, READ_WRITE_TIMEOUT), RegisterIdent.DATAMANAGER_NODE));
            }
        }
        return nodeRegisters;
    }

    /**
     * Order matters: the current DPMS value and video source are read before either is changed, so
     * restoreMonitor gets the original values back. DPMS is set to 0 before switching to the
     * unused input.
     */
    private StoredMonitorSettings prepareNodeDataAccess() throws VideoInputException, ResourceException {
        final NumberRegister dpmsRegister = getMonitor().getNumberRegister(RegisterIdent.DPMS);
        Integer dpmsValue = dpmsRegister.getValue().intValue();
        PixwareVideoSource pixwareVideoSource = getMonitor().getPixwareVideoSource();
        dpmsRegister.setValue(0L);
        getMonitor().switchToUnusedVideoInput();
        return new StoredMonitorSettings(pixwareVideoSource, dpmsValue);
    }

    /**
     * The six lines must come in exactly this order, each as "name : integer". This matches the
     * order written by toString.
     */
    private void readDataManagerData(BufferedReader reader) throws IOException, InvalidDataFormatException {

        int numberOfDataManagerNodes = -1;

        setDataFileFormatVersion(readValue(DATAFILE_FORMAT_VERSION, reader));
        setFirmwareType(readValue(FIRMWARE_TYPE, reader));
        setFirmwareVersion(readValue(FIRMWARE_VERSION, reader));
        setDisplayCapabilities(readValue(LCD_CONFIGURATION, reader));
        numberOfDataManagerNodes = readValue(NUM_DATAMANAGER_NODES, reader);
        setDmFormatVersion(readValue(DATAMANAGER_FORMAT_VERSION, reader));

        // A count of zero is accepted and yields an empty map; negative counts are rejected.
        if (numberOfDataManagerNodes < 0) {
            throw new InvalidDataFormatException();
        }

        /* Empty line */
        reader.readLine();

        final Map<Integer, DataManagerNode> nodes = new TreeMap<Integer, DataManagerNode>();
        DataManagerNode currentNode;

        for (int i = 0; i < numberOfDataManagerNodes; i++) {
            currentNode = DataManagerNode.fromFile(reader);
            if (currentNode.getData() == null) {
                throw new InvalidDataFormatException();
            }
            // Keyed by the index read from the data, not by the loop counter. A repeated index
            // replaces the earlier node, so the map can hold fewer entries than the declared
            // count.
            nodes.put(currentNode.getIndex(), currentNode);
            /* Empty line */
            reader.readLine();
        }

        // Header values are set as they are read, so a failure earlier leaves them updated while
        // the previous nodes stay in place.
        setNodes(nodes);
    }

    /**
     * The progress total equals the register count. The date is set to the time of reading. The
     * monitor name is left as it is, so a later write uses the default name unless a name was read
     * before.
     */
    private void readFromMonitor(boolean readNodeData, ProgressListener... listener) throws DataManagerNotSupportedException, ResourceException, VideoInputException {
        ProgressSupport progressSupport = new ProgressSupport(getNodeRegisters().size(), true, listener);
        setDate(new Date());
        setMonitorSerialNumber(getMonitor().<Register<SerialNumberHx>>getRegister(RegisterIdent.SERIAL_NUMBER).getValue());
        final Map<Integer, DataManagerNode> nodes = new TreeMap<Integer, DataManagerNode>();
        setFirmwareType(getMonitor().getNumberRegister(RegisterIdent.FIRMWARE_TYP).getValue().longValue());
        setFirmwareVersion(getMonitor().getNumberRegister(RegisterIdent.FIRMWARE_VERSION).getValue().longValue());
        setDisplayCapabilities(getMonitor().getNumberRegister(RegisterIdent.DISPLAY_CAPABILITIES).getValue().longValue());
        setDmFormatVersion(getMonitor().getNumberRegister(RegisterIdent.DM_FORMAT_VERSION).getValue().longValue());

        final String progressAction = "Reading DataManager node";
        progressSupport.progress(0, "Reading DataManager nodes");

        StoredMonitorSettings settings = null;
        // With readNodeData false, no settings are stored and the display is left untouched. Nodes
        // then carry zero-filled arrays of the register size.
        if (readNodeData) {
            settings = prepareNodeDataAccess();
        }

        try {
            for (final DataManagerNodeRegister register : getNodeRegisters().values()) {
                progressSupport.increment();
                final DataManagerNode node = DataManagerNode.fromRegister(register, readNodeData,
                        progressSupport.asProgressListener());
                nodes.put(node.getIndex(), node);
            }

            // Nodes are replaced only after every register was read. The header fields above are
            // already overwritten if the loop fails.
            setNodes(nodes);
        } finally {
            restoreMonitor(settings);
        }

        progressSupport.finish();
    }

    /**
     * Null settings means node access was never prepared, as in the compatibility read, so nothing
     * is restored. The video input is restored first, then DPMS, the reverse of
     * prepareNodeDataAccess.
     */
    private void restoreMonitor(StoredMonitorSettings settings) throws ResourceException, VideoInputException {
        if (settings != null) {
            getMonitor().restoreVideoInput(settings.getVideoSource());
            getMonitor().getNumberRegister(RegisterIdent.DPMS).setValue(settings.getDpmsValue().longValue());
        }
    }

    /**
     * @param datafileFormatVersion the datafileFormatVersion to set
     */
    private void setDataFileFormatVersion(long datafileFormatVersion) {
        this.dataFileFormatVersion = datafileFormatVersion;
    }

    /**
     * @param date
     *            the date to set
     */
    private void setDate(Date date) {
        this.date = date;
    }

    /**
     * @param displayCapabilities
     *            the displayCapabilities to set
     */
    private void setDisplayCapabilities(long displayCapabilities) {
        this.displayCapabilities = displayCapabilities;
    }

    /**
     * @param dmFormatVersion
     *            the dmFormatVersion to set
     */
    private void setDmFormatVersion(long dmFormatVersion) {
        this.dmFormatVersion = dmFormatVersion;
    }

    /**
     * @param firmwareType
     *            the firmwareType to set
     */
    private void setFirmwareType(long firmwareType) {
        this.firmwareType = firmwareType;
    }

    /**
     * @param firmwareVersion
     *            the firmwareVersion to set
     */
    private void setFirmwareVersion(long firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    private void setMonitorName(final String monitorName) {
        this.monitorName = monitorName;
    }

    private void setMonitorSerialNumber(final SerialNumberHx monitorSerialNumber) {
        this.monitorSerialNumber = monitorSerialNumber;
    }

    /**
     * @param nodes the nodes to set
     */
    private void setNodes(Map<Integer, DataManagerNode> nodes) {
        this.nodes = nodes;
    }

}
