/*
 * Serializes every call into the native library through the one instance's lock and keeps the open
 * state in cardOpen. Each drawing function first calls verifyCard, which opens the card through
 * isCardAvailable if needed, then hands the native result code to check, which turns any nonzero
 * code into a VtgTestPatternException naming the function. Because all state lives in this one
 * object and every public method is synchronized, two threads can never interleave native calls or
 * see the card half opened.
 */
package com.garrolor.dt.commons.vtg;

import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.logging.LogHelper;

/**
 * Access to the VTG card (a video test generator card with a 256 color palette) through its native
 * library, loaded by {@link JNILoader} under the name of this class. There is one instance for the
 * card; the card is opened on first use and stays open until {@link #closeCard()}.
 * <p>
 * Without the library or the card, {@link #isCardAvailable()} is false and every drawing function
 * throws a {@link VtgTestPatternException}.
 * </p>
 */
public final class VTGFunctions {

	private static final VTGFunctions INSTANCE = new VTGFunctions();

	/**
	 * Read only by isCardAvailable; when it is false no native method is reached, because every
	 * drawing function fails in verifyCard first and closeCard acts only on an open card.
	 */
	private static final boolean LIBRARY_LOADED = JNILoader.tryLoadLibrary(VTGFunctions.class);

	/**
	 * Guarded by the instance lock: all reads and writes happen inside synchronized methods.
	 */
	private boolean cardOpen;

	private VTGFunctions() {
	}

	/**
	 * Gets the single instance for the VTG card.
	 */
	public static VTGFunctions getInstance() {
		return INSTANCE;
	}

	/**
	 * Tells whether the VTG card can be used; opens it if it is not open yet.
	 */
	public synchronized boolean isCardAvailable() {
		if (!LIBRARY_LOADED) {
			return false;
		}
		if (!cardOpen) {
			final int result = jniOpenCard();
			// 0 means success; a failed open is not remembered, so every later call tries
			// jniOpenCard again and logs again.
			if (result != 0) {
				LogHelper.info(this, "No VTG card available (error code %s)", result);
				return false;
			}
			cardOpen = true;
		}
		return true;
	}

	/**
	 * Closes the card; it is opened again by the next function.
	 */
	public synchronized void closeCard() {
		if (cardOpen) {
			// Cleared before the native close, so even when check throws the card counts as closed
			// and the next function reopens it.
			cardOpen = false;
			check("closeCard", jniCloseCard());
		}
	}

	/**
	 * Sets the directory the card's font files ({@code *.VTF}) are loaded from.
	 */
	public synchronized void setFontPath(final String path) {
		verifyCard();
		check("setFontPath", jniSetFontPath(path));
	}

	/**
	 * Selects the font (a file name in the font path) for {@link #writeText(String)}.
	 */
	public synchronized void setFont(final String fontName) {
		verifyCard();
		check("setFont", jniSetFont(fontName));
	}

	/**
	 * Sets the palette: red, green and blue (0 to 255) for each of the 256 color indices.
	 */
	public synchronized void setPalette(final int[] palette) {
		// The array goes to the native code as given; its length is not checked here.
		verifyCard();
		check("setPalette", jniSetPalette(palette));
	}

	/**
	 * Starts drawing a picture.
	 */
	public synchronized void startDrawing() {
		verifyCard();
		check("startDrawing", jniStartDrawing());
	}

	/**
	 * Ends drawing and shows the picture.
	 */
	public synchronized void endDrawing() {
		verifyCard();
		check("endDrawing", jniEndDrawing());
	}

	/**
	 * Sets the palette index the following drawing functions draw with.
	 */
	public synchronized void setDrawingColor(final int colorIndex) {
		verifyCard();
		check("setDrawingColor", jniSetDrawingColor(colorIndex));
	}

	/**
	 * Sets the palette index of the background of the following texts.
	 */
	public synchronized void setTextBackgroundColor(final int colorIndex) {
		verifyCard();
		check("setTextBackgroundColor", jniSetTextBackgroundColor(colorIndex));
	}

	/**
	 * Draws a filled box between the corners (x1, y1) and (x2, y2).
	 */
	public synchronized void drawBox(final int x1, final int y1, final int x2, final int y2) {
		verifyCard();
		check("drawBox", jniDrawBox(x1, y1, x2, y2));
	}

	/**
	 * Draws a line from (x1, y1) to (x2, y2).
	 */
	public synchronized void drawLine(final int x1, final int y1, final int x2, final int y2) {
		verifyCard();
		check("drawLine", jniDrawLine(x1, y1, x2, y2));
	}

	/**
	 * Draws the outline of an ellipse around the centre (x, y) with the radii radiusX and radiusY.
	 */
	public synchronized void drawEllipse(final int x, final int y, final int radiusX, final int radiusY) {
		verifyCard();
		check("drawEllipse", jniDrawEllipse(x, y, radiusX, radiusY));
	}

	/**
	 * Fills the region around (x, y) that is bounded by other colors with the drawing color.
	 */
	public synchronized void fillRegion(final int x, final int y) {
		verifyCard();
		check("fillRegion", jniFillRegion(x, y));
	}

	/**
	 * Sets the position of the following text.
	 */
	public synchronized void setTextPosition(final int x, final int y) {
		verifyCard();
		check("setTextPosition", jniSetTextPosition(x, y));
	}

	/**
	 * Writes a text at the text position in the drawing color.
	 */
	public synchronized void writeText(final String text) {
		verifyCard();
		check("writeText", jniWriteText(text));
	}

	/**
	 * Throws the same exception type as a failing card function, so callers handle a missing card
	 * and a card error alike.
	 */
	private void verifyCard() {
		if (!isCardAvailable()) {
			throw new VtgTestPatternException("The VTG card is not available");
		}
	}

	private static void check(final String function, final int result) {
		if (result != 0) {
			// E.g. check("drawBox", 3) throws with "VTG function drawBox failed with error code
			// 3"; the code is shown exactly as the native function returned it.
			throw new VtgTestPatternException(String.format("VTG function %s failed with error code %s", function, result));
		}
	}

	/**
	 * Resolved in the library loaded for this class; each returns 0 on success and an error code
	 * otherwise, as check and isCardAvailable expect.
	 */
	private static native int jniOpenCard();

	private static native int jniCloseCard();

	private static native int jniSetFontPath(String path);

	private static native int jniSetFont(String fontName);

	private static native int jniSetPalette(int[] palette);

	private static native int jniStartDrawing();

	private static native int jniEndDrawing();

	private static native int jniSetDrawingColor(int colorIndex);

	private static native int jniSetTextBackgroundColor(int colorIndex);

	private static native int jniDrawBox(int x1, int y1, int x2, int y2);

	private static native int jniDrawLine(int x1, int y1, int x2, int y2);

	private static native int jniDrawEllipse(int x, int y, int radiusX, int radiusY);

	private static native int jniFillRegion(int x, int y);

	private static native int jniSetTextPosition(int x, int y);

	private static native int jniWriteText(String text);
}
