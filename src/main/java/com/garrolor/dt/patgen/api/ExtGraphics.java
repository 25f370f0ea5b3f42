package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.quality.data.color.ColorValue;

import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * Drawing surface for testpatterns, so one pattern can be drawn to a buffered image or to the VTG.
 * Coordinates are in pixels of the drawing area; getX and getY map virtual testpattern positions
 * to them.
 */
public interface ExtGraphics {

    /**
     * Fills a pie-shaped sector. The image implementation passes the values to Graphics.fillArc,
     * where angles are in degrees, 0 is at three o'clock and positive values turn
     * counter-clockwise.
     */
    public void drawFilledArc(int x, int y, int width, int height, int startAngle, int arcAngle, ColorValue colorValue);

    /**
     * Fill the area of the oval.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param colorValue
     */
    public void drawFilledOval(int x, int y, int width, int height, ColorValue colorValue);

    /**
     * Fill the area of the rectangle.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param color
     */
    public void drawFilledRect(int x, int y, int width, int height, ColorValue color);

    /**
     * Draws an image to X,Y
     *
     * @param pic
     * @param x
     * @param y
     */
    public void drawImage(Image pic, int x, int y);

    /**
     * Draw a line (x1,y1) to (x2,y2) with color and width.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param color
     * @param width border width
     */
    public void drawLine(int x1, int y1, int x2, int y2, ColorValue color, int width);

    /**
     * Draw an oval with color and width.
     *
     * @param x      x position
     * @param y      y position
     * @param width  width
     * @param height height
     * @param color
     * @param border
     */
    public void drawOval(int x, int y, int width, int height, ColorValue color, int border);

    /**
     * Draw a rectangle with color and width.
     *
     * @param x      x position
     * @param y      y position
     * @param width  width
     * @param height height
     * @param color
     * @param border width
     */
    public void drawRectangle(int x, int y, int width, int height, ColorValue color, int border);

    /**
     * Draw text on the EXTGraphics.
     *
     * @param x
     * @param y
     * @param textColor
     * @param text      the text to be written
     * @param font      the font to be used
     */
    public void drawText(int x, int y, ColorValue textColor, String text, Font font);

    /**
     * Draw text on the EXTGraphics with a background.
     *
     * @param x
     * @param y
     * @param textColor
     * @param backgroundColor
     * @param text            the text to be written
     * @param font            the font to be used
     */
    public void drawTextWithBackground(int x, int y, ColorValue textColor, ColorValue backgroundColor, String text, Font font);

    /**
     * Fill the area for the testpattern only.
     *
     * @param color
     */
    public void fillTestpatternArea(ColorValue color);

    /**
     * Derives a new Font object with the specified style and size.
     *
     * @param style the style parameter bitwise combines using |
     * @param size
     * @return the derived font
     */
    public Font deriveFont(int style, float size);

    /**
     * Height of the drawing area in pixels; the image adapter returns the image height.
     */
    public int getHeight();

    /**
     * Gets the rectangle of the testpattern area.
     *
     * @return the testpattern area rectangle
     */
    public Rectangle getTestPatternAreaRectangle();

    /**
     * Gets the rectangle for the given text.
     *
     * @param font
     * @param text
     * @return the text rectangle
     */
    public Rectangle getTextRectangle(Font font, String text);

    /**
     * Width of the drawing area in pixels; the image adapter returns the image width.
     */
    public int getWidth();

    /**
     * Returns the x position on the testpattern area for a virtual x position.
     *
     * @param x position relative to the virtual testpattern area position
     * @return the position relative to the testpattern area
     */
    public int getX(double x);

    /**
     * Returns the y position on the testpattern area for a virtual y position.
     *
     * @param y position relative to the virtual testpattern area position
     * @return the position relative to the testpattern area
     */
    public int getY(double y);

}
