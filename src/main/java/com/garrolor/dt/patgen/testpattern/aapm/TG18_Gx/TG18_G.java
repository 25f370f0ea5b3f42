/*
 * Paints a monochrome test pattern: black fill, a large centred circle whose colour depends on the
 * constructor flag, a small black disc on it, five dim grey discs around the centre, then a "G"
 * watermark. Subclasses only choose the flag and identifier.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_Gx;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.AbstractTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

public abstract class TG18_G extends AbstractTestpattern {

	private static final double TWO_PI = Math.PI * 2.0;

	private final boolean whiteRing;


	protected TG18_G(boolean whiteRing, final TestpatternIdent ident) {
		super(ident);
		this.whiteRing = whiteRing;

	}

	@Override
	public final boolean useColorCorrection() {
		return false;
	}


	/**
	 * Order matters: each fill paints over the previous one, so the small discs stay visible on
	 * top of the centre disc.
	 */
	@Override
	public final void draw(final ExtGraphics graphics) {
		final double circleDist = 9;
		int circleColorValues[] = new int[] { 10, 2, 4, 6, 8};

		graphics.fillTestpatternArea(ColorValue.BLACK);


		final int cx = graphics.getX(50.0);
		final int cy = graphics.getY(50.0);

		final ColorValue color = whiteRing ? ColorValue.WHITE : ColorValue.BLACK;

		drawFilledCircle(graphics, color, cx, cy, 300);
		drawFilledCircle(graphics, ColorValue.BLACK, cx, cy, 15);

		// five small low-level circles evenly spaced around the center, starting at the top
		for( int i = 0; i < 5; i++) {
			 // Steps are 72 degrees, and y is subtracted so a positive sine moves the disc upward.
			 // For i=1 the angle is 162 degrees, giving round(9*cos)=-9 and round(9*sin)=3, so
			 // that disc sits at (cx-9, cy-3).
			 final double angle = Math.PI/2 + TWO_PI * i / 5;
			 final int x = (int) (cx + Math.round(circleDist*Math.cos(angle)));
			 final int y = (int) (cy - Math.round(circleDist*Math.sin(angle)));
			 drawFilledCircle(graphics, ColorValueMonochrome.createFrom10Bit(circleColorValues[i]), x, y, 4);
		}


		drawWatermark(graphics, "G");
	}




}
