package com.garrolor.dt.comm.ddc.tritec.windows;

import com.garrolor.dt.comm.ddc.api.DefaultDDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * JPA entity binding one display number to TritecDDCWindows.
 */
@Entity
public class TritecDDCWindowsSetting extends DefaultDDCSettingWindows {

    private static final long serialVersionUID = 1L;

    /**
     *
     * @param displayNumber
     */
    public TritecDDCWindowsSetting(final DisplayNumber displayNumber) {
        super(TritecDDCWindows.class, displayNumber);
    }

    /**
     * protected default constructor.
     */
    protected TritecDDCWindowsSetting() {
        // No-arg constructor, as JPA requires for entities; the display number stays null until
        // set.
        this(null);
    }

    @Override
    public final TritecDDCWindowsSetting clone() {
        return (TritecDDCWindowsSetting) super.clone();
    }

    /**
     * @return A short, human-readable description string for this
     *         {@link TritecDDCWindowsSetting}'s physical port identification,
     *         displayed to the user.
     */
    @Transient
    @Override
    public final String getPortDescription() {
        // Fixed text; @Transient keeps it out of persistence.
        return "Tritec";
    }
}
