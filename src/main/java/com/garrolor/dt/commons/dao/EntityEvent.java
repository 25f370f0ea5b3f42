/*
 * Carries one entity lifecycle notification: the AbstractEntity concerned and which of seven
 * phases it reports (before or after persist, update or remove, or after load). Both values are
 * fixed at construction.
 */
package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.event.Event;

/**
 * An event providing additional data/information @see {@link AbstractEntity}.
 *
 */
public class EntityEvent
    implements Event {

    public enum Type {
        PRE_PERSIST,
        POST_PERSIST,
        PRE_UPDATE,
        POST_UPDATE,
        PRE_REMOVE,
        POST_REMOVE,
        POST_LOAD
    }

    private final AbstractEntity<?> entity;
    private final Type type;

    public EntityEvent(final AbstractEntity<?> entity, final Type type) {
        this.entity = entity;
        this.type = type;
    }

    public final AbstractEntity<?> getEntity() {
        return entity;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final String toString() {
        // Only the phase appears in the text, e.g. "EntityEvent.POST_LOAD"; the entity is left
        // out.
        return "EntityEvent." + type;
    }
}
