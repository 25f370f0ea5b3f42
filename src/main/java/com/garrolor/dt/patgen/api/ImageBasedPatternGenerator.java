/*
 * Renders test patterns into one caller-supplied BufferedImage and hands the result to an
 * ImageConsumer, which displays it and also reports the color type and generator type. The base
 * class drives drawing through the createExtGraphics, beforeDraw, onDraw and disposeExtGraphics
 * hooks. Here each new adapter wraps the same image, and onDraw runs that image through the test
 * pattern transformer before sending it. Visibility changes are forwarded to the consumer, and
 * IOExceptions from it are rethrown as ResourceException.
 */
package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImageBasedPatternGenerator
extends AbstractExternalPatternGenerator<BufferedImageGraphicsAdapter> {

    private final BufferedImage bufferedImage;
    private final ImageConsumer imageConsumer;

    public ImageBasedPatternGenerator(BufferedImage bufferedImage, ColorDepth colorDepth, ImageConsumer consumer) {
        super(colorDepth);
        this.imageConsumer = consumer;
        this.bufferedImage = bufferedImage;
    }

    @Override
    public final void dispose() throws ResourceException {
        try {
            // Disposing only hides the consumer's display; the image is kept.
            getImageConsumer().setVisible(false);
        } catch (final IOException ex) {
            throw new ResourceException(ex);
        }
    }

    @Override
    public final ColorType getColorType() {
        return getImageConsumer().getColorType();
    }

    @Override
    public final PatternGeneratorType getPatternGeneratorType() {
        return getImageConsumer().getPatternGeneratorType();
    }

    @Override
    public final void setMeasurementDevicePlacementActive(boolean active) {
        // Not implemented
    }

    @Override
    protected void beforeDraw(BufferedImageGraphicsAdapter extGraphics) {
        // Nothing to do here
    }

    @Override
    protected final BufferedImageGraphicsAdapter createExtGraphics() {
        // Returns null while the current state is not visible, for example HIDDEN, so no adapter
        // is created for the image.
        if (!getPatternGeneratorState().isVisible()) {
            return null;
        }
        // Every adapter wraps the same image, so earlier content stays unless the new pattern
        // paints over it.
        return new BufferedImageGraphicsAdapter(getBufferedImage(), getColorDepth());
    }

    @Override
    protected final void disposeExtGraphics(BufferedImageGraphicsAdapter graphics) {
        // Releases only the adapter's Graphics2D; the shared image stays for the next draw.
        graphics.dispose();
    }

    @Override
    protected final void doSetCursorVisible(boolean visible) {
        LogHelper.debug(this, "ImageBasedPatternGenerator#setCursorVisible is not implemented yet!");
    }

    @Override
    protected final void doSetTopMost(boolean enabled) {
        LogHelper.debug(this, "ImageBasedPatternGenerator#setTopMost is not implemented yet!");
    }

    @Override
    protected final void doSetVisible(boolean visible) throws ResourceException {
        try {
            // The pattern is redrawn before the consumer's visibility changes, so the consumer has
            // the current image when it is shown.
            redrawTestPattern();
            getImageConsumer().setVisible(visible);
        } catch (final IOException ex) {
            throw new ResourceException(ex);
        }
    }

    @Override
    protected final void onDraw(BufferedImageGraphicsAdapter extGraphics) throws IOException {
        // The consumer receives whatever image the transformer returns, not necessarily the
        // drawing buffer itself.
        getImageConsumer().drawImage(getTestpatternImageTransformer().transformImage(extGraphics.getImage()));
    }

    private BufferedImage getBufferedImage() {
        return bufferedImage;
    }

    private ImageConsumer getImageConsumer() {
        return imageConsumer;
    }

}
