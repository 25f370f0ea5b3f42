package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.edid.EDIData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for retrieving information about the environment the application is used at - linux implementation.
 * 
 */
public final class SystemDeviceInfoLinux extends OperatingSystemDeviceInfo {

    /** 
     * Protected constructor.
     */
    protected SystemDeviceInfoLinux() {
    
    }

    /**
     * Gets the EDID information from the operating system.
     * 
     * @return the EDID of each display that reports one, mapped to its display number
     */
    @Override
    public Map<EDIData, DisplayNumber> getOperatingSystemEdid() {
    
        // Each call returns a new map, so callers may fill it without affecting later calls.
        final Map<EDIData, DisplayNumber> resultMap = new HashMap<EDIData, DisplayNumber>();
        for (final EDIData edid : getOperatingSystemEdidList()) {
            resultMap.put(edid, edid.getDisplayNumber());
        }
        return resultMap;
    
    }
    
    
    @Override
    protected final Collection<OperatingSystemDeviceInfo.OperatingSystemDeviceInfoItem> createDeviceInfoItems() {
        // No device items are gathered on Linux. Each call returns a new empty list.
        return new ArrayList<>();
    }
    
    @Override
    public List<EDIData> getOperatingSystemEdidList() {
        final List<EDIData> resultList = new ArrayList<EDIData>();
        for (final DisplayNumber displayNumber : PlatformFunctions.getDisplayNumbers()) {
            // A display without EDID (null) is left out, so the list can be shorter than the
            // display numbers.
            final byte[] data = PlatformFunctions.getEDIDData(displayNumber);
            if (data != null) {
                final EDIData edid = new EDIData(data);
                edid.setRectangle(PlatformFunctions.getRectangleForDisplayNumber(displayNumber));
                edid.setDisplayNumber(displayNumber);
                resultList.add(edid);
            }
        }
        return resultList;
    }
}
