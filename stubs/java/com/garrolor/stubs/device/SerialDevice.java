package com.garrolor.stubs.device;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for a device on a serial line: bytes written to the port reach {@link #received},
 * and what the device answers is queued for the port to read.
 */
public abstract class SerialDevice {

    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    private byte[] output = new byte[0];

    private int outputPosition;

    private boolean open;

    public synchronized boolean open() {
        if (open) {
            return false;
        }
        open = true;
        input.reset();
        output = new byte[0];
        outputPosition = 0;
        return true;
    }

    public synchronized void close() {
        open = false;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Bytes from the host; complete requests are handed to {@link #received}.
     */
    public synchronized void write(byte[] data) {
        input.write(data, 0, data.length);
        final byte[] pending = input.toByteArray();
        final int used = received(pending);
        input.reset();
        input.write(pending, used, pending.length - used);
        notifyAll();
    }

    /**
     * Reads what the device has answered, waiting up to timeout ms for the whole buffer.
     *
     * @return the number of bytes read
     */
    public synchronized int read(byte[] buffer, int offset, int length, long timeout) {
        final long end = System.currentTimeMillis() + Math.max(0, timeout);
        while (available() < length) {
            final long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        final int count = Math.min(length, available());
        System.arraycopy(output, outputPosition, buffer, offset, count);
        outputPosition += count;
        return count;
    }

    public synchronized int available() {
        return output.length - outputPosition;
    }

    /**
     * Queues bytes for the host to read.
     */
    protected synchronized void respond(byte[] data) {
        final byte[] joined = new byte[available() + data.length];
        System.arraycopy(output, outputPosition, joined, 0, available());
        System.arraycopy(data, 0, joined, available(), data.length);
        output = joined;
        outputPosition = 0;
        notifyAll();
    }

    /**
     * Handles the bytes received so far.
     *
     * @return how many bytes of the front of data were used up; the rest waits for more
     */
    protected abstract int received(byte[] data);
}
