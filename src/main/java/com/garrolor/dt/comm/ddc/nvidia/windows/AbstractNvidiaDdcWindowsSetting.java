package com.garrolor.dt.comm.ddc.nvidia.windows;

import com.garrolor.dt.comm.ddc.api.DDCSettingWindows;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Transient;

/**
 * Base class for windows nvidia ddc settings
 * 
 */
public abstract class AbstractNvidiaDdcWindowsSetting extends DDCSettingWindows {

	/**
	 * Not checked for null in the constructor or setter. getPortDescription and
	 * getPortNameExtension dereference it and throw NullPointerException when it is null.
	 */
	private NvidiaDeviceConfiguration deviceConfiguration;
	private boolean setCommand;

	/**
	 * Creates a new {@code AbstractNvidiaDdcWindowsSetting} object.
	 * 
	 * @param displayNumber the display number.
	 * @param deviceConfiguration the nvidia device configuration.
	 * @param setCommand value indicating if this is a set command.
	 */
	public AbstractNvidiaDdcWindowsSetting(final DisplayNumber displayNumber, final NvidiaDeviceConfiguration deviceConfiguration, final boolean setCommand) {
		super(NvidiaDDCWindows.class, displayNumber);
		this.deviceConfiguration = deviceConfiguration;
		this.setCommand = setCommand;
	}

	/**
	 * Gets the {@code NvidiaDeviceConfiguration}.
	 * 
	 * @return the {@code NvidiaDeviceConfiguration}.
	 */
	public final NvidiaDeviceConfiguration getDeviceConfiguration() {
		return deviceConfiguration;
	}

	@Override
	@Transient
	public final String getPortDescription() {
		// The GPU handle and display mask must be integral types, or %d throws
		// IllegalFormatConversionException. A handle of 3 and a mask of 2 give "NVidia (GPU: 3,
		// Mask: 2)".
		return String.format("NVidia (GPU: %d, Mask: %d)", getDeviceConfiguration().getPhysicalGpuHandle(), getDeviceConfiguration().getDisplayMask());
	}

	@Override
	public final Rectangle getSuppliedScreenRectangle() {
		// Always null; this setting supplies no screen rectangle.
		return null;
	}

	/**
	 * Gets a value indicating if this is a set command.
	 * 
	 * @return {@code true} if this is a setting command; otherwise {@code false}.
	 */
	public final boolean isSetCommand() {
		return setCommand;
	}

	/**
	 * Sets the {@code NvidiaDeviceConfiguration}.
	 * 
	 * @param deviceConfiguration a {@code NvidiaDeviceConfiguration}.
	 */
	public final void setDeviceConfiguration(final NvidiaDeviceConfiguration deviceConfiguration) {
		this.deviceConfiguration = deviceConfiguration;
	}

	/**
	 * Sets a value indicating if this is a set command.
	 * 
	 * @param setCommand {@code true} if this is a setting command; otherwise {@code false}.
	 */
	public final void setSetCommand(final boolean setCommand) {
		this.setCommand = setCommand;
	}

	@Override
	protected final String getPortNameExtension() {
		// A handle of 3 and a mask of 2 give "_GPU3MASK2". Replacing the configuration through
		// setDeviceConfiguration changes this extension.
		return new StringBuilder("_GPU").append(deviceConfiguration.getPhysicalGpuHandle()).append("MASK").append(deviceConfiguration.getDisplayMask()).toString();
	}
}
