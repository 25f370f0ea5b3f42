/*
 * Draws an image supplied by a subclass, centred on a black test pattern area. If getImage fails
 * with an IO or data-format error, a message pattern carrying the exception is drawn instead and
 * the error is passed to the logging helper. Subclasses only implement getImage; drawing and
 * colour correction are fixed by the final methods.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.awt.Image;
import java.io.IOException;

/**
 * Helper class for creating testpatterns from images.
 * 
 */
public abstract class AbstractImageTestpattern extends AbstractTestpattern {

    protected AbstractImageTestpattern(final TestpatternIdent ident) {
        super(ident);
    }

    protected AbstractImageTestpattern(final TestpatternInfo testPatternInfo) {
        super(testPatternInfo);
    }

    @Override
    public final void draw(final ExtGraphics graphics) {
        // The black fill comes first, so any part of the area not covered by a smaller image stays
        // black, and the error message also starts from a known background.
        graphics.fillTestpatternArea(ColorValue.BLACK);
        String errorMessage = "Image is not displayable.";
        try {
            // The image is requested at the graphics size, but the subclass may return another
            // size; the centring below handles either case.
            final Image image = getImage(graphics.getWidth(),
                    graphics.getHeight());
            // Centring uses integer halves: with a graphics width of 1280 and an image width of
            // 1000, x = 640 - 500 = 140. An image larger than the graphics gets a negative offset,
            // so it overhangs equally on both sides.
            final int x = (graphics.getWidth() / 2) - (image.getWidth(null) / 2);
            final int y = (graphics.getHeight() / 2) - (image.getHeight(null) / 2);
            graphics.drawImage(image, x, y);
        } catch (final InvalidDataFormatException e) {
            // Both exception types are handled the same way: the message pattern is drawn before
            // the logging call, so the on-screen output does not depend on what the logger does.
            drawErrorImage(e, errorMessage, graphics);
            LogHelper.assertFalse(this, e, errorMessage);
        } catch (final IOException e) {
            drawErrorImage(e, errorMessage, graphics);
            LogHelper.assertFalse(this, e, errorMessage);
        }
    }

    protected abstract Image getImage(int width, int height)
            throws IOException, InvalidDataFormatException;

    @Override
    public final boolean useColorCorrection() {
        return false;
    }

    /**
     * Builds a TpMessage from the message and the throwable and draws it onto the same graphics.
     */
    protected final void drawErrorImage(final Throwable e,
            final String message, final ExtGraphics graphics) {
        final TpMessage messageTestpattern = new TpMessage(message, e);
        messageTestpattern.draw(graphics);
    }
}
