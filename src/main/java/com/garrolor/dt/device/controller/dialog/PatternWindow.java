/*
 * Shows a solid-colour calibration window on a chosen monitor with SWT. open() creates the Display
 * and a shell sized from that monitor's screen rectangle. setWindowColor swaps the shell for a new
 * one, built by reopen, that is painted in the requested colour. close() disposes the shell, then
 * the display. open() must run first, since reopen and setWindowColor rely on the display and
 * rectangle it stores.
 */
package com.garrolor.dt.device.controller.dialog;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.radics.calibration.CalibrationWindow;

import java.awt.Rectangle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class PatternWindow implements CalibrationWindow {

    private Shell supportShell;
    /**
     * Kept from open() so every reopened shell lands at the same place.
     */
    private Rectangle screenRectangle;
	Display display;

    public void open(Monitor monitor) {
		screenRectangle = PlatformFunctions
				.getRectangleForDisplayNumber(monitor.getDeviceSetting()
						.getScreenIndex().getDisplayNumber());

        display = new Display();
        supportShell = new Shell(display);
        supportShell.setLayout(new FormLayout());
        // The shell spans twice the screen width from the screen's left edge; a 1920x1080 screen
        // at x=0 gives a 3840x1080 shell.
        supportShell.setBounds(screenRectangle.x, screenRectangle.y, screenRectangle.width * 2, screenRectangle.height);
        
        Color color = supportShell.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        supportShell.setBackground(color);
        supportShell.update();
        color.dispose();
        supportShell.open();
        // GTK paints the shell only while its events are dispatched.
        while (display.readAndDispatch()) { }
    }

    public void reopen(Color color) {
        supportShell = new Shell(display);
        supportShell.setLayout(new FormLayout());
        // Uses the rectangle stored by open(), so calling this before open() fails on a null
        // screenRectangle.
        supportShell.setBounds(screenRectangle.x, screenRectangle.y, screenRectangle.width * 2, screenRectangle.height);

        supportShell.setBackground(color);
        supportShell.update();
        color.dispose();
        supportShell.open();
        // Same dispatch loop as open(), so the new shell gets painted.
        while (display.readAndDispatch()) { }
	}
	
    public void close() {
	    // These checks let close() run before open() or run twice without error.
	    if (supportShell != null && !supportShell.isDisposed()) {
	    	supportShell.dispose();
	    }
	    // A thread holds one Display at a time, so the next open() needs this one gone.
	    if (display != null && !display.isDisposed()) {
	    	display.dispose();
	    }
    }

	@Override
	public void setWindowColor(java.awt.Color color) throws Exception {
		System.out.println(String.format("PatternWindow setWindowColor red:%d green:%d blue:%d\n", color.getRed(), color.getGreen(), color.getBlue()));
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		// The colour is built from the shell's display before the shell is disposed, because a
		// disposed shell can no longer return its display.
		Color bgcolor = new Color (supportShell.getDisplay(), red, green, blue);
        supportShell.dispose();
		reopen(bgcolor);
        bgcolor.dispose();
	}

	@Override
	public void showRangeAdjustPattern(boolean fromWhiteToBlack)
			throws Exception {
		// Draws nothing and only logs the call.
		System.out.println(String.format("PatternWindow showRangeAdjustPattern"));	
	}

	@Override
	public boolean isInternalPatternGeneration() {
		System.out.println(String.format("PatternWindow isInternalPatternGeneration"));
		return false;
	}

}
