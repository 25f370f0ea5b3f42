/*
 * Fills the area with 10-bit level 0, then draws a circle, a cross and a filled square, all
 * centred on a point fixed at construction. The square is exposed through
 * AdaptableMeasurementPattern, but only its colour can be changed. The position and background
 * setters ignore their input, the reported position is always CENTER, and the reported centre is
 * the constructor point. Sizes scale with the square root of the graphics width times height, but
 * the centre does not move with the graphics size.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;

public class CorrectionSquare extends AbstractTestpattern
                              implements AdaptableMeasurementPattern {
    private final Point centerPoint;

    /** Color of the measurement square. */
    private ColorValue squareColor;

    public CorrectionSquare() {
        // The default centre (400, 400) is absolute and independent of the graphics size.
        this(new Point(400, 400));
    }

    public CorrectionSquare(Point centerPoint) {
        super(TestpatternIdent.CORRECTIONSQUARE);
        this.centerPoint = centerPoint;
        squareColor = ColorValue.PC50;
    }

    public CorrectionSquare(Point centerPoint, ColorValue color) {
        super(TestpatternIdent.CORRECTIONSQUARE);
        this.centerPoint = centerPoint;
        squareColor = color;
    }

    public final void draw(final ExtGraphics graphics) {
        // For example, on 1280x1024, maxEdgeLength = (int) sqrt(1310720) = 1144 and edgeLength =
        // 1144 * 22 / 100 = 251. That gives a circle diameter of 225, a cross of 251 and a square
        // of 125. The square is drawn last, so it covers the lines where they cross at the centre.
        final int SIZE_PERCENTAGE = 22;
        final int maxEdgeLength =  (int)Math.sqrt(graphics.getWidth() * graphics.getHeight());
        final int edgeLength = maxEdgeLength * SIZE_PERCENTAGE / 100;
        graphics.fillTestpatternArea(ColorValueMonochrome.createFrom10Bit(0));
        drawCircle(graphics, edgeLength * 9 / 10);
        drawCross(graphics, edgeLength);
        drawSquare(graphics, edgeLength / 2);
    }

    public final MeasurementSquarePosition getMeasurementPosition() {
        return MeasurementSquarePosition.CENTER;
    }

    public final Point getMeasurementSquareCenter() {
        return getCenterPoint();
    }

    public final ColorValue getMeasurementSquareColor() {
        return squareColor;
    }

    public final void setBackgroundColor(final ColorValue colorValue) {
        // Cannot change background color for given testpattern.
    }

    public final void setMeasurementPosition(final MeasurementSquarePosition position) {
        // Cannot change position for given testpattern.
    }

    public final void setMeasurementSquareColor(final ColorValue colorValue) {
        squareColor = colorValue;
    }

    public final boolean useColorCorrection() {
        return false;
    }

    final Point getCenterPoint() {
        return centerPoint;
    }

    private void drawCircle(final ExtGraphics graphics, final int sizeCircle) {
        final Point center = this.getCenterPoint();
        // sizeCircle is the diameter; the bounding box starts half of it up and left of the
        // centre.
        final int leftBorder = center.x - (sizeCircle / 2);
        final int upperBorder = center.y - (sizeCircle / 2);
        final int lineWidth = 1;
        final ColorValue circleColor = ColorValueMonochrome.createFrom10Bit(0x190);
        graphics.drawOval(leftBorder, upperBorder, sizeCircle, sizeCircle, circleColor, lineWidth);
    }

    private void drawCross(final ExtGraphics graphics, final int sizeCross) {
        final ColorValue lineColor = ColorValueMonochrome.createFrom10Bit(0x190);
        final int lineWidth = 1;
        final Point center = this.getCenterPoint();
        final int leftBorder = center.x - (sizeCross / 2);
        final int upperBorder = center.y - (sizeCross / 2);
        final int rightBorder = leftBorder + sizeCross;
        final int lowerBorder = upperBorder + sizeCross;

        /* X */
        final Point left = new Point(leftBorder, upperBorder);
        final Point right = new Point(rightBorder, lowerBorder);
        graphics.drawLine(left.x, left.y, right.x, right.y, lineColor, lineWidth);

        left.x = rightBorder;
        left.y = upperBorder;
        right.x = leftBorder;
        right.y = lowerBorder;
        graphics.drawLine(left.x, left.y, right.x, right.y, lineColor, lineWidth);

        /* Long vertical line */
        left.x = center.x;
        left.y = upperBorder - 40;
        right.x = center.x;
        right.y = lowerBorder + 40;
        graphics.drawLine(left.x, left.y, right.x, right.y, lineColor, lineWidth);

        /* Long horizontal line */
        left.x = leftBorder - 40;
        left.y = center.y;
        right.x = rightBorder + 40;
        right.y = center.y;
        graphics.drawLine(left.x, left.y, right.x, right.y, lineColor, lineWidth);
    }

    private void drawSquare(final ExtGraphics graphics, final int sizeSquare) {
        final Point center = this.getCenterPoint();
        // With an odd size such as 125, the left edge is centre.x - 62, so the square reaches one
        // pixel further to the right of the centre than to the left.
        final int leftBorder = center.x - (sizeSquare / 2);
        final int upperBorder = center.y - (sizeSquare / 2);
        graphics.drawFilledRect(leftBorder, upperBorder, sizeSquare, sizeSquare, squareColor);
    }
}
