/*
 * Target that stores a SerialNumberHx and reports failure with a checked exception.
 */
package com.garrolor.dt.commons.serialnumber;

public interface SerialNumberWriteable {

    void setSerialNumber(SerialNumberHx serialNumber) throws SerialNumberWriteFailedException;
}
