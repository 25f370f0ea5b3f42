package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.MeasurementSquarePosition;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

/**
 * Maps the measurement-pattern accessors onto AbstractTpSquare. The measurement colour is the
 * foreground, and the measurement position is the square's position.
 */
public class TpSquare extends AbstractTpSquare implements AdaptableMeasurementPattern {

	/**
	 * Create a square with default foreground and default background color
	 */
	public TpSquare() {
		// Every constructor without a size or position gets the superclass default size percentage
		// and DEFAULT_POSITION.
		this(AbstractTpSquare.DEFAULT_FOREGROUND, AbstractTpSquare.DEFAULT_BACKGROUND,
				AbstractTpSquare.getDefaultSizePercentage(), AbstractTpSquare.DEFAULT_POSITION);
	}

	/**
	 * Create a square with given foreground color and default background color
	 */
	public TpSquare(ColorValue fg) {
		this(fg, AbstractTpSquare.DEFAULT_BACKGROUND, AbstractTpSquare.getDefaultSizePercentage(),
				AbstractTpSquare.DEFAULT_POSITION);
	}

	/**
	 * Create a square with given foreground and background colors
	 */
	public TpSquare(ColorValue fg, ColorValue bg) {
		this(fg, bg, AbstractTpSquare.getDefaultSizePercentage(), AbstractTpSquare.DEFAULT_POSITION);
	}

	/**
	 * Create a square with given foreground and background colors, and given size percentage and position
	 */
	public TpSquare(ColorValue fg, ColorValue bg, int percent, MeasurementSquarePosition measurementSquarePosition) {
		super(fg, bg, percent, measurementSquarePosition, TestpatternIdent.SQUARE);
	}

	/**
	 * Unlike the other constructors, this one takes its ident from the caller. Size and position
	 * are left to the superclass.
	 */
	public TpSquare(ColorValue fg, ColorValue bg, TestpatternIdent ident) {
		super(fg, bg, ident);
	}

	@Override
	public final MeasurementSquarePosition getMeasurementPosition() {
		return getPosition();
	}

	@Override
	public final ColorValue getMeasurementSquareColor() {
		return getFg();
	}

	@Override
	public final void setBackgroundColor(ColorValue colorValue) {
		// Setting the background here changes only the bg of the square; fg and position stay as
		// they are.
		setBg(colorValue);
	}

	@Override
	public final void setMeasurementPosition(MeasurementSquarePosition measurementSquarePosition) {
		setPosition(measurementSquarePosition);
	}

	@Override
	public final void setMeasurementSquareColor(ColorValue colorValue) {
		setFg(colorValue);
	}

}
