package com.garrolor.dt.mdev.minolta.ls100;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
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
 * Driver that sends commands: "MES\r\n" to measure and "MDS,nn\r\n" to switch mode. A reply starts
 * with 5 status bytes (for example "OK00" plus one byte), which execCommand consumes.
 */
public class LS100TwoWay extends AbstractMeasurementDevice {

	/**
	 * Set after the automatic mode reset. processErrorCheckCodes throws on ER01 while this is set,
	 * and clears it on OK00.
	 */
	private boolean settingsChanged;

	/**
	 * Creates a new {@link LS100TwoWay} instance with a specified {@link LS100TwoWaySetting}.
	 * 
	 * @param deviceSetting
	 *            the settings.
	 */
	public LS100TwoWay(LS100TwoWaySetting deviceSetting) {
		super(deviceSetting);
	}

	@Override
	public final String getDeviceType() {
		return "LS 100 two way";
	}

	@Override
	public final String getManufacturer() {
		return "Minolta";
	}

	@Override
	public final MeasurementDeviceType getMeasurementDeviceType() {
		return MeasurementDeviceType.LS100_V2;
	}

	@Override
	public final String getSerialNumberString() {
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
		final String cmd = "MES\r\n";
		// 17 bytes in total. The 5 status bytes are read in execCommand, leaving 12: 4 setting
		// bytes, then 6 value bytes.
		final byte[] answer = execCommand(cmd.getBytes(), 17);
		// This may switch modes on the meter. The value parsed below still comes from this reply.
		readSettings(answer);
		final byte[] data = { answer[4], answer[5], answer[6], answer[7], answer[8], answer[9] };
		return new LuminanceValue(parseData(data));
	}

	@Override
	public final void resetDevice() {
		// nothing to do here
	}

	@Override
	public final void setDistanceMode(final DistanceMode distanceMode) {
		LogHelper.info(this, "LS100TwoWay#setDistanceMode is not supported!");
	}

	@Override
	protected final boolean doCheckConnection() {
		try {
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
		modes.add(DistanceMode.SURFACE);
		return modes;
	}

	@Override
	protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
		return Arrays.asList(MonitorTechnology.values());
	}

	private byte[] execCommand(final byte[] cmd, final int recvCount) throws ResourceException {
		final Comm comm = leaseComm();
		try {

			comm.write(cmd);
			// With tries = 3 the loop runs four times (i = 0 to 3). A ResourceException from a
			// read is rethrown only on the last pass; one raised after the status was read is
			// rethrown at once.
			final int tries = 3;
			if (recvCount > 0) {
				// Waits 250 ms after writing, before the first status read.
				ThreadHelper.uninterruptableSleep(250L);
				for (int i = 0; i <= tries; i++) {
					boolean statusRead = false;
					try {
						final byte[] answer = comm.read(5);
						statusRead = true;
						final String ec = new String(answer);
						if (ec.startsWith("OK00")) {
							break;
						}
						LogHelper.warn(getClass(), "ErrorCode is " + ec);
						// ER00 is only logged, and the status is read again. ER01 resets the modes
						// and resends the whole command. Any other code goes to
						// processErrorCheckCodes, which throws for the codes it knows.
						if (!ec.startsWith("ER00")) {
							if (ec.startsWith("ER01")) {
								setMeasurementSettingsOnError();
								// The resent command starts a fresh call, with its own pause and
								// four status reads.
								return execCommand(cmd, recvCount);
							} else {
								processErrorCheckCodes(answer);
							}
						}
					} catch (final ResourceException e) {
						if (i == tries || statusRead) {
							throw e;
						}

					}

				}
			}
			// Reads the reply after the 5 status bytes: 17 - 5 = 12 bytes for MES. A command
			// without a reply reads nothing.
			return (recvCount > 5) ? comm.read(recvCount - 5) : new byte[0];
		} finally {
			releaseComm(comm);
		}
	}

	/**
	 * Parses the six ASCII data bytes of the answer as a decimal value.
	 * 
	 * @param data
	 *            byte
	 * @return double
	 */
	private double parseData(byte[] data) {
		final String string = new String(data);
		final double value = Double.valueOf(string);
		return value;
	}

	/**
	 * Uses the first 4 status characters. Codes not listed here return without effect.
	 */
	private void processErrorCheckCodes(final byte[] data) throws ResourceException {
		final StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			stringBuilder.append((char) data[i]);
		}
		final String errorCode = stringBuilder.toString();
		if (errorCode.equals("OK00")) {
			settingsChanged = false;
			return;
		} else if (errorCode.equals("ER00")) {
			throw new ResourceException("Command Error");
		} else if (errorCode.equals("ER01")) {
			// A second ER01 after a reset throws, so the modes are reset at most once until OK00
			// clears the flag.
			if (settingsChanged) {
				throw new ResourceException("Setting Error");
			}

			setMeasurementSettingsOnError();
		} else if (errorCode.equals("ER11")) {
			throw new ResourceException("Memory Value Error");
		} else if (errorCode.equals("ER10")) {
			throw new ResourceException("Measuring range over");
		} else if (errorCode.equals("ER19")) {
			throw new ResourceException("Displayrange over");
		} else if (errorCode.equals("ER20")) {
			throw new ResourceException("EEPROM Error - The meter ist malfunctioning and needs to be repaired");
		} else if (errorCode.equals("ER30")) {
			throw new ResourceException("Battery Exhausted");
		}
	}

	/**
	 * Checks the four setting bytes of the answer and switches unsupported modes.
	 * 
	 * @param completeAnswer
	 *            byte[]
	 * @throws ResourceException
	 *             ResourceException
	 */
	private void readSettings(final byte[] completeAnswer) throws ResourceException {
		// completeAnswer needs at least 4 bytes here, and measure reads up to index 9.
		final byte[] settings = { completeAnswer[0], completeAnswer[1], completeAnswer[2], completeAnswer[3] };
		// Continuous ('C') or peak ('P') measurement
		switch (settings[0]) {
		case 67: {
			break;
		}
		case 80:
			// Unlike LS100, peak mode is switched to continuous on the meter instead of being
			// rejected.
			setMode(LS100Mode.CONT);
			break;

		default:
			throw new ResourceException("unexpectedValuesReceived");
		}

		// Candela ('c'), percentual ('%') or footlambert ('f')
		switch (settings[1]) {
		case 99: {
			break;
		}
		case 37:
			// Percent is switched to absolute. Footlambert is still rejected, because no mode
			// number in LS100Mode changes units.
			setMode(LS100Mode.ABS);
			break;
		case 102: {
			throw new ResourceException("LS-100 Luminance Meter delivers footlambert units.\nPlease switch to candela measurement mode.");
		}
		default:
			throw new ResourceException("unexpectedValuesReceived");
		}

		// 'L' or 'P' are accepted, anything else is switched to preset
		switch (settings[2]) {
		case 76:
		case 80: {
			break;
		}
		default:
			// Any other third byte, including ' ', 'T' and 'k', triggers a switch to preset rather
			// than an error.
			setMode(LS100Mode.PRESET);
			break;
		}

		// only 'H' or 'M' are accepted
		switch (settings[3]) {
		case 72:
		case 77: {
			break;
		}
		default:
			throw new ResourceException("unexpectedValuesReceived");
		}
	}

	private void setMeasurementSettingsOnError() throws ResourceException {
		// The modes are set as continuous, then preset, then absolute. The flag is set only if all
		// three calls return without throwing.
		setMode(LS100Mode.CONT);
		setMode(LS100Mode.PRESET);
		setMode(LS100Mode.ABS);
		settingsChanged = true;
	}

	private void setMode(final LS100Mode mode) throws ResourceException {
		final String cmd = "MDS," + mode.getModeNumber() + "\r\n";
		// recvCount 0 skips the status loop in execCommand.
		execCommand(cmd.getBytes(), 0);
	}

}
