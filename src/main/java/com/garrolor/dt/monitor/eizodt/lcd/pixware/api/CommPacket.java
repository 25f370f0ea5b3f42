/*
 * Builds the byte frame for one Pixware command and strips the header from its reply. The frame is
 * a little-endian header (magic number, payload type, payload length, the bus address only when it
 * is nonzero, then a CRC-16 checksum) followed by the payload, so the header is 7 or 8 bytes.
 * toByteArray writes the payload first, behind space left for the header, then fills in the header
 * so the checksum can be computed. getExpectedAnswerLength and getAnswer use the same header size
 * to size and trim the reply.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.math.CRC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class CommPacket {

	/**
	 * Used for magic number: Identifier: 0xEFBE
	 */
	private static final short MAGIC_NUMBER = (short) 0xEFBE;

	private final PacketHeader header;

	private final PacketPayload payload;

	private static class PacketHeader {

		private final Byte busAddress;
		private final PacketPayload packetPayload;

		public PacketHeader(final PacketPayload payload, final Byte busAddress) {
			this.packetPayload = payload;
			this.busAddress = busAddress;
		}

		public final void fillByteArray(final ByteBuffer data) {
			if (data.capacity() < this.size()) {
				throw new IllegalArgumentException("data.length must be at least " + this.size() + ", but was " + data.capacity() + "!");
			}

			data.rewind();

			data.putShort(CommPacket.MAGIC_NUMBER);
			data.put(this.packetPayload.getType().getByteValue());
			data.putShort((short) this.packetPayload.getSize()); // Length
			if(this.busAddress != 0) 
				data.put(this.busAddress);

			// The mark sits at the checksum slot: the slot is zeroed, the CRC is computed on the
			// buffer, and reset returns there so the result overwrites the zeros.
			data.mark();
			data.putShort((short) 0x0000); // Checksum
			data.reset();
			data.putShort(CRC.calcCRC16(data));
		}

		public int size() {
			return this.size(true);
		}

		public int size(boolean busAddressIncluded) {
			// With bus address 5 the header is 2+1+2+1+2 = 8 bytes; with address 0 the address
			// byte is left out and it is 7.
			if (busAddressIncluded && this.busAddress != 0) {
				return 8;
			} else {
				return 7;
			}
		}
	}

	public CommPacket(final PacketPayload payload, final Byte busAddress) {
		this.header = new PacketHeader(payload, busAddress);
		this.payload = payload;
	}

	public final int getExpectedAnswerLength() {
		final PacketPayload data = this.getPayload();

		final int answerPayloadLength = data.getAnswerPayloadLength();

		if (!data.isProtocolHeaderContainedInAnswer()) {
			return answerPayloadLength;
		}

		if (answerPayloadLength > 0) {
			return answerPayloadLength + this.getHeader().size(data.isBusAddressContainedInAnswerHeader());
		} else {
			return 0;
		}
	}

	public final byte[] toByteArray() {
		// For example, a 6-byte event payload with bus address 0 gives a 13-byte buffer, with the
		// payload starting at offset 7.
		final ByteBuffer data = ByteBuffer.allocate(this.getPacketSize());
		data.order(ByteOrder.LITTLE_ENDIAN);
		data.position(this.getHeader().size());

		final byte[] byteArray = this.payload.toByteArray();
		if (byteArray == null) {
			this.payload.toByteArray(data);
		} else {
			data.put(byteArray);
		}

		// Set the missing header data from data
		this.header.fillByteArray(data);

		return data.array();
	}

	protected final byte[] getAnswer(final byte[] answer) {
		return this.payload.readAnswer(this.removeHeader(answer));
	}

	private PacketHeader getHeader() {
		return this.header;
	}

	private int getPacketSize() {
		return this.header.size() + this.payload.getSize();
	}

	private PacketPayload getPayload() {
		return this.payload;
	}

	private byte[] removeHeader(final byte[] answer) {
		if (answer.length <= 0) {
			return answer;
		}

		final PacketPayload data = this.getPayload();

		// Remove header from data
		int skipLen = 0;
		if (data.isProtocolHeaderContainedInAnswer()) {
			skipLen = this.getHeader().size(data.isBusAddressContainedInAnswerHeader());
		}

		assert skipLen <= answer.length;

		if (skipLen <= 0) {
			return answer;
		}

		return Arrays.copyOfRange(answer, skipLen, answer.length);
	}
}
