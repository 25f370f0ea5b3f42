package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PacketPayload;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class is providing communication to change system variables for a
 * Pixware monitor.
 * 
 */
public class SystemVariableProtocol extends AbstractPixwareProtocol {

	/**
	 * This enum is defining all type values for a SystemVariablePayload.
	 */
	private enum SystemVariableAction {
		/**
		 * The action code is written as the first byte of every request.
		 */
		CLEAR((byte) 0x03),
		GET((byte) 0x01),
		SET((byte) 0x02),
		TOGGLE((byte) 0x04);

		private final byte value;

		SystemVariableAction(final byte value) {
			this.value = value;
		}

		/**
		 * Getter for the value of this enum.
		 * 
		 * @return The value of this enum.
		 */
		public byte getValue() {
			return value;
		}
	}

	/**
	 * This class represents a payload for communication with a system
	 * variable.
	 */
	private static class SystemVariablePayload implements PacketPayload {

		/**
		 * The default size of this payload.
		 */
		public static final int SIZE = 6;
		private final SystemVariableAction action;
		private final byte[] data;
		private final int number;

		/**
		 * Constructor initializing this system variable payload for reading
		 * the data.
		 * 
		 * @param number
		 *            The number of the corresponding system variable.
		 */
		public SystemVariablePayload(final int number) {
			// A read sends 0xFF 0xFF as placeholder value bytes so that the request keeps the same
			// 6-byte layout as a write.
			this(number, new byte[] { (byte) 0xFF, (byte) 0xFF }, SystemVariableAction.GET);
		}

		/**
		 * Constructor initializing this system variable payload for writing
		 * (setting) the data.
		 * 
		 * @param number
		 *            The number of the corresponding system variable.
		 * @param data
		 *            The data to be set.
		 */
		public SystemVariablePayload(final int number, final byte[] data) {
			// The size is always reported as SIZE, so data must be exactly 2 bytes for the request
			// to match it.
			this(number, data, SystemVariableAction.SET);
		}

		/**
		 * Private constructor used to initialize the data of this system
		 * variable payload.
		 * 
		 * @param number
		 *            The number of the corresponding system variable.
		 * @param data
		 *            The data to be set.
		 * @param action
		 *            The action to be performed.
		 */
		private SystemVariablePayload(
				final int number,
				final byte[] data,
				final SystemVariableAction action) {

			this.number = number;
			this.data = data;
			this.action = action;
		}

		@Override
		public int getAnswerPayloadLength() {
			// The answer is expected to echo the 6-byte request layout, because the data size is
			// always 0.
			return getBaseSize()
					+ getDataSize();
		}

		@Override
		public int getBaseSize() {
			return SIZE;
		}

		@Override
		public int getDataSize() {
			return 0;
		}

		@Override
		public int getSize() {
			return getBaseSize()
					+ getDataSize();
		}

		@Override
		public PayloadType getType() {
			return Sdk2PayloadType.VARIABLE;
		}

		@Override
		public final boolean isBusAddressContainedInAnswerHeader() {
			return true;
		}

		@Override
		public final boolean isProtocolHeaderContainedInAnswer() {
			return true;
		}

		@Override
		public final byte[] readAnswer(final byte[] answer) {

			// An empty answer is returned unchanged and nothing is logged.
			if (answer.length == 0) {
				return answer;
			}

			// A wrong length is only logged. Fewer than 4 bytes makes the copy below throw, and 4
			// or 5 bytes are padded with zeros.
			if (answer.length != getSize()) {
				LogHelper.error(this, "Data seems to have the wrong count.");
			}

			// the two value bytes follow action, sign and variable number
			return Arrays.copyOfRange(answer, 4, 6);
		}

		@Override
		public final byte[] toByteArray() {
			return null;
		}

		@Override
		public void toByteArray(final ByteBuffer buffer) {
			// Request layout is action, a constant 1, the 16-bit number, then the data bytes.
			buffer.put(action.getValue());
			buffer.put((byte) 1);
			// Only the low 16 bits of the number are sent, so 65536 goes out as 0.
			buffer.putShort((short) number);
			buffer.put(data);
		}
	}

	/**
	 * Constructor initializing this communication protocol.
	 * 
	 * @param monitor
	 *            The corresponding monitor.
	 */
	public SystemVariableProtocol(final AbstractPixwareSdk2Monitor monitor) {
		super(monitor);
	}

	@Override
	public final byte[] read(final Register<?> register, final ProgressListener... progressListeners)
			throws ResourceException {

		// Register reads apply the number shift from getChangedRegisterNumber.
		final SystemVariablePayload payload = new SystemVariablePayload(
				getChangedRegisterNumber(register.getNumber().intValue()));

		return super.sendCommand(payload, register.getReadTimeout());
	}

	/**
	 * This method is reading data from a given system variable number on
	 * this monitor.
	 * 
	 * @param variableNumber
	 *            The number of the system variable to be read.
	 * @return The data of the system variable currently set.
	 * @throws ResourceException
	 *             Will be thrown if communication fails.
	 */
	public final byte[] readSystemVariable(final int variableNumber)
			throws ResourceException {

		// The variable number is used without the shift. The short cast leaves the sent bits
		// unchanged: 40000 becomes -25536, which has the same low 16 bits.
		final SystemVariablePayload payload = new SystemVariablePayload(
				(short) variableNumber);

		return super.sendCommand(payload, null);

	}

	@Override
	public final void write(final Register<?> register, final byte[] data)
			throws ResourceException {

		final SystemVariablePayload payload = new SystemVariablePayload(
				getChangedRegisterNumber(register.getNumber().intValue()), data);

		super.sendCommand(payload, register.getReadTimeout());
	}

	/**
	 * Numbers from 40 on are shifted by the count of available primary video
	 * sources.
	 */
	private int getChangedRegisterNumber(final int number)
			throws ResourceException {

		int correctedNumber;

		// Numbers below 40 pass through. With 3 primary video sources, 41 becomes 44 and 39 stays
		// 39. The source count is read again on every call.
		if (number < 40) {
			correctedNumber = number;
		} else {
			correctedNumber = number + getPixwareMonitor()
					.getAvailablePrimaryVideoSources().size();
		}

		return correctedNumber;
	}
}
