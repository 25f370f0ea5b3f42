/*
 * Keeps one EntityManagerFactoryProvider per persistence unit name in a static map, so each name
 * builds its EntityManagerFactory through Persistence only once. Callers get a provider from
 * instance(String), which looks it up or creates it under a class-wide lock, then read the factory
 * with getEntityManagerFactory().
 */
package com.garrolor.dt.commons.dao;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Used to provide a unique instance of an {@link EntityManagerFactory}.
 */
public final class EntityManagerFactoryProvider {
    /**
     * HashMap accepts the null key that instance() passes, and the map is only touched inside the
     * synchronized instance(String).
     */
    private static final Map<String, EntityManagerFactoryProvider> INSTANCE_MAP = new HashMap<String, EntityManagerFactoryProvider>();

    private final EntityManagerFactory entityManagerFactory;

    /**
     * Creates a new EntityManagerFactoryProvider.
     * 
     * @param persistenceUnitName
     *            the name of the persistence unit
     */
    private EntityManagerFactoryProvider(final String persistenceUnitName) {
        entityManagerFactory = Persistence.createEntityManagerFactory(persistenceUnitName);
    }

    public static EntityManagerFactoryProvider instance() {
        return instance(null);
    }

    public static synchronized EntityManagerFactoryProvider instance(final String persistenceUnitName) {
        // A repeated name finds its existing entry, so the factory for that name is never built
        // twice.
        if (!INSTANCE_MAP.containsKey(persistenceUnitName)) {
            INSTANCE_MAP.put(persistenceUnitName, new EntityManagerFactoryProvider(persistenceUnitName));
        }
        return INSTANCE_MAP.get(persistenceUnitName);
    }

    public EntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }
}
