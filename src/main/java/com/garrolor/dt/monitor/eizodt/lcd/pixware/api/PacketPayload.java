package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import java.nio.ByteBuffer;

/**
 * interface for objects to be sent in a pixware packet payload
 */
public interface PacketPayload
{
  // ---------- public ----------
  byte[] readAnswer(byte[] rawAnswerPayload);
  byte[] toByteArray();
  void toByteArray(ByteBuffer byteBuffer);
  /**
   * getDataSize and getSize are separate values; use getSize when sizing a target buffer.
   */
  int getDataSize();
  /**
   * The size of a byte buffer where to put data from byte array.
   */
  int getSize();
  PayloadType getType();
  boolean isBusAddressContainedInAnswerHeader();
  boolean isProtocolHeaderContainedInAnswer();
  int getAnswerPayloadLength();
  int getBaseSize();
}
