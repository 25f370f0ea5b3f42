package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/**
 * Fills the area row by row with a pseudo-random pattern from a shift register, optionally as two
 * side-by-side blocks.
 */
public abstract class AbstractLfsrTestpattern extends AbstractTestpattern
{
    private final double horizontalSplitPercentage;

    protected AbstractLfsrTestpattern(final TestpatternIdent ident)
    {
        this(ident, 0.0);
    }

    protected AbstractLfsrTestpattern(final TestpatternIdent ident, final double horizontalSplitPercentage)
    {
        super(ident);
        // The split must be within 0.0..1.0. A split of 0.0 means one full-width block.
        Verify.range("horizontalSplitPercentage", 0.0, 1.0, horizontalSplitPercentage,
                IllegalArgumentException.class);
        this.horizontalSplitPercentage = horizontalSplitPercentage;
    }

    @Override
    public final void draw(final ExtGraphics graphics)
    {
        graphics.fillTestpatternArea(ColorValue.BLACK);

        // Each doDraw call restarts the register, so with a split both blocks show the same
        // sequence, each starting at its own left edge.
        if (horizontalSplitPercentage == 0.0)
        {
            doDraw(graphics, graphics.getWidth(), graphics.getHeight(), 0);
        }
        else
        {
            final int width = graphics.getWidth();
            // Truncation gives the remainder to the right block. For example, width 1000 and split
            // 0.3 give blocks of 300 and 700.
            final int leftWidth = (int) (width * horizontalSplitPercentage);
            final int rightWidth = width - leftWidth;
            assert (leftWidth + rightWidth == width);
            final int height = graphics.getHeight();
            doDraw(graphics, leftWidth, height, 0);
            doDraw(graphics, rightWidth, height, leftWidth);
        }
    }

    /**
     * True by default, so the register only advances after odd columns, and each value fills
     * two neighbouring pixels. A pattern returning false advances it on every pixel.
     */
    public boolean isIdenticalPixelPairsEnabled()
    {
        return true;
    }

    /**
     * Calculate the rgb int value of a shift register value.
     * 
     * Need to be override by a concrete class.
     * 
     * @param registerValue
     *        the actual shift register value.
     * 
     * @return The rgb int value of the pixel value.
     */
    protected abstract int getRgbFromShiftRegisterValue(int registerValue);

    private void doDraw(final ExtGraphics graphics, final int width, final int height,
            final int spaceOnLeft)
    {
        // The register starts at 2 for each block. It is not reset per row, so the sequence
        // continues from one row into the next.
        int value = 2;

        for (int row = 0; row < height; ++row)
        {
            final int[] data = new int[width];
            for (int col = 0; col < width; ++col)
            {
                data[col] = getRgbFromShiftRegisterValue(value);
                // Shift the pattern data of pixel pairs:
                // left pixel = right pixel = 1 and left pixel = right pixel = 0.
                if (!isIdenticalPixelPairsEnabled() || (col & 0x1) == 0x1)
                {
                    // Shift left and feed the XOR of bits 23 and 5 of the shifted value back into
                    // bit 0.
                    value = value << 1;
                    int bitOut = ((value >> 23) & 0x1) ^ ((value >> 5) & 0x1);

                    if (bitOut == 1)
                    {
                        value = value | 1;
                    }
                }
            }
            // Each row becomes a one-pixel-high image, drawn shifted right by spaceOnLeft.
            final MemoryImageSource source = new MemoryImageSource(width, 1, data, 0, width);
            final Image img = Toolkit.getDefaultToolkit().createImage(source);
            graphics.drawImage(img, spaceOnLeft, row);
        }
    }

    @Override
    public final boolean useColorCorrection()
    {
        return false;
    }
}
