package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.comm.usb.AbstractUsbPort;
import com.garrolor.dt.comm.usb.AbstractUsbPortPeer;
import com.garrolor.dt.comm.usb.UsbPortPeerSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.serialnumber.SerialNumberHx;
import com.garrolor.dt.commons.verifier.CheckedOutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Collection;
import java.util.Collections;

/**
 * USB port whose every transfer is wrapped in two-byte feature-report handshakes. Which optional
 * steps run is decided by the HiResUsbFeatureCommands of the setting.
 */
public class HiResUsb extends AbstractUsbPort {
	private static final byte ACK = 0x06;
	private static final int HIRES_PRODUCTID = 0x0044;
	private static final int HIRES_VENDORID = 0x0681;
	private static final byte NUM_FEATURE_REPORT_BYTES = 2;
	private static final int READ_TIMEOUT = 1000;
	private static final int READ_TIMEOUT_SHORT = 100;
	private static final byte WITHOUT_REPORT_ID = 0x00;

	/**
	 * Byte count armed by prepareReading. doRead compares it with the buffer length and always
	 * resets it to 0 afterwards.
	 */
	private int numberOfBytesPreparedForRead;

	public static enum FeatureJob {
		FEATURE_CMD_IDLE((byte) 0x00),
		FEATURE_CMD_RETN_NUM_BYTES_IN_MEAS_JOB_BUFFER((byte) 0x09),
		FEATURE_CMD_RETN_NUM_BYTES_IN_TRANSM_BUFFER((byte) 0x01),
		FEATURE_CMD_START_RETN_DATA((byte) 0x07),
		FEATURE_EXECUTING_JOB((byte) 0x06),
		FEATURE_JOB_ACCEPTED((byte) 0x05),
		FEATURE_JOB_TRANSMISSION((byte) 0x03),
		FEATURE_MEAS_TRANSM((byte) 0x0B),
		FEATURE_RETURNING_DATA((byte) 0x08),
		FEATURE_TRANSM_LAST_BLOCK((byte) 0x10),
		FEATURE_TRANSM_TO_MEAS((byte) 0x0D);

		private final byte id;

		FeatureJob(byte id) {
			this.id = id;
		}

		public byte getID() {
			return id;
		}
	}

	/**
	 * initializes a new object
	 */
	public HiResUsb(HiResUsbSetting usbSetting) {
		super(usbSetting);
	}

	/**
	 * Enumerates with a throwaway setting that uses the monitor command set. A communication
	 * failure or an unsupported OS yields an empty list.
	 */
	public static Collection<String> findHiResSerialNumbers() {
		HiResUsbSetting dummyHiResUsbSetting = new HiResUsbSetting("unneededDummySerialNumber");
		try {
			dummyHiResUsbSetting.setUsbFeatureCommandsClass(HiResUsbFeatureCommandsMonitor.class);
			return findAllSerialNumbers(dummyHiResUsbSetting);
		} catch (ResourceException exception) {
			LogHelper.debug(HiResUsb.class, exception, "communication failed with UsbPort");
		} catch (UnsupportedOSTypeException exception) {
			LogHelper.info(
				HiResUsb.class,
				exception,
				new StringBuilder("HiResUsb.findHiResSerialNumbers does not support OSType ")
					.append(OSType.detect())
					.append("!")
					.toString());
		}
		return Collections.emptyList();
	}

	private int getAvailableByteCount() throws ResourceException {
		return setGetFeatureReport(FeatureJob.FEATURE_CMD_RETN_NUM_BYTES_IN_TRANSM_BUFFER.getID(),
			WITHOUT_REPORT_ID);
	}

	/**
	 * tests the current device to match the desired type
	 *
	 * @return true, if the desired type matches
	 * @throws ResourceException
	 */
	@Override
	protected final boolean isDesiredDeviceType() throws ResourceException {
		// The check runs only with assertions enabled; without them every device is accepted here.
		assert isDesiredDeviceTypeSetting(((AbstractUsbPortPeer) getPeer()).getResourceSetting());
		return true;
	}

	@Override
	protected final boolean isDesiredDeviceTypeSetting(UsbPortPeerSetting setting) {
		// Only the exact vendor and product id pair matches.
		if (HIRES_VENDORID == setting.getVendorId() && HIRES_PRODUCTID == setting.getProductId()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * opens an USB device to transfer message blocks
	 *
	 * @throws ResourceException
	 */
	@Override
	protected final void doOpen() throws ResourceException {
	}

	/**
	 * reads a data block from the USB device
	 * <p > todo the close behavior should be possible to configure; transport layer exception should close the
	 * connection at all be thrown; functional errors should not close a connection. Even if it is only to avoid traffic
	 * </p>
	 *
	 * @return number of bytes that could be read
	 * @throws ResourceException
	 */
	@Override
	protected final int doRead(byte[] data) throws ResourceException {
		try {
			// A pending prepared read must match the requested length. Otherwise pending IO is
			// cancelled and the read below arms each block itself.
			if (getNumberOfBytesPreparedForRead() > 0) {
				if (getNumberOfBytesPreparedForRead() != data.length) {
					LogHelper.warn(this, "write reply was not read");
					getPeer().cancelIo();
				} else {
					// Command sets that prepare transmission fetch the reply blockwise without
					// re-arming. Others take the armed reply in one async read.
					if (getHiResUsbSetting().getUsbFeatureCommands().needToPrepareTransmission()) {
						return readData(data, false);
					} else {
						readAsyncWithRetry(data, getReadTimeout());
						return data.length;
					}
				}
			}
			return readData(data, true);
		} catch (ResourceException eComm) {
			LogHelper.debug(this, eComm, "read failed; close com");
			try {
				close();
			} catch (ResourceException e) {
				LogHelper.debug(this, e, "read failed; close com");
			}
			throw eComm;
		} finally {
			// Reset on every outcome so a stale count never matches a later read.
			setNumberOfBytesPreparedForReading(0);
		}
	}

	/**
	 * writes a message block to the USB device
	 *
	 * @return number of bytes that could be written
	 * @throws ResourceException
	 */
	@Override
	protected final int doWrite(byte[] data) throws ResourceException {
		try {
			// Arms a one-byte read, so a following doRead with a one-byte buffer takes the single
			// async read path.
			if (getHiResUsbSetting().getUsbFeatureCommands().needToPrepareReading()) {
				prepareReading(1);
			}
			// Order: announce the length, send the data, optionally query the measurement buffer,
			// then start execution. The length is cast to byte, e.g. 300 becomes 44.
			setGetFeatureReport(getHiResUsbSetting().getUsbFeatureCommands().getStartJobTransmissionCommand(),
				(byte) data.length);
			int numberOfWrittenBytes = super.writeAsync(data, 5000);
			if (getHiResUsbSetting().getUsbFeatureCommands().needToPrepareTransmission()) {
				// The returned count is ignored; a missing ACK still aborts the write.
				setGetFeatureReport(FeatureJob.FEATURE_CMD_RETN_NUM_BYTES_IN_MEAS_JOB_BUFFER.getID(),
					WITHOUT_REPORT_ID);
			}
			setGetFeatureReport(getHiResUsbSetting().getUsbFeatureCommands().getStartExecutingCommand(),
				(byte) data.length);
			return numberOfWrittenBytes;
		} catch (ResourceException eComm) {
			LogHelper.debug(this, eComm, "write failed, close com");
			try {
				close();
			} catch (ResourceException e) {
				LogHelper.debug(this, e, "close failed");
			}
			throw eComm;
		}
	}

	protected final HiResUsbSetting getHiResUsbSetting() {
		return (HiResUsbSetting) super.getResourceSetting();
	}

	protected final void prepareReading(int numberOfBytesToRead) throws ResourceException {
		super.doPrepareReading(numberOfBytesToRead);
		setNumberOfBytesPreparedForReading(numberOfBytesToRead);
	}

	/**
	 * The first attempt uses the short or the given timeout. On failure, up to five retries each
	 * pause 10 ms, re-arm, request the last block again and use READ_TIMEOUT. The fifth failure
	 * propagates.
	 */
	protected final void readAsyncWithRetry(byte[] data, long timeout) throws ResourceException {
		try {
			long timeoutToUse;
			if (getHiResUsbSetting().getUsbFeatureCommands().isAbleToUseShortWaitTime()) {
				timeoutToUse = READ_TIMEOUT_SHORT;
			} else {
				timeoutToUse = timeout;
			}
			super.readAsync(data, timeoutToUse);
		} catch (ResourceException e) {
			long timeoutToUse;
			if (getHiResUsbSetting().getUsbFeatureCommands().isAbleToUseShortWaitTime()) {
				timeoutToUse = READ_TIMEOUT_SHORT;
			} else {
				timeoutToUse = READ_TIMEOUT;
			}
			// retry up to five times: prepare the read again and re-request the last block
			for (int i = 1; i < 6; i++) {
				try {
					ThreadHelper.uninterruptableSleep(10);
					prepareReading(data.length);
					setGetFeatureReport(FeatureJob.FEATURE_TRANSM_LAST_BLOCK.getID(), (byte) data.length);
					super.readAsync(data, timeoutToUse);
					return;
				} catch (ResourceException e1) {
					if (i == 5) {
						throw e1;
					}
				}
			}
		}
	}

	/**
	 * Read USB Port name form USB serial Port Number.
	 * <p>
	 * HI-RES USB-Port serial port name is the serial number in hexadecimal notation.
	 * We need to conver the usb serial number to corresponding serial port name. <br>
	 * <hr>
	 * The first to chars of the hex serial represent the year, the following the month followed by the index.
	 * </p>
	 *
	 * @return port name of the HI-RES image processor
	 */
	@Override
	protected final String readPortName() throws ResourceException {
		String number = getPeer().getSerialNumber();
		Verify.notNull("USB serial number", number, ResourceException.class);
		SerialNumberHx numberHx = new SerialNumberHx();
		try {
			// get year an month index (0 based), format hex
			numberHx.setYearIndex(Integer.parseInt(number.substring(0, 2), 0x10) - 1);
			numberHx.setMonthIndex(Integer.parseInt(number.substring(2, 4), 0x10) - 1);
			numberHx.setNumber(Integer.parseInt(number.substring(4), 0x10));
			return numberHx.asString();
		} catch (NumberFormatException exception) {
			LogHelper.debug(this, exception, "error  the String number does not contain a parsable int");
		} catch (CheckedOutOfRangeException exception) {
			LogHelper.debug(this, exception, "error yearIndex is not between 0 and yearChars.length");
		}
		return number;
	}

	private int getNumberOfBytesPreparedForRead() {
		return numberOfBytesPreparedForRead;
	}

	private int readData(byte[] data, boolean prepareReading) throws ResourceException {
		// Blocks are one byte shorter than the input report. With a 65-byte report, 150 bytes
		// arrive as 64, 64 and 22.
		int bufferLength = getInputReportByteLength() - 1;
		int numberBytesAlreadyReceived = 0;
		int numberOfBytesLeftToReceive = data.length;
		while (numberOfBytesLeftToReceive > 0) {
			int numberOfBytesToReceiveNext;
			if (numberOfBytesLeftToReceive > bufferLength) {
				numberOfBytesToReceiveNext = bufferLength;
			} else {
				numberOfBytesToReceiveNext = numberOfBytesLeftToReceive;
			}
			// Throws unless the device reports the next block buffered within the read timeout.
			// Its count is one byte, so a whole reply above 255 bytes could never be awaited.
			waitForNumBytesInTransmitBuffer(numberOfBytesToReceiveNext, getReadTimeout());
			if (prepareReading) {
				prepareReading(numberOfBytesToReceiveNext);
			}
			setGetFeatureReport(HiResUsb.FeatureJob.FEATURE_CMD_START_RETN_DATA.getID(),
				(byte) numberOfBytesToReceiveNext);
			byte[] dataBlock = new byte[numberOfBytesToReceiveNext];
			readAsyncWithRetry(dataBlock, READ_TIMEOUT);
			System.arraycopy(
				dataBlock,
				0,
				data,
				numberBytesAlreadyReceived,
				numberOfBytesToReceiveNext);
			numberBytesAlreadyReceived = numberBytesAlreadyReceived + numberOfBytesToReceiveNext;
			numberOfBytesLeftToReceive = numberOfBytesLeftToReceive - numberOfBytesToReceiveNext;
		}
		return numberBytesAlreadyReceived;
	}

	/**
	 * Sends {job, data} without a report id and reads two bytes back. The first must be ACK or a
	 * ResourceException is thrown. The second is returned unsigned, e.g. 0xC8 gives 200.
	 */
	private int setGetFeatureReport(byte job, byte data) throws ResourceException {
		byte[] reportSet = { job, data };
		setFeatureReport(WITHOUT_REPORT_ID, reportSet.length, reportSet);
		byte[] reportGet = getFeatureReport(WITHOUT_REPORT_ID, NUM_FEATURE_REPORT_BYTES);
		if (reportGet[0] != ACK) {
			throw new ResourceException("no ack read");
		}
		return reportGet[1] & 0xFF;
	}

	private void setNumberOfBytesPreparedForReading(int numberOfBytesPreparedForRead) {
		this.numberOfBytesPreparedForRead = numberOfBytesPreparedForRead;
	}

	/**
	 * Polls every 10 ms and always polls at least once, even with a zero timeout.
	 */
	private void waitForNumBytesInTransmitBuffer(int numberOfBytes, long timeout) throws ResourceException {
		long endTime = System.currentTimeMillis() + timeout;
		do {
			if (getAvailableByteCount() >= numberOfBytes) {
				return;
			}
			ThreadHelper.uninterruptableSleep(10);
		} while (System.currentTimeMillis() < endTime);
		throw new ResourceException(String.format("Data not available after %dms", timeout));
	}
}
