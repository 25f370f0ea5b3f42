/*
 * Extends the communication protocol with numbered operation commands, each sent with an operation
 * type, an optional payload length and parameter bytes, and answered as raw bytes, plus a query
 * for the operation types valid for a host id.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;

import java.util.List;

public interface OperationProtocol extends CommProtocol
{
  // ---------- public ----------
  byte[] sendOperationCommand(int opNumber, AbstractOperationProtocol.OperationType opType, Integer payloadLen,
                              byte... params) throws ResourceException;

  List<AbstractOperationProtocol.OperationType> getValidOperationTypes(int hostId) throws ResourceException;
}
