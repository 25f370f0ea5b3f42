/*
 * Holds one error log entry as an error code plus a working-hours count, decoded from a raw 3- or
 * 6-byte record. The entry is streamed after the superclass data as a long version number, then
 * the two fields. Reading accepts the older version 1 layout as well as the current one. Value
 * comparison, cloning and the readable text all work on these same two fields.
 */
package com.garrolor.dt.commons.quality.data.errorlog;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.verifier.VerifierException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class PsdErrorLogItem extends ErrorLogItem {

    private static final long serialVersionUID = 2L;


    /**
     * Holds either a signed single byte (3-byte records) or a value built from two bytes by
     * ByteUtils.unsigned (6-byte records).
     */
    private int errorCode;

    private long workingHours;


    public PsdErrorLogItem() {
    }


    /**
     * The two record forms pass their byte pairs to ByteUtils.unsigned in opposite order: bytes 1
     * then 2 for the 3-byte form, but byte 1 before 0 and byte 5 before 4 for the 6-byte form.
     * Bytes 2 and 3 of a 6-byte record are ignored.
     */
    public PsdErrorLogItem(byte[] error) {
        if (error.length == 3) {
            // Assigning the byte directly sign-extends it, so a record byte 0xFF becomes -1 here.
            this.errorCode = error[0];
            workingHours = ByteUtils.unsigned(error[1], error[2]);
        }
        else if (error.length == 6) {
            errorCode = ByteUtils.unsigned(error[1], error[0]);
            workingHours = ByteUtils.unsigned(error[5], error[4]);
        }
        else {
            // Any other length is rejected, including an empty array.
            throw new VerifierException("length must be 3 or 6 but is " + error.length);
        }
    }


    @Override
    public final PsdErrorLogItem clone() {
        PsdErrorLogItem clone = (PsdErrorLogItem)super.clone();
        clone.errorCode = this.errorCode;
        clone.workingHours = this.workingHours;
        return clone;
    }


    @Override
    @Transient
    public final String getAsString() {
        // Masking with 0xFF shows a sign-extended code such as -1 as 255; only the low 8 bits of a
        // wider code appear.
        return String.format("%sh:  %s.", workingHours, errorCode & 0xFF);
    }


    public int getErrorCode() {
        return errorCode;
    }


    public long getWorkingHours() {
        return workingHours;
    }


    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // The version follows the superclass data and selects the field layout.
        final long storedSerialVersionUID = in.readLong();
        if (storedSerialVersionUID > 2) {
            throw new UnsupportedSerialVersionUIDException("serialVersionUID "
                    + storedSerialVersionUID
                    + " is not supported.");
        }
        // Version 1 stored a byte code and a long hours count, which is narrowed to int here
        // before being widened back. Every other value not above 2 reads the current int/long
        // layout.
        if (storedSerialVersionUID == 1) {
            setErrorCode(in.readByte());
            setWorkingHours((int)in.readLong());
        }
        else {
            setErrorCode(in.readInt());
            setWorkingHours(in.readLong());
        }
    }


    @Override
    public String toString() {
        return String.format("[%s, errorCode=%s, workingHours=%s]",
                super.toString(),
                errorCode,
                workingHours);
    }


    @Override
    public final boolean valueEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.valueEquals(obj)) {
            return false;
        }
        // Only the exact same class compares equal, so a subclass instance never matches.
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final PsdErrorLogItem other = (PsdErrorLogItem)obj;

        if (errorCode != other.errorCode) {
            return false;
        }
        if (workingHours != other.workingHours) {
            return false;
        }
        return true;
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // Always writes version 2, so readExternal must read version, int code and long hours in
        // this order.
        out.writeLong(2);
        out.writeInt(errorCode);
        out.writeLong(workingHours);
    }


    /**
     * Protected setters let readExternal and subclasses fill the fields after construction.
     */
    protected void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    protected void setWorkingHours(long workingHours) {
        this.workingHours = workingHours;
    }
}
