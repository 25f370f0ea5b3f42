/*
 * Drives the Swing pattern generator on screen through its real entry points.
 * SwingPatternGeneratorApp.main opens an undecorated full-screen frame whose title starts with
 * "Pattern ", found by polling Frame.getFrames, and a Robot clicks and reads screen pixels. All
 * Swing state is read on the event dispatch thread through onEdt. waitFor and waitForColor poll,
 * because windows, menus and repaints appear asynchronously. Each test disposes what it opened in
 * a finally block, so later searches find no leftover windows.
 */
package com.garrolor.dt.patgen.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.patgen.api.FlashableTestpattern;
import com.garrolor.dt.patgen.api.PatternGeneratorState;
import com.garrolor.dt.patgen.api.TPAreas;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.factory.Testpatterns;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pattern generator window started as its users start it, its popup menu of
 * test patterns and user defined images, and the flash and stress run.
 */
class SwingPatternGeneratorWindowTest {

	/**
	 * Holds the image file chosen through the file chooser.
	 */
	@TempDir
	Path dir;

	/**
	 * Runs the callable on the event dispatch thread and blocks until it finishes. The list
	 * carries the result out of the lambda, and a checked exception is stored and rethrown on the
	 * calling thread. An unchecked exception is not caught here; invokeAndWait wraps it in
	 * InvocationTargetException.
	 */
	private static <T> T onEdt(final Callable<T> callable) throws Exception {
		final List<T> result = new ArrayList<>();
		final Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(callable.call());
			} catch (final Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		// A normal return always added exactly one element, possibly null, so index 0 exists.
		return result.get(0);
	}

	/**
	 * Polls up to 100 times with 100 ms pauses, about ten seconds, and returns the first non-null
	 * result. Null means a timeout, which callers check with assertNotNull.
	 */
	private static <T> T waitFor(final Callable<T> callable) throws Exception {
		for (int i = 0; i < 100; i++) {
			final T value = onEdt(callable);
			if (value != null) {
				return value;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static JFrame patternFrame() throws Exception {
		return waitFor(() -> {
			for (final Frame frame : Frame.getFrames()) {
				// The isShowing check skips frames that were already disposed.
				if (frame.getTitle().startsWith("Pattern ") && frame.isShowing()) {
					return (JFrame) frame;
				}
			}
			return null;
		});
	}

	/**
	 * Samples the screen up to 50 times, 100 ms apart, until the pixel equals the wanted colour.
	 * seen starts as null, so at least one sample is taken. The last colour seen is returned, so a
	 * failing assertion shows what was really there.
	 */
	private static Color waitForColor(final Robot robot, final int x, final int y, final Color color) throws Exception {
		Color seen = null;
		for (int i = 0; i < 50 && !color.equals(seen); i++) {
			Thread.sleep(100);
			seen = robot.getPixelColor(x, y);
		}
		return seen;
	}

	@Test
	void startsAFullScreenPatternWindowWithAndWithoutArguments() throws Exception {
		final Rectangle screen = new ScreenIndex(0).getScreenRectangle();
		// First with a screen index and a colour depth name, then with no arguments. Both must
		// give the same full-screen window.
		for (final String[] args : new String[][] { { "0", "8 Bit" }, {} }) {
			SwingPatternGeneratorApp.main(args);
			final JFrame frame = patternFrame();
			assertNotNull(frame, "no pattern window for " + args.length + " arguments");
			try {
				assertTrue(frame.isUndecorated());
				// The bounds must equal screen 0's rectangle exactly.
				assertEquals(screen, onEdt(frame::getBounds));
				// Right after start, with no pattern chosen, the screen centre must be black.
				assertEquals(Color.BLACK, new Robot().getPixelColor(screen.x + screen.width / 2, screen.y + screen.height / 2));
			} finally {
				// Disposed before the next main call, so patternFrame cannot return the previous
				// window.
				SwingUtilities.invokeAndWait(frame::dispose);
			}
		}
	}

	@Test
	void popupMenuDrawsEveryPatternAndUserDefinedImages() throws Exception {
		final File imageFile = dir.resolve("user.png").toFile();
		final BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				// The whole image is one colour, so any screen pixel inside the drawn image must
				// show it.
				image.setRGB(x, y, 0xc82828);
			}
		}
		ImageIO.write(image, "png", imageFile);

		SwingPatternGeneratorApp.main(new String[] { "0", "8 Bit" });
		final JFrame frame = patternFrame();
		assertNotNull(frame);
		try {
			final Rectangle bounds = onEdt(frame::getBounds);
			final int cx = bounds.x + bounds.width / 2;
			final int cy = bounds.y + bounds.height / 2;
			final Robot robot = new Robot();
			robot.mouseMove(cx, cy);
			// A right click at the window centre opens the popup. The popup is found through the
			// MenuSelectionManager's selected path rather than by searching components.
			robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
			final JPopupMenu popup = waitFor(() -> {
				final MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
				return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
			});
			assertNotNull(popup, "no popup menu on right click");
			assertTrue(onEdt(frame::isShowing), "right click closed the pattern window");

			// Every ident in menus of ten, enabled when a pattern is mapped, then "Userdefined".
			final List<JMenuItem> items = new ArrayList<>();
			int menus = 0;
			for (final Component component : popup.getComponents()) {
				menus++;
				final Component[] menuItems = ((JMenu) component).getMenuComponents();
				// Every submenu holds at most ten items, except the last, which also carries
				// "Userdefined".
				assertTrue(menuItems.length <= 10 || menus == popup.getComponentCount());
				for (final Component item : menuItems) {
					items.add((JMenuItem) item);
				}
			}
			final TestpatternIdent[] idents = TestpatternIdent.values();
			// (n + 9) / 10 is n / 10 rounded up, so 101 idents give 11 submenus.
			assertEquals((idents.length + 9) / 10, menus);
			assertEquals(idents.length + 1, items.size());
			for (int i = 0; i < idents.length; i++) {
				// Items follow enum order, so an ident's ordinal is its item index. BARS is looked
				// up this way below.
				assertEquals(idents[i].name(), items.get(i).getText());
				assertEquals(Testpatterns.isTestpatternMapped(idents[i]), items.get(i).isEnabled(), idents[i].name());
			}
			final JMenuItem userDefined = items.get(idents.length);
			assertEquals("Userdefined", userDefined.getText());

			// Picking BARS draws the colour bars over the whole window.
			final JMenuItem bars = items.get(TestpatternIdent.BARS.ordinal());
			SwingUtilities.invokeAndWait(() -> {
				// The selection path is cleared before the click, so the popup is closed and the
				// Robot sees the pattern rather than the menu.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				bars.doClick();
			});
			// The window width is split into 16 bars and each bar is sampled at its middle: bar 3
			// must be red and bar 15 white.
			final int bar = bounds.width / 16;
			assertEquals(Color.RED, waitForColor(robot, bounds.x + 3 * bar + bar / 2, cy, Color.RED));
			assertEquals(Color.WHITE, robot.getPixelColor(bounds.x + 15 * bar + bar / 2, cy));

			// "Userdefined" asks for an image file and shows it centred on black.
			SwingUtilities.invokeLater(userDefined::doClick);
			final JFileChooser chooser = waitFor(() -> {
				for (final Window window : Window.getWindows()) {
					// The first showing JDialog is searched. A null result keeps waitFor polling.
					if (window instanceof JDialog && window.isShowing()) {
						return findChooser((JDialog) window);
					}
				}
				return null;
			});
			assertNotNull(chooser, "no file chooser");
			assertTrue(chooser.getFileFilter().accept(imageFile));
			assertFalse(chooser.getFileFilter().accept(dir.resolve("notes.txt").toFile()));
			SwingUtilities.invokeAndWait(() -> {
				chooser.setSelectedFile(imageFile);
				// approveSelection closes the chooser as if its approve button had been pressed.
				chooser.approveSelection();
			});
			assertEquals(new Color(0xc82828), waitForColor(robot, cx, cy, new Color(0xc82828)));
			// The 64-pixel-wide image reaches only 32 pixels on each side of centre, so 40 pixels
			// left of centre shows the black background.
			assertEquals(Color.BLACK, robot.getPixelColor(cx - 40, cy));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				// The menu path is cleared as well, so no popup outlives the frame.
				MenuSelectionManager.defaultManager().clearSelectedPath();
				frame.dispose();
			});
		}
	}

	/**
	 * Depth-first search through nested containers. Returns the first JFileChooser found, or null.
	 */
	private static JFileChooser findChooser(final java.awt.Container container) {
		for (final Component component : container.getComponents()) {
			if (component instanceof JFileChooser) {
				return (JFileChooser) component;
			}
			if (component instanceof java.awt.Container) {
				final JFileChooser chooser = findChooser((java.awt.Container) component);
				if (chooser != null) {
					return chooser;
				}
			}
		}
		return null;
	}

	@Test
	void flashesPatternAreasAndRunsTheStressRun() throws Exception {
		// What the flash run does for each area of each flashable pattern, here for one area.
		final SwingPatternGenerator generator = new SwingPatternGenerator(new ScreenIndex(0));
		try {
			generator.setPatternGeneratorState(PatternGeneratorState.VISIBLE);
			final FlashableTestpattern grayBars = (FlashableTestpattern) TestpatternFactory
					.createTestpattern(TestpatternIdent.GRAYBARS);
			generator.draw(grayBars);
			assertTrue(grayBars.getPossibleAreas().contains(TPAreas.SHOW_CONTRAST));
			final JComponent glassPane = (JComponent) generator.getFrame().getGlassPane();
			// flash runs on its own thread and returns only after the flash. Meanwhile this thread
			// watches the glass pane, then joins with a 10-second limit.
			final Thread flash = new Thread(() -> generator.flash(grayBars, TPAreas.SHOW_CONTRAST));
			flash.start();
			// While the flash is shown, the glass pane is visible and holds exactly one child.
			assertNotNull(waitFor(() -> glassPane.isVisible() && glassPane.getComponentCount() == 1 ? glassPane : null),
					"nothing flashed");
			flash.join(10000);
			assertFalse(flash.isAlive());
			// Once the flash is over, the glass pane holds no children.
			assertEquals(0, (int) onEdt(glassPane::getComponentCount));
		} finally {
			// In finally, so the generator's frame is disposed even when an assertion fails.
			generator.dispose();
		}

		// The stress run draws every pattern from many threads and closes its windows at the end.
		SwingPatternGeneratorTest.performStressTest();
		// getFrames also lists disposed frames, so isDisplayable is what shows that the stress run
		// closed all its "Pattern " windows.
		assertEquals(Boolean.FALSE, onEdt(() -> {
			for (final Frame frame : Frame.getFrames()) {
				if (frame.getTitle().startsWith("Pattern ") && frame.isDisplayable()) {
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}));
	}
}
