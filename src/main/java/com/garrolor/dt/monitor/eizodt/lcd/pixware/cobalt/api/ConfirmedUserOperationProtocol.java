package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

/**
 * user operation protocol for cobalt, only difference to simple user operation protocol is that commands without data
 * are sent confirmed.
 */
public class ConfirmedUserOperationProtocol extends UserOperationProtocol {

    public ConfirmedUserOperationProtocol(PixwareMonitor monitor) {
        super(monitor);
    }

    /**
     * Empty data sends only the operation number, as a confirmed command using the register's read
     * timeout. Non-empty data goes through the inherited write unchanged.
     */
    @Override
    public final void write(Register<?> number, byte[] data) throws ResourceException {
        if (data.length == 0) {
            sendCommand(new UserOperationPayload(number.getNumber().intValue()), number.getReadTimeout(), false, true);
        }
        else {
            super.write(number, data);
        }
    }

}
