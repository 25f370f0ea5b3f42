package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.valueobject.AbstractIntegerValueObject;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * type safe lut number value object
 */
@Embeddable
@AttributeOverride(name = "intValue", column = @Column(name = "lutNumber"))
public class LutNumber extends AbstractIntegerValueObject implements Externalizable {
    /**
     * The value 255 marks a disabled LUT. Because labels are one-based, its label reads "256".
     */
    public static final LutNumber DISABLED_LUTNUMBER = new LutNumber(Integer.valueOf(255));

    /**
     * serialVersionUID
     */
    private static final long     serialVersionUID   = 1L;

    @Deprecated
    public LutNumber() {
        // -1 is the value until setValue or readExternal replaces it. Externalizable requires a
        // public no-argument constructor, and JPA uses it for embeddables.
        super(-1);
    }

    public LutNumber(final Integer lutNumber) {
        super(lutNumber);
        Verify.notNull("value", lutNumber);
    }

    public LutNumber(final LutNumber lutNumber) {
        super(lutNumber.getValue());
    }

    @Transient
    public final String getLabel() {
        // Labels are one-based: value 0 gives "1".
        return String.valueOf(getValue() + 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        final long storedSerialVersionUID = in.readLong();
        // Stored versions up to 1 are read. A higher version means a format this class cannot
        // parse.
        if (storedSerialVersionUID > 1) {
            throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID
                    + " is not supported.");
        }

        setValue(in.readInt());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The version long must be written before the int, because readExternal reads them in this
        // order.
        out.writeLong(1);
        out.writeInt(getValue());
    }

    /**
     * provides a comperation result to find out which luts id is smaller
     * @param o1
     *            the first lut number
     * @param o2
     *            the second lut number
     * @return the result of comparing the values of both lut numbers
     */
    public static int compare(LutNumber o1, LutNumber o2) {
        return Integer.compare(o1.getValue(), o2.getValue());
    }
}
