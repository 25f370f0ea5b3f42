/*
 * Fixed properties for a two-byte, big-endian video source register reached over
 * ParameterProtocol. It always reports itself as available and readable and never as writeable.
 * Only the register number, the protocol and cacheability come from the constructor.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.ParameterProtocol;

public class PixwareVideoSourceRegisterProperties extends AbstractRegisterProperties<ParameterProtocol> {

    public PixwareVideoSourceRegisterProperties(int registerNumber, ParameterProtocol commProtocol, boolean cacheable) {
        super(registerNumber, commProtocol, cacheable);
    }

    @Override
    public final int getSize() throws ResourceException {
        return 2;
    }

    @Override
    public final boolean isAvailable() throws ResourceException {
        return true;
    }

    public final boolean isBigEndian() {
        return true;
    }

    @Override
    public final boolean isReadable() {
        return true;
    }

    @Override
    public final boolean isWriteable() {
        return false;
    }

}
