package com.garrolor.stubs.host;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Stand-in for the native calibration host's colour patch window: a borderless window over the
 * whole default screen, filled with the patch colour. ColorPatchProxy.x86_64.c shows each patch
 * here, so a sensor on the screen sees it.
 */
public final class PatchWindow {

	private static Window window;

	private PatchWindow() {
	}

	/**
	 * Fills the window with the colour and returns once it is painted.
	 */
	public static void show(final int red, final int green, final int blue) throws Exception {
		final Color color = new Color(red, green, blue);
		EventQueue.invokeAndWait(() -> {
			if (window == null) {
				window = new Window(null);
				final Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
				window.setBounds(bounds);
				window.setAlwaysOnTop(true);
			}
			window.setBackground(color);
			window.setVisible(true);
			window.toFront();
			window.paint(window.getGraphics());
		});
		Toolkit.getDefaultToolkit().sync();
	}

	/**
	 * Removes the window, if one is shown.
	 */
	public static void close() throws Exception {
		EventQueue.invokeAndWait(() -> {
			if (window != null) {
				window.dispose();
				window = null;
			}
		});
	}
}
