/*
 * Holds one error log entry as free text that is mapped as a large object column. It is streamed
 * after the superclass data as a long version number followed by the string. Reading refuses any
 * version above 1.
 */
package com.garrolor.dt.commons.quality.data.errorlog;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Transient;

@Entity
public class StringErrorLogItem extends ErrorLogItem {

    private static final long serialVersionUID = 1L;


    private String errorLog;


    public StringErrorLogItem() {
    }


    public StringErrorLogItem(String errorLog) {
        this.errorLog = errorLog;
    }


    @Override
    public final StringErrorLogItem clone() {
        final StringErrorLogItem clone = (StringErrorLogItem)super.clone();
        clone.errorLog = errorLog;
        return clone;
    }


    @Override
    @Transient
    public final String getAsString() {
        // Returns the text unchanged, so it may be null.
        return errorLog;
    }


    /**
     * Mapped as a large object, so the log text is not held to an ordinary string column length.
     */
    @Lob
    public String getErrorLog() {
        return errorLog;
    }


    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        final long storedSerialVersionUID = in.readLong();
        if (storedSerialVersionUID > 1) {
            throw new UnsupportedSerialVersionUIDException("serialVersionUID "
                    + storedSerialVersionUID
                    + " is not supported.");
        }
        // A null text written by writeExternal comes back as null.
        setErrorLog((String)in.readObject());
    }


    @Override
    public boolean valueEquals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.valueEquals(obj)) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final StringErrorLogItem other = (StringErrorLogItem)obj;
        // The check is null-safe: two items both holding null text count as equal.
        if (errorLog == null) {
            if (other.errorLog != null) {
                return false;
            }
        }
        else if (!errorLog.equals(other.errorLog)) {
            return false;
        }
        return true;
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // The version must precede the text so readExternal can check it before reading the
        // object.
        out.writeLong(1);
        out.writeObject(errorLog);
    }


    protected void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }
}
