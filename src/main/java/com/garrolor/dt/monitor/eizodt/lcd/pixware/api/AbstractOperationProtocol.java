/*
 * Maps register reads and writes onto operation commands. A read sends GET; a write sends SET with
 * its data, or EXECUTE when there is no data. Every command goes through sendOperationCommand,
 * which has the subclass build the payload and sends it with the inherited sendCommand.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;

public abstract class AbstractOperationProtocol extends AbstractPixwareProtocol implements OperationProtocol {

  public enum OperationType {
    DECREMENT,
    EXECUTE,
    GET,
    INCREMENT,
    ISAVAIL,
    OPDESCRIPTOR,
    SET
  }

  public AbstractOperationProtocol(PixwareMonitor pixwareMonitor) {
    super(pixwareMonitor);
  }

  @Override
  public final byte[] read(Register<?> register, ProgressListener... progressListeners) throws ResourceException {
    return sendOperationCommand(register.getNumber().intValue(), OperationType.GET, register.getReadTimeout());
  }

  @Override
  public final byte[] sendOperationCommand(int operationNumber, OperationType operationType, Integer readTimeout,
      byte... data)
      throws ResourceException {
    PacketPayload payload = getPayload(operationType, operationNumber, data);
    return super.sendCommand(payload, readTimeout);
  }

  @Override
  public final void write(Register<?> register, byte[] data) throws ResourceException {
    if (data.length == 0) {
      // An empty write is an execute request and is sent with the register's read timeout rather
      // than its write timeout.
      sendOperationCommand(register.getNumber().intValue(), OperationType.EXECUTE, register.getReadTimeout());
    } else {
      sendOperationCommand(register.getNumber().intValue(), OperationType.SET, register.getWriteTimeout(), data);
    }
  }

  protected abstract PacketPayload getPayload(OperationType operationType, int operationNumber, byte[] data);

}
