package com.garrolor.dt.mdev.minolta.ls100;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.api.AbstractMeasurementDevice;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Listen-only driver: it never writes to the meter. It reads one 11-byte record (4 setting bytes,
 * 6 ASCII data bytes, a carriage return) and rejects any record whose settings it cannot use.
 */
public class LS100 extends AbstractMeasurementDevice {
	/**
	 * Creates a new {@link LS100} instance with a specified {@link LS100Setting}.
	 * 
	 * @param deviceSetting
	 *            the settings.
	 */
	public LS100(LS100Setting deviceSetting) {
		super(deviceSetting);
	}

	@Override
	public final String getDeviceType() {
		return "LS 100";
	}

	@Override
	public final String getManufacturer() {
		return "Minolta";
	}

	@Override
	public final MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.LS100_V1;
	}

	@Override
	public final String getSerialNumberString() {
		// No serial number is read from the meter, so callers always get an empty string.
		return "";
	}

	@Override
	public final boolean isColorDevice() {
		return false;
	}

	@Override
	public final boolean isZeroCalibrationSupported() {
		return true;
	}

	@Override
	public final LuminanceValue measure() throws ResourceException {
		final Comm comm = leaseComm();
		try {
			final byte[] answer;
			try {
				// The record layout below needs all 11 bytes. A shorter array makes the index
				// access throw ArrayIndexOutOfBoundsException.
				answer = comm.read(11);
			} finally {
				releaseComm(comm);
			}
			final byte[] modeResponse = { answer[0], answer[1], answer[2], answer[3] };
			final byte[] data = { answer[4], answer[5], answer[6], answer[7], answer[8], answer[9] };
			final byte cr = answer[10];

			// read setting and know the unit that was measured:
			readSettings(modeResponse);
			// A last byte other than CR (13) means the record is out of step. It throws before any
			// parsing.
			readCR(cr);
			return new LuminanceValue(parseData(data));
		} finally {
			releaseComm(comm);
		}
	}

	@Override
	public final void resetDevice() {

	}

	@Override
	public final void setDistanceMode(final DistanceMode distanceMode) {
		LogHelper.info(this, "LS100#setDistanceMode is not supported!");
	}

	@Override
	protected final boolean doCheckConnection() {
		try {
			// A full measurement is the only probe. Any ResourceException, including a rejected
			// mode, reports the device as not connected.
			measure();
			return true;
		} catch (final ResourceException ignored) {
			// do nothing
		}
		return false;
	}

	@Override
	protected final Collection<DistanceMode> doGetSupportedDistanceModes() {
		final Set<DistanceMode> modes = new HashSet<>();
		// SURFACE is the only mode offered, and setDistanceMode only logs.
		modes.add(DistanceMode.SURFACE);
		return modes;
	}

	@Override
	protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
		return Arrays.asList(MonitorTechnology.values());
	}

	/**
	 * Parses the six ASCII data bytes of the answer as a decimal value.
	 * 
	 * @param data
	 *            byte
	 * @return double
	 */
	private double parseData(byte[] data) {
		// Double.valueOf trims surrounding whitespace, so " 12.34" gives 12.34. Non-numeric text
		// throws the unchecked NumberFormatException, not ResourceException.
		final String string = new String(data);
		final double value = Double.valueOf(string);
		return value;
	}

	/**
	 * @param cr
	 *            the terminating carriage return byte
	 * @throws ResourceException
	 *             ResourceException
	 */
	private void readCR(final byte cr) throws ResourceException {
		if (cr != 13) {
			throw new ResourceException("unexpectedValuesReceived");
		}

	}

	/**
	 * Checks the four setting bytes of the answer.
	 * 
	 * @param modeResponse
	 *            byte[]
	 * @throws ResourceException
	 *             ResourceException
	 */
	private void readSettings(final byte[] modeResponse) throws ResourceException {

		// Continuous ('C') or peak ('P') measurement
		switch (modeResponse[0]) {
		// Only continuous mode ('C') passes.
		case 67: {
			break;
		}
		case 80: {
			throw new ResourceException("LS-100 Luminance Meter is running in peak level measurement mode that is not supported.\nPlease switch to continuous mode.");
		}
		default:
			throw new ResourceException("Unexpected Data received from LS-100 Luminance Meter.");
		}

		// Candela ('c'), percentual ('%') or footlambert ('f')
		switch (modeResponse[1]) {
		case 99: {
			break;
		}
		case 37: {
			throw new ResourceException("LS-100 Luminance Meter is running in procentual measurement mode that is not supported.\nPlease switch to absolute measurement mode.");
		}
		case 102: {
			throw new ResourceException("LS-100 Luminance Meter delivers footlambert units.\nPlease switch to candela measurement mode.");
		}
		default:
			throw new ResourceException("Unexpected Data received from LS-100 Luminance Meter.");
		}

		// 'L' or 'P' are accepted, ' ' means percentual, 'T' and 'k' color correction
		switch (modeResponse[2]) {
		// Both 'L' and 'P' are accepted as they are.
		case 76:
		case 80: {
			break;
		}
		case 32: {
			throw new ResourceException("LS-100 Luminance Meter is running in procentual measurement mode that is not supported.\nPlease switch to absolute measurement mode.");
		}
		case 84:
		case 107: {
			throw new ResourceException("LS-100 Luminance Meter is running in color correction mode that is not supported.\nPlease turn it off.");
		}
		default:
			throw new ResourceException("Unexpected Data received from LS-100 Luminance Meter.");
		}

		// only 'H' or 'M' are accepted
		switch (modeResponse[3]) {
		case 72:
		case 77: {
			break;
		}
		default:
			throw new ResourceException("Unexpected Data received from LS-100 Luminance Meter.");
		}
	}

}
