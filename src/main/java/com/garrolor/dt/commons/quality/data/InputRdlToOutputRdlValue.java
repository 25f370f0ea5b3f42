package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.AbsoluteTolerance;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.RelativeDrivingLevel;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * A pair of an input RDL value and an output RDL value, ordered by the input RDL value.
 * 
 */
@Embeddable
public class InputRdlToOutputRdlValue implements Comparable<InputRdlToOutputRdlValue>, Cloneable, Serializable,
        Externalizable {

    /**
     * For serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The stored input RDL.
     */
    private Double inputRdlValue;

    /**
     * The stored output RDL.
     */
    private Double outputRdlValue;

    /**
     * Creates new input/output RDL pair in an undefined state. Don't use this constructor in your code!
     * 
     * @deprecated for internal use in entity beans only
     */
    @Deprecated
    public InputRdlToOutputRdlValue() {
    }

    /**
     * Creates an input/output RDL pair with the given input and the given output RDL value.
     * 
     * @param inputRdl
     *            the input RDL
     * @param outputRdl
     *            the output RDL
     */
    public InputRdlToOutputRdlValue(final RelativeDrivingLevel inputRdl, final RelativeDrivingLevel outputRdl) {
        // Only the plain Double values are kept, which is what gets persisted and externalized. A
        // null argument throws NullPointerException.
        this.inputRdlValue = inputRdl.getValue();
        this.outputRdlValue = outputRdl.getValue();
    }

    @Override
    public final InputRdlToOutputRdlValue clone() {
        try {
            return (InputRdlToOutputRdlValue) super.clone();
        } catch (final CloneNotSupportedException e) {
            LogHelper.error(this, e, "error InputRdlToOutputRdlValue class does not support the cloneable interface");
            // Because this class implements Cloneable, Object.clone does not throw here. A null
            // result comes only from this catch.
            return null;
        }
    }

    /**
     * Compares this object with the given object by the input RDL value.
     * 
     * @param o
     *            the object to compare to
     * @return a negative integer, zero, or a positive integer as the input RDL value of this object is less than,
     *         equal to, or greater than that of o
     */
    @Override
    public final int compareTo(final InputRdlToOutputRdlValue o) {
        // The order uses the exact input value and ignores the output. Two pairs with the same
        // input compare as 0 even if their outputs differ. A null input on either side throws
        // NullPointerException.
        return inputRdlValue.compareTo(o.inputRdlValue);
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }

        // Both values are compared with an absolute tolerance of 0.1. For example, an input of
        // 50.0 matches 50.05 but not 50.3.
        final Tolerance tolerance = new AbsoluteTolerance(0.1d);

        final InputRdlToOutputRdlValue other = (InputRdlToOutputRdlValue) obj;
        if (inputRdlValue == null) {
            if (other.inputRdlValue != null) {
                return false;
            }
        } else if (!tolerance.isValueInTolerance(inputRdlValue, other.inputRdlValue)) {
            return false;
        }
        if (outputRdlValue == null) {
            if (other.outputRdlValue != null) {
                return false;
            }
        } else if (!tolerance.isValueInTolerance(outputRdlValue, other.outputRdlValue)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the input RDL.
     * 
     * @return the input RDL
     */
    @Transient
    public final RelativeDrivingLevel getInputRdl() {
        // Each call returns a new RelativeDrivingLevel, so changing it does not change this pair.
        // Use setInputRdl to store a new value.
        return new RelativeDrivingLevel(inputRdlValue);
    }

    /**
     * Returns the input RDL value.
     * 
     * @return the input RDL value
     */
    public Double getInputRdlValue() {
        return inputRdlValue;
    }

    /**
     * Returns the output RDL.
     * 
     * @return the output RDL
     */
    @Transient
    public final RelativeDrivingLevel getOutputRdl() {
        return new RelativeDrivingLevel(outputRdlValue);
    }

    /**
     * Returns the output RDL value.
     * 
     * @return the output RDL value
     */
    public Double getOutputRdlValue() {
        return outputRdlValue;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // equals compares the values with a tolerance, so only whether each value is set can be hashed.
        result = prime * result + (inputRdlValue == null ? 0 : 1);
        result = prime * result + (outputRdlValue == null ? 0 : 1);
        return result;
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // There is no superclass state, so the stream starts with the version. Stored versions up
        // to 1 are accepted.
        final long storedSerialVersionUID = in.readLong();
        if (storedSerialVersionUID > InputRdlToOutputRdlValue.serialVersionUID) {
            throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID
                    + " is not supported.");
        }

        // Each value is an int flag followed by a double only when the flag is not 0. The read
        // order is input, then output, the same as writeExternal.
        inputRdlValue = (in.readInt() == 0) ? null : Double.valueOf(in.readDouble());
        outputRdlValue = (in.readInt() == 0) ? null : Double.valueOf(in.readDouble());
    }

    /**
     * Sets the input RDL.
     * 
     * @param inputRdl
     *            the input RDL
     */
    public final void setInputRdl(final RelativeDrivingLevel inputRdl) {
        // Only the numeric value is stored. A null argument throws NullPointerException, while the
        // deprecated setter accepts null.
        this.inputRdlValue = inputRdl.getValue();
    }

    /**
     * Sets the input RDL value. Don't use this method in your code!
     * 
     * @param inputRdlValue
     *            the input RDL value
     * @deprecated for internal use in entity beans only
     */
    @Deprecated
    public void setInputRdlValue(final Double inputRdlValue) {
        this.inputRdlValue = inputRdlValue;
    }

    /**
     * Sets the output RDL.
     * 
     * @param outputRdl
     *            the output RDL
     */
    public final void setOutputRdl(final RelativeDrivingLevel outputRdl) {
        this.outputRdlValue = outputRdl.getValue();
    }

    /**
     * Sets the output RDL value. Don't use this method in your code!
     * 
     * @param outputRdlValue
     *            the output RDL value
     * @deprecated for internal use in entity beans only
     */
    @Deprecated
    public void setOutputRdlValue(final Double outputRdlValue) {
        this.outputRdlValue = outputRdlValue;
    }

    @Override
    public final String toString() {
        // Unset values print as "null", for example "In: null - Out: 0.5".
        return String.format("In: %s - Out: %s", inputRdlValue, outputRdlValue);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        out.writeLong(InputRdlToOutputRdlValue.serialVersionUID);
        // Each value is written as flag 1 plus the double, or flag 0 alone for null, in the order
        // readExternal expects.
        if (inputRdlValue == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(inputRdlValue);
        }
        if (outputRdlValue == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeDouble(outputRdlValue);
        }
    }
}
