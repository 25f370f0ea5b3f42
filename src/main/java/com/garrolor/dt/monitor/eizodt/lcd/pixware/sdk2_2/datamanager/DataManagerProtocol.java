/*
 * Reads and writes data manager nodes of a Pixware SDK2 monitor by splitting each transfer into
 * packets that fit the monitor's serial buffers. read and write look up a buffer size from a
 * monitor register, subtract a fixed header allowance, and loop over the node's bytes, building
 * one DataManagerPayload per chunk that carries node number, offset and count and, for writes, the
 * data bytes. Each payload goes through the inherited sendCommand, which uses the payload's type,
 * expected answer length and readAnswer to frame and parse the exchange. Progress listeners get
 * the current offset as the chunks go through.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.datamanager;

import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PacketPayload;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.AbstractPixwareSdk2Monitor;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api.Sdk2PayloadType;

import java.nio.ByteBuffer;

public class DataManagerProtocol extends AbstractPixwareProtocol {
  
  /**
   * Header allowance subtracted from the serial send buffer size in read to get the largest data
   * chunk per answer packet.
   */
  private static final int MAX_RCV_PAYLOAD_HEADER_SIZE = 15;
  /**
   * Header allowance subtracted from the serial receive buffer size in write to get the largest
   * data chunk per request packet.
   */
  private static final int MAX_SEND_PAYLOAD_HEADER_SIZE = 14;
  
  /**
   * Payload for one chunk; empty data makes it a read request and non-empty data a write request,
   * which decides both getType and getAnswerPayloadLength.
   */
  static class DataManagerPayload implements PacketPayload {
    public static final int SIZE = 6;
    
    private final Word node;
    private final Word startOffset;
    private final Word count;
    private final byte[] data;
    
    public DataManagerPayload(Word node, Word startOffset, int count) {
      this(node, startOffset, count, new byte[]{});
    }
    
    public DataManagerPayload(Word node, Word startOffset, int count, byte[] data) {
      this.node = node;
      this.startOffset = startOffset;
      this.count = new Word(count);
      this.data = data;
    }

    /**
     * Six bytes: node, start offset and count, each as a Word with its low byte first.
     */
    public final byte[] createDataManagerHeader() {
      byte[] bytes = new byte[SIZE];
      bytes[0] = getNode().getLowByte();
      bytes[1] = getNode().getHighByte();
      bytes[2] = getStartOffset().getLowByte();
      bytes[3] = getStartOffset().getHighByte();
      bytes[4] = getCount().getLowByte();
      bytes[5] = getCount().getHighByte();
      return bytes;
    }

    /**
     * A read expects the echoed six-byte header plus the requested bytes, e.g. count 49 gives 55;
     * a write expects no answer payload.
     */
    @Override
    public int getAnswerPayloadLength() {
      if (getData().length > 0) {
        return 0;
      } else {
        return getBaseSize() + getCount().getValue();
      }
    }

    @Override
    public int getBaseSize() {
      return SIZE;
    }

    public final Word getCount() {
      return count;
    }

    @Override
    public int getDataSize() { return getData().length; }

    public final Word getNode() {
      return node;
    }

    @Override
    public int getSize() {
      return getBaseSize() + getDataSize();
    }

    public final Word getStartOffset() {
      return startOffset;
    }

    @Override
    public PayloadType getType() {
      if (getData().length > 0) {
        return Sdk2PayloadType.DM_WRITE;
      } else {
        return Sdk2PayloadType.DM_READ;
      }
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
     * Takes the count from bytes 4 and 5 of the echoed header and returns that many bytes after
     * it; a length mismatch is only logged, and an empty answer is returned as is.
     */
    @Override
    public final byte[] readAnswer(byte[] answer) {
      if (answer.length == 0) { return answer; }
      int byteCount = new Word(ArrayUtils.subArray(answer, 4, 2), true).intValue();
      if (answer.length != (getBaseSize() + byteCount)) { 
        LogHelper.error(this, "Data seems to have the wrong count.");
      }
      return ArrayUtils.subArray(answer, getBaseSize(), byteCount);
    }
    
    protected final byte[] getData() {
      return data;
    }

    @Override
    public byte[] toByteArray() {
      byte[] headerBytes = createDataManagerHeader();
      byte[] resultBytes = new byte[headerBytes.length + getData().length];
      System.arraycopy(headerBytes, 0, resultBytes, 0, headerBytes.length);
      System.arraycopy(getData(), 0, resultBytes, headerBytes.length, getData().length);
      return resultBytes;
    }

    @Override
    public void toByteArray(ByteBuffer buffer) {
      LogHelper.warn(this, "PacketPayload#toByteArray is not implemented yet!");
      // TODO Implement DataManagerPayload#toByteArray(buffer)
      
    }
  } // END DataManagerPayload

  public DataManagerProtocol(AbstractPixwareSdk2Monitor monitor) {
    super(monitor);
  }

  @Override
  public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
    ProgressSupport progress = new ProgressSupport(register.getSize(), progressListeners);
    Word node = new Word(register.getNumber().intValue());
    int sizeToRead = register.getSize();
    int serialSendBufferSize = getMonitor().getNumberRegister(RegisterIdent.SERIAL_SEND_BUFFER_SIZE).getValue()
        .intValue();
    // E.g. a send buffer of 64 allows 49 data bytes per answer, so a 100-byte node is read as 49,
    // 49 and 2 bytes at offsets 0, 49 and 98.
    int maxSizeLcdSerialOutputPayload = serialSendBufferSize - MAX_RCV_PAYLOAD_HEADER_SIZE;
    int offset = 0;
    byte[] result = new byte[sizeToRead];
    String progressText = String.format("Reading %s", register);
    progress.progress(0, progressText);
    // The do-while sends at least one request, even when the register size is zero.
    do {
      progress.progress(offset);
      int readStepSize = Math.min(maxSizeLcdSerialOutputPayload, sizeToRead);
      PacketPayload payload = new DataManagerPayload(node, new Word(offset), readStepSize);
      byte[] payloadAnswer = super.sendCommand(payload, register.getReadTimeout());
      // copy read data into result
      System.arraycopy(payloadAnswer, 0, result, offset, payloadAnswer.length);
      sizeToRead -= readStepSize;
      offset += readStepSize;
    } while (sizeToRead > 0);
    progress.finish();
    return result;
  }

  @Override
  public final void write(Register<?> register, byte[] data) throws ResourceException {
    ProgressSupport progress = new ProgressSupport(data.length);
    Word node = new Word(register.getNumber().intValue());
    int serialReceiveBufferSize = getMonitor().getNumberRegister(RegisterIdent.SERIAL_RECEIVE_BUFFER_SIZE).getValue()
        .intValue();
    int sizeToSend = data.length;
    int offset = 0;
    String progressText = String.format("Writing %s", register.toString());
    progress.progress(0, progressText);
    // E.g. a receive buffer of 64 gives 50 data bytes per packet, so 120 bytes go out as 50, 50
    // and 20.
    int maxSizeLcdSerialInputPayload = serialReceiveBufferSize - MAX_SEND_PAYLOAD_HEADER_SIZE;
    do {
      int sendStepSize = Math.min(maxSizeLcdSerialInputPayload, sizeToSend);
      byte[] partialData = new byte[sendStepSize];
      // copy data to send into partial data
      System.arraycopy(data, offset, partialData, 0, partialData.length);
      // Each packet carries its chunk's offset within the node and only that chunk's bytes.
      PacketPayload payload = new DataManagerPayload(node, new Word(offset), sendStepSize, partialData);
      super.sendCommand(payload, register.getWriteTimeout());
      sizeToSend -= sendStepSize;
      offset += sendStepSize;
      // Unlike read, progress is reported after each chunk has been sent.
      progress.progress(offset);
    } while (sizeToSend > 0);
    progress.finish("Done");
  }
  
} // END DataManagerProtocol
