/*
 * Persisted settings for one monitor device: warm-up time, screen bounds, screen index, screen
 * type and EDID data, added to the communication-device settings it extends. The main getters for
 * bounds and screen index are transient; these values are stored through the protected string and
 * integer accessors, which convert to and from the persisted forms. generateDeviceName builds the
 * device label from the screen index or the communication port, together with the monitor's
 * reported type.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.commdevice.api.CommDeviceSetting;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.environment.ScreenType;
import com.garrolor.dt.commons.lang.RectangleStringConverter;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.awt.Rectangle;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * Class to save the settings for all monitor relevant data
 */
@Entity
public abstract class MonitorSetting extends CommDeviceSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Null until getMonitorWarmUpTime fills in 20 or setMonitorWarmUpTime runs.
     */
    private Integer monitorWarmUpTime;
    private Rectangle screenBounds;
    private ScreenIndex screenIndex;
    private ScreenType screenType;
    private EDIData edidData;
    
    protected MonitorSetting(Class<? extends Monitor> monitorClass) {
        super(monitorClass);
    }

    @Override
    protected final String generateDeviceName() {
        // There are three cases. An available screen index gives "Display " plus its display
        // number, such as "Display 2". Otherwise a comm setting that is not offline gives its
        // physical port id, and an offline one gives "External display".
        final String displayString;
        if (PlatformFunctions.isScreenIndexAvailable(getScreenIndex()))
            displayString = new StringBuilder("Display ").append(getScreenIndex().getDisplayNumber().getValue()).toString();
        else if (!(getCommSetting() instanceof OfflineCommSetting))
            displayString = getCommSetting().getPhysicalPortId();
        else
            displayString = "External display";
        String deviceType;
        // The serial number read is only a probe and its result is dropped. If it or the device
        // type read throws ResourceException, the monitor name replaces the device type.
        try {
            deviceType = getMonitor().getDeviceType();
            getMonitor().getSerialNumberString();
        } catch (ResourceException x) {
            deviceType = getMonitor().getMonitorName();
        }
        return String.format("%s - %s", displayString, deviceType);
    }

    @Transient
    public final Monitor getMonitor() {
        // Casts the device held by the parent class; a device that is not a Monitor throws
        // ClassCastException here.
        return (Monitor) super.getDevice();
    }

    public int getMonitorWarmUpTime() {
        // Lazily defaults to 20 and stores it, so the first read also sets the field.
        if (monitorWarmUpTime == null)
            monitorWarmUpTime = 20;
        return monitorWarmUpTime;
    }

    @Transient
    public Rectangle getScreenBounds() {
        return screenBounds;
    }

    @Transient
    public final ScreenIndex getScreenIndex() {
        return screenIndex;
    }

    public void setMonitorWarmUpTime(int monitorWarmUpTime) {
        this.monitorWarmUpTime = monitorWarmUpTime;
    }

    public void setScreenBounds(Rectangle screenBounds) {
        this.screenBounds = screenBounds;
    }

    public void setScreenIndex(ScreenIndex screenIndex) {
        // Leaves the device name unchanged; call the two-argument form with true to regenerate it.
        setScreenIndex(screenIndex, false);
    }

    /**
     * Set the screen index. If updateDeviceName is <code>true</code>, the device name is reset via resetDeviceName().
     *
     * @param screenIndex
     * @param updateDeviceName
     */
    public void setScreenIndex(ScreenIndex screenIndex, boolean updateDeviceName) {
        this.screenIndex = screenIndex;
        // Resetting matters because generateDeviceName derives the label from the screen index.
        if (updateDeviceName)
            resetDeviceName();
    }

    @Override
    public String toString() {
        return String.format("[%s, screenIndex=%s, screenBounds=%s]", super.toString(), screenIndex, screenBounds);
    }

    @Lob
    protected String getScreenBoundsString() {
        // String form of screenBounds; setScreenBoundsString converts it back through
        // RectangleStringConverter.
        return RectangleStringConverter.getAsString(getScreenBounds());
    }

    @Deprecated
    @Column(name = "screenindex")
    protected Integer getScreenIndexValue() {
        // Maps the screen index to the screenindex column and keeps null as null;
        // setScreenIndexValue rebuilds a ScreenIndex from that value.
        if (screenIndex == null)
            return null;
        return screenIndex.getValue();
    }

    protected void setScreenBoundsString(String screenBoundsString) {
        setScreenBounds(RectangleStringConverter.getAsRectangle(screenBoundsString));
    }

    @Deprecated
    protected void setScreenIndexValue(Integer screenIndexValue) {
        // Assigns the field directly, so unlike setScreenIndex(screenIndex, true) it never resets
        // the device name.
        if (screenIndexValue == null)
            screenIndex = null;
        else
            screenIndex = new ScreenIndex(screenIndexValue);
    }

	/**
	 * Transient, so the screen type is not persisted through this getter.
	 */
	@Transient
	public final ScreenType getScreentype() {
		return screenType;
	}

	public final void setScreenType(ScreenType screentype) {
		this.screenType = screentype;
	}

	public EDIData getEdidData() {
		if (edidData != null)
			return edidData;
		return null;
	}

	public void setEdidData(EDIData edid) {
		this.edidData = edid;
	}

}
