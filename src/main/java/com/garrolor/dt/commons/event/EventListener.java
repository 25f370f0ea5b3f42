package com.garrolor.dt.commons.event;

/**
 * This interface is implemented by classes that receive <em>Event</em>s that are raised through the
 * <em>EventManager</em>.
 * 
 * @param <EVENT>
 *            the event type
 */
public interface EventListener<EVENT extends Event>
{

    /**
     * This method is called when an event is dispatched to the registered <em>EventListener</em>s.
     * 
     * @param event
     *            the fired event object
     */
    public abstract void onEventFired(EVENT event);

}
