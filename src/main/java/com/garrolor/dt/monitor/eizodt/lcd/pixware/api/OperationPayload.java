package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

/**
 * interface to define operation command payloads
 */
public interface OperationPayload extends PacketPayload
{
  // ---------- public ----------
  AbstractOperationProtocol.OperationType getOperationType();
  int getOperationNumber();
}
