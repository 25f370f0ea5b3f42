package com.garrolor.dt.commons.environment;

/**
 * Description:
 * <p>Indicates that the operating system's architecture is not supported by the application.
 */
public class UnsupportedOSArchitectureException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public UnsupportedOSArchitectureException()
    {
	super();
    }

    public UnsupportedOSArchitectureException(final String message)
    {
	super(message);
    }
}
