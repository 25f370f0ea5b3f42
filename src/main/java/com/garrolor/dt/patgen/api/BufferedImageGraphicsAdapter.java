/*
 * Draws shapes, text and images onto a BufferedImage through one Graphics2D that is created at
 * construction and kept for the adapter's life. Each drawing call first turns its ColorValue into
 * an AWT color at the output bit depth inherited from the base class, then sets the color, and
 * where needed the stroke or font, on that shared context before drawing. Color, stroke and font
 * stay set on the context after a call, so each method sets whatever it uses instead of relying on
 * earlier calls. dispose releases the context and must come after the last drawing call.
 */
package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.quality.data.color.ColorValue;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;

/**
 * An implementation for Extended Graphics if a buffered image is used as drawing area
 */
public class BufferedImageGraphicsAdapter extends AbstractExtGraphics {

    /**
     * Created once from the image and shared by every drawing method, so color, stroke, font and
     * rendering hints carry over from one call to the next.
     */
    private final Graphics2D graphics;
    private final BufferedImage image;

    public BufferedImageGraphicsAdapter(BufferedImage image, ColorDepth colorDepth) {
        super(colorDepth);
        this.image = image;
        this.graphics = image.createGraphics();
    }

    public final void dispose() {
        getGraphics().dispose();
    }

    @Override
    public final void drawFilledArc(int x, int y, int width, int height, int startAngle, int arcAngle, ColorValue colorValue) {
        setColorValue(colorValue);
        getGraphics().fillArc(x, y, width, height, startAngle, arcAngle);
    }

    @Override
    public final void drawFilledOval(int x, int y, int width, int height, ColorValue colorValue) {
        setColorValue(colorValue);
        // Antialiasing is turned on only for this fill and then switched off, so rectangles, lines
        // and text drawn later stay hard-edged.
        getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        getGraphics().fillOval(x, y, width, height);
        getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    @Override
    public final void drawFilledRect(int x, int y, int width, int height, ColorValue colorValue) {
        setColorValue(colorValue);
        getGraphics().fillRect(x, y, width, height);
    }

    @Override
    public final void drawImage(Image pic, int x, int y) {
        getGraphics().drawImage(pic, x, y, null);
    }

    @Override
    public final void drawLine(int x1, int y1, int x2, int y2, ColorValue colorValue, int lineWidth) {
        // The new stroke stays on the shared context until the next line, oval or rectangle call
        // replaces it.
        final Stroke stroke = new BasicStroke(lineWidth);
        getGraphics().setStroke(stroke);
        setColorValue(colorValue);
        getGraphics().drawLine(x1, y1, x2, y2);
    }

    @Override
    public final void drawOval(int x, int y, int width, int height, ColorValue colorValue, int lineWidth) {
        setColorValue(colorValue);
        final Stroke stroke = new BasicStroke(lineWidth);
        getGraphics().setStroke(stroke);
        getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        getGraphics().drawOval(x, y, width, height);
        getGraphics().setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    @Override
    public final void drawRectangle(int x, int y, int width, int height, ColorValue colorValue, int lineWidth) {
        final Stroke stroke = new BasicStroke(lineWidth);
        getGraphics().setStroke(stroke);
        setColorValue(colorValue);
        getGraphics().drawRect(x, y, width, height);
    }

    @Override
    public final void drawText(int x, int y, ColorValue textColor, String text, Font font) {
        setColorValue(textColor);
        getGraphics().setFont(font);
        // drawString puts the baseline at the given y, so adding the ascent makes y the top of the
        // text; for example y 10 with ascent 14 draws the baseline at 24.
        getGraphics().drawString(text, x, y + getGraphics().getFontMetrics().getAscent());
    }

    @Override
    public final void drawTextWithBackground(int x, int y, ColorValue textColorValue, ColorValue backgroundColor, String text, Font font) {
        // The background box is sized from the font metrics and drawn from the same top-left
        // corner as the text, so it covers the string width and the full line height.
        final Rectangle rect = getTextRectangle(font, text);
        drawFilledRect(x, y, rect.width, rect.height, backgroundColor);
        drawText(x, y, textColorValue, text, font);
    }

    @Override
    public final Font deriveFont(int style, float size) {
        // Font.decode(null) gives the platform default font, which is then derived to the
        // requested style and size.
        return Font.decode(null).deriveFont(style, size);
    }

    @Override
    public final int getHeight() {
        return image.getHeight();
    }

    public final BufferedImage getImage() {
        return image;
    }

    @Override
    public final Rectangle getTextRectangle(Font font, String text) {
        // Measuring uses the shared context, so the given font stays set on it afterwards.
        getGraphics().setFont(font);
        final FontMetrics fm = getGraphics().getFontMetrics();
        return new Rectangle(fm.stringWidth(text), fm.getHeight());
    }

    @Override
    public final int getWidth() {
        return image.getWidth();
    }

    private Graphics2D getGraphics() {
        return graphics;
    }

    private void setColorValue(ColorValue colorValue) {
        // The ColorValue is resolved at the inherited output bit depth before being set on the
        // context.
        getGraphics().setColor(colorValue.getColor(getOutputBitDepth()));
    }

}
