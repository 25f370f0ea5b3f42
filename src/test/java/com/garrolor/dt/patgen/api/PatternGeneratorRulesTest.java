/*
 * Checks ImageBasedPatternGenerator against a consumer that records everything it receives. The
 * generator draws into its own 160 x 20 image. It hands images to the consumer only while its
 * state is visible, and it toggles the consumer's visibility when its state changes. It skips
 * redrawing a pattern equal to the current one, and it applies PatternGeneratorSetting to the
 * image before passing it on. The last test checks that BufferedImageGraphicsAdapter does not
 * carry a line's colour and width into the next shape.
 */
package com.garrolor.dt.patgen.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.patterngenerator.PatternGeneratorType;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The pattern generator's rules: its states show and hide the output, a pattern is drawn when it
 * changes, and the settings transform the drawn image.
 */
class PatternGeneratorRulesTest {

	/** Keeps what the generator hands to its consumer. */
	private static final class Consumer implements ImageConsumer {
		/**
		 * Every image handed over is kept in order, so the list size counts draws and last() is
		 * the latest one.
		 */
		private final List<BufferedImage> images = new ArrayList<>();
		/**
		 * Records each setVisible call rather than only the current value, so a test can tell a
		 * repeated call from no call.
		 */
		private final List<Boolean> visibility = new ArrayList<>();

		@Override
		public void drawImage(final BufferedImage image) {
			images.add(image);
		}

		@Override
		public ColorType getColorType() {
			return ColorType.COLOR;
		}

		@Override
		public PatternGeneratorType getPatternGeneratorType() {
			return PatternGeneratorType.SWING;
		}

		@Override
		public boolean isVisible() {
			// The last recorded value wins. With nothing recorded the consumer counts as hidden,
			// matching the generator's initial HIDDEN state.
			return !visibility.isEmpty() && visibility.get(visibility.size() - 1);
		}

		@Override
		public void setVisible(final boolean visible) {
			visibility.add(visible);
		}

		BufferedImage last() {
			return images.get(images.size() - 1);
		}
	}

	@Test
	void statesShowAndHideTheOutputAndChangedPatternsAreDrawn() throws Exception {
		final Consumer consumer = new Consumer();
		final ImageBasedPatternGenerator generator = new ImageBasedPatternGenerator(
				new BufferedImage(160, 20, BufferedImage.TYPE_INT_RGB), ColorDepth._8BIT, consumer);
		assertEquals(PatternGeneratorState.HIDDEN, generator.getPatternGeneratorState());

		// Hidden: nothing is drawn.
		generator.draw(TestpatternFactory.createTestpattern(TestpatternIdent.FLATWHITEFIELD));
		assertTrue(consumer.images.isEmpty());

		// Made visible, the consumer is shown and gets the current pattern.
		assertEquals(PatternGeneratorState.HIDDEN, generator.setPatternGeneratorState(PatternGeneratorState.VISIBLE));
		// A single true shows that the switch to VISIBLE called setVisible once. The one image
		// shows that the pattern drawn while hidden was kept as current and drawn then.
		assertEquals(List.of(true), consumer.visibility);
		assertEquals(1, consumer.images.size());
		// The centre of the 160 x 20 image is white for FLATWHITEFIELD.
		assertEquals(0xffffffff, consumer.last().getRGB(80, 10));

		// Another pattern is drawn, the same one again is not.
		generator.draw(TestpatternFactory.createTestpattern(TestpatternIdent.GRAYRAMP));
		assertEquals(2, consumer.images.size());
		// Column 0 is the black start of the ramp.
		assertEquals(0xff000000, consumer.last().getRGB(0, 10));
		generator.draw(TestpatternFactory.createTestpattern(TestpatternIdent.GRAYRAMP));
		// A newly created GRAYRAMP equals the current one, so no third image is handed over.
		assertEquals(2, consumer.images.size());

		// Another visible state keeps the consumer shown, hiding hides it.
		generator.setPatternGeneratorState(PatternGeneratorState.MEASURE);
		// Moving from VISIBLE to MEASURE adds no setVisible call. Only the move to HIDDEN adds
		// false.
		assertEquals(List.of(true), consumer.visibility);
		generator.setPatternGeneratorState(PatternGeneratorState.HIDDEN);
		assertEquals(List.of(true, false), consumer.visibility);
	}

	@Test
	void settingsMirrorAndInvertTheDrawnImage() throws Exception {
		final Consumer consumer = new Consumer();
		final ImageBasedPatternGenerator generator = new ImageBasedPatternGenerator(
				new BufferedImage(160, 20, BufferedImage.TYPE_INT_RGB), ColorDepth._8BIT, consumer);
		generator.setPatternGeneratorState(PatternGeneratorState.VISIBLE);

		// Only the sixth argument is true. GRAYBARS then comes out reversed: white at x = 5, where
		// the first bar is normally black, and black at x = 155.
		generator.setPatternGeneratorSetting(new PatternGeneratorSetting(1f, 1f, 1f, false, false, true, 0));
		generator.draw(TestpatternFactory.createTestpattern(TestpatternIdent.GRAYBARS));
		assertEquals(0xffffffff, consumer.last().getRGB(5, 10));
		assertEquals(0xff000000, consumer.last().getRGB(155, 10));

		// The first factor is 0.5 and the fourth flag is set. From a white field the check expects
		// 0x80 in red and zero in green and blue.
		generator.setPatternGeneratorSetting(new PatternGeneratorSetting(0.5f, 1f, 1f, true, false, false, 0));
		generator.draw(TestpatternFactory.createTestpattern(TestpatternIdent.FLATWHITEFIELD));
		// OR-ing in 0xff000000 fixes the alpha byte, so only the colour bytes are compared.
		assertEquals(0xff800000, consumer.last().getRGB(80, 10) | 0xff000000);
	}

	@Test
	void aRectangleIsDrawnOnlyInItsOwnColourAndWidth() {
		final BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		final BufferedImageGraphicsAdapter graphics = new BufferedImageGraphicsAdapter(image, ColorDepth._8BIT);
		// A 9-pixel-wide white line is drawn first, so that a colour or stroke left over in the
		// graphics state would show in the rectangle.
		graphics.drawLine(0, 0, 0, 0, ColorValue.WHITE, 9);
		graphics.drawRectangle(20, 20, 50, 50, ColorValue.BLACK, 1);
		// The image starts black. The pixel three columns inside the rectangle's left edge at x =
		// 20 can only turn white if the rectangle reused the line's white colour and 9-pixel
		// width.
		assertEquals(0xff000000, image.getRGB(23, 40));
	}
}
