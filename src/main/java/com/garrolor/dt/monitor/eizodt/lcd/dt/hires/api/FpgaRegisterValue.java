package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.math.Word;

/**
 * value holder for even and odd values of a fpga register
 */
public class FpgaRegisterValue {

    private final Word evenValue;
    private final Word oddValue;

    /**
     * A null Integer becomes a null Word, leaving that half unset.
     */
    public FpgaRegisterValue(Integer evenValue, Integer oddValue) {
        this(evenValue != null ? new Word(evenValue) : null, oddValue != null ? new Word(oddValue) : null);
    }

    public FpgaRegisterValue(Word evenValue, Word oddValue) {
        // At least one half must be set. This is enforced only when assertions are enabled;
        // otherwise the register conversion rejects it later.
        assert !(evenValue == null && oddValue == null);
        this.evenValue = evenValue;
        this.oddValue = oddValue;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FpgaRegisterValue other = (FpgaRegisterValue) obj;
        // A null half equals only another null half.
        if (evenValue == null) {
            if (other.evenValue != null)
                return false;
        } else if (!evenValue.equals(other.evenValue))
            return false;
        if (oddValue == null) {
            if (other.oddValue != null)
                return false;
        } else if (!oddValue.equals(other.oddValue))
            return false;
        return true;
    }

    /**
     * @see #evenValue
     * @return the evenValue, if this is <code>null</code> oddValue is not.
     */
    public final Word getEvenValue() {
        return evenValue;
    }

    /**
     * @see #oddValue
     * @return the oddValue, if this is <code>null</code> evenValue is not.
     */
    public final Word getOddValue() {
        return oddValue;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Uses the same fields as equals; a null half contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((evenValue == null) ? 0 : evenValue.hashCode());
        result = prime * result + ((oddValue == null) ? 0 : oddValue.hashCode());
        return result;
    }
}
