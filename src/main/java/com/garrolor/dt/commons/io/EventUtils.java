package com.garrolor.dt.commons.io;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.eventbus.api.Event;
import com.garrolor.dt.eventbus.api.EventAdmin;
import com.garrolor.dt.eventbus.api.EventHandler;
import com.garrolor.dt.eventbus.api.EventHandlerRegistration;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Utilities for handling events of the event bus.
 */
public final class EventUtils {

	/**
	 * Listens to events received from the event bus and unregisters itself once the hook is garbage collected.
	 */
	private static final class WeaklyReferencedEventHandler<T> implements EventHandler {

		/**
		 * Only the hook is held weakly. The action is held strongly, so an action that references
		 * the hook keeps it alive and the handler is never removed.
		 */
		private final EventAdmin eventAdmin;

		private final Writer<Event, T> eventHandlerAction;

		private final EventHandlerRegistration registration;

		private Reference<T> hookReference;

		private WeaklyReferencedEventHandler(final T hook, final Writer<Event, T> eventHandlerAction,
				final EventAdmin eventAdmin, final String... topics) {
			this.hookReference = new WeakReference<T>(hook);
			this.registration = eventAdmin.registerEventHandler(this, topics);
			this.eventAdmin = eventAdmin;
			this.eventHandlerAction = eventHandlerAction;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleEvent(final Event event) {
			// Null only after the handler has unregistered itself. Events still delivered after
			// that are ignored.
			if (this.hookReference == null) {
				return;
			}

			T hook = this.hookReference.get();
			// Unregistering is lazy: it happens on the first event received after the hook has
			// been collected.
			if (hook == null) {
				this.eventAdmin.unregister(registration);
				this.hookReference = null;
				return;
			}

			try {
				this.eventHandlerAction.write(hook, event);
			} catch (IOException e) {
				// An IOException from the action is logged per event and does not unregister the
				// handler.
				LogHelper.error(this, e, "Error while handling %s.", event);
			}
		}
	}

	private EventUtils() {
	}

	/**
	 * @param hook
	 *            the object which should be notified
	 * @param eventHandlerAction
	 *            the action to execute
	 * @param eventAdmin
	 *            the event admin to register at
	 * @param topics
	 *            the topics we want to listen to
	 * @param <T>
	 *            the type param of the hook
	 */
	public static final <T> void registerEventHandlerWeakly(final T hook, final Writer<Event, T> eventHandlerAction,
			final EventAdmin eventAdmin, final String... topics) {
		// The handler is not returned, so it can only be removed by letting the hook be garbage
		// collected.
		new WeaklyReferencedEventHandler<T>(hook, eventHandlerAction, eventAdmin, topics);
	}
}
