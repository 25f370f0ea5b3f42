package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.comm.usb.AbstractUsbSetting;

import javax.persistence.Entity;

/**
 * Defines a USB port setting for the SwingSensor G1 measurement device.
 */
@Entity
public class SwingSensorUsbSetting extends AbstractUsbSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new SwingSensorG1 USB setting with the specified port name.
     * 
     * @param physicalPortId the port name of the SwingSensorG1 USB device.
     */
    public SwingSensorUsbSetting(String physicalPortId) {
        // Ties this setting to the SwingSensorUsb port class.
        super(SwingSensorUsb.class, physicalPortId);
    }

    /**
     * Constructor for Hibernate.
     */
    @SuppressWarnings("unused")
    protected SwingSensorUsbSetting() {
        // No-argument constructor for Hibernate. It passes null instead of a port class.
        super(null);
    }

}
