/*
 * Extends the configuration-byte backup with an ordered list of strings. The list is persisted as
 * an indexed element collection loaded eagerly, and both the bytes and the list travel through
 * Java externalization. The stream layout is parent data, version number, byte count and bytes,
 * then a string count and each string as an object. readExternal must consume exactly what
 * writeExternal produces, in that order. Value comparison adds the list to the parent's byte
 * check.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

@Entity
public class PixwareSdk2BackupData extends PixwareBackupData {

    private static final long serialVersionUID = 1L;

    /**
     * Ordered strings. Both a null list and an empty list serialize to a count of zero and read
     * back as null.
     */
    private List<String> dataManagerStringList;

    /**
     * Empty constructor.
     */
    public PixwareSdk2BackupData() {
        super();
    }

    public PixwareSdk2BackupData(final MonitorInfo monitorInfo, final QualityDataType qualityDataType) {
        super(monitorInfo, qualityDataType);
    }

    /**
     * The index column keeps list positions in storage, so the order that valueEquals compares
     * survives a reload.
     */
    @CollectionOfElements(fetch = FetchType.EAGER)
    @IndexColumn(name = "index")
    public List<String> getDataManagerStringList() {
        return dataManagerStringList;
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        final long storedSerialVersionUID = in.readLong();
        // Only versions up to this class's own are accepted. A higher stored value throws before
        // any field is read.
        if (storedSerialVersionUID > serialVersionUID) {
            throw new UnsupportedSerialVersionUIDException(
                    "serialVersionUID " + storedSerialVersionUID + " is not supported.");
        }

        final int dataSize = in.readInt();
        if (dataSize > 0) {
            final byte[] buffer = new byte[dataSize];
            for (int i = 0; i < dataSize; i++) {
                buffer[i] = in.readByte();
            }
            setConfigHexData(buffer);
        } else {
            setConfigHexData(null);
        }

        // The strings come only after the byte block. Each one was written by writeObject and is
        // cast back here, so a stored count of 2 reads two objects into a new list.
        final int stringCount = in.readInt();
        if (stringCount > 0) {
            final List<String> stringList = new ArrayList<String>();
            for (int ii = 0; ii < stringCount; ii++) {
                stringList.add((String) in.readObject());
            }
            setDataManagerStringList(stringList);
        } else {
            setDataManagerStringList(null);
        }
    }

    public void setDataManagerStringList(final List<String> dataManagerStringList) {
        this.dataManagerStringList = dataManagerStringList;
    }

    @Override
    public final boolean valueEquals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.valueEquals(obj)) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final PixwareSdk2BackupData other = (PixwareSdk2BackupData) obj;
        // List.equals compares elements one by one in order, so ["a","b"] and ["b","a"] differ.
        // Two null lists match.
        if (dataManagerStringList == null) {
            if (other.dataManagerStringList != null) {
                return false;
            }
        } else if (!dataManagerStringList.equals(other.dataManagerStringList)) {
            return false;
        }
        return true;
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);

        out.writeLong(serialVersionUID);

        if (getConfigHexData() != null) {
            out.writeInt(getConfigHexData().length);
            for (final byte b : getConfigHexData()) {
                out.writeByte(b);
            }
        } else {
            out.writeInt(0);
        }

        // The field is tested directly while the getter is used for writing; both refer to the
        // same list here.
        if (dataManagerStringList != null) {
            out.writeInt(getDataManagerStringList().size());
            for (final String string : getDataManagerStringList()) {
                out.writeObject(string);
            }
        } else {
            out.writeInt(0);
        }
    }
}
