/*
 * Wraps a received operation packet as its raw bytes and decodes fields from fixed positions. Byte
 * 0 is the operation type code, translated through a two-way map between OperationType and byte
 * that each subclass supplies. Bytes 1 and 2 hold the operation number, and getBytes lets
 * subclasses slice out further fields.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationProtocol.OperationType;

import java.nio.ByteBuffer;
import java.util.Arrays;

public abstract class AbstractOperationPayload implements OperationPayload {

  private final byte[] rawData;

  protected AbstractOperationPayload(byte[] rawData) {
    this.rawData = rawData;
  }

  @Override
  public final int getOperationNumber() {
    byte[] data = getRawData();
    return ByteUtils.unsigned(data[2], data[1]);
  }

  @Override
  public final OperationType getOperationType() {
    return getOperationTypeForValue(toByteArray()[0]);
  }

  @Override
  public final boolean isProtocolHeaderContainedInAnswer() {
    return true;
  }

  /**
   * Returns the held array itself, so any change a caller makes shows through every getter.
   */
  @Override
  public final byte[] toByteArray() {
    return getRawData();
  }

  @Override
  public final void toByteArray(ByteBuffer buffer) {
    LogHelper.warn(this, "AbstractOperationPayload#toByteArray is not implemented yet!");
  }

  @Override
  public String toString() {
    return String.format("[OperationPayload]:type=%s,number=%s", getOperationType(), getOperationNumber());
  }

  /**
   * Arrays.copyOfRange pads with zeros when position + count runs past the end, and throws if
   * position lies beyond it.
   */
  protected final byte[] getBytes(int position, int count) {
    return Arrays.copyOfRange(getRawData(), position, position + count);
  }

  /**
   * A code missing from the map throws IllegalArgumentException instead of returning null.
   */
  protected final OperationType getOperationTypeForValue(Byte value) {
    OperationType key = getOperationTypeMap().getKey(value);
    if (key != null) {
      return key;
    }

    throw new IllegalArgumentException(String.format("Unknown opType: %s", value));
  }

  protected abstract BidirectionalMap<OperationType, Byte> getOperationTypeMap();

  protected final byte[] getRawData() {
    return rawData;
  }

  /**
   * Types missing from the subclass map throw IllegalArgumentException instead of yielding a
   * default code.
   */
  protected final byte getValueForOperationType(OperationType operationType) {
    if (!getOperationTypeMap().containsKey(operationType)) {
      throw new IllegalArgumentException(String.format("Unknown opType: %s", operationType));
    }
    return getOperationTypeMap().get(operationType);
  }
}
