/*
 * Holds five strings fixed at construction and hands them out through final getters; equals and
 * hashCode both work on the same five fields through Objects.equals and Objects.hash, so two null
 * fields count as equal and equal instances always hash alike, which lets them serve as set
 * members or map keys.
 */
package com.garrolor.dt.commons.quality.data.calibration;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable asset information that a calibration writes into a monitor: serial number, MLFB
 * (order number), name, model number and hardware version. Any of them may be null. Equal when
 * all five are equal.
 */
public class AssetData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String serialNumber;
    private final String mlfb;
    private final String name;
    private final String modelNumber;
    private final String hardwareVersion;

    public AssetData(final String serialNumber, final String mlfb, final String name, final String modelNumber,
            final String hardwareVersion) {
        this.serialNumber = serialNumber;
        this.mlfb = mlfb;
        this.name = name;
        this.modelNumber = modelNumber;
        this.hardwareVersion = hardwareVersion;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final String getMlfb() {
        return mlfb;
    }

    public final String getName() {
        return name;
    }

    public final String getModelNumber() {
        return modelNumber;
    }

    public final String getHardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing the classes rather than using instanceof means an instance of a subclass never
        // equals a plain AssetData, even with the same five values.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AssetData other = (AssetData) obj;
        return Objects.equals(serialNumber, other.serialNumber) && Objects.equals(mlfb, other.mlfb)
                && Objects.equals(name, other.name) && Objects.equals(modelNumber, other.modelNumber)
                && Objects.equals(hardwareVersion, other.hardwareVersion);
    }

    @Override
    public final int hashCode() {
        // Null fields are allowed here and take part in the combined hash like any other value, so
        // an instance with some or all fields null still hashes consistently.
        return Objects.hash(serialNumber, mlfb, name, modelNumber, hardwareVersion);
    }
}
