/*
 * Unchecked exception for GCT calculation failures, so callers need not declare or catch it.
 */
package com.garrolor.dt.commons.quality.lut;

public class GCTCalculationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public GCTCalculationException() {
    }

    public GCTCalculationException(String message) {
        super(message);
    }

    public GCTCalculationException(Throwable cause) {
        super(cause);
    }

}
