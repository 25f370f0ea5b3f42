/*
 * Wraps a payload in a serial frame made of two fixed bytes, a 16-bit length counting payload plus
 * command byte, a checksum byte from CRC.calcCRC8 over the payload and command, the command byte,
 * and then the payload.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiResCommAdapter;

public class LaDisProSerialCommAdapter implements HiResCommAdapter {

	private static final byte MAGIC_NUMBER_0 = (byte) 0x47;

	private static final byte MAGIC_NUMBER_1 = 0x11;

	private static final byte SERIAL_COMMAND = 0x01;

	@Override
	public final byte[] appendHeader(final byte[] data) {
		int length = data.length + 1; // +1 is command byte

		// Header doesn't contain crc (yet)
	    byte[] header = new byte[] { MAGIC_NUMBER_0, MAGIC_NUMBER_1, ByteUtils.highByte(length), ByteUtils.lowByte(length) };

		// Message is command byte + real data
		byte[] message = new byte[length + 5];

		// For a 3-byte payload, length is 4 and the frame is 9 bytes: header at 0 to 3, checksum
		// at 4, command at 5, payload at 6 to 8.
		System.arraycopy(header, 0, message, 0, 4);
		message[4] = CRC.calcCRC8(data, new byte[] { SERIAL_COMMAND });
		message[5] = SERIAL_COMMAND;
		System.arraycopy(data, 0, message, 6, data.length);

		return message;
	}
}
