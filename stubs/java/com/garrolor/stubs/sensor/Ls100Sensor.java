package com.garrolor.stubs.sensor;

import com.garrolor.stubs.device.SerialDevice;
import com.garrolor.stubs.monitor.SimulatedPanel;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for a Minolta LS-100 luminance meter on a serial line, in two-way mode: "MES"
 * answers "OK00," then the settings (continuous, cd/m², preset, high) and the luminance of
 * the screen it looks at; "MDS,nn" changes a setting and answers nothing.
 */
public class Ls100Sensor extends SerialDevice {

    private final SimulatedPanel panel;

    public Ls100Sensor(SimulatedPanel panel) {
        this.panel = panel;
    }

    @Override
    protected int received(byte[] data) {
        final String text = new String(data, StandardCharsets.US_ASCII);
        int used = 0;
        int end;
        while ((end = text.indexOf("\r\n", used)) >= 0) {
            final String command = text.substring(used, end);
            used = end + 2;
            if (command.equals("MES")) {
                respond(("OK00,CcPH" + format(panel.luminance()) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            } else if (!command.startsWith("MDS,")) {
                respond("ER00\r\n".getBytes(StandardCharsets.US_ASCII));
            }
        }
        return used;
    }

    /**
     * Six characters, as many decimals as fit.
     */
    private static String format(double luminance) {
        for (int decimals = 3; decimals >= 0; decimals--) {
            final String value = String.format(Locale.ROOT, "%6." + decimals + "f", luminance);
            if (value.length() == 6) {
                return value;
            }
        }
        return "999999";
    }
}
