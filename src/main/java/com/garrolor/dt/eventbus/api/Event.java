/*
 * Immutable value with a non-null topic and a read-only copy of the properties; equality and hash
 * both cover topic and properties, so equal events match each other in sets and queues.
 */
package com.garrolor.dt.eventbus.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An event sent over the {@link EventAdmin}: a topic such as <code>a/b/c</code> and optional
 * properties. Two events are equal when topic and properties are equal, so a posted event still
 * waiting in the queue is not queued twice.
 */
public final class Event {
    private final String topic;
    private final Map<String, Object> properties;

    public Event(final String topic, final Map<String, ?> properties) {
        if (topic == null) {
            throw new IllegalArgumentException("topic must not be null");
        }
        this.topic = topic;
        // The copy keeps later changes to the caller's map out of the event, and a null map
        // becomes the empty map, so new Event(t, null) equals new Event(t, emptyMap).
        this.properties = properties == null ? Collections.<String, Object>emptyMap()
                : Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }

    public String getTopic() {
        return topic;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof suffices here because the class is final, so no subclass can break symmetry.
        if (!(obj instanceof Event)) {
            return false;
        }
        final Event other = (Event) obj;
        return topic.equals(other.topic) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return 31 * topic.hashCode() + properties.hashCode();
    }

    @Override
    public String toString() {
        return "Event[" + topic + ", " + properties + "]";
    }
}
