package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.DisplayNumber;
import com.garrolor.dt.commons.environment.OperatingSystemDeviceInfo;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.monitor.ConfirmMonitorConnection;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.swing.SwingPatternGenerator;
import com.garrolor.dt.patgen.testpattern.TpSquare;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Check the monitor and the screen to find the correct matching by using function PlatformFunctions.getDisplayNumberForScreenIndex().
 * This class read the serialnumber from the monitor and compare them to the edid data collected from the OS.
 *
 */
public abstract class AbstractScreenMapper
    implements ScreenMapper
{

    /**
     * Monitor to map the screen.
     */
    private Monitor monitor;

    /**
     * System EDIDs, read on first access.
     */
    private Map<EDIData, DisplayNumber> systemEdidDataMap;

    /**
     * Constructor.
     *
     * @param  monitor Contains all monitor informations of the system.
     */
    public AbstractScreenMapper(final Monitor monitor)
    {

        // The monitor may be null; checkForMapping then returns false.
        this.monitor = monitor;
    }

    /* (non-Javadoc)
     * @see com.garrolor.dt.monitor.api.ScreenMapper#checkForMapping(com.garrolor.dt.commons.environment.ScreenIndex, java.awt.Rectangle, java.util.List)
     */
    public final boolean checkForMapping(final ScreenIndex screenIdx, final Rectangle windowArea, final List<Monitor> connectedMonitors)
    {

        final List<String> foundSNumbers = new ArrayList<String>();
        EDIData foundEdidData = null;
        DisplayNumber disNbr;
        DisplayNumber comparingDisNbr;

        // The screen index takes precedence over the window area. With neither, no display can be
        // resolved and no mapping is found.
        if (screenIdx != null)
        {
            disNbr = PlatformFunctions.getDisplayNumberForScreenIndex(screenIdx);
        } // if
        else if (windowArea != null)
        {
            disNbr = PlatformFunctions.getDisplayNumberForRectangle(windowArea);
        } // else
        else
        {
            return false;
        }
        // A screen that resolves to no display number cannot be mapped.
        if (disNbr == null)
        {
            return false;
        }

        if (monitor == null)
        {
            return false;
        }

        String snrMonitor = null;
        String dtName = null;

        // Get the information about the monitor.
        try
        {
            // A ResourceException while reading the serial number or device type yields false
            // instead of propagating.
            snrMonitor = monitor.getSerialNumberString();
            if (monitor instanceof Scd56800)
            {
                // Spaces are removed so names differing only in spacing compare equal, e.g. "AB
                // 12" and "AB12". The Scd56800 compares its EGD device type instead.
                dtName = ((Scd56800) monitor).getEgdDeviceType().replace(" ", "");
            } // instanceof
            else
            {
                dtName = monitor.getDeviceType().replace(" ", "");
            } // else
        } // try
        catch (final ResourceException e)
        {
            return false;
        } // catch

        // Search for dataBase, if there is only one monitor with the same screenIndex.
        edidLoop:
            for (final Map.Entry<EDIData, DisplayNumber> edidNDisplayPair : this.getSystemEdidDataMap().entrySet())
            {
                // Only EDIDs on the same display number as the requested screen are compared.
                comparingDisNbr = edidNDisplayPair.getValue();
                // Do the rest of the comparison only if the monitor are on the same screen
                if (disNbr.equals(comparingDisNbr))
                {
                    final EDIData edid = edidNDisplayPair.getKey();
                    if (edid == null)
                    {
                        // Non existent.
                        continue;
                    } // if
                    // A null vendor id is let through; a non-null id must be one of the listed
                    // ones.
                    final String vendorId = edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID);
                    // Check if the Vendor id is devt monitor, otherwise it can`t be a monitor for this method
                    if ((vendorId != null) && !vendorId.equals("EGD") && !vendorId.equals("SDT") && !vendorId.equals("SIE") && !vendorId.equals("SMD") && !vendorId.equals("SMM")
                        && !(vendorId.equals("WKC")))
                    {
                        // No supported monitor.
                        continue;
                    } // if
                    // Check if checkForMapping is called for right monitor
                    for (final Monitor mon : connectedMonitors)
                    {
                        // If this EDID belongs to a connected monitor with screen type PBYP_RIGHT,
                        // the whole check returns false at once.
                        if (edid.equals(mon.getDeviceSetting().getEdidData()))
                        {
                            if (ScreenType.PBYP_RIGHT.equals(mon.getDeviceSetting().getEdidData().getScreenType()))
                            {
                                return false;
                            } // if
                        } // if
                    } // for
                    // Serial numbers are compared only on year and number.
                    final SerialNumberHx serialNr = ConfirmMonitorConnection.getSerialNumberHxFromMonitor(snrMonitor);
                    final SerialNumberHx serialNrEdid = ConfirmMonitorConnection.getSerialNumberHxFromEdid(edid);
                    boolean sameSnr = true;
                    if (serialNr.getYear() != serialNrEdid.getYear())
                    {
                        sameSnr = false;
                    } // if
                    if (serialNr.getNumber() != serialNrEdid.getNumber())
                    {
                        sameSnr = false;
                    } // if
                    if (sameSnr)
                    {
                        // Only if the serial number match, edid data can be valid.
                        final String edidName = edid.getMonitorName().replace(" ", "");
                        if (edidName != null)
                        {
                            // Names match when either one contains the other, e.g. device type
                            // "AB12X" and EDID name "AB12".
                            if ((dtName.indexOf(edidName) != -1) || (edidName.indexOf(dtName) != -1))
                            {
                                foundSNumbers.add(snrMonitor);
                                foundEdidData = edid;
                            }
                        }
                    } // if
                }
            } // for

        // One entry is added per matching EDID, so exactly one match is required. Two EDIDs
        // matching on the same display are ambiguous and give false.
        if (foundSNumbers.size() == 1)
        {
            // The matched EDID is removed from the cached map, so a later check through this
            // instance cannot map it to another monitor.
            this.getSystemEdidDataMap().remove(foundEdidData);
            return true;
        }
        return false;
    }

    /**
     * Returns a map of all system-monitors.
     *
     * @return List of Edid data and their corresponding screen indexes.
     */
    private Map<EDIData, DisplayNumber> getSystemEdidDataMap()
    {

        // Loaded on first access and never reloaded, so displays attached later are not seen by
        // this instance.
        if (this.systemEdidDataMap == null)
        {
            this.systemEdidDataMap = OperatingSystemDeviceInfo.getInstance().getOperatingSystemEdid();
        }

        return this.systemEdidDataMap;
    }

    /**
     * A patternwindow will be created in the size of the available screen.
     *
     * @param  screenIndex Contains the index of the screen to map.
     * @param  windowArea  Contains in the size of the available screen size.
     *
     * @return The pattern window showing a default square pattern.
     *
     * @throws ResourceException in case of errors.
     */
    protected final SwingPatternGenerator createPatternWnd(final ScreenIndex screenIndex, final Rectangle windowArea)
        throws ResourceException
    {

        final SwingPatternGenerator pgWnd = new SwingPatternGenerator(screenIndex, windowArea);
        // The window shows a default square pattern as soon as it is created.
        pgWnd.draw(new TpSquare());

        return pgWnd;
    }

    /**
    * drawPattern.
    *
    * @param pgWnd Contains the patternwindow.
    * @param foreground Contains the color for changing the pattern.
    *
    * @throws ResourceException while sending to pattern generator.
    */
    protected final void drawPattern(final SwingPatternGenerator pgWnd, final ColorValue foreground)
        throws ResourceException
    {

        // Foreground is passed for both colors, so the square pattern appears in one color.
        pgWnd.draw(new TpSquare(foreground, foreground));
        // The pattern is drawn before the window is made visible and raised, so the new color is
        // shown at once.
        pgWnd.setPatternGeneratorState(PatternGeneratorState.VISIBLE);
        pgWnd.toFront();
    }

    /**
     * Action that can be done after sending pattern-pattern.
     *
     * @throws ResourceException  In case of errors.
     */
    protected abstract void finishAutomapping()
        throws ResourceException;

    /**
     * Get monitor for automapping.
     *
     * @return {@link com.garrolor.dt.monitor.api.Monitor}
     */
    protected final Monitor getMonitor()
    {

        return this.monitor;
    }

    /**
     * Returns time in milliseconds for waiting between pattern change until reading the indicator-value.
     *
     * @return Time in milliseconds for waiting after switching pattern.
     */
    protected abstract long getPatternSwitchingTime();

    /**
     * Returns the required brightness-difference between two different colors.
     *
     * @return Color difference for brightness.
     */
    protected abstract int getRequiredDifference();

    /**
     * Prepares automapping.
     *
     * @throws  ResourceException  In case of errors.
     */
    protected abstract void prepareAutomapping()
        throws ResourceException;

    /**
     * Read the Value from an object who is the indicator.
     *
     * @return A long value from the indicator.
     *
     * @throws  ResourceException  If the value can't read.
     */
    protected abstract long readIndicatorValue()
        throws ResourceException;

    /**
     * Sleeps for correct time after switching pattern.
     */
    private void sleepAfterPatternSwitching()
    {

        // The sleep is not cut short by interrupts, so the indicator is read only after the full
        // switching time.
        ThreadHelper.uninterruptableSleep(this.getPatternSwitchingTime());
    }
}
