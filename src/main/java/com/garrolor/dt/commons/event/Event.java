package com.garrolor.dt.commons.event;

/**
 * Represents an event object that is passed to all <em>EventListener</em>s that are registered on the
 * <em>EventManager</em>.
 * 
 */
public interface Event
{

}
