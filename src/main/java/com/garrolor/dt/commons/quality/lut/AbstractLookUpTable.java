/*
 * Base for look-up tables that keeps the GCT format and derives colour detection and the
 * monochrome table from the subclass's calculateGct result, which is recalculated on every call.
 */
package com.garrolor.dt.commons.quality.lut;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.math.function.FunctionException;

public abstract class AbstractLookUpTable implements LookUpTable {

	private final GctFormat gctFormat;

	public AbstractLookUpTable(GctFormat gctFormat) {
		this.gctFormat = gctFormat;
	}

	/**
	 * Expects at least three rows of equal length; colour means some column differs between row 0
	 * and row 1 or row 2.
	 */
	protected static boolean isColor(Word[][] gct) {
		for (int i = 0; i < gct[0].length; i++) {
			if (!gct[0][i].equals(gct[1][i])) {
				return true;
			}
			if (!gct[0][i].equals(gct[2][i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final Word[] calculateMonochromeGct() throws FunctionException {
		Word[][] gct = calculateGct();
		// Checked only when assertions are enabled; otherwise a colour table silently yields its
		// row 1.
		assert !isColor(gct) : "getMonochromeGct is called on a color GCT";
		return gct[1];
	}

	@Override
	public final GctFormat getGctFormat() {
		return gctFormat;
	}

	@Override
	public final boolean isColor() throws FunctionException {
		Word[][] gct = calculateGct();
		return isColor(gct);
	}

}
