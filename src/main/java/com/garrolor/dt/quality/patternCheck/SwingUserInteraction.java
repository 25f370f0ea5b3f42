/*
 * Swing implementation of UserInteraction that lazily builds one PatternCheckResultDialog and
 * reuses it for every call, so the selection and comment left by one check are still shown at the
 * next. getPatternCheckResult blocks on the modal dialog and turns the answer into a result;
 * cleanUp only hides the dialog.
 */
package com.garrolor.dt.quality.patternCheck;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.patterncheck.PatternCheckResultData;
import com.garrolor.dt.commons.state.State;

import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

public class SwingUserInteraction implements UserInteraction {

    private PatternCheckResultDialog dialog;
    private final String instruction;

    public SwingUserInteraction(final String instruction) {
        this.instruction = instruction;
    }

    @Override
    public final void cleanUp() {
        getDialog().setVisible(false);
    }

    @Override
    public final PatternCheckResultData getPatternCheckResult(final MonitorInfo monitorInfo, final String userName) {

        final PatternCheckResultDialog dialog = getDialog();
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);

        // Passed maps to State.OK, failed to State.STOP.
        final State patternCheckPassed = dialog.checkPassed() ? State.OK : State.STOP;
        final String patternCheckExplanation = dialog.getText();

        // If the thread was interrupted while the dialog was open, the answer is dropped and a
        // CancellationException is thrown instead.
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }

        return new PatternCheckResultData(monitorInfo, patternCheckPassed, userName, patternCheckExplanation);
    }
    
    @Override
    public final void showErrorMessage(final String msg) {
        JOptionPane.showMessageDialog(null, msg, MessageFormat.getMessage("patternCheck.errorHeader"), JOptionPane.ERROR_MESSAGE);
    }

    private PatternCheckResultDialog getDialog() {

        if (dialog == null) {
            dialog = new PatternCheckResultDialog(getInstruction());
        }
        return dialog;
    }


    private String getInstruction() {
        return instruction;
    }

}
