package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * AAPM testpattern "TG18-AD".
 * <p>
 * This testpattern consists of 7 x 7 dark color patches on a black
 * background, each filled with horizontal lines of a slightly different
 * color, framed and labeled with row and column numbers.
 * </p>
 */
public class TG18_AD extends AbstractTestpattern
{
    /** Size of the lines in pixel. */
    private static final int LINE_WIDTH = 1;

    /** Constant used for multiplying with row/column to create color values. */
    private static final int MULTIPLY_FACTOR = 4;

    /** Color id of the white frame and numbers. */
    private static final int NUMBERCOLOR = 256;

    /**
     * Creates an instance.
     */
    public TG18_AD()
    {
        super(TestpatternIdent.TG18_AD);
    }

    /** {@inheritDoc} */
    @Override
    public final void draw(final ExtGraphics graphics)
    {
        /* more Testpattern-specific constants */
        double sizeSquare = 5.859375; // for all squares
        // Offsets and sizes are percentages of the testpattern area. The 7 x 7 block runs from
        // 29.4921875 to 29.4921875 + 7 * 5.859375 = 70.5078125 percent, so it is centred on both
        // axes.
        double patternOfs = 29.4921875;

        // Surrounding border black
        graphics.fillTestpatternArea(ColorValue.BLACK);

        // calculate the coordinates of the color patches
        for (int y = 0; y < 7; y++)
        {
            for (int x = 0; x < 7; x++)
            {
                calcSquareCoords(graphics, sizeSquare, patternOfs, y, x);
            }
        }

        // The color patches are separated by lines.
        drawSquareLines(graphics, sizeSquare, patternOfs);

        // Fill size of first number squre into rect.
        Rectangle rect = new Rectangle();
        // The size of the number squares is a pixel difference between two positions. The labels
        // then step by the size of the first patch.
        rect.x = graphics.getX(patternOfs);
        rect.y = graphics.getY(patternOfs);
        rect.width = graphics.getX(patternOfs + sizeSquare) - rect.x;
        rect.height = graphics.getY(patternOfs + sizeSquare) - rect.y;
        // The size will be used for all number squares

        // draw the frame around all patches.
        graphics.drawRectangle(rect.x - 1, rect.y - 1,
                rect.width * 7 + 1, rect.height * 7,
                ColorValueMonochrome.createFrom10Bit(100), 1);

        // And now the numbers next to the squares.
        drawNumbers(graphics, rect);

        // The watermark is drawn last so that nothing covers it.
        this.drawWatermark(graphics, "AD");
    }

    /** {@inheritDoc} */
    @Override
    public final boolean useColorCorrection()
    {
        // The patch colors are exact ten bit values, and this pattern opts out of color
        // correction.
        return false;
    }

    /**
     * This is a helper method for draw(). It calculates the coordinates of a
     * color patch and fills it with horizontal lines of the patch color.
     *
     * @param graphics The testpattern area.
     * @param sizeSquare The width/height of a square.
     * @param patternOfs The x/y coordinate of the top left color patch_0.
     * @param y The row of the patch.
     * @param x The column of the patch.
     */
    private void calcSquareCoords(final ExtGraphics graphics,
            final double sizeSquare, final double patternOfs, final int y,
            final int x)
    {
        Point ptStart = new Point();
        Point ptStop = new Point();
        Point pt1 = new Point();
        Point pt2 = new Point();
        Point pt3 = new Point();
        Point pt4 = new Point();

        // Each edge comes from the same expression that the neighbouring patch uses, so adjacent
        // patches share pixel edges and rounding leaves no gaps.
        pt1.x = graphics.getX(patternOfs + x * sizeSquare);
        pt1.y = graphics.getY(patternOfs + y * sizeSquare);
        pt2.x = graphics.getX(patternOfs + x * sizeSquare);
        pt2.y = graphics.getY(patternOfs + (y + 1) * sizeSquare);
        pt3.x = graphics.getX(patternOfs + (x + 1) * sizeSquare);
        pt3.y = graphics.getY(patternOfs + (y + 1) * sizeSquare);
        pt4.x = graphics.getX(patternOfs + (x + 1) * sizeSquare);
        pt4.y = graphics.getY(patternOfs + y * sizeSquare);

        // The color rises by 4 per patch in row-major order. Row 0, column 0 gets 4, and row 6,
        // column 6 gets 4 * 49 = 196.
        int nColor = MULTIPLY_FACTOR * (x + 1 + 7 * y);
        ptStart.x = pt1.x;
        // The first line is 4 pixels below the top of the patch. Lines repeat every 4 pixels and
        // are 2 pixels wide, so part of each period keeps the black background.
        ptStart.y = pt1.y + MULTIPLY_FACTOR;
        ptStop.x = pt4.x;
        ptStop.y = ptStart.y;

        // Draw the lines
        while (ptStart.y < pt2.y)
        {
            // The loop stops before the bottom edge pt2.y, so no line runs into the row below.
            graphics.drawLine(ptStart.x, ptStart.y, ptStop.x, ptStop.y,
                    ColorValueMonochrome.createFrom10Bit(nColor), MULTIPLY_FACTOR / 2);
            ptStart.y += MULTIPLY_FACTOR;
            ptStop.y = ptStart.y;
        }
    }

    /**
     * Draws the column numbers 1-7 above and the row numbers 0-6 left of the
     * number squares.
     *
     * @param g The graphics object.
     * @param rect The size of one number square.
     */
    private void drawNumbers(final ExtGraphics g, final Rectangle rect)
    {
        Font font = g.deriveFont(Font.BOLD, 17.f);
        String text = "7";
        // The width and height of "7" are used to place every label. All labels are single digits
        // in the same font.
        int textWidth = g.getTextRectangle(font, "7").width;
        int textHeight = g.getTextRectangle(font, "7").height;
        Point ptText = new Point();

        // horizontal
        ptText.x = rect.x + (rect.width - textWidth) / 2;
        // Column labels sit 2 pixels above the top row and are centred over the first column.
        ptText.y = rect.y - textHeight - 2;
        // Columns are labelled 1 to 7, and rows are labelled 0 to 6.
        for (int i = 1; i < 8; i++)
        {
            g.drawTextWithBackground(ptText.x, ptText.y,
                    ColorValueMonochrome.createFrom10Bit(NUMBERCOLOR),
                    ColorValue.BLACK, String.valueOf(i), font);
            // Each label moves on by the width of the first square.
            ptText.x += rect.width;
        }
        // vertical
        ptText.x = rect.x - 2 * textWidth - 2;
        // Row labels stand two digit widths plus 2 pixels to the left of the block and are centred
        // on each row.
        ptText.y = rect.y + (rect.height - textHeight) / 2;
        for (int i = 0; i < 7; i++)
        {
            g.drawTextWithBackground(ptText.x, ptText.y,
                    ColorValueMonochrome.createFrom10Bit(NUMBERCOLOR),
                    ColorValue.BLACK, String.valueOf(i), font);
            ptText.y += rect.height;
        }
    }

    /**
     * Draw the lines that separate the squres in the color patches.
     *
     * @param g The graphics object
     * @param sizeSquare The width/height of a square in percent.
     * @param patternOfs The x/y coordinate of the top/left edge of the first
     *          horizontal/vertical line.
     */
    private void drawSquareLines(final ExtGraphics g,
            final double sizeSquare, final double patternOfs)
    {
        // Six vertical and six horizontal lines that separate the squares of the color patches.
        Point pt1 = new Point();
        Point pt2 = new Point();
        Point pt3 = new Point();
        Point pt4 = new Point();

        // Seven squares need six separators, so the first line is at the first inner boundary, one
        // square past patternOfs.
        pt1.x = g.getX(patternOfs + sizeSquare);
        pt2.x = pt1.x;
        pt1.y = g.getY(patternOfs);
        // Lines end one pixel short of the far edge of the block, at 7 squares.
        pt2.y = g.getY(patternOfs + 7 * sizeSquare) - 1;
        pt3.y = g.getY(patternOfs + sizeSquare);
        pt4.y = pt3.y;
        pt3.x = g.getX(patternOfs);
        pt4.x = g.getX(patternOfs + 7 * sizeSquare) - 1;

        for (int i = 0; i < 6; i++)
        {
            // Draw vertical line.
            g.drawLine(pt1.x, pt1.y, pt2.x, pt2.y,
                    ColorValueMonochrome.createFrom10Bit(196), LINE_WIDTH*2);
            pt1.x = g.getX(patternOfs + (i + 2) * sizeSquare);
            pt2.x = pt1.x;

            // Draw horizontal line.
            g.drawLine(pt3.x, pt3.y, pt4.x, pt4.y,
                    ColorValueMonochrome.createFrom10Bit(196), LINE_WIDTH*2);
            pt3.y = g.getY(patternOfs + (i + 2) * sizeSquare);
            pt4.y = pt3.y;
        }
    }
}
