/*
 * Draws a foreground rectangle covering a chosen percentage of the area onto a full background,
 * placed at one of five positions. The constructors chain down to one that checks the percentage,
 * filling in defaults for the colours, the size (from the SmfitConfigurator setting) and the
 * position. getForegroundRect turns the percentage and position into a rectangle and, as a side
 * effect, stores its centre, so getMeasurementSquareCenter returns null until the first draw or
 * call. The setters change colours, size and position for later draws without validating them.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.environment.SmfitConfigurator;
import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;
import java.awt.Rectangle;

public abstract class AbstractTpSquare extends AbstractTestpattern implements
        SquareTestpattern {

    private ColorValue backgroundColor;

    private ColorValue foregroundColor;

    private Point measurementSquareCenter;

    /**
     * No constructor checks this for null; a null value makes the switch in getForegroundRect
     * throw a NullPointerException.
     */
    private MeasurementSquarePosition measurementSquarePosition;

    private int percent;

    public static final ColorValue DEFAULT_BACKGROUND = ColorValue.BLACK;

    public static final ColorValue DEFAULT_FOREGROUND = ColorValue.WHITE;

    public static final MeasurementSquarePosition DEFAULT_POSITION =
            MeasurementSquarePosition.CENTER;

    /**
     * Reads the configurator on each call, so a pattern built with the default size takes the
     * setting current at construction.
     */
    public static final int getDefaultSizePercentage() {
        return SmfitConfigurator.getInstance()
                .getTestpatternDefaultSizePercentage();
    }

    protected AbstractTpSquare(final TestpatternIdent ident) {
        this(DEFAULT_FOREGROUND, ident);
    }

    protected AbstractTpSquare(final ColorValue fg, final ColorValue bg,
            final int percent,
            final MeasurementSquarePosition measurementSquarePosition,
            final TestpatternIdent ident) {
        super(ident);

        // The bounds are inclusive, so 0 and 100 pass; setPercent does not repeat this check.
        if (percent < 0 || percent > 100) {
            throw new IllegalArgumentException("The parameter percent "
                    + "must be between 0.0 and 100.0 but was " + percent + "!");
        }
        foregroundColor = fg;
        backgroundColor = bg;
        this.percent = percent;
        this.measurementSquarePosition = measurementSquarePosition;
    }

    protected AbstractTpSquare(final ColorValue fg, final ColorValue bg,
            final int percent, final TestpatternIdent ident) {
        this(fg, bg, percent, DEFAULT_POSITION, ident);
    }

    protected AbstractTpSquare(final ColorValue fg, final ColorValue bg,
            final TestpatternIdent ident) {
        this(fg, bg, getDefaultSizePercentage(), ident);
    }

    protected AbstractTpSquare(final ColorValue fg, final TestpatternIdent ident) {
        this(fg, DEFAULT_BACKGROUND, ident);
    }

    public void draw(final ExtGraphics graphics) {
        final Rectangle rectClient = graphics.getTestPatternAreaRectangle();
        // Draw whole rect
        graphics.drawFilledRect(rectClient.x, rectClient.y,
                rectClient.width, rectClient.height, getBg());
        final Rectangle rectangleToFill = getForegroundRect(graphics);
        graphics.drawFilledRect(rectangleToFill.x, rectangleToFill.y,
                rectangleToFill.width, rectangleToFill.height, getFg());
    }

    public final ColorValue getBg() {
        return backgroundColor;
    }

    public final ColorValue getFg() {
        return foregroundColor;
    }

    public final Point getMeasurementSquareCenter() {
        return measurementSquareCenter;
    }

    public final int getPercent() {
        return percent;
    }

    public final MeasurementSquarePosition getPosition() {
        return measurementSquarePosition;
    }

    public final void setBg(final ColorValue color) {
        backgroundColor = color;
    }

    public final void setFg(final ColorValue color) {
        foregroundColor = color;
    }

    public final void setPercent(final int newPercent) {
        percent = newPercent;
    }

    public final void setPosition(final MeasurementSquarePosition newPosition) {
        measurementSquarePosition = newPosition;
    }

    public final boolean useColorCorrection() {
        return false;
    }

    protected final Rectangle getForegroundRect(final ExtGraphics graphics) {
        // This is the target pixel count. For example, 1280x1024 at 10 % gives nPixel = 1310720 *
        // 10 / 100 = 131072, and edge = (int) sqrt(131072) = 362, which fits both sides, so the
        // result is a 362x362 square.
        final int nPixel =
                (graphics.getWidth() * graphics.getHeight()) * percent / 100;
        final int edge = (int) Math.sqrt(nPixel);
        final int width;
        final int height;

        // Here the percentage is transferred to the absolute width and height
        // of the fitting rectangle.
        if (edge <= graphics.getWidth() && edge <= graphics.getHeight()) {
            width = edge;
            height = edge;
        } else
            if (edge <= graphics.getWidth() && edge > graphics.getHeight()) {
                height = graphics.getHeight();
                width = nPixel / height;
            } else
                if (edge > graphics.getWidth() && edge <= graphics.getHeight()) {
                    width = graphics.getWidth();
                    height = nPixel / width;
                } else {
                    // With percent at most 100 this cannot happen, because exceeding both sides
                    // would need edge squared to be above width times height, which is at least
                    // nPixel; the fallback then uses the full area.
                    assert false : "Code should never be reached!";
                    width = graphics.getWidth();
                    height = graphics.getHeight();
                }
        final int x;
        final int y;

        // The corner positions are measured from 0 and the graphics width and height. CENTER puts
        // the rectangle's middle at the point the graphics returns for 50 %, less half the size; a
        // 362 edge is shifted by 181.
        switch (measurementSquarePosition) {
            case BOTTOM_LEFT:
                x = 0;
                y = graphics.getHeight() - height;
                break;
            case BOTTOM_RIGHT:
                x = graphics.getWidth() - width;
                y = graphics.getHeight() - height;
                break;
            case CENTER:
                x = graphics.getX(50.0) - (width / 2);
                y = graphics.getY(50.0) - (height / 2);
                break;
            case TOP_LEFT:
                x = 0;
                y = 0;
                break;
            case TOP_RIGHT:
                x = graphics.getWidth() - width;
                y = 0;
                break;
            default:
                throw new IllegalStateException("Unknown position: "
                        + measurementSquarePosition);
        }

        // Stores the rectangle's centre for getMeasurementSquareCenter, using integer halves of
        // the final width and height.
        measurementSquareCenter = new Point(x + width / 2, y + height / 2);
        return new Rectangle(x, y, width, height);
    }
}
