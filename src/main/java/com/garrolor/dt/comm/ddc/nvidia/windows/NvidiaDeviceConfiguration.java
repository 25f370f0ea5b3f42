/*
 * Holds the target of one NVIDIA DDC connection: a physical GPU handle, a display output mask and
 * an I2C speed. They are stored as nullable Integers so JPA can embed the class. Getters fill
 * unset values lazily and keep them: -1 for handle and mask, and the system property or its
 * default for speed. Equality and hashing cover all three values, while equalGpuAndID compares
 * only handle and mask.
 */
package com.garrolor.dt.comm.ddc.nvidia.windows;

import javax.persistence.Embeddable;

@Embeddable
public class NvidiaDeviceConfiguration implements Cloneable {

    /**
     * Speed source used only while no speed is set; Integer.valueOf parses the property, so a
     * non-numeric value throws NumberFormatException.
     */
    private static final String PROPERTY_KEY__NVIDIA_DDC_I2CSPEED = "nvidia.ddc.i2cspeed";

    private static final String DEFAULT_SPEED = "20";

    private Integer displayMask;
    private Integer i2cSpeed;
    private Integer physicalGpuHandle;


    /**
     * No-argument constructor for JPA; every field stays null until it is set or first read
     * through a getter.
     */
    @Deprecated
    NvidiaDeviceConfiguration () {
        super();
    }

    protected NvidiaDeviceConfiguration (int physicalGpuHandle, int displayMask) {
        this.physicalGpuHandle = physicalGpuHandle;
        this.displayMask = displayMask;
    }

    /**
     * Shallow copy whose three Integer fields are immutable, so changing the copy through its
     * setters leaves the original untouched.
     */
    @Override
    public final NvidiaDeviceConfiguration clone() {
        try {
            return (NvidiaDeviceConfiguration) super.clone();
        } catch (CloneNotSupportedException e) {
            //As long Object is the superclass this should never happen.
            throw new RuntimeException(e);
        }
    }

    /**
     * Ignores the I2C speed and is used by the clone search to find outputs already known for a
     * GPU; an unset handle or mask compares as -1.
     */
    public final boolean equalGpuAndID(int hPhysicalGpu, int id) {
        if (getPhysicalGpuHandle() != hPhysicalGpu) {
            return false;
        }
        if (getDisplayMask() != id) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass().equals(obj.getClass()) == false) {
            return false;
        }
        NvidiaDeviceConfiguration other = (NvidiaDeviceConfiguration) obj;
        if (!physicalGpuHandle.equals(other.physicalGpuHandle)) {
            return false;
        }
        if (!displayMask.equals(other.displayMask)) {
            return false;
        }
        // Reads speed through the getter, so an unset speed equals one resolved from the property.
        if (!getI2cSpeed().equals(other.getI2cSpeed())) {
            return false;
        }
        return true;
    }

    public int getDisplayMask() {
        if (displayMask == null) {
                displayMask = -1;
        }
        return displayMask;
    }

    /**
     * Resolves the speed from nvidia.ddc.i2cspeed, or 20 by default, on first call and caches it;
     * later property changes take effect only after setI2cSpeed(null).
     */
    public Integer getI2cSpeed() {
        if (this.i2cSpeed == null) {
            this.i2cSpeed = Integer.valueOf(System.getProperty(
                    PROPERTY_KEY__NVIDIA_DDC_I2CSPEED, DEFAULT_SPEED));
        }
        return this.i2cSpeed;
    }

    public int getPhysicalGpuHandle() {
        if (physicalGpuHandle == null) {
            physicalGpuHandle = -1;
        }
        return physicalGpuHandle;
    }


    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + displayMask;
        result = prime * result + physicalGpuHandle;
        result = prime * result + getI2cSpeed();
        return result;
    }

    public void setDisplayMask(int displayMask) {
        this.displayMask = displayMask;
    }

    public void setI2cSpeed(Integer speed) {
        this.i2cSpeed = speed;
    }

    public void setPhysicalGpuHandle(int physicalGpuHandle) {
        this.physicalGpuHandle = physicalGpuHandle;
    }

    @Override
    public final String toString() {
        return "physicalGpuHandle=" + physicalGpuHandle + " displayMask=" + displayMask;
    }

}
