/*
 * Kinds of video source; getMessageId prefixes the constant name, e.g. ANALOG gives
 * "videoSource.ANALOG".
 */
package com.garrolor.dt.commons.environment;

/**
 * Description:
 * <p> {@link VideoSource}.
 */
public enum VideoSource
{
    ANALOG, DVI_DIGITAL, INTERNAL, UNKNOWN;

    public String getMessageId()
    {
	return "videoSource." + this.name();
    }

    public String getName()
    {
	return this.name();
    }
}
