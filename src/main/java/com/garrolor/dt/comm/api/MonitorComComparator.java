/*
 * Decides whether a monitor description (type name, serial number and optionally a package name)
 * refers to the same physical monitor as an EDID record. The public entry point picks one of two
 * comparisons by the MCCS flag. One requires equal serial strings. The other converts both serials
 * to year and running number through ConfirmMonitorConnection before matching names. Each variant
 * answers false instead of throwing on null input or on any exception, and names are compared
 * loosely by containsStrings.
 */
package com.garrolor.dt.comm.api;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.monitor.ConfirmMonitorConnection;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;

import org.apache.commons.lang.StringUtils;

public class MonitorComComparator {
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static MonitorComComparator instance;

    /**
     * Reads the name, and for the non-MCCS path the serial, from the EDID object; a null edid
     * throws inside the try and so yields false.
     */
    public boolean isSameMonitor(final String monitorType,
                                 final String serialNumberAsText,
                                 final String packageName,
                                 final EDIData edid,
                                 final boolean mccsMonitor) {

        try {
            if (mccsMonitor) {
                return isSameMonitor(monitorType, edid.getMonitorName(), serialNumberAsText, edid, packageName);
            } else {
                return isSameMonitor(monitorType, edid.getMonitorName(),
                        serialNumberAsText, edid.getMonitorSerialNumber());
            }
        } catch (final Exception e) {
            // Any failure is printed to standard error and reported as a mismatch rather than
            // propagated.
            System.err.println(e);
            return false;
        }
    }

    public boolean isSameMonitor(final String monitorType,
                                 final String mccsEDIDMonitorName,
                                 final String mccsRawSerialNumber,
                                 final String digitalEDIDSerialNumber) {
        try {
            // A null in any argument means no match rather than an exception.
            if (monitorType == null || mccsEDIDMonitorName == null || mccsRawSerialNumber == null || digitalEDIDSerialNumber == null) {
                return false;
            } else {
                // Only spaces are removed, so a serial of "12 34" equals "1234", but case and
                // hyphens still count in the serial comparison.
                final String monitorNameA = monitorType.replace(" ", "");
                final String monitorNameB = mccsEDIDMonitorName.replace(" ", "");
                final String serialNumberA = mccsRawSerialNumber.replace(" ", "");
                final String serialNumberB = digitalEDIDSerialNumber.replace(" ", "");

                // Serials must be exactly equal; names only need one to contain the other ignoring
                // case, e.g. "EV2450" against "EV2450W" matches.
                if (!serialNumberA.equals(serialNumberB) || !containsStrings(monitorNameA, monitorNameB)) {
                    return false;
                }
            }
        } catch (final Exception e) {
            System.err.println(e);
            return false;
        }
        return true;
    }


    /**
     * Compares the given parameters, interpreting the serial numbers as year and running number.
     *
     * @return <code>true</code> if all given parameters "match" <code>false</code> if one parameter is <code>null</code> or at least one parameter does not "match"
     */
    public boolean isSameMonitor(final String monitorType,
                                 final String mccsEDIDMonitorName,
                                 final String mccsRawSerialNumber,
                                 final EDIData digitalEDID,
                                 final String packageName) {
        try {
            if (monitorType == null || mccsEDIDMonitorName == null || mccsRawSerialNumber == null || digitalEDID == null || packageName == null) {
                return false;
            } else {
                final String monitorNameModel = monitorType.replace(" ", "");
                // The name variants also drop hyphens, so "EV-2450" becomes "EV2450" and can match
                // an EDID name written without the hyphen.
                final String monitorNameModelAlternativ = monitorNameModel.replace("-", "");
                final String monitorNameEDID = mccsEDIDMonitorName.replace(" ", "");
                final String monitorNameEDIDAlternativ = monitorNameEDID.replace("-", "");
                final String serialNumber = mccsRawSerialNumber.replace(" ", "");
                final String packageNameSerialNumber = packageName.replace(" ", "");

                // get serial number hx from monitor
                final SerialNumberHx serialNumberHxFromMonitor = ConfirmMonitorConnection.getSerialNumberHxFromMonitor(serialNumber);
                // The monitor's raw serial and the EDID are each reduced to a SerialNumberHx; only
                // its year and number decide whether the devices differ.
                final SerialNumberHx serialNumberHxFromEdid = ConfirmMonitorConnection.getSerialNumberHxFromEdid(digitalEDID);

                // compare year and number
                if ((serialNumberHxFromMonitor.getYear() != serialNumberHxFromEdid.getYear())
                        || (serialNumberHxFromMonitor.getNumber() != serialNumberHxFromEdid.getNumber())) {
                    return false; // different DEVICES
                }

                // With matching year and number, the type name and EDID name, both without spaces
                // and hyphens, are tried first.
                if (containsStrings(monitorNameModelAlternativ, monitorNameEDIDAlternativ)) {
                    // same DEVICE TYPE
                    return true;
                }

                // Fallback: the package name, stripped of spaces but not hyphens, is compared with
                // the hyphen-free EDID name.
                if (containsStrings(packageNameSerialNumber, monitorNameEDIDAlternativ)) {
                    // same DEVICE TYPE
                    return true;
                }

                // different DEVICE TYPES
            }
        }
        catch (final Exception e) {

            // Unlike the other overloads, an exception here is returned as false without being
            // printed.
            return false; // different DEVICES
        }
        return false; // different DEVICE TYPES
    }

    /**
     * True when either string contains the other ignoring case; StringUtils gives false if either
     * is null, and an empty string is contained in any string, so an empty name matches
     * everything.
     */
    private boolean containsStrings(final String potentiallyContainingString, final String potentialPartString) {
        if (StringUtils.containsIgnoreCase(potentiallyContainingString, potentialPartString)
                || StringUtils.containsIgnoreCase(potentialPartString, potentiallyContainingString)) {
            return true;
        }
        return false;
    }

    /**
     * Creates the instance on first use and returns that same one on every later call.
     */
    public static MonitorComComparator getInstance() {
        if (instance == null) {
            instance = new MonitorComComparator();
        }
        return instance;
    }
}
