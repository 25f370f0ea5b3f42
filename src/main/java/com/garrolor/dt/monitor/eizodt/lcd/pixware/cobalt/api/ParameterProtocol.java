package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PacketPayload;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PixwareMonitor;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Implementation of the Protocol to read and write the parameters. Protocol is vendor specific.
 *
 */
public class ParameterProtocol extends AbstractPixwareProtocol {

	/**
	 * Available commands to set and get the parameters.
	 *
	 */
	enum ParameterCommand {

		/**
		 * Decrement the value of the parameter.
		 */
		DEC((byte) 0x03),
		/**
		 * Get the descriptor of the parameter.
		 */
		DESCRIPTOR((byte) 0x04),
		/**
		 * Get the value of the parameter.
		 */
		GET((byte) 0x01),
		/**
		 * Increment the value of the parameter.
		 */
		INC((byte) 0x02),
		/**
		 * Set the value of the parameter.
		 */
		SET((byte) 0x00);

		/**
		 * Wire code sent at payload byte 2. The declaration order differs from the codes, so
		 * ordinal() cannot stand in for this value.
		 */
		private final byte byteValue;

		private ParameterCommand(byte byteValue) {
			this.byteValue = byteValue;
		}

		public byte getByteValue() {
			return byteValue;
		}
	}

	/**
	 * Sent at TARGET_POSITION. Requests built in this class always target MAIN.
	 */
	private enum TargetWindow {
		MAIN((byte) 0), PIP((byte) 1);

		private final byte byteValue;

		private TargetWindow(byte byteValue) {
			this.byteValue = byteValue;
		}

		public byte getByteValue() {
			return byteValue;
		}
	}

	/**
	 * Fixed 12-byte request laid out as number (2), command (1), target window (1), value (2), min
	 * (2), max (2) and increment (2). The position constants give offsets into this layout, and
	 * descriptor answers are decoded with the same offsets.
	 */
	static final class ParameterPayload implements PacketPayload {

		private static final int SIZE = 12;

		public static final int TARGET_POSITION = 3;

		public static final int VALUE_POSITION = 4;

		public static final int MIN_POSITION = 6;

		public static final int MAX_POSITION = 8;

		public static final int INC_POSITION = 10;

		private final ParameterCommand parameterCommand;

		private final int parameterNumber;

		private final byte[] parameterValue;

		private final short inc;

		private final short max;

		private final short min;

		private final TargetWindow targetWindow;

		private ParameterPayload(int parameterNumber, ParameterCommand parameterCommand, TargetWindow targetWindow,
				byte[] parameterValue, short min, short max, short inc) {
			// The value field is two bytes wide. Any other length would shift min, max and
			// increment out of place.
			Verify.arrayLength("parameterValue", parameterValue, 2, IllegalArgumentException.class);
			this.parameterNumber = parameterNumber;
			this.parameterCommand = parameterCommand;
			this.targetWindow = targetWindow;
			this.parameterValue = parameterValue;
			this.min = min;
			this.max = max;
			this.inc = inc;
		}

		private ParameterPayload(int parameterNumber, ParameterCommand parameterCommand, byte[] parameterValue) {
			// Min, max and increment are sent as zero, and the main window is targeted.
			this(parameterNumber, parameterCommand, TargetWindow.MAIN, parameterValue, (short) 0, (short) 0, (short) 0);
		}

		@Override
		public final int getAnswerPayloadLength() {
			// Value commands are answered with the 2-byte value. A descriptor is answered with a
			// full 12-byte payload.
			switch (getParameterCommand()) {
			case DEC:
			case GET:
			case INC:
			case SET:
				return 2;
			case DESCRIPTOR:
				return 12;
				default:
				throw new IllegalStateException("Illegal parameter command " + getParameterCommand());
			}
		}

		@Override
		public final int getBaseSize() {
			return SIZE;
		}

		@Override
		public final int getDataSize() {
			return 0;
		}

		public final ParameterCommand getParameterCommand() {
			return parameterCommand;
		}

		@Override
		public final int getSize() {
			return SIZE;
		}

		@Override
		public final PayloadType getType() {
			return CobaltPayloadType.PARAMETER;
		}

		@Override
		public final boolean isBusAddressContainedInAnswerHeader() {
			return false;
		}

		@Override
		public final boolean isProtocolHeaderContainedInAnswer() {
			// Only descriptor answers carry the protocol header.
			switch (getParameterCommand()) {
			case DESCRIPTOR:
				return true;

			default:
				return false;
			}
		}

		@Override
		public final byte[] readAnswer(byte[] answer) {
			return answer;
		}

		@Override
		public final byte[] toByteArray() {
			return null;
		}

		@Override
		public final void toByteArray(ByteBuffer buffer) {
			// The cast keeps only the low 16 bits, so parameter 0x10005 goes out as 0x0005. The
			// write order must match the position constants.
			buffer.putShort((short) parameterNumber);
			buffer.put(getParameterCommand().getByteValue());
			buffer.put(getTargetWindow().getByteValue());
			buffer.put(parameterValue);
			buffer.putShort(min);
			buffer.putShort(max);
			buffer.putShort(inc);
		}

		private TargetWindow getTargetWindow() {
			return targetWindow;
		}
	}

	/**
	 * Initializes a new instance of the {@link ParameterProtocol} class with the given parent monitor.
	 *
	 * @param monitor
	 *            Parent monitor this protocol is attached to.
	 */
	public ParameterProtocol(PixwareMonitor monitor) {
		super(monitor);
	}

	/**
	 * Reads the value of the parameter living under the given parameter number, using the given parameter command.
	 *
	 * @param parameterNumber
	 *            The parameter number of the parameter to read.
	 * @param parameterCommand
	 *            The parameter command to use for the read.
	 * @param progressListeners
	 *            Listeners to receive progress information. May be <code>null</code>.
	 * @return The read payload of the answer.
	 * @throws ResourceException
	 *             Thrown if the process fails.
	 */
	public final byte[] read(final int parameterNumber, final ParameterCommand parameterCommand,
			ProgressListener... progressListeners) throws ResourceException {
		// A zero value is sent because every payload needs its two value bytes. The timeout is
		// passed as null.
		return super.sendCommand(new ParameterPayload(parameterNumber, parameterCommand, new byte[2]), null);
	}

	@Override
	public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
		return read(register.getNumber().intValue(), ParameterCommand.GET, progressListeners);
	}

	/**
	 * Write the given parameter under the given parameter number, using the given parameter command.
	 *
	 * @param parameterNumber
	 *            The parameter number of the parameter to write.
	 * @param parameterCommand
	 *            The parameter command to use for the write.
	 * @param data
	 *            The value to write.
	 * @param readTimeout
	 *            The read timeout to use for the answer.
	 * @throws ResourceException
	 *             Thrown if the parameter could not be set or the answer was not valid.
	 */
	public final void write(final int parameterNumber, final ParameterCommand parameterCommand, final byte[] data,
			final Integer readTimeout) throws ResourceException {
		final byte[] answer = super
				.sendCommand(new ParameterPayload(parameterNumber, parameterCommand, data), readTimeout);
		// Any answer other than a 2-byte echo counts as a failed write.
		if (answer.length != 2) {
			throw new ResourceException("Display returned " + StringHelper.toHexString(answer)
					+ " when to writing to register!");
		}
		// A differing echo is only logged, so the call still returns normally.
		if (!Arrays.equals(data, answer)) {
			LogHelper.error(this, "Wanted to write %s, but got %s!", StringHelper.toHexString(data),
					StringHelper.toHexString(answer));
		}
	}

	@Override
	public final void write(Register<?> register, byte[] data) throws ResourceException {
		try {
			write(register.getNumber().intValue(), ParameterCommand.SET, data, register.getReadTimeout());
		} catch (ResourceException e) {
			// Logs which register failed, then rethrows so the caller still sees the error.
			LogHelper.error(this, "Error when writing to register " + register);
			throw e;
		}
	}

}
