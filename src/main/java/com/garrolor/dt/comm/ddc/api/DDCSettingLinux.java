/*
 * Linux DDC setting that identifies its port by a physical port id string, persisted as a large
 * object, and derives the shown port name from it. Unlike the Windows variant it supplies no
 * display number and no screen rectangle.
 */
package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * Setting for Linux implementations for DDC.
 * Holds the physical port id of the DDC port.
 */
@Entity
public abstract class DDCSettingLinux extends DDCSetting {
    private static final long serialVersionUID = 1L;

    private String physicalPortId;

    public DDCSettingLinux(final Class<? extends AbstractDDC> commClass,
                           final String physicalPortId) {
        super(commClass);
        this.physicalPortId = physicalPortId;
    }

    /** Constructor for persistence only. */
    protected DDCSettingLinux() {
        super();
    }

    @Override
    public DDCSettingLinux clone() {
        // The clone is given this instance's port id explicitly after the superclass clone.
        final DDCSettingLinux result = (DDCSettingLinux) super.clone();
        result.physicalPortId = this.physicalPortId;
        return result;
    }

    @Override
    @Lob
    public String getPhysicalPortId() {
        return physicalPortId;
    }

    @Transient
    @Override
    public final String getPortName() {
        // Example: an id of "i2c-3" gives "DDC (i2c-3)", and a null id gives "DDC (null)".
        return String.format("DDC (%s)", getPhysicalPortId());
    }

    @Transient
    @Override
    public final DisplayNumber getSuppliedDisplayNumber() {
        return null;
    }

    @Transient
    @Override
    public final Rectangle getSuppliedScreenRectangle() {
        return null;
    }

    @Transient
    @Override
    public final boolean isDisplayNumberProvider() {
        // Never a display number provider, consistent with the null display number and rectangle
        // returned above.
        return false;
    }

    protected void setPhysicalPortId(final String physicalPortId) {
        this.physicalPortId = physicalPortId;
    }

}
