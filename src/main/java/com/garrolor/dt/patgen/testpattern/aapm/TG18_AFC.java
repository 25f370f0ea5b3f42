/*
 * Paints a 16 x 16 grid of grey cells, each holding one slightly brighter box at a random offset
 * from the cell center, with box size and grey level set by the cell's quadrant. draw() works in a
 * fixed order: background, grid lines, random boxes, thick quadrant lines, five magnification
 * cells and the watermark. Each later step paints over the earlier ones, so reordering them
 * changes what stays visible. Positions are percentages of the testpattern area, turned into
 * pixels by getX/getY.
 */
package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Random;

/**
 * AAPM testpattern "TG18-AFC".
 * <p>
 * This testpattern consists of a grid of grey cells, each containing a
 * slightly brighter box at a random position. Box size and color depend on
 * the quadrant. Five magnification cells show all four box sizes and colors.
 * </p>
 */
public class TG18_AFC extends AbstractTestpattern
{
    /** Size of a group of squares. */
    private static final double SIZE_GRID = 6.25;

    /** Spacing of the boxes in a magnification cell. */
    private static final double BOX_DIST = 2.5;

    /**
     * Creates an instance.
     */
    public TG18_AFC()
    {
        super(TestpatternIdent.TG18_AFC);
    }

    /** {@inheritDoc} */
    @Override
    public final void draw(final ExtGraphics graphics)
    {
        // Pixel width and height of the four box sizes; in the random grid the index is the
        // quadrant, in the magnification cells it is the column.
        double[] sizeBoxX = new double[4];
        double[] sizeBoxY = new double[4];

        // colBox is indexed by quadrant: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
        // rxPos/ryPos give magnification cell centers in grid steps: the four corners near (1,1),
        // (15,1), (1,15), (15,15) and the middle (8,8).
        int colBG = 510;
        int[] colBox = { 518, 522, 526, 534 };
        int[] rxPos = { 1, 15, 8, 1, 15 };
        int[] ryPos = { 1, 1, 8, 15, 15 };

        Rectangle rect = new Rectangle();
        Point pt1 = new Point();
        Point pt2 = new Point();
        Point pt3 = new Point();
        Point pt4 = new Point();

        ColorValue lineColor = ColorValueMonochrome.createFrom10Bit(570);

        // Set size of boxes.
        sizeBoxX[0] = graphics.getX(0.1953125) - graphics.getX(0.0);
        // Taking the difference from getX(0.0)/getY(0.0) turns a percentage into a pixel length
        // independent of where the area starts.
        sizeBoxY[0] = graphics.getY(0.1953125) - graphics.getY(0.0);
        sizeBoxX[1] = graphics.getX(0.29296875) - graphics.getX(0.0);
        sizeBoxY[1] = graphics.getY(0.29296875) - graphics.getY(0.0);
        sizeBoxX[2] = graphics.getX(0.390625) - graphics.getX(0.0);
        sizeBoxY[2] = graphics.getY(0.390625) - graphics.getY(0.0);
        sizeBoxX[3] = graphics.getX(0.5859375) - graphics.getX(0.0);
        sizeBoxY[3] = graphics.getY(0.5859375) - graphics.getY(0.0);

        // Fill background.
        graphics.fillTestpatternArea(ColorValueMonochrome.createFrom10Bit(colBG));

        // Draw the horizontal lines.
        pt1.x = graphics.getX(0.0);
        pt2.x = graphics.getX(100.0);
        // Seventeen lines at 0, 6.25, ... 100 percent bound the sixteen cells.
        for (int y = 0; y < 17; y++)
        {
            pt1.y = graphics.getY(y * SIZE_GRID);
            pt2.y = pt1.y;
            graphics.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, lineColor, 2);
        }

        // Draw the vertical lines.
        pt1.y = graphics.getY(0.0);
        pt2.y = graphics.getY(100.0);
        for (int x = 0; x < 17; x++)
        {
            pt1.x = graphics.getX(x * SIZE_GRID);
            pt2.x = pt1.x;
            graphics.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, lineColor, 2);

        }

        // Draw the brighter boxes.
        Random generator = new Random();

        double ccy;
        double ccx;
        // Adding 3.125, half of SIZE_GRID, gives the cell center; for example, y = 2 gives 15.625
        // percent.
        for (int y = 0; y < 16; y++)
        {
            ccy = y * SIZE_GRID + 3.125;    // calculation of the box center
            for (int x = 0; x < 16; x++)
            {
                ccx = x * SIZE_GRID + 3.125;
                // quad gets 1 for the right half and 2 for the lower half; for example, x = 10, y
                // = 3 gives 1, and x = 2, y = 12 gives 2.
                int quad = 0;
                // calculate box size by quadrant
                if (x >= 8)
                {
                    quad++;
                }
                if (y >= 8)
                {
                    quad += 2;
                }

                // calculate the box location
                int i = generator.nextInt();
                // Bit 0 of an unseeded random int moves the box corner right or left of the center
                // by 1.25 / 1.2 (about 1.04) percent; bit 1 does the same downward or upward. That
                // gives four positions, which differ on every draw.
                if ((i & 0x01) == 1)
                {
                    rect.x = graphics.getX(ccx + 1.25 / 1.2);
                }
                else
                {
                    rect.x = graphics.getX(ccx - 1.25 / 1.2);
                }
                rect.width = (int) sizeBoxX[quad];
                if ((i & 0x02) == 2)
                {
                    rect.y = graphics.getY(ccy + 1.25 / 1.2);
                }
                else
                {
                    rect.y = graphics.getY(ccy - 1.25 / 1.2);
                }
                rect.height = (int) sizeBoxY[quad];

                // Now paint
                graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
                        ColorValueMonochrome.createFrom10Bit(colBox[quad]));
            }
        }

        // Draw the line separating the quadrants.
        pt1.x = graphics.getX(0.0);
        // Six-pixel lines at 50 percent are drawn after the boxes so they cover the middle grid
        // line.
        pt1.y = graphics.getY(50.0);
        pt2.x = graphics.getX(100.0);
        pt2.y = graphics.getY(50.0);
        graphics.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, lineColor, 6);

        pt1.x = graphics.getX(50.0);
        pt1.y = graphics.getY(0.0);
        pt2.x = graphics.getX(50.0);
        pt2.y = graphics.getY(100.0);
        graphics.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, lineColor, 6);

        // Draw the magnification cells.
        for (int i = 0; i < 5; i++)
        {
            // A cell spans one grid step on each side of its center; for i = 2 the center is 50
            // percent and the cell covers 43.75 to 56.25 percent.
            ccx = rxPos[i] * SIZE_GRID;
            ccy = ryPos[i] * SIZE_GRID;

            rect.x = graphics.getX(ccx - SIZE_GRID);
            rect.width = graphics.getX(2 * SIZE_GRID);   // SIZE_GRID 6,25%
            rect.y = graphics.getY(ccy - SIZE_GRID);
            rect.height = graphics.getY(2 * SIZE_GRID);

            // Refilling with the background color hides the grid lines and random boxes under the
            // cell.
            graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
                    ColorValueMonochrome.createFrom10Bit(colBG));

            // make a border around the cell
            pt1.x = rect.x + 2;
            pt1.y = rect.y + 2;
            pt2.x = pt1.x + rect.width - 4;
            pt2.y = pt1.y;
            pt3.x = pt2.x;
            pt3.y = pt2.y + rect.height - 4;
            pt4.x = pt3.x - rect.width + 4;
            pt4.y = pt3.y;
            graphics.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, lineColor, 4);
            graphics.drawLine(pt2.x, pt2.y, pt3.x, pt3.y, lineColor, 4);
            graphics.drawLine(pt3.x, pt3.y, pt4.x, pt4.y, lineColor, 4);
            graphics.drawLine(pt4.x, pt4.y, pt1.x, pt1.y, lineColor, 4);

            // fill the color cells
            for (int y = 0; y < 4; y++)
            {
                for (int x = 0; x < 4; x++)
                {
                    // Boxes step 2.5 percent from the cell's top left corner. The column picks the
                    // size and the row picks the grey level, so the 4 x 4 block shows every size
                    // with every level; for example, x = 3 starts at ccx + 3.75.
                    rect.x = graphics.getX(ccx - SIZE_GRID + (x + 1) * BOX_DIST);    // SIZE_GRID 6.25%
                    rect.width = (int) sizeBoxX[x];
                    rect.y = graphics.getY(ccy - SIZE_GRID + (y + 1) * BOX_DIST);    // SIZE_GRID 6.25%
                    rect.height = (int) sizeBoxY[x];
                    graphics.drawFilledRect(rect.x, rect.y, rect.width, rect.height,
                            ColorValueMonochrome.createFrom10Bit(colBox[y]));
                }
            }
        }

        this.drawWatermark(graphics, "AFC");
    }

    /** {@inheritDoc} */
    @Override
    public final boolean useColorCorrection()
    {
        return false;
    }
}
