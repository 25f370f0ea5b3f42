/*
 * One-shot wait for the first event on any of the given topics. The handler is registered in the
 * constructor, so an event posted before await is called still releases it. The registration is
 * removed when await returns or is interrupted.
 */
package com.garrolor.dt.eventbus.api;

import java.util.concurrent.CountDownLatch;

public class EventLatch {
    private final EventAdmin eventAdmin;
    private final CountDownLatch latch;
    private final EventHandlerRegistration registration;

    public EventLatch(EventAdmin eventAdmin, String... topics) {
        this.eventAdmin = eventAdmin;
        // A count of 1 means the first matching event opens the latch and later events change
        // nothing.
        latch = new CountDownLatch(1);
        EventHandler handler = new EventHandler() {
            @Override
            public void handleEvent(Event event) {
                latch.countDown();
            }
        };
        registration = eventAdmin.registerEventHandler(handler, topics);
    }

    public final void await() throws InterruptedException {
        try {
            latch.await();
        } finally {
            eventAdmin.unregister(registration);
        }
    }
}
