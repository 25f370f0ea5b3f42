package com.garrolor.dt.commons.event;

/**
 * Event that is raised when all data in a device has been fully read by the provider and thus auto detection can stop.
 * 
 */
public class AutodetectionPerformedEvent implements Event
{
}
