package com.garrolor.stubs.sensor;

import com.garrolor.stubs.device.SerialDevice;
import com.garrolor.stubs.monitor.SimulatedPanel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a Sequel ASLM (a Chroma 5 pod for LCD and CRT) on a serial line, in the byte
 * protocol of the pure-Java Sequel driver: each request is the header 0x41 0xFF 0x41, a byte
 * counting the bytes after it, the command and its parameters; each answer is a byte counting
 * the bytes after it, the echoed command and its data (numbers most significant byte first).
 * <p>
 * It holds a 256-byte EEPROM (serial number, calibration 1 "LCDc" with its matrix, counts and
 * resolutions, pod id 'B', EEPROM version 32, the rest unprogrammed 0xFF) and answers: 0
 * version, 5/6 set/get integration time, 7/8 write/read an EEPROM byte (the read answers the
 * address and the byte), 20 set the number of edges of a channel, 22 measure the time of those
 * edges on all three channels at once (answers red; 2 and 3 then answer green and blue); any
 * other command (such as 14, unlock) is answered by its echo alone. Edge times are in ticks of
 * the EEPROM's measurement resolution, for a sensor whose three channel frequencies are what
 * calibration 1 turns back into the XYZ of the screen it looks at; when the edges do not come
 * in time it answers its EEPROM timeout value.
 */
public class AslmSensor extends SerialDevice {

    private static final double CANDELAS_PER_FOOTLAMBERT = 3.425014379251237;

    private static final long MAX_TICKS = 0xFFFFFFFEL;

    private static final int EE_SERIAL_NUMBER = 0x00;

    private static final int EE_MATRIX_1 = 0x04;

    private static final int EE_INT_TIME_RESOLUTION = 0x28;

    private static final int EE_CAL_MON_FREQ = 0x2a;

    private static final int EE_CAL_COUNTS = 0x2c;

    private static final int EE_CALIBRATION_DATE = 0x32;

    private static final int EE_MEAS_RESOLUTION = 0x5e;

    private static final int EE_STATION_CALDATE = 0x62;

    private static final int EE_WHICH_CAL_STATION = 0x66;

    private static final int EE_DARK_CURRENTS = 0x67;

    private static final int EE_SIGMA_DATA_FORMAT = 0x73;

    private static final int EE_CUSTOMER_POD_ID = 0x78;

    private static final int EE_POD_ID = 0x79;

    private static final int EE_CUSTOMER_PASSWORD = 0x7a;

    private static final int EE_EEPROM_VERSION = 0x7e;

    private static final int EE_TIMEOUT_VALUES = 0x80;

    private static final int EE_MATRIX_1_DESCRIPTION = 0x90;

    /**
     * Calibration 1: XYZ in foot-lamberts per channel frequency in Hz (rows X, Y, Z).
     */
    private static final double[] MATRIX_1 = {
        0.0049, 0.0031, 0.0020,
        0.00177, 0.00812, 0.00011,
        0.0, 0.0001, 0.0099 };

    private final SimulatedPanel panel;

    private final byte[] eeprom = new byte[256];

    private final String version = "5.05";

    private final int[] edges = { 1, 1, 1 };

    private final Long[] latched = new Long[3];

    private long integrationTime = 500_000L;

    public AslmSensor(SimulatedPanel panel) {
        this(panel, 50001L);
    }

    public AslmSensor(SimulatedPanel panel, long serialNumber) {
        this.panel = panel;
        Arrays.fill(eeprom, (byte) 0xFF);
        put(EE_SERIAL_NUMBER, serialNumber, 4);
        for (int i = 0; i < 9; i++) {
            put(EE_MATRIX_1 + 4 * i, Float.floatToIntBits((float) MATRIX_1[i]), 4);
        }
        put(EE_INT_TIME_RESOLUTION, 1000, 2);
        put(EE_CAL_MON_FREQ, 6000, 2);
        for (int channel = 0; channel < 3; channel++) {
            put(EE_CAL_COUNTS + 2 * channel, 60, 2);
            put(EE_DARK_CURRENTS + 4 * channel, Float.floatToIntBits(0.0f), 4);
        }
        put(EE_CALIBRATION_DATE, 1_600_000_000L, 4);
        put(EE_MEAS_RESOLUTION, Float.floatToIntBits(1e-7f), 4);
        put(EE_STATION_CALDATE, 1_600_000_000L, 4);
        eeprom[EE_WHICH_CAL_STATION] = 1;
        eeprom[EE_SIGMA_DATA_FORMAT] = 0;
        eeprom[EE_CUSTOMER_POD_ID] = 0;
        eeprom[EE_POD_ID] = 'B';
        put(EE_CUSTOMER_PASSWORD, 0, 4);
        put(EE_EEPROM_VERSION, 32, 2);
        final byte[] description = { 'L', 'C', 'D', 'c' };
        System.arraycopy(description, 0, eeprom, EE_MATRIX_1_DESCRIPTION, 4);
    }

    @Override
    protected int received(byte[] data) {
        int used = 0;
        while (data.length - used >= 4) {
            if (data[used] != 0x41 || data[used + 1] != (byte) 0xFF || data[used + 2] != 0x41) {
                used++;
                continue;
            }
            final int length = data[used + 3] & 0xFF;
            if (data.length - used < 4 + length) {
                break;
            }
            if (length > 0) {
                final byte[] request = new byte[length];
                System.arraycopy(data, used + 4, request, 0, length);
                command(request);
            }
            used += 4 + length;
        }
        return used;
    }

    private void command(byte[] request) {
        final int command = request[0] & 0xFF;
        switch (command) {
        case 0:
            answer(command, version.getBytes(StandardCharsets.US_ASCII));
            break;
        case 5:
            if (request.length >= 5) {
                integrationTime = get(request, 1, 4);
            }
            answer(command);
            break;
        case 6:
            answer(command, bytes(integrationTime, 4));
            break;
        case 7:
            if (request.length >= 3) {
                eeprom[request[1] & 0xFF] = request[2];
            }
            answer(command);
            break;
        case 8:
            if (request.length >= 2) {
                answer(command, new byte[] { request[1], eeprom[request[1] & 0xFF] });
            } else {
                answer(command);
            }
            break;
        case 20:
            if (request.length >= 4 && (request[3] & 0xFF) < 3) {
                edges[request[3] & 0xFF] = Math.max(1, (int) get(request, 1, 2));
            }
            answer(command);
            break;
        case 22:
            final long[] ticks = measureEdges();
            latched[1] = ticks[1];
            latched[2] = ticks[2];
            answer(command, bytes(ticks[0], 4));
            break;
        case 2:
        case 3:
            final Long value = latched[command - 1];
            latched[command - 1] = null;
            if (value == null) {
                answer(command);
            } else {
                answer(command, bytes(value, 4));
            }
            break;
        default:
            answer(command);
            break;
        }
    }

    /**
     * @return for each channel the time of its set number of edges in ticks of the measurement
     *         resolution, or the EEPROM timeout value if they do not come in time
     */
    private long[] measureEdges() {
        final double[] frequencies = frequencies();
        final double resolution = Float.intBitsToFloat((int) get(eeprom, EE_MEAS_RESOLUTION, 4));
        final long[] ticks = new long[3];
        for (int channel = 0; channel < 3; channel++) {
            final double time = edges[channel] / (2.0 * frequencies[channel] * resolution);
            if (frequencies[channel] <= 0.0 || time > MAX_TICKS) {
                ticks[channel] = get(eeprom, EE_TIMEOUT_VALUES + 4 * channel, 4);
            } else {
                ticks[channel] = Math.round(time);
            }
        }
        return ticks;
    }

    /**
     * @return the channel frequencies in Hz for the light of the screen: calibration 1 solved for
     *         the screen's XYZ, per second of the calibration's integration time
     */
    private double[] frequencies() {
        final double[] xyz = panel.measureXYZ();
        final double[] matrix = new double[9];
        for (int i = 0; i < 9; i++) {
            matrix[i] = Float.intBitsToFloat((int) get(eeprom, EE_MATRIX_1 + 4 * i, 4));
        }
        final double[] scaled = solve(matrix, new double[] { xyz[0] / CANDELAS_PER_FOOTLAMBERT,
            xyz[1] / CANDELAS_PER_FOOTLAMBERT, xyz[2] / CANDELAS_PER_FOOTLAMBERT });
        final double resolutionNs = get(eeprom, EE_INT_TIME_RESOLUTION, 2);
        final double monitorFrequency = get(eeprom, EE_CAL_MON_FREQ, 2);
        final double[] frequencies = new double[3];
        for (int channel = 0; channel < 3; channel++) {
            final long calTicks = (long) (1e11 / (monitorFrequency * resolutionNs) * get(eeprom, EE_CAL_COUNTS + 2 * channel, 2) + 0.5);
            frequencies[channel] = scaled[channel] / (calTicks * resolutionNs * 1e-9);
        }
        return frequencies;
    }

    /**
     * Solves the 3x3 system m * v = b by Cramer's rule.
     */
    private static double[] solve(double[] m, double[] b) {
        final double det = determinant(m);
        final double[] result = new double[3];
        for (int column = 0; column < 3; column++) {
            final double[] replaced = m.clone();
            for (int row = 0; row < 3; row++) {
                replaced[row * 3 + column] = b[row];
            }
            result[column] = determinant(replaced) / det;
        }
        return result;
    }

    private static double determinant(double[] m) {
        return m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6]) + m[2] * (m[3] * m[7] - m[4] * m[6]);
    }

    private void answer(int command, byte[] data) {
        final byte[] reply = new byte[2 + data.length];
        reply[0] = (byte) (1 + data.length);
        reply[1] = (byte) command;
        System.arraycopy(data, 0, reply, 2, data.length);
        respond(reply);
    }

    private void answer(int command) {
        answer(command, new byte[0]);
    }

    private void put(int address, long value, int count) {
        System.arraycopy(bytes(value, count), 0, eeprom, address, count);
    }

    private static byte[] bytes(long value, int count) {
        final byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = (byte) (value >> (8 * (count - 1 - i)));
        }
        return result;
    }

    private static long get(byte[] data, int offset, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
