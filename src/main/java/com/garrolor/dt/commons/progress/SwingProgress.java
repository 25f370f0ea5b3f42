package com.garrolor.dt.commons.progress;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

//**********************************************************************
// Panel showing one progress bar per progress level and a text area
// with the logged messages.

public class SwingProgress
    extends JPanel
    implements ProgressListener {

    private static final String NEWLINE = "\n";

    /**
     * The serial version uid.
     */
    private static final long serialVersionUID = 1L;

    private JFrame frame;
    private final JProgressBar[] progressBars;
    private final JTextArea taskOutput;

    /**
     * One bar per progress level: bar 0 for the top level, bar 1 for its sub progress, and so on.
     */
    public SwingProgress(final int progressBarCount) {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        progressBars = new JProgressBar[progressBarCount];
        for (int i = 0; i < progressBars.length; i++) {
            // Range 0..100 matches the percentage values shown.
            progressBars[i] = new JProgressBar(0, 100);
            progressBars[i].setValue(0);
            progressBars[i].setStringPainted(true);
        }

        taskOutput = new JTextArea(10, 40);
        taskOutput.setMargin(new Insets(5, 5, 5, 5));
        taskOutput.setEditable(false);
        // A null cursor makes the text area use its parent's cursor.
        taskOutput.setCursor(null); //reset the cursor

        for (final JProgressBar progressBar : progressBars) {
            add(progressBar);
        }
        // The glue takes extra height between the bars and the text area.
        add(Box.createVerticalGlue());
        add(new JScrollPane(taskOutput, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));

        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    }

    /**
     * open() only schedules the window on the event dispatch thread, so it may not exist yet when
     * this returns.
     */
    public static SwingProgress create(final int progressBarCount) {
        final SwingProgress progress = new SwingProgress(progressBarCount);
        progress.open();
        return progress;
    }

    public static void main(final String[] args) {
        new SwingProgress(4).open();
    }

    public final void close() {
        // frame is only assigned once createAndShowGUI has run on the event dispatch thread,
        // so disposing is queued there after it.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                frame.dispose();
            }
        });
    }

    @Override
    public final void onLogMessage(final String logMessage) {
        taskOutput.append(logMessage + NEWLINE);
        // Moving the caret to the end keeps the newest line scrolled into view.
        taskOutput.setCaretPosition(taskOutput.getDocument().getLength());
    }

    public final void onMessageChanged(final String message, final Progress progress) {
        /* do nothing */
    }

    @Override
    public final void onProgressChanged(final Progress newProgress) {
        Progress progress = newProgress;

        // Each bar shows the next level of sub progress
        for (final JProgressBar progressBar : progressBars) {
            // Bars deeper than the progress chain are set to 0.
            if (progress == null) {
                progressBar.setValue(0);
            } else {
                // Truncated to int, so 42.7% is shown as 42.
                progressBar.setValue((int) progress.getPercentageComplete());
                progressBar.setString(progress.getText() + " - " + (int) progress.getPercentageComplete() + "%");
            }

            if (progress != null) {
                progress = progress.getSubProgress();
            }
        }
    }

    /**
     * Schedules creating and showing the GUI on the event dispatch thread.
     */
    public final void open() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                createAndShowGUI();
            }
        });
    }

    /**
     * Create the GUI and show it. For thread safety, this method should be invoked from the event dispatch thread.
     */
    private void createAndShowGUI() {
        //Create and set up the window.
        frame = new JFrame("SwingProgress");
        // Closing the window disposes only this frame and does not exit the application.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Create and set up the content pane.
        final JComponent newContentPane = this;
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }
}
