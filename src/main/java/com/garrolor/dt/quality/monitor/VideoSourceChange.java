package com.garrolor.dt.quality.monitor;

import com.garrolor.dt.commons.environment.VideoSource;

/**
 * Value Object für einen VideoSourcenwechsel
 */
public class VideoSourceChange {
	/**
	 * Immutable pair of video sources. UNKNOWN on both sides means no change could be determined.
	 */
	private final VideoSource newSource;
	private final VideoSource oldSource;

	/**
	 * @param oldSource the videoSource before change
	 * @param newSource the video source after the change
	 */
	public VideoSourceChange(final VideoSource oldSource, final VideoSource newSource) {
		this.oldSource = oldSource;
		this.newSource = newSource;
	}

	/**
	 * @return the newSource
	 */
	public final VideoSource getNewSource() {
		return this.newSource;
	}

	/**
	 * @return the oldSource
	 */
	public final VideoSource getOldSource() {
		return this.oldSource;
	}
}
