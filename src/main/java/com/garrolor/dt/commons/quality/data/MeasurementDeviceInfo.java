package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Informations about a measurement device.
 *
 */
@Embeddable
public final class MeasurementDeviceInfo implements Externalizable, Cloneable {

	/**
	 * The string which is used for invalid values.
	 */
	public final static String INVALID_VALUE = "---";
	/**
	 * Shared sentinel that isValid compares against. equals ignores deviceId, so any info whose
	 * three strings are all "---" and whose type is NONE counts as invalid, whatever its id.
	 */
	private final static MeasurementDeviceInfo INVALID_INFO = new MeasurementDeviceInfo(INVALID_VALUE, INVALID_VALUE,
			INVALID_VALUE, INVALID_VALUE, MeasurementDeviceType.NONE);
	private static final long serialVersionUID = 1L;

	/**
	 * Helper method providing a valid data set used for invalid data.
	 *
	 * @return A valid data set used for invalid data.
	 */
	public final static MeasurementDeviceInfo createInvalidData() {
		// Returns a copy so callers can't alter the shared sentinel through the setters. The
		// shallow copy shares only the string and type references.
		return INVALID_INFO.clone();
	}

	private String deviceId;
	private String deviceName;
	private String deviceType;
	private String serialNumberString;
	private MeasurementDeviceType measurementDeviceType;

	/**
	 * Constructor needed for {@link java.io.Externalizable}.
	 * <p>
	 * Do <b>not</b> use! -&gt; Use
	 * {@link #MeasurementDeviceInfo(String, String, String, String, MeasurementDeviceType)}
	 * </p>
	 */
	@Deprecated
	public MeasurementDeviceInfo() {
	};

	/**
	 * Creates a new instance.
	 *
	 * @param deviceId
	 *            The id of the measurement device.
	 * @param deviceName
	 *            The name of the measurement device.
	 * @param deviceType
	 *            The type of the measurement device.
	 * @param serialNumberString
	 *            The serial number of the measurement device.
	 * @param measurementDeviceType
	 *            The {@link MeasurementDeviceType}.
	 */
	public MeasurementDeviceInfo(final String deviceId, final String deviceName, final String deviceType,
			final String serialNumberString, final MeasurementDeviceType measurementDeviceType) {
		super();
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.serialNumberString = serialNumberString;
		this.measurementDeviceType = measurementDeviceType;
	}

	@Override
	public final MeasurementDeviceInfo clone() {
		try {
			return (MeasurementDeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * deviceId takes no part in equality or in hashCode. Fields are read directly, so a null
	 * deviceType or measurementDeviceType differs from the value the lazy getters later store in
	 * its place. Calling those getters can therefore change the result.
	 */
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
		final MeasurementDeviceInfo other = (MeasurementDeviceInfo) obj;
		if (this.deviceName == null) {
			if (other.deviceName != null) {
				return false;
			}
		} else if (!this.deviceName.equals(other.deviceName)) {
			return false;
		}
		if (this.deviceType == null) {
			if (other.deviceType != null) {
				return false;
			}
		} else if (!this.deviceType.equals(other.deviceType)) {
			return false;
		}
		if (this.serialNumberString == null) {
			if (other.serialNumberString != null) {
				return false;
			}
		} else if (!this.serialNumberString.equals(other.serialNumberString)) {
			return false;
		}
		if (this.measurementDeviceType == null) {
			if (other.measurementDeviceType != null) {
				return false;
			}
		} else if (!this.measurementDeviceType.equals(other.measurementDeviceType)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the id of the measurement device.
	 *
	 * @return The id of the measurement device.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Returns the name of the measurement device.
	 *
	 * @return The name of the measurement device.
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Returns the type of the measurement device.
	 *
	 * @return The type of the measurement device.
	 */
	public String getDeviceType() {
		// A null or empty type is replaced by the measurement device type's name, and that name is
		// kept. Later calls return the stored name even if the type is changed afterwards.
		if ((this.deviceType == null) || this.deviceType.isEmpty()) {
			this.deviceType = getMeasurementDeviceType().getName();
		}
		return this.deviceType;
	}

	/**
	 * @return the measurementDeviceType
	 */
	@Transient
	public final MeasurementDeviceType getMeasurementDeviceType() {
		// Stores UNKNOWN in place of null. From here on, getTypeID, getDeviceType, toString and
		// writeExternal never see a null type.
		if (this.measurementDeviceType == null) {
			this.measurementDeviceType = MeasurementDeviceType.UNKNOWN;
		}

		return this.measurementDeviceType;
	}

	/**
	 * Returns the serial number of the measurement device.
	 * 
	 * @return The serial number of the measurement device.
	 */
	public String getSerialNumberString() {
		return serialNumberString;
	}

	/**
	 * Returns the id of this measurement device's {@link MeasurementDeviceType}
	 * .
	 * 
	 * @see MeasurementDeviceType#getId()
	 * 
	 * @return The id of the {@link MeasurementDeviceType}.
	 */
	@Deprecated
	public Integer getTypeID() {
		return getMeasurementDeviceType().getId();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.deviceName == null) ? 0 : this.deviceName.hashCode());
		result = prime * result + ((this.deviceType == null) ? 0 : this.deviceType.hashCode());
		result = prime * result + ((this.serialNumberString == null) ? 0 : this.serialNumberString.hashCode());
		result = prime * result + ((this.measurementDeviceType == null) ? 0 : this.measurementDeviceType.hashCode());
		return result;
	}

	/**
	 * Returns whether the measurement device related infos are valid.
	 *
	 * @return <code>true</code> if the measurement device related values are
	 *         valid, else <code>false</code>.
	 */
	@Transient
	public final boolean isValid() {
		// Only an exact match with the sentinel is invalid. An info with just one "---" field is
		// still valid.
		return !equals(INVALID_INFO);
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		// Any stored version of 1 or lower is accepted. The reads below must follow the order
		// writeExternal writes in.
		final long storedSerialVersionUID = in.readLong();
		if (storedSerialVersionUID > 1) {
			throw new UnsupportedSerialVersionUIDException(
					"serialVersionUID " + storedSerialVersionUID + " is not supported.");
		}
		setDeviceId((String) in.readObject());
		setDeviceName((String) in.readObject());
		setDeviceType((String) in.readObject());
		setSerialNumberString((String) in.readObject());
		// The type is stored by its id and restored through valueOfId.
		setTypeID(in.readInt());
	}

	/**
	 * Returns a readable representation of the measurement device information.
	 * 
	 * @return The measurement device information as string.
	 */
	public final String toReportString() {
		// Reads the raw fields, so a type not yet filled in by getDeviceType appears as "null"
		// here.
		return String.format("%s\n%s\n%s", this.deviceName, this.deviceType, this.serialNumberString);
	}

	@Override
	public final String toString() {
		// The typeId label carries the type's name. Calling the getter also stores UNKNOWN for a
		// null type.
		return String.format(
				"MeasurementDeviceInfo[deviceName=%s, deviceType=%s, deviceId=%s, typeId=%s, serialNumberString=%s]",
				deviceName, deviceType, deviceId, getMeasurementDeviceType().getName(), serialNumberString);
	}

	/**
	 * This method checks if the hash values are equal.
	 * 
	 * @param obj
	 *            The object which should be compared.
	 * 
	 * @return <code>true</code> if they are equal, <code>false</code> if they
	 *         are not equal.
	 */
	public final boolean valueEquals(final Object obj) {
		// Equality here rests only on hashCode. deviceId is therefore ignored, and two infos whose
		// hashes collide count as equal.
		if (obj == this) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!getClass().equals(obj.getClass())) {
			return false;
		}

		final MeasurementDeviceInfo other = (MeasurementDeviceInfo) obj;
		if (hashCode() != other.hashCode()) {
			return false;
		}

		return true;
	}

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		// readExternal checks this version first, then reads the four strings and the type id in
		// this order.
		out.writeLong(serialVersionUID);
		out.writeObject(this.deviceId);
		out.writeObject(this.deviceName);
		out.writeObject(this.deviceType);
		out.writeObject(this.serialNumberString);
		// getTypeID substitutes UNKNOWN for a null type, so the int written is never taken from a
		// null.
		out.writeInt(getTypeID());
	}

	/**
	 * Sets the id of the measurement device.
	 *
	 * @param uid
	 *            The id to set.
	 */
	protected void setDeviceId(final String uid) {
		this.deviceId = uid;
	}

	/**
	 * Sets the name of the measurement device.
	 *
	 * @param deviceName
	 *            The name to set.
	 */
	protected void setDeviceName(final String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Sets the type of the measurement device.
	 *
	 * @param deviceType
	 *            The type to set.
	 */
	protected void setDeviceType(final String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Sets the serial number of the measurement device.
	 * 
	 * @param serialNumberString
	 *            The serial number of the measurement device.
	 */
	protected void setSerialNumberString(final String serialNumberString) {
		this.serialNumberString = serialNumberString;
	}

	/**
	 * Sets the {@link MeasurementDeviceType} by the id it represents.
	 * 
	 * @see MeasurementDeviceType#getId()
	 * 
	 * @param typeID
	 *            The id of a {@link MeasurementDeviceType}.
	 */
	protected void setTypeID(final Integer typeID) {
		this.measurementDeviceType = MeasurementDeviceType.valueOfId(typeID);
	}

}
