/*
 * Holds a monitor's configuration as a raw byte array on top of the shared backup fields. The
 * array is stored as a large object through property-based JPA mapping. Value comparison is
 * extended to cover those bytes, and subclasses build on both the field and this comparison.
 */
package com.garrolor.dt.commons.quality.data.monitorBackup;

import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityDataType;

import java.util.Arrays;

import javax.persistence.Entity;
import javax.persistence.Lob;

@Entity
public class PixwareBackupData extends MonitorBackupData {

    private static final long serialVersionUID = 1L;

    /**
     * Raw configuration bytes. Null means no configuration is held.
     */
    private byte[] configHexData;

    /**
     * Empty constructor.
     */
    public PixwareBackupData() {
        super();
    }

    public PixwareBackupData(final MonitorInfo monitorInfo, final QualityDataType qualityDataType) {
        super(monitorInfo, qualityDataType);
    }

    @Lob
    public byte[] getConfigHexData() {
        return configHexData;
    }

    public void setConfigHexData(final byte[] configHexData) {
        this.configHexData = configHexData;
    }

    @Override
    public boolean valueEquals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.valueEquals(obj)) {
            return false;
        }
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final PixwareBackupData other = (PixwareBackupData) obj;
        // Two null arrays count as equal. Otherwise Arrays.equals compares length and each byte,
        // so distinct arrays with the same content match.
        if (configHexData == null) {
            if (other.configHexData != null) {
                return false;
            }
        } else if (!Arrays.equals(configHexData, other.configHexData)) {
            return false;
        }
        return true;
    }
}
