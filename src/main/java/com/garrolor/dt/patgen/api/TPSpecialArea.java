package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.quality.data.color.ColorValue;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This is a class for a special rectangle area which can be drawn on Testpatterns.
 * This is useful when creating someone's own testpattern.
 */
public class TPSpecialArea {

    private static final long serialVersionUID = 1L;

    /**
     * The color of the rectangle.
     * Default is white.
     */
    private ColorValue color = ColorValue.WHITE;

    /**
     * The real rectangle area. The dimension of this rect has nothing to do with the virtual
     * testpattern area!
     */
    private final Rectangle rect;

    /**
     * The color of the text drawn on the rectangle area.
     */
    private ColorValue textColor;

    /**
     * The background color of the text drawn on the rectangle area.
     */
    private ColorValue textColorBackground;

    /**
     * The position where the text should be drawn.
     */
    private Point textPosition;

    /**
     * pointSize from addText is only stored here; draw always uses a bold 13-point font.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("URF_UNREAD_FIELD")
    private int textSize;

    /**
     * The text to draw at the testpattern area.
     * Default is an empty {@link String}
     */
    private String textValue = "";

    /**
     * Creates a new special testpattern area with a given rectangle.
     * @param rect the rectangle with position and dimension of the area.
     */
    public TPSpecialArea(Rectangle rect) {
        // The rectangle is kept by reference, so changing the caller's Rectangle moves the area.
        this.rect = rect;
    }

    /**
     * Adds a text to the drawn rectangle.
     *
     * @param pos
     *            Position where the text should be drawn.
     * @param colorText the color of the text
     * @param colorBg the background color of the text
     * @param text the text to draw
     * @param pointSize the point size of the text
     */
    public final void addText(final Point pos, final ColorValue colorText, final ColorValue colorBg, final String text, final int pointSize) {
        // The position is cloned, so later changes to the caller's Point do not move the text.
        this.textPosition = (Point) pos.clone();
        this.textColor = colorText;
        this.textColorBackground = colorBg;
        this.textValue = text;
        this.textSize = pointSize;
    }

    /**
     * Draws the special testpattern area with the stored values.
     *
     * @param g ExtGraphics
     */
    public final void draw(final ExtGraphics g) {
        // The rectangle is filled first so the text lands on top of it.
        g.drawFilledRect(this.rect.x, this.rect.y, this.rect.width, this.rect.height, this.color);
        // Text is drawn only when not empty. Before addText the value is "", so the position,
        // which is still null, is never read. A null text throws here.
        if (this.textValue.length() > 0) {
            final Font font = g.deriveFont(Font.BOLD, 13);
            g.drawTextWithBackground(this.textPosition.x, this.textPosition.y, this.textColor, this.textColorBackground, this.textValue, font);
        }
    }

    /**
     * Repaints the area with a new color.
     *
     * @param g
     *            ExtGraphics reference
     * @param colorToSet
     *            The new color from drawn object
     */
    public final void repaint(final ExtGraphics g, final ColorValue colorToSet) {
        setColor(colorToSet);
        // Redraws the rectangle and any text completely with the new color.
        draw(g);
    }

    /**
     * Sets the color of the drawn rectangle.
     *
     * @param color
     *            the color of the rectangle
     */
    public final void setColor(final ColorValue color) {
        this.color = color;
    }

}
