package com.garrolor.dt.comm.ddc.universal.linux;

import com.garrolor.dt.comm.ddc.api.DDCSettingLinux;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * JPA entity that binds one Linux port name to UniversalDDCLinux.
 */
@Entity
public class UniversalDDCLinuxSetting extends DDCSettingLinux {

    /** default serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * creates a new setting for {@link UniversalDDCLinux} with the given port name
     * @param phyPortName the name of the port
     */
    public UniversalDDCLinuxSetting(final String phyPortName) {
        super(UniversalDDCLinux.class, phyPortName);
    }

    /**
     * for jpa
     */
    protected UniversalDDCLinuxSetting() {
        // The port name stays null until JPA fills in the stored state.
        this(null);
    }

    @Override
    public UniversalDDCLinuxSetting clone() {
        return (UniversalDDCLinuxSetting) super.clone();
    }

    @Override
    @Transient
    public final String getPortDescription() {
        // Fixed text; @Transient keeps it out of persistence.
        return "Universal DDC";
    }
}
