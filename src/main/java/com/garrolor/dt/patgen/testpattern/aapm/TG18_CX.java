package com.garrolor.dt.patgen.testpattern.aapm;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * AAPM testpattern "TG18-CX".
 * <p>
 * The testpattern area is tiled with a background image. Twelve fiducial
 * squares, each labeled with its number, are placed in a ring on a centered
 * square grid.
 * </p>
 */
public class TG18_CX extends AbstractTestpattern
{
    /** LUT (later used to draw text on squares) */
    private static final String[] FID_TEXT =
    { "-2", "-1", " 0", " 1", " 2", " 3", " 4", " 5", " 6", " 7", " 8", " 9" };

    /** Size of one grid cell in percent. */
    private static final double SIZE_GRID = 9.9609375;

    /** Background tile for displays smaller than 2048 pixels. */
    private static final String FILE_CX1K = "cxsml_ll_1k.png";

    /** Background tile for displays of at least 2048 pixels. */
    private static final String FILE_CX2K = "cxsml_ll_2k.png";

    /** fiducials FID, CXFID */
    private static final String[] FILE_CX_FID =
        {
                "cxfid00.png", "cxfid01.png", "cxfid02.png", "cxfid03.png",
                "cxfid04.png", "cxfid05.png", "cxfid06.png", "cxfid07.png",
                "cxfid08.png", "cxfid09.png", "cxfid10.png", "cxfid11.png"
        };

    /**
     * Creates an instance.
     */
    public TG18_CX()
    {
        super(TestpatternIdent.TG18_CX);
    }

    @Override
    public final void draw(final ExtGraphics graphics)
    {
        // The positions run round the border of cells 3 to 6, starting at (4,6). The index also
        // selects the image and the label.
        int[] fidPosX = {4, 3, 3, 3, 3, 4, 5, 6, 6, 6, 6, 5};
        int[] fidPosY = {6, 6, 5, 4, 3, 3, 3, 3, 4, 5, 6, 6};
        Point ptPosition = new Point();

        int min = Math.min(graphics.getHeight(), graphics.getWidth());
        // The smaller side of the area decides between the 1k and the 2k tile.
        boolean is1k = min < 2048;

        // read pictures
        String filename = is1k ? FILE_CX1K : FILE_CX2K;
        Image picCxfid[] = new Image[FILE_CX_FID.length];
        Image picCx;
        // All images are loaded before anything is drawn. If any load fails, the error is logged
        // and nothing is drawn.
        try
        {
            picCx = loadImage(this.getClass(), filename);
            for (int i = 0; i < FILE_CX_FID.length; i++)
            {
                picCxfid[i] = loadImage(this.getClass(), FILE_CX_FID[i]);
            }
        }
        catch (IOException ex)
        {
            LogHelper.assertFalse(this, ex, "Could not load image.");
            return;
        }
        catch (InvalidDataFormatException ex)
        {
            LogHelper.assertFalse(this, ex, "Could not load image.");
            return;
        }

        /* working area */
        Rectangle rectClient = graphics.getTestPatternAreaRectangle();

        // size of the background tile
        int cxWidth = picCx.getWidth(null);
        int cxHeight = picCx.getHeight(null);

        int counter = 0;
        // each row of tiles is shifted horizontally against the previous one
        if (min < 2048)
        {
            ptPosition.y = 0;
            while (ptPosition.y < rectClient.height)
            {
                // Each row starts one tile to the left so that the shifted row still covers the
                // left edge.
                ptPosition.x = -cxWidth;
                while (ptPosition.x < rectClient.width)
                {
                    graphics.drawImage(picCx, ptPosition.x + counter, ptPosition.y);
                    ptPosition.x += cxWidth;
                }
                // The shift cycles through 0, 46, 92 and 138 pixels over four rows. The reset
                // works only because the sum hits 184 exactly.
                counter += 46;
                if (counter == 184)
                {
                    counter = 0;
                }
                ptPosition.y += cxHeight;
            }
        }
        else // CX2k
        {
            ptPosition.y = 0;
            while (ptPosition.y < rectClient.height)
            {
                ptPosition.x = -cxWidth;
                while (ptPosition.x < rectClient.width)
                {
                    graphics.drawImage(picCx, ptPosition.x + counter, ptPosition.y);
                    ptPosition.x += cxWidth;
                }
                // The 2k tiles shift by twice as much: 0, 92, 184 and 276 pixels.
                counter += 92;
                if (counter == 368)
                {
                    counter = 0;
                }
                ptPosition.y += cxHeight;
            }
        }
        /* Restrict the working area to a centered square whose side is the
         * smaller of width and height.
         */
        int xAdd = rectClient.width - rectClient.height;
        // For 1280 x 1024 the surplus is 256, so x becomes 128 and the width becomes 1024.
        if (xAdd > 0)
        {
            rectClient.x = xAdd / 2;
            rectClient.width -= xAdd;
        }
        else if (xAdd < 0)
        {
            rectClient.y = -xAdd / 2;
            rectClient.height += xAdd;
        }
        // min now holds the side of the square.
        min = Math.min(rectClient.width, rectClient.height);

        // Calculate the size of one cell and substract a frame of 2 pixel.
        // Additionally we reserve 5 px for the fiducial text.
        int picWidth = (int) ((SIZE_GRID / 100) * rectClient.width - 7);
        // For a 1024 square one cell is 102 pixels, which leaves 95 pixels for the fiducial.
        int picHeight = (int) ((SIZE_GRID / 100) * rectClient.height - 7);
        int x, y, height, width;
        // Ten cells of 9.9609375 percent plus a margin of 0.1953125 percent on each side fill 100
        // percent. The fiducials take the border cells of the central 4 x 4 block.
        for (int i = 0; i < 12; i++)
        {
            // calculate the corners of one square
            x = getRectX(rectClient, 0.1953125 + fidPosX[i] * SIZE_GRID);
            // Width and height are lengths measured from the origin of the square, so all fiducial
            // squares are the same size.
            width = getRectX(rectClient, SIZE_GRID) - rectClient.x;
            y = getRectY(rectClient, 0.1953125 + fidPosY[i] * SIZE_GRID);
            height = getRectY(rectClient, SIZE_GRID) - rectClient.y;

            // fill the square with black
            graphics.drawFilledRect(x, y, width, height, ColorValue.BLACK);
            ptPosition.x = x + (width - picWidth) / 2;
            ptPosition.y = y + (height - picHeight) / 2;

            // Only a square of exactly 1024 pixels draws the fiducial as it is; every other size
            // goes through drawImageCenterClip.
            if (min == 1024)
            {
                graphics.drawImage(picCxfid[i], ptPosition.x, ptPosition.y);
            }
            else
            {
                drawImageCenterClip(graphics, picCxfid[i], ptPosition.x,
                                    ptPosition.y, new Rectangle(x, y, width, height),
                                    is1k);
            }

            // Now the text
            ptPosition.y = y + height - 14;
            // Labels sit 12 pixels in from the right and 14 up from the bottom of the square.
            // FID_TEXT pads single digits with a space, so every label is two characters.
            ptPosition.x = x + width - 12;
            Font font = graphics.deriveFont(Font.PLAIN, 10.f);

            graphics.drawTextWithBackground(ptPosition.x, ptPosition.y,
                    ColorValue.BLACK, ColorValue.PC50, FID_TEXT[i], font);
        }

        this.drawWatermark(graphics, "CX");
    }

    @Override
    public final boolean useColorCorrection()
    {
        return false;
    }
}
