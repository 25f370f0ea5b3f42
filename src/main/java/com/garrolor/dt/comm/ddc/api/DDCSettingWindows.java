/*
 * Windows DDC setting tied to a DisplayNumber, persisted as an embedded value, from which it
 * builds both its physical port id and its port name; subclasses append their own suffix to the id
 * through getPortNameExtension.
 */
package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.commons.environment.DisplayNumber;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Setting for Windows implementations for DDC.
 * Contains the DisplayNumber which a monitor or a docking station can be related to.
 */
@Entity
public abstract class DDCSettingWindows extends DDCSetting {
    private static final long serialVersionUID = 1L;

    private DisplayNumber displayNumber;

    /**
     * Set implementation class and DisplayNumber.
     */
    public DDCSettingWindows(final Class<? extends AbstractDDC> commClass,
                             final DisplayNumber displayNumber) {
        super(commClass);
        this.displayNumber = displayNumber;
    }

    @Override
    public DDCSettingWindows clone() {
        final DDCSettingWindows result = (DDCSettingWindows) super.clone();
        // A non-null display number on the clone is replaced with the result of
        // displayNumber.clone() instead of this instance's reference; a null one leaves whatever
        // the superclass clone set.
        final DisplayNumber displayNumber = getDisplayNumber();
        if (displayNumber != null) {
            result.displayNumber = (DisplayNumber) displayNumber.clone();
        }
        return result;
    }

    @Embedded
    public DisplayNumber getDisplayNumber() {
        return displayNumber;
    }

    @Transient
    @Override
    public final String getPhysicalPortId() {
        // Concatenates the simple class name, "_DISPLAY", the display number's string form ("null"
        // when unset) and the subclass extension.
        return getClass().getSimpleName() + "_DISPLAY" + getDisplayNumber() + getPortNameExtension();
    }

    @Transient
    @Override
    public final String getPortName() {
        final DisplayNumber displayNumber = getDisplayNumber();
        // Uses the display number's getValue(), e.g. "DDC (Display 2)" for a value of 2; without a
        // display number the name is just "DDC".
        if (displayNumber != null) {
            return String.format("DDC (Display %s)", displayNumber.getValue());
        } else {
            return "DDC";
        }
    }

    @Transient
    @Override
    public DisplayNumber getSuppliedDisplayNumber() {
        return getDisplayNumber();
    }

    @Transient
    @Override
    public boolean isDisplayNumberProvider() {
        // Always true here, even though getSuppliedDisplayNumber returns null when no display
        // number was set.
        return true;
    }

    @Transient
    protected abstract String getPortNameExtension();

    protected void setDisplayNumber(final DisplayNumber displayNumber) {
        this.displayNumber = displayNumber;
    }

}
