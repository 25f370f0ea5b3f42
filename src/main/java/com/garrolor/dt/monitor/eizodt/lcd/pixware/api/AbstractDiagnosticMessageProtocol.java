/*
 * Reads and writes monitor memory ranges over the diagnostic message protocol by splitting each
 * request into chunks that fit the configured buffer sizes. For each chunk, read or write builds
 * an inner DiagnosticMessagePayload and passes it to the inherited sendCommand. The payload
 * serializes a fixed 15-byte header followed by any data to write. The header is built from the
 * payload's own address and count and from the enclosing protocol's interface type, I2C device ID
 * and device address. When an answer arrives, the payload strips the echoed header and returns
 * only the value bytes. The action types, payload types and chunk limits are fixed at
 * construction.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Base class for the DiagnosticMessage protocol.
 */
public abstract class AbstractDiagnosticMessageProtocol extends AbstractPixwareProtocol {

  /**
   * Holds one chunk of a read or a write. It is a read when built without data and a write when
   * given data, and its count is in values of the diagnostic type, not in bytes.
   */
  private final class DiagnosticMessagePayload implements PacketPayload {

    /**
     * The total is 15 bytes, so in an answer the value count sits at indices 13 and 14 and the
     * values start at index 15.
     */
    private static final int SIZE = 1 // One Byte for the Diagnostic type to use
        + 1 // One Byte for the interface type used
        + 6 // Six Bytes for the i2c device Id used
        + 1 // One Byte for the device address used
        + 4 // Four Bytes for either the register offset, or the i2c chip register
        + 2; // Two Bytes for the number of values to read or write

    private final int address;
    /**
     * Kept as a short to fill the two-byte value count field of the header.
     */
    private final short count;
    private final byte[] data;
    private final DiagnosticType diagnosticType;
    private final PayloadType payloadType;

    private DiagnosticMessagePayload(DiagnosticType diagnosticType, PayloadType payloadType, int address, int count) {
      this(diagnosticType, payloadType, address, count, new byte[0]);
    }

    private DiagnosticMessagePayload(DiagnosticType diagnosticType, PayloadType payloadType, int address, int count,
        byte[] data) {

      this.diagnosticType = diagnosticType;
      this.address = address;
      this.count = (short) count;
      this.data = data;
      this.payloadType = payloadType;
    }

    @Override
    public final int getAnswerPayloadLength() {
      /**
       * DiagnosticMessage only returns payload if we wanted to read something. Otherwise, if something was written, it
       * returns an empty payload
       */
      if (data.length > 0) {
        return 0;
      }
      // For a type with 2 bytes per value, a read of 4 values expects 15 + 8 = 23 bytes back.
      return getBaseSize() + getDataSize();
    }

    @Override
    public final int getBaseSize() {
      return SIZE;
    }

    /**
     * This is the number of value bytes a read answer should carry: count times the bytes per
     * value of the diagnostic type.
     */
    @Override
    public final int getDataSize() {
      return count * getDiagnosticType().getBytesPerValue();
    }

    /**
     * A read has an empty data array, so only the 15-byte header goes out; a write adds its data
     * after the header.
     */
    @Override
    public final int getSize() {
      return getBaseSize() + data.length;
    }

    @Override
    public PayloadType getType() {
      return payloadType;
    }

    @Override
    public final boolean isBusAddressContainedInAnswerHeader() {
      return true;
    }

    @Override
    public final boolean isProtocolHeaderContainedInAnswer() {
      return true;
    }

    /**
     * The answer echoes the request header, so the value count is read back from the answer rather
     * than taken from this request. An empty answer passes through unchanged.
     */
    @Override
    public final byte[] readAnswer(byte[] answer) {
      if (answer.length == 0) {
        return answer;
      }

      int valueCount = ByteUtils.unsigned(answer[14], answer[13]);
      int baseSize = getBaseSize();
      int byteCount = valueCount * getDiagnosticType().getBytesPerValue();
      int expectedLength = baseSize + byteCount;

      // A length mismatch is only logged. The copy below still uses the count from the answer
      // header, and Arrays.copyOfRange pads with zeros when the answer is too short to hold all
      // counted bytes.
      if (answer.length != expectedLength) {
        LogHelper.error(this, "Data seems to have the wrong count. Expected: %s, Actual: %s, Data: %s",
            expectedLength, answer.length, Arrays.toString(answer));
      }
      // For example, a count of 4 at 2 bytes per value returns answer[15..23).
      return Arrays.copyOfRange(answer, baseSize, baseSize + byteCount);
    }

    @Override
    public final byte[] toByteArray() {
      return null;
    }

    /**
     * The caller's buffer must have room for getSize() bytes, or ByteBuffer.put throws.
     */
    @Override
    public void toByteArray(ByteBuffer buffer) {
      createDiagnosticMessageHeader(buffer);
      buffer.put(this.data);
    }

    /**
     *
     * Order:
     *
     * <li>Diagnostic Type — UINT8</li>
     *
     * <li>I2C/Register type — UINT8</li>
     *
     * <li>I2C device ID — UINT8[6]</li>
     *
     * <li>I2C device address — UINT8</li>
     *
     * <li>I2C register/Register offset — UINT32</li>
     *
     * <li>Value count — UINT16</li>
     *
     */
    private void createDiagnosticMessageHeader(ByteBuffer buffer) {
      buffer.put(this.getDiagnosticType().getByteValue());
      buffer.put(AbstractDiagnosticMessageProtocol.this.getInterfaceType());
      // Each boxed byte is unboxed into the buffer. The ID must have exactly six entries to keep
      // the header at SIZE bytes.
      for (Byte b : AbstractDiagnosticMessageProtocol.this.getI2cDeviceId()) {
        buffer.put(b);
      }
      buffer.put(AbstractDiagnosticMessageProtocol.this.getDeviceAddress());
      buffer.putInt(address);
      buffer.putShort(count);
    }

    private DiagnosticType getDiagnosticType() {
      return diagnosticType;
    }

  }

  /**
   * Six zero bytes that fill the six-byte device ID field when a subclass passes no ID.
   */
  public static final Byte[] EMPTY_DEVICE_ID = new Byte[] { 0, 0, 0, 0, 0, 0 };

  /**
   * Both protected constructors pass these two defaults, and only the private constructor accepts
   * other values, so the address and interface type are zero for every subclass.
   */
  private static final Byte EMPTY_DEVICE_ADDRESS = 0;
  private static final Byte EMPTY_INTERFACE_TYPE = 0;

  private final byte deviceAddress;
  private final Byte[] i2cDeviceId;
  private final byte interfaceType;
  private final int maxReceivePayloadSize;
  private final int maxSendPayloadSize;
  private final DiagnosticType readActionType;
  private final PayloadType readPayloadType;
  private final DiagnosticType writeActionType;
  private final PayloadType writePayloadType;

  /**
   * Delegates with the empty device ID.
   */
  protected AbstractDiagnosticMessageProtocol(PixwareMonitor monitor, DiagnosticType readActionType,
      DiagnosticType writeActionType, PayloadType readPayloadType, PayloadType writePayloadType,
      int maxReceiveBufferSize, int maxSendBufferSize) {
    this(monitor, readActionType, writeActionType, readPayloadType, writePayloadType, maxReceiveBufferSize,
        maxSendBufferSize, EMPTY_DEVICE_ID);
  }

  protected AbstractDiagnosticMessageProtocol(PixwareMonitor monitor, DiagnosticType readActionType,
      DiagnosticType writeActionType, PayloadType readPayloadType, PayloadType writePayloadType,
      int maxReceiveBufferSize, int maxSendBufferSize, Byte[] i2cDeviceId) {
    this(monitor, readActionType, writeActionType, readPayloadType, writePayloadType, maxReceiveBufferSize,
        maxSendBufferSize, i2cDeviceId, EMPTY_DEVICE_ADDRESS, EMPTY_INTERFACE_TYPE);
  }

  private AbstractDiagnosticMessageProtocol(PixwareMonitor monitor, DiagnosticType readActionType,
      DiagnosticType writeActionType, PayloadType readPayloadType, PayloadType writePayloadType,
      int maxReceiveBufferSize, int maxSendBufferSize, Byte[] i2cDeviceId, Byte deviceAddress, Byte interfaceType) {
    super(monitor);
    this.readActionType = readActionType;
    this.writeActionType = writeActionType;
    this.i2cDeviceId = i2cDeviceId;
    this.deviceAddress = deviceAddress;
    this.interfaceType = interfaceType;
    this.readPayloadType = readPayloadType;
    this.writePayloadType = writePayloadType;

    // Buffer sizes minus protocol overhead; send size is rounded down to a multiple of 16
    maxReceivePayloadSize = maxReceiveBufferSize - 24;
    // For example, a send buffer of 300 gives ((300 - 23) / 16) * 16 = 17 * 16 = 272, and a
    // receive buffer of 300 gives 276.
    maxSendPayloadSize = ((maxSendBufferSize - 23) / 16) * 16;
  }

  /**
   * Reads the given range in chunks of at most the maximum receive payload size
   */
  public final byte[] read(int startAddress, int length, Integer readTimeout, ProgressListener... progressListeners)
      throws ResourceException {
    // Sends one command per chunk and copies each returned block into result at the running
    // offset. The address advances by bytes, so 600 bytes with a 276-byte limit are read as 276,
    // 276 and 48 bytes from start, start + 276 and start + 552.
    int currentStartAddress = startAddress;
    int bytesLeft = length;
    int bytesRead = 0;
    final ProgressSupport progress = new ProgressSupport(bytesLeft, progressListeners);
    final byte[] result = new byte[bytesLeft];

    // Because this is a do-while loop, at least one command is sent, even for a length of zero.
    do {
      final int currentBytesToRead = Math.min(getMaxReceivePayloadSize(), bytesLeft);
      // This is integer division, so each chunk length should be a multiple of the bytes per
      // value.
      final int valueCount = currentBytesToRead / getReadActionType().getBytesPerValue();
      PacketPayload payload = new DiagnosticMessagePayload(getReadActionType(), getReadPayloadType(),
          currentStartAddress, valueCount);
      byte[] buffer =
          AbstractDiagnosticMessageProtocol.super.sendCommand(payload, readTimeout);
      // Copies the full length of the returned block to the offset of this chunk.
      System.arraycopy(buffer, 0, result, bytesRead, buffer.length);
      bytesLeft -= currentBytesToRead;
      bytesRead += currentBytesToRead;
      progress.progress(bytesRead);
      currentStartAddress += currentBytesToRead;
    } while (bytesLeft > 0);

    progress.finish();

    return result;
  }

  @Override
  public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
    return read(register.getNumber().intValue(), register.getSize(), register.getReadTimeout(), progressListeners);
  }

  @Override
  public final void write(Register<?> register, byte[] data) throws ResourceException {
    // Mirrors read: each chunk is copied out of data into its own array and sent with the write
    // timeout, and the answers are discarded. Because the send limit is a multiple of 16, only the
    // last chunk can be shorter than the limit.
    int currentStartAddress = register.getNumber().intValue();
    int bytesLeft = data.length;
    int bytesWritten = 0;
    ProgressSupport progress = new ProgressSupport(data.length);
    progress.progress(0, "Writing " + register.getRegisterIdent());
    // An empty data array still sends one command carrying no data and a value count of zero.
    do {
      /**
       * Take at most the maximum send payload size
       */
      final int currentBytesToWrite = Math.min(getMaxSendPayloadSize(), bytesLeft);
      final byte[] buffer = new byte[currentBytesToWrite];
      System.arraycopy(data, bytesWritten, buffer, 0, buffer.length);
      final int valueCount = currentBytesToWrite / getWriteActionType().getBytesPerValue();
      PacketPayload payload = new DiagnosticMessagePayload(getWriteActionType(), getWritePayloadType(),
          currentStartAddress, valueCount, buffer);
      super.sendCommand(payload, register.getWriteTimeout());
      bytesLeft -= currentBytesToWrite;
      bytesWritten += currentBytesToWrite;
      progress.progress(bytesWritten);
      currentStartAddress += currentBytesToWrite;
    } while (bytesLeft > 0);
    progress.finish();
  }

  private byte getDeviceAddress() {
    return deviceAddress;
  }

  private Byte[] getI2cDeviceId() {
    return i2cDeviceId;
  }

  private byte getInterfaceType() {
    return interfaceType;
  }

  private int getMaxReceivePayloadSize() {
    return maxReceivePayloadSize;
  }

  private int getMaxSendPayloadSize() {
    return maxSendPayloadSize;
  }

  private DiagnosticType getReadActionType() {
    return readActionType;
  }

  private PayloadType getReadPayloadType() {
    return readPayloadType;
  }

  private DiagnosticType getWriteActionType() {
    return writeActionType;
  }

  private PayloadType getWritePayloadType() {
    return writePayloadType;
  }
}
