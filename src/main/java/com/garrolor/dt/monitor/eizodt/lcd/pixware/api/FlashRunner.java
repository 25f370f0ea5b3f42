package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one XModem transfer of a binary image on an executor thread. It counts down the latch
 * before waiting for the device, and it stores a transfer error for the caller instead of throwing
 * it.
 */
class FlashRunner implements Runnable {

	private final byte[] binaryData;
	private final Comm comm;
	private ResourceException commException;
	private final FlashUpgradeController controller;
	private final CountDownLatch latch;
	private final ProgressListener[] progressListeners;

	public FlashRunner(final byte[] _binaryData, final Comm _comm, final FlashUpgradeController _controller, final CountDownLatch _latch, final ProgressListener... _progressListeners) {
		super();
		binaryData = _binaryData;
		comm = _comm;
		controller = _controller;
		latch = _latch;
		progressListeners = _progressListeners;
	}

	public ProgressListener[] getProgressListeners() {
		return progressListeners;
	}

	/**
	 * <p>
	 * Returns an instance of {@link ResourceException}, if the flash process
	 * finished with an error.
	 * </p>
	 * <p>
	 * This method will return <code>null</code> if
	 * {@link #run()} has not been executed
	 * or if the flash process was finished normally.
	 *
	 * @return The {@link ResourceException} if one was thrown during
	 *         the flash process or <code>null</code> it the process was 
	 *         successful.
	 */
	public final ResourceException getResourceException() {
		return commException;
	}

	/**
	 * Use this method to determine if the flashing was cancelled.
	 *
	 * @return <code>true</code> if the flashing was cancelled.
	 */
	public final boolean isCancelled() {
		if (getController() != null) {
			return getController().isCancelled();
		}
		return false;
	}

	@Override
	public final void run() {

		int blockSize = -1;

		// A short read timeout makes the wait loop below recheck cancellation often. The finally
		// block restores the timeout even when the loop returns on cancel.
		comm.setReadTimeout(100);
		try {
			//
			// tell the caller we are ready to flash
			//
			latch.countDown();

			//
			// wait for reset to start flashing with the right block size 
			//
			do {
				// Cancellation is only honoured while waiting for the device. Once blocks start
				// going out, cancel is switched off.
				if (isCancelled()) {
					return;
				}
				try {
					// An empty read or a byte other than the two block-size requests throws here.
					// That leaves blockSize at -1, so the loop keeps polling.
					blockSize = determineBlockSize();
				} catch (final ResourceException exc) {
					LogHelper.debug(this, "Waiting for reset...");
				}
			} while (blockSize == -1);

		} finally {
			comm.restoreReadTimeout();
		}

		//
		// transfer binary data
		//
		getController().setCancelAllowed(false);
		try {
			transferViaXModemProtocol(blockSize);
		} catch (final ResourceException exc) {
			// Transfer errors are kept rather than thrown, so the caller reads them through
			// getResourceException after the task ends.
			setResourceException(exc);
		}
	}

	/**
	 * Control bytes of the XModem exchange. CHECKSUM_ID selects 128-byte blocks and CHECKSUM_ID_1K
	 * selects 1024-byte blocks, as determineBlockSize shows.
	 */
	private enum ProtocolChar {
		ACK(0x06),
		CAN(0x18),
		CHECKSUM_ID(0x43),
		CHECKSUM_ID_1K(0x44),
		EOT(0x04),
		NAK(0x15),
		SOH(0x01),
		STX(0x02);

		private final byte value;

		private ProtocolChar(final int _value) {
			value = (byte) _value;
		}

		/**
		 * Returns null for any byte that is not one of these constants, so callers must handle
		 * null.
		 */
		public static final ProtocolChar fromValue(final byte _value) {
			for (final ProtocolChar val : ProtocolChar.values()) {
				if (val.getValue() == _value) {
					return val;
				}
			}
			return null;
		}

		public final byte getValue() {
			return value;
		}
	}

	/**
	 * Tries to determine the block size for the transfer
	 * process to use.
	 *
	 * @return Returns the determined block size: either 128 or 1024.
	 * @throws ResourceException Thrown if the block size cannot be determined
	 *             from the data that arrived from DeviceConnection.
	 */
	private int determineBlockSize() throws ResourceException {

		// Only one byte is read, so the loop runs at most once.
		final byte[] data = comm.read(1);
		for (final byte date : data) {

			final ProtocolChar protocolChar = ProtocolChar.fromValue(date);

			if (protocolChar != null) {
				switch (protocolChar) {
					case CHECKSUM_ID:
						return 128;
					case CHECKSUM_ID_1K:
						return 1024;
					default:
						break;
				}
			}
		}

		throw new ResourceException(String.format("Received unexpected ErrorCode"));
	}

	/**
	 * Gets the FlashUpgradeController that can be used for communication
	 * with the UI.
	 *
	 * @return The FlashUpgradeController to use to cooperate with the UI.
	 */
	private FlashUpgradeController getController() {
		return controller;
	}

	/**
	 * Reads <em>and returns</em> the available data from the
	 * DeviceConnection as string. If <code>_stopAfterFirstEOL</code> is
	 * true, the data will be read until the first occurrence of \r or \0 occur.
	 * 
	 * @param _stopAfterFirstEOL Controls whether to stop reading the data after
	 *            the End Of Line character occurs or not.
	 * @return A String containing the read Data. The String may be empty if
	 *         no data was available.
	 */
	private String readDataAsString(final boolean _stopAfterFirstEOL) {

		final StringBuilder result = new StringBuilder();

		byte[] tmpBuffer;
		try {
			do {
				tmpBuffer = comm.read(1);
				// Each byte becomes one char without charset decoding. When stopping at end of
				// line, reading ends on '\r' or '\0'; otherwise it ends only when read throws, for
				// example on timeout.
				result.append((char) tmpBuffer[0]);
			} while (!_stopAfterFirstEOL || (tmpBuffer[0] != '\r' && tmpBuffer[0] != '\0'));
		} catch (final ResourceException exc) {
			LogHelper.debug(this, exc, "Seems we've reached EOD!");
		}
		return trimString(result.toString());
	}

	private String readResponseString() {
		return readDataAsString(true);
	}

	private void setResourceException(final ResourceException _exc) {
		assert commException == null : "commException should only be set once!";

		commException = _exc;
	}

	/**
	 * Transfers the given binary data to the monitor via the XModem protocol.
	 *
	 * @throws ResourceException Thrown if the transfer fails or the monitor
	 *             does not acknowledge it.
	 */
	private void transferViaXModemProtocol(final int blocksize) throws ResourceException {

		final ProgressSupport progressSupport = new ProgressSupport(binaryData.length, getProgressListeners());
		progressSupport.progress(0, "Transferring data");

		int written = 0;
		int block = 0;
		// One buffer is reused for every block. It is zero-filled before each copy so the last
		// block is padded with zero bytes: 3000 bytes at 1024 gives 1024, 1024, then 952 data
		// bytes plus 72 zeros.
		final byte[] data = new byte[blocksize];
		ProtocolChar result = null;


		do {
			int retry = 0;
			boolean retryAfterException = true;

			// Block numbers start at 1 and go out as a single byte, so they wrap from 255 to 0.
			block++;
			final int numberToCopy = Math.min(binaryData.length - written, blocksize);
			Arrays.fill(data, (byte) 0);
			System.arraycopy(binaryData, written, data, 0, numberToCopy);

			do {
				try {
					result = transferXModemBlock(data, block);
					// ACK or CAN ends the resend loop. NAK or an unknown reply resends the same
					// block, and the retry count stops the loop after 40 attempts, whether the
					// replies were wrong or a send or read threw.
					if ((result == ProtocolChar.ACK) || (result == ProtocolChar.CAN) || (retry >= 40)) {
						retryAfterException = false;
					}
				} catch (final ResourceException e) {
					if (retry >= 40) {
						throw e;
					} else {
						retryAfterException = true;
					}
				}

				retry++;
			} while (retryAfterException);


			// CAN also leaves the resend loop but is reported here as a failure.
			if (ProtocolChar.ACK != result) {
				throw new ResourceException("The monitor didn't respond with ACK (returned " + ((result == null) ? "unknown result" : result) + ").");
			}

			progressSupport.increment(numberToCopy);

			written = written + numberToCopy;

			progressSupport.logMessage("Written %s of %s bytes", written, binaryData.length);

		} while (written < binaryData.length);


		// send "End of Transmission"
		int retry = 0;
		// End of transmission is sent up to 10 times until the monitor answers ACK. Any other
		// reply or a read error sends it again.
		ProtocolChar response = null;
		boolean retryAfterError;
		do {
			try {
				comm.write(ProtocolChar.EOT.getValue());
				response = ProtocolChar.fromValue(comm.read(1)[0]);
				if (response == ProtocolChar.ACK) {
					retryAfterError = false;
				} else {
					retryAfterError = true;
				}
			} catch (final ResourceException e) {
				retryAfterError = true;
			}

			retry++;
		} while (retryAfterError && (retry < 10));

		if (response != ProtocolChar.ACK) {
			throw new ResourceException("the monitor didn't respond with ACK");
		}

		// After the ACK, the monitor's text reply is read up to '\r' or '\0' and passed on with
		// the finish message.
		final String monitorResponse = readResponseString();

		LogHelper.debug(this, "Response: %s", monitorResponse);

		progressSupport.finish("Done", monitorResponse);
	}

	/**
	 * Transfers a block of data to Flasher via the XModem protocol.
	 *
	 * @param data The data to transfer to flasher.
	 * @return Returns the protocol character the flasher answered with, or
	 *         <code>null</code> if the answer is not a known one.
	 * @throws ResourceException Thrown if a non recoverable error occurs during
	 *             the transfer.
	 */
	private ProtocolChar transferXModemBlock(final byte[] data, final int block) throws ResourceException {

		// The packet is header, block number, its complement, data and a 2-byte CRC, so
		// data.length + 5 bytes: 133 for a 128-byte block.
		final ByteBuffer buffer = ByteBuffer.allocate(data.length + 5);
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		// build protocol package
		buffer.put((data.length == 1024) ? ProtocolChar.STX.getValue() : ProtocolChar.SOH.getValue());
		buffer.put((byte) block);
		// Block 1 is sent with complement 0xFE, which lets the receiver check the number.
		buffer.put((byte) ~block);
		buffer.put(data);
		// The buffer is little-endian, so reversing the bytes puts the CRC on the wire high byte
		// first.
		buffer.putShort(Short.reverseBytes(CRC.calcCRC16(data)));

		// send data to monitor
		comm.write(buffer.array());

		// receive answer from flasher
		byte result;
		boolean retry = true;
		int loop = 0;
		// Up to 21 single-byte reads are tried before the exception is passed on. The block itself
		// is not sent again here.
		do {
			try {
				result = comm.read(1)[0];
				retry = false;
				return ProtocolChar.fromValue(result);
			} catch (final ResourceException exc) {
				if (loop++ < 20) {
					retry = true;
				} else {
					throw exc;
				}
			}
		} while (retry);

		return null;
	}

	/**
	 * Removes all \n chars from string and go on.
	 *
	 * @param _string to work on.
	 * @return A trimmed string.
	 */
	private String trimString(final String _string) {
		String tmpString = _string;
		// Strings longer than 32768 chars are cut to their first 32767.
		if (_string.length() > 32768) {
			tmpString = tmpString.substring(0, 32767);
		}

		// sometimes we read \n alone or after \r so we remove all.
		tmpString = tmpString.replaceAll("\n", "");
		// Only non-overlapping pairs collapse, so "\r\r\r" becomes "\r\r".
		tmpString = tmpString.replaceAll("\r\r", "\r");

		return tmpString;
	}
}
