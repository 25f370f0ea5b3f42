/*
 * Holds the settings of a DDC/CI monitor. The identity values come lazily from the EDID attached
 * to the setting, with fixed fallbacks, and each is kept in its field once computed.
 * adaptCommSetting prepares a DDC comm setting for DDC/CI by setting the destination address, the
 * command bytes and the flags. createDevice turns the setting into a DdcciMonitor.
 */
package com.garrolor.dt.monitor.ddcci;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.commons.edid.EDIDItem;
import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.monitor.api.BusMonitorSetting;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;

/**
 * Settings of a {@link DdcciMonitor}.
 */
@SuppressWarnings("deprecation")
public final class DdcciMonitorSetting extends BusMonitorSetting {
    private static final long serialVersionUID = 1L;

    /**
     * Written into every adapted DDCSetting as its bus address.
     */
    private static final int DDCCI_DESTINATION_ADDRESS = 0x6E;
    /**
     * Passed as the length limit to the vendor-name lookup in getManufacturer.
     */
    private static final int MAX_VENDOR_NAME_LENGTH = 16;

    /**
     * Each of these fields stays null until its getter runs, and then keeps the computed or
     * default value.
     */
    private String deviceType;
    private String manufacturer;
    private ColorType monitorColorType;
    private MonitorTechnology monitorTechnology;
    private String inventoryNumber;
    private String serialNumber;

    /**
     * Constructs an instance.
     */
    public DdcciMonitorSetting() {
        super(DdcciMonitor.class);
    }

    /**
     * Builds a new monitor on each call, and that monitor reads its capabilities in its
     * constructor.
     */
    @Override
    public final CommDevice<?> createDevice() {
        return new DdcciMonitor(this);
    }

    @Override
    protected CommSetting createProvidedCommPortSetting() {
        return null;
    }

    /**
     * DDCSetting is the only supported comm setting type.
     */
    @Override
    public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
        List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
        resultList.add(DDCSetting.class);
        return resultList;
    }
    
    @Override
    public boolean isBusModeUsed() {
        return false;
    }

    /**
     * Once set, the value stays, so a device type computed as "DDC/CI Monitor" before any EDID was
     * attached is kept even after EDID arrives.
     */
    @Override
    @Lob
    public String getDeviceType() {
        if (deviceType == null) {
            if (getEdidData() != null) {
                // Makes sure the manufacturer field is filled, because getActualModelName calls
                // equals on it.
                if (manufacturer == null)
                    getManufacturer();
                deviceType = getActualModelName(getEdidData(), manufacturer);
            } else {
                deviceType = "DDC/CI Monitor";
            }
        }
        
        return deviceType;
    }
    
    /**
     * Returns the trimmed monitor name of the EDID; for EIZO monitors every
     * "_L" and "_R" is removed from it.
     *
     * @param edid
     *            the EDID data
     * @param manufacturer
     *            the manufacturer name
     * @return the model name
     */
    private String getActualModelName(EDIData edid, String manufacturer) {
        // The monitor name from the EDID is trimmed. For "EIZO", every "_L" and "_R" is also
        // removed, so "ABC_L " becomes "ABC".
        return (manufacturer.equals("EIZO")) ? edid.getMonitorName().trim().replace("_L", "").replace("_R", "") : edid.getMonitorName().trim();
    }

    /**
     * Maps the EDID vendor id to a name of at most MAX_VENDOR_NAME_LENGTH. Without EDID, the empty
     * string is stored and kept.
     */
    @Lob
    public String getManufacturer() {
        if (manufacturer == null) {
            EDIData edid = getEdidData();
            if (getEdidData() != null) {
                String vendor = edid.getStringFromEDIDItem(EDIDItem.VENDOR_ID);
                manufacturer = EDIData.getVendorNameFromId(vendor, MAX_VENDOR_NAME_LENGTH);
            } else {
                manufacturer = "";
            }
        }
        
        return manufacturer;
    }
    
    /**
     * Never returns null: an unset inventory number becomes "", which then goes into
     * DdcciMonitor's device id hash.
     */
    @Lob
    public String getInventoryNumber() {
        if (inventoryNumber == null) {
            inventoryNumber = "";
        }
        
        return inventoryNumber;
    }

    /**
     * Taken from the EDID colour flag: GRAYSCALE when the EDID is not a colour monitor, and COLOR
     * when there is no EDID.
     */
    @Enumerated(EnumType.STRING)
    public ColorType getMonitorColorType() {
        if (monitorColorType == null) {
            if (getEdidData() != null) {
                monitorColorType = getEdidData().isColorMonitor() ? ColorType.COLOR : ColorType.GRAYSCALE;
            } else {
                // Default to ColorType.COLOR
                monitorColorType = ColorType.COLOR;
            }
        }
        
        return monitorColorType;
    }

    /**
     * Falls back to LCD whenever the value is unset; no EDID is consulted.
     */
    @Enumerated(EnumType.STRING)
    public MonitorTechnology getMonitorTechnology() {
        if (monitorTechnology == null) {
            // Default to  MonitorTechnology.LCD
            monitorTechnology = MonitorTechnology.LCD;
        }
        
        return monitorTechnology;
    }
    
    /**
     * Taken from the EDID serial number item, or "" without EDID. Either value is kept once set.
     */
    @Lob
    public String getSerialNumber() {
        if (serialNumber == null) {
            if (getEdidData() != null) {
                serialNumber = getEdidData().getStringFromEDIDItem(EDIDItem.SERIAL_NUMBER);
            } else {
                serialNumber = "";
            }
        }
        
        return serialNumber;
    }

    /**
     * A DDCSetting is changed in place and returned as the same object; any other comm setting is
     * returned unchanged.
     */
    @Override
    protected final CommSetting adaptCommSetting(CommSetting commSetting) {
        if (commSetting instanceof DDCSetting) {
            DDCSetting ddcSetting = (DDCSetting) commSetting;
            ddcSetting.setBusAddress((byte) DDCCI_DESTINATION_ADDRESS);
            ddcSetting.setCommandBytes(DdcciCommandBytes.instance());
            ddcSetting.setPollCommandSupported(false);
            ddcSetting.setDdcciFlg(true);
            
        }
        return commSetting;
    }

}
