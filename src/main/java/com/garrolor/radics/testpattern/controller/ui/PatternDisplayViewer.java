/*
 * Keeps at most one window in shell and touches it only on the display's thread: open,
 * openForMaintenance and close all go through runOnDisplay, so callers block until the work is
 * done. Opening again disposes the previous window first; the image is only drawn, never disposed,
 * so it must outlive the window.
 */
package com.garrolor.radics.testpattern.controller.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A borderless window that shows one image at its top left corner, unscaled, so that every pixel
 * of the image reaches the display as it is. Calls may come from any thread; the window is run on
 * the display's thread.
 */
public class PatternDisplayViewer {

    private final Shell parent;
    /**
     * Null before the first open and after close; uses also check isDisposed, as a disposed shell
     * must not be used again.
     */
    private Shell shell;

    /**
     * @param parent the parent shell, or null for a top-level window on the default display
     */
    public PatternDisplayViewer(final Shell parent) {
        this.parent = parent;
    }

    /**
     * Opens the window at the given bounds with the image.
     */
    public void open(final int x, final int y, final int width, final int height, final Image image) {
        show(x, y, width, height, image, SWT.NO_TRIM);
    }

    /**
     * Opens the window at the given bounds with the image and keeps it above all other windows,
     * for pictures that a monitor reads while it is being serviced.
     */
    public void openForMaintenance(final int x, final int y, final int width, final int height, final Image image) {
        show(x, y, width, height, image, SWT.NO_TRIM | SWT.ON_TOP);
    }

    /**
     * Closes the window; does nothing if it is not open.
     */
    public void close() {
        runOnDisplay(new Runnable() {
            @Override
            public void run() {
                if (shell != null && !shell.isDisposed()) {
                    shell.dispose();
                }
                shell = null;
            }
        });
    }

    private void show(final int x, final int y, final int width, final int height, final Image image,
            final int style) {
        runOnDisplay(new Runnable() {
            @Override
            public void run() {
                if (shell != null && !shell.isDisposed()) {
                    shell.dispose();
                }
                // A parent shell makes the window its child; without one it is a top-level window
                // on the default display.
                shell = (parent != null) ? new Shell(parent, style) : new Shell(getDisplay(), style);
                shell.setBounds(x, y, width, height);
                // Black shows wherever the bounds are larger than the image.
                shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                shell.addPaintListener(new PaintListener() {
                    @Override
                    public void paintControl(final PaintEvent event) {
                        // Repainted from the same image on every paint event, for example after
                        // the window has been uncovered.
                        event.gc.drawImage(image, 0, 0);
                    }
                });
                shell.open();
                shell.redraw();
                shell.update();
                // readAndDispatch returns false once no event is waiting, so the loop ends after
                // the pending open and paint events are handled.
                while (shell.getDisplay().readAndDispatch()) {
                    // let the window draw before the caller goes on
                }
            }
        });
    }

    private Display getDisplay() {
        return (parent != null) ? parent.getDisplay() : Display.getDefault();
    }

    private void runOnDisplay(final Runnable runnable) {
        final Display display = getDisplay();
        // On the display thread the work runs at once; any other thread waits in syncExec until
        // the display thread has run it.
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }
}
