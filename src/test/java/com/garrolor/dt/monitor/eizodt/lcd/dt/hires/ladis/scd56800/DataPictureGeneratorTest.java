/*
 * Runs DataPictureGenerator.main on a separate thread, finds its JFileChooser among the windows
 * that are showing, and selects two data files on the event thread. It then waits for the program
 * to finish and checks the PNG pixel by pixel. The first file fills pixels from 0 and the second
 * from BLOCK. Every pixel not covered by a data byte must stay black. Failures on the program
 * thread are kept and reported after the join.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program's file chooser picks data files, and FILE.png of 2048 x 2560 is written beside
 * the first, one grey pixel per data byte, each file starting at its own 1 MiB block.
 */
class DataPictureGeneratorTest {

	private static final int WIDTH = 2048;
	private static final int HEIGHT = 2560;
	/**
	 * One block is 1,048,576 pixels, which is 512 rows of 2048. The 2048 x 2560 picture holds
	 * exactly five blocks.
	 */
	private static final int BLOCK = 1024 * 1024;

	@TempDir
	Path dir;

	@Test
	void chosenFilesBecomeOneGreyPixelPerByte() throws Exception {
		final byte[] first = new byte[3000];
		for (int i = 0; i < first.length; i++) {
			// i * 7 wraps when cast to a byte. For example, i = 40 gives 280, which is stored as
			// 24.
			first[i] = (byte) (i * 7);
		}
		final byte[] second = new byte[100];
		for (int i = 0; i < second.length; i++) {
			second[i] = (byte) (255 - i);
		}
		final File firstFile = Files.write(dir.resolve("first.bin"), first).toFile();
		final File secondFile = Files.write(dir.resolve("second.bin"), second).toFile();

		final AtomicReference<Throwable> failure = new AtomicReference<>();
		// main is run on its own thread because it shows the chooser. Any Throwable it throws is
		// kept so that the test thread can fail on it after the join.
		final Thread program = new Thread(() -> {
			try {
				DataPictureGenerator.main(new String[0]);
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		program.start();

		final JFileChooser chooser = waitForChooser();
		// The chooser is changed on the event thread. approveSelection accepts both files, as if
		// the user had confirmed them.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] { firstFile, secondFile });
			chooser.approveSelection();
		});
		// The wait is capped at 60 seconds, and a Throwable from main fails the test here.
		program.join(60000);
		assertEquals(null, failure.get());

		final BufferedImage image = ImageIO.read(new File(firstFile.getAbsolutePath() + ".png"));
		assertEquals(WIDTH, image.getWidth());
		assertEquals(HEIGHT, image.getHeight());
		for (int i = 0; i < first.length; i++) {
			assertGrey(first[i], image, i);
		}
		for (int i = 0; i < second.length; i++) {
			// The second file starts at pixel BLOCK, which is row 512, column 0.
			assertGrey(second[i], image, BLOCK + i);
		}
		// the rest of each block and the picture's end stay black
		assertGrey((byte) 0, image, first.length);
		assertGrey((byte) 0, image, BLOCK - 1);
		assertGrey((byte) 0, image, BLOCK + second.length);
		assertGrey((byte) 0, image, WIDTH * HEIGHT - 1);
	}

	private static void assertGrey(byte expected, BufferedImage image, int index) {
		// The byte is read as unsigned and repeated in R, G and B. For example, (byte) 255 gives
		// 0xFFFFFF. The 0xFFFFFF mask drops alpha from getRGB.
		final int grey = expected & 0xFF;
		// The pixel index maps row by row to x = index % 2048 and y = index / 2048. For example,
		// BLOCK + 5 is at (5, 512).
		assertEquals(grey << 16 | grey << 8 | grey, image.getRGB(index % WIDTH, index / WIDTH) & 0xFFFFFF,
				"pixel " + index);
	}

	private static JFileChooser waitForChooser() throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, so it gives up after about 10 seconds.
		for (int attempt = 0; attempt < 200; attempt++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					final JFileChooser chooser = find(window);
					if (chooser != null) {
						return chooser;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser shown");
	}

	/**
	 * Searches the component tree depth first and returns the first JFileChooser it meets, or null
	 * if there is none.
	 */
	private static JFileChooser find(Component component) {
		if (component instanceof JFileChooser) {
			return (JFileChooser) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				final JFileChooser chooser = find(child);
				if (chooser != null) {
					return chooser;
				}
			}
		}
		return null;
	}
}
