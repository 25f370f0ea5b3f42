package com.garrolor.stubs.sensor;

import com.garrolor.stubs.device.SerialDevice;
import com.garrolor.stubs.monitor.SimulatedPanel;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the serial spot meter: addressed by 0x41 0xFA 0x41 (answer ACK) and released by
 * 0x41 0xA0 0x41; text commands end in a newline: "A.."/"B.." select the serial number memory
 * (answer ACK), each "C" gives its next character as three decimal digits and a newline, "F"
 * measures ("+1.23450E+02 0" and a newline, in cd/m²), "w" toggles manual mode, "O" and "s0"/"s1"
 * answer a newline. The LX-Plus speaks the same text commands without the addressing bytes.
 */
public class SpotmeterSensor extends SerialDevice {

    private static final byte ACK = 0x06;

    private final SimulatedPanel panel;

    private final String serialNumber;

    private int serialPosition;

    private boolean manualMode;

    public SpotmeterSensor(SimulatedPanel panel) {
        this(panel, "SM0000001");
    }

    public SpotmeterSensor(SimulatedPanel panel, String serialNumber) {
        this.panel = panel;
        this.serialNumber = serialNumber;
    }

    @Override
    protected int received(byte[] data) {
        int used = 0;
        while (used < data.length) {
            if (data[used] == 0x41 && data.length - used >= 2 && (data[used + 1] == (byte) 0xfa || data[used + 1] == (byte) 0xa0)) {
                if (data.length - used < 3) {
                    return used;
                }
                if (data[used + 1] == (byte) 0xfa) {
                    respond(new byte[] { ACK });
                }
                used += 3;
                continue;
            }
            int end = used;
            while (end < data.length && data[end] != '\n') {
                end++;
            }
            if (end == data.length) {
                return used;
            }
            command(new String(data, used, end - used, StandardCharsets.US_ASCII));
            used = end + 1;
        }
        return used;
    }

    private void command(String command) {
        if (command.startsWith("A") || command.startsWith("B")) {
            serialPosition = 0;
            respond(new byte[] { ACK });
        } else if (command.equals("C")) {
            final int code = serialPosition < serialNumber.length() ? serialNumber.charAt(serialPosition++) : 0;
            respond(String.format(Locale.ROOT, "%03d\n", code).getBytes(StandardCharsets.US_ASCII));
        } else if (command.equals("F")) {
            respond((value() + " 0\n").getBytes(StandardCharsets.US_ASCII));
        } else if (command.equals("w")) {
            manualMode = !manualMode;
            respond(manualMode ? "\n".getBytes(StandardCharsets.US_ASCII)
                    : (value() + " 0AH\n").getBytes(StandardCharsets.US_ASCII));
        } else {
            respond("\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * The luminance as sign, one digit, five decimals and a two-digit exponent.
     */
    private String value() {
        final String text = String.format(Locale.ROOT, "%+.5E", panel.luminance());
        return text.replaceFirst("E([+-])(\\d)$", "E$10$2");
    }
}
