package com.garrolor.dt.quality.measurement;

/**
 * The Enum MeasureOutcome.
 */
public enum MeasureOutcome {

    /** The correct position. */
    CORRECT_POSITION("correctPositionDetected"),

    /** The finished. */
    FINISHED("finished"),

    /** The next measurement. */
    NEXT_MEASURMENT("nextMeasurement"),

    /** The wrong position. */
    WRONG_POSITION("wrongPositionDetected");

    /** The action outcome. */
    private final String actionOutcome;

    /**
     * Instantiates a new measure outcome.
     * 
     * @param actionOutcome
     *            the action outcome
     */
    MeasureOutcome(final String actionOutcome) {
        // getActionOutcome returns each constant's string unchanged. The constant NEXT_MEASURMENT
        // is matched by name in a switch, so renaming it affects that code.
        this.actionOutcome = actionOutcome;
    }

    /**
     * Gets the action outcome.
     * 
     * @return the action outcome
     */
    public String getActionOutcome() {
        return this.actionOutcome;
    }
}
