/*
 * Picks a Testpattern once, in the constructor, from raw bytes, an ident or a name, and keeps it
 * with a fixed image size. generateTestpattern then draws that pattern into a fresh RGB image and
 * stores it, and getImage returns the last image so drawn; the image is null until the first call,
 * and each call replaces it.
 */
package com.garrolor.radics.testpattern.controller;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.patgen.api.BufferedImageGraphicsAdapter;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.DataTestpattern;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders one test pattern into an image of a given size: a data picture made from raw bytes, an
 * internal test pattern by its ident, or one of the named patterns of this controller.
 */
public class TestpatternController {

    /**
     * Named patterns: "Test1" is shown while data is being flashed, "Test3" while the A/D
     * converter calibration is saved (the resolution pattern, as in the ADC calibration job).
     */
    private static final Map<String, TestpatternIdent> NAMED_PATTERNS = new HashMap<String, TestpatternIdent>();

    static {
        // Lookup is exact and case-sensitive, so "test1" or "Test2" fails in getNamedPattern.
        NAMED_PATTERNS.put("Test1", TestpatternIdent.FLATGRAY50FIELD);
        NAMED_PATTERNS.put("Test3", TestpatternIdent.RESOLUTION);
    }

    private final int width;
    private final int height;
    private final Testpattern testpattern;
    private BufferedImage image;

    /**
     * @param width image width in pixels
     * @param height image height in pixels
     * @param data the bytes shown as gray levels, row by row from the top left pixel
     */
    public TestpatternController(final int width, final int height, final byte[] data) {
        this(width, height, new DataTestpattern(data));
    }

    public TestpatternController(final int width, final int height, final TestpatternIdent testpatternIdent) {
        this(width, height, TestpatternFactory.createTestpattern(testpatternIdent));
    }

    /**
     * @throws IllegalArgumentException if the name is not one of the named patterns
     */
    public TestpatternController(final int width, final int height, final String testpatternName) {
        // The name is resolved before the factory is called, so an unknown name fails with
        // IllegalArgumentException and creates no pattern.
        this(width, height, TestpatternFactory.createTestpattern(getNamedPattern(testpatternName)));
    }

    /**
     * Width and height are not checked here; a non-positive size fails only when
     * generateTestpattern builds the image.
     */
    private TestpatternController(final int width, final int height, final Testpattern testpattern) {
        this.width = width;
        this.height = height;
        this.testpattern = testpattern;
    }

    /**
     * Draws the pattern into a new image of the controller's size.
     */
    public void generateTestpattern() {
        final BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Draws through an adapter with 8-bit color depth into the integer RGB image, which has no
        // alpha channel.
        final BufferedImageGraphicsAdapter graphics = new BufferedImageGraphicsAdapter(newImage, ColorDepth._8BIT);
        try {
            testpattern.draw(graphics);
        } finally {
            // Disposed even when draw throws, so a failing pattern does not keep the graphics
            // open.
            graphics.dispose();
        }
        // Assigned only after draw returns, so a failing draw leaves the previous image in place.
        image = newImage;
    }

    /**
     * @return the image of the last {@link #generateTestpattern()}, or null before it
     */
    public BufferedImage getImage() {
        return image;
    }

    private static TestpatternIdent getNamedPattern(final String testpatternName) {
        final TestpatternIdent ident = NAMED_PATTERNS.get(testpatternName);
        if (ident == null) {
            throw new IllegalArgumentException("Unknown test pattern: " + testpatternName);
        }
        return ident;
    }
}
