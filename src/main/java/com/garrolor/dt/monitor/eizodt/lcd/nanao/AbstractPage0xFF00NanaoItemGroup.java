package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * Abstract base class for register item groups that need the UsagePage 0xFF00 to create a register specific class of a
 * derived {@link AbstractNanaoItemGroup}.<br>
 * <br>
 * Even if all derived classes use the same UsagePage 0xFF00 they do define different register for their monitor.
 * Therefor a more specific version of this class has to be defined for each extra {@link AbstractNanaoItemGroup} a
 * derived class wants to use.
 */
public abstract class AbstractPage0xFF00NanaoItemGroup extends AbstractNanaoItemGroup {
    
    @Override
    protected final int getUspage() {
         // Fixed to page 0xFF00 and final, so every register of a derived group is created on this
         // page.
         return 0xFF00;
    }
}
