/*
 * A MeasurementException subtype with the four usual constructors. The ring buffer loop throws it
 * when no stable value appears before the timeout.
 */
package com.garrolor.dt.commons.measurement;

public class NoStableMeasurementException extends MeasurementException {
    private static final long serialVersionUID = 1L;

    public NoStableMeasurementException() {
        super();
    }

    public NoStableMeasurementException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NoStableMeasurementException(String msg) {
        super(msg);
    }

    public NoStableMeasurementException(Throwable cause) {
        super(cause);
    }
    
}
