/*
 * Stand-in for javax.media.jai.util.ImagingException of Java Advanced Imaging (JAI), which Maven
 * Central does not serve. Only what the project and the other JAI stand-ins use.
 */
package javax.media.jai.util;

/**
 * Unchecked error of an imaging operation.
 */
public class ImagingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ImagingException(final String message) {
		super(message);
	}

	public ImagingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
