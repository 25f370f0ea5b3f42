/*
 * Pattern number n sets a 10-bit grey of 60*(n-1), so n=1 gives 0 and n=18 gives 1020. That grey
 * goes to the square base with fixed PC60, 10 and CENTER arguments. Numbers above 18 would exceed
 * 1023, and draw adds an "LN" watermark after the base paints.
 */
package com.garrolor.dt.patgen.testpattern.aapm.TG18_LN_n;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.testpattern.AbstractTpSquare;

public abstract class TG18_LN extends AbstractTpSquare {


	private static final long serialVersionUID = 2871927983625355980L;


	protected TG18_LN(final int numPattern, final TestpatternIdent ident) {
		super(ColorValueMonochrome.createFrom10Bit( 60 * (numPattern - 1) ) , ColorValue.PC60, 10, MeasurementSquarePosition.CENTER, ident);
	}



	@Override
	public final void draw(final ExtGraphics graphics) {
		super.draw(graphics);
		drawWatermark(graphics, "LN");
	}


}
