package com.garrolor.dt.patgen.testpattern.din;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.AdaptableMeasurementPattern;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Testpattern "Luminance uniformity check".
 *
 * Draws a pattern with surrounding arrows for a positional overlay of a measurement square.
 * The measurement square may be drawn optionally in a given color.
 * A background colour can be specified.
 *
 * Accepts a parameter of MeasurementSquarePosition, which defines, at which position the measurement square will be drawn.
 * In case of null, all measurement square positions will be drawn.
 *
 */
public class TpLuminanceUniformityCheck extends AbstractTpGeometry implements AdaptableMeasurementPattern {

    /**
     * Both values start at 0, and 0 means "not yet computed". The getters fill them in on first
     * use and keep them, so a later change of the geometry parameters does not resize the arrows.
     */
    private int arrowLength;
    private int arrowLineWidth;

    /**
     * Measurement square position.
     */
    private MeasurementSquarePosition measurementSquarePosition;

    /**
     * The center Point of the measurement square.
     */
    private Point measurementSquareCenter;

    /**
     * Measurement square color.
     */
    private ColorValue measurementSquareColor;

    /**
     * Empty constructor.
     *
     */
    public TpLuminanceUniformityCheck() {
        super(TestpatternIdent.LUMINANCE_UNIFORMITY_CHECK);
    }

    /**
     * Constructor with a measurement square position. The measurement square color is set to the pattern background color.
     *
     * @param measurementSquarePosition The MeasurementSquarePosition of the measurement square
     */
    public TpLuminanceUniformityCheck( final MeasurementSquarePosition measurementSquarePosition ) {
        super(TestpatternIdent.LUMINANCE_UNIFORMITY_CHECK);

        this.setMeasurementPosition(measurementSquarePosition);

        // This reads the background colour once, at construction. A later setBackgroundColor call
        // does not change the square colour.
        this.setMeasurementSquareColor(this.getPatternBackgroundColor());
    }

    /**
     * Creates an ArrowRectangle depending on the position of the measurement square.
     *
     * The grid cell is chosen by the position, then the inner and outer bounds are created for this cell.
     *
     * @param positionOfArrowRectangle The position
     * @return An ArrowRectangle at the given measurement square position.
     * @throws IllegalArgumentException When the position is not supported.
     */
    private static ArrowRectangle createArrowRectangle( MeasurementSquarePosition positionOfArrowRectangle, TpGeometryParameters tpGeoParams ) throws IllegalArgumentException {

        int gridX;
        int gridY;
        // Because this switches on an enum, a null position throws a NullPointerException here,
        // not the IllegalArgumentException below.
        switch ( positionOfArrowRectangle ) {
            case CENTER:
                // Integer division picks the middle cell. For example, 9 sections give cell 4, and
                // 10 sections give cell 4, the left or upper of the two middle cells.
                gridX = (tpGeoParams.getSectionsH() - 1) / 2;
                gridY = (tpGeoParams.getSectionsV() - 1) / 2;
                break;
            case TOP_LEFT:
                // Corner squares sit one cell in from each edge. With 9 sections, the far corner
                // cell is 9 - 2 = 7.
                gridX = 1;
                gridY = 1;
                break;
            case TOP_RIGHT:
                gridX = tpGeoParams.getSectionsH() - 2;
                gridY = 1;
                break;
            case BOTTOM_RIGHT:
                gridX = tpGeoParams.getSectionsH() - 2;
                gridY = tpGeoParams.getSectionsV() - 2;
                break;
            case BOTTOM_LEFT:
                gridX = 1;
                gridY = tpGeoParams.getSectionsV() - 2;
                break;
            default:
                // drawAdditionalFeatures iterates all enum values when no position is set, so
                // every constant must have a case here or drawing throws.
                throw new IllegalArgumentException("Unsupported MeasurementSquarePosition: " + positionOfArrowRectangle );
        }

        return new ArrowRectangle(gridX, gridY, tpGeoParams);

    }

    /**
     * Create a Rectangle at the respective grid position with special offsets for the measurement square rectangle.
     *
     * @param gridX The X Grid position for the measurement rectangle
     * @param gridY The Y Grid position for the measurement rectangle
     * @param forArrow If the surrounding rectangle for the arrows should be created
     * @return The result rectangle.
     */
    private static Rectangle createRectangleForGrid( int gridX, int gridY, boolean forArrow, TpGeometryParameters tpGeoParams ) {
        int rectangleEdgeOffset;
        int arrowOffset;

        final int lineWidth = tpGeoParams.getLineWidth();

        // The outer rectangle starts lineWidth before the cell and is 3 * lineWidth larger. The
        // inner one starts lineWidth inside the cell and is lineWidth smaller.
        if ( forArrow ) {
            /*
             * If an arrow is drawn at the position, we need special offsets to draw the inner / outer rectangles.
             */
            rectangleEdgeOffset = -lineWidth;
            arrowOffset = lineWidth * 3; // Magic number
        } else {
            /*
             * For Measurement square drawing
             */
            rectangleEdgeOffset = (lineWidth);
            arrowOffset = -lineWidth;
        }

        // Adding 0.5 before the cast rounds the cell origin to the nearest pixel, while width and
        // height are truncated. For example, with left 0, grid length 100.5, gridX 1 and lineWidth
        // 2: the cell origin is 101, the inner rectangle is x 103, width 98, and the outer
        // rectangle is x 99, width 106.
        final int x = (tpGeoParams.getLeft())
                + (int )((tpGeoParams.getGridLengthH() * gridX) + 0.5) + rectangleEdgeOffset;
        final int y = (tpGeoParams.getTop()) + (int ) ((tpGeoParams.getGridLengthV() * gridY) + 0.5) + rectangleEdgeOffset;
        final int width = (int )tpGeoParams.getGridLengthH() + arrowOffset;
        final int height = (int )tpGeoParams.getGridLengthV() + arrowOffset;

        return new Rectangle(x, y, width, height);
    }

    /***********************************
     * AdaptableMeasurementPattern
     ***********************************/
    @Override
    public final MeasurementSquarePosition getMeasurementPosition() {
        return this.measurementSquarePosition;
    }

    @Override
    public final Point getMeasurementSquareCenter() {
        return this.measurementSquareCenter;
    }

    @Override
    public final ColorValue getMeasurementSquareColor() {
        return this.measurementSquareColor;
    }

    @Override
    public final void setBackgroundColor( final ColorValue backgroundColor ) {
        this.setPatternBackgroundColor(backgroundColor);
    }

    @Override
    public final void setMeasurementPosition( final MeasurementSquarePosition measurementSquarePosition ) {
        this.measurementSquarePosition = measurementSquarePosition;
    }

    @Override
    public final void setMeasurementSquareColor( final ColorValue measurementSquareColor ) {
        this.measurementSquareColor = measurementSquareColor;
    }

    @Override
    protected final void drawAdditionalFeatures() {
        /*
         * Draw arrows for the measurement square
         */
        final MeasurementSquarePosition[] squaresToDraw;
        // With no position set, every enum position gets arrows and a square.
        if ( this.getMeasurementPosition() == null ) {
            squaresToDraw = MeasurementSquarePosition.values();
            this.measurementSquareCenter = null;
        } else {
            squaresToDraw = new MeasurementSquarePosition[]{this.getMeasurementPosition()};
        }

        for ( final MeasurementSquarePosition positionToDraw : squaresToDraw ) {
            final ArrowRectangle arrowRectangle = createArrowRectangle(positionToDraw, getTpGeometryParameters());
            // Arrows go around the outer bounds, and the coloured fill uses the inner bounds.
            this.drawArrows(arrowRectangle.getOuterBounds());

            // A null colour draws only the arrows and leaves the cell as it is.
            if ( this.getMeasurementSquareColor() != null ) {
                // Draw Measurement Rectangle
                final Rectangle rect = arrowRectangle.getInnerBounds();
                getTpGeometryParameters().getGraphics().drawFilledRect(rect.x, rect.y, rect.width, rect.height, this.getMeasurementSquareColor());
            }
            // The center is taken from the outer bounds. When several positions are drawn, each
            // pass overwrites it, so the last drawn position is the one kept.
            final Rectangle outerRect = arrowRectangle.getOuterBounds();
            this.measurementSquareCenter = new Point(outerRect.x + (outerRect.width / 2), outerRect.y + (outerRect.height / 2));
        }
    }

    /**
     * Get the arrow length. We use a arrow length as 2/3 of a grid length by default.
     *
     * @return arrowLength in pixels
     */
    protected final int getArrowLength() {
        // Arrow length uses the horizontal grid length for all four directions. For example, a
        // grid length of 120 gives 80. If the result truncates to 0, it is recomputed on every
        // call.
        if ( this.arrowLength == 0 ) {
            this.arrowLength = (int )((getTpGeometryParameters().getGridLengthH() * 2.0) / 3.0);
        }
        return this.arrowLength;
    }

    /**
     * Get the arrow line width. We use 1.5 * ParameterSet::lineWidth as default.
     *
     * @return arrowLineWidth in pixels
     */
    protected final int getArrowLineWidth() {
        // For example, a lineWidth of 3 gives 4, because 4.5 is truncated. A lineWidth of 1 gives
        // 1.
        if ( this.arrowLineWidth == 0 ) {
            this.arrowLineWidth = (int )(getTpGeometryParameters().getLineWidth() * 1.5);
        }
        return this.arrowLineWidth;
    }

    /**
     * Draws four arrows pointing to the respective position of the rectangle.
     *
     * @param rectangle The Rectangle in which it should be drawn.
     */
    private void drawArrows( final Rectangle rectangle ) {
        // Each arrow tip sits on the midpoint of one outer edge, and its shaft extends outward,
        // away from the rectangle.
        final Point pointLeft = new Point(rectangle.x, rectangle.y + (rectangle.height / 2));
        this.drawRightPointingArrow(pointLeft);

        final Point pointRight = new Point(rectangle.x + rectangle.width, rectangle.y + (rectangle.height / 2));
        this.drawLeftPointingArrow(pointRight);

        final Point pointTop = new Point(rectangle.x + (rectangle.width / 2), rectangle.y);
        this.drawDownPointingArrow(pointTop);

        final Point pointBottom = new Point(rectangle.x + (rectangle.width / 2), rectangle.y + rectangle.height);
        this.drawUpPointingArrow(pointBottom);
    }

    /**
     * Draws down pointing arrows.
     *
     * @param point The point the arrow should be drawn
     */
    private void drawDownPointingArrow( final Point point ) {
        final ExtGraphics graphics = getTpGeometryParameters().getGraphics();

        // The shaft runs from arrowLength above the tip down to it. The two head strokes start
        // arrowLength / 3 to each side and above. For example, a length of 80 gives 26 px on each
        // axis.
        final Point p1 = new Point(point.x, point.y - this.getArrowLength());
        graphics.drawLine(p1.x, p1.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p2 = new Point(point.x + (this.getArrowLength() / 3), point.y - (this.getArrowLength() / 3));
        graphics.drawLine(p2.x, p2.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p3 = new Point(point.x - (this.getArrowLength() / 3), point.y - (this.getArrowLength() / 3));
        graphics.drawLine(p3.x, p3.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());
    }

    /**
     * Draws left pointing arrows.
     *
     * @param point The point the arrow should be drawn
     */
    private void drawLeftPointingArrow( final Point point ) {
        final ExtGraphics graphics = getTpGeometryParameters().getGraphics();

        // The shaft starts arrowLength to the right of the tip. The head strokes start arrowLength
        // / 3 to the right, above and below.
        final Point p1 = new Point(point.x + this.getArrowLength(), point.y);
        graphics.drawLine(p1.x, p1.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p2 = new Point(point.x + (this.getArrowLength() / 3), point.y - (this.getArrowLength() / 3));
        graphics.drawLine(p2.x, p2.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p3 = new Point(point.x + (this.getArrowLength() / 3), point.y + (this.getArrowLength() / 3));
        graphics.drawLine(p3.x, p3.y, point.x, point.y, ColorValue.RED, getArrowLineWidth() + 1);
    }

    /**
     * Draws right pointing arrows.
     *
     * @param point The point the arrow should be drawn
     */
    private void drawRightPointingArrow( final Point point ) {
        final ExtGraphics graphics = getTpGeometryParameters().getGraphics();

        // The shaft starts arrowLength to the left of the tip. The head strokes start arrowLength
        // / 3 to the left, above and below.
        final Point p1 = new Point(point.x - this.getArrowLength(), point.y);
        graphics.drawLine(p1.x, p1.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p2 = new Point(point.x - (this.getArrowLength() / 3), point.y - (this.getArrowLength() / 3));
        graphics.drawLine(p2.x, p2.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p3 = new Point(point.x - (this.getArrowLength() / 3), point.y + (this.getArrowLength() / 3));
        graphics.drawLine(p3.x, p3.y, point.x, point.y, ColorValue.RED, getArrowLineWidth() + 1);
    }

    /**
     * Draws up pointing arrows.
     *
     * @param point The point the arrow should be drawn
     */
    private void drawUpPointingArrow( final Point point ) {
        final ExtGraphics graphics = getTpGeometryParameters().getGraphics();

        // The shaft starts arrowLength below the tip. The head strokes start arrowLength / 3
        // below, to the left and right.
        final Point p1 = new Point(point.x, point.y + this.getArrowLength());
        graphics.drawLine(p1.x, p1.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p2 = new Point(point.x + (this.getArrowLength() / 3), point.y + (this.getArrowLength() / 3));
        graphics.drawLine(p2.x, p2.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());

        final Point p3 = new Point(point.x - (this.getArrowLength() / 3), point.y + (this.getArrowLength() / 3));
        graphics.drawLine(p3.x, p3.y, point.x, point.y, ColorValue.RED, getArrowLineWidth());
    }

    /**
     * The ArrowRectangle holds two separate rectangles.
     *
     * The inner rectangle is used to draw a color rectangle, using the measurement square color
     * The outer rectangle is used to draw the arrows around the inner rectangle.
     */
    private static class ArrowRectangle {

        /**
         * Rectangle for the measurement gap
         */
        private final Rectangle innerBounds;

        /**
         * Rectangle for the arrows
         */
        private final Rectangle outerBounds;

        /**
         * Constructor. Creates the inner and the outer bounds for a given grid position.
         *
         * @param gridX The X Grid position
         * @param gridY The Y Grid position
         */
        public ArrowRectangle(int gridX, int gridY, TpGeometryParameters tpGeoParams) {
            // Both rectangles come from the same grid cell, so they always stay aligned with each
            // other.
            this.innerBounds = createRectangleForGrid(gridX, gridY, false, tpGeoParams);
            this.outerBounds = createRectangleForGrid(gridX, gridY, true, tpGeoParams);
        }

        /**
         * @return the innerBounds
         */
        public Rectangle getInnerBounds() {
            return this.innerBounds;
        }

        /**
         * @return the outerBounds
         */
        public Rectangle getOuterBounds() {
            return this.outerBounds;
        }

    }
}
