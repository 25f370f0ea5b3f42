package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A "simple" interface for attaching external software to the PatGen which displays the drawn images.
 */
public interface ImageConsumer {

    /**
     * Receives each finished frame. IOExceptions from drawing or visibility changes are wrapped by
     * the generator as ResourceException.
     */
    public void drawImage(BufferedImage image) throws IOException;

    public ColorType getColorType();

    public PatternGeneratorType getPatternGeneratorType();

    public boolean isVisible();

    public void setVisible(boolean visible) throws IOException;

}
