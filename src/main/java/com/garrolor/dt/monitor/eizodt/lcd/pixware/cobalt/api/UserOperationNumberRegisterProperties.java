package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.monitor.api.NumberRegisterProperties;

/**
 * Special properties for user operation number registers.
 *
 */
public class UserOperationNumberRegisterProperties extends UserOperationRegisterProperties implements
        NumberRegisterProperties<UserOperationProtocol> {

    private final long maxValue;

    private final long minValue;

    /**
     * Creates a new instance. All parameter are passed to super.
     *
     * @param registerNumber the register number to get the properties of
     * @param commProtocol   the communication protocol to use to access the given register
     * @param maxValue       maximal value which can be write to register
     * @param minValue       minimal value which can be write to register
     * @param size           the final size of this register
     */
    public UserOperationNumberRegisterProperties(int registerNumber, UserOperationProtocol commProtocol, int size,
            int minValue, int maxValue) {

        super(registerNumber, commProtocol, size);

        // The constructor's argument order is size, min, max. The int bounds are widened to long
        // and never read from the display.
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final Long getMaxValue() {
        return this.maxValue;
    }

    @Override
    public final Long getMinValue() {
        return this.minValue;
    }


    /**
     * Values of user operation number registers are big-endian.
     */
    @Override
    public final boolean isBigEndian() {
        return true;
    }
}
