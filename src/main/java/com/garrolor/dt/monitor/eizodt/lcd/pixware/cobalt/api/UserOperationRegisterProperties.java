package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;

/**
 * Holds various information needed for user operation registers.
 *
 */
public class UserOperationRegisterProperties extends AbstractRegisterProperties<UserOperationProtocol> {

	private final int size;

    private Boolean available;

    /**
     * Creates a new instance. All parameter are passed to super.
     *
     * @param registerNumber the register number to get the properties of
     * @param commProtocol   the communication protocol to use to access the given register
     * @param size          the size of data to read/write
     */
    public UserOperationRegisterProperties(int registerNumber, UserOperationProtocol commProtocol, int size) {
        super(registerNumber, commProtocol, false);

		this.size = size;
    }

    /**
     * Creates a new instance. All parameter are passed to super.
     *
     * @param registerNumber the register number to get the properties of
     * @param commProtocol   the communication protocol to use to access the given register
     * @param size           the size of data to read/write
     * @param readTimeout    timeout for read (atm only for user operations)
     */
    public UserOperationRegisterProperties(int registerNumber, UserOperationProtocol commProtocol, int size, int readTimeout) {
        // Unlike the three-argument constructor, this one passes an explicit read timeout up to
        // the superclass.
        super(registerNumber, commProtocol, false, 800L, Integer.valueOf(readTimeout), Integer.valueOf(0), null);

        this.size = size;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final boolean isAvailable() throws ResourceException {
        // Computed once and cached. The register exists only if its number is at most the value of
        // parameter 110. For example, a value of 0x20 allows 0x14 but not 0x21.
        if (null == available) {
            final ParameterProtocol parameterProtocol = getCommProtocol().getMonitor().getCommProtocol(ParameterProtocol.class);

            available = Boolean.valueOf(getRegisterNumber() <= Converter.<Integer>fromByteArray(parameterProtocol.read(110,
                    ParameterProtocol.ParameterCommand.GET), true));
        }
        return available.booleanValue();
    }

    @Override
    public final boolean isReadable() {
        // These registers are write-only, so reads from UserOperationProtocol return zeros.
        return false;
    }

    @Override
    public final boolean isWriteable() {
        return true;
    }
}
