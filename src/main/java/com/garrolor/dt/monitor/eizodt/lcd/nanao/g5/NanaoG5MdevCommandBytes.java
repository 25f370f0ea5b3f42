package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.ddc.api.CommandBytes;

public class NanaoG5MdevCommandBytes extends CommandBytes {

  /**
   *  serialVersionUID.
   */
  private static final long serialVersionUID = 1L;


  /**
   * The singleton instance the Nanao LCD specialized Mdev Command Bytes,
   * created on call of {@code instance} method.
   *
   * @see #instance()
   */
  private static NanaoG5MdevCommandBytes instance;

  /**
   * Creates a new instance of CommandBytes
   * with the specified bytes.
   *
   */
  public NanaoG5MdevCommandBytes() {
      // Mdev counterpart of NanaoG5LcdCommandBytes with its own byte set.
      // NanaoG5ProvidedSerialPort puts these bytes on DDC settings.
      super((byte) 0x82, (byte) 0x80, (byte) 0x81);
  }


  /**
   * Singleton
   * @return The singleton instance of {@code NanaoG5MdevCommandBytes},
   * created on call of this method.
   */
  public static synchronized NanaoG5MdevCommandBytes instance() {
      // Same lazy, synchronized singleton as NanaoG5LcdCommandBytes.
      if (instance == null) {
          instance = new NanaoG5MdevCommandBytes();
      }
      return instance;
  }

}
