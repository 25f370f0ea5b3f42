/*
 * Runs UpdateFileGenerator.main on its own thread and drives its Swing dialogs from the test: the
 * file chooser, the A5E number choice and the error message. Each test writes a property file
 * beside two binary inputs in a temporary directory and then either picks that file or cancels. It
 * then waits for the program thread to end and inspects the directory. waitFor and find poll the
 * open windows and walk their component trees, and every interaction runs on the event dispatch
 * thread through invokeAndWait.
 */
package com.garrolor.dt.commons.firmwareupgrade.hires;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The property file chosen in the program's file chooser describes the update file that is
 * written beside it; cancel writes nothing; a property file missing a key shows the error dialog.
 */
class UpdateFileGeneratorTest {

	private static final byte[] MAIN = { 1, 2, 3, 4 };
	private static final byte[] SECOND = { 'A', 'B', 'C', 'D', 'E', 'F' };

	@TempDir
	Path dir;

	private Thread program;
	/**
	 * Holds anything the program thread throws, since an exception there would not fail the test;
	 * finish asserts it stayed empty.
	 */
	private final AtomicReference<Throwable> failure = new AtomicReference<>();

	@BeforeEach
	void inputFiles() throws Exception {
		// The program opens real windows, so on a headless machine the test is skipped rather than
		// failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Files.write(dir.resolve("main.bin"), MAIN);
		Files.write(dir.resolve("second.bin"), SECOND);
	}

	@Test
	void chosenPropertyFileWritesTheUpdateFileBesideIt() throws Exception {
		final File properties = writeProperties("fw.properties", true);
		choose(properties);
		// the A5E number dialog names the file
		final JDialog a5eDialog = waitForDialog("A5E number");
		final JComboBox<?> a5e = find(a5eDialog, JComboBox.class, null);
		SwingUtilities.invokeAndWait(() -> {
			a5e.setSelectedItem("A5E200");
			find(a5eDialog, AbstractButton.class, "OK").doClick();
		});
		finish();

		// The name joins the chosen A5E number, outfile.naming, es.number as two digits and
		// outfile.extension: A5E200, _ES, 03, upd.
		final byte[] written = Files.readAllBytes(dir.resolve("A5E200_ES03.upd"));
		final DefaultHiresFirmwareEncoder decoded = DefaultHiresFirmwareEncoder.createFromData(written,
				FirmwareProgramType.MONITOR, 2);
		assertEquals(Arrays.asList(2, 15), decoded.getVersionInfo());
		assertEquals(Arrays.asList(5L, 7L), decoded.getCompatibleLCDIds());
		assertArrayEquals(MAIN, decoded.getProgramData()[0]);
		assertArrayEquals(SECOND, decoded.getProgramData()[1]);
		// version 2 bytes, two sizes, id count and two ids, then the data
		assertEquals(2 + 8 + 1 + 2 + MAIN.length + SECOND.length, written.length);
	}

	@Test
	void cancelWritesNothing() throws Exception {
		writeProperties("fw.properties", true);
		start();
		final JFileChooser chooser = waitFor(JFileChooser.class, null);
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		finish();
		// Only main.bin, second.bin and fw.properties are present, so no update file was added.
		assertEquals(3, dir.toFile().list().length);
	}

	@Test
	void cancellingTheA5eChoiceWritesNothing() throws Exception {
		final File properties = writeProperties("fw.properties", true);
		choose(properties);
		final JDialog a5eDialog = waitForDialog("A5E number");
		SwingUtilities.invokeAndWait(() -> find(a5eDialog, AbstractButton.class, "Cancel").doClick());
		finish();
		assertEquals(3, dir.toFile().list().length);
	}

	@Test
	void missingKeyShowsTheErrorDialog() throws Exception {
		final File properties = writeProperties("nolcd.properties", false);
		choose(properties);
		final JDialog error = waitForDialog("Error");
		final JOptionPane pane = find(error, JOptionPane.class, null);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		assertEquals("compatible.lcd.ids are not set!", pane.getMessage());
		SwingUtilities.invokeAndWait(() -> find(error, AbstractButton.class, "OK").doClick());
		finish();
		for (String name : dir.toFile().list()) {
			assertFalse(name.endsWith(".upd"), name);
		}
	}

	private File writeProperties(final String name, final boolean withLcdIds) throws Exception {
		// These are the keys the generator reads; without compatible.lcd.ids it stops with the
		// error dialog checked above. infos.version 2,15 and compatible.lcd.ids 5, 7 are what the
		// decoded file shows.
		final String text = "program.id=1\n" + "es.number=3\n" + "infos.version=2,15\n"
				+ (withLcdIds ? "compatible.lcd.ids=5, 7\n" : "") + "input.files=main.bin,second.bin\n"
				+ "outfile.extension=upd\n" + "outfile.naming=_ES\n" + "a5e.numbers=A5E100,A5E200\n";
		return Files.write(dir.resolve(name), text.getBytes("ISO-8859-1")).toFile();
	}

	/** Starts the program and picks the property file in its file chooser. */
	private void choose(final File properties) throws Exception {
		start();
		final JFileChooser chooser = waitFor(JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(properties);
			chooser.approveSelection();
		});
	}

	private void start() {
		// main blocks in modal dialogs until the user acts, so it runs apart from the test thread,
		// which answers the dialogs.
		program = new Thread(() -> {
			try {
				UpdateFileGenerator.main(new String[0]);
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		program.start();
	}

	private void finish() throws InterruptedException {
		// Waits at most 30 seconds; a thread still alive means the program is waiting on a dialog
		// no test answered.
		program.join(30000);
		assertFalse(program.isAlive(), "program still waits");
		assertNull(failure.get());
	}

	private static JDialog waitForDialog(final String title) throws InterruptedException {
		return waitFor(JDialog.class, title);
	}

	/** Waits for a showing component of the type (a dialog: with the title) in any window. */
	private static <T extends Component> T waitFor(final Class<T> type, final String title)
			throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, before failing with the type and
		// title sought.
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (!window.isShowing()) {
					continue;
				}
				// A dialog is matched on the window itself by its title; a component inside a
				// window is only returned when no title was asked for.
				if (type.isInstance(window) && title.equals(((JDialog) window).getTitle())) {
					return type.cast(window);
				}
				final T found = find(window, type, null);
				if (found != null && title == null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + title);
	}

	/** The first component of the type in the container (a button: with the text). */
	private static <T extends Component> T find(final Container container, final Class<T> type, final String text) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)
					&& (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			// Searches depth first, so the first match in component order wins.
			if (component instanceof Container) {
				final T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
