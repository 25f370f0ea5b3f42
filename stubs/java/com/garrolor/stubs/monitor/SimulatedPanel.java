package com.garrolor.stubs.monitor;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;

/**
 * Stand-in for the screen of a simulated monitor: the light that leaves it for a given level,
 * through the monitor's LUT and backlight.
 * <p>
 * The level shown is the one the monitor draws itself (its sensor window or internal pattern),
 * or else the grey level of the desktop pixel at the middle of the screen, read through
 * {@link Robot}; without a display it is full white.
 */
public class SimulatedPanel {

    private static final double GAMMA = 2.2;

    private double maxLuminance = 800.0;

    private double blackLuminance = 0.8;

    private double whiteX = 0.3127;

    private double whiteY = 0.3290;

    private double backlight = 0.75;

    private double[] lut;

    private Double ownLevel;

    private Robot robot;

    private boolean robotTried;

    public SimulatedPanel() {
        lut = new double[256];
        for (int i = 0; i < lut.length; i++) {
            lut[i] = i / 255.0;
        }
    }

    /**
     * @param fraction backlight from 0 (off) to 1 (full)
     */
    public synchronized void setBacklight(double fraction) {
        backlight = Math.max(0.0, Math.min(1.0, fraction));
    }

    public synchronized double getBacklight() {
        return backlight;
    }

    /**
     * @param table output (0..1) for each input level; its length sets the number of levels
     */
    public synchronized void setLut(double[] table) {
        lut = table.clone();
    }

    public synchronized double[] getLut() {
        return lut.clone();
    }

    /**
     * @param level the level (0..1) the monitor draws itself, null to show the desktop again
     */
    public synchronized void setOwnLevel(Double level) {
        ownLevel = level;
    }

    /**
     * @return the input level (0..1) now shown at the middle of the screen
     */
    public synchronized double shownLevel() {
        if (ownLevel != null) {
            return ownLevel;
        }
        final Robot r = robot();
        if (r == null) {
            return 1.0;
        }
        final Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds();
        final Color color = r.getPixelColor(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
        return (color.getRed() + color.getGreen() + color.getBlue()) / (3 * 255.0);
    }

    /**
     * @param level input level 0..1
     * @return luminance in cd/m² for that level
     */
    public synchronized double luminance(double level) {
        final double position = Math.max(0.0, Math.min(1.0, level)) * (lut.length - 1);
        final int low = (int) Math.floor(position);
        final int high = Math.min(lut.length - 1, low + 1);
        final double output = lut[low] + (lut[high] - lut[low]) * (position - low);
        final double black = blackLuminance * backlight;
        final double white = maxLuminance * backlight;
        return black + (white - black) * Math.pow(Math.max(0.0, Math.min(1.0, output)), GAMMA);
    }

    /**
     * @return luminance in cd/m² of the backlight through a fully open panel, without the LUT
     */
    public synchronized double whiteLuminance() {
        return maxLuminance * backlight;
    }

    /**
     * @return luminance in cd/m² of what is shown now
     */
    public double luminance() {
        return luminance(shownLevel());
    }

    /**
     * @return X, Y, Z, x, y of what is shown now
     */
    public synchronized double[] measureXYZ() {
        final double luminance = luminance();
        final double x = whiteX;
        final double y = whiteY;
        return new double[] { x / y * luminance, luminance, (1 - x - y) / y * luminance, x, y };
    }

    /**
     * @return ambient illuminance in lux in front of the screen
     */
    public double illuminance() {
        return 120.0;
    }

    private Robot robot() {
        if (!robotTried) {
            robotTried = true;
            try {
                if (!GraphicsEnvironment.isHeadless()) {
                    // read the screen through plain X11: a Robot on GTK loads GTK into the process,
                    // and an SWT display (pattern window) started later then fails its GTK init
                    if (System.getProperty("awt.robot.gtk") == null) {
                        System.setProperty("awt.robot.gtk", "false");
                    }
                    robot = new Robot();
                }
            } catch (Exception | Error e) {
                robot = null;
            }
        }
        return robot;
    }
}
