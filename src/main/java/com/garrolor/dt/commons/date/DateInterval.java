package com.garrolor.dt.commons.date;

import com.garrolor.dt.commons.locale.MessageFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Simple enumeration for declaring and holding different date intervals and
 * their respective date formats.
 *
 */
public enum DateInterval {
    /**
     * No date interval.
     */
    ALL,
    /**
     * A daily date interval.
     */
    DAILY,
    /**
     * A weekly date interval.
     */
    WEEKLY,
    /**
     * A monthly date interval.
     */
    MONTHLY,
    /**
     * A yearly date interval.
     */
    YEARLY;

    /**
     * Gets the label ID for this interval.
     *
     * @return Returns this date intervals' label ID.
     */
    public final String getLabelId() {
        // For DAILY this builds "dateInterval.daily.label".
        return new StringBuilder().append("dateInterval.")
                .append(this.name().toLowerCase()).append(".label").toString();
    }

    /**
     * Gets the localized working hours chart label for this interval.
     *
     * @param locale The current {@link Locale}.
     *
     * @return Returns this date intervals' working hours chart label.
     */
    public final String getWorkingHoursChartLabel(final Locale locale) {
        return MessageFormat.getMessage(locale, new StringBuilder().append(
                "dateInterval.workingHoursChart.")
                .append(this.name().toLowerCase()).toString());
    }

    /**
     * Gets the appropriate date format for the given locale.
     *
     * @param locale The {@link Locale}.
     *
     * @return Returns the localized {@link DateFormat} for this interval.
     */
    public final DateFormat getDateFormat(final Locale locale) {
        // The pattern is read from the message bundle under a key such as
        // "dateInterval.monthly.dateFormat".
        String format = MessageFormat.getMessage(locale, new StringBuilder()
                .append("dateInterval.").append(this.name().toLowerCase())
                .append(".dateFormat").toString());
        // A fresh SimpleDateFormat is built per call, because SimpleDateFormat is not thread-safe
        // and must not be shared.
        return new SimpleDateFormat(format, locale);
    }
}
