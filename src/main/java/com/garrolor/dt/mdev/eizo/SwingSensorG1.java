package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.dt.mdev.api.StationaryMeasurementDevice;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stationary Swing Sensor G1 measurement device, controlled over USB.
 */
public final class SwingSensorG1 extends AbstractMeasurementDevice implements StationaryMeasurementDevice {

	/*-----------------------------------------------------------------------
	 * VARIABLES
	 * ---------------------------------------------------------------------*/

	/**
	 * Typed command bytes
	 */
	public enum SwingSensorG1Command {

		/**
		 * Commands are ASCII text ending in a carriage return. The three without one take a byte
		 * parameter, and only their first character is sent.
		 */
		ARM_IN ("A0\r"),
		ARM_OUT ("A1\r"),
		ARM_POWER_ON_DATA_TRANSFER("B"),
		ARM_POWER_ON_DATA_TRANSFER_END ("BE\r"),
		ARM_POWER_ON_DATA_TRANSFER_START ("BS\r"),
		ARM_POWER_ON_STATUS ("B?\r"),
		ARM_STATUS ("A?\r"),
		GET_MEASUREMENT_TIME ("T?\r"),
		GET_PRODUCT_NAME ("HP\r"),
		GET_SERIAL_NUMBER ("HS\r"),
		GET_SOFTWARE_VERSION ("HV\r"),
		READ_ILLUMINANCE_Y ("R2\r"),
		READ_LUMINANCE_B ("RB\r"),
		READ_LUMINANCE_B_AUTO ("PB\r"),
		READ_LUMINANCE_G ("RG\r"),
		READ_LUMINANCE_G_AUTO ("PG\r"),
		READ_LUMINANCE_R ("RR\r"),
		READ_LUMINANCE_R_AUTO ("PR\r"),
		READ_LUMINANCE_Y ("R1\r"),
		READ_LUMINANCE_Y_AUTO ("P1\r"),
		SET_MEASUREMENT_TIME ("T[n]\r"),
		SET_MEASUREMENT_TIME_AUTO ("M"),
		ZERO_CALIBRATION_B ("ZB\r"),
		ZERO_CALIBRATION_G ("ZG\r"),
		ZERO_CALIBRATION_R ("ZR\r"),
		ZERO_CALIBRATION_Y ("Z1\r");


		/*-------------------------------------------------------------------
		 * VARIABLES
		 * -----------------------------------------------------------------*/

		/**
		 * the assembled byte command
		 */
		private final byte[] command;

		/*-------------------------------------------------------------------
		 * CREATION
		 * -----------------------------------------------------------------*/

		private SwingSensorG1Command(String command) {
			// This uses the platform default charset. All command texts are plain ASCII.
			this.command = command.getBytes();
		}

		/*-------------------------------------------------------------------
		 * METHODS
		 * -----------------------------------------------------------------*/

		/**
		 * returns the command as bytes
		 * @return the command as bytes
		 */
		public final byte[] getBytes() {
			// check for command accepting byte parameter
			if (this == SET_MEASUREMENT_TIME_AUTO
					|| this == SET_MEASUREMENT_TIME
					|| this == ARM_POWER_ON_DATA_TRANSFER) {
					// Only the first byte of these three templates is used, so sending their
					// stored bytes as they are would be malformed.
					throw new IllegalArgumentException("the current command can be used only with a byte parameter");
			}
			// This returns the shared array itself, so a caller that modifies it changes the
			// command for every later use.
			return command;
		}

		/**
		 * <p>Returns the current command as bytes.</p>
		 * <p>{@code param} might be {@code null}, in this case this is just like
		 * if {@link #getBytes()} would have been called.</p>
		 * @param param the parameter for the command, or {@code null}
		 * @return the command as bytes
		 * @throws IllegalArgumentException if the current command accepts a parameter
		 * and {@code param} is {@code null}, or if the current command accepts no parameter
		 * and {@code param} is not {@code null}.
		 */
		public final byte[] getBytes(Byte param) {
			if(param==null) {
				return getBytes();
			}
			// check for command accepting a byte parameter
			if (this == SET_MEASUREMENT_TIME_AUTO
					|| this == SET_MEASUREMENT_TIME
					|| this == ARM_POWER_ON_DATA_TRANSFER) {

				// For example, SET_MEASUREMENT_TIME with param 5 sends {'T', 5, '\r'}. The
				// parameter goes as a raw byte, not as an ASCII digit.
				return new byte[] {command[0], param, '\r'};
			}
			// the current command does not accept a parameter
			throw new IllegalArgumentException("the current command cannot use byte parameter");
		}

	}

	/**
	 * Milliseconds. This is set on every leased comm and restored by releaseUsbComm.
	 */
	private static final int RESPONSE_TIMEOUT = 2*1000;

	/**
	 * Milliseconds that setArmed keeps polling for the arm to reach the requested state.
	 */
	private static final int WAIT_FOR_ARM = 2*1000;

	/*-----------------------------------------------------------------------
	 * CREATION
	 * ---------------------------------------------------------------------*/

	/**
	 * Constructor.
	 * @param setting the device's settings
	 */
	public SwingSensorG1(SwingSensorG1Setting setting) {
		super(setting);
	}

	/*-----------------------------------------------------------------------
	 * PROPERTIES
	 * ---------------------------------------------------------------------*/

	@Override
	public final String getDeviceType() {
		return MeasurementDeviceType.SWING_SENSOR_G1.toString();
	}

	@Override
	public MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.SWING_SENSOR_G1;
	}

	@Override
	public final String getManufacturer() {
		return "Eizo";
	}

	@Override
	public String getSerialNumberString() throws ResourceException {
		SwingSensorUsb usbComm = leaseUsbComm();
		try {
			return usbComm.read(SwingSensorG1Command.GET_SERIAL_NUMBER);
		} finally {
			releaseUsbComm(usbComm);
		}
	}

	/**
	 * A reply of "1" means armed, and "N" means a device error. Any other reply counts as not
	 * armed.
	 */
	public boolean isArmed() throws ResourceException {
		final SwingSensorUsb usbComm = leaseUsbComm();
		try {
			final String status = usbComm.read(SwingSensorG1Command.ARM_STATUS);
			if ("1".equals(status)) {
				return true;
			} else if ("N".equals(status)) {
				throw new ResourceException("Device error occured");
			}
		} finally {
			releaseUsbComm(usbComm);
		}

		return false;
	}

	@Override
	public boolean isColorDevice() {
		return true;
	}

	@Override
	public boolean isZeroCalibrationSupported() {
		return true;
	}

	/**
	 * Aquires a {@link #leaseComm()} having a predefined timeout set.
	 * @return the aquired {@link #leaseComm()}
	 * @throws ResourceException if a {@link #leaseComm()} cannot be obtained
	 */
	public final SwingSensorUsb leaseUsbComm() throws ResourceException {
		// If setting the timeout fails, the comm is released before rethrowing so the lease is not
		// lost. Any Throwable is wrapped as ResourceException.
		final SwingSensorUsb sensorUsb = (SwingSensorUsb) super.leaseComm();
		try {
			sensorUsb.setReadTimeout(RESPONSE_TIMEOUT);
			return sensorUsb;
		} catch (Throwable t) {
			super.releaseComm(sensorUsb);
			throw new ResourceException(t);
		}
	}

	@Override
	public LuminanceValue measure() throws ResourceException {
		// arm before measuring
		setArmed(true);
		// setArmed has already leased and released its own comms for the write and each status
		// read, so this lease starts only after arming is confirmed.
		SwingSensorUsb usbComm = leaseUsbComm();
		try {
			// note that the device will return the read() results with a factor of 100
			String val = usbComm.read(SwingSensorG1Command.READ_LUMINANCE_Y);
			// The reply is luminance times 100, so "12345" becomes 123.45. A non-numeric reply
			// throws NumberFormatException, not ResourceException.
			return new LuminanceValue(Double.parseDouble(val)/100.0);
		} finally {
			releaseUsbComm(usbComm);
		}
	}

	@Override
	public final void resetDevice() {
	}

	public void setArmed(boolean val) throws ResourceException {
		final SwingSensorUsb usbComm = leaseUsbComm();
		try {
			if (val) {
				usbComm.write(SwingSensorG1Command.ARM_OUT);
			}else {
				usbComm.write(SwingSensorG1Command.ARM_IN);
			}
		} finally {
			releaseUsbComm(usbComm);			
		}
		// Polling has no pause between status reads and checks at least once. A ResourceException
		// from isArmed ends it at once.
		long timeout = System.currentTimeMillis() + WAIT_FOR_ARM;

		do {
			if (isArmed() == val) {
				return;
			}
		} while (timeout >= System.currentTimeMillis());

		// The message reads "not armed" when arming failed and "armed" when disarming failed.
		throw new ResourceException("Swing sensor "+(val?"not ":"")+"armed");
	}

	@Override
	public void setDistanceMode(DistanceMode distanceMode) {
		LogHelper.info(this, "SwingSensorG1#setDistanceMode is not supported!");
	}

	/*-----------------------------------------------------------------------
	 * METHODS
	 * ---------------------------------------------------------------------*/

	@Override
	protected final boolean doCheckConnection() {
		// Any ResourceException from leasing or from reading the product name means not connected.
		// Runtime exceptions still propagate.
		try {
			SwingSensorUsb usbComm = leaseUsbComm();
			try {
				usbComm.read(SwingSensorG1Command.GET_PRODUCT_NAME);
				return true;
			} finally {
				releaseUsbComm(usbComm);
			}
		} catch (ResourceException ignored) {
			return false;
		}
	}

	@Override
	protected Collection<DistanceMode> doGetSupportedDistanceModes() {
		Set<DistanceMode> modes = new HashSet<>();
		modes.add(DistanceMode.SURFACE);
		return modes;
	}

	@Override
	protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
		return Arrays.asList(new MonitorTechnology[] {MonitorTechnology.LCD});
	}

	/**
	 * Releases an {@code usbComm}, resetting its timeout.
	 * @param usbComm the comm to release, may be {@code null}
	 */
	private void releaseUsbComm(SwingSensorUsb usbComm) {
		// Only the timeout restore needs a non-null comm. releaseComm is called either way.
		if(usbComm!=null) {
			usbComm.restoreReadTimeout();
		}
		releaseComm(usbComm);
	}
}
