package com.garrolor.dt.monitor.api;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDC;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.comm.ddc.tritec.windows.TritecDDCWindows;
import com.garrolor.dt.comm.factory.DDCSettingFactory;
import com.garrolor.dt.comm.manager.CommManager;
import com.garrolor.dt.comm.manager.CommManagerFactory;
import com.garrolor.dt.commons.collections.CollectionHelper;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.edid.EDIDataSource;
import com.garrolor.dt.commons.edid.Month;
import com.garrolor.dt.commons.edid.Orientation;
import com.garrolor.dt.commons.edid.WrongInputException;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.api.SerialNumberHxRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.EizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api.DalMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDis;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper class for reading and writing EDID and getting possible secondary
 * DdcSettings.
 */
public final class EdidCommHelper {
    private static EdidCommHelper edidCommHelper;

    /**
     * Constructor.
     */
    private EdidCommHelper() {
    }

    /**
     * Get instance of this class.
     * 
     * @return the instance of this class
     */
    public static synchronized EdidCommHelper getInstance() {
        // Lazily created; synchronized so concurrent callers get the same instance. The class
        // keeps no other state.
        if (edidCommHelper == null) {
            edidCommHelper = new EdidCommHelper();
        }
        return edidCommHelper;
    }

    /**
     * Get the possible secondary DDC settings for the given monitor.
     * 
     * @param monitor
     *            the monitor for which the possible secondary DDC settings
     *            should be returned
     * @return the possible secondary DDC settings for the given monitor, or
     *         <code>null</code> if the monitor has only one EDID channel
     */
    public final Collection<? extends DDCSetting> getPossibleSecondaryDdcSettingsForMonitor(
            Monitor monitor) {
        Collection<? extends DDCSetting> allDdcSettings = DDCSettingFactory
                .instance().getAllDDCSettings();
        List<DDCSetting> possibleSettings = null;

        // Only two-channel monitors get a list, which may be empty; for all others the result
        // stays null.
        if (isTwoEdidChannelMonitor(monitor)) {
            Verify.notNull("monitor", monitor);
            possibleSettings = new ArrayList<DDCSetting>();

            CommSetting commSetting = monitor.getCommSetting();
            for (DDCSetting ddcSetting : allDdcSettings) {
                // A setting with the same display number but a different port is a candidate; one
                // on the same port is accepted only when the monitor's own setting provides no
                // display number. A setting matching both display number and port is therefore
                // never returned. All other settings qualify if they are suitable.
                if (isDisplayNumberEqual(commSetting, ddcSetting)
                        || ddcSetting.getPhysicalPortId().equals(
                                commSetting.getPhysicalPortId())) {
                    if ((isDisplayNumberEqual(commSetting, ddcSetting))
                            && !ddcSetting.getPhysicalPortId().equals(
                                    commSetting.getPhysicalPortId())) {
                        if (isSettingSuitable(commSetting, ddcSetting)) {
                            possibleSettings.add(ddcSetting);
                        }
                    } else if (!commSetting.isDisplayNumberProvider()
                            && isSettingSuitable(commSetting, ddcSetting)) {
                        possibleSettings.add(ddcSetting);
                    }
                } else {
                    if (isSettingSuitable(commSetting, ddcSetting)) {
                        possibleSettings.add(ddcSetting);
                    }
                }

            }
            return possibleSettings;
        }
        return possibleSettings;

    }

    /**
     * Read EDID for the given monitor. If the monitor does not support reading
     * of EDID, the EDID is obtained from the operating system.
     * 
     * @param monitor
     *            the monitor whose EDID should be returned
     * @return the EDID for the given monitor
     * @throws ResourceException
     *             on bad behavior of resources
     */
    public final List<EDIData> readEdidForMonitor(Monitor monitor)
            throws ResourceException {
        return readEdidForMonitor(monitor, null);
    }

    /**
     * Read EDID for the given monitor either from the monitor or from the
     * operating system. EDIDs read via the secondary DDC setting are appended
     * to those read via the primary one.
     * 
     * @param monitor
     *            the monitor whose EDID should be obtained
     * @param secondaryDdcSetting
     *            additional DDC Setting to communicate with the monitor, may
     *            be <code>null</code>
     * @return the EDIData read for the given monitor
     * @throws ResourceException
     *             on bad behavior of resources
     */
    public final List<EDIData> readEdidForMonitor(Monitor monitor,
            DDCSetting secondaryDdcSetting) throws ResourceException {
        Verify.notNull("monitor", monitor);

        Collection<? extends DDCSetting> validDdcSettings = getValidDDCSettings(monitor);
        // Settings are tried in order: display-number-dependent ones first, the monitor's own comm
        // setting last. The first non-empty result wins, and a setting that throws is skipped.
        for (DDCSetting setting : validDdcSettings) {
            try {
                List<EDIData> readList = readEDIDFromCommSetting(setting,
                        monitor);
                // The secondary EDIDs are appended after the primary ones, so their position in
                // the list follows the primary count.
                if (secondaryDdcSetting != null) {
                    readList.addAll(readEDIDFromCommSetting(
                            secondaryDdcSetting, monitor));
                }
                if (!readList.isEmpty()) {
                    for (EDIData data : readList) {
                        data.setDataSource(EDIDataSource.MONITOR);
                    }
                    return readList;
                }
            } catch (ResourceException exception) {
                // This resource does not support reading of EDID
            }
        }

        // Reached only when no setting produced any EDID; the operating-system copy is marked
        // SYSTEM to tell it apart from data read from the monitor.
        EDIData edid = getEdidFromOperatingSystem(monitor.getDeviceSetting());
        if (edid != null) {
            edid.setDataSource(EDIDataSource.SYSTEM);
            // The returned lists here are unmodifiable; callers that add to the result must copy
            // it first.
            return Collections.singletonList(edid);
        }
        return Collections.emptyList();
    }

    /**
     * Check if the written EDID was applied successfully to the dal monitor.
     * tests if the reading is possible and if the two set of Edids are the same
     * 
     * @param dalMonitor
     *            the monitor to which the EDID was written
     * @param ediDatas
     *            the EDIDs that should be checked
     * @param currentSerialNumber
     *            the current serial number
     * @param changeMonitorName
     *            whether to change the monitor name or not
     * @return a status, whether the writing of the EDIDs was successful
     * @throws ResourceException
     *             on bad behavior of resources
     * @throws WrongInputException
     */
    public EdidWriteStatus wasDalWritingSuccessful(Monitor dalMonitor,
            List<EDIData> ediDatas, SerialNumberHx currentSerialNumber,
            boolean changeMonitorName) throws ResourceException,
            WrongInputException {
        Verify.instanceOf("moni", dalMonitor, DalMonitor.class);
        Collection<EDIData> clonedEDIDs = cloneEDIDList(ediDatas, dalMonitor,
                currentSerialNumber, changeMonitorName);
        Collection<EDIData> readList = readEdidForMonitor(dalMonitor);
        // Exactly one EDID read back is required; any other count is reported as a failure.
        if (!(readList.size() == 1)) {
            LogHelper
                    .error(this,
                            "Expected EDID list size 1, but was %s",
                            readList.size());
            return EdidWriteStatus.WRITING_NOT_SUCCESSFUL;
        }
        EDIData readData = CollectionHelper.someone(readList);

        EDIData ediDataForOrientation = getEDIDWithOrientation(clonedEDIDs,
                readData.getOrientation());
        // When none of the expected EDIDs has the orientation that was read back, success cannot
        // be judged either way.
        if (ediDataForOrientation == null) {
            return EdidWriteStatus.WRITING_SUCCESS_NOT_DECIDABLE;
        }

        if (ediDataForOrientation.valueEquals(readData)) {
            return EdidWriteStatus.WRITING_SUCCESSFUL;
        }

        LogHelper.error(this, "Expected %s, but was %s",
                ediDataForOrientation.toString(), readData.toString());
        return EdidWriteStatus.WRITING_NOT_SUCCESSFUL;
    }

    /**
     * Write the provided EDIDs to the given monitor.
     * 
     * @param moni
     *            the monitor to which the EDIDs should be written
     * @param overwriteSerialNumber
     *            not used; the serial number of the monitor's register is
     *            applied whenever available
     * @param edidList
     *            the EDIDs that should be written to the monitor
     * @param applyMonitorName
     *            whether to change the monitor name or not
     *
     * @return a status, whether the writing of the EDIDs was successful
     * @throws ResourceException
     *             on bad behavior of resources
     * @throws WrongInputException
     */
    public final EdidWriteStatus writeEdidForMonitor(Monitor moni,
            List<EDIData> edidList, boolean overwriteSerialNumber,
            boolean applyMonitorName) throws ResourceException,
            WrongInputException {
        // Without a SerialNumberHxRegister the serial number stays null and cloneEDIDList leaves
        // the serial fields unchanged.
        Register<?> register = moni
                .getRegister(RegisterIdent.SERIAL_NUMBER);
        SerialNumberHx serialNumber = null;
        if (register instanceof SerialNumberHxRegister) {
            serialNumber = ((SerialNumberHxRegister) register).getValue();
        }
        return writeEdidForMonitor(moni, edidList, serialNumber,
                applyMonitorName, null);
    }

    /**
     * Write the provided EDIDs to the given monitor.
     * 
     * @param moni
     *            the monitor to which the EDIDs should be written
     * @param edidList
     *            the EDIDs that should be written to the monitor
     * @param serialNumber
     *            The serial number, which has to be written to the monitor.
     * @param applyMonitorName
     *            whether to change the monitor name or not
     * @param selectedSecondaryDdcSetting
     *            additional DDC Setting to communicate with monitors having
     *            two EDID channels
     * @return a status, whether the writing of the EDIDs was successful
     * @throws ResourceException
     *             on bad behavior of resources
     * @throws WrongInputException
     */
    public final EdidWriteStatus writeEdidForMonitor(final Monitor moni,
            final List<EDIData> edidList, SerialNumberHx serialNumber,
            boolean applyMonitorName, final DDCSetting selectedSecondaryDdcSetting)
            throws ResourceException, WrongInputException {
        // The orientation is taken once before writing, and every write below uses this value to
        // pick the EDID and the target address.
        Orientation currentOrientation = moni
                .getTiming().getOrientation();
        EdidWriteStatus validityStatus = checkEdidListValidity(edidList, moni);
        if (validityStatus != null) {
            return validityStatus;
        }
        // The clones carry the serial number and name changes; for two-channel monitors a single
        // EDID becomes an "_L" and "_R" pair here, and this list is what the read-back is compared
        // against.
        List<EDIData> clonedEDIDs = adaptDualheadEdidData(cloneEDIDList(
                edidList, moni, serialNumber, applyMonitorName), moni);

        if (moni instanceof EizoDtLcd) {
            ((EizoDtLcd) moni).setEdidWriteProtectionEnabled(false);
        }
        try {
            Collection<? extends DDCSetting> validDdcSettings = getValidDDCSettings(moni);
            if (validDdcSettings.isEmpty()) {
                LogHelper.error(this, "Could not obtain valid DDC settings from monitor %s",
                        moni.getDeviceName());
                return EdidWriteStatus.WRITING_NOT_SUCCESSFUL;
            }
            for (DDCSetting setting : validDdcSettings) {
                try {
                    EdidWriteStatus status = null;

                    if (isTwoEdidChannelMonitor(moni)) {
                        status = writeEDIDForCommSetting(setting, moni,
                                Collections.singletonList(clonedEDIDs.get(0)), currentOrientation);

                        // A failure on the secondary channel is only logged; the returned status
                        // comes from the primary channel and the final read-back.
                        if (selectedSecondaryDdcSetting != null) {
                            EdidWriteStatus secondaryStatus = null;
                            // With a single input EDID the clones hold the "_L" and "_R" variants,
                            // so index 1 is the "_R" EDID for the secondary channel.
                            secondaryStatus = writeEDIDForCommSetting(selectedSecondaryDdcSetting,
                                    moni, Collections.singletonList(clonedEDIDs.get(1)),
                                    currentOrientation);
                            if ((secondaryStatus != null)
                                    && (!EdidWriteStatus.WRITING_SUCCESSFUL
                                            .equals(secondaryStatus))) {
                                LogHelper.error(this,
                                        "Writing of EDID data for secondary channel failed: %s",
                                        secondaryStatus.getMessage());
                            }
                        }
                    } else {
                        status = writeEDIDForCommSetting(setting, moni, clonedEDIDs, currentOrientation);
                    }
                    // A null status means no error, so the loop goes on and writes the same data
                    // through every remaining valid setting before the result is verified; only a
                    // non-null status ends the loop early.
                    if (status != null) {
                        return status;
                    }
                } catch (ResourceException exception) {
                    // This resource does not support writing of EDID
                }
            }
        } finally {
            // Write protection is restored on every exit from the block, including early returns
            // and exceptions, so it is never left disabled.
            if (moni instanceof EizoDtLcd) {
                ((EizoDtLcd) moni).setEdidWriteProtectionEnabled(true);
            }
        }
        return wasWritingSuccessful(clonedEDIDs, moni,
                selectedSecondaryDdcSetting);
    }

    /**
     * Dual-Head EDID data contain two different monitorname. L and R. If this
     * is not available, create one.
     * 
     * @param readList
     *            List of eidData Files
     * @param monitor
     *            the monitor used to create the edid file
     * @return List of EdidData with two different monitorname
     * @throws WrongInputException
     * @throws ResourceException 
     */
    private List<EDIData> adaptDualheadEdidData(List<EDIData> readList, Monitor monitor)
            throws WrongInputException, ResourceException {
        if (isTwoEdidChannelMonitor(monitor) && readList != null) {
            // A single EDID is split into "_L" and "_R" variants; a pair is used as given, and
            // more than two is refused.
            if (readList.size() == 1) {
                return getAdaptedDualheadEdids(readList.get(0));
            }
            if (readList.size() > 2) {
                throw new IllegalArgumentException(
                        new StringBuilder()
                                .append("Expected max. two EDID sets, but size was ")
                                .append(readList.size()).toString());
            }
        }
        return readList;
    }

    /**
     * Method used to change an EDID Data with single monitorName to one with
     * double. ("_L" and "_R").
     * 
     * @param edid
     *            the edid file used as a base
     * @return List of adapted EdidData
     * @throws WrongInputException 
     */
    public final List<EDIData> getAdaptedDualheadEdids(EDIData edid) throws WrongInputException {
        List<EDIData> edidList = new ArrayList<EDIData>(2);

        String textLeft = "_L";
        String textRight = "_R";
        String monitorNameHead1;
        EDIData edidHead1;
        EDIData edidHead2;

        // The given EDID is changed in place and becomes the "_L" entry; in the write path it is
        // already a clone.
        edidHead1 = edid;
        monitorNameHead1 = edidHead1.getMonitorName().trim();

        // An existing suffix is stripped first so it is not doubled. Example: "NAME_R" becomes
        // "NAME", then "NAME_L" and "NAME_R".
        if (monitorNameHead1.endsWith(textRight))
        {
            edidHead1.setMonitorName(monitorNameHead1.replace(textRight, ""));
        }
        if (monitorNameHead1.endsWith(textLeft))
        {
            edidHead1.setMonitorName(monitorNameHead1.replace(textLeft, ""));
        }

        edidHead2 = edidHead1.clone();
        edidHead1.setMonitorName(edidHead1.getMonitorName().trim().concat(textLeft));
        edidList.add(edidHead1);
        edidHead2.setMonitorName(edidHead2.getMonitorName().trim().concat(textRight));
        edidList.add(edidHead2);

        return edidList;
    }

    /**
     * Method used to change the name of the monitor from his device type.
     * 
     * @param moni
     *            The monitor to use for the name.
     * @param edidList
     *            The EDID List, which will use the new name.
     * @throws ResourceException
     *             on bad behavior of resources
     * @throws WrongInputException
     * 
     */
    private void changeMonitorname(Monitor moni, Collection<EDIData> edidList)
            throws ResourceException, WrongInputException {
        StringBuilder deviceType = new StringBuilder(moni.getDeviceType());
        int maxLengthOfName;
        if (isTwoEdidChannelMonitor(moni)) {
            // Two-channel names get "_L" or "_R" appended later by getAdaptedDualheadEdids, so 11
            // + 2 keeps them within the same 13 characters as single-channel names. Example: a
            // 15-character device type is cut to 13 characters, or to 11 on a two-channel monitor.
            maxLengthOfName = 11;
        } else {
            maxLengthOfName = 13;
        }

        if (deviceType.length() > maxLengthOfName) {
            deviceType = deviceType.delete(maxLengthOfName,
                    deviceType.length());
            LogHelper.warn(this, "Shortening monitor name from %s to %s.",
                    moni.getDeviceType(), deviceType);
        }
        for (EDIData data : edidList) {
            data.setMonitorName(deviceType.toString());
        }
    }

    /**
     * Method use to set the serial number in an EDID List.
     * 
     * @param moni
     *            The monitor; the serial number is only applied if it has a
     *            {@link SerialNumberHxRegister}.
     * @param currentSerialNumber
     *            The serial number, which has to be written to the monitor.
     * @param edidList
     *            The EDID List that will use the serial number.
     * @throws ResourceException
     *             on bad behavior of resources
     * @throws WrongInputException
     * 
     */
    public void changeSerialNumber(Monitor moni, Collection<EDIData> edidList,
            SerialNumberHx currentSerialNumber) throws ResourceException,
            WrongInputException {
        if (moni
                .hasRegister(RegisterIdent.SERIAL_NUMBER)) {
            Register<?> register = moni
                    .getRegister(RegisterIdent.SERIAL_NUMBER);
            // Serial number, production month and year all come from the given serial number; a
            // register of another type leaves the EDIDs unchanged and is only logged.
            if (register instanceof SerialNumberHxRegister) {
                for (EDIData data : edidList) {
                    data.getProductIdentification().setSerialNumber(
                            (long) currentSerialNumber.getNumber());
                    data.setMonth(Month
                            .getMonthFromIndex(currentSerialNumber
                                    .getMonthIndex()));
                    data.getProductIdentification().setProductionYear(
                            currentSerialNumber.getYear());
                }
            } else {
                LogHelper
                        .warn(this,
                                "Monitor serial number could not be applied. Register SERIAL_NUMBER is not of type SerialNumberHxRegister.");
            }
        }
    }

    /**
     * Return <code>null</code>, if the EDID list is valid. In case of it is not
     * valid, an {@link EdidWriteStatus} is returned.
     * 
     * @param edidList
     *            The written EDIDList to check for validity.
     * @param moni
     *            The monitor to which the EDIDs should be written.
     * @return <code>null</code> if the EDID List is valid, otherwise an
     *         {@link EdidWriteStatus}.
     */
    private EdidWriteStatus checkEdidListValidity(Collection<EDIData> edidList,
            Monitor moni) {
        // Valid lists hold one or two non-null entries. Two-channel monitors need every entry in
        // portrait; DAL and HiresLCD monitors with two entries need two different orientations;
        // all other cases need exactly one entry matching the current orientation.
        if (edidList == null || edidList.isEmpty() || edidList.size() > 2) {
            return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
        } else {
            for (EDIData data : edidList) {
                if (data == null) {
                    return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
                }
            }

            if (isTwoEdidChannelMonitor(moni)) {
                for (EDIData data : edidList) {
                    if (!Orientation.PORTRAIT.equals(data.getOrientation())) {
                        return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
                    }
                }
                return null;
            } else if (moni instanceof DalMonitor
                    && !isDalWritingPossible(moni.getTiming().getOrientation(),
                            edidList)) {
                return EdidWriteStatus.DAL_WRITING_NOT_POSSIBLE;
            } else if ((moni instanceof DalMonitor || moni instanceof HiresLCD)
                    && edidList.size() == 2) {
                EDIData[] edid = edidList.toArray(new EDIData[2]);
                if (edid[0].getOrientation().equals(edid[1].getOrientation())) {
                    return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
                }
            } else if (edidList.size() >= 2) {
                return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
            } else {
                EDIData edid0 = CollectionHelper.someone(edidList);
                if (!edid0.getOrientation().equals(
                        moni.getTiming().getOrientation())) {
                    return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
                }
            }

        }
        return null;
    }

    /**
     * Clones the EDID list and applies the serial number and, if requested,
     * the monitor name to the clones.
     * 
     * @param moni
     *            The monitor whose serial number may be overwritten.
     * @param currentSerialNumber
     *            The serial number, which has to be written to the monitor.
     * @param edidList
     *            The EDID List that will use the serial number.
     * @param applyMonitorName
     *            when <code>true</code> the monitor name is applied
     * @throws ResourceException
     *             on bad behavior of resources
     * @throws WrongInputException
     * 
     * @return a clone of the given field
     */
    private List<EDIData> cloneEDIDList(List<EDIData> edidList, Monitor moni,
            SerialNumberHx currentSerialNumber, boolean applyMonitorName)
            throws ResourceException, WrongInputException {
        try {
            // The caller's EDIDs are cloned so the serial number and name changes below never
            // alter the caller's list.
            List<EDIData> clonedEDIDs = ReflectionUtils.clone(edidList);
            if (currentSerialNumber != null) {
                changeSerialNumber(moni, clonedEDIDs, currentSerialNumber);
            }
            if (applyMonitorName) {
                changeMonitorname(moni, clonedEDIDs);
            }
            return clonedEDIDs;
        } catch (CloneNotSupportedException exception) {
            // With assertions disabled a failed clone yields an empty list.
            assert false : "EDIData must support clone";
            return Collections.emptyList();
        }
    }

    private CommManager getCommManager() {
        return CommManagerFactory.getCommManager();
    }

    private EDIData getEdidFromOperatingSystem(MonitorSetting monitorSetting) {
        ScreenIndex screenIndex = monitorSetting.getScreenIndex();
        // Returns null when the screen index is not available or the operating system has no entry
        // for its display number.
        if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
            return null;
        }
        OperatingSystemDeviceInfo operatingSystemDeviceInfo = OperatingSystemDeviceInfo
                .getInstance();
        OperatingSystemDeviceInfo.OperatingSystemDeviceInfoItem deviceInfoItem = operatingSystemDeviceInfo
                .getInfoItem(screenIndex.getDisplayNumber());
        if (deviceInfoItem == null) {
            return null;
        }
        return deviceInfoItem.getEdid();
    }

    /**
     * Returns the EDIData in the list with the requested orientation. If not
     * such EDIData exists, yet <code>null</code> is returned.
     * 
     * @param edidList
     *            the EDIDataList
     * @param orientation
     *            the orientation of interest
     * @return the EDIData for the requested orientation or <code>null</code>.
     */
    private EDIData getEDIDWithOrientation(Collection<EDIData> edidList,
            Orientation orientation) {
        Verify.notNull("edidList", edidList);
        Verify.notNull("orientation", orientation);

        for (EDIData ediData : edidList) {
            if (orientation.equals(ediData.getOrientation())) {
                return ediData;
            }
        }
        return null;
    }

    /**
     * Gets the valid DDC settings for the provided monitor.
     * 
     * @param monitor
     *            the monitor
     * @return the all valid DDC settings
     */
    private Collection<? extends DDCSetting> getValidDDCSettings(Monitor monitor) {
        Verify.notNull("monitor", monitor);

        Collection<DDCSetting> resultList = new LinkedList<DDCSetting>();
        // Display-number-dependent settings are added only for an available screen index and are
        // limited by the accessible-comm filter.
        ScreenIndex index = monitor.getDeviceSetting().getScreenIndex();
        if (PlatformFunctions.isScreenIndexAvailable(index)) {
            DDCSettingFactory instance = DDCSettingFactory.instance();
            resultList.addAll(instance
                    .getDisplayNumberDependentDDCSettings(PlatformFunctions
                            .getDisplayNumberForScreenIndex(index),
                            instance.getAccessibleCommFilter()));
        }

        CommSetting commSetting = monitor.getCommSetting();
        // The monitor's own setting is added only when it is a DDCSetting.
        if (commSetting instanceof DDCSetting) {
            resultList.add((DDCSetting) commSetting);
        }
        return resultList;
    }

    private boolean isDalWritingPossible(Orientation currentOrientation,
            Collection<EDIData> edidList) {
        // Only a single non-portrait EDID on a monitor not currently in portrait is refused,
        // because the portrait half could not be read from the monitor.
        if (edidList.size() == 1) {
            EDIData ediData = CollectionHelper.someone(edidList);
            if (!ediData.getOrientation().equals(Orientation.PORTRAIT)
                    && !currentOrientation.equals(Orientation.PORTRAIT)) {
                return false;
            }
        }
        return true;
    }

    private boolean isDisplayNumberEqual(CommSetting settingFromMonitor,
            CommSetting settingToCheck) {
        if ((settingToCheck.isDisplayNumberProvider())
                && (settingFromMonitor.isDisplayNumberProvider())
                && settingToCheck.getSuppliedDisplayNumber().equals(
                        settingFromMonitor.getSuppliedDisplayNumber())) {
            return true;
        }
        return false;
    }

    /**
     * Returns true unless both settings provide display numbers. Only width and height are
     * compared, so two 1920x1080 screens at different positions count as equal.
     */
    private boolean isScreenRectangleEqual(CommSetting settingFromMonitor,
            CommSetting settingToCheck) {
        if ((settingFromMonitor.isDisplayNumberProvider())
                && (settingToCheck.isDisplayNumberProvider())) {
            Rectangle rectangleForMonitor = PlatformFunctions
                    .getRectangleForDisplayNumber(settingFromMonitor
                            .getSuppliedDisplayNumber());
            Rectangle rectangleForSettingToCheck = PlatformFunctions
                    .getRectangleForDisplayNumber(settingToCheck
                            .getSuppliedDisplayNumber());
            if ((rectangleForMonitor.width != rectangleForSettingToCheck.width)
                    || (rectangleForMonitor.height != rectangleForSettingToCheck.height)) {
                return false;
            }
        }
        return true;
    }

    private boolean isSettingSuitable(CommSetting settingFromMonitor,
            CommSetting settingToCheck) {
        if (isScreenRectangleEqual(settingFromMonitor, settingToCheck)
                && (settingFromMonitor.getCommClass() == settingToCheck
                        .getCommClass())) {
            return true;
        }
        return false;
    }

    private boolean isTwoEdidChannelMonitor(Monitor monitor) {
        return (monitor instanceof LaDis);
    }

    private List<EDIData> readEDIDFromCommSetting(CommSetting commSetting,
            Monitor monitor) throws ResourceException {
        List<EDIData> edidList = new ArrayList<EDIData>();
        // The comm is always released in the finally block. A read failure is logged and a partial
        // or empty list is returned, so the caller moves on to the next setting.
        DDC ddc = (DDC) getCommManager().leaseComm(commSetting);
        try {
            edidList.add(new EDIData(ddc.readEdid((byte) 0xA0)));

            // Plain HiresLCD monitors hold a second EDID at 0xA4, which is appended after the 0xA0
            // entry.
            if ((monitor instanceof HiresLCD) && !(monitor instanceof LaDis)) {
                edidList.add(new EDIData(ddc.readEdid((byte) 0xA4)));
            }
        } catch (ResourceException exception) {
            LogHelper.warn(EdidCommHelper.class, "Could not read EDID.");
        } finally {
            getCommManager().releaseComm(ddc);

        }
        // all-zero EDIDs read via a Tritec DDC are dropped
        Iterator<EDIData> iterator = edidList.iterator();
        while (iterator.hasNext()) {
            EDIData edid = iterator.next();
            if (edid.isEverythingZero() && (ddc instanceof TritecDDCWindows)) {
                iterator.remove();
            }
        }
        return edidList;
    }

    /**
     * determine if the writing of the EDID was successful.
     * 
     * @param clonedEDIDs
     *            Cloned List of EDIDs that should be compared to be written
     *            EDIDs
     * @param moni
     *            the monitor to which the EDIDs were written
     * @param selectedSecondaryDdcSetting
     *            DDCSetting of the secondary channel if it exists (or null
     *            otherwise)
     * @return a status, whether the writing of the EDIDs was successful
     * @throws ResourceException
     *             on bad behavior of resources
     */

    private EdidWriteStatus wasWritingSuccessful(Collection<EDIData> clonedEDIDs, Monitor moni,
            DDCSetting selectedSecondaryDdcSetting) throws ResourceException {
        // DAL monitors are not read back here; the new EDID takes effect only after the monitor is
        // switched off.
        if (moni instanceof DalMonitor) {
            return EdidWriteStatus.MONITOR_SWITCH_OFF_NEEDED;
        }
        // The copy is needed because readEdidForMonitor can return an unmodifiable singleton or
        // empty list.
        List<EDIData> edidataFromMonitor = new ArrayList<EDIData>(readEdidForMonitor(moni));
        if (selectedSecondaryDdcSetting != null) {
            edidataFromMonitor.addAll(readEDIDFromCommSetting(selectedSecondaryDdcSetting, moni));
            // With a secondary channel the comparison depends on order: primary results first,
            // then secondary, matching the "_L", "_R" order of the clones. Without one, order is
            // ignored.
            if (clonedEDIDs.equals(edidataFromMonitor)) {
                return EdidWriteStatus.WRITING_SUCCESSFUL;
            }
            LogHelper
                    .error(this,
                            "EDID list returned from monitor did not match written EDID list - secondary DDC setting:%s",
                            selectedSecondaryDdcSetting.toString());
            return EdidWriteStatus.WRITING_NOT_SUCCESSFUL;
        }
        if (CollectionHelper.equalsIgnoreOrder(clonedEDIDs, edidataFromMonitor)) {
            return EdidWriteStatus.WRITING_SUCCESSFUL;
        }
        LogHelper
                .error(this,
                        "EDID list returned from monitor did not match written EDID list");
        return EdidWriteStatus.WRITING_NOT_SUCCESSFUL;
    }

    /**
     * Write the EDID for the given comm setting.
     * 
     * @param commSetting
     *            the comm setting which should be used for writing the EDID
     * @param moni
     *            the moni for which the EDID is to be written
     * @param edidList
     *            list of edidData files, that has to be written for the monitor
     * @param currentOrientation
     *            the current orientation of the monitor
     * @return <code>null</code> if no error was detected, otherwise
     *         NO_VALID_EDID_PROVIDED
     * @throws ResourceException
     *             on bad behavior of resources
     */
    private EdidWriteStatus writeEDIDForCommSetting(CommSetting commSetting,
            Monitor moni, final Collection<EDIData> edidList, Orientation currentOrientation)
            throws ResourceException {
        DDC ddc = (DDC) getCommManager().leaseComm(commSetting);
        try {
            if (moni instanceof DalMonitor) {
                writeEdidForDalMonitor(ddc, currentOrientation, edidList);
                return null;
            } else if (isTwoEdidChannelMonitor(moni)) {
                // Every entry must be portrait; a non-portrait entry stops the loop, and entries
                // before it are already written.
                for (EDIData data : edidList) {
                    if (!data.getOrientation().equals(Orientation.PORTRAIT)) {
                        return EdidWriteStatus.NO_VALID_EDID_PROVIDED;
                    } else {
                        ddc.writeEdid(data.getRawData(), (byte) 0xA0);
                    }
                }
                return null;
            } else if (moni instanceof HiresLCD) {
                writeEdidForHiresMonitor(ddc, currentOrientation, edidList);
                return null;
            } else {
                // Other monitors receive only the entry matching the current orientation; without
                // one, nothing is written and only an error is logged.
                EDIData edid = getEDIDWithOrientation(edidList, currentOrientation);
                if (edid == null) {
                    LogHelper.error(this, "Could not obtain EDID with orientation %s.",
                            currentOrientation);
                    return null;
                }
                ddc.writeEdid(edid.getRawData(), (byte) 0xA0);
            }
        } finally {
            getCommManager().releaseComm(ddc);
        }
        return null;
    }

    private void writeEdidForDalMonitor(DDC ddc, Orientation currentOrientation,
            Collection<EDIData> edidList) throws ResourceException {
        assert (edidList.size() == 1 || edidList.size() == 2);
        if (edidList.size() == 2) {
            EDIData[] edidData = edidList.toArray(new EDIData[2]);
            // The 256-byte block always holds the portrait EDID in bytes 0..127 and the other
            // orientation in bytes 128..255, whichever order the list has.
            byte[] edid = new byte[256];
            // expecting one landscape and one portrait
            if (edidData[0].getOrientation().equals(Orientation.PORTRAIT)) {
                System.arraycopy(edidData[0].getRawData(), 0, edid, 0, 128);
                System.arraycopy(edidData[1].getRawData(), 0, edid, 128, 128);
            } else {
                System.arraycopy(edidData[1].getRawData(), 0, edid, 0, 128);
                System.arraycopy(edidData[0].getRawData(), 0, edid, 128, 128);
            }

            ddc.writeDalEdid(edid);
        } else {
            EDIData edid0 = CollectionHelper.someone(edidList);
            if (edid0.getOrientation().equals(Orientation.PORTRAIT)) {
                ddc.writeDalEdid(edid0.getRawData());
            } else if (currentOrientation.equals(Orientation.PORTRAIT)) {
                // A single landscape EDID is written only while the monitor is in portrait: the
                // portrait half is taken from what the monitor currently returns at 0xA0. If
                // neither the EDID nor the current orientation is portrait, nothing is written;
                // checkEdidListValidity rejects that case beforehand with
                // DAL_WRITING_NOT_POSSIBLE.
                byte[] portraitEdid = ddc.readEdid((byte) 0xA0);
                byte[] edid = new byte[256];
                System.arraycopy(portraitEdid, 0, edid, 0, 128);
                System.arraycopy(edid0.getRawData(), 0, edid, 128, 128);

                ddc.writeDalEdid(edid);
            }
        }
    }

    private void writeEdidForHiresMonitor(DDC ddc, Orientation currentOrientation,
            Collection<EDIData> edidList) throws ResourceException {
        assert edidList.size() == 1 || edidList.size() == 2;
        // The entry matching the current orientation goes to 0xA0 and every other entry to 0xA4.
        // Example: current LANDSCAPE with [PORTRAIT, LANDSCAPE] writes PORTRAIT to 0xA4 and
        // LANDSCAPE to 0xA0. Two entries of equal orientation would both go to the same address,
        // so checkEdidListValidity rejects them for HiresLCD.
        for (EDIData edid : edidList) {
            ddc.writeEdid(edid.getRawData(),
                    currentOrientation.equals(edid.getOrientation())
                        ? (byte) 0xA0 : (byte) 0xA4);
        }
    }

}
