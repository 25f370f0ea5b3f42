/*
 * Builds the list of connected monitors from the EDID records the operating system reports,
 * turning each remaining EDID into an OfflineMonitor. getAllConnectedEdidList fetches the EDIDs
 * and can drop display numbers that carry more than two records. It then classifies each record as
 * independent, wide-view or picture-by-picture by comparing display numbers and EDID identity with
 * the other records. Independent records that share a display number go into a per-display-number
 * nomination map, which needToAddEdid ranks by state flags and mapIndependentEdid prunes before
 * merging them back. A final pass pairs picture-by-picture records of the same manufacturer, model
 * and serial and sets left/right, top/bottom or picture-in-picture roles from their rectangles.
 * doGetAllConnectedMonitor then copies vendor, model, colour type, serial, screen index and screen
 * type into one setting per EDID, and stores an estimated package name on the EDID.
 */
package com.garrolor.dt.device.controller.monitor_detection;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x.SMD21500;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.gx1030.GX1030;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012.DSC3012;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc5515.DSC5515;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.ll580w.LL580W;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.or2mp.Or2Mp;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.scd21310.Scd21310;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21510.Smd21510;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.smd2151x.smd21516.Smd21516;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se161.SE161;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se360.SE360;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.se361.SE361;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se215.SE215;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se216.SE216;
import com.garrolor.dt.monitor.offline.OfflineMonitor;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only doGetAllConnectedMonitor is visible to the superclass; every other method here is a private
 * helper reached from it, directly or through getAllConnectedEdidList.
 */
public class AllConnectedMonitorDetectionWindows extends
        AllConnectedMonitorDetection {

    /**
     * The maximum length of the manufacture name
     */
    private static final int MAX_VENDOR_NAME_LENGTH = 16;

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<Monitor> doGetAllConnectedMonitor(boolean removeInvalidEdid) {
        // One OfflineMonitor is added per EDID, in the order the helper returns them; an empty
        // EDID list gives an empty result, not null.
        List<Monitor> connectedMonitorList = new ArrayList<Monitor>();
        // removeInvalidEdid is passed straight through; when true, EDIDs of display numbers
        // reporting more than two records are dropped before classification.
        for (EDIData edid : getAllConnectedEdidList(removeInvalidEdid)) {
            /**
             * Device Type
             */
            OfflineMonitorSetting monitorSetting = new OfflineMonitorSetting();

            // The raw vendor ID is kept because getEstimatedPackageName compares it with vendor
            // codes. The resolved name, capped by MAX_VENDOR_NAME_LENGTH, is stored as
            // manufacturer and also decides whether model suffixes are stripped.
            String vendor = edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID);
            String manufacturerName = EDIData.getVendorNameFromId(vendor,
                    MAX_VENDOR_NAME_LENGTH);
            monitorSetting.setManufacturer(manufacturerName);
            // getActualModelName is the same normalisation the pairing pass uses for its keys, and
            // its result is also the model name later passed to getEstimatedPackageName.
            monitorSetting
                    .setDeviceType(getActualModelName(edid, manufacturerName));

            /**
             * Monitor Color Type
             */
            monitorSetting
                    .setMonitorColorType(edid.isColorMonitor() ? ColorType.COLOR
                            : ColorType.GRAYSCALE);

            /**
             * Serial Number
             */
            monitorSetting.setSerialNumber(edid
                    .getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER));

            /**
             * Display number
             */
            monitorSetting.setScreenIndex(edid.getDisplayNumber()
                    .getScreenIndex());

            /**
             * Screen Type
             */
            monitorSetting.setScreenType(edid.getScreenType());

            /**
             * Estimated Pacakge Name
             */
            edid.setEstimatedPackageName(getEstimatedPackageName(vendor,
                    manufacturerName.equals("EIZO"),
                    monitorSetting.getDeviceType()));

            /**
             * Offline Monitor Setting
             */
            monitorSetting.setEdidData(edid);

            // The EDID travels inside the setting after its estimated package name is set, so the
            // OfflineMonitor carries the screen type chosen during classification.
            connectedMonitorList.add(new OfflineMonitor(monitorSetting));
        }
        return connectedMonitorList;
    }

    /**
     * Returns actual monitor model name
     * 
     * @param edid
     * @param manufacturerName
     * @return actual monitor model name
     */
    private String getActualModelName(EDIData edid, String manufacturerName) {
        // For the matching manufacturer every "_L" and "_R" substring is removed after trimming,
        // so " NAME_L " becomes "NAME" and both halves of one panel share a model name; other
        // manufacturers are only trimmed.
        return manufacturerName.equals("EIZO") ? edid.getMonitorName().trim()
                .replace("_L", "").replace("_R", "") : edid.getMonitorName()
                .trim();
    }

    /**
     * Maps a model name to the upper-cased simple name of a monitor class. For three vendor codes
     * it returns the name unchanged, and it returns null when the name is null, the monitor is not
     * from the matching manufacturer, or no pattern matches. Spaces are removed and letters
     * upper-cased first, then the first contains() match in the chain wins. Example: "smd 21511"
     * becomes "SMD21511", hits the SMD21511 test and yields "SMD21510".
     */
    private String getEstimatedPackageName(String vendor,
            boolean isEizoMonitor, String monitorName) {
        if (monitorName == null) {
            return null;
        }
        if (!isEizoMonitor) {
            return null;
        }
        // For these vendor codes the device type itself is returned, without the space and case
        // normalisation below.
        if (vendor.equals("EIZ")
                || vendor.equals("NAN")
                || vendor.equals("ENC")) {
            return monitorName;
        }
        String name = monitorName.replace(" ", "").toUpperCase();
        if (name.contains("SE215")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("SCD19102")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSB1906")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSC1904")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSC1905")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSB1908")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("SCD19000")) {
            return SE215.class.getSimpleName().toUpperCase();
        } else if (name.contains("SE216")) {
            return SE216.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD19102")) {
            return SE216.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSC5608")) {
            return Scd56800.class.getSimpleName().toUpperCase();
        } else if (name.contains("LX600W")) {
            return Scd56800.class.getSimpleName().toUpperCase();
        } else if (name.contains("LS560W")) {
            return Scd56800.class.getSimpleName().toUpperCase();
        } else if (name.contains("LS580W")) {
            return Scd56800.class.getSimpleName().toUpperCase();
        } else if (name.contains("GX1030")) {
            return GX1030.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD21510")) {
            return Smd21510.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD21511")) {
            return Smd21510.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD21516")) {
            return Smd21516.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD21500")) {
            return SMD21500.class.getSimpleName().toUpperCase();
        } else if (vendor.equals("SMD")) {
            return SMD21500.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD2130X")) {
            return SMD21500.class.getSimpleName().toUpperCase();
        } else if (name.contains("SMD21300")) {
            return SMD21500.class.getSimpleName().toUpperCase();
        } else if (name.contains("SE360")) {
            return SE360.class.getSimpleName().toUpperCase();
        } else if (name.contains("SE361")) {
            return SE361.class.getSimpleName().toUpperCase();
        } else if (name.contains("LX470W")) {
            return SE361.class.getSimpleName().toUpperCase();
        } else if (name.contains("SE161")) {
            return SE161.class.getSimpleName().toUpperCase();
        } else if (name.contains("RX150")) {
            return SE161.class.getSimpleName().toUpperCase();
        } else if (name.contains("RS150")) {
            return SE161.class.getSimpleName().toUpperCase();
        } else if (name.contains("SCD21310")) {
            return Scd21310.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSC3012")) {
            return DSC3012.class.getSimpleName().toUpperCase();
        } else if (name.contains("OR2MP")) {
            return Or2Mp.class.getSimpleName().toUpperCase();
        } else if (name.contains("LL580W")) {
            return LL580W.class.getSimpleName().toUpperCase();
        } else if (name.contains("DSC5515")) {
            return DSC5515.class.getSimpleName().toUpperCase();
        } else {
            return null;
        }
    }

    /**
     * Retrieve the EDID list from all connected monitors
     */
    private List<EDIData> getAllConnectedEdidList(boolean removeInvalidEdid) {
        // The empty list is always replaced by the fetched list or the method throws. With
        // removeInvalidEdid set, the fetched list is then modified in place.
        List<EDIData> allEdidList = new ArrayList<EDIData>();
        try {
            allEdidList = OperatingSystemDeviceInfo.getInstance()
                    .getOperatingSystemEdidList();
        } catch (Exception e) {
            // Any exception from the first fetch triggers exactly one retry; the retry is not
            // caught, so a second failure propagates to the caller.
            allEdidList = OperatingSystemDeviceInfo.getInstance()
                    .getOperatingSystemEdidList();
        }
        // Holds, per display number, independent EDIDs that share their display number with
        // different records; they are settled by mapIndependentEdid after the loop instead of
        // being added directly.
        Map<DisplayNumber, List<EDIData>> nominatedIndependentEdidMap = new HashMap<DisplayNumber, List<EDIData>>();
        // Receives directly classified EDIDs in input order; nominated independent ones are
        // appended later by mapIndependentEdid.
        List<EDIData> searchedEdidList = new ArrayList<EDIData>();

        if (removeInvalidEdid) {
            // Runs before classification, so removed records are not counted when other EDIDs look
            // for twins or siblings.
            removeUnsupportEdidList(allEdidList);
        }
        if (allEdidList.size() > 0) {
            // Example: with EDID A twice at display 1 and once at display 2, the first record
            // becomes PBYP_INDEPENDENT. The second is skipped as already added. The third is alone
            // at display 2 with a twin elsewhere, so it is also PBYP_INDEPENDENT, and the pairing
            // pass below matches the two.
            for (int i = 0; i < allEdidList.size(); i++) {
                EDIData virtualEdid = allEdidList.get(i);
                DisplayNumber virtualDispNum = virtualEdid.getDisplayNumber();

                // First test: another record with the same EDID at this very display number.
                if (isExistSameEdid(i, allEdidList, true)) {
                    // Remove the duplicated WideView EDIDs.
                    if (!isAlreadyAdded(virtualEdid, searchedEdidList)) {
                        // Same EDIDs of the same vendor, model and serial
                        // number are connected to different display numbers.
                        if (isExistSameEdidInOtherDisplayNumber(virtualEdid,
                                allEdidList)) {
                            // Independent EDIDs in PbyP mode
                            virtualEdid
                                    .setMonitorType("PbyP-Independent(WinXP)");
                            // Only the first of the same-display twins reaches here;
                            // isAlreadyAdded makes later ones skip, so each twin group contributes
                            // one record.
                            virtualEdid.setScreenType(ScreenType.PBYP_INDEPENDENT);
                            searchedEdidList.add(virtualEdid);
                        } else {
                            // WideView EDIDs in PbyP mode
                            virtualEdid.setMonitorType("PbyP-WideView(WinXP)");
                            // The twin exists only under this display number, so one record stands
                            // for the whole wide view.
                            virtualEdid.setScreenType(ScreenType.PBYP_WIDEVIEW);
                            searchedEdidList.add(virtualEdid);
                        }
                    }
                } else {
                    // different EDID indicator
                    // WinXP - Cannot distinguish between Win7 PbyP Indepedent
                    // and PinP
                    // Win7 - Cannot distinguish between Independent and
                    // WideView
                    if (isExistSameEdid(i, allEdidList, false)) {
                        // Same EDIDs are connected to different display
                        // numbers.
                        if (isExistOnlyOneEdid(virtualDispNum, allEdidList)) {
                            // Independent or PinP EDIDs in Win7 OS
                            virtualEdid
                                    .setMonitorType("PbyP-Independent(Win7) or PinP");
                            // This display number reports only this EDID, yet the same EDID
                            // appears under another one, so it is treated as half of a split panel
                            // and may be paired below.
                            virtualEdid.setScreenType(ScreenType.PBYP_INDEPENDENT);
                            searchedEdidList.add(virtualEdid);
                        } else {
                            // Independent EDIDs sharing a display number,
                            // so we need to choose a EDID to add
                            virtualEdid.setMonitorType("Independent(WinXP)");
                            // Different EDIDs share this display number, so the record only
                            // becomes a candidate; needToAddEdid ranks it against earlier ones by
                            // state flags.
                            virtualEdid.setScreenType(ScreenType.INDEPENDENT);
                            needToAddEdid(virtualEdid,
                                    nominatedIndependentEdidMap, searchedEdidList);
                        }
                    } else {
                        if (isExistOnlyOneEdid(virtualDispNum, allEdidList)) {
                            // Independent EDIDs in WinXP OS or Win7 OS
                            virtualEdid.setMonitorType("Independent(WinXP or Win7)");
                            // A lone EDID at its display number with no twin anywhere is a plain
                            // independent monitor.
                            virtualEdid.setScreenType(ScreenType.INDEPENDENT);
                            searchedEdidList.add(virtualEdid);
                        } else {
                            // WideView EDIDs in WinXP OS or Win7 OS
                            virtualEdid.setMonitorType("WideView(WinXP or Win7)");
                            // Different EDIDs at one display number without twins elsewhere are
                            // all kept as wide-view records.
                            virtualEdid.setScreenType(ScreenType.WIDEVIEW);
                            searchedEdidList.add(virtualEdid);
                        }
                    }
                }
            }
        }
        // Must run before the pairing pass; nominated independent EDIDs are appended after all
        // directly classified records.
        mapIndependentEdid(searchedEdidList, nominatedIndependentEdidMap);
        List<EDIData> mappedEdidList = new ArrayList<EDIData>();
        // Both maps use the key "manufacturer_model_serial" and hold the first unpaired PbyP
        // record of each key until its partner arrives.
        Map<String, Rectangle> monitorNameRectangleMap = new HashMap<String, Rectangle>();
        Map<String, EDIData> monitorNameEdidMap = new HashMap<String, EDIData>();

        for (EDIData edid : searchedEdidList) {
            // Only records still marked PBYP_INDEPENDENT are paired; every other screen type
            // passes through in its current order.
            if (edid.getScreenType() == ScreenType.PBYP_INDEPENDENT) {
                Rectangle rect = edid.getRectangle();
                String manufacturerName = EDIData.getVendorNameFromId(edid
                        .getStringFromEDIDItem(EDIDItem.VENDOR_ID),
                        MAX_VENDOR_NAME_LENGTH);
                String actualMonitorName = getActualModelName(edid,
                        manufacturerName);
                // Example: "NAME_L" and "NAME_R" with serial "123" from the matching manufacturer
                // both give "<manufacturer>_NAME_123", so the two halves meet under one key.
                String monitorName = String.format("%s_%s_%s",
                        manufacturerName, actualMonitorName.trim(), edid
                                .getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER));
                Rectangle anotherRect = monitorNameRectangleMap
                        .get(monitorName);
                EDIData anotherEdid = monitorNameEdidMap.get(monitorName);
                // A second record with the same key closes the pair and roles come from the two
                // rectangles. The key is then cleared, so a third record with that key starts a
                // new pair.
                if (anotherRect != null) {
                    // Equal sizes mean a split screen; any difference in width or height means
                    // picture-in-picture.
                    if ((anotherRect.width == rect.width)
                            && (anotherRect.height == rect.height)) {
                        // A vertical offset below one height counts as side by side. Example:
                        // stored (0,0,960,1080) and current (960,0,960,1080) give offset 0 < 1080,
                        // and stored x 0 is not greater than 960, so the stored record is left and
                        // the current one right.
                        if (Math.abs(anotherRect.y - rect.y) < anotherRect.height) {
                            if (anotherRect.x > rect.x) {
                                anotherEdid
                                        .setScreenType(ScreenType.PBYP_RIGHT);
                                edid.setScreenType(ScreenType.PBYP_LEFT);
                            } else {
                                anotherEdid
                                        .setScreenType(ScreenType.PBYP_LEFT);
                                edid.setScreenType(ScreenType.PBYP_RIGHT);
                            }
                        } else {
                            // Otherwise the rectangles are stacked, and the one with the smaller y
                            // becomes top.
                            if (anotherRect.y > rect.y) {
                                anotherEdid
                                        .setScreenType(ScreenType.PBYP_BOTTOM);
                                edid.setScreenType(ScreenType.PBYP_TOP);
                            } else {
                                anotherEdid
                                        .setScreenType(ScreenType.PBYP_TOP);
                                edid.setScreenType(ScreenType.PBYP_BOTTOM);
                            }
                        }
                    } else {
                        // The taller rectangle is the main screen, so heights 1080 and 400 make
                        // the 400-high record PINP_SUB. With equal heights but different widths,
                        // the current record becomes INDEPENDENT and the stored one PINP_SUB.
                        if (anotherRect.height > rect.height) {
                            anotherEdid.setScreenType(ScreenType.INDEPENDENT);
                            edid.setScreenType(ScreenType.PINP_SUB);
                        } else {
                            anotherEdid.setScreenType(ScreenType.PINP_SUB);
                            edid.setScreenType(ScreenType.INDEPENDENT);
                        }
                    }
                    monitorNameRectangleMap.remove(monitorName);
                    monitorNameEdidMap.remove(monitorName);
                    // Both records of a pair are appended together, stored one first, at the point
                    // where the second was met.
                    mappedEdidList.add(anotherEdid);
                    mappedEdidList.add(edid);
                } else {
                    // A record whose partner never arrives stays in these maps and is not part of
                    // the returned list.
                    monitorNameRectangleMap.put(monitorName, rect);
                    monitorNameEdidMap.put(monitorName, edid);
                }
            } else {
                mappedEdidList.add(edid);
            }
        }
        return mappedEdidList;
    }

    /**
     * Removes the unsupported EDID list
     * <p>
     * Removes all EDIDs of a display number that has more than two EDIDs
     * </p>
     * 
     * @param allEdidList
     */
    private void removeUnsupportEdidList(List<EDIData> allEdidList) {
        // Local grouping used only to count records per display number; records without a display
        // number are not grouped and are never removed.
        Map<DisplayNumber, List<EDIData>> nominatedIndependentEdidMap = new HashMap<DisplayNumber, List<EDIData>>();

        Iterator<EDIData> ite = allEdidList.iterator();
        while (ite.hasNext()) {
            EDIData edid = ite.next();
            DisplayNumber displayNumber = edid.getDisplayNumber();

            if (displayNumber != null) {
                List<EDIData> edidList = nominatedIndependentEdidMap
                        .get(displayNumber);
                if (edidList == null) {
                    edidList = new ArrayList<EDIData>();
                }

                edidList.add(edid);
                nominatedIndependentEdidMap.put(displayNumber, edidList);
            }
        }

        List<DisplayNumber> removeDisplayNumberList = new ArrayList<DisplayNumber>();
        for (Map.Entry<DisplayNumber, List<EDIData>> entry : nominatedIndependentEdidMap
                .entrySet()) {
            // Example: three EDIDs at one display number mark it for removal, while two, as a
            // picture-by-picture pair reports, are kept.
            if (entry.getValue().size() > 2) {
                removeDisplayNumberList.add(entry.getKey());
            }
        }

        if (!removeDisplayNumberList.isEmpty()) {

            // The second pass removes through the iterator, so the caller's list itself shrinks;
            // break ends the scan for a record after its first matching display number.
            ite = allEdidList.iterator();
            while (ite.hasNext()) {
                EDIData edid = ite.next();
                DisplayNumber displayNumber = edid.getDisplayNumber();
                for (DisplayNumber removeDisplayNumber : removeDisplayNumberList) {
                    if (displayNumber != null) {
                        if (displayNumber.equals(removeDisplayNumber)) {
                            ite.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Settles the nomination map into at most one added EDID per display number and appends them
     * to searchedEdidList. Phase one marks display numbers with a single candidate as settled.
     * Phase two prunes candidates that conflict with a settled one. Phase three adds each single
     * candidate and, for longer lists, the newest candidate not already chosen for another
     * multi-candidate display number.
     */
    private void mapIndependentEdid(List<EDIData> searchedEdidList,
            Map<DisplayNumber, List<EDIData>> nominatedIndependentEdidMap) {
        List<EDIData> validEdidList = new ArrayList<EDIData>();
        for (DisplayNumber dispNum : nominatedIndependentEdidMap.keySet()) {
            List<EDIData> edidList = nominatedIndependentEdidMap.get(dispNum);
            // A display number with a single nominee is taken as settled and used to prune the
            // other lists.
            if (edidList.size() == 1) {
                validEdidList.add(edidList.get(0));
            }
        }

        for (DisplayNumber dispNum : nominatedIndependentEdidMap.keySet()) {
            List<EDIData> edidList = nominatedIndependentEdidMap.get(dispNum);
            Iterator<EDIData> ite = edidList.iterator();
            while (ite.hasNext()) {
                EDIData entryEdid = ite.next();
                // A candidate is removed if a settled EDID sits at its display number but differs
                // from it, or if it equals a settled EDID at another display number. A
                // same-display, same-EDID match keeps it and moves on to the next settled EDID.
                for (EDIData validEdid : validEdidList) {
                    if (dispNum.equals(validEdid.getDisplayNumber())
                            && EDIData.isSameEdid(entryEdid, validEdid)) {
                        continue;
                    } else if (dispNum.equals(validEdid.getDisplayNumber())) {
                        // remove entryEdid from entry list
                        ite.remove();
                        break;
                    } else if (EDIData.isSameEdid(entryEdid, validEdid)) {
                        // remove entryEdid from entry list
                        ite.remove();
                        break;
                    }
                }
            }
        }

        // validEdidList is reused to remember EDIDs already chosen from multi-candidate lists, so
        // one EDID is not picked for two display numbers; which display number claims it first
        // follows HashMap iteration order.
        validEdidList.clear();
        for (DisplayNumber dispNum : nominatedIndependentEdidMap.keySet()) {
            List<EDIData> edidList = nominatedIndependentEdidMap.get(dispNum);
            if (edidList.size() == 1) {
                searchedEdidList.add(edidList.get(0));
            } else {
                // Scans from the newest candidate back and takes the first one not yet chosen
                // elsewhere; a list emptied by pruning adds nothing.
                for (int index = edidList.size() - 1; index >= 0; index--) {
                    EDIData edid = edidList.get(index);
                    boolean isAdded = false;
                    for (EDIData validEdid : validEdidList) {
                        if (EDIData.isSameEdid(validEdid, edid)) {
                            // added
                            isAdded = true;
                            break;
                        }
                    }
                    if (!isAdded) {
                        validEdidList.add(edid);
                        searchedEdidList.add(edid);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the boolean value that whether the list has the same EDID or not
     * 
     * @param baseIndex
     *            base index of list
     * @param edidList
     *            the EDID list
     * @param isSameDisplayNumber
     *            check the display number option
     * @return the boolean value
     */
    private final boolean isExistSameEdid(int baseIndex,
            List<EDIData> edidList, boolean isSameDisplayNumber) {
        EDIData baseEdid = edidList.get(baseIndex);
        DisplayNumber baseDisplNum = baseEdid.getDisplayNumber();
        // Every entry except baseIndex is checked. With isSameDisplayNumber true only entries at
        // the base display number qualify, with false only entries at other display numbers, and
        // EDIData.isSameEdid decides identity; the first qualifying match returns true.
        for (int i = 0; i < edidList.size(); i++) {
            if (i != baseIndex) {
                EDIData compEdid = edidList.get(i);
                DisplayNumber compDisplNum = compEdid.getDisplayNumber();

                if (isSameDisplayNumber) {
                    if (baseDisplNum.equals(compDisplNum)) {
                        // the same display number
                        if (EDIData.isSameEdid(baseEdid, compEdid)) {
                            // base EDID and compare EDID is equal
                            return true;
                        }
                    }
                } else if (!baseDisplNum.equals(compDisplNum)) {
                    // a different display number
                    if (EDIData.isSameEdid(baseEdid, compEdid)) {
                        // base EDID and compare EDID is equal
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the boolean value that whether the list has only one same EDID
     * 
     * @param displayNumber
     *            the display number
     * @param edidList
     *            the EDID list
     * @return the boolean value
     */
    private boolean isExistOnlyOneEdid(DisplayNumber displayNumber,
            List<EDIData> edidList) {
        // The count includes the EDID being classified when it is in the list, so true means no
        // other record shares its display number; zero, or two and more, give false.
        int count = 0;
        for (EDIData edid : edidList) {
            if (displayNumber.equals(edid.getDisplayNumber())) {
                count++;
            }
        }

        if (count == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the boolean value that whether the EDID list has the same EDID
     * as the base EDID under a different display number.
     * 
     * @param baseEdid
     *            the base EDID
     * @param edidList
     *            the EDID list
     * @return the boolean value
     */
    private boolean isExistSameEdidInOtherDisplayNumber(EDIData baseEdid,
            List<EDIData> edidList) {
        // Records at the base display number, the base itself included, are skipped, so only twins
        // under other display numbers count; unlike isExistSameEdid no index is needed.
        for (EDIData compEdid : edidList) {
            if (baseEdid.getDisplayNumber().equals(compEdid.getDisplayNumber())) {
                continue;
            }

            if (EDIData.isSameEdid(baseEdid, compEdid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add edid that need to add to searchedEdidList
     * <p>
     * Chooses the edid to keep for a display number. An edid whose state
     * flags are 3 has priority, then one whose state flags are 1. If the
     * registed edid has priority, we do nothing. If the added edid has
     * priority, change registed edid to found edid.
     * </p>
     */
    private void needToAddEdid(EDIData baseEDIData,
            Map<DisplayNumber, List<EDIData>> nominatedIndependentEdidMap,
            List<EDIData> searchedEdidList) {

        // Only the first candidate of an existing list is compared, since every branch inside the
        // loop returns. A first candidate with flags 3 is kept, else a base with flags 3 replaces
        // it, else a first candidate with flags 1 is kept, else a base with flags 1 replaces it,
        // else the base is appended. Example: flags 0 then base 1 replaces; 0 and 0 give a list of
        // two.
        DisplayNumber displayNumber = baseEDIData.getDisplayNumber();
        List<EDIData> nominatedIndependentEdidList = nominatedIndependentEdidMap
                .get(displayNumber);

        if (nominatedIndependentEdidList != null) {
            for (EDIData entryEdid : nominatedIndependentEdidList) {
                if (entryEdid.getStateFlags() == 3L) {
                    return;
                }

                if (baseEDIData.getStateFlags() == 3L) {
                    // Replacement removes the compared candidate and appends the base at the end,
                    // so in a longer list the next comparison uses what was second.
                    nominatedIndependentEdidList.remove(entryEdid);
                    nominatedIndependentEdidList.add(baseEDIData);
                    nominatedIndependentEdidMap.put(displayNumber,
                            nominatedIndependentEdidList);
                    return;
                }

                if (entryEdid.getStateFlags() == 1L) {
                    return;
                }

                if (baseEDIData.getStateFlags() == 1L) {
                    nominatedIndependentEdidList.remove(entryEdid);
                    nominatedIndependentEdidList.add(baseEDIData);
                    nominatedIndependentEdidMap.put(displayNumber,
                            nominatedIndependentEdidList);
                    return;
                }

                // Neither record carries flags 3 or 1, so both stay and mapIndependentEdid chooses
                // among them later.
                nominatedIndependentEdidList.add(baseEDIData);
                nominatedIndependentEdidMap.put(displayNumber,
                        nominatedIndependentEdidList);
                return;
            }
        } else {
            // The first candidate seen for a display number is always accepted.
            nominatedIndependentEdidList = new ArrayList<EDIData>();
            nominatedIndependentEdidList.add(baseEDIData);
            nominatedIndependentEdidMap.put(displayNumber,
                    nominatedIndependentEdidList);
            return;
        }
    }

    /**
     * Stops same-display twins from being added twice: true when searchedEdidList already holds
     * the same EDID at the same display number.
     */
    private boolean isAlreadyAdded(EDIData edid, List<EDIData> searchedEdidList) {
        for (EDIData searedEdid : searchedEdidList) {
            if (edid.getDisplayNumber()
                    .equals(searedEdid.getDisplayNumber())
                    && EDIData.isSameEdid(edid, searedEdid)) {
                return true;
            }
        }

        return false;
    }
}
