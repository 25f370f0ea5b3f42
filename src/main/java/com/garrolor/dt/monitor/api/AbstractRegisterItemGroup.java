package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.eizodt.lcd.api.DpmsMode;

/**
 * This is a helper for creating item-groups for composite - structure of registers.<br>
 * It is used for structure a registers for the Monitor with more meaningful Names than "Register1".
 */
public abstract class AbstractRegisterItemGroup implements RegisterItemGroup
{

    /**
     * Constructor.
     */
    protected AbstractRegisterItemGroup()
    {
    }

    /**
     * Creates a DpmsModeRegister.
     *
     * @see     #getCommProtocol(Monitor, Class)
     * @param   monitor              Monitor of the Register.
     * @param   number               Number of the Register to create.
     * @param   stateMapping         State mapping for the possible DpmsMode states.
     * @param   commProtocolClass    commProtocolClass for getting the commProtocol for the monitor.
     *
     * @return  Created DpmsModeRegister.
     */
    protected final DpmsModeRegister createDpmsModeRegister(Monitor monitor, int number, BidirectionalMap<Integer, DpmsMode> stateMapping, Class<? extends CommProtocol> commProtocolClass)
    {

        // The ident is always DPMS_MODE whatever the number. The protocol is looked up on the
        // monitor now, and the other constant arguments are the same for every register made here.
        return new DpmsModeRegister(new DpmsModeRegisterProperties<CommProtocol>(number, this.getCommProtocol(monitor, commProtocolClass), 1, true, true, stateMapping),
            RegisterIdent.DPMS_MODE);
    }

    /**
     * Gets the communication protocol instance of the {@link Monitor}.<br>
     * By calling {@link Monitor#getCommProtocol(Class)} it is type-safe but you don't have to specify the type explicitly.<br>
     *
     * @param   <T>                  Type of the communication protocol, we should get.<br>
     * @param   monitor              Monitor of the Register.
     * @param   commProtocolClass    commProtocolClass for getting the commProtocol for the monitor.
     *
     * @return  Type-safe communication protocol instancy related to the communication protocol 'commProtocolClass'.
     *
     * @see     Monitor#getCommProtocol(Class)
     * @see     #createDpmsModeRegister(Monitor, int, BidirectionalMap, Class)
     */
    protected final <T extends CommProtocol> T getCommProtocol(Monitor monitor, Class<T> commProtocolClass)
    {

        // T is inferred from the Class argument, so callers get the concrete protocol type without
        // a cast.
        return monitor.getCommProtocol(commProtocolClass);
    }
}
