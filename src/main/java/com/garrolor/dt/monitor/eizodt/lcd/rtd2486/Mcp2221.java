/*
 * Configures a USB-attached I2C bridge chip and runs I2C transfers through it, using fixed-size
 * command packets whose first byte is a command code. findAll builds one unleased instance per
 * peer name that UsbManager reports for a vendor/product pair. lease() opens the connection, wraps
 * it in Mcp2221DataAccess and sets the I2C speed. Every later operation goes through
 * getDataAccess(), which throws until lease() and again after release(). ChipSettings and
 * GpioSetting convert between flash or SRAM byte layouts and typed values, and the inner I2C bus
 * splits transfers into packets of up to 60 bytes.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.comm.usb.UsbManager;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.comm.usb.UsbPortPeerMatcher;
import com.garrolor.dt.comm.usb.UsbPortPeerSetting;
import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * API to interact with a Microchip MCP2221A chip. This class provides methods to configure the chip.
 */
public final class Mcp2221 {

	/**
	 * Pin functions that decodeDesignation and getDesignationCode map to codes; the meaning of
	 * each code depends on the pin index, and UNDEFINED stands for a code with no mapping.
	 */
	public static enum GpioDesignation {
		ADC1, ADC2, ADC3, CLOCK_OUTPUT, DAC1, DAC2, GPIO, INTERRUPT_DETECTION, LED_I2C, LED_UART_RX, LED_UART_TX, SSPND, UNDEFINED, USB;
	}

	public static enum GpioDirection {
		INPUT, OUTPUT;
	}

	/**
	 * One pin's configuration packed into one setting byte: bits 0-2 hold the pin-specific
	 * designation code, bit 3 set means input, and bit 4 set means the power-up output value is
	 * HIGH.
	 */
	public static class GpioSetting {

		private static final int DESIGNATION_MASK = 0x07;
		private static final int DIRECTION_MASK = 0x08;
		private static final int OUTPUT_VALUE_MASK = 0x10;

		private final GpioDesignation designation;
		private final GpioDirection direction;
		private final GpioValue powerUpOutputValue;

		public GpioSetting(GpioDesignation designation, GpioDirection direction, GpioValue powerUpOutputvalue) {
			this.designation = designation;
			this.direction = direction;
			this.powerUpOutputValue = powerUpOutputvalue;
		}

		/**
		 * Decodes a byte read from flash or SRAM; number is the pin index 0-3 because the
		 * designation code is pin-specific. Example: pin 1 with 0x12 has bit 3 clear (OUTPUT), bit
		 * 4 set (HIGH) and code 2, which gives ADC1.
		 */
		private GpioSetting(int number, byte settingData) {
			this.direction = ((settingData & DIRECTION_MASK) == 0) ? GpioDirection.OUTPUT : GpioDirection.INPUT;
			this.powerUpOutputValue = ((settingData & OUTPUT_VALUE_MASK) == 0) ? GpioValue.LOW : GpioValue.HIGH;
			this.designation = decodeDesignation(number, settingData);
		}

		/**
		 * The LOW value only leaves bit 4 clear when encoded; it does not affect the input
		 * direction.
		 */
		public static GpioSetting input() {
			return new GpioSetting(GpioDesignation.GPIO, GpioDirection.INPUT, GpioValue.LOW);
		}

		public static GpioSetting output(GpioValue defaultValue) {
			return new GpioSetting(GpioDesignation.GPIO, GpioDirection.OUTPUT, defaultValue);
		}

		public final GpioDesignation getDesignation() {
			return designation;
		}

		public final GpioDirection getDirection() {
			return direction;
		}

		@Override
		public final String toString() {
			return String.format("GpioSetting [direction=%s, powerUpOutputValue=%s, designation=%s]", direction,
					powerUpOutputValue, designation);
		}

		/**
		 * Code 0 means GPIO on every pin; other codes are looked up for the given pin. Any pair
		 * not listed, such as code 3 on pin 0 or a pin number above 3, logs an assertion and
		 * yields UNDEFINED.
		 */
		private GpioDesignation decodeDesignation(final int number, final byte settingData) {
			byte value = (byte) (settingData & DESIGNATION_MASK);
			if (value == 0) {
				return GpioDesignation.GPIO;
			}

			switch (number) {
			case 0:
				switch (value) {
				case 1:
					return GpioDesignation.SSPND;
				case 2:
					return GpioDesignation.LED_UART_RX;
				}
				break;
			case 1:
				switch (value) {
				case 1:
					return GpioDesignation.CLOCK_OUTPUT;
				case 2:
					return GpioDesignation.ADC1;
				case 3:
					return GpioDesignation.LED_UART_TX;
				case 4:
					return GpioDesignation.INTERRUPT_DETECTION;
				}
				break;
			case 2:
				switch (value) {
				case 1:
					return GpioDesignation.USB;
				case 2:
					return GpioDesignation.ADC2;
				case 3:
					return GpioDesignation.DAC1;
				}
				break;
			case 3:
				switch (value) {
				case 1:
					return GpioDesignation.LED_I2C;
				case 2:
					return GpioDesignation.ADC3;
				case 3:
					return GpioDesignation.DAC2;
				}
				break;
			}
			LogHelper.assertFalse(this, "Unknown designation for GP%s: 0x%02x.", number, value);
			return GpioDesignation.UNDEFINED;
		}

		/**
		 * Inverse of decodeDesignation for the same pin. A designation that pin cannot take, such
		 * as ADC1 on pin 0 or UNDEFINED, logs an assertion and returns 7, which decodeDesignation
		 * maps back to UNDEFINED.
		 */
		private byte getDesignationCode(final int number) {
			if (designation == GpioDesignation.GPIO) {
				return 0;
			}

			switch (number) {
			case 0:
				switch (designation) {
				case SSPND:
					return 1;
				case LED_UART_RX:
					return 2;
				}
				break;
			case 1:
				switch (designation) {
				case CLOCK_OUTPUT:
					return 1;
				case ADC1:
					return 2;
				case LED_UART_TX:
					return 3;
				case INTERRUPT_DETECTION:
					return 4;
				}
				break;
			case 2:
				switch (designation) {
				case USB:
					return 1;
				case ADC2:
					return 2;
				case DAC1:
					return 3;
				}
				break;
			case 3:
				switch (designation) {
				case LED_I2C:
					return 1;
				case ADC3:
					return 2;
				case DAC2:
					return 3;
				}
				break;
			default:
				break;
			}
			LogHelper.assertFalse(this, "Unspecified designation for GP%s: %s", number, designation);
			return 7;
		}

		/**
		 * Example: output(HIGH) encodes to 0x10 on any pin, and input() encodes to 0x08.
		 */
		private final byte getSettingData(final int number) {
			byte data = 0;
			data |= getDesignationCode(number);
			if (direction == GpioDirection.INPUT) {
				data |= DIRECTION_MASK;
			}
			if (powerUpOutputValue == GpioValue.HIGH) {
				data |= OUTPUT_VALUE_MASK;
			}
			return data;
		}
	}

	/**
	 * decode maps 0 to LOW, 1 to HIGH and any other byte to UNSPECIFIED; invert leaves UNSPECIFIED
	 * unchanged. setGpioValues skips UNSPECIFIED entries, so those pins keep their current output.
	 */
	public static enum GpioValue {
		HIGH, LOW, UNSPECIFIED;

		static GpioValue decode(final byte byteValue) {
			switch (byteValue) {
			case 0:
				return LOW;
			case 1:
				return HIGH;
			default:
				return UNSPECIFIED;
			}
		}

		public GpioValue invert() {
			switch (this) {
			case LOW:
				return HIGH;
			case HIGH:
				return LOW;
			}
			return this;
		}
	}

	/**
	 * Selects which store readGpioSettings and writeGpioSettings use; each store has its own byte
	 * layout.
	 */
	public static enum Memory {
		FLASH, SRAM;
	}

	/**
	 * State of the I2C bus.
	 */
	private static enum I2cResponse {

		IDLE((byte) 0x00), //
		RDDATA_TOUT((byte) 0x52), //
		RSTART_TOUT((byte) 0x17), //
		START_TOUT((byte) 0x12), //
		STOP_TOUT((byte) 0x62), //
		UNKNOWN((byte) 0xff), //
		WRADDRL_NACK((byte) 0x25), //
		WRADDRL_TOUT((byte) 0x23), //
		WRADDRL_WSEND((byte) 0x21), //
		WRDATA_TOUT((byte) 0x44); //

		private final byte value;

		I2cResponse(final byte value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants; any byte without a match, and 0xff itself, yields
		 * UNKNOWN.
		 */
		static I2cResponse of(byte value) {
			for (I2cResponse response : values()) {
				if (response.value == value) {
					return response;
				}
			}
			return UNKNOWN;
		}
	}

	/**
	 * Class to access data of MCP2221. This class implements a layer abstraction for the physical connection to that
	 * chip.
	 */
	private static final class Mcp2221DataAccess {

		/**
		 * The leased connection; release() hands this same object back to UsbManager.
		 */
		private final UsbPortPeer connection;

		Mcp2221DataAccess(final UsbPortPeer usbPortPeer) {
			connection = usbPortPeer;
		}

		/**
		 * Byte 2 of the response gives the payload length and the payload starts at byte 4.
		 * Example: receive[2] = 10 returns response bytes 4 to 13.
		 */
		byte[] readFlashData(final ReadWriteFlashDataSubCode subCode) throws IOException {
			final byte[] send = { CommandCode.READ_FLASH_DATA.value, subCode.value };
			final byte[] receive = sendAndReceiveDefaultCommand(send);
			return Arrays.copyOfRange(receive, 4, 4 + receive[2]);
		}

		String readUnicode(final ReadWriteFlashDataSubCode subCode) throws IOException {
			byte[] flashData = readFlashData(subCode);
			// The final two payload bytes are excluded before decoding as UTF-16LE.
			return new String(flashData, 0, flashData.length - 2, StandardCharsets.UTF_16LE);
		}

		/**
		 * Sends one packet, then reads one input report into a fresh 64-byte buffer. No status is
		 * checked here, so callers must inspect byte 0 (the echoed command code) and byte 1
		 * (status).
		 */
		byte[] sendAndReceive(final byte[] cmd) throws IOException {
			connection.writeAsync(cmd, 0, cmd.length, TIMEOUT);
			byte[] receive = new byte[BUFFER_SIZE];
			connection.startReadAsync(connection.getInputReportByteLength());
			connection.finishReadAsync(receive, TIMEOUT);
			return receive;
		}

		/**
		 * Makes at most two attempts and re-sends the whole command each time, so the command must
		 * be harmless to repeat. An attempt succeeds when byte 0 echoes the command code and byte
		 * 1 is zero.
		 */
		byte[] sendAndReceiveDefaultCommand(final byte[] cmd) throws IOException {
			for (int i = 0; i < 2; i++) {
				byte[] receive = sendAndReceive(cmd);
				if (receive[0] == cmd[0] && receive[1] == 0) {
					return receive;
				}
			}
			throw new IOException("Command did not complete successfully!");
		}

		/**
		 * Makes a single attempt. A code echo mismatch, status 2, status 3 and any other non-zero
		 * status each raise an IOException with their own message.
		 */
		void writeFlashData(final ReadWriteFlashDataSubCode subCode, final byte[] data) throws IOException {
			final byte[] send = new byte[data.length + 2];
			send[0] = CommandCode.WRITE_FLASH_DATA.value;
			send[1] = subCode.value;
			System.arraycopy(data, 0, send, 2, data.length);
			final byte[] receive = sendAndReceive(send);
			if (receive[0] != send[0]) {
				throw new IOException("Command did not complete successfully!");
			}
			switch (receive[1]) {
			case 0:
				return;
			case 2:
				throw new IOException("Command not supported");
			case 3:
				throw new IOException("Command not allowed");
			default:
				throw new IOException(String.format("Unknown return code: 0x%02x", receive[1]));
			}
		}

		/**
		 * The payload starts at packet byte 2 after the command code and a zero byte;
		 * writeGpioSettings chooses its offsets relative to that.
		 */
		void writeSramData(final byte[] data) throws IOException {
			final byte[] send = new byte[data.length + 2];
			send[0] = CommandCode.SET_SRAM_SETTINGS.value;
			send[1] = 0;
			System.arraycopy(data, 0, send, 2, data.length);
			sendAndReceiveDefaultCommand(send);
		}

		/**
		 * Byte 0 holds the total data length, including the two header bytes, and byte 1 holds 3.
		 * Example: "AB" becomes 4 UTF-16LE bytes, so data is {6, 3, 'A', 0, 'B', 0}.
		 */
		void writeUnicode(final ReadWriteFlashDataSubCode subCode, final String string) throws IOException {
			final byte[] unicode = string.getBytes(StandardCharsets.UTF_16LE);
			final byte[] data = new byte[unicode.length + 2];
			data[0] = (byte) data.length;
			data[1] = 3;
			System.arraycopy(unicode, 0, data, 2, unicode.length);
			writeFlashData(subCode, data);
		}

	}

	/**
	 * Implementation of I<sup>2</sup>C bus API by using USB connection of application.
	 */
	public final class Mcp2221I2cBus implements I2cBus {

		/**
		 * 60 payload bytes plus the 4 header bytes fill one 64-byte packet.
		 */
		private static final int I2C_TRANSMIT_SIZE = 60;

		/**
		 * Shared limit for the retry loops in initI2c, waitForIdle, write and the data fetch in
		 * writeRead.
		 */
		private static final int MAX_RETRY = 50;

		/**
		 * I2C clock in kHz, taken from the mcp2221.i2cFrequency system property when each bus
		 * instance is created; the default is 200.
		 */
		private final int i2cFrequency = Integer.getInteger("mcp2221.i2cFrequency", 200);

		/**
		 * Set before the first attempt, so initI2c sends the speed command only on its first call
		 * per instance, whether or not that call succeeds.
		 */
		private boolean initialized;

		public Mcp2221I2cBus() {
			super();
			LogHelper.info(this, "mcp2221.i2cFrequency=%dkHz", i2cFrequency);
		}

		@Override
		public String getPortId() {
			// Because this is an inner class, the bus reports the enclosing instance's peer name.
			return usbPeerName;
		}

		@Override
		public void write(final int i2cAddress, final byte[]... writeBuffers) throws IOException {
			// Each buffer is sent as its own transaction with a stop condition and its own idle
			// wait. An empty buffer sends no packet but still waits for idle.
			for (byte[] writeBuffer : writeBuffers) {
				write(CommandCode.I2C_WRITE_DATA, i2cAddress, writeBuffer, 0, writeBuffer.length);
			}
		}

		@Override
		public void writeRead(final int i2cAddress, final byte[] readBuffer, final int numberOfBytesToRead,
				final byte[] writeBuffer, final int offset, final int length) throws IOException {
			// A zero-length read falls back to a plain write that ends with a stop condition.
			if (numberOfBytesToRead == 0) {
				write(CommandCode.I2C_WRITE_DATA, i2cAddress, writeBuffer, offset, length);
				return;
			}
			// Leaving out the stop condition lets the following read use a repeated start.
			write(CommandCode.I2C_WRITE_DATA_NO_STOP, i2cAddress, writeBuffer, offset, length);

			// start read data from host on host memory
			byte[] readCmd = new byte[4];
			readCmd[0] = CommandCode.I2C_READ_DATA_REPEATED_START.value;
			// The read length goes little-endian into bytes 1-2, followed by the address byte.
			readCmd[1] = ByteUtils.lowByte(numberOfBytesToRead);
			readCmd[2] = ByteUtils.highByte(numberOfBytesToRead);
			readCmd[3] = (byte) i2cAddress;

			// The read request is re-sent until status byte 1 is zero or the deadline from
			// Time.getDeadline(1000) passes. The error message then shows byte 2 of the last
			// response.
			final long deadline = Time.getDeadline(1000);
			byte[] receive;
			do {
				receive = getDataAccess().sendAndReceive(readCmd);
			} while ((receive.length < 2 || receive[1] != 0) && Time.isBeforeDeadline(deadline));
			if (receive.length < 2 || receive[1] != 0) {
				throw new IOException(String.format("Read command did not complete successfully! (status 0x%02x)", receive[2]));
			}

			// retrieve data from host memory
			byte[] getDataCmd = new byte[] { CommandCode.I2C_READ_DATA_GET_DATA.value };
			int positionRead = 0;
			// Each GET_DATA reply carries its byte count in byte 3 and its data from byte 4.
			// Example: 150 bytes are fetched as 60, 60 and 30; the 30-byte chunk also waits for
			// byte 2 to equal 0x55.
			while (positionRead < numberOfBytesToRead) {
				final int chunkSize = Math.min(numberOfBytesToRead - positionRead, I2C_TRANSMIT_SIZE);
				int retry = 0;
				// Sleeps 1 ms before each request and makes at most 51 requests per chunk. If the
				// expected count never arrives, the last reply is still used.
				do {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						LogHelper.assertFalse(this, e, "Got interrupted");
					}
					receive = getDataAccess().sendAndReceive(getDataCmd);
				} while (((chunkSize < I2C_TRANSMIT_SIZE) ? ((receive[2] != 0x55) || (receive[3] != chunkSize)) : (receive[3] != chunkSize))
						&& retry++ < MAX_RETRY);
				// On a bad echo or status, the device-side transfer is cancelled before throwing
				// so the chip does not stay mid-transfer.
				if (receive[0] != getDataCmd[0] || receive[1] != 0) {
					cancelTransfer();
					throw new IOException("Error reading data");
				}
				// The count reported in the reply, not chunkSize, advances positionRead; counts
				// above 60 are rejected before the copy could overrun the packet.
				final int byteCount = receive[3];
				if (byteCount > I2C_TRANSMIT_SIZE) {
					throw new IOException("Received invalid byte count " + byteCount);
				}
				System.arraycopy(receive, 4, readBuffer, positionRead, byteCount);
				positionRead += byteCount;
			}
		}

		/**
		 * The 5-byte status command with 0x10 in byte 2 is marked as a cancel; the other parameter
		 * bytes stay zero.
		 */
		private void cancelTransfer() throws IOException {
			byte[] cmd = new byte[5];
			cmd[0] = CommandCode.STATUS_SET_PARAMETER.value;
			cmd[2] = (byte) 0x10; // cancel
			getDataAccess().sendAndReceiveDefaultCommand(cmd);
		}

		private void initI2c() throws IOException {
			if (initialized) {
				return;
			}
			initialized = true;
			int retry = 0;
			// Divider byte = 12000 / kHz - 3. Example: 200 kHz gives 57 and 100 kHz gives 117. A
			// configured frequency of 0 throws ArithmeticException.
			final byte speed = (byte) ((48000 / 4) / i2cFrequency - 3);
			final byte[] cmd = new byte[5];
			cmd[0] = CommandCode.STATUS_SET_PARAMETER.value;
			cmd[1] = 0;
			cmd[2] = 0;
			cmd[3] = 0x20;
			cmd[4] = speed;

			byte[] answer;
			do {
				answer = getDataAccess().sendAndReceive(cmd);
				// Reply byte 3 equal to 0x20 means the speed was accepted. 0x21 is also accepted,
				// but only when byte 14 already holds the same divider.
				if (answer[3] == 0x20) {
					return;
				}
				if (answer[3] == 0x21 && answer[14] == speed) {
					LogHelper.info(this, "I2C speed could not be set, but is already matching.");
					return;
				}
				// Every attempt after the first also carries the 0x10 cancel flag that
				// cancelTransfer uses. There are at most 51 attempts.
				cmd[2] = 0x10;
			} while (retry++ < MAX_RETRY);
			throw new IOException(String.format("ERROR when initializing I2C (errorcode = 0x%02x)", answer[3]));
		}

		/**
		 * Polls the one-byte status command and reads the I2C state from reply byte 8, sleeping 1
		 * ms between polls. IDLE or any unrecognised code ends the wait; after 51 polls the
		 * transfer is cancelled and an IOException is thrown.
		 */
		private void waitForIdle() throws IOException {
			final byte[] cmd = new byte[1];
			cmd[0] = CommandCode.STATUS_SET_PARAMETER.value;
			int retry = 0;
			byte[] answer;
			do {
				answer = getDataAccess().sendAndReceive(cmd);
				final I2cResponse response = I2cResponse.of(answer[8]);
				if (response == I2cResponse.IDLE || response == I2cResponse.UNKNOWN) {
					return;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					LogHelper.assertFalse(this, e, "Got interrupted");
				}
			} while (retry++ < MAX_RETRY);
			cancelTransfer();
			throw new IOException(String.format("ERROR waiting for idle 0x%02x", answer[8]));
		}

		/**
		 * Every packet's header holds the total length, not the chunk length, and the packet
		 * buffer is reused. Example: 130 bytes go out as packets carrying 60, 60 and 10 bytes,
		 * each header stating 130, and the last packet keeps stale bytes after its 10 new ones.
		 */
		private void write(final CommandCode commandCode, final int i2cAddress, final byte[] writeBuffer, int offset, final int length)
				throws IOException {
			final byte[] send = new byte[BUFFER_SIZE];
			send[0] = commandCode.value;
			send[1] = ByteUtils.lowByte(length);
			send[2] = ByteUtils.highByte(length);
			send[3] = (byte) i2cAddress;
			int remaining = length;
			int positionWrite = offset;
			while (remaining > 0) {
				final int chunkSize = Math.min(remaining, I2C_TRANSMIT_SIZE);
				System.arraycopy(writeBuffer, positionWrite, send, 4, chunkSize);
				positionWrite += chunkSize;
				remaining -= chunkSize;

				int retry = 0;
				while (true) {
					final byte[] receive = getDataAccess().sendAndReceive(send);
					// START_TOUT, STOP_TOUT, WRADDRL_NACK, WRADDRL_TOUT and WRDATA_TOUT fail at
					// once. Any other non-zero status sleeps 1 ms and re-sends the same packet,
					// for at most 50 sends in total.
					if (receive.length < 2 || receive[1] != 0) {
						final I2cResponse response = I2cResponse.of(receive[1]);
						switch (response) {
						case START_TOUT:
						case STOP_TOUT:
						case WRADDRL_NACK:
						case WRADDRL_TOUT:
						case WRDATA_TOUT:
							throw new IOException("Error when writing: " + response);
						default:
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								LogHelper.assertFalse(this, e, "Got interrupted");
							}
							if (++retry < MAX_RETRY) {
								continue;
							}
							break;
						}
					}
					// Reached either on success (retry below the limit) or after the retries run
					// out, when the transfer is cancelled before throwing.
					if (retry >= MAX_RETRY) {
						cancelTransfer();
						throw new IOException(String.format("Could not write after %s retries!", retry));
					}
					break;
				}
			}
			// Waiting once after the last chunk means the next transaction starts on an idle bus.
			waitForIdle();
		}

	}

	/**
	 * Class that represents the data that are part of the chip settings for MCP2221A.
	 */
	public static final class ChipSettings {

		private static final byte CONFIG_BIT_SERIAL_NUMBER_ENUM = (byte) (1 << 7);

		private static final byte CONFIG_BIT_PASSWORT_PROTECTION = (byte) (1 << 0);

		/**
		 * Layout of the 18-byte settings block: byte 0 holds the config bits, the VID is at bytes
		 * 4-5 and the PID at bytes 6-7 (little-endian), and the 8-byte ASCII password is at bytes
		 * 10-17.
		 */
		private static final int POS_ACCESS_PASSWORD = 10;

		private static final int POS_USB_PID = 6;

		private static final int POS_USB_VID = 4;

		private static final int POS_CONFIG_BITS = 0;

		/**
		 * writeChipSettings writes this backing array back as-is, so every setter edits exactly
		 * the bytes that are written.
		 */
		private final ByteBuffer dataBuffer = ByteBuffer.allocate(18);

		/**
		 * Input longer than 18 bytes throws BufferOverflowException, while shorter input leaves
		 * the rest zero. The byte order matters only for the absolute short accessors, so it can
		 * be set after the put.
		 */
		ChipSettings(final byte[] data) {
			dataBuffer.put(data);
			dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}

		public short getUsbPid() {
			// Example: bytes 6-7 = 0xDD, 0x00 read as 0x00DD.
			return dataBuffer.getShort(POS_USB_PID);
		}

		public short getUsbVid() {
			return dataBuffer.getShort(POS_USB_VID);
		}

		public final boolean isPasswordProtectionEnabled() {
			return (dataBuffer.get(POS_CONFIG_BITS) & CONFIG_BIT_PASSWORT_PROTECTION) != 0 ? true : false;
		}

		public boolean isSerialNumberEnumerationEnabled() {
			return (dataBuffer.get(POS_CONFIG_BITS) & CONFIG_BIT_SERIAL_NUMBER_ENUM) != 0 ? true : false;
		}

		/**
		 * A null password clears the protection bit only and keeps the old password bytes. A
		 * non-null password is written from byte 10: more than 8 ASCII bytes throw
		 * BufferOverflowException, and fewer leave any earlier trailing bytes in place.
		 */
		public final void setAccessPassword(final String password) {
			boolean enabled;
			if (password != null) {
				byte[] passwordBytes = password.getBytes(StandardCharsets.US_ASCII);
				dataBuffer.position(POS_ACCESS_PASSWORD);
				dataBuffer.put(passwordBytes);
				enabled = true;
			} else {
				enabled = false;
			}
			byte configBits = dataBuffer.get(POS_CONFIG_BITS);
			configBits = (byte) (enabled ? (configBits | CONFIG_BIT_PASSWORT_PROTECTION) : (configBits & ~CONFIG_BIT_PASSWORT_PROTECTION));
			dataBuffer.put(POS_CONFIG_BITS, configBits);
		}

		public void setSerialNumberEnumerationEnabled(boolean enabled) {
			byte configBits = dataBuffer.get(POS_CONFIG_BITS);
			configBits = (byte) (enabled ? (configBits | CONFIG_BIT_SERIAL_NUMBER_ENUM) : (configBits & ~CONFIG_BIT_SERIAL_NUMBER_ENUM));
			dataBuffer.put(POS_CONFIG_BITS, configBits);
		}

		public void setUsbPid(final short usbPid) {
			dataBuffer.putShort(POS_USB_PID, usbPid);
		}

		public void setUsbVid(final short usbVid) {
			dataBuffer.putShort(POS_USB_VID, usbVid);
		}

		private String getAccessPassword() {
			byte[] passwordBytes = new byte[8];
			dataBuffer.position(POS_ACCESS_PASSWORD);
			dataBuffer.get(passwordBytes);
			// trim strips zero bytes and spaces at both ends, so an all-zero field reads as empty,
			// which writeChipSettings rejects while protection is on.
			return new String(passwordBytes, StandardCharsets.US_ASCII).trim();
		}

	}

	/**
	 * Code placed in byte 0 of every packet; replies echo it there, and
	 * sendAndReceiveDefaultCommand and writeFlashData check that echo.
	 */
	private enum CommandCode {

		GET_GPIO_VALUES((byte) 0x51),
		
		GET_SRAM_SETTINGS((byte) 0x61),

		I2C_READ_DATA((byte) 0x91),

		I2C_READ_DATA_GET_DATA((byte) 0x40),

		I2C_READ_DATA_REPEATED_START((byte) 0x93),

		I2C_WRITE_DATA((byte) 0x90),

		I2C_WRITE_DATA_NO_STOP((byte) 0x94),

		I2C_WRITE_DATA_REPEATED_START((byte) 0x92),

		READ_FLASH_DATA((byte) 0xb0),

		RESET_CHIP((byte) 0x70),

		SEND_FLASH_ACCESS_PASSWORD((byte) 0xb2),

		SET_GPIO_OUTPUT_VALUES((byte) 0x50),

		SET_SRAM_SETTINGS((byte) 0x60),

		STATUS_SET_PARAMETER((byte) 0x10),

		WRITE_FLASH_DATA((byte) 0xb1);

		private final byte value;

		private CommandCode(byte value) {
			this.value = value;
		}

	}

	/**
	 * Enumeration of possible subcode parameters for read and write flash data commands.
	 */
	private enum ReadWriteFlashDataSubCode {

		CHIP_SERIAL_NUMBER_DESCRIPTOR_STRING((byte) 0x05),

		CHIP_SETTINGS((byte) 0x00),

		GP_SETTINGS((byte) 0x01),

		USB_MANUFACTURER_DESCRIPTOR_STRING((byte) 0x02),

		USB_PRODUCT_DESCRIPTOR_STRING((byte) 0x03),

		USB_SERIAL_NUMBER_DESCRIPTOR_STRING((byte) 0x04);

		private final byte value;

		private ReadWriteFlashDataSubCode(final byte value) {
			this.value = value;
		}
	}

	/**
	 * acceptUsbPeer accepts every peer, so filtering happens only in acceptUsbPeerSetting, where
	 * both IDs are compared as 16-bit shorts.
	 */
	private static final class Mcp2221Matcher implements UsbPortPeerMatcher {

		private final short productId;
		private final short vendorId;

		public Mcp2221Matcher(final short vendorId, final short productId) {
			this.vendorId = vendorId;
			this.productId = productId;
		}

		@Override
		public boolean acceptUsbPeer(final UsbPortPeer usbPortPeer) {
			return true;
		}

		@Override
		public boolean acceptUsbPeerSetting(final UsbPortPeerSetting usbPortPeer) {
			final short vid = (short) usbPortPeer.getVendorId();
			final short pid = (short) usbPortPeer.getProductId();
			return vendorId == vid && productId == pid;
		}

		@Override
		public String readUsbPeerName(final UsbPortPeer usbPortPeer) {
			try {
				Mcp2221DataAccess dataAccess = new Mcp2221DataAccess(usbPortPeer);
				return String.format("%s - %s", dataAccess.readUnicode(ReadWriteFlashDataSubCode.USB_PRODUCT_DESCRIPTOR_STRING),
						dataAccess.readUnicode(ReadWriteFlashDataSubCode.USB_SERIAL_NUMBER_DESCRIPTOR_STRING));
			} catch (final IOException e) {
				LogHelper.error(this, e, "Error reading chip serial number");
				return "Unknown";
			}
		}
	}

	/**
	 * Size of every full packet buffer built here and of each receive buffer.
	 */
	private static final int BUFFER_SIZE = 64;

	/**
	 * Default USB product ID
	 */
	public static final int DEFAULT_PID = 0x00dd;

	/**
	 * Default USB vendor ID
	 */
	public static final int DEFAULT_VID = 0x04d8;

	public static final short PRODUCT_ID = (short) DEFAULT_PID;

	/**
	 * Passed to both writeAsync and finishReadAsync.
	 */
	private static final int TIMEOUT = 500;

	public static final short VENDOR_ID = (short) DEFAULT_VID;

	/**
	 * Finds all devices for the given {@code vendorId} and {@code productId}.
	 * 
	 * @param vendorId
	 *            Vendor ID of device to use. Use <code>VENDOR_ID</code>.
	 * @param productId
	 *            Product ID of device to use. Use <code>PRODUCT_ID</code>.
	 */
	public static final Collection<Mcp2221> findAll(final short vendorId, final short productId) throws ResourceException {
		// Creates one unleased instance per name. Mcp2221 keeps Object's equals, so the set holds
		// every created instance.
		return UsbManager.findAllSerialNumbers(new Mcp2221Matcher(vendorId, productId)).stream()
				.map(serialNumber -> new Mcp2221(serialNumber, vendorId, productId)).collect(Collectors.toSet());
	}

	private final Mcp2221I2cBus i2cBus;

	/**
	 * Non-null only between lease() and release(); getDataAccess() enforces this for every
	 * operation.
	 */
	private Mcp2221DataAccess dataAccess;

	private final Mcp2221Matcher usbPeerMatcher;

	private final String usbPeerName;

	/**
	 * Password last accepted by sendAccessPassword; readChipSettings copies it into the settings
	 * it returns.
	 */
	private String accessPassword;

	private Mcp2221(final String usbPeerName, final short vendorId, final short productId) {
		this.usbPeerName = usbPeerName;
		this.usbPeerMatcher = new Mcp2221Matcher(vendorId, productId);
		this.i2cBus = new Mcp2221I2cBus();
	}

	public GpioValue[] getGpioValues() throws IOException {
		final byte[] cmd = new byte[] { CommandCode.GET_GPIO_VALUES.value };
		final byte[] receive = getDataAccess().sendAndReceiveDefaultCommand(cmd);
		final GpioValue[] values = new GpioValue[4];
		for (int i = 0; i < values.length; i++) {
			// Pin i's value is read from reply byte 2 + 2i, that is bytes 2, 4, 6 and 8.
			values[i] = GpioValue.decode(receive[2+2*i]);
		}
		return values;
	}
	
	/**
	 * @return {@link I2cBus} object for I2C bus of device.
	 */
	public I2cBus getI2cBus() {
		return i2cBus;
	}

	/**
	 * Leases access to device and initialize device.
	 * 
	 * @throws IOException
	 *             Is thrown if device could not be leased or initialized.
	 */
	public final void lease() throws IOException {
		// If I2C setup fails, the chip is reset (any reset error is only logged), the connection
		// is released and the original exception is rethrown.
		dataAccess = new Mcp2221DataAccess(UsbManager.leaseResource(usbPeerMatcher, usbPeerName));
		try {
			i2cBus.initI2c();
		} catch (IOException e) {
			try {
				resetChip();
			} catch (IOException ex) {
				LogHelper.error(this, ex, "Error resetting chip");
			}
			release();
			throw e;
		}
	}

	/**
	 * @return Returns the <code>Chip Serial Number Descriptor String</code>.
	 * @throws IOException
	 *             Thrown if reading was not successful.
	 */
	public final String readChipSerialNumber() throws IOException {
		// Returns the raw payload as ASCII, without the two-byte trim that readUnicode applies.
		return new String(getDataAccess().readFlashData(ReadWriteFlashDataSubCode.CHIP_SERIAL_NUMBER_DESCRIPTOR_STRING), StandardCharsets.US_ASCII);
	}

	/**
	 * @return Returns the chip settings data.
	 * @throws IOException
	 *             Thrown if reading was not successful.
	 */
	public final ChipSettings readChipSettings() throws IOException {
		ChipSettings chipSettings = new ChipSettings(getDataAccess().readFlashData(ReadWriteFlashDataSubCode.CHIP_SETTINGS));
		// Putting the stored password into the copy lets writeChipSettings, which rejects an empty
		// password field while protection is on, write the same settings back.
		if (chipSettings.isPasswordProtectionEnabled() && accessPassword != null) {
			chipSettings.setAccessPassword(accessPassword);
		}
		return chipSettings;
	}

	/**
	 * @return Returns the GPIO pin settings.
	 * @throws IOException
	 *             Thrown if reading was not successful.
	 */
	public final List<GpioSetting> readGpioSettings(Memory memory) throws IOException {
		byte[] structure;
		switch (memory) {
		case FLASH:
			// Flash payload bytes 0-3 hold pins 0-3, while the SRAM response holds them at bytes
			// 22-25.
			structure = getDataAccess().readFlashData(ReadWriteFlashDataSubCode.GP_SETTINGS);
			break;
		case SRAM:
			byte[] ret = getDataAccess().sendAndReceiveDefaultCommand(new byte[] { CommandCode.GET_SRAM_SETTINGS.value });
			structure = Arrays.copyOfRange(ret, 22, 26);
			break;
		default:
			throw new UnsupportedOperationException("Invalid memory type: " + memory);
		}
		List<GpioSetting> settings = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			settings.add(new GpioSetting(i, structure[i]));
		}
		return settings;
	}

	/**
	 * @return Returns the <code>USB Manufacturer Descriptor String</code>.
	 * @throws IOException
	 *             Thrown if reading was not successful.
	 */
	public final String readManufacturer() throws IOException {
		return getDataAccess().readUnicode(ReadWriteFlashDataSubCode.USB_MANUFACTURER_DESCRIPTOR_STRING);
	}

	/**
	 * @return Returns the <code>USB Product Descriptor String</code>.
	 * @throws IOException
	 *             Thrown if reading was not successful.
	 */
	public final String readProductDescription() throws IOException {
		return getDataAccess().readUnicode(ReadWriteFlashDataSubCode.USB_PRODUCT_DESCRIPTOR_STRING);
	}

	/**
	 * @return Returns the <code>USB Serial Number Descriptor String</code>.
	 * @throws IOException
	 *             Thrown if reading was not successful.
	 */
	public final String readUsbSerialNumber() throws IOException {
		return getDataAccess().readUnicode(ReadWriteFlashDataSubCode.USB_SERIAL_NUMBER_DESCRIPTOR_STRING);
	}

	/**
	 * Release of previously leased device.
	 */
	public final void release() {
		if (dataAccess != null) {
			UsbManager.releaseResource(dataAccess.connection);
		} else {
			LogHelper.assertFalse(this, "No connection to device when releasing!");
		}
		// Cleared unconditionally, so operations after release() throw "No connection to device".
		dataAccess = null;
	}

	public final void resetChip() throws IOException {
		final byte[] cmd = new byte[BUFFER_SIZE];
		cmd[0] = CommandCode.RESET_CHIP.value;
		// A 64-byte packet of the command code and three fixed bytes, written without reading any
		// reply.
		cmd[1] = (byte) 0xAB;
		cmd[2] = (byte) 0xCD;
		cmd[3] = (byte) 0xEF;
		getDataAccess().connection.writeAsync(cmd, 0, cmd.length, TIMEOUT);
	}

	/**
	 * Send access code for flash memory if configured.
	 * 
	 * <p>
	 * <strong>Note:</strong> To disable password protection, use <code>setAccessPassword(null)</code>.
	 * </p>
	 * 
	 * @param password
	 *            Password to send to enabled flash access code.
	 * @throws IOException
	 *             Thrown if sending password caused an error.
	 */
	public void sendAccessPassword(final String password) throws IOException {
		if (password == null) {
			throw new IOException("Password must no be null");
		}
		byte[] passwordBytes = password.getBytes(StandardCharsets.US_ASCII);

		byte[] cmd = new byte[10];
		cmd[0] = CommandCode.SEND_FLASH_ACCESS_PASSWORD.value;
		// At most 8 ASCII bytes are copied from byte 2 and the remaining bytes stay zero.
		System.arraycopy(passwordBytes, 0, cmd, 2, Math.min(passwordBytes.length, 8));

		try {
			getDataAccess().sendAndReceiveDefaultCommand(cmd);
		} catch (IOException e) {
			// The stored password is replaced only on success and cleared on failure, so
			// readChipSettings never inserts a rejected password.
			accessPassword = null;
			throw e;
		}
		accessPassword = password;
	}

	/**
	 * Sets the flash access password in the chip settings and writes them to the chip. A {@code null} password
	 * disables the password protection.
	 * 
	 * @param password
	 *            Password to use to access chip flash memory.
	 * @throws IOException
	 *             Thrown if chip could not be configured.
	 * @see #writeChipSettings(ChipSettings)
	 * @see #readChipSettings()
	 */
	public void setAccessPassword(String password) throws IOException {
		// Clearing the stored password first stops readChipSettings from inserting the old one.
		// The new password is sent only after the settings are written.
		accessPassword = null;
		ChipSettings chipSettings = readChipSettings();
		chipSettings.setAccessPassword(password);
		writeChipSettings(chipSettings);
		if (password != null) {
			sendAccessPassword(password);
		}
	}

	public void setGpioValues(GpioValue[] gpioValues) throws IOException {
		if (gpioValues == null || gpioValues.length != 4) {
			throw new IOException("Invalid setting: " + gpioValues);
		}

		// Pin i uses the 4-byte group starting at byte 2 + 4i. Example: [HIGH, UNSPECIFIED, LOW,
		// UNSPECIFIED] sets bytes 2-3 to 0xFF, 1 and bytes 10-11 to 0xFF, 0, and the groups for
		// pins 1 and 3 stay zero.
		final byte[] cmd = new byte[18];
		cmd[0] = CommandCode.SET_GPIO_OUTPUT_VALUES.value;

		for (int i = 0; i < gpioValues.length; i++) {
			final int offset = 2 + 4*i;
			final GpioValue value = gpioValues[i];
			// Only set new values if they are specified
			if (GpioValue.HIGH == value || GpioValue.LOW == value) {
				// Marks the output value as changed
				cmd[offset]   = (byte) 0xFF;
				// New output value of the GPIO
				cmd[offset+1] = (byte) (GpioValue.HIGH == value ? 0x01 : 0x00);
			}
		}

		getDataAccess().sendAndReceiveDefaultCommand(cmd);
	}

	/**
	 * Writes chip settings for an attached MCP2221A chip.
	 * 
	 * @param chipSettings
	 *            Chip settings to set in device.
	 * @throws IOException
	 *             Thrown if password protection is enabled but no password is set.
	 */
	public final void writeChipSettings(ChipSettings chipSettings) throws IOException {
		// The whole 18-byte array, including the password field, is written.
		if (chipSettings.isPasswordProtectionEnabled() && chipSettings.getAccessPassword().isEmpty()) {
			throw new IOException("Password must be specified!");
		}
		getDataAccess().writeFlashData(ReadWriteFlashDataSubCode.CHIP_SETTINGS, chipSettings.dataBuffer.array());
	}

	public final void writeGpioSettings(Memory memory, List<GpioSetting> settings) throws IOException {
		if (settings.size() != 4) {
			throw new IOException("Invalid number of settings - need 4 but are " + settings.size());
		}
		// For SRAM, pin bytes sit at data[6..9] and data[5] is 0xFF, which after writeSramData's
		// two-byte prefix become packet bytes 8-11 and 7; data[0..4] stay zero. For flash,
		// data[0..3] hold pins 0-3.
		final int offset = memory == Memory.FLASH ? 0 : 6;
		final byte[] data = new byte[4 + offset];
		for (int i = 0; i < settings.size(); i++) {
			// Each setting is encoded against its list index, so list order must match pins 0-3.
			data[i + offset] = settings.get(i).getSettingData(i);
		}
		switch (memory) {
		case FLASH:
			getDataAccess().writeFlashData(ReadWriteFlashDataSubCode.GP_SETTINGS, data);
			break;
		case SRAM:
			data[5] = (byte) 0xff;
			getDataAccess().writeSramData(data);
			break;
		default:
			throw new UnsupportedOperationException("Invalid memory type: " + memory);
		}
	}

	/**
	 * Writes <code>USB Manufacturer Descriptor String</code>.
	 * 
	 * @param manufacturer
	 *            Manufacturer descriptor string to write.
	 * @throws IOException
	 *             Thrown if writing was not successful.
	 */
	public final void writeManufacturer(String manufacturer) throws IOException {
		getDataAccess().writeUnicode(ReadWriteFlashDataSubCode.USB_MANUFACTURER_DESCRIPTOR_STRING, manufacturer);
	}

	/**
	 * Writes <code>USB Product Descriptor String</code>.
	 * 
	 * @param productDescription
	 *            Product description string to write.
	 * @throws IOException
	 *             Thrown if writing was not successful.
	 */
	public final void writeProductDescription(String productDescription) throws IOException {
		getDataAccess().writeUnicode(ReadWriteFlashDataSubCode.USB_PRODUCT_DESCRIPTOR_STRING, productDescription);
	}

	public final void writeUsbSerialNumber(String serialNumber) throws IOException {
		ChipSettings chipSettings = readChipSettings();
		// Serial number enumeration is switched on in the chip settings, and those settings
		// written back, before the descriptor itself is written.
		if (!chipSettings.isSerialNumberEnumerationEnabled()) {
			chipSettings.setSerialNumberEnumerationEnabled(true);
			writeChipSettings(chipSettings);
		}

		getDataAccess().writeUnicode(ReadWriteFlashDataSubCode.USB_SERIAL_NUMBER_DESCRIPTOR_STRING, serialNumber);
	}

	/**
	 * Single gate for every device operation: it throws until lease() succeeds and after
	 * release().
	 */
	private Mcp2221DataAccess getDataAccess() throws IOException {
		if (dataAccess == null) {
			throw new IOException("No connection to device");
		}
		return dataAccess;
	}

}
