package com.garrolor.dt.commons.event;

import java.util.List;

/**
 * The <em>EventManager</em> serves as a central hub to which <em>EventListener</em>s can be registered. Upon raising
 * an <em>Event</em> this bean is responsible for calling all corresponding <em>EventListeners</em>.
 * 
 */
public interface EventManager
{
    /**
     * Registers the given <em>listener</em> to the given <em>eventType</em>, so that it can be notified whenever events
     * of this type get raised.
     * 
     * @param eventType
     *            the class type of the <em>Event</em> this listener should receive
     * @param listener
     *            the listener that can receive events
     * @exception IllegalArgumentException
     *                if hookup fails
     */
    public abstract <EVENT extends Event> void addEventListener(Class<EVENT> eventType, EventListener<EVENT> listener)
            throws IllegalArgumentException;

    /**
     * Returns a list of all <em>EventListener</em>s that are assigned to the provided <em>EVENT eventType</em>.
     * 
     * @param eventType
     *            the Event type
     * @return a list of <em>EventListeners</em>
     */
    public abstract <EVENT extends Event> List<EventListener<EVENT>> getEventListeners(Class<EVENT> eventType);

    /**
     * This method raises an <em>Event</em> by calling all <em>EventListener</em>s that are registered for this
     * particular <em>EVENT</em> type.
     * 
     * @param event
     *            the <em>Event</em>
     */
    public abstract <EVENT extends Event> void raiseEvent(EVENT event);

    /**
     * Removes all registered <em>EventListener</em>s from this <em>EventManager</em>, making it completely unable to
     * dispatch any event.
     */
    public abstract void removeAllEventListeners();

    /**
     * This method removes the <em>listener</em> from the hookup for the <em>EVENT eventType</em>, so that the
     * <em>listener</em> will no longer receive this specific <em>EVENT</em> type.
     * 
     * @param eventType
     *            the <em>Event</em>type.
     * @param listener
     *            the <em>EventListener</em> that should be removed
     */
    public abstract <EVENT extends Event> void removeEventListener(Class<EVENT> eventType, EventListener<EVENT> listener);

}
