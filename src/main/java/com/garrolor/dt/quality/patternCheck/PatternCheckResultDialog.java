/*
 * Modal dialog that collects a pass or fail verdict on the shown test pattern: an instruction
 * text, a failed/passed radio pair, a comment area limited to MAX_CHAR_COUNT characters and an OK
 * button. Passed is preselected, and the comment area is enabled only while failed is selected. OK
 * just hides the dialog, which ends the caller's modal wait; the caller then reads checkPassed and
 * getText. Clicks on the dialog or its direct children ask the pattern generator controller, on a
 * background executor, to make the pattern visible again.
 */
package com.garrolor.dt.quality.patternCheck;

import com.garrolor.dt.commons.concurrent.ExecutorServiceBean;
import com.garrolor.dt.commons.concurrent.ExecutorServiceLocal;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.patterncontroller.PatternGeneratorController;
import com.garrolor.dt.patgen.api.PatternGeneratorState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

public class PatternCheckResultDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * 255 characters, enforced by the LengthLimitingDocument behind the comment area.
     */
    private static final int MAX_CHAR_COUNT = 255;
    private JTextArea lblSpecify;
    private JRadioButton rbnPassed;
    private JRadioButton rbnFailed;
    private JTextArea textArea;
    private JButton btnOk;

    public PatternCheckResultDialog(final String instruction) {
        initGUI(instruction);
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == btnOk) {
            // Hiding a modal dialog returns control to the code that called setVisible(true); the
            // selection and text stay in place for reading.
            setVisible(false);
        } else if (e.getSource() == rbnFailed) {
            setCommentEnabled(true);
        } else if (e.getSource() == rbnPassed) {
            setCommentEnabled(false);
        }
    }

    public final boolean checkPassed() {
        // The radio buttons share a ButtonGroup, so false here means failed is selected.
        return rbnPassed.isSelected();
    }

    public final String getText() {
        return textArea.getText();
    }

    private void initGUI(String instruction) {
        setTitle(MessageFormat.getMessageFromBundle("messages", "testPatternCheck.title"));

        final JPanel contentPane = new JPanel(new BorderLayout());
        final JPanel topPanel = new JPanel();

        // stack the top components vertically
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.PAGE_AXIS));

        final JTextArea lblDescription = new JTextArea(instruction);
        lblDescription.setLineWrap(true);
        lblDescription.setWrapStyleWord(true);

        lblSpecify = new JTextArea(MessageFormat.getMessageFromBundle("messages", "testPatternCheck.specify"));
        lblDescription.setEditable(false);
        // text areas used as labels take the panel background
        lblDescription.setBackground(contentPane.getBackground());

        lblSpecify.setEditable(false);
        lblSpecify.setBackground(contentPane.getBackground());
        lblSpecify.setLineWrap(true);
        lblSpecify.setWrapStyleWord(true);

        final ButtonGroup buttonGroups = new ButtonGroup();

        JPanel radioButtonPanel;

        radioButtonPanel = new JPanel(new FlowLayout());
        rbnFailed = new JRadioButton(MessageFormat.getMessageFromBundle("messages", "testPatternCheck.failed", new Object[]{null}));
        rbnPassed = new JRadioButton(MessageFormat.getMessageFromBundle("messages", "testPatternCheck.passed", new Object[]{null}));

        buttonGroups.add(rbnFailed);
        buttonGroups.add(rbnPassed);

        topPanel.add(lblDescription);
        radioButtonPanel.add(rbnFailed);
        radioButtonPanel.add(rbnPassed);
        topPanel.add(radioButtonPanel);
        topPanel.add(lblSpecify);

        // The comment area sits in the content pane's center and takes the space left by the top
        // and button panels.
        textArea = new JTextArea(new LengthLimitingDocument(MAX_CHAR_COUNT));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setBorder(BorderFactory.createLineBorder(Color.black));
        btnOk = new JButton(MessageFormat.getMessageFromBundle("messages", "common.ok"));

        contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        contentPane.add(topPanel, BorderLayout.NORTH);
        contentPane.add(textArea);

        final JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(btnOk);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        setContentPane(contentPane);
        setSize(450, 550);
        // Being modal, setVisible(true) blocks until OK is pressed or the window is closed.
        setModal(true);

        btnOk.addActionListener(this);
        rbnFailed.addActionListener(this);
        rbnPassed.addActionListener(this);
        // Preselecting passed with the comment area disabled means a dialog closed without any
        // choice reports passed with an empty comment.
        rbnPassed.setSelected(true);
        setCommentEnabled(false);

        final MouseListener mouseListener = new PatternCheckMouseListener();
        addMouseListener(mouseListener);
        // Listeners go on the dialog and on the direct children of topPanel and contentPane only;
        // components nested deeper, such as the radio buttons, do not get one.
        for (final Component component : topPanel.getComponents()) {
            component.addMouseListener(mouseListener);
        }
        for (final Component component : contentPane.getComponents()) {
            component.addMouseListener(mouseListener);
        }
    }


    private void setCommentEnabled(final boolean enabled) {
        textArea.setEnabled(enabled);
        lblSpecify.setEnabled(enabled);
        if (!enabled) {
            // Disabling clears the comment, so a passed result never carries text typed while
            // failed was selected.
            textArea.setText("");
        }
    }


    private class PatternCheckMouseListener implements MouseListener {

        @Override
        public void mouseClicked(final MouseEvent e) {

            LogHelper.debug(this, "Mouse clicked in %s ", e.getComponent().toString());
            // The state change runs on the shared executor rather than the Swing event thread, and
            // a ResourceException there is only logged.
            final ExecutorServiceLocal executorService = ExecutorServiceBean.getInstance();
            executorService.submit(new Runnable() {

                @Override
                public void run() {
                    try {
                        PatternGeneratorController.getInstance().setPatternGeneratorState(PatternGeneratorState.VISIBLE);
                    } catch (final ResourceException e) {
                        LogHelper.error(this, "Catched exception while making pattern visible: %s,", e.getMessage());
                    }
                }

            });
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
            // not implemented
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            // not implemented
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            // not implemented
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            // not implemented
        }
    }
}
