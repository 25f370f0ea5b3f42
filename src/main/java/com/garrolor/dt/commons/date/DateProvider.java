package com.garrolor.dt.commons.date;

import java.util.Date;

/**
 * Interface: {@link Object}
 * Allows to provide a {@link Date}.
 *
 */
public interface DateProvider {
    /**
     * Returns the date represented by this object.
     *
     * @return the represented date.
     */
    Date getDate();
}
