/*
 * Adds Java externalization of the configuration bytes, written after whatever the parent class
 * writes. writeExternal and readExternal must stay in step: parent data, then a version number,
 * then a byte count, then that many bytes.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Entity;

@Entity
public class PixwareCobaltBackupData extends PixwareBackupData {

    private static final long serialVersionUID = 1L;

    /**
     * Empty constructor.
     */
    public PixwareCobaltBackupData() {
        super();
    }

    public PixwareCobaltBackupData(final MonitorInfo monitorInfo, final QualityDataType qualityDataType) {
        super(monitorInfo, qualityDataType);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // A stream written with a higher version than this class's is rejected before any bytes
        // are read. Equal or lower versions are read with the current layout.
        final long storedSerialVersionUID = in.readLong();
        if (storedSerialVersionUID > serialVersionUID) {
            throw new UnsupportedSerialVersionUIDException(
                    "serialVersionUID " + storedSerialVersionUID + " is not supported.");
        }

        final int dataSize = in.readInt();
        // A count of zero or less leaves the bytes null, so an empty array that is written out
        // comes back as null.
        if (dataSize > 0) {
            final byte[] buffer = new byte[dataSize];
            for (int i = 0; i < dataSize; i++) {
                buffer[i] = in.readByte();
            }
            setConfigHexData(buffer);
        } else {
            setConfigHexData(null);
        }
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
        return true;
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);

        out.writeLong(serialVersionUID);

        // A null array is written as a count of zero, which matches the else branch in
        // readExternal.
        if (getConfigHexData() != null) {
            out.writeInt(getConfigHexData().length);
            for (final byte b : getConfigHexData()) {
                out.writeByte(b);
            }
        } else {
            out.writeInt(0);
        }
    }
}
