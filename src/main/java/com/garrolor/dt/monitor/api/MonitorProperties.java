package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.properties.DTProperties;
import com.garrolor.dt.commons.properties.PropertyKey;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * this class provides helper methods for the access of definitions
 */
public final class MonitorProperties {

    /**
     * Static helpers only.
     */
    private MonitorProperties() {
    }

    /**
     * try to read the specified integer property command in the active properties
     *
     * @param propertyKey
     * @param monitor
     * @param defaultValue
     * @return the value of the given PropertyKey - if this property does not exist the given defaultValue will returned
     * @throws ResourceException
     */
    public static Integer getIntProperty(PropertyKey propertyKey, Monitor monitor, Integer defaultValue) throws ResourceException {
        // A null monitor passes a null type identifier, so the property is looked up without a
        // monitor type.
        String monitorTypeIdent = monitor == null ? null : monitor.getTypeIdentifier();
        return DTProperties.getIntProperty(propertyKey, monitorTypeIdent, defaultValue);
    }
}
