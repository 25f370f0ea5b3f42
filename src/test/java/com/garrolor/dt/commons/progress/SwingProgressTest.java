/*
 * Opens the SwingProgress demo window and finds its four progress bars and log area. It then feeds
 * the window an outer ProgressSupport with a nested inner one, checking that each nesting level
 * drives its own bar and that messages reach the log.
 */
package com.garrolor.dt.commons.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The progress window opened by SwingProgress's main shows four progress bars, one per
 * level of nested progress, and a log area.
 */
class SwingProgressTest {

	private static JFrame waitForFrame(final String title) throws Exception {
		// Polls up to 100 times at 100 ms, reading frames on the event dispatch thread; returning
		// null on timeout lets the caller fail with a message.
		for (int i = 0; i < 100; i++) {
			final JFrame[] found = new JFrame[1];
			SwingUtilities.invokeAndWait(() -> {
				for (final Frame frame : Frame.getFrames()) {
					if (title.equals(frame.getTitle()) && frame.isShowing()) {
						found[0] = (JFrame) frame;
					}
				}
			});
			if (found[0] != null) {
				return found[0];
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	void windowShowsNestedProgressOnFourBarsAndLogsMessages() throws Exception {
		SwingProgress.main(new String[0]);
		final JFrame frame = waitForFrame("SwingProgress");
		assertNotNull(frame, "no progress window");
		try {
			// The content pane is the SwingProgress itself, so its direct children are the bars
			// and the log's scroll pane.
			final SwingProgress progress = (SwingProgress) frame.getContentPane();
			final List<JProgressBar> bars = new ArrayList<>();
			JTextArea log = null;
			for (final Component component : progress.getComponents()) {
				if (component instanceof JProgressBar) {
					bars.add((JProgressBar) component);
				} else if (component instanceof JScrollPane) {
					log = (JTextArea) ((JScrollPane) component).getViewport().getView();
				}
			}
			assertEquals(4, bars.size());
			assertNotNull(log);

			// An outer progress with a sub progress fed by an inner one of four steps.
			final ProgressSupport outer = new ProgressSupport(true, progress);
			// An increment of 10 shows as 5% on the first bar; the inner progress at 2 of 4 shows
			// 50% on the second, and the deeper bars stay at 0.
			outer.increment(10, "outer step");
			final ProgressSupport inner = new ProgressSupport(4, outer.asProgressListener());
			inner.progress(2, "inner half");

			final JTextArea logArea = log;
			// Bar and text state is read on the event dispatch thread.
			SwingUtilities.invokeAndWait(() -> {
				assertEquals(5, bars.get(0).getValue());
				assertEquals("outer step - 5%", bars.get(0).getString());
				assertEquals(50, bars.get(1).getValue());
				assertEquals("inner half - 50%", bars.get(1).getString());
				assertEquals(0, bars.get(2).getValue());
				assertEquals(0, bars.get(3).getValue());
				assertTrue(logArea.getText().endsWith("outer step\ninner half\n"), logArea.getText());
			});
		} finally {
			// Disposed even when an assertion fails, so the window does not outlive the test.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
