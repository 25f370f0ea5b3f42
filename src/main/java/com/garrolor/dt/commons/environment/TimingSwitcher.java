package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.concurrent.ThreadHelper;

import java.awt.Rectangle;

/**
 * Description:
 * <p> {@link TimingSwitcher} .
 */
public class TimingSwitcher
{
    /**
     * Snapshot of the display's timing and position taken before the first switch. resetTiming
     * restores it.
     */
    private static class OriginalTiming
    {
	private final Timing timing;
	private final int x;
	private final int y;

	/**
	 * @param timing
	 *            The timing which should be the original timing
	 * @param x
	 *            The x-position which should be the original x-position
	 * @param y
	 *            The y-position which should be the original y-position
	 */
	public OriginalTiming(final Timing timing, final int x, final int y)
	{
	    this.timing = timing;
	    this.x = x;
	    this.y = y;
	}

	/**
	 * Returns the original timing
	 * 
	 * @return The original timing {@link Timing}
	 */
	public final Timing getTiming()
	{
	    return timing;
	}

	/**
	 * Gets the original x-position {@link #x} .
	 * 
	 * @return the {@link #x}
	 */
	public final Integer getX()
	{
	    return x;
	}

	/**
	 * Gets the original y-position {@link #y} .
	 * 
	 * @return the {@link #y}
	 */
	public final Integer getY()
	{
	    return y;
	}
    }

    private final DisplayNumber displayNumber;

    /**
     * Null until a switch is actually needed. It is cleared again when a switch fails.
     */
    private OriginalTiming originalTiming;

    /**
     * @param displayNumber
     * @throws NoMatchingDisplayFoundException
     */
    public TimingSwitcher(final DisplayNumber displayNumber) throws NoMatchingDisplayFoundException
    {
	// Called only so that an unknown display number fails here with
	// NoMatchingDisplayFoundException; the rectangle is discarded.
	PlatformFunctions.getRectangleForDisplayNumber(displayNumber);
	this.displayNumber = displayNumber;
    }

    /**
     * @param screenIndex
     * @throws NoMatchingDisplayFoundException
     */
    public TimingSwitcher(final ScreenIndex screenIndex) throws NoMatchingDisplayFoundException
    {
	this(screenIndex.getDisplayNumber());
    }

    /**
     * Switch current timing with given timing
     * @param newTiming The timing the the target screen shall be set to
     * @throws TimingSwitchFailedException 
     */
    public final void changeTiming(final Timing newTiming) throws TimingSwitchFailedException
    {
	// Uses Timing.equals, so a difference in source or position alone does not trigger a switch.
	if (checkTiming(newTiming))
	{
	    // The current timing is identical with the new timing or the new timing has been applied to the display. In both cases, the operation
	    // was successful. We are done.
	    return;
	}

	// Only the first switch caches. Later switches keep that earliest timing, so a reset returns
	// to the state before any change.
	if (null == getOriginalTiming())
	{
	    // We have no cached timing, cache the current timing
	    final Rectangle rect = getDisplayNumber().getRectangle();
	    setOriginalTiming(new OriginalTiming(PlatformFunctions.getTiming(getDisplayNumber()), rect.x, rect.y));
	}

	try
	{
	    // Switch timing
	    PlatformFunctions.setTiming(getDisplayNumber(), newTiming);

	    // Sleep for 500 ms to give the window manager/graphics driver enough time to sort the cookie out
	    ThreadHelper.uninterruptableSleep(500);
	} catch (final TimingSwitchFailedException e)
	{
	    // After a failure nothing is cached, so resetTiming does nothing until the next
	    // changeTiming caches again.
	    setOriginalTiming(null);
	    throw e;
	}
    }

    /**
     * Returns the display number
     * 
     * @return The display number
     */
    public final DisplayNumber getDisplayNumber()
    {
	return displayNumber;
    }

    /**
     * Returns the original timing
     * 
     * @return The original timing {@link OriginalTiming}
     */
    public final OriginalTiming getOriginalTiming()
    {
	return originalTiming;
    }

    /**
     * Set the original timing again
     * 
     * @throws TimingSwitchFailedException
     */
    public final void resetTiming() throws TimingSwitchFailedException
    {
	// Does nothing when no timing is cached. The cache is kept, so repeated calls reapply the same
	// timing and position.
	if (null != getOriginalTiming())
	{
	    try
	    {
		// Switch timings with position values
		PlatformFunctions.setTimingAndCoordiantes(getDisplayNumber(),
							  getOriginalTiming().getTiming(),
							  getOriginalTiming().getX(),
							  getOriginalTiming().getY());
		
		// Sleep for 500 ms to give the window manager/graphics driver enough time to sort the cookie out
		ThreadHelper.uninterruptableSleep(500);
	    } catch (final NoMatchingDisplayFoundException e)
	    {
		// The display number could not be translated into a display index - bail out
		throw new TimingSwitchFailedException(e);
	    }
	}
    }

    /**
     * Check if current timing equals to given timing
     * 
     * @param newTiming The timing the the target screen shall be set to
     * @return {@code true} if the current timing equals to given timing. Or {@code false} if the current timing does not equal to given timing
     */
    private boolean checkTiming(Timing newTiming)
    {
	// Reads the display's timing anew on each call.
	Timing currentTiming = PlatformFunctions.getTiming(this.getDisplayNumber());
	return currentTiming.equals(newTiming);
    }
    
    /**
     * Sets the original timing
     * 
     * @param originalTiming
     */
    private void setOriginalTiming(final OriginalTiming originalTiming)
    {
	this.originalTiming = originalTiming;
    }
}
