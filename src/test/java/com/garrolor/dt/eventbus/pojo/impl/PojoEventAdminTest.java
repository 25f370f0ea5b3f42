/*
 * Tests PojoEventAdmin on a single daemon executor thread named "event bus test". sendEvent
 * delivers on the caller's thread, first to handlers of the exact topic and then to those of each
 * wildcard parent. postEvent queues delivery on the executor thread. Handlers record into
 * CopyOnWriteArrayLists because postEvent delivers on the executor thread while the test thread
 * reads the lists. The executor is shut down after each test.
 */
package com.garrolor.dt.eventbus.pojo.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrolor.dt.eventbus.api.Event;
import com.garrolor.dt.eventbus.api.EventHandlerRegistration;
import com.garrolor.dt.eventbus.api.EventLatch;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Delivery of the event bus: topics and their wildcard parents, unregistering, failing handlers, and the
 * queued asynchronous delivery with its duplicate suppression.
 */
class PojoEventAdminTest {

	/**
	 * Daemon, so a handler still blocked cannot keep the JVM alive; the name is what the async
	 * test checks.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "event bus test");
		thread.setDaemon(true);
		return thread;
	});

	private final PojoEventAdmin eventAdmin = new PojoEventAdmin(executor);

	@AfterEach
	void stopDeliveryThread() {
		executor.shutdownNow();
	}

	/**
	 * Each delivery is recorded as "name:topic"; the returned registration is what unregister
	 * needs.
	 */
	private EventHandlerRegistration record(List<String> received, String name, String... topics) {
		return eventAdmin.registerEventHandler(event -> received.add(name + ":" + event.getTopic()), topics);
	}

	@Test
	void sendEventReachesTheTopicAndItsWildcardParentsOnly() {
		List<String> received = new CopyOnWriteArrayList<>();
		record(received, "exact", "monitor/usb/found");
		record(received, "usbAll", "monitor/usb/*");
		record(received, "monitorAll", "monitor/*");
		record(received, "parentOnly", "monitor/usb");
		record(received, "deeper", "monitor/usb/found/*");
		record(received, "other", "sensor/*");
		EventHandlerRegistration twice = record(received, "twice", "monitor/usb/found", "monitor/*");
		// Registered after the exact handlers; the expected list shows its exception does not stop
		// delivery to the handlers after it.
		eventAdmin.registerEventHandler(event -> {
			throw new IllegalStateException("failing handler");
		}, "monitor/usb/found");

		eventAdmin.sendEvent(new Event("monitor/usb/found", null));
		assertEquals(List.of("exact:monitor/usb/found", "twice:monitor/usb/found", "usbAll:monitor/usb/found",
				"monitorAll:monitor/usb/found", "twice:monitor/usb/found"), received);

		received.clear();
		eventAdmin.unregister(twice);
		eventAdmin.sendEvent(new Event("monitor/ddc", null));
		assertEquals(List.of("monitorAll:monitor/ddc"), received);
	}

	@Test
	void postedEventsAreDeliveredOnTheExecutorAndQueuedOnce() throws Exception {
		// blocking holds the delivery thread inside the first handler; blocked tells the test that
		// delivery has started.
		CountDownLatch blocking = new CountDownLatch(1);
		CountDownLatch blocked = new CountDownLatch(1);
		eventAdmin.registerEventHandler(event -> {
			blocked.countDown();
			try {
				blocking.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "block");
		List<String> threads = new CopyOnWriteArrayList<>();
		eventAdmin.registerEventHandler(event -> threads.add(Thread.currentThread().getName()), "changed");

		eventAdmin.postEvent(new Event("block", null));
		// Waiting here ensures the following posts are queued behind a busy delivery thread.
		assertTrue(blocked.await(5, TimeUnit.SECONDS));
		// while delivery is blocked, an equal event waiting in the queue is not queued again
		eventAdmin.postEvent(new Event("changed", null));
		eventAdmin.postEvent(new Event("changed", null));
		// Created before "done" is posted, so the latch cannot miss it.
		EventLatch latch = new EventLatch(eventAdmin, "done");
		eventAdmin.postEvent(new Event("done", null));
		blocking.countDown();
		latch.await();
		// A single entry: the two equal "changed" posts were delivered once, and on the executor
		// thread.
		assertEquals(List.of("event bus test"), threads);

		// once delivered, the same event can be posted again
		EventLatch second = new EventLatch(eventAdmin, "done");
		eventAdmin.postEvent(new Event("changed", null));
		eventAdmin.postEvent(new Event("done", null));
		second.await();
		// A second entry, delivered after the first one was no longer queued.
		assertEquals(2, threads.size());
	}
}
