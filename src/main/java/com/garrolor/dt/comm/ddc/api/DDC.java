package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * DDC access to a monitor or docking station. The EDID operations take an explicit bus address,
 * while read and write use the address from the setting.
 */
public interface DDC extends Comm {
    /**
     * Default I2C bus address (0xA0) used for reading the EDID.
     */
    byte DEFAULT_EDID_ADDRESS = (byte) 0xA0;

    byte[] readEdid(byte i2cBusAddress) throws ResourceException;

    /**
     * AbstractDDC accepts only exactly 128 bytes here.
     */
    void writeEdid(byte[] data, byte i2cBusAddress) throws ResourceException;

    /**
     * Reads {@code bytesToRead} at {@code busAddress},
     * where we first need to write {@code writeBytes}.
     */
    byte[] readDdcci(byte busAddress, byte[] writeBytes, int bytesToRead) throws ResourceException;

    /**
     * Reads {@code bytesToRead} at {@code startOffset}.
     */
    byte[] read(byte startOffset, int bytesToRead) throws ResourceException;

    void write(byte startOffset, byte[] bytes) throws ResourceException;

    void writeDalEdid(byte[] edid) throws ResourceException;
}
