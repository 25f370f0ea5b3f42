/*
 * Sends monitor events as write-only commands: writing to a register sends an event whose number
 * is the register number, while reading only logs an error and returns an empty array. Each event
 * travels as a 6-byte payload with no answer data, so sendCommand only checks the return code.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.Sdk2PayloadType;

import java.nio.ByteBuffer;

public class EventProtocol extends AbstractPixwareProtocol {

	private static class EventPacketPayload implements PacketPayload {

		private final int number;
		private final int parameters;

		public EventPacketPayload(final int number) {
			this(number, 0);
		}

		public EventPacketPayload(final int number, final int parameters) {
			this.number = number;
			this.parameters = parameters;
		}

		@Override
		public final int getAnswerPayloadLength() {
			return 0;
		}

		@Override
		public final int getBaseSize() {
			return this.getSize();
		}

		@Override
		public final int getDataSize() {
			return 0;
		}

		@Override
		public final int getSize() {
			return 6;
		}

		@Override
		public final PayloadType getType() {
			return Sdk2PayloadType.EVENT;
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
			if (answer.length > 0) {
				LogHelper.error(this, "No answer expected!");
			}

			return new byte[]{};
		}

		@Override
		public final byte[] toByteArray() {
			// Returning null makes CommPacket call toByteArray(ByteBuffer) instead.
			return null;
		}

		@Override
		public void toByteArray(final ByteBuffer buffer) {
			// The cast keeps only the low 16 bits of the number; the buffer is little-endian
			// because CommPacket sets the order before writing the payload.
			buffer.putShort((short) this.number);
			buffer.putInt(this.parameters);
		}
	}

	public EventProtocol(final PixwareMonitor monitor) {
		super(monitor);
	}

	@Override
	public final byte[] read(final Register<?> register, final ProgressListener... progressListeners) {
		LogHelper.error(this, "Events can't be read");
		return new byte[] {};
	}

	@Override
	public final void write(final Register<?> register, final byte[] data) throws ResourceException {
		assert data.length == 0;

		super.sendCommand(new EventPacketPayload(register.getNumber().intValue()), null);
	}
}
