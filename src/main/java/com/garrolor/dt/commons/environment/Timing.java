package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.edid.Orientation;
import com.garrolor.dt.commons.io.UnsupportedSerialVersionUIDException;
import com.garrolor.dt.commons.lang.EqualsHelper;
import com.garrolor.dt.commons.logging.LogHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

/**
 * Description:
 * <p> {@link Timing} is an {@link Externalizable} display timing description.
 */
@Embeddable
public class Timing implements Cloneable, Externalizable
{
    /**
     * Value used to signal that a value is invalid/uninitialized
     */
    public static final Integer INVALID = -1;

    /**
     * Written as the first long of the stream by writeExternal; readExternal rejects any stream
     * whose stored value is higher than this one.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All values are boxed so that null can mean "not set"; the int getters report a null value as
     * INVALID (-1).
     */
    private Integer colorDepth;
    private Integer horizontalResolution;
    private Integer verticalFrequency;
    private Integer verticalResolution;
    private VideoSource videoSource;
    /**
     * x and y are set only by the seven-argument constructor. They are not written by
     * writeExternal and are ignored by equals and hashCode.
     */
    private Integer x;
    private Integer y;

    /**
     * For deserialization only!
     */
    public Timing()
    {
        // Leaves all four timing values null and the video source UNKNOWN. readExternal then fills
        // in everything except x and y.
        this(null, null, null, null);
    }

    /**
     * Initializes the {@link Timing}.
     * 
     * @param horizontalResolution
     *            The horizontal resolution.
     * @param verticalResolution
     *            The vertical resolution.
     * @param verticalFrequency
     *            The vertical frequency (refresh rate).
     * @param colorDepth
     *            The color depth.
     */
    public Timing(final Integer horizontalResolution,
		  final Integer verticalResolution,
		  final Integer verticalFrequency,
		  final Integer colorDepth)
    {
	// Defaults the source to UNKNOWN; x and y stay null.
	this(VideoSource.UNKNOWN, horizontalResolution, verticalResolution, verticalFrequency, colorDepth);
    }

    /**
     * Initializes the {@link Timing}.
     * 
     * @param videoSource
     *            The {@link VideoSource}.
     * @param horizontalResolution
     *            The horizontal resolution.
     * @param verticalResolution
     *            The vertical resolution.
     * @param verticalFrequency
     *            The vertical frequency (refresh rate).
     * @param colorDepth
     *            The color depth.
     */
    public Timing(final VideoSource videoSource,
		  final Integer horizontalResolution,
		  final Integer verticalResolution,
		  final Integer verticalFrequency,
		  final Integer colorDepth)
    {
	// x and y stay null here, so isValidTiming returns false for timings built this way.
	this.videoSource = videoSource;
	this.horizontalResolution = horizontalResolution;
	this.verticalFrequency = verticalFrequency;
	this.verticalResolution = verticalResolution;
	this.colorDepth = colorDepth;
    }

    /**
     * Initializes the {@link Timing} with x and y position
     * 
     * @param videoSource
     *            The {@link VideoSource}.
     * @param horizontalResolution
     *            The horizontal resolution.
     * @param verticalResolution
     *            The vertical resolution.
     * @param verticalFrequency
     *            The vertical frequency (refresh rate).
     * @param colorDepth
     *            The color depth.
     * @param x
     *            The x-position.
     * @param y
     *            The y-position.
     */
    public Timing(final VideoSource videoSource,
		  final Integer horizontalResolution,
		  final Integer verticalResolution,
		  final Integer verticalFrequency,
		  final Integer colorDepth,
		  final Integer x,
		  final Integer y)
    {
	this.videoSource = videoSource;
	this.horizontalResolution = horizontalResolution;
	this.verticalFrequency = verticalFrequency;
	this.verticalResolution = verticalResolution;
	this.colorDepth = colorDepth;
	this.x = x;
	this.y = y;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public final Timing clone()
    {
	try
	{
	    // Copies field by field. Every field is an immutable Integer or an enum reference, so the
	    // copy shares no mutable state. The catch is reachable only if Cloneable were dropped from
	    // the class.
	    return (Timing) super.clone();
	} catch (final CloneNotSupportedException e)
	{
	    LogHelper.warn(this, e, "returning null");
	    return null;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(final Object obj)
    {
	if (this == obj)
	{
	    return true;
	}
	if (null == obj)
	{
	    return false;
	}
	// An exact class match is required, so a subclass instance never equals a Timing.
	if (false == this.getClass().equals(obj.getClass()))
	{
	    return false;
	}

	final Timing other = (Timing) obj;
	// Only the four timing numbers are compared. Video source and x/y position do not matter, so
	// TimingSwitcher treats timings that differ only there as already applied.
	if (false == EqualsHelper.numberEquals(this.horizontalResolution, other.horizontalResolution))
	{
	    return false;
	}
	if (false == EqualsHelper.numberEquals(this.verticalFrequency, other.verticalFrequency))
	{
	    return false;
	}
	if (false == EqualsHelper.numberEquals(this.verticalResolution, other.verticalResolution))
	{
	    return false;
	}
	if (false == EqualsHelper.numberEquals(this.colorDepth, other.colorDepth))
	{
	    return false;
	}
	return true;
    }

    /**
     * Gets the {@link #x} .
     * 
     * @return the {@link #x}
     */
    @javax.persistence.Transient
    public int getX()
    {
	return null != x ? x : INVALID;
    }

    /**
     * Gets the {@link #y} .
     * 
     * @return the {@link #y}
     */
    @javax.persistence.Transient
    public int getY()
    {
	return null != y ? y : INVALID;
    }

    /**
     * Returns the color depth (or {@link #INVALID} if it is not initialized) in bits.
     * 
     * @return The color depth in bits.
     */
    @Column(name = "TIMING_COLOR_RESOLUTION")
    public int getColorDepth()
    {
	// An unset depth and an explicit -1 both come back as -1, so use isColorDepthInitialized to
	// tell them apart.
	return isColorDepthInitialized() ? colorDepth : INVALID;
    }

    /**
     * Calculates and returns the dot clock in MHz.
     * 
     * @return The dot clock in MHz.
     */
    @Transient
    public final Double getDotClock()
    {
	// Bandwidth = (hactive + hbackPorch + hblanking + hfrontPorch) * (vactive + vbackPorch + vblanking + vfrontPorch) * vfresh
	// This only a approximane (without front and back porches)
	return getHorizontalFrequency() * getHorizontalResolution() / 1000D;
    }

    /**
     * Calculates and returns the horizontal frequency in kHz.
     * 
     * @return The horizontal frequency in kHz.
     */
    @Transient
    public final double getHorizontalFrequency()
    {
	// This only a approximane (without front and back porches)
	return getVerticalFrequency() * getVerticalResolution() / 1000D;
    }

    /**
     * Returns the horizontal resolution.
     * 
     * @return The horizontal resolution.
     */
    @Column(name = "TIMING_HORIZONTAL_RESOLUTION")
    public int getHorizontalResolution()
    {
	return isHorizontalResolutionInitialized() ? horizontalResolution : INVALID;
    }

    /**
     * @return The {@link Orientation} (depending on vertical and horizontal resolution)
     */
    @Transient
    public final Orientation getOrientation()
    {
	// Unset dimensions take part here as -1. A square resolution counts as LANDSCAPE. Example:
	// 1200x1920 gives PORTRAIT.
	if (this.getHorizontalResolution() < this.getVerticalResolution())
	{
	    return Orientation.PORTRAIT;
	} else if (this.getHorizontalResolution() > this.getVerticalResolution())
	{
	    return Orientation.LANDSCAPE;
	} else if (this.getHorizontalResolution() == this.getVerticalResolution())
	{
	    return Orientation.LANDSCAPE;
	} else
	{
	    return null;
	}
    }

    /**
     * Returns the vertical frequency (refresh rate).
     * 
     * @return The vertical frequency (refresh rate).
     */
    @Column(name = "TIMING_VERTICAL_FREQUENCY")
    public int getVerticalFrequency()
    {
	return isVerticalFrequencyInitialized() ? verticalFrequency : INVALID;
    }

    /**
     * Returns the vertical resolution.
     * 
     * @return The vertical resolution.
     */
    @Column(name = "TIMING_VERTICAL_RESOLUTION")
    public int getVerticalResolution()
    {
	return isVerticalResolutionInitialized() ? verticalResolution : INVALID;
    }

    /**
     * Returns the {@link VideoSource}.
     * 
     * @return The {@link VideoSource}.
     */
    @Enumerated(EnumType.STRING)
    public VideoSource getVideoSource()
    {
	// May be null, because setVideoSource and readExternal accept null.
	return videoSource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode()
    {
	final int prime = 31;
	int result = 1;
	// Uses the same four fields as equals, which keeps hash codes consistent with it. An unset
	// field contributes 0.
	result = prime * result + (null == horizontalResolution ? 0 : horizontalResolution);
	result = prime * result + (null == verticalFrequency ? 0 : verticalFrequency);
	result = prime * result + (null == verticalResolution ? 0 : verticalResolution);
	result = prime * result + (null == colorDepth ? 0 : colorDepth);
	return result;
    }

    /**
     * Determines whether this timing's color depth is initialized.
     * 
     * @return {@code true} if the color depth is initialized; otherwise, {@code false}.
     */
    @Transient
    public final boolean isColorDepthInitialized()
    {
	// "Initialized" only means non-null; an explicit INVALID still counts as initialized.
	if (null != colorDepth)
	{
	    return true;
	}
	return false;
    }

    /**
     * Determines whether this timing is fully initialized (all components of the timing have been set).
     * 
     * @return {@code true} if this timing is fully initialized; otherwise, {@code false}.
     */
    @Transient
    public boolean isFullyInitialized()
    {
	// Ignores x, y and the video source.
	if (false == isColorDepthInitialized())
	{
	    return false;
	}
	if (false == isHorizontalResolutionInitialized())
	{
	    return false;
	}
	if (false == isVerticalFrequencyInitialized())
	{
	    return false;
	}
	if (false == isVerticalResolutionInitialized())
	{
	    return false;
	}
	return true;
    }

    /**
     * Determines whether this timing's horizontal resolution is initialized.
     * 
     * @return {@code true} if the horizontal resolution is initialized; otherwise, {@code false}.
     */
    @Transient
    public final boolean isHorizontalResolutionInitialized()
    {
	if (null != horizontalResolution)
	{
	    return true;
	}
	return false;
    }

    /**
     * Determines whether this timing is an single-link DVI timing.
     * <p>
     * All timings with a vertical frequency lower than 49 Hz are single-link timings.
     * </p>
     * 
     * @return {@code true} if this timing is an single-link DVI timing; otherwise, {@code false}.
     */
    @Transient
    public final boolean isSingleLink()
    {
	// An unset frequency reads as -1 and therefore counts as single-link. Example: 30 Hz gives
	// true, 60 Hz gives false.
	if (49 > this.getVerticalFrequency())
	{
	    return true;
	}
	return false;
    }

    /**
     * Checks if all parameters of the timing are set and are different than {@link #INVALID}
     * @return {@code true} if the timing is a valid timing; otherwise, {@code false}.
     *
     */
    @javax.persistence.Transient
    public boolean isValidTiming()
    {
	// Stricter than isFullyInitialized: it also requires x and y and rejects an explicit INVALID
	// in any of the four values.
	if (x == null || y == null || colorDepth == null || colorDepth.equals(INVALID) || verticalFrequency == null || verticalFrequency.equals(INVALID)
		|| verticalResolution == null || verticalResolution.equals(INVALID)
		|| horizontalResolution == null || horizontalResolution.equals(INVALID))
	{
	    return false;
	}
	return true;
    }

    /**
     * Determines whether this timing's vertical frequency is initialized.
     * 
     * @return {@code true} if the vertical frequency is initialized; otherwise, {@code false}.
     */
    @Transient
    public final boolean isVerticalFrequencyInitialized()
    {
	if (null != verticalFrequency)
	{
	    return true;
	}
	return false;
    }

    /**
     * Determines whether this timing's vertical resolution is initialized.
     * 
     * @return {@code true} if the vertical resolution is initialized; otherwise, {@code false}.
     */
    @Transient
    public final boolean isVerticalResolutionInitialized()
    {
	if (null != verticalResolution)
	{
	    return true;
	}
	return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException
    {
	// Ensure the proper version UID
	final long storedSerialVersionUID = in.readLong();
	// Accepts stored values up to the current one, so older streams still load.
	if (storedSerialVersionUID > serialVersionUID)
	{
	    throw new UnsupportedSerialVersionUIDException("serialVersionUID " + storedSerialVersionUID + " is not supported.");
	}

	// The read order must match writeExternal exactly: depth, horizontal resolution, vertical
	// frequency, vertical resolution, source. x and y are not in the stream.
	setColorDepth(in.readInt());
	setHorizontalResolution(in.readInt());
	setVerticalFrequency(in.readInt());
	setVerticalResolution(in.readInt());
	setVideoSource((VideoSource) in.readObject());
    }

    /**
     * Sets the color depth in bits.
     * 
     * @param colorDepth
     *            The color depth in bits.
     */
    public void setColorDepth(final int colorDepth)
    {
	this.colorDepth = colorDepth;
    }

    /**
     * Sets the horizontal resolution.
     * 
     * @param horizontalResolution
     *            The horizontal resolution.
     */
    public void setHorizontalResolution(final int horizontalResolution)
    {
	this.horizontalResolution = horizontalResolution;
    }

    /**
     * Sets the vertical frequency (refresh rate).
     * 
     * @param verticalFrequency
     *            The vertical frequency (refresh rate).
     */
    public void setVerticalFrequency(final int verticalFrequency)
    {
	this.verticalFrequency = verticalFrequency;
    }

    /**
     * Sets the vertical resolution.
     * 
     * @param verticalResolution
     *            The vertical resolution.
     */
    public void setVerticalResolution(final int verticalResolution)
    {
	this.verticalResolution = verticalResolution;
    }

    /**
     * Sets the {@link VideoSource}.
     * 
     * @param videoSource
     *            The {@link VideoSource}.
     */
    public void setVideoSource(final VideoSource videoSource)
    {
	this.videoSource = videoSource;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
	final StringBuffer sb = new StringBuffer();

	if (null != getVideoSource())
	{
	    if (getVideoSource().equals(VideoSource.INTERNAL))
	    {
		// INTERNAL prints only the source name. UNKNOWN or null prints no source prefix.
		return getVideoSource().name();
	    } else if (false == getVideoSource().equals(VideoSource.UNKNOWN))
	    {
		sb.append(getVideoSource().name());
		sb.append(" - ");
	    }
	}
	sb.append(getHorizontalResolution());
	sb.append("x");
	sb.append(getVerticalResolution());
	sb.append("@");
	// Only a depth of exactly 0 is omitted; an unset depth prints as "-1 bit".
	if (0 != getColorDepth())
	{
	    sb.append(getColorDepth());
	    sb.append(" bit, ");
	}
	// Example: 1920x1200 at 60 Hz prints 60*1200/1000 = 72.0 kHz, which gives a dot clock of
	// 72.0*1920/1000 = 138.24 MHz.
	sb.append(getHorizontalFrequency());
	sb.append("kHz ");
	sb.append(getVerticalFrequency());
	sb.append("Hz");
	return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void writeExternal(final ObjectOutput out) throws IOException
    {
	// Ensure the proper version UID
	out.writeLong(serialVersionUID);

	// writeInt unboxes each value, so all four must be set before serializing. This order must
	// match readExternal.
	out.writeInt(colorDepth);
	out.writeInt(horizontalResolution);
	out.writeInt(verticalFrequency);
	out.writeInt(verticalResolution);
	out.writeObject(videoSource);
    }
}
