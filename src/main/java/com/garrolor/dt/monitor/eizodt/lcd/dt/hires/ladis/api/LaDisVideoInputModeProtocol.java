/*
 * Reads and writes the video input mode of a LaDis monitor over its comm link. Reads go through
 * the inherited register-read command, while writes put a dedicated command byte in front of the
 * payload and wait for an acknowledgement. Both paths check the register properties first, and
 * prog does nothing.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractMonitorProtocol;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresProtocol;

public class LaDisVideoInputModeProtocol extends AbstractHiresProtocol {
  /**
   * The first byte of every write frame, placed ahead of the caller's data.
   */
  private static final byte SET_VIDEO_INPUT_MODE_COMMAND = 0x3b;

  public LaDisVideoInputModeProtocol(LaDis monitor) {
    super(monitor);
  }

  @Override
  public final void prog(Register<?> register)
      throws ResourceException {
  }

  @Override
  public final byte[] read(Register<?> register, ProgressListener... progressListeners)
      throws ResourceException {
    verifyRegisterProperties(register);
    // The register number and size are each sent as a single byte, together with the register's
    // read timeout.
    return readCommand(Command.READ_REGISTER, register.getNumber().byteValue(), (byte) register.getSize(),
        register.getReadTimeout());
  }

  @Override
  public final void write(final Register<?> register, final byte[] data)
      throws ResourceException {
    verifyRegisterProperties(register);

    performCommOperation(register.getWriteTimeout(), new AbstractMonitorProtocol.CommOperation<Void>() {
      @Override
      public Void perform(Comm comm)
          throws ResourceException {
        // The frame is one byte longer than the payload, to hold the command byte.
        byte[] cmd = new byte[1 + data.length];
        cmd[0] = SET_VIDEO_INPUT_MODE_COMMAND;
        // For example, data {0x02} becomes the frame {0x3b, 0x02}.
        System.arraycopy(data, 0, cmd, 1, data.length);
        writeOnCommAndReadAck(cmd, comm);
        return null;
      }
    });
  }
}
