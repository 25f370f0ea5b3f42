package com.garrolor.dt.commons.monitor;

import com.garrolor.dt.commons.event.Event;

/**
 * Event representing a change of the video source.
 */
public class VideoSourceEvent implements Event {

}
