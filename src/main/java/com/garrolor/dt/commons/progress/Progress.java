package com.garrolor.dt.commons.progress;

import java.io.Serializable;

/**
 * Representation of a progress state.
 * <p>
 * The {@link #isIndeterminated()} property indicates that the progress can not be determined. In this case the
 * {@link #getPercentageComplete()} method returns a value of {@code 0.0D}.
 * <p>
 */
public interface Progress
    extends Cloneable, Serializable {
    /**
     * Clones this Progress.
     * <p>
     * @return A copy of current Progress
     */
    Progress clone();

    /**
     * Gets the total percentage complete of this progress and potential sub progress values.
     * <p>
     * @return the percentage complete.
     */
    double getPercentageComplete();

    /**
     * Gets the sub progress.
     * <p>
     * @return the sub progress or {@code null} if not set
     */
    Progress getSubProgress();

    /**
     * Gets the text description.
     * <p>
     * @return the text description
     */
    String getText();

    /**
     * Returns a human readable textual "graph".
     * <p>
     * @return A human readable textual "graph"
     */
    String getTextUI();

    /**
     * Gets a human readable textual output of the progress.
     * <p>
     * @return A human readable textual output of the progress
     */
    String getUIMessage();

    /**
     * Tests if the progress has a sub progress.
     * <p>
     * @return true, if a sub progress is set
     */
    boolean hasSubProgress();

    /**
     * Tests if the progress is canceled.
     * <p>
     * @return true, if is canceled
     */
    boolean isCanceled();

    /**
     * Tests if the progress is finished.
     * <p>
     * @return true, if the progress is complete
     */
    boolean isFinished();

    /**
     * Tests if this progress is indeterminated.
     * <p>
     * The progress is always indeterminated when:
     * <ul>
     * <li>the min value of the progress is the same as the max value</li>
     * <li>the min value is greater than the max value</li>
     * <li>the current value is less than the min value or greater than the max value</li>
     * </ul>
     * @return true, if is indeterminated
     */
    boolean isIndeterminated();

    /**
     * Tests if the navigation using this progress is locked.
     * <p>
     * @return true, if the navigation using this progress is locked
     */
    boolean isNavigationLocked();

    /**
     * Locks or unlocks the navigation using this progress.
     * <p>
     * @param navigationLocked the new navigation locked
     */
    void setNavigationLocked(final boolean navigationLocked);
}
