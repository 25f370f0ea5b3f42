package com.garrolor.dt.commons.progress;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.math.BigDecimal;
import com.garrolor.dt.commons.verifier.Verify;

import java.math.MathContext;

/**
 * Default implementation of a {@link Progress}.
 * <p>
 * This class (and inheriting classes) are by no means thread-safe!
 * <p>
 */
class DefaultProgress
    implements Progress {
    /** The serial version UID. */
    private static final long serialVersionUID = 1L;

    /** Flag indicating if the progress is canceled. */
    private boolean canceled;

    /** The current value. */
    private int currentValue;

    /** The last current value. */
    private int lastCurrentValue;

    /** The maximum value. */
    private int maxValue;

    /** The minimum value. */
    private int minValue;

    /** Flag indicating if navigation using this progress is locked. */
    private boolean navigationLocked;

    /** The sub progress. */
    private DefaultProgress subProgress;

    /** The text description. */
    private String text;

    /**
     * Creates a new {@link DefaultProgress} with the given min value and max value.
     * <p>
     * The current value is set to the given {@code minValue}. When the given {@code minValue} is not
     * less than the given {@code maxValue}, the progress is indeterminated.
     * <p>
     * @param minValue the min value for this progress
     * @param maxValue the maximum value for this progress
     */
    public DefaultProgress(final int minValue, final int maxValue) {
        super();
        // New progresses start with navigation locked; only setNavigationLocked(false) unlocks it.
        navigationLocked = true;
        text = "";
        // Current and last value both start at min, so the weighted formula in
        // doGetPercentageComplete starts at zero done.
        currentValue = minValue;
        lastCurrentValue = minValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * Cancels the progress and all its sub progresses.
     */
    public final void cancel() {
        // Cancelling goes down the whole sub progress chain through the recursive call below.
        canceled = true;
        if (hasSubProgress()) {
            subProgress.cancel();
        }
    }

    /** {@inheritDoc} */
    @Override
    @SuppressWarnings("squid:S1166") //Rethrow inside Exception
    public DefaultProgress clone() {
        try {
            // Object.clone copies fields shallowly, so the clone refers to the same subProgress
            // instance.
            return (DefaultProgress) super.clone();
        } catch (CloneNotSupportedException e) {
            // Progress extends Cloneable, so this cannot be reached; wrapping keeps clone() free
            // of checked exceptions.
            throw new WrappedRuntimeException(e);
        }
    }

    /**
     * Finishes the progress by setting the current value to the maximum value.
     */
    public void finish() {
        // An indeterminate range is widened so finishing always reaches 100%: min=max=5 gives
        // max=6 and current=6.
        if (maxValue <= minValue) {
            maxValue = minValue + 1;
        }
        // This resets the sub progress to its min and records the previous value as
        // lastCurrentValue.
        setCurrentValue(maxValue);

        // Without finishing the sub progress, the weighted percentage would stay at
        // lastCurrentValue's share and isFinished would stay false.
        if (hasSubProgress()) {
            subProgress.finish();
        }
    }

    /**
     * Gets the current value.
     * <p>
     * @return the current value
     */
    public final int getCurrentValue() {
        return currentValue;
    }

    /**
     * Gets the maximum value.
     * <p>
     * @return the maximum value
     */
    public final int getMaxValue() {
        return maxValue;
    }

    /**
     * Gets the minimum value.
     * <p>
     * @return the minimum value
     */
    public final int getMinValue() {
        return minValue;
    }

    /**
     * Gets the total percentage complete of this progress and potential sub progress values.
     * <p>
     * It is possible, that the progress is indeterminated. In this case this method will return a
     * value of zero!
     * <p>
     * @return the percentage complete
     */
    @Override
    public final double getPercentageComplete() {
        final BigDecimal result = doGetPercentageComplete();
        // Indeterminate progresses yield null below and are reported as 0.
        return result != null ? result.doubleValue() : 0;
    }

    /** {@inheritDoc} */
    @Override
    public final DefaultProgress getSubProgress() {
        return subProgress;
    }

    /**
     * Gets the text description.
     * <p>
     * @return the text description
     */
    @Override
    public final String getText() {
        return text;
    }

    /** {@inheritDoc} */
    @Override
    public final String getTextUI() {
        final StringBuilder stringBuilder = new StringBuilder("[");
        // Twenty slots of 5% each; a slot is filled while its start is below the percentage, so
        // 42% fills 9 slots.
        int percentage = (int) getPercentageComplete();
        for (int i = 0; i < 100; i = i + 5) {
            if (i < percentage) {
                stringBuilder.append("=");
            } else {
                stringBuilder.append(" ");
            }
        }
        stringBuilder.append("] ").append(getUIMessage()).append("\n");

        // Each nested level adds its own line, so the output has one line per level.
        if (hasSubProgress()) {
            stringBuilder.append(getSubProgress().getTextUI());
        }

        return stringBuilder.toString();
    }

    /** {@inheritDoc} */
    @Override
    public final String getUIMessage() {
        // The double is printed via %s, e.g. "42.0P Loading".
        return String.format("%sP %s", getPercentageComplete(), getText());
    }

    /**
     * Tests if the progress has a sub progress.
     * <p>
     * @return true, if a sub progress is set
     */
    @Override
    public final boolean hasSubProgress() {
        return subProgress != null ? true : false;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isCanceled() {
        return canceled;
    }

    /**
     * Tests if the progress is finished.
     * <p>
     * @return true, if the progress is not indeterminated and its percentage complete reached 100
     */
    @Override
    public final boolean isFinished() {
        // Checked first because doGetPercentageComplete returns null for indeterminate progresses.
        if (isIndeterminated()) {
            return false;
        }
        if (doGetPercentageComplete().compareTo(BigDecimal.HUNDRED) >= 0) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isIndeterminated() {
        // Determinate only when min < max and min <= current <= max; min=0, max=10, current=11 is
        // indeterminate and shows 0%.
        if (minValue < maxValue && currentValue >= minValue && currentValue <= maxValue) {
            return false;
        }
        return true;
    }

    /**
     * Tests if the navigation using this progress is locked.
     * <p>
     * @return true, if the navigation using this progress is locked
     */
    @Override
    public final boolean isNavigationLocked() {
        return navigationLocked;
    }

    /**
     * Sets the current value.
     * <p>
     * @param currentValue the new current value
     */
    public final void setCurrentValue(final int currentValue) {
        // The previous value is the start of the step that the sub progress fills in.
        this.lastCurrentValue = this.currentValue;

        //Reset SubProgress
        if (hasSubProgress()) {
            // Every change of the own value restarts the sub progress at its min.
            subProgress.setCurrentValue(subProgress.getMinValue());
        }

        this.currentValue = currentValue;
    }

    /**
     * Sets the maximum value.
     * <p>
     * @param maxValue the new maximum value
     */
    public final void setMaxValue(final int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Sets the minimum value.
     * <p>
     * @param minValue the new minimum value
     */
    public final void setMinValue(final int minValue) {
        this.minValue = minValue;
    }

    /**
     * Locks or unlocks the navigation using this progress.
     * <p>
     * @param navigationLocked the new navigation locked
     */
    @Override
    public final void setNavigationLocked(final boolean navigationLocked) {
        this.navigationLocked = navigationLocked;
    }

    /**
     * Sets the sub progress.
     * <p>
     * If set to null, no sub progress is assigned.
     * <p>
     * @param subProgress the new sub progress
     */
    public final void setSubProgress(final DefaultProgress subProgress) {
        this.subProgress = subProgress;
    }

    /**
     * Sets the sub progress, which has to be a {@link DefaultProgress}.
     * <p>
     * @param subProgress the new sub progress
     * <p>
     * @throws ClassCastException if {@code subProgress} is no {@link DefaultProgress}
     */
    public final void setSubProgress(final Progress subProgress)
        throws ClassCastException {
        Verify.instanceOf("subProgress", subProgress, DefaultProgress.class);
        this.subProgress = (DefaultProgress) subProgress;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return String.format("AbstractProgress[currentValue=%s, maxValue=%s, text=%s, getPercentageComplete()=%s, getSubProgress()=%s", currentValue, maxValue, text,
            getPercentageComplete(), getSubProgress());
    }

    /**
     * Gets the maximum value.
     * <p>
     * It just returns the internal stored maximum value.
     * <p>
     * @return the maximum value
     */
    protected final int doGetMaxValue() {
        return maxValue;
    }

    /**
     * Gets the minimum value.
     * <p>
     * It just returns the internal stored minimum value.
     * <p>
     * @return the minimum value
     */
    protected final int doGetMinValue() {
        return minValue;
    }

    /**
     * Gets the own percentage complete of this progress.
     * <p>
     * In case this progress is indeterminated, the method will return a value of {@code null}. It is up to the caller to deal with this situation!
     * <p>
     * @return the percentage complete
     */
    protected final BigDecimal getOwnPercentageComplete() {
        if (isIndeterminated()) {
            return null;
        }

        // Own share only, ignoring sub progresses: min=0, max=4, current=1 gives 100*1/4 = 25.
        return BigDecimal.HUNDRED.multiply(BigDecimal.fromNumber(currentValue - minValue)).divide(BigDecimal.fromNumber(maxValue - minValue));
    }

    /**
     * Increments the current value by the specified value.
     * <p>
     * If a sub progress is set, the current value is only incremented while it is less than the maximum value, and the sub progress is
     * then reset to {@code 0}.
     * <p>
     * @param increment the incrementation value
     * <p>
     * @return the new current value
     */
    protected final int incrementCurrentValue(final int increment) {
        // With a sub progress the value is capped: once current reaches max, further increments
        // are ignored.
        if (hasSubProgress()) {
            if (getCurrentValue() < maxValue) {
                setCurrentValue(getCurrentValue() + increment);
                // The sub progress restarts at 0 for the new step.
                subProgress.setCurrentValue(0);
            }
        } else {
            // Without a sub progress there is no cap; passing max makes the progress indeterminate
            // and report 0%.
            setCurrentValue(getCurrentValue() + increment);
        }
        return getCurrentValue();
    }

    /**
     * Sets the text description.
     * <p>
     * @param text the new text description
     */
    protected final void setText(final String text) {
        this.text = text;
    }

    /**
     * Returns the percentage complete of this progress by its own value and potential sub progress values.
     * <p>
     * In case of indeterminated progress, this method will always return a value of {@code null}.
     * <p>
     * @return the percentage complete or {@code null} in case the progress is indeterminated
     */
    private BigDecimal doGetPercentageComplete() {
        // Callers of this method rely on null meaning indeterminate.
        if (isIndeterminated()) {
            return null;
        }

        // Without a usable sub progress only the own value counts.
        if (!(hasSubProgress() && !getSubProgress().isIndeterminated())) {
            return getOwnPercentageComplete();
        }

        //SubProgress is set (and not indeterminated).

        final BigDecimal range = BigDecimal.fromNumber(maxValue - minValue);
        // The step from lastCurrentValue to currentValue is counted by the sub progress share.
        // With min=0, max=10, last=2, current=3 and sub 50%, done = 2 + 1*50/100 = 2.5.
        final BigDecimal done = BigDecimal.fromNumber(lastCurrentValue - minValue).add(
            BigDecimal.fromNumber(currentValue - lastCurrentValue).multiply(Double.valueOf(getSubProgress().getPercentageComplete())).divide(BigDecimal.HUNDRED));
        // Continuing the example: 100/10 * 2.5 = 25. A sub progress at 0% shows lastCurrentValue's
        // share, not currentValue's.
        return BigDecimal.HUNDRED.divide(range).multiply(done).round(new MathContext(2)); //Round to two significant digits
    }
}
