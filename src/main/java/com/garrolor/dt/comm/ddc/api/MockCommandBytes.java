/*
 * Provides a CommandBytes holding the fixed bytes 0x01, 0x02 and 0x03 for tests, either freshly
 * constructed or as one lazily created instance shared under class-level locking.
 */
package com.garrolor.dt.comm.ddc.api;

/**
 * A mocked implementation of {@link CommandBytes} for testing.
 */
public final class MockCommandBytes extends CommandBytes {

  private static MockCommandBytes instance;

  private static final long serialVersionUID = 1L;

  public MockCommandBytes() {
    super((byte) 0x01, (byte) 0x02, (byte) 0x03);
  }

  public static synchronized MockCommandBytes instance() {
    if (instance == null) {
      instance = new MockCommandBytes();
    }
    return instance;
  }

}
