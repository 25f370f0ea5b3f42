package com.garrolor.dt.eventbus.pojo.impl;

import com.garrolor.dt.commons.collections.LinkedListMultiHashMap;
import com.garrolor.dt.commons.collections.MultiMap;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.eventbus.api.Event;
import com.garrolor.dt.eventbus.api.EventAdmin;
import com.garrolor.dt.eventbus.api.EventHandler;
import com.garrolor.dt.eventbus.api.EventHandlerRegistration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * In-process event bus. Handlers register under one or more topic strings in a multimap guarded by
 * lock. sendEvent delivers on the caller's thread. postEvent queues the event, and a loop started
 * on the supplied executor takes events and dispatches them through sendEvent. Dispatch reaches
 * exact-topic handlers and then the wildcard handlers of each parent topic.
 */
public final class PojoEventAdmin implements EventAdmin {
    public static final String EXECUTOR_ID = "POJO Event Admin";

    /**
     * Keeps its topics so unregister can remove it from every topic it was added under.
     */
    private static class Registration implements EventHandlerRegistration {
        private final EventHandler handler;
        private final String[] topics;

        public Registration(EventHandler handler, String... topics) {
            this.handler = handler;
            this.topics = topics;
        }

        EventHandler getHandler() {
            return handler;
        }

        public String[] getTopics() {
            return topics;
        }
    }

    private final Object lock = new Object();
    private final MultiMap<String, Registration, ?> map = new LinkedListMultiHashMap<String, Registration>();
    private final BlockingQueue<Event> postEventQueue;

    public PojoEventAdmin(Executor executor) {
        this.postEventQueue = new LinkedBlockingQueue<Event>();

        // Runs forever on the executor; an interrupt while waiting is logged and the loop
        // continues.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Event event;
                        event = postEventQueue.take();
                        sendEvent(event);
                    } catch (InterruptedException e) {
                        LogHelper.info(this, e, "Got interrupted when getting event from queue.");
                    }
                }
            }
        });
    }

    @Override
    public final void postEvent(Event event) {
        // An event that equals one still waiting in the queue is dropped rather than queued twice.
        if (postEventQueue.contains(event)) {
            return;
        } else {
            postEventQueue.offer(event);
        }
    }

    @Override
    public final EventHandlerRegistration registerEventHandler(EventHandler handler, String... topics) {
        Registration registration = new Registration(handler, topics);
        for (String topic : topics) {
            synchronized (lock) {
                map.add(topic, registration);
            }
        }
        return registration;
    }

    @Override
    public final void sendEvent(Event event) {
        String topic = event.getTopic();
        sendEvent(event, topic);
        while (true ) {
            int index = topic.lastIndexOf('/');
            if(index < 0)
                return ;
            topic = topic.substring(0, index);
            sendEvent(event, topic + "/*");
        }
    }

    @Override
    public final void unregister(EventHandlerRegistration registration) {
        // Registrations created by another implementation are ignored.
        if (registration instanceof Registration) {
            Registration reg = (Registration) registration;
            for (String topic : reg.getTopics()) {
                synchronized (lock) {
                    map.remove(topic, reg);
                }
            }
        }
    }

    private void sendEvent(Event event, String topic) {
        Collection<Registration> destinations;
        synchronized (lock) {
            // Copies the handler list under the lock and calls handlers outside it. A handler can
            // therefore register or unregister without deadlock, and one handler's exception does
            // not stop the rest.
            destinations = new ArrayList<Registration>(map.getValues(topic));
        }
        for (Registration registration : destinations) {
            try {
                registration.getHandler().handleEvent(event);
            } catch (Exception e) {
                LogHelper.fatal(this, e, "Error when sending event %s!", topic);
            }
        }
    }
}
