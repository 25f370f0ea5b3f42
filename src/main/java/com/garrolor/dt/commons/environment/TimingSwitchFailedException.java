/*
 * A checked exception for a failed timing switch, which can carry a list of timings. Only the list
 * constructor stores that list; every other constructor leaves it null, so getTimingList returns
 * null for them.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.locale.MessageFormat;

import java.util.List;

/**
 * Description:
 * <p> {@link TimingSwitchFailedException}.
 */
public class TimingSwitchFailedException extends Exception
{
    /**
     * Both message texts are read from the "messages" bundle once, when the class is initialised,
     * and are shared by all instances.
     */
    private static final String DEFAULT_ERROR_MESSAGE = MessageFormat.getMessageFromBundle("messages", "timingSwitchFailed.defaultErrorMessage");
    private static final String ERROR_MESSAGE_EXTENSION = MessageFormat.getMessageFromBundle("messages",
											     "timingSwitchFailed.errorMessageExtension");
    private static final long serialVersionUID = 1L;

    private final List<Timing> timingList;

    public TimingSwitchFailedException()
    {
	super(DEFAULT_ERROR_MESSAGE);
	timingList = null;
    }

    public TimingSwitchFailedException(final List<Timing> timingList)
    {
	// The default message and its extension are joined with a single space.
	super(DEFAULT_ERROR_MESSAGE + " " + ERROR_MESSAGE_EXTENSION);
	this.timingList = timingList;
    }

    public TimingSwitchFailedException(final String errorMessage)
    {
	super(errorMessage);
	timingList = null;
    }

    public TimingSwitchFailedException(final String message, final Throwable cause)
    {
	super(message, cause);
	timingList = null;
    }

    public TimingSwitchFailedException(final Throwable cause)
    {
	super(DEFAULT_ERROR_MESSAGE, cause);
	timingList = null;
    }

    public List<Timing> getTimingList()
    {
	return timingList;
    }
}
