package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.EdidCommHelper;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.offline.OfflineMonitorSetting;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Helper class for monitor specific information like
 * bundled offline monitors or screenParameters.
 * @param <SETTING>
 *            generic type of setting to find bundled offline monitors for
 */
public final class MonitorBundler<SETTING extends MonitorSetting> {

    /**
     * Online settings, each keyed to the EDID it was matched with, that passed the filter. It
     * stays null until createMaps runs, and the getters build it on first use.
     */
    private Map<SETTING, EDIData> bundleCandidates;
    private final Filter<? super SETTING> filter;
    private final Collection<SETTING> monitorSettings;
    /**
     * Offline settings keyed to their EDID. Entries are removed as they get bundled, so one
     * offline monitor pairs with at most one online monitor.
     */
    private Map<OfflineMonitorSetting, EDIData> offlineMonitors;

    private MonitorBundler(final Collection<SETTING> monitorSettings,
            final Filter<? super SETTING> filter) {
        this.monitorSettings = monitorSettings;
        this.filter = filter;
    }

    /**
     * Tries to bundle the monitorSettings to their offline counterparts.
     * Bundling means, one setting will emerge, and one is discarded as the
     * screen index
     * and the dimensions will be the same.
     * If the bundling is not successful, a setting and its
     * equivalent offline type still will be in the monitorSettings.
     *
     * @param monitorSettings
     *            SETTING settings to bundle
     * @param filter
     *            {@link Filter} to exclude settings from bundling
     *            (see {@link #addSettingToBundleCandidateIfMatches(MonitorSetting, EDIData)} )
     * @return a instance of type Map containing information about bundled monitors
     */
    public static final <SETTING extends MonitorSetting> Map<MonitorSetting, OfflineMonitorSetting> bundleMonitorWithOffline(final Collection<SETTING> monitorSettings,
            final Filter<? super SETTING> filter) {
        // The constructor does no work; the first getter call below runs createMaps, which queries
        // the OS EDID list and may read EDID from monitors.
        MonitorBundler<SETTING> bundler = new MonitorBundler<SETTING>(monitorSettings, filter);

        Map<MonitorSetting, OfflineMonitorSetting> bundles = null;
        // createMaps builds both maps together, so the first getter fills the second as well.
        if (!bundler.getBundleCandidates().isEmpty() && !bundler.getOfflineMonitors().isEmpty()) {
            bundles = bundler.bundleWithOffline();
            bundler.adaptScreenBounds(bundles);
        } else {
            // Collections.emptyMap() cannot be modified, so callers must not add to the result.
            bundles = Collections.emptyMap();
        }
        return bundles;
    }

    /**
     * The screenBounds of bundled monitors are not equal to the real
     * dimension of the monitor, so we have to double the width of
     * the screen. Than the position.
     *
     * Example: monitor is plugged is first screen, left and will be bundled
     * with an offline monitor 1 screen to her right
     * <pre>
     * bundler.screenBounds = [0/0, 1280/1024]
     * offline.screenBounds = [1280/1024]
     * now it shows that the offline monitor has the same size as our final
     * monitor. Also its right to the monitor.
     *
     * We modify the monitor screenBounds and get:
     *
     * bundler.screenBounds = [0/0,2560/1024]
     *
     * </pre>
     *
     * @throws IllegalArgumentException if coordinates doesn't match
     * @param bundles
     *            Collection of monitors to adapt
     *
     */
    protected final void adaptScreenBounds(final Map<MonitorSetting, OfflineMonitorSetting> bundles) {
        for (Entry<MonitorSetting, OfflineMonitorSetting> bundle : bundles.entrySet()) {
            MonitorSetting monitor = bundle.getKey();
            OfflineMonitorSetting offlineMonitor = bundle.getValue();

            // These are not null for bundled pairs, because findMatchingOfflineMonitor returned
            // null for a monitor without bounds.
            Rectangle rectMonitor = this.getScreenBounds(monitor);
            Rectangle rectOffline = this.getScreenBounds(offlineMonitor);

            // The offline screen lies directly to the right, so x stays and the width doubles,
            // e.g. [0,0,1280,1024] becomes [0,0,2560,1024].
            if (rectMonitor.x + rectMonitor.width == rectOffline.x) {
                rectMonitor.width *= 2;
            } else if (rectOffline.x + rectOffline.width == rectMonitor.x) {
                rectMonitor.x = rectOffline.x;
                rectMonitor.width *= 2;
            } else {
                // Entries handled before the failing one have already been widened when this is
                // thrown.
                throw new IllegalArgumentException("Coordinates doesn't match");
            }

            // Only the online monitor is widened; the bounds of the offline setting are left
            // unchanged.
            monitor.setScreenBounds(rectMonitor);
        }
    }

    /**
     * Add monitor to bundle candidates, only if included by filter.
     * If no filter set, its always added.
     *
     * @param monitorSetting
     *            setting to add
     * @param ediData
     *            the edid which the setting has
     */
    private void addSettingToBundleCandidateIfMatches(final SETTING monitorSetting, final EDIData ediData) {

        // check if object is filtered to not contained
        // if filter == null every object matches the filter
        if (this.getFilter() != null && !this.getFilter().accept(monitorSetting)) {
            // filter doesn't match, break
            return;
        }

        // add object to bundle candidates map
        // in case of identical object, last object wins, previous one is discarded
        this.getBundleCandidates().put(monitorSetting, ediData);
    }

    /**
     * Bundle the monitors with the offline monitors if necessary, doesn't touch the size of the screen.
     * For that see {@link #adaptScreenBounds}
     *
     * @return Collection of found offline monitor partners
     */
    private final Map<MonitorSetting, OfflineMonitorSetting> bundleWithOffline() {

        Map<MonitorSetting, OfflineMonitorSetting> bundles = new HashMap<MonitorSetting, OfflineMonitorSetting>(
                this.bundleCandidates.size());

        // HashMap order is undefined, so when two candidates could claim the same offline monitor,
        // which one gets it is not fixed.
        for (Entry<? extends MonitorSetting, EDIData> entry : this.getBundleCandidates().entrySet()) {    // foreach online monitor we will find a possible partner
            MonitorSetting monitorToBundle = entry.getKey();

            OfflineMonitorSetting offlineMonitor = this.findMatchingOfflineMonitor(monitorToBundle, entry.getValue());

            if (offlineMonitor != null) {    // we have found a partner
                // Offline settings built in createMaps from leftover OS EDIDs are never in
                // monitorSettings, so this holds only for offline settings the caller passed in.
                if (this.getMonitorSettings().contains(offlineMonitor)) {    // do we already have the offlineMonitor in our monitor settings?
                    bundles.put(monitorToBundle, offlineMonitor);
                } else {
                    // search for an offlineMonitor in the monitorSettings list that isn't bundled yet
                    for (MonitorSetting setting : this.getMonitorSettings()) {
                        // This substitutes the first caller-supplied offline setting not yet
                        // bundled and gives it the screen index of the match. If none is left, the
                        // monitor stays unbundled.
                        if ((setting instanceof OfflineMonitorSetting) && !bundles.values().contains(setting)) {
                            // in this case we have to add the screenIndex manually
                            setting.setScreenIndex(offlineMonitor.getScreenIndex());
                            bundles.put(monitorToBundle, (OfflineMonitorSetting) setting);
                            break;        // add only one OfflineMonitorSetting
                        }
                    }
                }
                // The removal happens even when no substitute was found, so this offline match
                // cannot be offered to another candidate.
                this.getOfflineMonitors().remove(offlineMonitor);    // offlineMonitor no more needed
            }
        }

        return bundles;
    }

    /**
     * Starts the bundling process to check if monitors exist twice or more times.
     * This seems like a duplicate on first sight, but it makes sense.
     * Each monitor can contain a screenIndex. The found displays can also contain
     * a DisplayNumber. When the screenIndex is the same as the displayNumber,
     * we are sure that its the same display.
     * In other cases we have to rely on the EDID.
     */
    private void createMaps() {
        this.bundleCandidates = new HashMap<SETTING, EDIData>();
        this.offlineMonitors = new HashMap<OfflineMonitorSetting, EDIData>();
        // Entries are removed from this map as settings claim them. Whatever remains at the end
        // becomes a new offline setting.
        Map<EDIData, DisplayNumber> osEdidMap = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdid();

        // a preselection with help of the screen number
        // avoids reading the edid for all monitors.
        for (SETTING monitorSetting : this.getMonitorSettings()) {

            // we allow using the screenIndex and omit reading edid
            if ((monitorSetting.getScreenIndex() != null) && (!(monitorSetting instanceof OfflineMonitorSetting))) {
                // Online settings with a screen index skip the EDID read and take the OS EDID
                // whose display number matches. If none matches, the setting is not a candidate.
                DisplayNumber displayNumber = monitorSetting.getScreenIndex().getDisplayNumber();

                for (EDIData data : osEdidMap.keySet()) {
                    if (osEdidMap.get(data).equals(displayNumber)) {
                        this.addSettingToBundleCandidateIfMatches(monitorSetting, data);
                        // The break that follows stops the keySet iteration right after the
                        // removal, before the iterator is advanced over the changed map.
                        osEdidMap.remove(data);
                        break;
                    }
                }
            } else {
                // more expensive way - read the edid

                Collection<? extends EDIData> edidDatas;
                // If reading fails, the setting is skipped completely; it becomes neither a
                // candidate nor an offline monitor.
                try {
                    // a monitor may be reachable via multiple edid data containers
                    edidDatas = EdidCommHelper.getInstance().readEdidForMonitor(monitorSetting.getMonitor());
                } catch (ResourceException resourceException) {
                    LogHelper.info(this, resourceException, "Error when reading EDID");
                    continue;
                }

                // Each EDID of the setting is handled in turn. For candidates the map put replaces
                // earlier values, so the last accepted EDID is kept.
                for (EDIData edid : edidDatas) {

                    DisplayNumber displayNumber = null;
                    EDIData data = null;
                    // This is read again for every EDID because an earlier EDID may have set it
                    // below. Later EDIDs then take the first branch and are still removed from
                    // osEdidMap.
                    ScreenIndex screenIndex = monitorSetting.getScreenIndex();

                    // check if monitor was already detected via its screen number
                    if (screenIndex != null) {
                        // already detected: just keep its screen number and remove any duplicates from the list
                        displayNumber = screenIndex.getDisplayNumber();
                        // Offline settings that already have a screen index also come here, since
                        // the branch above handles only online ones.
                        osEdidMap.remove(edid);
                        data = edid;
                    } else {
                        // not yet detected:
                        // check if hardware setting (edid data) is known in list which was read from os
                        displayNumber = osEdidMap.get(edid);
                        if (displayNumber != null) {

                            // it is known, so we need the display number and the edid data
                            data = edid;
                            // remove the detected edid from the list of hardware settings
                            osEdidMap.remove(edid);
                            // at this point, we set also the screen index
                            monitorSetting.setScreenIndex(displayNumber.getScreenIndex());
                        }
                    }

                    // An EDID unknown to the OS gives no display number and is ignored.
                    if (displayNumber != null) {

                        if (monitorSetting.getScreenIndex() == null) {    // we need a screen
                            monitorSetting.setScreenIndex(displayNumber.getScreenIndex());
                        }

                        if ((data != null)) {    // the monitor had an EDID!
                            if (monitorSetting instanceof OfflineMonitorSetting) {
                                offlineMonitors.put((OfflineMonitorSetting) monitorSetting, data);
                            } else {
                                // if filter matches, setting is added to bundle candidates
                                this.addSettingToBundleCandidateIfMatches(monitorSetting, data);
                            }
                        }
                    }
                }
            }
        }
        // every display still left in the osEdidMap didn't answer, so it is treated as offline

        for (Iterator<Entry<EDIData, DisplayNumber>> iterator = osEdidMap.entrySet().iterator(); iterator.hasNext();) {    // create offline Monitors
            Entry<EDIData, DisplayNumber> entry = iterator.next();
            OfflineMonitorSetting offlineMonitorSetting = new OfflineMonitorSetting();
            offlineMonitorSetting.setScreenIndex(entry.getValue().getScreenIndex());
            offlineMonitors.put(offlineMonitorSetting, entry.getKey());
        }
    }

    /**
     * Checks every possible offline monitor if it can pair with the "onlineMonitor" given.
     * For pairing we need:
     *  - proper screenBounds
     *  - proper edid data
     * If the screen bounds can't be determined, the method exits with the value null.
     *
     * @param monitor
     *            the monitorSetting
     * @param edid
     *            the edid of the monitor
     * @return find partner, otherwise null
     */
    private final OfflineMonitorSetting findMatchingOfflineMonitor(final MonitorSetting monitor,
            final EDIData edid) {

        Rectangle rectMonitor = this.getScreenBounds(monitor);

        if (rectMonitor == null) {
            // screenBounds are not set for some reason -> findMatchingOfflineMonitor isn't possible
            return null;
        } else {
            // HashMap order is undefined, so if several offline monitors fit, any of them may be
            // returned first.
            for (Entry<OfflineMonitorSetting, EDIData> entry : this.getOfflineMonitors().entrySet()) {

                if (this.isEdidEqual(edid, entry.getValue())) {
                    // edid matches, so check if screenBounds matches
                    Rectangle rectOffline = this.getScreenBounds(entry.getKey());

                    // A match needs the same width and height and direct horizontal adjacency; y
                    // is not compared. E.g. [0,0,1280,1024] matches offline [1280,0,1280,1024].
                    if ((rectMonitor.width == rectOffline.width) && (rectMonitor.height == rectOffline.height)
                            && (((rectMonitor.x + rectMonitor.width == rectOffline.x) || (rectOffline.x
                                    + rectOffline.width == rectMonitor.x)))) {
                        // we can bundle both
                        return entry.getKey();
                    }
                }
            }

            // we have not found any matching monitor
            return null;
        }
    }

    /**
     * @return the bundleCandidates
     */
    private Map<SETTING, EDIData> getBundleCandidates() {
        // A single createMaps call fills both maps, so whichever getter is called first builds
        // them.
        if (this.bundleCandidates == null) {
            this.createMaps();
        }
        return this.bundleCandidates;
    }

    /**
     * @return the filter, maybe null
     */
    private Filter<? super SETTING> getFilter() {
        return this.filter;
    }

    /**
     * @return the monitorSettings, actually changed or in create state.
     */
    private Collection<SETTING> getMonitorSettings() {
        return this.monitorSettings;
    }

    /**
     * @return the offlineMonitors
     */
    private Map<OfflineMonitorSetting, EDIData> getOfflineMonitors() {
        if (this.offlineMonitors == null) {
            this.createMaps();
        }
        return this.offlineMonitors;
    }

    /**
     * Search for the correct values used in {@link MonitorSetting#getScreenBounds()}
     *
     * The method returns:
     *  - monitors.screenbounds if they are present in the settings, then they will be used
     *  - systems rectangle otherwise, based on the screenIndex
     *
     * @param monitorSetting
     *            object to search the screen rectangle for
     * @return rectangle for the given screen
     */
    private Rectangle getScreenBounds(final MonitorSetting monitorSetting) {

        // Explicit bounds take precedence over the screen index. The result is null only when
        // neither is set.
        Rectangle fromMonitor = monitorSetting.getScreenBounds();
        if (fromMonitor != null) {
            // when we have screenbounds, use them
            return fromMonitor;

        } else if (monitorSetting.getScreenIndex() == null) {
            // neither screenbounds nor screenIndex available
            return null;

        } else {
            // else, use the calculated values
            Rectangle fromSystem = PlatformFunctions.getRectangleForDisplayNumber(monitorSetting.getScreenIndex().getDisplayNumber());
            return fromSystem;
        }
    }

    /**
     * Compare the edid by serial number and other data to be sure that they are equal.
     *
     * @param monitorEdid
     *            first instance of edid
     * @param offlineEdid
     *            second instance of edid
     * @return true if edids are equal
     */
    private boolean isEdidEqual(final EDIData monitorEdid, final EDIData offlineEdid) {
        String monitorSerial = monitorEdid.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER);
        String offlineSerial = offlineEdid.getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER);

        // Equal serials that are set count as a match no matter what the model or date is.
        if (monitorSerial.equals(offlineSerial) && !offlineSerial.equals("0")) {
            return true;
        } else if (offlineSerial.equals("0")) {      // serial not set -> compare model and production date
            if (!monitorEdid.getStringFromEDIDItem(EDIDItem.MODEL_NUMBER).equals(
                    offlineEdid.getStringFromEDIDItem(EDIDItem.MODEL_NUMBER))) {
                return false;
            } else if (!monitorEdid.getStringFromEDIDItem(EDIDItem.PRODUCTION_YEAR).equals(
                    offlineEdid.getStringFromEDIDItem(EDIDItem.PRODUCTION_YEAR))) {
                return false;
            }
            if (!monitorEdid.getStringFromEDIDItem(EDIDItem.PRODUCTION_WEEK).equals(
                    offlineEdid.getStringFromEDIDItem(EDIDItem.PRODUCTION_WEEK))) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

}
