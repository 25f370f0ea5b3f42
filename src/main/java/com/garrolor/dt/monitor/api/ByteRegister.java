package com.garrolor.dt.monitor.api;

/**
 * A {@link Register} that is mapped to an array of bytes. Additional methods for raw array access, in particular
 * writing the entire value at once instead of one byte at a time, are not part of this interface.
 */
public interface ByteRegister extends Register<byte[]> {
}
