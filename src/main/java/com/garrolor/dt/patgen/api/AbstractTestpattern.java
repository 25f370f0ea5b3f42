package com.garrolor.dt.patgen.api;

import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.io.ResourceHelper;
import com.garrolor.dt.commons.lang.EqualsHelper;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;

import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Base for test patterns that are compared by their TestpatternInfo and fields. It provides
 * helpers to draw stripes, tiles, corner patches and the watermark.
 */
public abstract class AbstractTestpattern implements Testpattern, Cloneable
{

	private TestpatternInfo testpatternInfo;

	/**
	 * @deprecated This no-argument constructor leaves the
	 *             {@link TestpatternInfo} unset. Direct subclasses of
	 *             {@code AbstractTestpattern} should invoke
	 *             {@link #AbstractTestpattern(TestpatternInfo)} or
	 *             {@link #AbstractTestpattern(TestpatternIdent)} constructor in
	 *             order to set their {@link TestpatternInfo} properly.
	 */
	@Deprecated
	protected AbstractTestpattern()
	{
		super();
	}

	/**
	 * Constructs an instance of {@code AbstractTestpattern} with the
	 * specified {@code ident} parameter as its identifier.
	 * 
	 * @param ident
	 *            the identifier {@code TestpatternIdent} as the settings of
	 *            this {@code AbstractTestpattern}
	 */
	protected AbstractTestpattern(final TestpatternIdent ident)
	{
		this( new DefaultTestpatternInfo( ident));
	}
	
	/**
	 * Constructs an instance of {@code AbstractTestpattern} with the
	 * specified {@code info} parameter as its info object
	 * @param info
	 *            the {@code TestpatternInfo} as the settings of this {@code
	 *            AbstractTestpattern}
	 */
	protected AbstractTestpattern(final TestpatternInfo info)
	{
		super();
		this.testpatternInfo = info;
	}

	/*
	 * @see com.garrolor.dt.patgen.api.Testpattern#clone()
	 */
	@Override
	public Testpattern clone()
	{
		try
		{
			// Shallow copy: the clone shares field objects, including testpatternInfo, with the
			// original.
			return (Testpattern) super.clone();
		}
		catch( CloneNotSupportedException e)
		{
			throw new RuntimeException( e);
		}
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals( final Object testpattern)
	{
		if( testpattern == null) return false;
		if( this == testpattern) return true;
		// Classes must match exactly, so a subclass instance never equals a base class instance.
		if( !this.getClass().equals( testpattern.getClass())) return false;

		final AbstractTestpattern other = (AbstractTestpattern) testpattern;

		if( testpatternInfo == null)
		{
			if( other.testpatternInfo != null) return false;
		}
		else
		{
			// The info is compared by value first. The rest of the comparison goes through
			// EqualsHelper.
			if( !testpatternInfo.valueEquals( other.testpatternInfo)) return false;
		}

		try
		{
			return EqualsHelper.valueEquals( this, other, AbstractTestpattern.class.getDeclaredField( "testpatternInfo"));
		}
		catch( NoSuchFieldException e)
		{
			throw new RuntimeException( e);
		}
		catch( IllegalArgumentException e)
		{
			throw new RuntimeException( e);
		}
		catch( IllegalAccessException e)
		{
			throw new RuntimeException( e);
		}
	}

	/*
	 * @see com.garrolor.dt.patgen.api.Testpattern#getTestpatternInfo()
	 */
	@Override
	public final TestpatternInfo getTestpatternInfo()
	{
		return testpatternInfo;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only the identifier is hashed. Patterns that are equal must have equal identifiers for
		// hashing to stay consistent with equals.
		result = prime * result + ((testpatternInfo != null && testpatternInfo.getIdentifier() != null) ? testpatternInfo.getIdentifier().hashCode() : 0);
		return result;
	}

	/**
	 * Draws a bitmap image centered in the specified rectangle.
	 * <p>
	 * If parameter i1K is false, the image is tiled as often as it fits
	 * (rounded) into the rectangle, at least once in each direction.
	 * </p>
	 * <p>
	 * If parameter i1K is true, then <b>no</b> tiling is done.
	 * </p>
	 * <p>
	 * All arguments must be supplied in internal coordinates.
	 * </p>
	 * @param graphics extended graphics adapter
	 * @param img image which should be drawn
	 * @param x X coordinate of the image (not used)
	 * @param y Y coordinate of the image (not used)
	 * @param rect specifies the bounding rectangle
	 * @param i1K Flag passed from the STD/1K LUT check button (true for 1K mode)
	 */
	protected final void drawImageCenterClip(ExtGraphics graphics, Image img, int x, int y, Rectangle rect, boolean i1K)
	{
		int nVerticalCount, nHorizontalCount;
		int nLeft;
		int nBmpWidth;
		int nBmpHeight;
		int c, l;
		Rectangle rectImg;

		nBmpWidth = img.getWidth(null);
		nBmpHeight = img.getHeight(null);

		if( i1K) /* 1K mode: don't tile image */
		{
			nHorizontalCount = 1;
			nVerticalCount = 1;
		}
		else
		/* STD mode: tile image if necessary */
		{
			// Counts are rounded half up. Width 1000 with a 300 px image gives 3.33 + 0.5, so 3
			// tiles, and a 400 px image gives 2.5 + 0.5, also 3.
			nHorizontalCount = (int) (rect.width / (double) nBmpWidth + 0.5);
			nVerticalCount = (int) (rect.height / (double) nBmpHeight + 0.5);

			// At least one tile even when the image is larger than the rectangle.
			if( nHorizontalCount <= 1)
				nHorizontalCount = 1;
			if( nVerticalCount <= 1)
				nVerticalCount = 1;
		}

		/* Center image rectangle to fit bounding rectangle */
		rectImg = new Rectangle();

		rectImg.x = rect.x;
		rectImg.y = rect.y;
		rectImg.width = rect.width;
		rectImg.height = rect.height;
		// The offset centres the tile block. Width 1000 with 3 tiles of 300 gives (100 / 2 + 0.5)
		// = 50. The offset is negative when the tiles exceed the rectangle.
		rectImg.x += (int) ((rect.width - nBmpWidth * nHorizontalCount) / 2.0d + 0.5d);
		rectImg.y += (int) ((rect.height - nBmpHeight * nVerticalCount) / 2.0d + 0.5d);

		nLeft = rectImg.x;
		for( c = 0; c < nVerticalCount; c++)
		{
			for( l = 0; l < nHorizontalCount; l++)
			{
				graphics.drawImage( img, rectImg.x, rectImg.y);
				rectImg.x += nBmpWidth;
			}
			rectImg.y += nBmpHeight;
			rectImg.x = nLeft;
		}
	}

	/**
	 * Draws the watermark for 1K mode, showing title, generator, reference
	 * and a scaling note.
	 * 
	 * @param graphics extended graphics adapter
	 * @param name title to draw
	 */
	protected final void drawWatermark(ExtGraphics graphics, String name)
	{
		// MAX fixes both the number of lines and the box height.
		final int MAX = 4;
		Rectangle rect, rectOut;
		Point posLineCenter;
		String[] line;
		int i, nTextWidth, nTextHeight;
		Font font;

		/* Set watermark default values */
		rect = new Rectangle( 20, 20, 0, 0);
		/* center of line       */
		posLineCenter = new Point();
		/* line with mark        */
		line = new String[MAX];

		/* Create lines to print */
		line[0] = "  TG18-" + name + "  ";
		line[1] = " Generated by SMfit Total Care ";
		line[2] = "   Reference AAPM TG18doc_9  ";
		line[3] = "   Note:Pattern may be scaled  ";

		/* Set text attributes */
		// sets the correct font style and size
		font = graphics.deriveFont(Font.BOLD, (float) 13);

		/* Calculate rect to fit (width of the last string) */
		nTextWidth = graphics.getTextRectangle(font, line[MAX - 1]).width;
		// The last line's height plus 1 is the line pitch, and its width plus 10 is the box width.
		// For example, text 200x15 gives a box 210 wide and round(4 * 16 * 1.06) = 68 tall.
		nTextHeight = (graphics.getTextRectangle(font, line[MAX - 1])).height + 1;
		rect.width = nTextWidth + 10;
		rect.height = (int) Math.round( MAX * nTextHeight * 1.06d);

		/* Draw rectangle frame */
		rectOut = rect;
		graphics.drawFilledRect( rectOut.x, rectOut.y, rectOut.width, rectOut.height, ColorValue.PC40);

		/* Calc center of a line */
		posLineCenter.y = rect.y - nTextHeight;

		/* Draw single lines into the results string */
		for( i = 0; i < MAX; i++)
		{
			nTextWidth = graphics.getTextRectangle(font, line[i]).width;
			posLineCenter.x = (rect.width / 2) - (nTextWidth / 2) + 20;
			// Lines advance by box height / MAX, so 68 / 4 = 17. The start y is 20 - 16 = 4,
			// giving a first line at 21. x centres each line in the box offset by 20, so box 210
			// with text 100 gives 75.
			posLineCenter.y = posLineCenter.y + rect.height / MAX;
			graphics.drawTextWithBackground(posLineCenter.x, posLineCenter.y, ColorValue.WHITE, ColorValue.PC40, line[i], font);
			graphics.drawTextWithBackground(posLineCenter.x, posLineCenter.y, ColorValue.WHITE, ColorValue.PC40, line[i], font);
		}
	}

	/**
	 * Draws a rectangle of vertical lines with setting raster width.
	 * 
	 * @param graphics extended graphics adapter of enclosing test pattern draw
	 *            mechanism
	 * @param rect size of the drawn rectangle
	 * @param nLineWidth width of one line
	 * @param color1 color of odd lines
	 * @param color2 color of even lines
	 */
	protected final void drawVerticalLineRectangle(ExtGraphics graphics, Rectangle rect, int nLineWidth, ColorValue color1, ColorValue color2)
	{
		Rectangle tmpRect = (Rectangle) rect.clone();
		int n = 0;
		tmpRect.width = nLineWidth;
		while( tmpRect.x < rect.x + rect.width)
		{
			// The last stripe is cut to the remaining width, so width 10 with line width 4 gives
			// 4, 4, 2. Colors alternate starting with color1. nLineWidth must be positive,
			// otherwise x never advances.
			tmpRect.width = Math.min( rect.x + rect.width - tmpRect.x, nLineWidth);
			ColorValue color = n++ % 2 == 0 ? color1 : color2;
			graphics.drawFilledRect( tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height, color);
			tmpRect.x += nLineWidth;
		}
	}

	/**
	 * Draws a rectangle of horizontal lines with setting raster width.
	 * 
	 * @param graphics extended graphics adapter of enclosing test pattern draw
	 *            mechanism
	 * @param rect size of the drawn rectangle
	 * @param nLineWidth width of one line
	 * @param color1 color of odd lines
	 * @param color2 color of even lines
	 */
	protected final void drawHorizontalLineRectangle(ExtGraphics graphics, Rectangle rect, int nLineWidth, ColorValue color1, ColorValue color2)
	{
		Rectangle tmpRect = (Rectangle) rect.clone();
		int n = 0;
		tmpRect.height = nLineWidth;
		while( tmpRect.y < rect.y + rect.height)
		{
			// Same as the vertical case along y. The last stripe is cut to the remaining height,
			// and nLineWidth must be positive.
			tmpRect.height = Math.min( rect.y + rect.height - tmpRect.y, nLineWidth);
			ColorValue color = n++ % 2 == 0 ? color1 : color2;
			graphics.drawFilledRect( tmpRect.x, tmpRect.y, tmpRect.width, tmpRect.height, color);
			tmpRect.y += nLineWidth;
		}
	}

	/**
	 * Sets the {@link TestpatternInfo} of this instance of
	 * {@code AbstractTestpattern}.
	 * 
	 * @param testpatternInfo
	 *            the value to set to {@link #testpatternInfo}
	 * 
	 * @deprecated <p>
	 *             This setter is here for some testpattern subtypes which are
	 *             not able to call the constructor
	 *             {@link #AbstractTestpattern(TestpatternInfo)} with the right
	 *             parameters while clonning.
	 *             </p>
	 */
	@Deprecated
	protected final void setTestpatternInfo( final TestpatternInfo testpatternInfo)
	{
		this.testpatternInfo = testpatternInfo;
	}

	/**
	 * Calculates the absolute width of the horizontal position designated by
	 * 'percent' multiplied by the real width in Pixel in the given rectangle.
	 * 
	 * @param rect given rectangle
	 * @param percent position in percent
	 * @return absolute width of the horizontal position as integer
	 */
	protected final int getRectX(Rectangle rect, double percent)
	{
		/* affine transformation */
		return (int) (rect.x + Math.round( percent / 100.0 * rect.width));
	}

	/**
	 * Calculates the absolute height of the vertical position given by
	 * 'percent' multiplied by the real height in Pixel in the given rectangle.
	 * 
	 * @param rect given rectangle
	 * @param percent position in percent
	 * @return absolute height of the vertical position as integer
	 */
	protected final int getRectY(Rectangle rect, double percent)
	{
		/* affine transformation */
		return (int) (rect.y + Math.round( percent / 100.0 * rect.height));
	}

	/**
	 * Draws a rectangle with four corner patches.<br>
	 * 
	 * The rectangle is filled with the base color. The top-left and
	 * bottom-right patches are 16 10 bit values brighter, the bottom-left and
	 * top-right patches 16 10 bit values darker than the base color. Each
	 * patch is 0.9765625% of the width and height of {@code rectClient}.
	 * 
	 * @param graphics extended graphics adapter of enclosing test pattern draw
	 *            mechanism
	 * @param rect relative size of the drawn rectangle
	 * @param nBaseTenBitColor 10 bit grey-scale color of background and central
	 *            rectangle
	 * @param rectClient absolute size of the drawing area (pattern arrangement
	 *            refers to this area)
	 */
	protected final void drawRectangleWithCornerPatches(ExtGraphics graphics, Rectangle rect, int nBaseTenBitColor, Rectangle rectClient)
	{
		// The patches are +16, -16, +16, -16 from the base. Keep the base within 16..1007 so that
		// every patch stays within 0..1023.
		final int nDeltaTenBitColor = 16;
		// The patch size is this percent of the client area. On 1024 px it gives 0.009765625 *
		// 1024 = 10 px.
		final double nTicDotSize = 0.9765625;
		Rectangle patch = new Rectangle();

		int n10BitColorDelta = nBaseTenBitColor;

		/* calculate tic dot size in dependency to the drawing area */
		int tx = getRectX( rectClient, nTicDotSize) - getRectX( rectClient, 0d);
		// Subtracting the 0% position yields a size independent of the rectClient origin.
		int ty = getRectY( rectClient, nTicDotSize) - getRectY( rectClient, 0d);

		/* draw base area */
		graphics.drawFilledRect( rect.x, rect.y, rect.width, rect.height, ColorValueMonochrome.createFrom10Bit( n10BitColorDelta));

		/* draw top-left dot */
		n10BitColorDelta += nDeltaTenBitColor;
		patch.x = rect.x;
		patch.y = rect.y;
		patch.width = tx;
		patch.height = ty;
		graphics.drawFilledRect( patch.x, patch.y, patch.width, patch.height, ColorValueMonochrome.createFrom10Bit( n10BitColorDelta));

		/* draw bottom-left dot */
		n10BitColorDelta -= 2 * nDeltaTenBitColor;
		// The patch moves down so that it ends on the bottom edge of rect.
		patch.y += rect.height - ty;
		graphics.drawFilledRect( patch.x, patch.y, patch.width, patch.height, ColorValueMonochrome.createFrom10Bit( n10BitColorDelta));

		/* draw bottom-right dot */
		n10BitColorDelta += 2 * nDeltaTenBitColor;
		patch.x += rect.width - tx;
		graphics.drawFilledRect( patch.x, patch.y, patch.width, patch.height, ColorValueMonochrome.createFrom10Bit( n10BitColorDelta));

		/* draw top-right dot */
		n10BitColorDelta -= 2 * nDeltaTenBitColor;
		patch.y = rect.y;
		graphics.drawFilledRect( patch.x, patch.y, patch.width, patch.height, ColorValueMonochrome.createFrom10Bit( n10BitColorDelta));
	}

	/**
	 * Draws a filled circle of the given color at the x-y coordinates with the
	 * given radius.
	 * 
	 * @param graphics extended graphics adapter of enclosing test pattern draw
	 *            mechanism
	 * @param colorValue color of the circle
	 * @param x X coordinate of circle
	 * @param y Y coordinate of circle
	 * @param radius radius of the circle
	 */
	protected final void drawFilledCircle(ExtGraphics graphics, ColorValue colorValue, int x, int y, int radius)
	{
		// (x, y) is the centre. Radius 5 at (100,100) gives the box (95,95,10,10).
		graphics.drawFilledOval(x - radius, y - radius, 2 * radius, 2 * radius, colorValue);
	}

	/**
	 * Loads an image from image resource file.
	 * 
	 * @param theClass <code>Class</code> representing class of caller
	 * @param fileName <code>String</code> representing name of the image source
	 * @return <code>java.awt.Image</code> containing the image
	 * @throws IOException if on I/O problems
	 * @throws InvalidDataFormatException if the image format is not supported
	 */
	protected final Image loadImage( final Class<?> theClass, final String fileName) throws IOException, InvalidDataFormatException
	{
		final BufferedImage image = ImageIO.read( ImageIO.createImageInputStream( ResourceHelper.getInputStream( theClass, fileName)));
		// ImageIO.read returns null when no reader accepts the data. That case is reported as an
		// unsupported format.
		if( image == null) throw new InvalidDataFormatException( "Unsupported image format");
		return image;
	}

}
