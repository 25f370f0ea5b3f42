package com.garrolor.dt.comm.ddc.mdm.linux;

import com.garrolor.dt.comm.ddc.api.DDCSettingLinux;

import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
public class MdmDDCLinuxSetting extends DDCSettingLinux {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance with the corresponding i2cPort as an identifier.
	 * Note that in general one must instead use the port name of {@link MdmDDCLinux#getAvailablePorts()} as an identifier.
	 * 
	 * @param i2cPort
	 *            the name of the I2C port, e.g. 1B, or any other indentifier for which MdmDDCLinux.open() can
	 *            be successful
	 */
	public MdmDDCLinuxSetting(final String i2cPort) {
		super(MdmDDCLinux.class, i2cPort);
	}

	/**
	 * Constructor needed by JPA.
	 */
	@Deprecated
	protected MdmDDCLinuxSetting() {
		// Passes a null port. getI2CPort then falls back to "1B".
		this(null);
	}

	@Override
	@Transient
	protected final String getResourceSettingIdExtension() {
		// The simple class name, so a subclass yields a different extension.
		return this.getClass().getSimpleName();
	}

	@Override
	public MdmDDCLinuxSetting clone() {
		return (MdmDDCLinuxSetting) super.clone();
	}

	/**
	 * Returns the name of the DDC port identifier that is currently associated with this setting.
	 * 
	 * @return the name of the DDC port identifier, never {@code null}
	 */
	@Transient
	public final String getI2CPort() {
		final String id;

		id = getPhysicalPortId();
		// A missing physical port id defaults to "1B", so this never returns null.
		if (id == null) {
			return "1B";
		}

		return id;
	}

	@Override
	@Transient
	public final String getPortDescription() {
		return "MDM";
	}

}
