/*
 * Supplies the memory addresses its base class asks for: a configuration data window from 0xf8000
 * to 0xfb7ff, plus the natural response, serial number and LCD type addresses, all of which lie
 * inside that window. It adds no registers of its own.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.api;

import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractSdk2MemoryRegisterItemGroup;

import java.util.Collection;
import java.util.HashSet;

/**
 * Diese Klasse enthält die Registerdefinitionen für Memoryadressen für Monitore, die Diagnosemessages verwenden
 */
public class Sdk22eMemoryRegisterItemGroup extends AbstractSdk2MemoryRegisterItemGroup {

    @Override
    protected final Collection<Register<?>> doGetRegisters(final Monitor monitor) {
        // Returns an empty set, since this group defines no extra registers.
        return new HashSet<Register<?>>(0);
    }

    @Override
    protected final int getConfigDataEndAddress() {
        // Inclusive end of the configuration window. The natural response (0xfb400), serial number
        // (0xfb700) and LCD type (0xfb73b) addresses all fall below it.
        return 0xfb7ff;
    }

    @Override
    protected final int getConfigDataStartAddress() {
        return 0xf8000;
    }

    @Override
    protected final int getLcdTypeAddress() {
        return 0xfb73b;    
    }


    @Override
    protected final int getNaturalResponseAddress() {
        return 0xfb400;
    }

    @Override
    protected final int getSerialNumberAddress() {
        return 0xfb700;
    }
}
