package com.garrolor.dt.commons.event;

/**
 * Event that is raised when a user logs in
 * 
 */
public class LoggedInEvent implements Event
{
}
