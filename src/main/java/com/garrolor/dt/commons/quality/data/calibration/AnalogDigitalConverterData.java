/*
 * Holds eight nullable Long converter settings: gain and offset for each of red, green and blue,
 * plus brightness and contrast. The class can be embedded in JPA entities, compares by value and
 * serializes through a versioned Externalizable format. A private sentinel with every field at -1
 * marks invalid data. createInvalidData hands out copies of it, and isValid compares against it.
 */
package com.garrolor.dt.commons.quality.data.calibration;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.ExternalizableWrapper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

@Embeddable
public final class AnalogDigitalConverterData implements Serializable, Cloneable, Externalizable {

    /**
     * Kept private and never returned directly, so setters called on a returned object cannot
     * change the value that isValid compares against.
     */
    private static final AnalogDigitalConverterData INVALID_DATA = new AnalogDigitalConverterData(-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L);

    private static final long serialVersionUID = 1L;

    /**
     * super.clone copies the fields shallowly, but Long values are immutable, so the copy is
     * independent of the sentinel.
     */
    public static final AnalogDigitalConverterData createInvalidData() {
        return INVALID_DATA.clone();
    }

    private Long blueGain;

    private Long blueOffset;

    private Long brightness;

    private Long contrast;

    private Long greenGain;

    private Long greenOffset;

    private Long redGain;

    private Long redOffset;

    /**
     * Leaves every field null. Such an object differs from INVALID_DATA, so isValid reports it as
     * valid. Externalizable also needs a public no-argument constructor.
     */
    public AnalogDigitalConverterData() {
        // Needed for EJB3 / JPA
    }

    /**
     * The parameters follow the alphabetical field order, blueGain through redOffset, which the
     * sentinel's eight -1 arguments rely on.
     */
    private AnalogDigitalConverterData(final Long blueGain,
                                       final Long blueOffset,
                                       final Long brightness,
                                       final Long contrast,
                                       final Long greenGain,
                                       final Long greenOffset,
                                       final Long redGain,
                                       final Long redOffset) {
        this.blueGain = blueGain;
        this.blueOffset = blueOffset;
        this.brightness = brightness;
        this.contrast = contrast;
        this.greenGain = greenGain;
        this.greenOffset = greenOffset;
        this.redGain = redGain;
        this.redOffset = redOffset;
    }

    @Override
    public final AnalogDigitalConverterData clone() {
        try {
            return (AnalogDigitalConverterData) super.clone();
        } catch (final CloneNotSupportedException e) {
            // Unreachable code, we've got the capability
            throw new WrappedRuntimeException(e);
        }
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The class is final, so this check only rejects objects of other types.
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        final AnalogDigitalConverterData other = (AnalogDigitalConverterData) obj;
        // Each of the eight fields is compared null-safely in turn, and the first mismatch returns
        // false.
        if (blueGain == null) {
            if (other.blueGain != null) {
                return false;
            }
        } else if (!blueGain.equals(other.blueGain)) {
            return false;
        }
        if (blueOffset == null) {
            if (other.blueOffset != null) {
                return false;
            }
        } else if (!blueOffset.equals(other.blueOffset)) {
            return false;
        }
        if (brightness == null) {
            if (other.brightness != null) {
                return false;
            }
        } else if (!brightness.equals(other.brightness)) {
            return false;
        }
        if (contrast == null) {
            if (other.contrast != null) {
                return false;
            }
        } else if (!contrast.equals(other.contrast)) {
            return false;
        }
        if (greenGain == null) {
            if (other.greenGain != null) {
                return false;
            }
        } else if (!greenGain.equals(other.greenGain)) {
            return false;
        }
        if (greenOffset == null) {
            if (other.greenOffset != null) {
                return false;
            }
        } else if (!greenOffset.equals(other.greenOffset)) {
            return false;
        }
        if (redGain == null) {
            if (other.redGain != null) {
                return false;
            }
        } else if (!redGain.equals(other.redGain)) {
            return false;
        }
        if (redOffset == null) {
            if (other.redOffset != null) {
                return false;
            }
        } else if (!redOffset.equals(other.redOffset)) {
            return false;
        }

        return true;
    }

    public Long getBlueGain() {
        return blueGain;
    }

    public Long getBlueOffset() {
        return blueOffset;
    }

    public Long getBrightness() {
        return brightness;
    }

    public Long getContrast() {
        return contrast;
    }

    public Long getGreenGain() {
        return greenGain;
    }

    public Long getGreenOffset() {
        return greenOffset;
    }

    public Long getRedGain() {
        return redGain;
    }

    public Long getRedOffset() {
        return redOffset;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (blueGain == null ? 0 : blueGain.hashCode());
        result = prime * result + (blueOffset == null ? 0 : blueOffset.hashCode());
        result = prime * result + (brightness == null ? 0 : brightness.hashCode());
        result = prime * result + (contrast == null ? 0 : contrast.hashCode());
        result = prime * result + (greenGain == null ? 0 : greenGain.hashCode());
        result = prime * result + (greenOffset == null ? 0 : greenOffset.hashCode());
        result = prime * result + (redGain == null ? 0 : redGain.hashCode());
        result = prime * result + (redOffset == null ? 0 : redOffset.hashCode());
        return result;
    }

    @Transient
    public final boolean isValid() {
        return !equals(INVALID_DATA);
    }

    @SuppressWarnings("boxing")
    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // Checks the version written by writeExternal, then reads the eight fields in exactly the
        // order writeExternal wrote them. Changing the order or the version in one method requires
        // the same change in the other.
        ExternalizableWrapper.readAndValidateSerialVersionUID(in, 1L);
        blueGain = (Long) in.readObject();
        blueOffset = (Long) in.readObject();
        brightness = (Long) in.readObject();
        contrast = (Long) in.readObject();
        greenGain = (Long) in.readObject();
        greenOffset = (Long) in.readObject();
        redGain = (Long) in.readObject();
        redOffset = (Long) in.readObject();
    }

    @Transient
    public final void setAllGainValues(final Long gainValue) {
        setRedGain(gainValue);
        setGreenGain(gainValue);
        setBlueGain(gainValue);
    }

    @Transient
    public final void setAllOffsetValues(final Long offsetValue) {
        setRedOffset(offsetValue);
        setGreenOffset(offsetValue);
        setBlueOffset(offsetValue);
    }

    public void setBlueGain(final Long blueGain) {
        this.blueGain = blueGain;
    }

    public void setBlueOffset(final Long blueOffset) {
        this.blueOffset = blueOffset;
    }

    public void setBrightness(final Long brightness) {
        this.brightness = brightness;
    }

    public void setContrast(final Long unsignedByte) {
        contrast = unsignedByte;
    }

    public void setGreenGain(final Long unsignedByte) {
        greenGain = unsignedByte;
    }

    public void setGreenOffset(final Long greenOffsetAdcValue) {
        this.greenOffset = greenOffsetAdcValue;
    }

    public void setRedGain(final Long redGainAdcValue) {
        this.redGain = redGainAdcValue;
    }

    public void setRedOffset(final Long redOffsetAdcValue) {
        this.redOffset = redOffsetAdcValue;
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        ExternalizableWrapper.writeSerialVersionUID(out, 1L);
        out.writeObject(blueGain);
        out.writeObject(blueOffset);
        out.writeObject(brightness);
        out.writeObject(contrast);
        out.writeObject(greenGain);
        out.writeObject(greenOffset);
        out.writeObject(redGain);
        out.writeObject(redOffset);
    }
}
