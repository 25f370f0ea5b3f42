package com.garrolor.dt.commons.validation;

/**
 * Callback to support Listening to Validation. This is important
 * because the {@link ValidMaker} will cut down bigger arrays
 * or numbers to the required size. Without concrete knowledge about the
 * affected value it won't be possible to log a correct warning.
 *
 * @param <T>
 *            The Type of the value, on which the app has been validating
 */
public interface ValidationCallback<T> {
    /**
     * Is called if validation has been negative. Implementors should
     * log the notification in their class.
     *
     * @param event
     */
    void onValidate(ValidationEvent<T> event);
}
