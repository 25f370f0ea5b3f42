package com.garrolor.dt.commons.event;

/**
 * Event that is raised when a user logs out
 * 
 */
public class LoggedOutEvent implements Event
{
}
