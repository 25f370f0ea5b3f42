package com.garrolor.dt.commons.event;

import com.garrolor.dt.commons.logging.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This is the implementation of the {@link EventManager} interface that manages any clients ( {@link EventListener}s)
 * that may be interested in <em>EVENTS</em> that may get raised anywhere in the the plugin applications. Clients are
 * only held through weak references, so a registered client can still be finalized by the Garbage Collector.
 * </p>
 * <p>
 * A shared instance of this <em>EventManager</em> is available through {@link #instance()}.
 * </p>
 * 
 */
public class EventManagerBean implements EventManager
{
    /** Singleton instance. */
    private static EventManager instance;

    /** Keeps track of which listeners have registered for events. */
    private final Map<Class<? extends Event>, List<NamedWeakReference<EventListener<? extends Event>>>> eventListenerMap = new HashMap<Class<? extends Event>, List<NamedWeakReference<EventListener<? extends Event>>>>();

    /** Lock synchronizing multi-threaded access on {@link #eventListenerMap}. */
    private final Object lock = new Object();

    /**
     * A {@link WeakReference} that keeps track of its contained {@link #get() value}'s class name.
     * 
     * @param <T>
     *            the type of the contained reference
     */
    private static class NamedWeakReference<T> extends WeakReference<T>
    {
        /** The name of the class of the {@link #get() referenced} object. */
        private final String name;

        /**
         * Creates a new {@link NamedWeakReference}.
         * 
         * @param referenced
         *            the object to hold in a Weak Reference
         */
        public NamedWeakReference(T referenced)
        {
            // Capture the class name now, because once the listener is collected get() returns
            // null and this name is all that is left for the removal log message. A null listener
            // fails here with a NullPointerException, so it is never registered.
            super(referenced);
            this.name = referenced.getClass().getName();
        }

        /** @return the name of class of the referenced object */
        public String getName()
        {
            return name;
        }
    }

    /**
     * <p>
     * Returns the singleton instance of the <em>EventManager</em>.
     * </p>
     * 
     * @return the EventManager instance
     */
    public static synchronized EventManager instance()
    {
        // Created lazily on first call. The method is synchronized on the class, so concurrent
        // first calls still get one shared instance.
        if (instance == null)
        {
            instance = new EventManagerBean();
        }
        return instance;
    }

    /**
     * <p>
     * Registers the given <em>listener</em> to the given <em>eventType</em>, so that it can be notified whenever events
     * of this type get raised. The <em>EventManager</em> does not have a complete hard reference to the
     * <em>EventListener</em> it is more like a weak reference to the <em>EventListener</em> in order to avoid any
     * "memory leaks". This means that the <em>EventListener</em> that was added is no longer referenced by the
     * <em>EventManager</em> as soon is it gets out of scope. You should also make sure that you have a reference to the
     * <em>EventListener</em>, the variable should not work against the Garbage Collector and get the <em>EventListener
     * </em> finalized even if the variable is not <em>null</em>.
     * </p>
     * 
     * @param eventType
     *            the class type of the <em>Event</em> this listener should receive
     * @param listener
     *            the Listener that can receive events
     * @exception IllegalArgumentException
     *                if hookup fails
     */
    @Override
    public final <EVENT extends Event> void addEventListener(Class<EVENT> eventType, EventListener<EVENT> listener)
            throws IllegalArgumentException
    {
        synchronized (getLock())
        {
            // Duplicates are not checked. Adding the same listener twice stores two references, so
            // it is called twice per event until removeEventListener drops both.
            getListenerReferenceList(eventType).add(new NamedWeakReference<EventListener<EVENT>>(listener));
        }
    }

    /**
     * <p>
     * Returns a <em>List</em> of all {@link EventListener}s that are assigned to the provided <em>EVENT eventType</em>.
     * </p>
     * <p>
     * Note: As this <em>EventManager</em> uses weak references to its <em>EventListener</em>s it may happen that some
     * of the listeners are not valid anymore. This method ensures that ONLY valid listeners are returned that are
     * really referenced from some other application part!
     * </p>
     * 
     * @param eventType
     *            the Event type
     * @return a List of {@link EventListener}s or an empty List if there is no registered listener for the given event
     *         type
     */
    @Override
    public final <EVENT extends Event> List<EventListener<EVENT>> getEventListeners(Class<EVENT> eventType)
    {
        List<EventListener<EVENT>> result;
        synchronized (getLock())
        {
            // The list is created on demand, so even a query for a type with no listeners leaves
            // an empty entry in the map.
            List<NamedWeakReference<EventListener<EVENT>>> listenerList = getListenerReferenceList(eventType);
            // This is a snapshot of strong references. Listeners in it stay reachable during
            // dispatch, and callers can iterate it after the lock is released.
            result = new ArrayList<EventListener<EVENT>>(listenerList.size());
            Iterator<NamedWeakReference<EventListener<EVENT>>> iter = listenerList.iterator();

            while (iter.hasNext())
            {
                NamedWeakReference<EventListener<EVENT>> weakRef = iter.next();
                EventListener<EVENT> listener = weakRef.get();
                if (listener != null)
                {
                    result.add(listener);
                }
                else
                {
                    // Collected listeners are pruned lazily, only when this event type is looked
                    // up. This must happen under the lock because it changes the shared list.
                    LogHelper.info(this, "Removing unreferenced listener %s to %s.", weakRef.getName(),
                            eventType.getSimpleName());
                    iter.remove();
                }
            }
        }
        return result;
    }

    /**
     * <p>
     * This method is called to raise an <em>Event</em> by calling all {@link EventListener}s that are registered for
     * this particular <em>EVENT</em> type.
     * </p>
     * <p>
     * This method runs through the list of all listener calling the onEventFired( e ) method on each listener.
     * </p>
     * 
     * @param event
     *            the <em>Event</em>
     */
    @Override
    public final <EVENT extends Event> void raiseEvent(EVENT event)
    {
        // Lookup is by the exact runtime class of the event. Listeners registered for a superclass
        // or interface of that class are not called.
        for (EventListener<EVENT> listener : getEventListeners((Class<EVENT>) event.getClass()))
        {
            try
            {
                // Runs outside the lock on the snapshot. A listener may add or remove listeners
                // here without a ConcurrentModificationException, and such changes first apply to
                // the next raised event.
                listener.onEventFired(event);
            }
            catch (Exception e)
            {
                // A failing listener is logged and the rest still run. With assertions enabled,
                // the AssertionError below escapes the loop and skips the remaining listeners.
                LogHelper.error(this, e, "Error when raising %s on %s.", event.getClass().getSimpleName(),
                        listener.getClass().getSimpleName());
                assert (false);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void removeAllEventListeners()
    {
        synchronized (getLock())
        {
            // Raised events reach nobody until listeners are added again.
            getEventListenerMap().clear();
        }
    }

    /**
     * This method removes the <em>listener</em> from the hookup for the <em>EVENT eventType</em>, so that the
     * <em>listener</em> will no longer receive this specific <em>EVENT</em> type.
     * 
     * @param eventType
     *            the <em>Event</em>type.
     * @param listener
     *            the <em>EventListener</em> that should be removed
     */
    @Override
    public final <EVENT extends Event> void removeEventListener(Class<EVENT> eventType, EventListener<EVENT> listener)
    {
        synchronized (getLock())
        {
            List<NamedWeakReference<EventListener<EVENT>>> listenerList = getListenerReferenceList(eventType);
            Iterator<NamedWeakReference<EventListener<EVENT>>> iter = listenerList.iterator();

            while (iter.hasNext())
            {
                WeakReference<EventListener<EVENT>> weakRef = iter.next();
                // Compares by identity, not equals(), and removes every matching entry. A null
                // argument matches only references that are already cleared.
                if (listener == weakRef.get())
                {
                    iter.remove();
                }
            }
        }
    }

    /** @return the eventListenerMap */
    private Map<Class<? extends Event>, List<NamedWeakReference<EventListener<? extends Event>>>> getEventListenerMap()
    {
        return eventListenerMap;
    }

    /**
     * {@link Event} listeners are held as {@link NamedWeakReference}s in the {@link #eventListenerMap}, to prevent
     * memory leaks between the time after a listener has been disposed and before {@link #getEventListeners} is
     * called. Use this method whenever you want to access values from the {@link #eventListenerMap}.
     * 
     * @param eventType
     *            the type of event to get the references of
     * @return the list of {@link NamedWeakReference}s for the give {@code eventType}, it will be created if needed and
     *         never be {@code null}
     */
    private <EVENT extends Event> List<NamedWeakReference<EventListener<EVENT>>> getListenerReferenceList(
            Class<EVENT> eventType)
    {
        Map<Class<? extends Event>, List<NamedWeakReference<EventListener<? extends Event>>>> eventListenerMap = getEventListenerMap();
        // The raw cast bridges the wildcard-typed map to a per-type list. It holds because every
        // list under a key is created and filled through this method with that key's type.
        List<NamedWeakReference<EventListener<EVENT>>> result = (List) eventListenerMap.get(eventType);
        if (result == null)
        {
            result = new ArrayList<NamedWeakReference<EventListener<EVENT>>>();
            // This mutates the HashMap, so callers must hold the lock.
            eventListenerMap.put(eventType, (List) result);
        }
        return result;
    }

    /** @return the Lock that synchronizes multi-threaded access on {@link #eventListenerMap} */
    private Object getLock()
    {
        return lock;
    }
}
