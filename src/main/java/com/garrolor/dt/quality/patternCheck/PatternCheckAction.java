/*
 * Drives a pattern check across the MonitorManager's devices with one shared Swing interaction
 * whose instruction text is looked up from the pattern's ident. For each monitor with an available
 * screen index it shows a timeout dialog. Selection 2 stops the loop; otherwise it records a WARN
 * result for a monitor that cannot show the pattern, or runs a PatternCheck job and merges its
 * result into QualityDataDAOBean. ResourceExceptions are shown and logged and the loop moves on,
 * while interruption or a job failure ends the whole run with a CancellationException.
 */
package com.garrolor.dt.quality.patternCheck;

import com.garrolor.dt.commons.environment.PlatformFunctions;
import com.garrolor.dt.commons.environment.ScreenIndex;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.TimeoutOptionPane;
import com.garrolor.dt.commons.quality.data.QualityDataDAOBean;
import com.garrolor.dt.commons.quality.data.patterncheck.PatternCheckResultData;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.manager.MonitorManager;
import com.garrolor.dt.monitor.manager.MonitorManagerBean;
import com.garrolor.dt.patgen.api.Testpattern;
import com.garrolor.dt.patgen.factory.TestpatternFactory;
import com.garrolor.dt.patgen.idents.TestpatternIdent;

import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

/**
 * This is for testing if the test pattern is visualized correctly by user interaction.
 */
public class PatternCheckAction {

    /**
     * @see TestpatternIdent
     */
    private final TestpatternIdent testpatternIdent;

    private final String performedBy; // username of the performing user

    /**
     * @param performedBy   username
     * @param testpatternId identifies the testpattern at hand
     */
    public PatternCheckAction(final String performedBy, final TestpatternIdent testpatternId) {
        this.performedBy = performedBy;
        this.testpatternIdent = testpatternId;
    }

    /**
     * Starts the pattern check.
     */
    public final void startPatternCheck() {

        // The message key is built from the ident's enum name, so each TestpatternIdent needs its
        // own testPatternCheck.instruction entry.
        final String instruction = MessageFormat.getMessage(
                "testPatternCheck.instruction." + getTestpatternIdent().name());
        // One interaction object, and thus one dialog, is reused for every monitor in the loop.
        final UserInteraction userInteraction = new SwingUserInteraction(instruction);

        // No configured monitors: log once and exit
        if (getMonitorManager().getMonitors().size() == 0) {
            LogHelper.info(this, "Could not find any configured monitors. Therefore, no pattern check will be performed.");
            return;
        }

        for (final Monitor m : getMonitorManager().getDeviceList()) {
            final ScreenIndex si = m.getDeviceSetting().getScreenIndex();
            // A monitor whose screen index is not available is skipped with a warning and gets no
            // result record.
            if (!PlatformFunctions.isScreenIndexAvailable(si)) {
                LogHelper.warn(this, "ScreenIndex %s is not available, skipping monitor %s.", si, m.getDeviceName());
                continue;
            } 
                final int selection;
                try {
                    selection = TimeoutOptionPane.showTimeoutDialog(si, MessageFormat.getMessageFromBundle("messages",
                            "qualityAction.PatternCheckTimeoutDialog.message", "%s"),
                            MessageFormat.getMessageFromBundle("messages", "qualityAction.PatternCheckTimeoutDialog.title"),
                            2, 1);
                    // selection 2 aborts the whole pattern check
                    if (selection == 2) {
                        break;
                    }
                    final Testpattern testpattern = TestpatternFactory.createTestpattern(getTestpatternIdent());

                    if (!isMonitorSuitableForPatternCheck(m, testpattern)) {
                        // An unsuitable monitor still gets a record: state WARN, the performing
                        // user and no comment.
                        QualityDataDAOBean.instance().merge(new PatternCheckResultData(m.getMonitorInfo(), State.WARN, getPerformedBy(), null));
                        continue;
                    }

                    // Checked before the job starts so that an interrupt raised during the dialog
                    // ends the run through the outer catch, which restores the interrupt flag.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    final PatternCheck pc = new PatternCheck(m, m.getPatternGenerator(), testpattern, getPerformedBy(), userInteraction);

                    try {
                        // get() on the value returned by start() waits for the job's result, which
                        // is stored at once.
                        QualityDataDAOBean.instance().merge(pc.start().get());

                    } catch (final CancellationException ex) {
                        // Each failure path cancels the job and runs its cleanUp with abnormal
                        // termination before ending the run with a CancellationException, so the
                        // dialog and pattern are hidden first.
                        pc.cancel();
                        pc.cleanUp(true);
                        throw ex;
                    } catch (final InterruptedException e1) {
                        pc.cancel();
                        pc.cleanUp(true);
                        // The interrupt flag is set again because catching InterruptedException
                        // clears it.
                        Thread.currentThread().interrupt();
                        throw new CancellationException(e1.getMessage());
                    } catch (final Exception ex) {
                        pc.cancel();
                        pc.cleanUp(true);
                        // Any other failure, including one raised while getting the job's result,
                        // becomes a CancellationException carrying its message.
                        throw new CancellationException(ex.getMessage());
                    }
                } catch (final ResourceException e) {
                    // A ResourceException from the steps around the job, or from cleanUp in a
                    // failure path, is shown to the user and logged, and the loop continues with
                    // the next monitor.
                    final String msg = MessageFormat.getMessage("patternCheck.exceptionOccurred");
                    userInteraction.showErrorMessage(msg);
                    LogHelper.error(this, e, "An exception occured while executing the pattern check.");
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new CancellationException(e.getMessage());
                }
            }
        }

    protected final TestpatternIdent getTestpatternIdent() {
        return testpatternIdent;
    }

    private MonitorManager getMonitorManager() {
        return MonitorManagerBean.getInstance();
    }

    private String getPerformedBy() {
        return performedBy;
    }

    private boolean isMonitorSuitableForPatternCheck(final Monitor monitor, final Testpattern testpattern) throws ResourceException {
        
        // An unavailable screen index gives an error dialog naming the monitor and returns false.
        if (!PlatformFunctions.isScreenIndexAvailable(monitor.getDeviceSetting().getScreenIndex())) {
            JOptionPane.showMessageDialog(null, 
                    MessageFormat.getMessageFromBundle("messages", "testPatternCheck.monitorNotAvailable",
                    monitor.getDeviceName()), 
                    MessageFormat.getMessage("patternCheck.errorHeader"), 
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // A generator that cannot draw the pattern is only logged, with no dialog.
        if (!monitor.getPatternGenerator().isTestpatternSupported(testpattern)) {
            LogHelper.info(this, "The current PatternGenerator of monitor %s does not support the testpattern %s!",
                    monitor.getDeviceName(), testpattern.getTestpatternInfo().getLabel());
            return false;
        }
        return true;
    }
}
