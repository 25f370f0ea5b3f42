package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.environment.ScreenIndex;

import java.awt.Rectangle;
import java.util.List;

/**
 * 
 * This is an interface that is used to check if a monitor should be attached to a screen.
 * 
 * 
 */
public interface ScreenMapper  {
	/**
	 * Decides whether one of the available monitors belongs to the screen with this index and
	 * bounds.
	 */
	boolean checkForMapping(ScreenIndex sourceIdentifier, Rectangle bounds, List<Monitor> availableMonitors);
}
