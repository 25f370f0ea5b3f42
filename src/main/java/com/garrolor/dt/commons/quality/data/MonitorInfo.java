package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorConformanceTestCategory;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.errorlog.ErrorLog;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.utils.EnumHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

/**
 * Monitor screening data, embedded for persistence and externalized with a leading version number.
 * Version 2 appends the luminance correction state to the stream.
 */
@Embeddable
public class MonitorInfo implements Externalizable, Cloneable {

	/**
	 * Streams with version 1 lack the luminance correction state, so readExternal reads it only
	 * when the stored version is above 1.
	 */
	private static final long serialVersionUID = 2L;

	private ColorDepth colorDepth;
	private MonitorConformanceTestCategory conformanceTestCategory;
	private String deviceId;
	private ErrorLog errorLog;
	private LuminanceCorrectionState luminanceCorrectionState;
	private String manufacturer;
	private ColorType monitorColorType;
	private MonitorTechnology monitorTechnology;
	private Double monitorTemperature;
	private String name;
	private String serialNumber;
	private Timing timing;
	private String type;
	private Long workingHours;

	/**
	 * Constructor needed for {@link java.io.Externalizable}.
	 */
	public MonitorInfo() {
	};

	/**
	 * Constructor for monitor screening information.
	 *
	 * @param deviceId
	 *            The id of the monitor
	 * @param name
	 *            The name of the monitor
	 * @param serialNumber
	 *            The serial number of the monitor
	 * @param timing
	 *            The timing information of the monitor
	 * @param type
	 *            The monitor type
	 * @param manufacturer
	 *            The manufacturer of the monitor
	 * @param workingHours
	 *            The working hours spend until now.
	 * @param monitorTemperature
	 *            The temperature of the monitor in Celsius degree.
	 * @param monitorTechnology
	 *            The technology of the monitor.
	 * @param monitorColorType
	 *            The color type of the monitor.
	 * @param colorDepth
	 *            The color depth of the monitor.
	 * @param errorLog
	 *            The error log related to this monitor.
	 * @param luminanceCorrectionState
	 *            The state of luminance correction.
	 */
	public MonitorInfo(final String deviceId, final String name, final String serialNumber, final Timing timing,
			final String type, final String manufacturer, final Long workingHours, final Double monitorTemperature,
			final MonitorTechnology monitorTechnology, final ColorType monitorColorType, final ColorDepth colorDepth,
			final ErrorLog errorLog, final LuminanceCorrectionState luminanceCorrectionState) {
		super();
		this.deviceId = deviceId;
		this.errorLog = errorLog;
		this.name = name;
		this.serialNumber = serialNumber;
		this.timing = timing;
		this.type = type;
		this.manufacturer = manufacturer;
		this.workingHours = workingHours;
		this.monitorTemperature = monitorTemperature;
		this.monitorTechnology = monitorTechnology;
		this.monitorColorType = monitorColorType;
		this.colorDepth = colorDepth;
		this.luminanceCorrectionState = luminanceCorrectionState;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#clone()
	 */
	@Override
	public MonitorInfo clone() {
		try {
			// super.clone copies field references. errorLog and timing are passed through
			// ReflectionUtils.clone; every other field stays shared with the original.
			final MonitorInfo clone = (MonitorInfo) super.clone();

			/* -- manual cloning of object types -- */

			clone.errorLog = ReflectionUtils.clone(this.errorLog);
			clone.timing = ReflectionUtils.clone(this.timing);

			return clone;
		} catch (final CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares error log (via valueEquals), name, serial number, timing, type, working hours and
	 * luminance correction state. Device id, manufacturer, color depth, color type, technology,
	 * temperature and test category are ignored.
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
		final MonitorInfo other = (MonitorInfo) obj;
		if (this.errorLog == null) {
			if (other.errorLog != null) {
				return false;
			}
		} else if (!this.errorLog.valueEquals(other.errorLog)) {
			return false;
		}
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		if (this.serialNumber == null) {
			if (other.serialNumber != null) {
				return false;
			}
		} else if (!this.serialNumber.equals(other.serialNumber)) {
			return false;
		}
		if (this.timing == null) {
			if (other.timing != null) {
				return false;
			}
		} else if (!this.timing.equals(other.timing)) {
			return false;
		}
		if (this.type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!this.type.equals(other.type)) {
			return false;
		}
		if (this.workingHours == null) {
			if (other.workingHours != null) {
				return false;
			}
		} else if (!this.workingHours.equals(other.workingHours)) {
			return false;
		}
		// Compared by reference, not with equals.
		if (this.luminanceCorrectionState != other.luminanceCorrectionState) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the color depth of the monitor.
	 *
	 * @return The color depth of the monitor.
	 */
	@Transient
	public final ColorDepth getColorDepth() {
		// Left out of the mapping; persistence goes through the colorDepth string column of
		// getColorDepthAsString.
		return this.colorDepth;
	}

	/**
	 * Returns the monitor conformance test category this instance represents.
	 * 
	 * @return the monitor conformance test category the monitor is set up for.
	 */
	@Enumerated(EnumType.ORDINAL)
	public MonitorConformanceTestCategory getConformanceTestCategory() {
		// Stored by ordinal, so reordering or inserting constants in
		// MonitorConformanceTestCategory changes the meaning of rows already saved.
		return this.conformanceTestCategory;
	}

	/**
	 * Returns the device id of the monitor.
	 *
	 * @return The device id of the monitor.
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * Returns the error log of the monitor.
	 *
	 * @return The error log of the monitor.
	 */
	@OneToOne(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	public ErrorLog getErrorLog() {
		return this.errorLog;
	}

	/**
	 * Returns the error log as string.<br />
	 * If the {@link #getErrorLog()} returns <code>null</code>,
	 * "not supported" will be returned.
	 *
	 * @return The error log as string.
	 */
	@Transient
	public final String getErrorLogAsString() {
		return getErrorLog() == null ? "not supported" : getErrorLog().asString();
	}

	/**
	 * Returns the {@link LuminanceCorrectionState}.
	 *
	 * @return The {@link LuminanceCorrectionState}.
	 */
	@Transient
	public final LuminanceCorrectionState getLuminanceCorrectionState() {
		return this.luminanceCorrectionState;
	}

	/**
	 * Returns the manufacturer of the monitor.
	 *
	 * @return The manufacturer of the monitor.
	 */
	@Column(name = "MONITOR_MANUFACTURER")
	public String getManufacturer() {
		return this.manufacturer;
	}

	/**
	 * Returns the monitors color type.
	 * 
	 * @return the monitors color type.
	 */
	@Enumerated(EnumType.STRING)
	public ColorType getMonitorColorType() {
		// Stored by constant name, so renaming a ColorType constant no longer matches rows already
		// saved.
		return this.monitorColorType;
	}

	/**
	 * Returns the monitor technology.
	 * 
	 * @return the monitor technology.
	 */
	public MonitorTechnology getMonitorTechnology() {
		return this.monitorTechnology;
	}

	/**
	 * Returns the temperature of the monitor in Celsius degree.
	 * 
	 * @return the temperature of the monitor in Celsius degree.
	 */
	public Double getMonitorTemperature() {
		return this.monitorTemperature;
	}

	/**
	 * Returns the name of the monitor.
	 *
	 * @return The name of the monitor.
	 */
	@Column(name = "MONITOR_NAME")
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the serial number of the monitor.
	 *
	 * @return The serial number of the monitor.
	 */
	@Column(name = "MONITOR_SERIALNUMBER")
	public String getSerialNumber() {
		return this.serialNumber;
	}

	/**
	 * Returns the timing of the monitor.
	 *
	 * @return The timing of the monitor.
	 */
	public Timing getTiming() {
		return this.timing;
	}

	/**
	 * Returns the type of the monitor.
	 *
	 * @return The type of the monitor.
	 */
	@Column(name = "MONITOR_TYPE")
	public String getType() {
		return this.type;
	}

	/**
	 * Returns the working hours of the monitor.
	 *
	 * @return The working hours of the monitor.
	 */
	@Column(name = "MONITOR_WORKINGHOURS")
	public Long getWorkingHours() {
		return this.workingHours;
	}

	/**
	 * Hashes a subset of the fields equals compares; the luminance correction state is left out.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.errorLog == null) ? 0 : this.errorLog.hashCode());
		result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
		result = prime * result + ((this.serialNumber == null) ? 0 : this.serialNumber.hashCode());
		result = prime * result + ((this.timing == null) ? 0 : this.timing.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		result = prime * result + ((this.workingHours == null) ? 0 : this.workingHours.hashCode());
		return result;
	}

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		// Returns the stored version. Every read below must follow the order writeExternal writes
		// in.
		final long storedSerialVersionUID = ExternalizableWrapper.readAndValidateSerialVersionUID(in,
				serialVersionUID);
		setColorDepth((ColorDepth) in.readObject());
		setConformanceTestCategory((MonitorConformanceTestCategory) in.readObject());
		setDeviceId((String) in.readObject());
		// Error log and timing go through ExternalizableWrapper on both sides, matching
		// writeExternalizableToStream.
		setErrorLog((ErrorLog) ExternalizableWrapper.createExternalizableFromStream(in));
		setManufacturer((String) in.readObject());
		// Accepts any stored enum and maps it onto ColorType by constant name. A name ColorType
		// lacks makes valueOf throw IllegalArgumentException, and a stored null stays null.
		final Enum storedColorType = (Enum) in.readObject();
		setMonitorColorType(storedColorType == null ? null : ColorType.valueOf(storedColorType.name()));
		setMonitorTechnology((MonitorTechnology) in.readObject());
		setMonitorTemperature(in.readDouble());
		// Double.MAX_VALUE marks a missing temperature
		if (getMonitorTemperature() == Double.MAX_VALUE) {
			setMonitorTemperature(null);
		}
		setName((String) in.readObject());
		setSerialNumber((String) in.readObject());
		setTiming((Timing) ExternalizableWrapper.createExternalizableFromStream(in));
		setType((String) in.readObject());
		setWorkingHours(in.readLong());
		// Long.MAX_VALUE marks missing working hours
		if (getWorkingHours() == Long.MAX_VALUE) {
			setWorkingHours(null);
		}

		// Version 1 streams end here, and their luminance correction state stays null.
		if (storedSerialVersionUID > 1) {
			setLuminanceCorrectionState((LuminanceCorrectionState) in.readObject());
		}
	}

	/**
	 * Sets the color depth of the monitor.
	 *
	 * @param colorDepth
	 *            The color depth to set.
	 */
	public void setColorDepth(final ColorDepth colorDepth) {
		this.colorDepth = colorDepth;
	}

	/**
	 * Sets the conformance test category the monitor is set up for.
	 * 
	 * @param conformanceTestCategory
	 *            The conformance test category to set.
	 */
	protected void setConformanceTestCategory(final MonitorConformanceTestCategory conformanceTestCategory) {
		this.conformanceTestCategory = conformanceTestCategory;

	}

	/**
	 * Sets the id of the monitor.
	 *
	 * @param deviceId
	 *            The device id to set.
	 */
	public void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Sets the monitor error log.
	 *
	 * @param errorLog
	 *            The error log to set.
	 */
	protected void setErrorLog(final ErrorLog errorLog) {
		this.errorLog = errorLog;
	}

	/**
	 * Sets the {@link LuminanceCorrectionState} of the monitor.
	 *
	 * @param luminanceCorrectionState
	 *            the {@link LuminanceCorrectionState} to set.
	 */
	public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState) {
		this.luminanceCorrectionState = luminanceCorrectionState;
	}

	/**
	 * Sets the monitor manufacturer.
	 *
	 * @param manufacturer
	 *            The manufacturer to set.
	 */
	protected void setManufacturer(final String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/**
	 * Sets the monitor colors type.
	 * 
	 * @param monitorColorsType
	 *            the monitor colors type to set.
	 */
	public void setMonitorColorType(final ColorType monitorColorsType) {
		this.monitorColorType = monitorColorsType;
	}

	/**
	 * Sets the monitor technology.
	 * 
	 * @param monitorTechnology
	 *            the monitor technology to set.
	 */
	protected void setMonitorTechnology(final MonitorTechnology monitorTechnology) {
		this.monitorTechnology = monitorTechnology;
	}

	/**
	 * Set the monitor temperature in Celsius degree.
	 * 
	 * @param monitorTemperatureCelsius
	 *            the monitor temperature in Celsius degree.
	 */
	public void setMonitorTemperature(final Double monitorTemperatureCelsius) {
		this.monitorTemperature = monitorTemperatureCelsius;
	}

	/**
	 * Sets the name of the monitor.
	 *
	 * @param name
	 *            The name to set.
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Sets the monitor serial number.
	 *
	 * @param serialNumber
	 *            The serial number to set.
	 */
	public void setSerialNumber(final String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Sets the monitor timing.
	 *
	 * @param timing
	 *            The timing to set.
	 */
	@Embedded
	public void setTiming(final Timing timing) {
		this.timing = timing;
	}

	/**
	 * Sets the type of the monitor.
	 *
	 * @param type
	 *            The type to set.
	 */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Sets the monitor working hours.
	 *
	 * @param workingHours
	 *            The working hours to set.
	 */
	public void setWorkingHours(final Long workingHours) {
		this.workingHours = workingHours;
	}

	@Override
	public final String toString() {
		return String.format(
				"MonitorInfo[name=%s, serialNumber=%s, deviceId=%s, type=%s, monitorTechnology=%s, colorType=%s, timing=%s, errorLog=%s]",
				this.name, this.serialNumber, this.deviceId, this.type, this.monitorTechnology, this.monitorColorType,
				this.timing, this.errorLog);
	}

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		out.writeLong(serialVersionUID);
		out.writeObject(this.colorDepth);
		out.writeObject(this.conformanceTestCategory);
		out.writeObject(this.deviceId);
		ExternalizableWrapper.writeExternalizableToStream(this.errorLog, out);
		out.writeObject(this.manufacturer);
		out.writeObject(this.monitorColorType);
		out.writeObject(this.monitorTechnology);
		// null is written as Double.MAX_VALUE, so a real reading of exactly that value also comes
		// back as null.
		if (this.monitorTemperature == null) {
			out.writeDouble(Double.MAX_VALUE);
		} else {
			out.writeDouble(this.monitorTemperature);
		}
		out.writeObject(this.name);
		out.writeObject(this.serialNumber);
		ExternalizableWrapper.writeExternalizableToStream(this.timing, out);
		out.writeObject(this.type);
		// null is written as Long.MAX_VALUE, which readExternal maps back to null.
		out.writeLong(this.workingHours == null ? Long.MAX_VALUE : this.workingHours);
		// Always written, which makes every newly written stream version 2.
		out.writeObject(this.luminanceCorrectionState);
	}

	/**
	 * Returns the color depth as string for persistence.
	 *
	 * @return The enum as string.
	 */
	@Deprecated
	@Column(name = "colorDepth")
	protected String getColorDepthAsString() {
		return EnumHelper.getEnumAsString(getColorDepth());
	}

	/**
	 * Sets the color depth from its string form, falling back to
	 * {@link ColorDepth#_8BIT}.
	 *
	 * @param colorDepthAsString
	 *            The color depth as string.
	 */
	@Deprecated
	protected void setColorDepthAsString(final String colorDepthAsString) {
		// Counterpart of getColorDepthAsString for the colorDepth column.
		this.colorDepth = EnumHelper.getEnumFromString(ColorDepth.class, colorDepthAsString, ColorDepth._8BIT);
	}

}
