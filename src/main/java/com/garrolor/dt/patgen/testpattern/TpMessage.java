/*
 * Shows an error text in large bold red, word-wrapped and centered line by line. getMessageString
 * joins the optional message and the throwable's message. doDraw measures the text with a
 * TextMeasurer, breaks it to the graphics width minus a 200-pixel margin, and moves down by each
 * line's ascent.
 */
package com.garrolor.dt.patgen.testpattern;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.api.AbstractFlashableTestpattern;
import com.garrolor.dt.patgen.api.ExtGraphics;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class TpMessage extends AbstractFlashableTestpattern {

	/**
	 * Text used when the no-argument constructor is called.
	 */
	private static final String DEFAULT_MESSAGE = "***ERROR***";
	private String message = DEFAULT_MESSAGE;
	private Throwable throwable;

	public TpMessage() {
		super(TestpatternIdent.MESSAGE);
	}

	/**
	 * Either argument may be null; getMessageString skips a null or empty message.
	 */
	public TpMessage(String message, Throwable throwable) {
		this();
		this.message = message;
		this.throwable = throwable;
	}

	/**
	 * Implementation of the abstract doDraw method for displaying an error message. So set the message and throwable
	 * first.
	 */
	@Override
	protected final void doDraw(ExtGraphics graphics) {

		// bold font derived from the graphics font
		final Font font = graphics.deriveFont(Font.BOLD, 50.0f);

		final String text = getMessageString();
		final AttributedString attributedString = new AttributedString(text);

		// The attributes span the whole string, so the measurer wraps with the same bold font that
		// drawText uses.
		attributedString.addAttribute(TextAttribute.FONT, font);
		attributedString.addAttribute(TextAttribute.FOREGROUND, Color.red);

		float drawPosY = 100.0f;
		final int margin = 200; // pixel

		final AttributedCharacterIterator iterator = attributedString.getIterator();
		// A null transform means identity; antialiasing is on and fractional metrics are off.
		final FontRenderContext fontRenderContext = new FontRenderContext(null, true, false);

		final TextMeasurer measurer = new TextMeasurer(iterator, fontRenderContext);
		for (int pos = 0; pos < text.length();) {
			// Returns the end of the longest run from pos that fits the wrapping width; at width
			// 1920 a line may advance up to 1720 pixels.
			int end = measurer.getLineBreakIndex(pos, graphics.getWidth() - margin);

			final TextLayout layout = measurer.getLayout(pos, end);

			// Shifts left by half the line's advance from graphics.getX(50.0), so the line is
			// centered on that position.
			final float drawPosX = graphics.getX(50.0) - layout.getAdvance() / 2;
			final String line = text.substring(pos, end);
			graphics.drawText((int) drawPosX, (int) drawPosY, ColorValue.RED, line, font);

			pos = end;

			// Steps down by the ascent only; descent and leading are not added.
			drawPosY += layout.getAscent();
		}
	}

	private String getMessageString() {
		final StringBuilder stringBuffer = new StringBuilder();
		if (message != null && !"".equals(message)) {
			// The trailing space separates the message from the exception text that follows.
			stringBuffer.append(message);
			stringBuffer.append(' ');
		}
		// A throwable whose message is null still passes this test, and StringBuilder appends the
		// text "null".
		if (throwable != null && !"".equals(throwable.getMessage())) {
			stringBuffer.append("Exception message: ");
			stringBuffer.append(throwable.getMessage());
		}

		// Only checked when JVM assertions are enabled; otherwise an empty string makes the draw
		// loop run zero times.
		assert !"".equals(stringBuffer.toString()) : "Message or exception must be set!";

		return stringBuffer.toString();
	}
}
