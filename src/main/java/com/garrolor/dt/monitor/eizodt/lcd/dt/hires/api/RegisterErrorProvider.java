package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.BitRegister;
import com.garrolor.dt.monitor.api.ErrorRegisterProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The register error provider obtains the error registers and returns integer codes (which can be linked to an
 * Enum of the error).
 *
 * @param <E> the Enum used to generate int error codes out of the register.
 */
public final class RegisterErrorProvider<E extends Enum<?>> implements ErrorRegisterProvider {

    private final boolean inverted;

    private final Collection<Integer> noValueErrorNumbers;

    private final Map<E, Integer> errorMap;

    private final BitRegister register;

    /**
     * Even though error registers do not produce an undefined error value the register might not be read.
     * Use the given error numbers in this case.
     *
     * @param errorMap the error map to map the register values to an integer code.
     * @param bitRegister the register to use to generate an error value out.
     * @param inverted whether the raw register value is inverted bitwise.
     * @param noValueErrorNumbers error numbers produced by <em>null</em> return value of mapped register.
     */
    public RegisterErrorProvider(Map<E, Integer> errorMap, BitRegister bitRegister, boolean inverted, Collection<Integer> noValueErrorNumbers) {
        super();
        this.inverted = inverted;
        this.noValueErrorNumbers = noValueErrorNumbers;
        this.errorMap = errorMap;
        this.register = bitRegister;
    }

    @Override
    public Collection<Integer> getErrorCodesFromRawValue(Integer rawValue) {
        // null means the raw value could not be read.
        if (rawValue == null) {
            // Returns the configured collection itself. Callers must not modify it.
            return this.noValueErrorNumbers;
        }
        final List<Integer> monitorErrors = new LinkedList<Integer>();

        // Only enum values that are keys of errorMap are checked against the raw value.
        final List<E> hardwareStatus = this.register.getActiveValues(this.errorMap.keySet(), rawValue.longValue());

        for (E status : hardwareStatus) {
            final Integer monitorErrorNumber = this.errorMap.get(status);
            // A key mapped to null yields no error code.
            if (monitorErrorNumber != null) {
                monitorErrors.add(monitorErrorNumber);
            }
        }

        return monitorErrors;
    }

    /**
     * Reads the raw register value, inverted bitwise if configured.
     * If the reading fails null is returned.
     *
     * @return the raw register value or null if it could not be read.
     */
    @Override
    public Integer readRawValue() {
        try {
            int value = register.read().intValue();
            // The bitwise complement flips all 32 bits, so with inverted set a cleared hardware
            // bit reads as active.
            return inverted ? ~value : value;
        } catch (ResourceException e) {
            // null marks an unreadable register. getErrorCodesFromRawValue turns it into
            // noValueErrorNumbers.
            return null;
        }
    }
}
