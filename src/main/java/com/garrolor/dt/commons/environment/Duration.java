package com.garrolor.dt.commons.environment;

/**
 * Duration.
 * A duration is a time period expressed in hours and minutes.
 */
public class Duration implements Comparable<Duration> {

    /**
     * Hours of this duration.
     */
    private Long hours;

    /**
     * Minutes of this duration.
     */
    private Integer minutes;

    /**
     * Constructor.
     * @param hours hours
     */
    public Duration(final Long hours) {
        // Null minutes means "not set", and compareTo then ignores minutes.
        this(hours, null);
    }

    /**
     * Constructor.
     * @param hours hours
     * @param minutes minutes
     */
    public Duration(final Long hours, final Integer minutes) {
        setHours(hours);
        setMinutes(minutes);
    }

    /**
     * Creates an invalid duration.
     * An invalid duration is one with at most -1 hours.
     * @return duration with -1 hours and null minutes
     */
    public static final Duration createInvalidValue() {
        return new Duration(Long.valueOf(-1));
    }

    /**
     * Compares this Duration object with the specified Duration object for order.
     * Returns a negative integer, zero, or a positive integer as this Duration
     * object is less than, equal to, or greater than the specified Duration object.
     */
    @Override
    public final int compareTo(final Duration o) {
        // Invalid durations sort before all valid ones and compare equal to each other. isValid
        // unboxes hours, so null hours throw NullPointerException.
        if (!isValid()) {
            return !o.isValid() ? 0 : -1;
        }

        if (!o.isValid()) {
            return 1;
        }

        final int hoursCompare = getHours().compareTo(o.getHours());
        // Minutes count only when both sides set them. So 2h and 2h, 30min compare 0 although
        // equals returns false, and sorted sets keep only one of them.
        if ((hoursCompare == 0) && isMinutesSet() && o.isMinutesSet()) {
            return getMinutes().compareTo(o.getMinutes());
        }
        return hoursCompare;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Unlike compareTo, both fields take part, and null equals only null.
        final Duration other = (Duration) obj;
        if (hours == null) {
            if (other.hours != null) {
                return false;
            }
        } else if (!hours.equals(other.hours)) {
            return false;
        }
        if (minutes == null) {
            if (other.minutes != null) {
                return false;
            }
        } else if (!minutes.equals(other.minutes)) {
            return false;
        }
        return true;
    }

    /**
     * Hours of this duration.
     * @return hours - null if no hours given
     */
    public final Long getHours() {
        return hours;
    }

    /**
     * Minutes of this duration.
     * @return minutes - null if no minutes given
     */
    public final Integer getMinutes() {
        return minutes;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((hours == null) ? 0 : hours.hashCode());
        result = (prime * result) + ((minutes == null) ? 0 : minutes.hashCode());
        return result;
    }

    /**
     * @return true if minutes are set
     */
    public final boolean isMinutesSet() {
        if (getMinutes() != null) {
            return true;
        }
        return false;
    }

    /**
     * A duration is valid if its hours are not negative.
     * @return true if valid, otherwise false
     */
    public final boolean isValid() {
        // Unboxes hours, so null hours throw NullPointerException. Minutes are not checked, so
        // negative minutes still count as valid.
        if (getHours() >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets the hours associated with this duration.
     * @param hours hours
     */
    public final void setHours(final Long hours) {
        this.hours = hours;
    }

    /**
     * Sets the minutes associated with this duration.
     * @param minutes minutes
     */
    public final void setMinutes(final Integer minutes) {
        this.minutes = minutes;
    }

    @Override
    public final String toString() {
        // For example "2h, 30min", or "2h" when minutes are null. Null hours print as "null".
        return hours + "h" + ((minutes != null) ? (", " + minutes + "min") : "");
    }
}
