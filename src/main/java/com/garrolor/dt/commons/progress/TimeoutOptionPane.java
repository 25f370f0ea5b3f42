package com.garrolor.dt.commons.progress;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Provides option dialogs which close automatically after a timeout.
 * <p>
 * The timeout is 15 seconds.
 * <p>
 */
public final class TimeoutOptionPane extends JOptionPane {
    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The timeout delta in seconds. */
    private static final int TIMEOUT = 15;

    /**
     * Private constructor as this class only contains static utility methods.
     */
    private TimeoutOptionPane() {
        super();
    }

    /**
     * Show a timeout dialog with optional title.
     * <p>
     * The message is used as format string which receives the remaining seconds.
     * <p>
     * @param parentComponent Parent component
     * @param message Message
     * @param title Title
     * @param optionType Option type
     * @param messageType Message type
     * <p>
     * @return Requested dialogOption
     * <p>
     * @throws java.lang.InterruptedException when the thread calling this method is interrupted by an external source
     */
    public static int showTimeoutDialog(final Component parentComponent, final String message, final String title, final int optionType, final int messageType)
        throws InterruptedException {
        // The message gets the full timeout first, e.g. "Closing in %d s" shows "Closing in 15 s".
        // Later updates pass a long, so the specifier must accept both types, e.g. %d or %s.
        final JOptionPane pane = new JOptionPane(String.format(message, TIMEOUT), messageType, optionType, null, null, null);
        final JDialog dialog = pane.createDialog(parentComponent, title);
        dialog.setAlwaysOnTop(true);

        // A Swing Timer fires on the event dispatch thread, so it can update and hide the modal
        // dialog while setVisible blocks.
        final Timer timer = new Timer(1000, new ActionListener() {
            private int countdown = TIMEOUT;
            private final long startTime = System.currentTimeMillis();

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Remaining seconds by wall clock with integer division: 4200 ms elapsed gives 15
                // - 4 = 11.
                final long countdownTime = TIMEOUT - (System.currentTimeMillis() - startTime) / 1000;
                // Closes on whichever comes first: the 16th tick, or at least 16000 ms elapsed.
                if (countdown-- < 1 || countdownTime < 0) {
                    // A timeout reports 0, the same value as YES_OPTION and OK_OPTION.
                    pane.setValue(0);
                    dialog.setVisible(false);
                } else {
                    pane.setMessage(String.format(message, countdownTime));
                }
            }
        });

        timer.setRepeats(true);
        timer.start();
        // Blocks until the modal dialog is hidden by a choice, by closing it or by the timer.
        dialog.setVisible(true);
        // Stopped before reading the value, so a late tick cannot overwrite the user's choice with
        // 0.
        timer.stop(); //Ensure the timer is stopped in any case!

        final Object selectedValue = pane.getValue();
        dialog.dispose();


        // No value set, or an interrupt, ends in InterruptedException; the flag is set again so
        // callers further up still see the interrupt.
        if (selectedValue == JOptionPane.UNINITIALIZED_VALUE || Thread.currentThread().isInterrupted()) {
            Thread.currentThread().interrupt();
            throw new InterruptedException();
        }

        //Default cancel option is null.
        if (selectedValue == null) {
            // Closing the window sets the value to null, reported like CLOSED_OPTION as -1.
            return -1;
        }

        if (selectedValue instanceof Integer) {
            return ((Integer) selectedValue).intValue();
        }
        return -1;
    }

    /**
     * Show timeout dialog on given screen.
     * <p>
     * Translates the {@link ScreenIndex} to the corresponding screen index and calls {@link TimeoutOptionPane#showTimeoutDialog(Component, String, String, int, int) }
     * with a parent swing frame whose required graphicsConfiguration has been selected corresponding to the ScreenIndex.
     * @param screenIndex Index of the screen to select.
     * @param message Message to display inside the option dialog.
     * @param title Optional title of the dialog
     * @param optionType Type of the option selection windows
     * @param messageType Type of the message
     * @return User selection
     * @throws InterruptedException when the thread calling this method is interrupted by an external source
     * @throws IllegalArgumentException when the selected screen is not available.
     */
    public static int showTimeoutDialog(final ScreenIndex screenIndex, final String message, final String title, final int optionType, final int messageType)
        throws InterruptedException, IllegalArgumentException {
        // Checked before the screen device array is indexed below.
        if (!PlatformFunctions.isScreenIndexAvailable(screenIndex)) {
            throw new IllegalArgumentException(String.format("ScreenIndex %s is not available!", screenIndex));
        }
        // The frame is never shown; it only supplies the graphics configuration that places the
        // dialog on the chosen screen.
        final JFrame parentComponent = new JFrame(GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[screenIndex.getValue()].getDefaultConfiguration());
        return TimeoutOptionPane.showTimeoutDialog(parentComponent, message, title, optionType, messageType);
    }
}
