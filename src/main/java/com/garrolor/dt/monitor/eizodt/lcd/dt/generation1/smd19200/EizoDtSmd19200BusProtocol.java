package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtProtocol;

/**
 * DT protocol class definition, 19200-generation. */
public class EizoDtSmd19200BusProtocol extends AbstractEizoDtBusProtocol {

  /** @param monitor -- the monitor using this protocol instance. */
  public EizoDtSmd19200BusProtocol(final SMD19200 monitor) {
    super(monitor);
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol#getMaxRetryForReadingAck() */
  @Override
  protected final int getMaxRetryForReadingAck() {
    // The ACK is read up to three times before the base protocol gives up.
    return MAX_RETRY_FOR_READING_ACK;
  }

  /** @param register -- the register to be programmed
   * @return the prog-command for programming rams
   * @throws OutOfRangeException if the given parameter values are out of range
   */
  @Override
  protected final byte[] getProgCommand(final Register<?> register)
      throws ResourceException {
    // Number and size are each sent as one byte, so both must lie in 0..255 (0x00..0xFF) before
    // the casts below.
    final long number = register.getNumber();
    final int size = register.getSize();
    final long minNumber = 0x00;
    final long maxNumber = 0xFF;
    Verify.range(
        "registerNumber", minNumber, maxNumber, number,
        OutOfRangeException.class);
    final int minSize = 0x00;
    final int maxSize = 0xFF;
    Verify.range(
        "registerSize", minSize, maxSize, size,
        OutOfRangeException.class);
    // The frame is three bytes: command code, register number, register size. For example,
    // register 0x09 of size 2 gives {PROG_REGISTER_LCD, 0x09, 0x02}.
    return new byte[] {
        AbstractEizoDtProtocol.Command.PROG_REGISTER_LCD.getByteCode(),
        (byte) number, (byte) size };
  }

  /** @see com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol
   *  #getTimeoutInMsForReadingErrorCode() */
  @Override
  protected final long getTimeoutInMsForReadingErrorCode() {
    // The base protocol waits at most 1000 ms for the error code.
    return TIMEOUT_IN_MS_FOR_READING_ERROR_CODE;
  }

  /** This protocol implementation supports up to three retries for ACK-reading. */
  private static final int MAX_RETRY_FOR_READING_ACK = 3;

  /** This protocol implementation uses a timeout of 1 second for reading the
   *  error code. */
  private static final long TIMEOUT_IN_MS_FOR_READING_ERROR_CODE = 1000;

}
