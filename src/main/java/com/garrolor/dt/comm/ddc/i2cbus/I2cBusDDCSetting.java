package com.garrolor.dt.comm.ddc.i2cbus;

import com.garrolor.dt.comm.ddc.api.DDCSettingLinux;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.resourceman.Resource;

/**
 * Setting for an {@link I2cBusDDC} source accessed through an {@link I2cBus}.
 */
public class I2cBusDDCSetting extends DDCSettingLinux {

	private final I2cBus i2cBus;
	private final String portDescription;
	private final Resource.LeaseHandler leaseHandler;

	/**
	 * Constructor for an I2C based DDC.
	 * @param subclassSpecificDdcClass the more specific DDC class to be used.
	 * @param i2cBus an I2cBus object to access hardware resources.
	 */
	public I2cBusDDCSetting(final Class<? extends I2cBusDDC> subclassSpecificDdcClass, final I2cBus i2cBus) {
		// The port id comes from the bus, so i2cBus must not be null.
		super(subclassSpecificDdcClass, i2cBus.getPortId());
		this.i2cBus = i2cBus;
		// With this constructor getLeaseHandler() returns null.
		this.leaseHandler = null;
		// A port id of "3" gives "DDC@3".
		this.portDescription = String.format("DDC@%s", i2cBus.getPortId());
	}

	/**
	 * Constructor for an I2C based DDC.
	 * @param i2cBus an I2cBus object to access hardware resources.
	 */
	public I2cBusDDCSetting(final I2cBus i2cBus) {
		this(I2cBusDDC.class, i2cBus);
	}

	/**
	 * Constructor for an I2C based DDC.
	 * @param i2cBus an I2cBus object to access hardware resources.
	 * @param leaseHandler the {@link Resource.LeaseHandler} for this DDC.
	 */
	public I2cBusDDCSetting(final I2cBus i2cBus, final Resource.LeaseHandler leaseHandler) {
		// Same as the first constructor, but with an explicit lease handler and the DDC class
		// fixed to I2cBusDDC.
		super(I2cBusDDC.class, i2cBus.getPortId());
		this.i2cBus = i2cBus;
		this.leaseHandler = leaseHandler;
		this.portDescription = String.format("DDC@%s", i2cBus.getPortId());
	}

	public final I2cBus getI2cBus() {
		return i2cBus;
	}
	/**
	 * May be null when a constructor without a lease handler was used.
	 */
	public final Resource.LeaseHandler getLeaseHandler() {
		return leaseHandler;
	}
	@Override
	public final String getPortDescription() {
		return portDescription;
	}
	@Override
	public String getCommType() {
		return "USB";
	}
}
