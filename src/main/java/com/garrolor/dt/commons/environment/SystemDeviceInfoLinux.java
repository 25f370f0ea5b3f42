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
     * @return An empty Map, as no EDID are available on linux
     */
    @Override
    public Map<EDIData, DisplayNumber> getOperatingSystemEdid() {
    
        // Each call returns a new empty map, so callers may fill it without affecting later calls.
        return new HashMap<EDIData, DisplayNumber>();
    
    }
    
    
    @Override
    protected final Collection<OperatingSystemDeviceInfo.OperatingSystemDeviceInfoItem> createDeviceInfoItems() {
        // No device items are gathered on Linux. Each call returns a new empty list.
        return new ArrayList<>();
    }
    
    @Override
    public List<EDIData> getOperatingSystemEdidList() {
        // Also empty and new on every call, matching getOperatingSystemEdid.
        return new ArrayList<EDIData>();
    }
}
