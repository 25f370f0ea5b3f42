/*
 * Source of a SerialNumberHx whose read can fail with a checked exception.
 */
package com.garrolor.dt.commons.serialnumber;

public interface SerialNumberReadable {
    
    SerialNumberHx getSerialNumber() throws SerialNumberReadFailedException;

}
