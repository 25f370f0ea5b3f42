package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.api;

import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtBusProtocol;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtProtocol;

public class EizoDtDalBusProtocol extends AbstractEizoDtBusProtocol {
  /**
   * Longer read timeout used only while waiting on a prog-register command.
   */
  private static final Integer READ_TIMEOUT_FOR_PROG_REGISTER = 2000;

  /**
   * Instantiates a protocol using the features of a DAL monitor using the EIZO DT protocol.
   *
   * @param dalMonitor is the DAL monitor for using this implementation of the protocol.
   */
  public EizoDtDalBusProtocol(final AbstractDalMonitor dalMonitor) {
    super(dalMonitor);
  }

  @Override
  protected final int getMaxRetryForReadingAck() {
    // The ACK read is retried at most twice.
    return 2;
  }

  @Override
  protected final byte[] getProgCommand(final Register<?> register) {
    // The register is checked but does not affect the result. Every register gets the same
    // PROG_REGISTER_LCD byte, sent three times.
    Verify.notNull("register", register);
    return new byte[]{AbstractEizoDtProtocol.Command.PROG_REGISTER_LCD.getByteCode(),
        AbstractEizoDtProtocol.Command.PROG_REGISTER_LCD.getByteCode(),
        AbstractEizoDtProtocol.Command.PROG_REGISTER_LCD.getByteCode()};
  }

  @Override
  protected final Integer getReadTimeoutForProgramRegister() {
    return READ_TIMEOUT_FOR_PROG_REGISTER;
  }

  @Override
  protected final long getTimeoutInMsForReadingErrorCode() {
    // A timeout of 0 is used when reading the error code.
    return 0;
  }
}
