package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * Abstract base class for all Nanao register item groups of the UsagePage 0xFF02.<br>
 * <br>
 * Even if all derived classes use the same UsagePage 0xFF02 they do define different register for their monitor.
 * Therefor a more specific version of this class has to be defined for each extra {@link AbstractNanaoItemGroup} a
 * derived class wants to use.
 */
public abstract class AbstractPage0xFF02NanaoItemGroup extends AbstractNanaoItemGroup {
    
    @Override
    protected final int getUspage() {
         // Fixed to page 0xFF02 and final, so every register of a derived group uses this page.
         return 0xFF02;
    }
}
