/*
 * Persists, per device, which LUT number is active and when it was last modified, keyed by the
 * device id. The active number is held as a LutNumber in memory but stored as a plain integer
 * column through the protected value accessors, so the object getter is marked transient.
 * valueEquals compares all three fields after the superclass equality check.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.dao.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Transient;

@Entity
public class LutState extends AbstractEntity<String> {

    private static final long serialVersionUID = 1L;
    
    private String deviceId;
    
    private Long lastModificationTimeStamp;

    private LutNumber activeLutNumber;

    @Transient
    public final LutNumber getActiveLutNumber() {
        return activeLutNumber;
    }

    /**
     * Mapped to the lutnumber column; a null active number is written as null rather than as a
     * LutNumber value.
     */
    @Deprecated
    @Column(name = "lutnumber")
    protected Integer getActiveLutNumberValue() {
        if (activeLutNumber == null) {
            return null;
        }
        return activeLutNumber.getValue();
    }

    /**
     * The device id is the primary key, stored as a large object column, and primaryKey returns
     * the same value.
     */
    @Id
    @Lob
    public String getDeviceId() {
        return deviceId;
    }

    public Long getLastModificationTimeStamp() {
        return lastModificationTimeStamp;
    }

    @Override
    public String primaryKey() {
        return getDeviceId();
    }

    public final void setActiveLutNumber(final LutNumber activeLutNumber) {
        this.activeLutNumber = activeLutNumber;
    }

    /**
     * Rebuilds the LutNumber when the column is loaded; null stays null because the LutNumber
     * constructor rejects a null value.
     */
    @Deprecated
    protected void setActiveLutNumberValue(final Integer lutNumberValue) {
        if (lutNumberValue == null) {
            this.activeLutNumber = null;
        } else {
            this.activeLutNumber = new LutNumber(lutNumberValue);
        }
 
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLastModificationTimeStamp(Long lastModificationTimeStamp) {
        this.lastModificationTimeStamp = lastModificationTimeStamp;
    }

    @Override
    public final boolean valueEquals(final Object obj) {
        if(this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }

        // An exact class match is required, so a subclass instance is never equal even with the
        // same field values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final LutState other = (LutState) obj;
        // Two null active numbers count as equal, while a single null does not; the device id and
        // timestamp below follow the same rule.
        if (activeLutNumber == null) {
            if (other.activeLutNumber != null) {
                return false;
            }
        } else {
            if (!activeLutNumber.equals(other.activeLutNumber)) {
                return false;
            }
        }
        if (deviceId == null) {
            if (other.deviceId != null) {
                return false;
            }
        } else {
            if (!deviceId.equals(other.deviceId)) {
                return false;
            }
        }
        if (lastModificationTimeStamp == null) {
            if (other.lastModificationTimeStamp != null) {
                return false;
            }
        } else {
            if (!lastModificationTimeStamp.equals(other.lastModificationTimeStamp)) {
                return false;
            }
        }
        return true;
    }
}
