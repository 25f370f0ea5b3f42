/*
 * Sends Pixware commands to a monitor over a Comm channel and returns the decoded answer. A
 * subclass hands a PacketPayload to sendCommand, which wraps it in a CommPacket carrying the
 * monitor's bus address, writes it, and reads back a return code plus the expected answer bytes
 * inside performCommOperation. A NAK code, or a missing confirmation ACK when one is requested,
 * clears the channel and resends, for ten attempts in all before a ResourceException. Any other
 * code goes through checkReturnCode, which accepts PAK, ACK or PARAM and turns everything else
 * into a PixwareResourceException. The raw answer is then stripped of its header and decoded by
 * the payload itself.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Register;

import java.util.Arrays;

public abstract class AbstractPixwareProtocol extends AbstractMonitorProtocol {

	public static final byte RETURN_ACK = 0x06;
	public static final byte RETURN_ERR = 0x1C;
	public static final byte RETURN_MSG = 0x1F;
	public static final byte RETURN_NAK = 0x15;
	public static final byte RETURN_PAK = 0x1E;
	public static final byte RETURN_PARAM = 0x20;
	public static final byte RETURN_VAL = 0x1D;

	protected AbstractPixwareProtocol(final PixwareMonitor monitor) {
		super(monitor);
	}

	/**
	 * Not needed.
	 */
	@Override
	public final void prog(final Register<?> register) {
	}

	protected final PixwareMonitor getPixwareMonitor() {
		return (PixwareMonitor) this.getMonitor();
	}

	/**
	 * Shortcut for commands whose answer starts with the return code and that need no confirmation
	 * ACK.
	 */
	protected final byte[] sendCommand(final PacketPayload payload, final Integer extraReadTimeout) throws ResourceException {
		return this.sendCommand(payload, extraReadTimeout, false, false);
	}

	protected final byte[] sendCommand(final PacketPayload payload, final Integer extraReadTimeout, final boolean hasHeaderAtAnswer, final boolean sendConfirmation) throws ResourceException {
		final CommPacket packet = new CommPacket(payload, this.getPixwareMonitor().getBusAddress());

		final byte[] cmd = packet.toByteArray();

		final int maxRetry = 10;

		final byte[] rawAnswer = this.performCommOperation(extraReadTimeout, new CommOperation<byte[]>() {
			@Override
			public byte[] perform(final Comm comm) throws ResourceException {
				comm.setReadTimeout(extraReadTimeout);

				final int answerLength = packet.getExpectedAnswerLength();
				assert answerLength >= 0;

				try {
					for (int retry = 0; retry < maxRetry; retry++) {
						comm.write(cmd);

						if (sendConfirmation) {// read the confirmation ACK, retry if it is missing
							// The confirmation byte gets a fixed one-second timeout; the finally
							// block puts back the previous timeout even if the read throws.
							comm.setReadTimeout(1000);
							try {
								final byte confirmationCode = comm.read(1)[0];
								if (confirmationCode != AbstractPixwareProtocol.RETURN_ACK) {
									comm.clear();
									continue;
								}
							} finally {
								comm.restoreReadTimeout();
							}
						}

						byte[] answer = new byte[] {};

						byte returnCode;
						// Here the data comes before the return code: with answerLength 4 the read
						// takes 5 bytes, index 4 is the code and bytes 0 to 3 are kept.
						if (hasHeaderAtAnswer) {
							final byte[] answerWithReturnCode = comm.read(answerLength + 1);
							returnCode = answerWithReturnCode[answerWithReturnCode.length - 1];
							answer = Arrays.copyOf(answerWithReturnCode, answerLength);
						} else {
							// Otherwise the code comes first, and any data is read only after the
							// code has been accepted.
							returnCode = comm.read(1)[0];
						}

						if (returnCode != AbstractPixwareProtocol.RETURN_NAK || retry >= maxRetry) {
							AbstractPixwareProtocol.this.checkReturnCode(comm, returnCode, AbstractPixwareProtocol.RETURN_PAK,
									AbstractPixwareProtocol.RETURN_ACK, AbstractPixwareProtocol.RETURN_PARAM);
							if (retry > 0) {
								LogHelper.debug(this, "Command ok after %d retries", retry + 1);
							}

							assert answer != null;

							// An empty answer here means the data has not been read yet, which
							// happens only in the code-first case.
							if ((answerLength > 0) && (answer.length == 0)) {
								answer = comm.read(answerLength);
							}

							return answer;
						}

						// Discarding pending input keeps stale bytes from being taken as the reply
						// to the resent command.
						comm.clear();
					}

					throw new ResourceException("sendCommand() failed after " + maxRetry + " tries.");
				} finally {
					comm.restoreReadTimeout();
				}
			}
		});

		return packet.getAnswer(rawAnswer);
	}

	/**
	 * Check the return code received from the monitor and throw an Exception if
	 * it does not match any of the expected codes.
	 *
	 * @param comm
	 *            The open communication channel to the monitor.
	 * @param value
	 *            The return code received from the monitor.
	 * @param expectedCode
	 *            The return codes that are accepted.
	 * @throws ResourceException
	 *             If an unexpected return code is received.
	 */
	private void checkReturnCode(final Comm comm, final byte value, final byte... expectedCode) throws ResourceException {
		// first check the received value, then create an appropriate exception
		for (final byte exp : expectedCode) {
			if (value == exp) {
				return;
			}
		}

		// An ERR code is followed by two error bytes, which are read and put into the exception.
		if (value == AbstractPixwareProtocol.RETURN_ERR) {
			final byte[] errorCode = comm.read(2);
			throw new PixwareResourceException("An error occured when executing a command in the monitor.\nErrorcode is: " + ByteUtils.unsigned(errorCode[0]) + " " + ByteUtils.unsigned(errorCode[1]), value, errorCode);
		}
		throw new PixwareResourceException("The monitor didn't return the correct return code. Received code: " + value, value, null);
	}
}
